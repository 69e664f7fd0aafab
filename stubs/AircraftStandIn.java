import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * A plain stand-in for the aircraft behind its WiFi access point and for the relay server of the
 * app's "3G" mode, so that the app runs on this machine. It does not rebuild a device: it is own
 * code written from the app's callers (CommApBase's frame table, CommAp, UImvc, UIdlg).
 *
 * Listens on 127.0.0.1 only: UDP port 55555 (the access point) and 55556 (the relay), and sends
 * only to the address a datagram came from. It keeps its own state and answers from it:
 *   $SPA stores the 20 parameter bytes, $GTP answers $PAR, $DFP restores the defaults,
 *   $CLP type 9 sets the compass mode ($PAR byte 13), $SPU stores a custom group, $CMD 0x8E
 *   answers $PUR, $CMD 0x8F answers $LIM, $SETD stores a waypoint and echoes it, $DNW answers
 *   every stored waypoint as $SETD, $WPC sets the route size, $FLY answers $DIN, $LOG on the
 *   relay port answers $HHH type 1 naming 127.0.0.1:55555. A $LOG on either port makes its
 *   sender the target of the $STP telemetry sent every 100 ms from the access-point port.
 *   Other frames are only printed. Every frame received is printed as "TAG LENGTH".
 *
 * Start:  java stubs/AircraftStandIn.java LAT LNG [VERSION] [SECONDS]
 *   e.g.  java stubs/AircraftStandIn.java 40.0 116.794 120910
 * VERSION is the firmware number the app shows (default 120910); SECONDS stops it after that
 * long (default: runs until killed).
 */
public class AircraftStandIn
{
	static final int AP_PORT=55555, RELAY_PORT=55556;
	static final String[] TAGS={"$SETD","$CMD","$CLP","$GTP","$DFP","$SPA","$SPU","$FLY","$YTS",
		"$QFT","$TGT","$TGA","$DNW","$WPC","$MYG","$LOG","$MOV","$YGN"};
	static final int[] LENGTHS={27,5,6,4,4,24,21,12,12,4,5,8,4,5,12,44,9,16};
	// $PAR offset of each of the 20 $SPA bytes, in UImvc's sendP order
	static final int[] PAR_AT={7,33,38,12,4,6,5,42,27,34,26,24,17,23,22,32,25,28,43,9};
	// ZiTaiP/I/D, YoumenP, XuanzhuanP/D, brake 5 + sensitivity 1, control 2, declination -6.5,
	// plane type 4, FuyangP/D, gimbal 0 0, FuyangI, max speed 150 (6.0 m/s), SuduP/I, 0, Chuixiang
	static final byte[] DEFAULT_PARA={60,20,40,50,40,20,0x25,0x02,-65,4,60,40,0,0,20,(byte)150,30,10,0,50};

	final float lat, lng;
	final int version;
	final long start=System.currentTimeMillis();
	byte[] para=DEFAULT_PARA.clone();
	byte compass=0;						// $PAR byte 13: 'W', 'X' or 0
	final byte[] custom=new byte[32];	// THR, HX, PITCH, ROLL, 8 bytes each
	final byte[] limits=new byte[11];	// $LIM bytes 4..14, 0 = not limited
	final TreeMap<Integer,byte[]> waypoints=new TreeMap<>();
	int routeSize=0;
	float flyLat, flyLng;
	SocketAddress phone=null;			// where telemetry goes
	DatagramSocket ap, relay;

	AircraftStandIn(float lat,float lng,int version) { this.lat=lat; this.lng=lng; this.version=version; }

	public static void main(String[] args) throws IOException
	{
		if(args.length<2)
		{
			System.err.println("usage: java stubs/AircraftStandIn.java LAT LNG [VERSION] [SECONDS]");
			System.exit(2);
		}
		int version=args.length>2?Integer.parseInt(args[2]):120910;
		long seconds=args.length>3?Long.parseLong(args[3]):0;
		new AircraftStandIn(Float.parseFloat(args[0]),Float.parseFloat(args[1]),version).run(seconds);
	}

	void run(long seconds) throws IOException
	{
		InetAddress lo=InetAddress.getByName("127.0.0.1");
		ap=new DatagramSocket(new InetSocketAddress(lo,AP_PORT));
		relay=new DatagramSocket(new InetSocketAddress(lo,RELAY_PORT));
		ap.setSoTimeout(10);
		relay.setSoTimeout(10);
		System.err.println("AircraftStandIn on 127.0.0.1 UDP "+AP_PORT+" (access point) and "+RELAY_PORT+" (relay)");
		long nextStp=System.currentTimeMillis();
		byte[] buf=new byte[2048];
		while(seconds<=0||System.currentTimeMillis()-start<seconds*1000)
		{
			receive(ap,buf);
			receive(relay,buf);
			long now=System.currentTimeMillis();
			if(now>=nextStp)
			{
				nextStp=now+100;
				if(phone!=null) send(ap,phone,telemetry(now));
			}
		}
		ap.close();
		relay.close();
	}

	void receive(DatagramSocket sock,byte[] buf)
	{
		DatagramPacket dp=new DatagramPacket(buf,buf.length);
		try { sock.receive(dp); }
		catch(SocketTimeoutException e) { return; }
		catch(IOException e) { System.err.println("receive: "+e); return; }
		// a datagram may hold several frames, each a known tag and fixed length
		int off=0, end=dp.getLength();
		while(off<end)
		{
			int len=end-off;
			String tag=new String(buf,off,Math.min(4,len),StandardCharsets.ISO_8859_1);
			for(int i=0;i<TAGS.length;i++)
				if(startsWith(buf,off,end,TAGS[i])) { tag=TAGS[i]; len=Math.min(LENGTHS[i],len); break; }
			byte[] f=Arrays.copyOfRange(buf,off,off+len);
			off+=len;
			System.out.println(tag+" "+f.length);
			System.out.flush();
			handle(sock,dp.getSocketAddress(),tag,f);
		}
	}

