package org.RenraRex;

/**
 * One waypoint of the route. m_iUpload: 1 pending, 3 sent, 2 confirmed; color is the marker state.
 */
public class SkywayPoint
{
	public float latitude,longitude;
	public int altitude;
	public int paizhao;			// photo setting
	public int panxuan;			// hover flag, or speed in 1/25 m/s from firmware 120910
	public int panxuantime;		// hover time
	public int m_iUpload;
	public int m_iCount;
	public int color;
}
