package org.RenraRex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link to the aircraft: a 10 ms tick on the main thread that calls OnTimer, the UDP socket and
 * its receive thread, and the frames sent to the aircraft.
 *
 * Frames to the aircraft, each a tag and a fixed length (tag included); numbers little-endian:
 *
 *   sender                     tag    length  bytes after the tag
 *   SendDataCodecmd            $CMD    5      4 code
 *   SendDataCodeClp            $CLP    6      4 type, 5 value
 *   SendDataGetpar             $GTP    4
 *   SendDataDefaultP           $DFP    4
 *   SendDataPara               $SPA   24      4..23 the 20 parameter bytes
 *   SendDataParaZiDingYi       $SPU   21      4 group code, 5..20 the 16 bytes
 *   SendDataFlyto              $FLY   12      4 latitude float, 8 longitude float
 *   SendDatayuntaisuoding      $YTS   12      4 latitude float, 8 longitude float
 *   SendDataQuitFlyto          $QFT    4
 *   SendDataTarget             $TGT    5      4 target number
 *   SendDataTargetAlt          $TGA    8      4 altitude int
 *   SendDataUploadWP           $SETD  27      5 number, 6 lat float, 10 lng float, 14 alt int,
 *                                             18 paizhao int, 24 panxuan, 25 panxuantime 16 bit
 *   SendDataDownloadWP         $DNW    4
 *   SendDataWPCount            $WPC    5      4 count
 *   SendDataMyGPS              $MYG   12      4 latitude float, 8 longitude float
 *   SendLoginToSvr             $LOG   44      4 UserName, 20 Password, 36 Apno (zero padded)
 *   SendDataCodeMove           $MOV    9      4 type, 5 type1, 6 value, 7 value1, 8 startflag
 *   SendDataYaoGan             $YGN   16      six 16-bit channels at 4, 6, 8, 10, 12, 14
 *
 * WiFi mode (nConnMode 0) sends to the access point at szIp port AP_PORT; relay mode (1) logs in at
 * P2PDomain port RELAY_PORT. Other frames go to szP2PIp:nP2Pport, or over Bluetooth while
 * bluetooth is set.
 */
public abstract class CommApBase
{
	public static final int AP_PORT=55555;
	public static final int RELAY_PORT=55556;

	public String szMorenDomain="relay.example.com";
	public String szMorenIP="192.168.1.254";
	public String UserName="admin";
	public String Password="admin";
	public String Apno="1000";
	public String P2PDomain=szMorenDomain;
	public String szIp=szMorenIP;
	public int nConnMode=0;			// 0 WiFi access point, 1 relay

	public String szP2PIp="";
	public int nP2Pport=AP_PORT;
	public int m_iCurrSkySize=0;
	public int nRC=0;
	public int FEiPINRPM1,FEiPINRPM2,FEiPINRPM3,FEiPINRPM4,FEiPINRPM5,FEiPINRPM6;
	public String HJfile="";		// the flight-track log

	public MessageHandler msgHandler;
	public BluetoothComm bluetooth=null;	// frames go here while it is set

	private DatagramSocket socket=null;
	private ExecutorService sndExec=null;
	private final Handler timerHandler=new Handler(Looper.getMainLooper());
	private final Runnable tick=new Runnable()
	{
		public void run()
		{
			timerHandler.postDelayed(this,10);
			OnTimer();
		}
	};

	public CommApBase()
	{
		msgHandler=new MessageHandler(this);
	}

	public abstract void OnTimer();
	public abstract void OnMsgPacket(MsgPacket packet);

	//启动连接
	public void StartLink()
	{
		if(nConnMode==0)
		{
			szP2PIp=szIp;
			nP2Pport=AP_PORT;
		}
		else
		{
			szP2PIp=P2PDomain;
			nP2Pport=RELAY_PORT;
		}
		HJfile="/mnt/sdcard/"+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".hj";
		try
		{
			socket=new DatagramSocket();
		}
		catch(IOException e){}
		sndExec=Executors.newSingleThreadExecutor();
		final DatagramSocket sock=socket;
		new Thread()
		{
			public void run()
			{
				byte[] buffer=new byte[2048];
				while(sock!=null&&!sock.isClosed())
				{
					try
					{
						DatagramPacket dp=new DatagramPacket(buffer,buffer.length);
						sock.receive(dp);
						// a datagram may hold several frames
						MsgParser parser=new MsgParser();
						parser.AddTail(dp.getData(),dp.getLength());
						while(true)
						{
							MsgPacket msgPkt=new MsgPacket();
							parser.Parse(msgPkt);
							if(msgPkt.parseflag==10)
							{
								msgPkt.ip=dp.getAddress().getHostAddress();
								msgPkt.port=dp.getPort();
								Message msg=Message.obtain();
								msg.what=5000;
								msg.obj=msgPkt;
								msgHandler.sendMessage(msg);
							}
							else if(msgPkt.parseflag!=9) break;
						}
					}
					catch(IOException e){}
				}
			}
		}.start();
		timerHandler.postDelayed(tick,10);
	}

	//停止连接
	public void StopLink()
	{
		timerHandler.removeCallbacks(tick);
		if(socket!=null) socket.close();
		if(sndExec!=null) sndExec.shutdownNow();
	}

	// sends a frame over Bluetooth while it is on, else by UDP to szP2PIp:nP2Pport
	void Send(byte[] frame)
	{
		if(bluetooth!=null) bluetooth.writeData(frame);
		else SendTo(frame,szP2PIp,nP2Pport);
	}