	void handle(DatagramSocket sock,SocketAddress from,String tag,byte[] f)
	{
		switch(tag)
		{
		case "$LOG":
			phone=from;
			if(sock==relay) send(sock,from,hhh());
			break;
		case "$SPA":
			if(f.length>=24) para=Arrays.copyOfRange(f,4,24);
			break;
		case "$GTP":
			send(sock,from,par());
			break;
		case "$DFP":
			para=DEFAULT_PARA.clone();
			break;
		case "$CLP":
			if(f.length>=6&&f[4]==9)
			{
				if(f[5]==0x57) compass='W';
				else if(f[5]==0x58) compass='X';
				else if(f[5]==0x59) compass=0;
			}
			break;
		case "$SPU":
			int group=f.length>=21?(f[4]&0xff)-0x8A:-1;
			if(group>=0&&group<4) System.arraycopy(f,5,custom,8*group,8);
			break;
		case "$CMD":
			if(f.length<5) break;
			if((f[4]&0xff)==0x8E) send(sock,from,frame("$PUR",36,custom,4));
			if((f[4]&0xff)==0x8F) send(sock,from,frame("$LIM",15,limits,4));
			break;
		case "$SETD":
			if(f.length<27) break;
			waypoints.put(f[5]&0xff,f);
			send(sock,from,f.clone());
			break;
		case "$DNW":
			for(byte[] wp:waypoints.values()) send(sock,from,wp.clone());
			break;
		case "$WPC":
			if(f.length<5) break;
			routeSize=f[4]&0xff;
			waypoints.tailMap(routeSize,false).clear();
			break;
		case "$FLY":
			if(f.length<12) break;
			flyLat=getFloat(f,4);
			flyLng=getFloat(f,8);
			byte[] din=frame("$DIN",12,null,0);
			putFloat(din,4,flyLng);
			putFloat(din,8,flyLat);
			send(sock,from,din);
			break;
		default:
			break;	// only printed
		}
	}

	byte[] par()
	{
		byte[] b=frame("$PAR",44,null,0);
		for(int i=0;i<20;i++) b[PAR_AT[i]]=para[i];
		b[13]=compass;
		return b;
	}

	byte[] hhh()
	{
		byte[] b=frame("$HHH",40,null,0);
		putInt(b,8,1);
		byte[] addr=String.format("%-20s","127.0.0.1").getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(addr,0,b,12,20);
		putInt(b,32,AP_PORT);
		System.arraycopy("TAIL".getBytes(StandardCharsets.ISO_8859_1),0,b,36,4);
		return b;
	}

	// position hold at 10.0 m, 12 satellites, 12.0 V, 5 A, sticks centred, throttle low
	byte[] telemetry(long now)
	{
		int t=(int)((now-start)/1000);
		byte[] b=frame("$STP",98,null,0);
		putFloat(b,4,lat);
		putFloat(b,8,lng);
		putFloat(b,20,0.785398f);					// course 45 degrees, in radians
		b[24]=12;									// satellites
		b[31]=(byte)routeSize;
		b[32]=b[33]=b[34]=100;						// sticks centred: rudder, aileron, elevator
		b[35]=(byte)193;							// throttle shown as 200-193 = 7
		b[36]=b[37]=b[38]=100;						// remote sticks centred
		b[39]=(byte)193;
		b[80]=b[81]=b[82]=100;						// the centres the sticks are compared with
		put16(b,42,12345);							// serial number
		put16(b,48,100);							// altitude 10.0 m
		b[54]=2;									// shaking
		b[56]=3;									// vibration
		put16(b,72,397);							// level: 1 g on one axis, 0 on the others
		put16(b,70,Math.round(12.0f/20*4096));		// 12.0 V
		b[74]=0;									// target number
		b[75]=1;									// state: position hold
		put16(b,76,Math.min(t*5*1000/3600,32000));	// mAh drawn at 5 A
		put16(b,90,t);								// flight time in seconds
		b[92]=5;									// current in A
		put16(b,96,version-100000);
		return b;
	}

	static byte[] frame(String tag,int len,byte[] body,int at)
	{
		byte[] b=new byte[len];
		byte[] t=tag.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(t,0,b,0,t.length);
		if(body!=null) System.arraycopy(body,0,b,at,body.length);
		return b;
	}
	static boolean startsWith(byte[] b,int off,int end,String tag)
	{
		if(end-off<tag.length()) return false;
		for(int i=0;i<tag.length();i++) if(b[off+i]!=tag.charAt(i)) return false;
		return true;
	}
	static void send(DatagramSocket sock,SocketAddress to,byte[] b)
	{
		try { sock.send(new DatagramPacket(b,b.length,to)); }
		catch(IOException e) { System.err.println("send to "+to+": "+e); }
	}
	// numbers are little-endian, as CommApBase reads them (byteToint(hi, lo), toint, tofloat)
	static void put16(byte[] b,int off,int v) { b[off]=(byte)v; b[off+1]=(byte)(v>>8); }
	static void putInt(byte[] b,int off,int v) { for(int i=0;i<4;i++) b[off+i]=(byte)(v>>(8*i)); }
	static void putFloat(byte[] b,int off,float f) { putInt(b,off,Float.floatToIntBits(f)); }
	static float getFloat(byte[] b,int off)
	{
		return Float.intBitsToFloat((b[off]&0xff)|((b[off+1]&0xff)<<8)|((b[off+2]&0xff)<<16)|(b[off+3]<<24));
	}
}
