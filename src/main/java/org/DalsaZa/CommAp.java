/*
 * Decodes packets that arrive through the CommApBase callbacks and shows their contents on the
 * UImvc screen ys, its dialog ys.uidlg and its view ys.mView. OnMsgPacket picks one branch by
 * comparing szTag with fixed tags, and each branch reads blockdata at fixed offsets. The telemetry
 * tag is "$STP", or "$SX4" when ys.nVersionX6 is 200. Signed bytes are turned into 0..255 by
 * adding 256, and 16-bit results above 32768 are turned negative by subtracting 65536. The szpub
 * strings are used as display text and as String.format patterns, so they need values before any
 * packet arrives.
 */
package org.DalsaZa;

import android.graphics.Color;
import android.view.View;

import org.RenraRex.CommApBase;
import org.RenraRex.MsgPacket;
import org.RenraRex.SkywayPoint;

/**
 * Handles packets from the link by the tag in szTag. Each tag reads its own fixed byte offsets in
 * blockdata and writes the results into the views of ys and ys.uidlg.
 */
public class CommAp  extends CommApBase {
	/**
	 * Keeps the YSwifi for timer forwarding and tab switching, and keeps its uiMmvc as the screen
	 * that the packet branches write to.
	 */
	CommAp(YSwifi yswifi)
	{
		ysA = yswifi;
		ys = yswifi.uiMmvc;
	}
	//Translate
	public String szpub3g1; 
	/**
	 * Display text and String.format patterns. Each pattern must have specifiers that match the
	 * values passed to it below, or String.format throws: two integer specifiers in szpubZitai1..4
	 * and a floating-point specifier in szpubCourse1 and szpubFeikongv.
	 */
	public String szpub3g2;
	public String szpub3g3;
	public String szpubxiangdaos10;
	public String szpubxiangdaos12;
	public String szpubxiangdaos15;
	public String szpubUD;
	public String szpubLR;
	public String szpubHB;
	public String szpubMeter;
	public String szpubLockedr;
	public String szpubCourse1;
	public String szpubCourse2;
	public String szpubFeikongv;
	public String szpubZitai1,szpubZitai2,szpubZitai3,szpubZitai4;
	public String szpubState0,szpubState1,szpubState2,szpubState3,szpubState4,szpubState5,szpubState6;
	public String szpubState7,szpubState8,szpubState9,szpubState10,szpubState11,szpubState15;
	public String szpubMid;
	public String szpubLeft,szpubRight,szpubPull,szpubPush;
	public String szpubMh,szpubMv,szpubMs;
	public String szpubSroll;
	public String szpubPitch;
	public String szpubDisableset,szpubEnableset;
	//Translate
	
	
	public UImvc ys;
	public YSwifi ysA;
	/**
	 * Copy of ys.mView.noVersion that is refreshed by every telemetry packet; it holds 120900
	 * until the first one arrives.
	 */
	public int noVersion = 120900;
	@Override
	public void OnTimer()
	{
		// Timer ticks from the base class are passed to the YSwifi owner unchanged.
		ysA.OnTimer();
	}
	/**
	 * Exactly one tag branch runs per packet, and a tag that matches none does nothing beyond the
	 * counter reset. Every branch indexes blockdata at fixed offsets, so a block shorter than the
	 * highest offset read throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void OnMsgPacket(MsgPacket packet)
	{
		// Reset on every packet whatever its tag, and reset again inside the telemetry branch.
		ys.nRevSTPCount = 0;
		String szZhen = "$STP";
		if (ys.nVersionX6 == 200)
			szZhen = "$SX4";
		if (packet.szTag.equals(szZhen))
		{
			// The raw block is handed to saveFile together with HJfile before any field is
			// decoded.
			saveFile(HJfile,packet.blockdata);
			ys.nRevSTPCount = 0;
			// The sender's address and port become the peer used for later traffic.
			szP2PIp = packet.ip;
			nP2Pport = packet.port;
			// When ys.uidlg.XiangDao is 10, every telemetry packet sets szpubxiangdaos10 and
			// enables the next and skip buttons.
			if(ys.uidlg.XiangDao == 10)
			{
				ys.uidlg.TextViewXiangDao.setText(szpubxiangdaos10);
				ys.uidlg.ButtonNextXiangDao.setEnabled(true);
				ys.uidlg.ButtonSkipXiangDao.setEnabled(true);
			}
			// Bytes 97 and 96 go to byteToint in that order, and 100000 is added. For example, a
			// result of 20900 gives 120900.
			ys.mView.noVersion = byteToint(packet.blockdata[96+1],packet.blockdata[96+0]) + 100000;
			ys.mView.invalidate();
			noVersion = ys.mView.noVersion;
			
			int nTime = byteToint(packet.blockdata[42+1],packet.blockdata[42+0]);
			// The value is shown as noSerial only when it is above 10000; otherwise the previous
			// serial stays on screen.
			if(nTime>10000)
			{
				ys.mView.noSerial = nTime;
				ys.mView.invalidate();
			}
			int nDd=0;
			String sd;
			// This value combines bytes 46 and 52, which are not adjacent. It is shown with
			// szpubMeter appended, so 125 becomes "125" followed by that text.
			nDd = byteToint(packet.blockdata[46+0], packet.blockdata[52+0]);
			sd = String.valueOf(nDd)+szpubMeter;
			ys.TextViewjuli1.setText(sd);

			byte GPSstars;
			int GPSvelx,GPSvely;
			int xekfvelx,xekfvely,xekfveld;
			int state,tgtno;
			float courseAngl;
			float alt;
			int henggun,fuyang;
			int hangxian,duojiV,dianhuoV;
			
			GPSstars = packet.blockdata[24]; 
			GPSvelx = byteToint(packet.blockdata[50+1],packet.blockdata[50+0]);
			// Sign correction for a 16-bit value: 65535 becomes -1 and 40000 becomes -25536.
			if (GPSvelx>32768) GPSvelx = GPSvelx - 65536;
			GPSvely = byteToint(packet.blockdata[94+1],packet.blockdata[94+0]);
			if (GPSvely>32768) GPSvely = GPSvely - 65536;
			xekfvely = byteToint(packet.blockdata[83],packet.blockdata[93]);
			if (xekfvely>32768) xekfvely = xekfvely - 65536;
			xekfvelx = byteToint(packet.blockdata[40],packet.blockdata[41]);
			if (xekfvelx>32768) xekfvelx = xekfvelx -65536;
			xekfveld = byteToint(packet.blockdata[79],packet.blockdata[89]);
			if (xekfveld>32768) xekfveld = xekfveld -65536;
			state = packet.blockdata[75];
			tgtno = packet.blockdata[74];
			// Byte 74 is made unsigned, so -1 becomes 255.
			if (tgtno < 0) tgtno+=256;
			int altm = byteToint(packet.blockdata[48+1],packet.blockdata[48+0]);
			if (altm>32768) altm = altm -65536;
			// The altitude arrives in tenths: 1234 gives 123.4 and -5 gives -0.5.
			alt = altm/10.0f;
			// Multiplying by 180/π turns the float at offset 20 from radians into degrees, so
			// 1.5708 gives about 90.0.
			courseAngl = (float) (tofloat(packet.blockdata, 20)*180.0f/3.14159265);
			ys.planelatitude = tofloat(packet.blockdata, 4);
			ys.planelongitude = tofloat(packet.blockdata, 8);
			
			/////////////////for webView
			// Runs setPlane(lat, lon, course in degrees, tgtno) inside the page loaded in webView.
			String result = "javascript:setPlane("+String.valueOf(ys.planelatitude)+
					 ","+String.valueOf(ys.planelongitude)+
					 ","+String.valueOf(courseAngl)+
					 ","+String.valueOf(tgtno)+ ")";
			ys.webView.loadUrl(result);
			
			// m_iCurrSkySize is taken unsigned from byte 31 and shown later as the denominator of
			// the target count.
			m_iCurrSkySize = packet.blockdata[31];
			if (m_iCurrSkySize < 0) m_iCurrSkySize = m_iCurrSkySize+256;
			int feikongDianliu;
			int feikongmAH,feikongVi;
			float feikongV;
			String str = null;
			int suodingbanjing;
			
			feikongDianliu = packet.blockdata[92];
			if (feikongDianliu < 0) feikongDianliu = feikongDianliu+256;
			
			feikongmAH = byteToint(packet.blockdata[76+1],packet.blockdata[76+0]);
			if (feikongmAH >32768) feikongmAH = feikongmAH -65536;
			
			feikongVi = byteToint(packet.blockdata[71],packet.blockdata[70]);
			if (feikongVi >32768) feikongVi = feikongVi -65536;
			// The raw value is scaled by 20/4096: 2048 gives 10.0 and 4096 gives 20.0.
			feikongV = feikongVi/4096.0f*20.0f;
			
			henggun = toint(packet.blockdata, 66);
			fuyang = toint(packet.blockdata, 62);
			hangxian = (byteToint(packet.blockdata[72+1],packet.blockdata[72+0]));
			if (hangxian > 32768) hangxian = hangxian-65536;
			
			duojiV = (byteToint(packet.blockdata[60+1],packet.blockdata[60+0]));
			if (duojiV > 32768) duojiV = duojiV-65536;
			
			dianhuoV = (byteToint(packet.blockdata[58+1],packet.blockdata[58+0]));
			if (dianhuoV > 32768) dianhuoV = dianhuoV-65536;
			float tmp1,tmp2,k;
			
			// angles in degrees derived from the three axis readings
			tmp1 = (float)(Math.atan((float)-dianhuoV/hangxian)*180/3.1415926);
			// The cast makes this a float division, so hangxian == 0 gives ±Infinity (atan is ±90)
			// or NaN, and never throws. For a negative hangxian, adding 180
			// moves the angle into the other half-plane. The two checks after it wrap the result
			// back into -180..180.
			if (hangxian < 0) tmp1 = 180+tmp1;
			if (tmp1>180.0f) tmp1 = tmp1 - 360.0f;
			if (tmp1<-180.0f) tmp1=tmp1+360.0f;

			k = dianhuoV*dianhuoV+hangxian*hangxian;
			// The second angle is the negated arctangent of -duojiV over the length of the other
			// two readings. For example, duojiV 100, dianhuoV 0 and hangxian 100 give k 10000, a
			// root of 100, atan(-1) = -45 and so 45. A k of 0 yields ±90 or NaN.
			tmp2 = (float)-(Math.atan((float)-duojiV/Math.sqrt(k))*180/3.1415926);
			str = String.format("%dA", feikongDianliu);
			ys.TextViewfeiDianliu1.setText(str);
			
			
			int huangdongxishu = packet.blockdata[54];
			if ((huangdongxishu) < 0) huangdongxishu = huangdongxishu+256;
			str = String.format("%d", huangdongxishu);
			ys.TextViewhuangdongxishu1.setText(str);
			ys.TextViewhuangdongxishu1.setTextColor(Color.BLACK);
			ys.TextViewhuangdongxishu1.setBackgroundColor(Color.GREEN);
			// The background turns from green to red when the value is above 10.
			if((huangdongxishu) > 10) ys.TextViewhuangdongxishu1.setBackgroundColor(Color.RED);
			

			int zhendongxishu = packet.blockdata[56];
			if ((zhendongxishu) < 0) zhendongxishu = (zhendongxishu)+256;
			// Values of 200 and up select szpubUD with 200 removed, values of 100 and up select
			// szpubLR with 100 removed, and smaller values select szpubHB. For example, 215 shows
			// 15 through szpubUD, and that reduced 15 also triggers the red background below.
			if((zhendongxishu)>=200)
			{
				zhendongxishu-=200;
				str = String.format(szpubUD, zhendongxishu);
			}else if((zhendongxishu)>=100)
			{
				zhendongxishu-=100;
				str = String.format(szpubLR, zhendongxishu);
			}else
			{
				str = String.format(szpubHB, zhendongxishu);
			}
			ys.TextViewzhendongxishu1.setText(str);
			
			ys.TextViewzhendongxishu1.setTextColor(Color.BLACK);
			ys.TextViewzhendongxishu1.setBackgroundColor(Color.GREEN);
			if(zhendongxishu>10) ys.TextViewzhendongxishu1.setBackgroundColor(Color.RED);
			
			
			// The satellite count is passed as the signed byte, without the +256 correction used
			// elsewhere.
			ys.mView.nSatCount = GPSstars;
			
			str = String.valueOf(GPSstars);
			ys.TextViewGPSnum1.setText(str);
			
			str = String.valueOf(GPSvelx);
			ys.TextViewGPSvelx1.setText(str);		
			
			str = String.valueOf(GPSvely);
			ys.TextViewGPSvely1.setText(str);
			
			str = String.valueOf(xekfvelx);
			ys.TextViewxekfvelx1.setText(str);		
			
			str = String.valueOf(xekfvely);
			ys.TextViewxekfvely1.setText(str);	
			
			str = String.valueOf(xekfveld);
			ys.TextViewxekfveld1.setText(str);	
			
			// The target index is shown 1-based: tgtno 0 with m_iCurrSkySize 5 gives "1/5".
			str = String.valueOf(tgtno+1)+"/"+String.valueOf(m_iCurrSkySize);
			ys.TextViewtgtno1.setText(str);	
			//Write Target 
			ys.targetedit1.setText(str);
			str = String.format("%.1f", alt);
			ys.TextViewalt1.setText(str);	
			//Write Target 
			ys.targeteditAlt1.setText(str);

			
			str = String.format("%.5f", ys.planelatitude);
			ys.TextViewGPSlat1.setText(str);	
			
			str = String.format("%.5f", ys.planelongitude);
			ys.TextViewGPSlgn1.setText(str);	
			
			suodingbanjing = packet.blockdata[47];
			if (suodingbanjing < 0) suodingbanjing = suodingbanjing+256;
			str = String.format(szpubLockedr, suodingbanjing);
			ys.TextViewsuodingbanjing.setText(str);	
			ys.TextViewsuodingbanjing.setVisibility(View.VISIBLE);
			// The text is made visible first and hidden again while ys.SuodingFlag is 0, so the
			// flag decides its final visibility on each packet.
			if (ys.SuodingFlag == 0)
				ys.TextViewsuodingbanjing.setVisibility(View.GONE);
			// Angles above 700 are shifted down by 1000 before formatting, so 1090 shows as 90.
			if(courseAngl>700) str = String.format(szpubCourse1, courseAngl-1000);
			else str = String.format(szpubCourse1, courseAngl);
			ys.TextViewcourseAngle1.setText(str);	
			
			
			str = String.format(szpubFeikongv, feikongV);
			ys.TextViewfeikongV1.setText(str);
			ys.TextViewfeikongV1.setTextColor(Color.BLACK);
			
			str = String.format("%d mAH", feikongmAH);
			ys.TextViewfeikongmAH1.setText(str);
			
			// When byte 78 is 1, the voltage turns red and Vibrator.vibrate runs its pattern once:
			// wait 100 ms, then vibrate 400 ms, with -1 meaning no repeat. Any other value gives
			// dark green.
			if (packet.blockdata[78]==1)
			{
				ys.TextViewfeikongV1.setBackgroundColor(Color.RED);
				long[] pattern = {100,400};
				ys.mView.vibrator.vibrate(pattern,-1);
			}
			else
				ys.TextViewfeikongV1.setBackgroundColor(Color.rgb(0,136,0));
			
			// The four sign combinations choose one of szpubZitai1..4, each given absolute values.
			// For example, henggun -5 and fuyang 3 use szpubZitai3 with 5 and 3. The branches
			// cover every int, so str is always set here.
			if( (henggun)>= 0)
			{
				if((fuyang) >=0)
					str = String.format(szpubZitai1, henggun, fuyang);
				else if((fuyang) <0)
				{
					str = String.format(szpubZitai2, henggun, Math.abs(fuyang));
				}
			}
			else if((henggun)<0)
			{
				if((fuyang) >= 0)
				{
					str = String.format(szpubZitai3, Math.abs(henggun), fuyang);
				}
				else if((fuyang) <0)
				{
					str = String.format(szpubZitai4, Math.abs(henggun), Math.abs(fuyang));
				}
			}
			ys.TextViewzitai1.setText(str);
			// When XiangDao is 15, the dialog shows the henggun/fuyang text behind
			// szpubxiangdaos15.
			if(ys.uidlg.XiangDao == 15)
			{
				ys.uidlg.TextViewManXiangDao.setText(szpubxiangdaos15+str);
			}
			// A zero angle falls into the earlier matching branch, and NaN matches no branch and
			// leaves the previous text. This text reaches TextViewstate1 only when state matches
			// none of the values tested next, because each match overwrites str.
			if(tmp1>=0 && tmp2 >= 0)
			{
				str = String.format(szpubZitai1, (int)Math.abs(tmp1), (int)Math.abs(tmp2));
			}else if(tmp1>=0 && tmp2 <= 0)
			{
				str = String.format(szpubZitai2, (int)Math.abs(tmp1), (int)Math.abs(tmp2));
			}else if(tmp1<=0 && tmp2 >= 0)
			{
				str = String.format(szpubZitai3, (int)Math.abs(tmp1), (int)tmp2);
			}else if(tmp1<=0 && tmp2 <= 0)
			{
				str = String.format(szpubZitai4, (int)Math.abs(tmp1), (int)Math.abs(tmp2));
			}
			// Byte 75 is read signed, and only 0 to 11 and 15 have texts. State 11 also reveals
			// buttonguanbidianji, which nothing here hides again.
			if(state == 0)
				{str = szpubState0;}
			else if(state == 1)
				{str = szpubState1;}
			else if(state == 2)
				{str = szpubState2;}
			else if(state == 3)
				{str = szpubState3;}
			else if(state == 4)
				{str = szpubState4;}
			else if(state == 5)
				{str = szpubState5;}
			else if(state == 6)
				{str = szpubState6;}
			else if(state == 7)
				{str = szpubState7;}
			else if(state == 8)
				{str = szpubState8;}
			else if(state == 9)
				{str = szpubState9;}
			else if(state == 10)
				{str = szpubState10;}
			else if(state == 11)
				{str = szpubState11; ys.buttonguanbidianji.setVisibility(View.VISIBLE);}
			else if(state == 15)
				{str = szpubState15;}
			
			ys.TextViewstate1.setText(str);	
			if(ys.uidlg.XiangDao == 12)
			{
				ys.uidlg.TextViewManXiangDao.setText(szpubxiangdaos12+str);
			}
			// When XiangDao is 13, the button text follows state 7. The next button is enabled
			// only when state is not 7.
			if(ys.uidlg.XiangDao == 13)
			{
				ys.uidlg.TextViewManXiangDao.setText(szpubxiangdaos12+str);
				if (state == 7)
				{
					ys.uidlg.ButtonFunXiangDao13.setText(szpubDisableset);
				}
				else
				{
					ys.uidlg.ButtonFunXiangDao13.setText(szpubEnableset);
					ys.uidlg.ButtonNextXiangDao.setEnabled(true);
				}
				
			}
			
			// Byte 53 is made unsigned, and only a value of exactly 1 gives the green button text.
			byte flag = packet.blockdata[53];
			int flagU = flag;
			if (flagU < 0)  flagU +=256;
			
			int ieWifi =0;
			if (flagU == 1)
			{
				ys.buttontOpenr.setTextColor(Color.rgb(0,136,0));
				ys.buttontCloser.setTextColor(Color.rgb(0,136,0));
				// nRC keeps the result of the previous packet, so this block runs only on a change
				// from not-1 to 1 while magFlag is 0. nRC is then set so the block does not repeat
				// on later packets.
				if ((nRC==0) &&(ys.mView.magFlag == 0))
				{
					ys.startflag = 1;
					ys.buttonguanbidianji.setVisibility(View.VISIBLE);
					ys.mView.magFlag = 0;
					ys.mView.invalidate();
				}
				nRC = 1;
			}
			else
			{
				ys.buttontOpenr.setTextColor(Color.RED);
				ys.buttontCloser.setTextColor(Color.RED);
				nRC = 0;
			}
			
			int ieRc;
			int iCount=0;
			// rudder
			ieRc = byte2int(packet.blockdata[80]);
			// Each control pair compares byte 80, 81 or 82 with byte 32, 33 or 34. A difference of
			// at most 1 counts as centred; otherwise the side and the size of the difference are
			// shown. For example, 105 against 100 gives szpubRight with 5.
			ieWifi = byte2int(packet.blockdata[32]);
			if (Math.abs(ieWifi-ieRc)<=1) { str = szpubMid; } else
				if (ieWifi > ieRc)  
				{
					str = String.format(szpubRight, Math.abs(ieWifi-ieRc)); 
				}
				else
				{ 
					str = String.format(szpubLeft, Math.abs(ieWifi-ieRc)); 
				}
			ys.TextViewMRudder1.setText(str);
			if(ys.uidlg.XiangDao == 11)
			{
				ys.uidlg.TextViewMRudderXiangDao.setText(str);
				// In XiangDao 11, iCount counts channels that are off centre. The next button is
				// enabled at the end only when none are.
				if (Math.abs(ieWifi-ieRc)>1) { iCount++;}
			}
			// aileron
			ieRc = byte2int(packet.blockdata[81]);
			ieWifi = byte2int(packet.blockdata[33]);

			if (Math.abs(ieWifi-ieRc)<=1) { str = szpubMid; } else
				if (ieWifi > ieRc)  
					{ str = String.format(szpubRight, Math.abs(ieWifi-ieRc)); }
				else
					{ str = String.format(szpubLeft, Math.abs(ieWifi-ieRc)); }
			ys.TextViewMALI1.setText(str);
			if(ys.uidlg.XiangDao == 11)
			{
				ys.uidlg.TextViewMALIXiangDao.setText(str);
				if (Math.abs(ieWifi-ieRc)>1) { iCount++;}
			}
			// elevator
			ieRc = byte2int(packet.blockdata[82]);
			ieWifi = byte2int(packet.blockdata[34]);
			if (Math.abs(ieWifi-ieRc)<=1) { str = szpubMid; } else
				if (ieWifi > ieRc)  
					{ str = String.format(szpubPull, Math.abs(ieWifi-ieRc)); }
				else
					{ str = String.format(szpubPush, Math.abs(ieWifi-ieRc)); }
			ys.TextViewMELE1.setText(str);
			if(ys.uidlg.XiangDao == 11)
			{
				ys.uidlg.TextViewMELEXiangDao.setText(str);
				if (Math.abs(ieWifi-ieRc)>1) { iCount++;}
			}
			// throttle
			ieWifi = 200-byte2int(packet.blockdata[35]);
			// A value of 8 is displayed as 7, so the step-11 check below lets only 7 through.
			if (ieWifi == 8) ieWifi = 7;
			str = String.valueOf(ieWifi);
			ys.TextViewMTHR1.setText(str);
			ys.TextViewMTHR1.setTextColor(Color.BLACK);
			ys.TextViewMTHR1.setBackgroundColor(Color.RED);
			// The background is red except for the 41..57 band.
			if ((ieWifi>=41)&&(ieWifi<=57))
			{
				ys.TextViewMTHR1.setBackgroundColor(Color.rgb(0,136,0));
			}
			
			if(ys.uidlg.XiangDao == 11)
			{
				str = String.valueOf(ieWifi);
				ys.uidlg.TextViewMTHRXiangDao.setText(str);
				if (ieWifi>8||ieWifi<7) { iCount++;}
				// The next button is enabled only when all three surfaces are centred and the
				// throttle is 7.
				if (iCount==0)
					ys.uidlg.ButtonNextXiangDao.setEnabled(true);
			}
			if(ys.uidlg.XiangDao == 13)
			{
				str = String.valueOf(ieWifi);
				ys.uidlg.TextViewMTHRXiangDao13.setText(str);
			}
			// remote rudder
			ieRc = byte2int(packet.blockdata[80]);
			ieWifi = byte2int(packet.blockdata[36]);
			if (ieWifi==ieRc) { str = szpubMid; } else
				if (ieWifi > ieRc)  
					{ str = String.format(szpubRight, Math.abs(ieWifi-ieRc)); }
				else
					{ str = String.format(szpubLeft, Math.abs(ieWifi-ieRc)); }
			ys.TextViewRRudder1.setText(str);
			ys.TextViewRRudder1.setTextColor(Color.BLACK);
			ys.TextViewRRudder1.setBackgroundColor(Color.rgb(0,136,0));
			// Only this channel is coloured: a difference of 3 or more turns it red.
			if ((Math.abs(ieWifi-ieRc))>=3)
			{
				ys.TextViewRRudder1.setBackgroundColor(Color.RED);
			}
			// remote aileron
			ieRc = byte2int(packet.blockdata[81]);
			ieWifi = byte2int(packet.blockdata[37]);
			if (ieWifi==ieRc) { str = szpubMid; } else
				if (ieWifi > ieRc)  
				{ str = String.format(szpubRight, Math.abs(ieWifi-ieRc)); }
				else
				{ str = String.format(szpubLeft, Math.abs(ieWifi-ieRc)); }
			ys.TextViewRALI1.setText(str);
			// remote elevator
			ieRc = byte2int(packet.blockdata[82]);
			ieWifi = byte2int(packet.blockdata[38]);
			if (ieWifi==ieRc) { str = szpubMid; } else
				if (ieWifi > ieRc)  
				{ str = String.format(szpubPull, Math.abs(ieWifi-ieRc)); }
				else
				{ str = String.format(szpubPush, Math.abs(ieWifi-ieRc)); }
			ys.TextViewRELE1.setText(str);
			// remote throttle
			ieWifi = 200-byte2int(packet.blockdata[39]);
			str = String.valueOf(ieWifi);
			ys.TextViewRTHR1.setText(str);
			int flt = byteToint(packet.blockdata[90+1],packet.blockdata[90+0]);
			// The seconds are split into minutes and remainder, so 125 shows as "02:05".
			str = String.format("%02d:%02d", flt/60,flt-flt/60*60);
			ys.TextViewFlyTime1.setText(str);	
		}
		else
		if (packet.szTag.equals("$DOCAP"))
		{
			// nothing to do
		}
		else if (packet.szTag.equals("$DOYMA"))
		{
			// Both of these tags only open a dialog with a fixed text; "$DOCAP" above is accepted
			// and ignored.
			ys.ShowDialog(szpubSroll);
		}
		else if (packet.szTag.equals("$DOYMM"))
			{
			ys.ShowDialog(szpubPitch);
		}
		else if (packet.szTag.equals("$PAR"))
		{
			// The parameter packet also updates the peer address, as telemetry does.
			szP2PIp = packet.ip;
			nP2Pport = packet.port;
			String str = "";byte raw;int unsigned;
			raw = packet.blockdata[13];
			// Byte 13 selects the text: 'W' or 'X' set CiluopanFlag to 1 or 2, and 0 shows
			// szpubMs. Any other value leaves str empty.
			if (raw=='W')
			{
				str = szpubMh;
				ys.CiluopanFlag = 1;
			}
			else if (raw=='X')
			{
				str = szpubMv;
				ys.CiluopanFlag = 2;
			}
			else if (raw==0)
			{
				str = szpubMs;
				// A byte 13 of 0 while CiluopanFlag is 3 clears startflag, the flag and both point
				// lists. It then sets magFlag to 2, sends command byte 0xC8 and switches to the
				// first tab.
				if (ys.CiluopanFlag==3)
				{
					ys.startflag = 0;
					ys.CiluopanFlag = 0;
					ys.mView.blockListXY.clear();
					ys.mView.blockListZY.clear();
					ys.mView.magFlag = 2;
					ys.commAp.SendDataCodecmd((byte)0xC8);
					ysA.tabs.setCurrentTab(0);
				}
			}
			ys.editpara1.setText(str);
			// Each of these parameter bytes is shown unsigned in its own field.
			raw = packet.blockdata[9];
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextChuixiang.setText(str);
			raw = packet.blockdata[7];
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextZiTaiP.setText(str);
			raw = packet.blockdata[33];
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextZiTaiI.setText(str);
			raw = packet.blockdata[38];
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextZiTaiD.setText(str);
			raw = packet.blockdata[12] ;
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextYoumenP.setText(str);
			raw = packet.blockdata[4];
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextXuanzhuanP.setText(str);
			raw = packet.blockdata[6];
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextXuanzhuanD.setText(str);
			raw = packet.blockdata[5] ;
			// Byte 5 packs three fields: the low four bits go to EditTextShache, and bits 4 and 5
			// give two 0/1 spinner positions. For example, 53 gives 5, 1 and 1.
			unsigned = raw&15;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextShache.setText(str);
			unsigned = (raw>>4)&1;
			ys.spinnerYoumenKaiGuan.setSelection(unsigned);
			unsigned = (raw>>5)&1;
			ys.spinnerYoumenMinGan.setSelection(unsigned);
			raw = packet.blockdata[42] ;
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			// The low nibble goes to EditTextKongzhi and the high nibble picks the spinner
			// position. For example, 42 gives 10 and 2, and a high nibble of 3 or more leaves the
			// spinner unchanged.
			int kongzhi = unsigned&15;
			str = String.valueOf(kongzhi);
			ys.EditTextKongzhi.setText(str);
			int control = (unsigned>>4)&15;
			if(control<3)
				ys.spinnerControl.setSelection(control);
			raw = packet.blockdata[27];
			// Magnitudes up to 100 are tenths, so 35 shows "3.5". Larger ones are moved 100 toward
			// zero and shown as whole numbers, so 120 gives 20 and -120 gives -20.
			if (Math.abs(raw)<=100)
			{
				float f = raw/10.0f;
				str = String.format("%.1f", f);
				ys.EditTextCiPianJiao.setText(str);
			}
			else
			{
				if (raw > 0) raw = (byte)(raw - 100);
				else
				if (raw < 0) raw = (byte)(raw + 100);
				str = String.format("%d", raw);
				ys.EditTextCiPianJiao.setText(str);
			}
			raw = packet.blockdata[34];
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextPalneType.setText(str);
			
			raw = packet.blockdata[26];
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextFuyangP.setText(str);
			raw = packet.blockdata[24];
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextFuyangD.setText(str);
			raw = packet.blockdata[22];
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextFuyangI.setText(str);
			
			// These two bytes are shown signed, so a raw -10 prints as -10 rather than 246.
			str = String.valueOf(packet.blockdata[17]);
			ys.EditTextYunTaiHenggun.setText(str);
			str = String.valueOf(packet.blockdata[23]);
			ys.EditTextYunTaiFuyang.setText(str);
			raw = 	packet.blockdata[32];
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			// The values 90, 120, 150, 200 and 255 map to spinner positions 0 to 4. Any other
			// value selects position 5 and is shown as value/25 with one decimal, so 100 gives
			// "4.0".
			if (unsigned == 90)
			{
				unsigned = 0;
			}
			else
			if (unsigned == 120)
			{
				unsigned = 1;
			}
			else
			if (unsigned == 150)
			{
				unsigned = 2;
			}
			else
			if (unsigned == 200)
			{
				unsigned = 3;
			}
			else
			if (unsigned == 0xff)
			{
				unsigned = 4;
			}
			else
			{
				float ff = unsigned/25.0f;
				str = String.format("%.1f", ff);
				ys.EditTextMaxSpeedDefine.setText(str);
				ys.EditTextMaxSpeedDefine.setVisibility(View.VISIBLE);
				unsigned = 5;
			}
			ys.spinnerYoumenMax.setSelection(unsigned);
			
			raw = 	packet.blockdata[25];
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextSuduP.setText(str);
			raw = 	packet.blockdata[28];
			unsigned = raw;
			if (unsigned < 0) unsigned +=256;
			str = String.valueOf(unsigned);
			ys.EditTextSuduI.setText(str);
			raw = 	packet.blockdata[43];
			// Byte 43 packs four 2-bit spinner positions. The mask after each shift keeps every
			// result in 0..3, even though a negative byte is sign-extended.
			unsigned = raw&3;
			ys.spinnerYaokongFangshi.setSelection(unsigned);
			unsigned = (raw>>2)&3;
			ys.spinnerVoltAlert.setSelection(unsigned);
			unsigned = (raw>>4)&3;
			ys.spinnerDiantiao.setSelection(unsigned);
			unsigned = (raw>>6)&3;
			ys.spinnerDuojiPinlv.setSelection(unsigned);
			
			if(ys.uidlg.XiangDao == 14)
			{
				// This step copies the field texts just set from this packet, so it must stay
				// after them.
				str = ys.EditTextPalneType.getText(). toString();
				ys.uidlg.EditTextPlanTypeXiangDao.setText(str);
				str = ys.EditTextShache.getText(). toString();
				ys.uidlg.EditTextCellXiangDao.setText(str);
				str = ys.EditTextCiPianJiao.getText(). toString();
				ys.uidlg.EditTextCiXiangDao.setText(str);
			}
		}
		else
		if (packet.szTag.equals("$SETD"))
		{
			// The echoed waypoint is decoded at the same offsets used for comparison below.
			SkywayPoint pt = new SkywayPoint();
			pt.latitude = tofloat(packet.blockdata,6);
			pt.longitude = tofloat(packet.blockdata,10);
			pt.altitude = toint(packet.blockdata,14);
			pt.panxuantime = byteToint(packet.blockdata[26],packet.blockdata[25]);
			pt.panxuan = packet.blockdata[24];
			if (pt.panxuan < 0) pt.panxuan +=256;
			pt.paizhao = toint(packet.blockdata,18);
			
			int index = packet.blockdata[5];
			if (index < 0) index +=256;
			// Byte 5 carries a 1-based index, so 1 refers to the first entry of ptList.
			index -=1;
			if (index < ys.pathSkyway.ptList.size())
			{
				// Latitude and longitude must differ by less than 0.0002; the other fields must
				// match exactly before rtnUploadWP is told that the index succeeded.
				final float maxwucha = 0.0002f;
				SkywayPoint pta = ys.pathSkyway.getAt(index);
				// confirm the upload only when the echoed waypoint matches the local one
				if ((Math.abs(pt.latitude - pta.latitude) < maxwucha)&&
					(Math.abs(pt.longitude - pta.longitude)< maxwucha)&&
					 (pt.altitude == pta.altitude)&&
					 (pt.paizhao == pta.paizhao)&&
					 (pt.panxuan == pta.panxuan)&&
					 (pt.panxuantime == pta.panxuantime))
				{
					ys.rtnUploadWP(index);
				}
			}
		}
		else
		if (packet.szTag.equals("$MG2"))
		{
			byte sum = 0;
			// The checksum adds bytes 4 to 11 into a byte, wrapping modulo 256, and compares the
			// result with byte 12. For example, a true sum of 300 must match 44, and a mismatch
			// drops the point silently.
			for (int i =4;i<12;i++) sum +=packet.blockdata[i];
			if (sum == packet.blockdata[12])
			{
				MsgPacket pack = new MsgPacket();
				pack.xx = tofloat(packet.blockdata, 4);
				pack.yy = tofloat(packet.blockdata, 8);
				ys.mView.blockListXY.add(pack);
			}
		}
		else
		if (packet.szTag.equals("$MG3"))
		{
			byte sum = 0;
			for (int i =4;i<12;i++) sum +=packet.blockdata[i];
			if (sum == packet.blockdata[12])
			{
				MsgPacket pack = new MsgPacket();
				// Same layout as "$MG2", but the two floats are stored swapped and go to
				// blockListZY.
				pack.yy = tofloat(packet.blockdata, 4);
				pack.xx = tofloat(packet.blockdata, 8);
				ys.mView.blockListZY.add(pack);
			}
		}
		else
		if (packet.szTag.equals("$MG1"))
		{
			byte sum = 0;
			// This checksum covers bytes 4 to 23 against byte 24. Only when it matches are the
			// five floats stored and magFlag set to 1.
			for (int i =4;i<24;i++) sum +=packet.blockdata[i];
			if (sum == packet.blockdata[24])
			{
				ys.mView.xmag_bias = tofloat(packet.blockdata, 4);
				ys.mView.ymag_bias = tofloat(packet.blockdata, 8);
				ys.mView.zmag_bias = tofloat(packet.blockdata, 12);
				ys.mView.Kmag = tofloat(packet.blockdata, 16);
				ys.mView.Kmag2 = tofloat(packet.blockdata, 20);
				ys.mView.magFlag = 1;
				ys.mView.invalidate();
			}
		}
		else
		if (packet.szTag.equals("$DIN"))
		{
			// The packet carries longitude before latitude, and setFlyto receives them latitude
			// first.
			float ytgtLongi = tofloat(packet.blockdata, 4);
			float ytgtLatti = tofloat(packet.blockdata, 8);
			String result = "javascript:setFlyto("+String.valueOf(ytgtLatti)+","+String.valueOf(ytgtLongi)+")";
			ys.webView.loadUrl(result);
		}
		else
			if (packet.szTag.equals("$LIM"))
			{
				ys.uidlg.FunctionLimit(packet);
			}
		else
			if (packet.szTag.equals("$PUR"))
			{
			
				ys.uidlg.PURDefine(packet);
			}
		else
		if (packet.szTag.equals("$HHH"))
		{
			// The packet is used only when bytes 36 to 39 read "TAIL" as characters.
			char[] ch = new char[4];
			for (int i=0;i<4;i++)
			{
				ch[i] = (char)packet.blockdata[i+36];
			}
			String str = String.valueOf(ch);
			if (str.equals("TAIL"))
			{
				ch = new char[20];
				for (int i=0;i<20;i++)
				{
					// Bytes 12 to 31 form the address text; trim removes padding at its ends, and
					// the port is read from offset 32.
					ch[i] = (char)packet.blockdata[i+12];
				}
				int ntype = toint(packet.blockdata,8);
				// link status and 3G/4G hints
				if (ntype == 1)
				{
					 szP2PIp = String.valueOf(ch);
					 szP2PIp = szP2PIp.trim();
					 nP2Pport = toint(packet.blockdata,32);
					 
					 ys.TextViewAPhint.setVisibility(View.GONE);
				}	 
				// Types 1 and 2 hide the hint, and 100, 200 and 300 show one of three hint texts.
				// Other types leave the hint as it was.
				if (ntype == 2)
				{
					ys.TextViewAPhint.setVisibility(View.GONE);
				}
				if (ntype == 100)//3G
				{
					ys.TextViewAPhint.setText(szpub3g1);
					ys.TextViewAPhint.setVisibility(View.VISIBLE);
				}

				if (ntype  == 200)
				{
					ys.TextViewAPhint.setText(szpub3g2);
					ys.TextViewAPhint.setVisibility(View.VISIBLE);
				}
				
				if (ntype  == 300)
				{
					ys.TextViewAPhint.setText(szpub3g3);
					ys.TextViewAPhint.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
}