	// the network call runs on the send thread
	void SendTo(final byte[] frame,final String host,final int port)
	{
		if(sndExec==null||sndExec.isShutdown()||socket==null) return;
		final DatagramSocket sock=socket;
		sndExec.execute(new Runnable()
		{
			public void run()
			{
				try
				{
					sock.send(new DatagramPacket(frame,frame.length,InetAddress.getByName(host),port));
				}
				catch(IOException e){}
			}
		});
	}

	static byte[] Frame(String tag,int len)
	{
		byte[] b=new byte[len];
		for(int i=0;i<tag.length();i++) b[i]=(byte)tag.charAt(i);
		return b;
	}
	static void PutInt(byte[] b,int off,int v)
	{
		for(int i=0;i<4;i++) b[off+i]=(byte)(v>>(8*i));
	}
	static void PutFloat(byte[] b,int off,float f)
	{
		PutInt(b,off,Float.floatToIntBits(f));
	}
	static void PutText(byte[] b,int off,int max,String s)
	{
		byte[] t=s.getBytes();
		for(int i=0;i<t.length&&i<max;i++) b[off+i]=t[i];
	}
	void SendLatLng(String tag,float lat,float lng)
	{
		byte[] b=Frame(tag,12);
		PutFloat(b,4,lat);
		PutFloat(b,8,lng);
		Send(b);
	}

	public void SendDataCodecmd(byte code)
	{
		byte[] b=Frame("$CMD",5);
		b[4]=code;
		Send(b);
	}
	public void SendDataCodeClp(byte type,byte value)
	{
		byte[] b=Frame("$CLP",6);
		b[4]=type;
		b[5]=value;
		Send(b);
	}
	public void SendDataGetpar()
	{
		Send(Frame("$GTP",4));
	}
	public void SendDataDefaultP()
	{
		Send(Frame("$DFP",4));
	}
	public void SendDataPara(byte[] para)
	{
		byte[] b=Frame("$SPA",24);
		System.arraycopy(para,0,b,4,20);
		Send(b);
	}
	public void SendDataParaZiDingYi(byte code,byte[] para)
	{
		byte[] b=Frame("$SPU",21);
		b[4]=code;
		System.arraycopy(para,0,b,5,16);
		Send(b);
	}
	public void SendDataFlyto(float lat,float lng)
	{
		SendLatLng("$FLY",lat,lng);
	}
	public void SendDatayuntaisuoding(float lat,float lng)
	{
		SendLatLng("$YTS",lat,lng);
	}
	public void SendDataQuitFlyto()
	{
		Send(Frame("$QFT",4));
	}
	public void SendDataTarget(byte no)
	{
		byte[] b=Frame("$TGT",5);
		b[4]=no;
		Send(b);
	}
	public void SendDataTargetAlt(int alt)
	{
		byte[] b=Frame("$TGA",8);
		PutInt(b,4,alt);
		Send(b);
	}
	public void SendDataUploadWP(SkywayPoint pt,byte no)
	{
		byte[] b=Frame("$SETD",27);
		b[5]=no;
		PutFloat(b,6,pt.latitude);
		PutFloat(b,10,pt.longitude);
		PutInt(b,14,pt.altitude);
		PutInt(b,18,pt.paizhao);
		b[24]=(byte)pt.panxuan;
		b[25]=(byte)pt.panxuantime;
		b[26]=(byte)(pt.panxuantime>>8);
		Send(b);
	}
	public void SendDataDownloadWP()
	{
		Send(Frame("$DNW",4));
	}
	public void SendDataWPCount(byte count)
	{
		byte[] b=Frame("$WPC",5);
		b[4]=count;
		Send(b);
	}
	public void SendDataMyGPS(float lat,float lng)
	{
		SendLatLng("$MYG",lat,lng);
	}
	// every second: tells the access point, or the relay, where this phone is
	public void SendLoginToSvr()
	{
		byte[] b=Frame("$LOG",44);
		PutText(b,4,16,UserName);
		PutText(b,20,16,Password);
		PutText(b,36,8,Apno);
		if(nConnMode==0) SendTo(b,szIp,AP_PORT);
		else SendTo(b,P2PDomain,RELAY_PORT);
	}
	public void SendDataCodeMove(byte type,byte type1,byte value,byte value1,int startflag)
	{
		byte[] b=Frame("$MOV",9);
		b[4]=type;
		b[5]=type1;
		b[6]=value;
		b[7]=value1;
		b[8]=(byte)startflag;
		Send(b);
	}
	public void SendDataYaoGan(int ch1,int ch2,int ch3,int ch4,int ch5,int ch6)
	{
		byte[] b=Frame("$YGN",16);
		int[] ch={ch1,ch2,ch3,ch4,ch5,ch6};
		for(int i=0;i<6;i++)
		{
			b[4+2*i]=(byte)ch[i];
			b[5+2*i]=(byte)(ch[i]>>8);
		}
		Send(b);
	}

	// appends data to the file; the track log gets every telemetry frame
	public void saveFile(String file,byte[] data)
	{
		try
		{
			FileOutputStream out=new FileOutputStream(file,true);
			out.write(data);
			out.close();
		}
		catch(IOException e){}
	}

	public int byteToint(byte hi,byte lo)
	{
		return ((hi&0xff)<<8)|(lo&0xff);
	}
	public int byte2int(byte b)
	{
		return b&0xff;
	}
	public int toint(byte[] b,int off)
	{
		return (b[off]&0xff)|((b[off+1]&0xff)<<8)|((b[off+2]&0xff)<<16)|(b[off+3]<<24);
	}
	public float tofloat(byte[] b,int off)
	{
		return Float.intBitsToFloat(toint(b,off));
	}
}
