package org.RenraRex;

/**
 * One frame from the link: its tag and bytes, where it came from, and how the parser left it. The
 * compass calibration reuses xx and yy to hold one plotted point.
 */
public class MsgPacket
{
	public String szTag="";			// frame tag, such as "$STP"
	public byte[] blockdata=null;	// the whole frame, tag included
	public String ip="";			// sender address
	public int port=0;				// sender port
	public float xx=0,yy=0;			// a magnetometer point
	// 10: a whole frame was taken; 9: bytes were dropped, parse again; otherwise wait for bytes
	public int parseflag=0;
}
