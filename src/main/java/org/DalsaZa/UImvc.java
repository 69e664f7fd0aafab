/*
 * Connects an Android activity's screen to the commAp link. init finds the buttons, fields,
 * spinners, the LineView touch pad and a WebView map page. One shared click listener turns taps
 * into commAp sends, many of them only after a confirmation dialog whose action is picked by
 * dlgFlagConfirm. The map page calls back through a JavaScript bridge to set the fly-to point and
 * to add, move and pick points of the route in pathSkyway, which is also saved to and loaded from
 * text files. OnTimer, called repeatedly, does the periodic work: hints, follow mode, upload
 * retries and touch-pad commands.
 */
package org.DalsaZa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.RenraRex.LineView;
import org.RenraRex.Skyway;
import org.RenraRex.SkywayPoint;

public class UImvc {
    
	public    Activity			         activity;
	public    LineView              mView;
	public    WebView				    webView;
	public    TextView              toolhint;
	public    EditText rtspUrl;
	public    VideoView videoView;
	public    Button playButton,stopButton;
	
	public Button buttonplane ,buttonflyto,buttontool,buttonyuntaisuoding,buttonyuntaisuodingA;		
	public TextView TextViewGPSnum1,TextViewcourseAngle1,TextViewGPSlgn1,TextViewGPSlat1,TextViewalt1,TextViewzitai1,TextViewtgtno1,TextViewstate1;
	public TextView TextViewGPSvelx1,TextViewGPSvely1,TextViewxekfvelx1,TextViewxekfvely1,TextViewxekfveld1;
	public TextView TextViewfeikongV1,TextViewfeikongmAH1,TextViewjuli1,TextViewfeiDianliu1;	
	public TextView TextViewMRudder1,TextViewMALI1,TextViewMELE1,TextViewMTHR1;
	public TextView TextViewRRudder1,TextViewRALI1,TextViewRELE1,TextViewRTHR1;
	public TextView TextViewFlyTime1;
	public TextView TextViewGPSnum1A,TextViewGPSlgn1A,TextViewGPSlat1A;
	public TextView TextViewzhendongxishu1,TextViewhuangdongxishu1,TextViewsuodingbanjing,TextViewAPhint;
	public EditText editpara1;

	public Button  buttonXiaoSi,buttonXiaoSiRoll,buttonXiaoSiPitch,buttonXiangDao,buttontdakaibaoxian,buttonkaiqihangxian,buttonguanbihangxian,buttontAutoStatrt,buttontThrottle,buttonguanbidianji;
	public Button  buttontHuijia,buttontHhJl,buttontOpenr,buttontCloser,buttontFollow,buttontSetup,buttontQuitSetup;
	public Button  buttonHangxiangSuoDing,buttonHangxiangSuoDingQuit,buttonLaJin,buttonLaYuan,buttonZidingyicanshu;
	public Button  buttonzeroalt,buttonshuiping,buttonzeronuetral,buttonsave;
	public Button	buttonget,buttontarget,buttontargetAlt;
	public  EditText					targetedit,targetedit1,targeteditAlt,targeteditAlt1; 		
	public Button buttonchuizhi,buttonGongnengxianzhi;
	
	public Button buttonquitzitai1,buttonquitzitai2;
	public    EditText							EditTextZiTaiP,EditTextZiTaiI,EditTextZiTaiD,EditTextYoumenP,EditTextXuanzhuanP,EditTextXuanzhuanD;
	public EditText							EditTextFuyangP,EditTextFuyangD,EditTextFuyangI,EditTextYunTaiHenggun,EditTextYunTaiFuyang,EditTextSuduP,EditTextSuduI;		
	public EditText							EditTextShache,EditTextCiPianJiao,EditTextKongzhi,EditTextPalneType,EditTextMaxSpeedDefine;
	public EditText							EditTextChuixiang;

	public Spinner							spinnerYoumenMax,spinnerYoumenMinGan,spinnerYoumenKaiGuan,spinnerYaokongFangshi,spinnerVoltAlert,spinnerDiantiao,spinnerDuojiPinlv,spinnerControl;
	public Button buttongetp,buttonsendp,buttondefaultp;
	
	/**
	 * This class never assigns it. While it is null, the locate dialog's own-position choice does
	 * nothing and follow mode sends no position.
	 */
	public Location mostRecentLocation=null;
	
	/**
	 * Passed unchanged as the last argument of the SendDataCodeMove call in OnTimer; nothing in
	 * this class changes it.
	 */
	public int startflag=0;
	public int tuchFlag=0;
	/**
	 * Counts OnTimer calls between control sends. It is reset once it passes ffCount, so with
	 * ffCount 5 a command goes out on every sixth call.
	 */
	public int sndflag=0;
  public int ffCount=5;
  /**
   * Counts OnTimer calls up to 100. On the hundredth call the pad is redrawn, a login is sent and
   * the link hint is checked.
   */
  public int lineviewflag=0;
  /**
   * Touch-pad command that Yaokong writes and OnTimer sends. movetype and movetypeValue carry one
   * axis, and movetype1 and movetypeValue1 the second. Outside the diagonal zones both pairs hold
   * the same values. All four are cleared when tuchFlag is 0 and at the start of each touched
   * case.
   */
  public byte movetype=0;
  public byte movetypeValue=0;
  public byte movetype1=0;
  public byte movetypeValue1=0;
  /**
   * Stick values that YaokongZiTai builds around a centre of 1500. OnTimer sends them through
   * SendDataYaoGan when the pad's OperationMode is not 0.
   */
  public int shengjiang=0;
  public int youmen=0;
  public int fangxiang=0;
  public int fuyi=0;
    
  /**
   * Action code that doDialogConfirm reads when a confirmation is accepted. It is a byte, so hex
   * codes above 0x7F wrap: (byte)0x90 is stored as -112 and matches case -112, while 0x7A stays
   * 122.
   */
  public byte dlgFlagConfirm=0;
  /**
   * Code of the option checked in buildDialogCiluopan. 0 is the first option, which sends nothing.
   */
  public byte dlgFlagCiluopan=0;
  /**
   * Follow mode sends the phone's position only while this is above 4.
   */
  public int AndroidGPSnum=0;
  /**
   * Plane position used for the fly-to distance and for centring the map on the plane. Its initial
   * values equal the map's default centre in setupWebView.
   */
  public float  planelatitude=40;
  public float  planelongitude=116.794f;
  /**
   * Fly-to target that the page sets through setFlyto while mapMode is 0. The fly-to and
   * yuntaisuoding buttons and map tool choice 8 use it.
   */
  public float flytolatitude=0;
  public float  flytolongitude=0;
  /**
   * Fly-to button timer. setFlyto sets it to 1, and OnTimer keeps the fly-to and yuntaisuoding
   * buttons enabled while it is above 0 and adds 1 on each call. Once it passes 1000 it is cleared
   * and both buttons are disabled again.
   */
  public float flytocount=0;
  /**
   * In mode 0, setFlyto accepts a fly-to point from the page; map tool choice 1 sets mode 1. The
   * value is also passed to the page through setmapMode.
   */
  public int mapMode=0;
  /**
   * Choice made in the map tool or locate dialog. The radio listeners write it and the dialog's OK
   * branch reads it, so the click handler sets it to 0 before building either dialog.
   */
  public int toolSelect =0;
  public int skywaySelect =0;
  /**
   * Picks what OK does in the shared text dialog of buildDialogFindpos. Set it right before that
   * dialog is built.
   */
  public int dlgFlagFindpos =0;
  /**
   * Index of the item checked in the point menu of buildDialogPt.
   */
  public int dlgFlagPt =0;
  /**
   * 0-based route index of the point picked on the map. The point editors, point delete and
   * single-point upload all act on this index.
   */
  public int ptNo=0;
  /**
   * Whole-route upload state: 0 idle, 1 uploading points one by one, 2 no point pending but
   * commAp.m_iCurrSkySize not yet equal to the route size.
   */
  public int m_uploadSkyway=0;
  /**
   * Counts OnTimer calls; CheckUploadSkyWay runs on every 51st call.
   */
  public int    m_uploadCount=0;
  
  /**
   * Route shown on the map. Its indexes equal the page's marker indexes, and the JavaScript calls
   * pass the same numbers.
   */
  public Skyway  pathSkyway;
  /**
   * Set while a radio listener clears the other groups, so the listener ignores the calls that the
   * clearing causes.
   */
  public Boolean changeGroup = false;
  /**
   * Follow mode flag. Confirmation 91 turns it on, and tapping the follow button again turns it
   * off. FollowCount paces the position sends.
   */
  public Boolean bFollow = false;
  public int FollowCount=0;
  /**
   * Set to 1 after the yuntaisuoding button sends the fly-to point, and back to 0 by confirmation
   * 85 before SendDataQuitFlyto.
   */
  public int SuodingFlag=0;
  
  /**
   * Guard for setupWebView, so the saved map view is applied only on the first finished page load.
   */
  public int webViewinit=0;
  /**
   * Map load hint state. bounds_changed sets 0 and setPosZoom sets 1. OnTimer shows the matching
   * hint once and then sets 10, so the hint is not shown again until the page changes this value.
   */
  public int tilesloaded=0;
  /**
   * Unlocks the later options of the Ciluopan dialog. Above 0 enables its third option and above 1
   * its fourth; choosing the fourth option sets it to 3.
   */
  public int CiluopanFlag =0;
  
	public int gpsStart=0;
	public int nWW=0,nHH=0;

  /**
   * Map hint texts, read from resources in init and shown by OnTimer.
   */
  String szHintLoadmap="";
  String szHintLoadmapOk="";
  
  public int nVersionX6=100;
  /**
   * Link hint counter. -1 keeps the hint off. Any other value grows by one every 100 OnTimer
   * calls; above 2 it is held at 2 and the red toast shows, otherwise the toast is cancelled.
   */
  public int nRevSTPCount=-1;
  /**
   * Red, centred toast built once in initUI, so OnTimer can show and cancel the same instance.
   */
  public Toast    toastCommHint=null;
  
  /**
   * Helper for the feature, custom parameter and XiangDao dialogs, created in init with this
   * object.
   */
  public UIdlg    uidlg;
	/**
	 * This class never assigns commAp, yet init writes string fields into it, so it must be set
	 * before init runs.
	 */
	public CommAp  commAp;
	
  /**
   * One listener is shared by every button that initUI hooks up, and it dispatches on the view id.
   * Actions that need confirmation set dlgFlagConfirm and show buildDialogConfirm, so their send
   * happens in doDialogConfirm only on OK; the other actions send at once.
   */
  View.OnClickListener OnClickListener = new View.OnClickListener() 
  {
      public void onClick(View v) 
      {
					Dialog dlg;
      	  switch (v.getId()) 
      		{
      		// Asks for the parameter block with no confirmation.
      		case R.id.getP: 
      			commAp.SendDataGetpar();
            break;      							
      		case R.id.sendP:    
        		// pack the 20-byte parameter block
        		NumberFormat format = NumberFormat.getInstance();
      	        byte []buf=new byte [20];
      	        // Every integer field must hold an integer. parseInt throws on blank or
      	        // non-numeric text, and then SendDataPara is not reached: nothing is sent and a
      	        // hint says so.
      	        try {
      	        // Each (byte) cast keeps the low eight bits, so a field value of 200 goes out as
      	        // 0xC8 and -1 goes out as 0xFF.
      	        buf[0]=(byte) Integer.parseInt(EditTextZiTaiP.getText().toString());
      	        buf[1]=(byte) Integer.parseInt(EditTextZiTaiI.getText().toString());
      	        buf[2]=(byte) Integer.parseInt(EditTextZiTaiD.getText().toString());
      	        buf[3]=(byte) Integer.parseInt(EditTextYoumenP.getText().toString());
      	        buf[4]=(byte) Integer.parseInt(EditTextXuanzhuanP.getText().toString());
      	        buf[5]=(byte) Integer.parseInt(EditTextXuanzhuanD.getText().toString());
      	        // buf[6] packs three settings: the YoumenMinGan position from bit 5 up, the
      	        // YoumenKaiGuan position at bit 4 and the low four bits of Shache. For example,
      	        // positions 1 and 1 with Shache 7 give 32 + 16 + 7 = 55.
      	        int Shache=0;
      	        int Shache1=spinnerYoumenMinGan.getSelectedItemPosition()<<5;
      	        int Shache2=spinnerYoumenKaiGuan.getSelectedItemPosition()<<4;
      	        int Shache3=Integer.parseInt(EditTextShache.getText().toString())&0x0f;
      	        Shache=Shache1+Shache2+Shache3;
      	        buf[6]=(byte)Shache;
      	        Shache=0;
      	        // buf[7] holds the low four bits of Kongzhi plus the control spinner position from
      	        // bit 4 up. For example, Kongzhi 3 with position 2 gives 3 + 32 = 35.
      	        int Control1=Integer.parseInt(EditTextKongzhi.getText().toString())&0x0f;
      	        int Control2=spinnerControl.getSelectedItemPosition()<<4;
      	        
      	        Shache=Control1+Control2;

          			buf[7]=(byte)Shache;
                float f=0;
                int CiPianJiao=0;
            	  try {
            		  // Parsed with the device locale's number format, so a decimal comma is
            		  // accepted where the locale uses one. Text that does not parse leaves f at
            		  // 0.
            		  Number number=  format.parse(EditTextCiPianJiao.getText().toString());
            		  f = (float) number.doubleValue();
            	  } 
            	  catch (Exception e) 
            	  {
            		  
            	  }
            	  // One signed byte carries two ranges: sizes up to 10 are sent in tenths, larger
            	  // values as 100 plus the value. So 2.5 gives 25, -2.5 gives -25, 15 gives 115
            	  // and -15 gives -115.
            	  if(Math.abs(f)<=10)  CiPianJiao=(int) (10* f);
            	  else if(f>0)         CiPianJiao=(int)(100+  f);
            	  else if(f<0)         CiPianJiao=(int) (f-100);            	                	          					 
                buf[8]=(byte)CiPianJiao;

                buf[9]=(byte) Integer.parseInt(EditTextPalneType.getText().toString());
                buf[10]=(byte) Integer.parseInt(EditTextFuyangP.getText().toString());
                buf[11]=(byte) Integer.parseInt(EditTextFuyangD.getText().toString());
                int k=0;
                // Negative angles are moved into 0..255 before the cast, so -10 becomes 246 and is
                // sent as 0xF6.
                k=Integer.parseInt(EditTextYunTaiHenggun.getText().toString());
                if(k<0) k=256+k;
                buf[12]=(byte)k;
                k=Integer.parseInt(EditTextYunTaiFuyang.getText().toString());
                if(k<0) k=256+k;
                buf[13]=(byte)k;                                                              
                buf[14]=(byte) Integer.parseInt(EditTextFuyangI.getText().toString());

                byte bb=(byte)0x5a;
                // buf[15] comes from the speed spinner. Positions 0 to 4 give 90, 120, 150, 200
                // and 255, which are 25 times the listed speeds 3.6, 4.8, 6.0, 8.0 and 10.2 m/s.
                int m=spinnerYoumenMax.getSelectedItemPosition();
        				if(m==0)      bb=(byte)(0x5a);
                if(m==1)      bb=(byte)(0x78);
                if(m==2)      bb=(byte)(0x96);
          			if(m==3)      bb=(byte)(0xc8);
          			if(m==4)      bb=(byte)(0xff);
          			
          			if(m==5)
          			{
          	      float ff=0;
          	  	  try {
          	  		  Number number=  format.parse(EditTextMaxSpeedDefine.getText().toString());
          	  		  ff = (float) number.doubleValue();
          	  	  } 
          	  	  catch (Exception e) 
          	  	  {
          	  		  
          	  	  }
          	  	  // A custom speed uses the same units: 5.0 typed gives 125. Text that does not
          	  	  // parse gives 0.
          	  	  m=(int)(ff*25);
          	  	  bb=(byte)m;
          			}
          			          			          			          			
                buf[15]=bb;
           																								         																    
                buf[16]=(byte) Integer.parseInt(EditTextSuduP.getText().toString());
                buf[17]=(byte) Integer.parseInt(EditTextSuduI.getText().toString());              
                
                // buf[18] packs four spinner positions: YaokongFangshi as is, VoltAlert shifted by
                // 2, Diantiao by 4 and DuojiPinlv by 6. For example, positions 1, 3, 2 and 1 give
                // 1 + 12 + 32 + 64 = 109.
                int Shache4=spinnerYaokongFangshi.getSelectedItemPosition();
                int Shache5=spinnerVoltAlert.getSelectedItemPosition()<<2;
                int Shache6=spinnerDiantiao.getSelectedItemPosition()<<4;
                int Shache7=spinnerDuojiPinlv.getSelectedItemPosition()<<6;
                Shache=Shache4+Shache5+Shache6+Shache7;

                buf[18]=(byte)Shache;                                                                                                                                                            
                
                buf[19]=(byte) Integer.parseInt(EditTextChuixiang.getText().toString()); 

            		    commAp.SendDataPara(buf);
      	        } catch (NumberFormatException e) {
      	          ShowHint(R.string.toast_notanumber);
      	        }
      			break;      							
      		case R.id.buttonquitzitai1:
      			QuitZitai();
      			break;
      		case R.id.buttonquitzitai2:
      			QuitZitai();
      			break;
      		case R.id.buttonguanbidianji:
      			dlgFlagConfirm=124;
            // Confirmed as code 124, which doDialogConfirm sends as the command byte itself.
            dlg=buildDialogConfirm(activity.getString(R.string.dlghint_closedianji).toString());
            dlg.show();
      			break;
      		case R.id.tool:
      			// The dialog checks its first choice before its listener is attached, so no
      			// callback reports it. Setting toolSelect to 0 here makes OK without a change act
      			// on that first choice.
      			toolSelect=0;
      			dlg=buildDialogMaptool(activity.getString(R.string.dlghint_maptool).toString());
            dlg.show();
      			break;     			
      		case R.id.plane:
      			// Reset for the same reason as for the map tool, so OK without a change centres
      			// the map on the plane.
      			toolSelect=0;
            dlg=buildDialogLocateMap(activity.getString(R.string.dlghint_locatemap).toString());
            dlg.show();
      			break;     			
      		case R.id.flyto:
      			// great-circle distance from the plane to the fly-to point
      			double radLat1=planelatitude*Math.PI/180;
      			double radLat2=flytolatitude*Math.PI/180;
      			double latDiff=radLat1-radLat2;
      			double radLng1=planelongitude*Math.PI/180;
      			double  radLng2=flytolongitude*Math.PI/180;
      			double lngDiff=radLng1-radLng2;

      			double d = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDiff / 2), 2) +Math.cos(radLat1) * Math.cos(radLat2)* Math.pow(Math.sin(lngDiff / 2), 2)));            
            d = d * 6378137.0;
            // The distance is a haversine over a 6378137 m sphere. A target more than 100 m away
            // needs confirmation; dlgFlagConfirm 81 makes doDialogConfirm send the same fly-to. For
            // example, 0.001° of latitude is about 111 m and asks first.
            if(d>100)
            {
            	dlgFlagConfirm=81;
            	String s=String.format(activity.getString(R.string.dlghint_juli).toString(),d);
                dlg=buildDialogConfirm(s);
                dlg.show();
            }
            else commAp.SendDataFlyto(flytolatitude,flytolongitude);
      			break; 
      		case R.id.yuntaisuoding:
          // SuodingFlag records that the fly-to point went out through SendDatayuntaisuoding;
          // confirmation 85 clears it.
          SuodingFlag=1;
      		commAp.SendDatayuntaisuoding(flytolatitude,flytolongitude);
            break;
      	case R.id.yuntaisuodingA:
        // Sends 0, 0 as the point instead of the fly-to target.
        commAp.SendDatayuntaisuoding(0,0);
      	break;   
      	case R.id.zeroalt:
      			// Confirmed as code 101, which doDialogConfirm sends as the command byte itself.
      			dlgFlagConfirm=101;
            dlg=buildDialogConfirm(activity.getString(R.string.dlghint_gaoduqingling).toString());
            dlg.show();           			
      			break;   	    			      			 		
      	case R.id.shuiping:
      			// No dlgFlagConfirm is set here: the dialog picks its own code and sends it on OK.
      			dlg=buildDialogCiluopan(activity.getString(R.string.dlghint_cijiaozhun).toString());
            dlg.show();           			
      			break;           			
      	case R.id.nuetral:
      		    // Confirmed as code 102, sent as the command byte.
      		    dlgFlagConfirm=102;
              dlg=buildDialogConfirm(activity.getString(R.string.dlghint_buhuozhongwei).toString());
              dlg.show();           			
      			break;           			      			 		
      	case R.id.getpara:
      	
      		  // editpara1 is set to a single space before the request goes out.
      		  editpara1.setText(" ");
            commAp.SendDataGetpar(); 
            break;      	    			
      	case R.id.target:
      	
      		  // The target number is sent as one byte. Text that is not an integer sends nothing
      		  // and shows a hint.
      		  String  sz=targetedit.getText().toString();
            try {
            commAp.SendDataTarget((byte) Integer.parseInt(sz)); 
            } catch (NumberFormatException e) {
              ShowHint(R.string.toast_notanumber);
            }
            break;      	    			
      	case R.id.targetAlt:
          // targeteditAlt is read only when OK is pressed, in doDialogConfirm case 106, so edits
          // made while the dialog is open still count.
          dlgFlagConfirm=106;
          dlg=buildDialogConfirm(activity.getString(R.string.dlghint_genggaigaodu).toString());
          dlg.show();          
            break; 
      	case R.id.buttontHuijia:
      			// Codes 86, 87, 88 and 90 come back in doDialogConfirm and are sent as the same
      			// byte values.
      			dlgFlagConfirm=86;
            dlg=buildDialogConfirm(activity.getString(R.string.dlghint_home).toString());
            dlg.show();           			
      			break;    		      			
 
      	case R.id.buttontHhJl:
      			dlgFlagConfirm=87;
            dlg=buildDialogConfirm(activity.getString(R.string.dlghint_land).toString());
            dlg.show();           			
      			break;    
      	case R.id.buttontAutoStatrt:

      	      			dlgFlagConfirm=88;
                    dlg=buildDialogConfirm(activity.getString(R.string.dlghint_autostart).toString());
                    dlg.show();           			
      			break; 
      	case R.id.buttontOpenr:

            // Code 89 goes out at once, while the matching close button asks first through code
            // 90.
            commAp.SendDataCodecmd ((byte)89);
      			break;     
      	case R.id.buttontCloser:

            dlgFlagConfirm=90;
            dlg=buildDialogConfirm(activity.getString(R.string.dlghint_closerc).toString());
            dlg.show();         		    
      			break;      			
      	case R.id.buttontFollow:

          // When follow mode is on, a tap turns it off at once and restores the label. Turning it
          // on needs confirmation 91, which also changes the label.
          String  str=activity.getString(R.string.dlghint_opentrack).toString();
          if(bFollow==true)
          {        		  
        		  bFollow=false;
        		  buttontFollow.setText(str); 
          }
          else
          {      
            dlgFlagConfirm=91;
            dlg=buildDialogConfirm(str+"?");
            dlg.show();        	        		  
          }
      			break; 	
      	case R.id.buttontThrottle:

            // Confirmed as code 117, sent as the command byte.
            dlgFlagConfirm=117;
            dlg=buildDialogConfirm(activity.getString(R.string.dlghint_channel).toString());
            dlg.show();         		    
      			break; 
      			
        	case R.id.buttontSetup:

            			
              // Setup and quit-setup send 0x78 (120) and 0x79 (121) with no confirmation.
              commAp.SendDataCodecmd ((byte)0x78);
        			break; 
        	case R.id.buttontQuitSetup:

              			
                commAp.SendDataCodecmd ((byte)0x79);
          			break;       			      		
          case R.id.buttontdakaibaoxian:

            // Confirmed as code -119, the byte form of 0x89, and sent as that byte.
            dlgFlagConfirm=-119;
            dlg=buildDialogConfirm(activity.getString(R.string.dlghint_openbaoxian).toString());
             dlg.show();      
            break; 
          case R.id.kaiqihangxian:

            // 0x7A is 122 and 0x7B is 123. Both fit in a byte unchanged and reach the matching
            // cases of doDialogConfirm.
            dlgFlagConfirm=(byte)0x7A;
             dlg=buildDialogConfirm(activity.getString(R.string.dlghint_openhangxian).toString());
             dlg.show();      
             break;    
          case R.id.guanbihangxian:

            dlgFlagConfirm=(byte)0x7B;
              dlg=buildDialogConfirm(activity.getString(R.string.dlghint_closerhangxian).toString());
              dlg.show();      
              break; 
              
          case R.id.buttonGongnengxianzhi:
        	  
            // The flag on uidlg is set before its dialog is built.
            uidlg.Gongnengxianzhi=1;
        	  dlg=uidlg.buildDialogFunction("");
            dlg.show();            	      
            break;               

          case R.id.buttonZidingyicanshu:
            uidlg.ZiDingYi=1;
            uidlg.buildDialogCanshu("");
            break;  
            
            
          case R.id.buttonXiangDao:
            uidlg.XiangDao=0;
            // The XiangDao dialog is kept in uidlg.dialogXiangDao after its flag is reset to 0.
            uidlg.dialogXiangDao=uidlg.buildDialogXiangDao("");
            uidlg.dialogXiangDao.show();              
            break;    
            
          case R.id.buttonHangxiangSuoDing:            
        		// Codes 0x95 to 0x98 are sent at once; as bytes they are -107 to -104.
        		commAp.SendDataCodecmd ((byte)0x95);     		
            break;      
            
          case R.id.buttonHangxiangSuoDingQuit:            
        		commAp.SendDataCodecmd ((byte)0x96);     		
            break;          
            
          case R.id.buttonLaJin:            
        		commAp.SendDataCodecmd ((byte)0x97);     		
            break;  
            
            case R.id.buttonLaYuan:            
        		commAp.SendDataCodecmd ((byte)0x98);     		
            break;  
            

          case R.id.buttonXiaoSi:            
        		  // (byte)0x90 is -112, so OK runs doDialogConfirm case -112.
        		  dlgFlagConfirm=(byte)0x90;
                dlg=buildDialogConfirm(activity.getString(R.string.dlghint_xiaosijiaozhun).toString());
                dlg.show();        		
            break;  
          // The roll and pitch variants send 0x91 and 0x92 at once, with no confirmation.
          case R.id.buttonXiaoSiRoll:            
        		commAp.SendDataCodecmd ((byte)0x91);     		
            break;   
            
          case R.id.buttonXiaoSiPitch:            
        		commAp.SendDataCodecmd ((byte)0x92);     		
            break;      
	    			      			
              
      	case R.id.defaultP:
            // Code 0 makes OK send the defaults and then ask for the parameters again.
            dlgFlagConfirm=0;
            
            dlg=buildDialogConfirm(activity.getString(R.string.dlghint_defaultpar).toString());
            dlg.show();
      			break;  

        	default:
            break; 
      		}
      }
  };    
    
  /**
   * Must run once, after commAp is set. initUI first finds the views that initWebView and the
   * mView string assignments use. Then the route and the uidlg helper are created, and finally the
   * resource strings are copied into mView and commAp.
   */
  public void init(Activity hostActivity)
  {
    activity=hostActivity; 
    initUI();    
    initWebView();
    pathSkyway=new Skyway();     
    uidlg=new UIdlg(this);
    
  	szHintLoadmap=activity.getString(R.string.dlghint_loadmap).toString();
  	szHintLoadmapOk=activity.getString(R.string.dlghint_loadmapok).toString();
  	
    mView.szDownData = activity.getString(R.string.lineview_downdata).toString();
    mView.szVersion = activity.getString(R.string.lineview_version).toString();
    mView.szNo = activity.getString(R.string.lineview_no).toString();
    
    // Localised labels handed to commAp. They are read from resources only here, so a locale
    // change takes effect on the next init.
    commAp.szpubMeter=activity.getString(R.string.pub_meter).toString();
    commAp.szpubUD=activity.getString(R.string.pub_ud).toString();
    commAp.szpubLR=activity.getString(R.string.pub_lr).toString();
    commAp.szpubHB=activity.getString(R.string.pub_hb).toString();
    commAp.szpubLockedr=activity.getString(R.string.pub_lockedr).toString();    
    commAp.szpubCourse1=activity.getString(R.string.pub_course1).toString();
    commAp.szpubCourse2	=activity.getString(R.string.pub_course2).toString();
    commAp.szpubFeikongv=activity.getString(R.string.pub_feikongv).toString();    
    // Each Zitai label joins one of two prefixes with one of two suffixes by a space, giving all
    // four pairs.
    commAp.szpubZitai1=activity.getString(R.string.pub_zitail).toString()+" "+activity.getString(R.string.pub_zitaiu).toString();
    commAp.szpubZitai2=activity.getString(R.string.pub_zitail).toString()+" "+activity.getString(R.string.pub_zitaid).toString();
    commAp.szpubZitai3=activity.getString(R.string.pub_zitair).toString()+" "+activity.getString(R.string.pub_zitaiu).toString();
    commAp.szpubZitai4=activity.getString(R.string.pub_zitair).toString()+" "+activity.getString(R.string.pub_zitaid).toString();
    
    
    commAp.szpubState0=activity.getString(R.string.pub_state0).toString();
    commAp.szpubState1=activity.getString(R.string.pub_state1).toString();
    commAp.szpubState2=activity.getString(R.string.pub_state2).toString();
    commAp.szpubState3=activity.getString(R.string.pub_state3).toString();
    commAp.szpubState4=activity.getString(R.string.pub_state4).toString();
    
    commAp.szpubState5=activity.getString(R.string.pub_state5).toString();
    commAp.szpubState6=activity.getString(R.string.pub_state6).toString();  
    commAp.szpubState7=activity.getString(R.string.pub_state7).toString();
    commAp.szpubState8=activity.getString(R.string.pub_state8).toString();
    commAp.szpubState9=activity.getString(R.string.pub_state9).toString();
    commAp.szpubState10=activity.getString(R.string.pub_state10).toString();
    commAp.szpubState11=activity.getString(R.string.pub_state11).toString();
    commAp.szpubState15=activity.getString(R.string.pub_state15).toString();    
    
    commAp.szpubDisableset=activity.getString(R.string.pub_disableset).toString();    
    commAp.szpubEnableset=activity.getString(R.string.pub_enableset).toString();    
    commAp.szpubMid=activity.getString(R.string.pub_mid).toString(); 
    commAp.szpubRight=activity.getString(R.string.pub_right).toString(); 
    commAp.szpubLeft=activity.getString(R.string.pub_left).toString(); 
    commAp.szpubPull=activity.getString(R.string.pub_pull).toString(); 
    commAp.szpubPush=activity.getString(R.string.pub_push).toString(); 
    
    commAp.szpubSroll=activity.getString(R.string.pub_sroll).toString(); 
    commAp.szpubPitch=activity.getString(R.string.pub_spitch).toString();     
    
    commAp.szpubMh=activity.getString(R.string.pub_mh).toString(); 
    commAp.szpubMv=activity.getString(R.string.pub_mv).toString();
    commAp.szpubMs=activity.getString(R.string.pub_ms).toString();
    
    commAp.szpub3g1=activity.getString(R.string.pub_3g1).toString(); 
    commAp.szpub3g2=activity.getString(R.string.pub_3g2).toString();
    commAp.szpub3g3=activity.getString(R.string.pub_3g3).toString();
    

    commAp.szpubxiangdaos10=activity.getString(R.string.pub_xiangdaos10).toString();
    commAp.szpubxiangdaos12=activity.getString(R.string.pub_xiangdaos12).toString();
    commAp.szpubxiangdaos15=activity.getString(R.string.pub_xiangdaos15).toString();
    
  }

  /**
   * Looks up the views by id, hides the controls that start hidden, fills the spinners and
   * attaches the shared click listener. The ids are looked up in the activity's current content
   * view, which must already be set; findViewById returns null otherwise, and the first call on
   * such a result throws.
   */
  public void initUI()
  {
    // A single toast instance is kept for the link hint, so OnTimer can show and cancel the same
    // one.
    toastCommHint= Toast.makeText(activity.getApplicationContext(),    
    	      R.string.toast_commhint,
    	     Toast.LENGTH_SHORT);
    toastCommHint.setGravity(Gravity.CENTER, 0, 0);
    toastCommHint.getView().setBackgroundColor(Color.RED);
   	
    mView = (LineView) activity.findViewById(R.id.image);
    mView.setVisibility(View.VISIBLE);
    mView.requestFocus();  
    // The pad gets the system vibrator service.
    mView.vibrator = (Vibrator)activity.getSystemService(Service.VIBRATOR_SERVICE); 
        
    webView = (WebView)activity.findViewById(R.id.webview);
    
    toolhint = (TextView) activity.findViewById(R.id.toolhint);

    // Fly-to and yuntaisuoding are hooked up here, but OnTimer keeps them enabled only while
    // flytocount is above 0.
    buttonplane=(Button) activity.findViewById(R.id.plane);
    buttonflyto=(Button) activity.findViewById(R.id.flyto);
    buttontool=(Button) activity.findViewById(R.id.tool);      
    buttonyuntaisuoding=(Button) activity.findViewById(R.id.yuntaisuoding);            
    buttonyuntaisuodingA=(Button) activity.findViewById(R.id.yuntaisuodingA);        
    buttonplane.setOnClickListener(OnClickListener);
    buttonflyto.setOnClickListener(OnClickListener);
    buttontool.setOnClickListener(OnClickListener);    
    buttonyuntaisuoding.setOnClickListener(OnClickListener);
    buttonyuntaisuodingA.setOnClickListener(OnClickListener);
    

       
    TextViewGPSnum1=(TextView) activity.findViewById(R.id.TextViewGPSnum1);
    TextViewGPSvelx1=(TextView) activity.findViewById(R.id.TextViewGPSvelx1);
    TextViewGPSvely1=(TextView) activity.findViewById(R.id.TextViewGPSvely1);
    
    TextViewxekfvelx1=(TextView) activity.findViewById(R.id.TextViewxekfvelx1);
    TextViewxekfvely1=(TextView) activity.findViewById(R.id.TextViewxekfvely1);
    TextViewxekfveld1=(TextView) activity.findViewById(R.id.TextViewxekfveld1);
    
    TextViewzitai1=(TextView) activity.findViewById(R.id.TextViewzitai1);      
    TextViewtgtno1=(TextView) activity.findViewById(R.id.TextViewtgtno1);    
    TextViewstate1=(TextView) activity.findViewById(R.id.TextViewstate1);       
    TextViewalt1=(TextView) activity.findViewById(R.id.TextViewalt1);       
    TextViewcourseAngle1=(TextView) activity.findViewById(R.id.TextViewcourseAngle1);
    TextViewfeikongV1=(TextView) activity.findViewById(R.id.TextViewfeikongV1);   
    TextViewfeikongmAH1=(TextView) activity.findViewById(R.id.TextViewfeikongmAH1);       
    TextViewfeiDianliu1=(TextView) activity.findViewById(R.id.TextViewfeiDianliu1);        
    
    TextViewGPSlat1=(TextView) activity.findViewById(R.id.TextViewGPSlat1); 
    TextViewGPSlgn1=(TextView) activity.findViewById(R.id.TextViewGPSlgn1);    
    TextViewGPSlat1=(TextView) activity.findViewById(R.id.TextViewGPSlat1);  
    
    TextViewMRudder1=(TextView) activity.findViewById(R.id.TextViewMRudder1);        
    TextViewMALI1=(TextView) activity.findViewById(R.id.TextViewMALI1);
    TextViewMELE1=(TextView) activity.findViewById(R.id.TextViewMELE1);
    TextViewMTHR1=(TextView) activity.findViewById(R.id.TextViewMTHR1);
    TextViewRRudder1=(TextView) activity.findViewById(R.id.TextViewRRudder1);        
    TextViewRALI1=(TextView) activity.findViewById(R.id.TextViewRALI1);
    TextViewRELE1=(TextView) activity.findViewById(R.id.TextViewRELE1);
    TextViewRTHR1=(TextView) activity.findViewById(R.id.TextViewRTHR1);
    
    TextViewFlyTime1=(TextView) activity.findViewById(R.id.TextViewFlyTime1);

    TextViewGPSnum1A=(TextView) activity.findViewById(R.id.TextViewGPSnum1A);
    TextViewGPSlgn1A=(TextView) activity.findViewById(R.id.TextViewGPSlgn1A); 
    TextViewGPSlat1A=(TextView) activity.findViewById(R.id.TextViewGPSlat1A);
       
    TextViewzhendongxishu1=(TextView) activity.findViewById(R.id.TextViewzhendongxishu1);
    TextViewhuangdongxishu1=(TextView) activity.findViewById(R.id.TextViewhuangdongxishu1);
    TextViewsuodingbanjing=(TextView) activity.findViewById(R.id.TextViewsuodingbanjing);
    TextViewAPhint=(TextView) activity.findViewById(R.id.TextViewAPhint);    
    // Hidden at start; OK in the network and RPM dialogs hides it again.
    TextViewAPhint.setVisibility(View.GONE );
    
    TextViewjuli1=(TextView) activity.findViewById(R.id.TextViewjuli1);

    buttonshuiping=(Button) activity.findViewById(R.id.shuiping);
    buttonget=(Button) activity.findViewById(R.id.getpara);   
    // The getpara button is hidden, though its listener is still attached.
    buttonget.setVisibility(View.GONE );
    
    buttonzeroalt =(Button) activity.findViewById(R.id.zeroalt);
    buttonzeronuetral=(Button) activity.findViewById(R.id.nuetral);
    
    
    buttontarget=(Button) activity.findViewById(R.id.target);
    buttontargetAlt=(Button) activity.findViewById(R.id.targetAlt);
    targetedit  =  (EditText) activity.findViewById(R.id.targetedit);     
    targetedit1  =  (EditText) activity.findViewById(R.id.targetedit1);
    targeteditAlt  =  (EditText) activity.findViewById(R.id.targeteditAlt);     
    targeteditAlt1  =  (EditText) activity.findViewById(R.id.targetedittAlt1);
    
    editpara1=(EditText) activity.findViewById(R.id.editpara1);  
    
    spinnerYoumenMax = (Spinner) activity.findViewById(R.id.spinnerYoumenMax);                
    spinnerYoumenMinGan = (Spinner) activity.findViewById(R.id.spinnerYoumenMinGan);
    spinnerYoumenKaiGuan = (Spinner) activity.findViewById(R.id.spinnerYoumenKaiGuan);
    spinnerYaokongFangshi = (Spinner) activity.findViewById(R.id.spinnerYaokongFangshi);
    spinnerVoltAlert = (Spinner) activity.findViewById(R.id.spinnerVoltAlert);
    spinnerDiantiao = (Spinner) activity.findViewById(R.id.spinnerDiantiao);
    spinnerDuojiPinlv = (Spinner) activity.findViewById(R.id.spinnerDuojiPinlv);
    spinnerControl = (Spinner) activity.findViewById(R.id.spinnerControl); 
        
    // sendP packs spinner positions, not their labels, so the order of items in each array
    // resource fixes the values sent.
    ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
    activity, R.array.yaokongfangshi, android.R.layout.simple_spinner_item);
    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerYaokongFangshi.setAdapter(adapter1);
         
    // Four voltage entries, so the position fits the two-bit shift sendP gives it.
    List<String> myStringArray2 = new ArrayList<String>();
  	myStringArray2.add(String.format("%.2f V",3.55));
  	myStringArray2.add(String.format("%.2f V",3.6));
  	myStringArray2.add(String.format("%.2f V",3.65));
  	myStringArray2.add(String.format("%.2f V",3.7));
    
    ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
     activity, 
     android.R.layout.simple_spinner_item,myStringArray2);
    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerVoltAlert.setAdapter(adapter2);
                
    ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(
            activity, R.array.diantiao, android.R.layout.simple_spinner_item);
    adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerDiantiao.setAdapter(adapter3);
    
    ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(
            activity, R.array.duoji, android.R.layout.simple_spinner_item);
    adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerDuojiPinlv.setAdapter(adapter4);
    
    // Six speed entries. Position 5 is the user-defined speed, typed into EditTextMaxSpeedDefine.
    List<String> myStringArray5 = new ArrayList<String>();
  	myStringArray5.add(String.format("%.1f m/s",3.6));
  	myStringArray5.add(String.format("%.1f m/s",4.8));
  	myStringArray5.add(String.format("%.1f m/s",6.0));
  	myStringArray5.add(String.format("%.1f m/s",8.0));
  	myStringArray5.add(String.format("%.1f m/s",10.2));
  	myStringArray5.add(activity.getString(R.string.maxspeed_userdefine).toString());

    ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(
      activity, 
      android.R.layout.simple_spinner_item,myStringArray5);
    adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerYoumenMax.setAdapter(adapter5);
    // arg3 is the row id. An ArrayAdapter's id equals the position, so 5 is the sixth entry.
    spinnerYoumenMax.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
           @Override 
           public void onItemSelected(AdapterView<?> arg0, View arg1,  int arg2, long arg3) {
           	// the last entry lets the user type a custom speed
           	if(arg3==5) 
           		EditTextMaxSpeedDefine.setVisibility(View.VISIBLE );
           	else
           		EditTextMaxSpeedDefine.setVisibility(View.GONE );
           	} 
           @Override 
           public void onNothingSelected(AdapterView<?> arg0) { 

           } 
        }); 
           
    ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(
		    activity, R.array.mingan, android.R.layout.simple_spinner_item);
	  adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  spinnerYoumenMinGan.setAdapter(adapter6);
	  
    ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(
            activity, R.array.kaiguan, android.R.layout.simple_spinner_item);
    adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerYoumenKaiGuan.setAdapter(adapter7);
	  	  	  
	  ArrayAdapter<CharSequence> adapter8 = ArrayAdapter.createFromResource(
	  activity, R.array.control, android.R.layout.simple_spinner_item);
	  adapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  spinnerControl.setAdapter(adapter8);
	  spinnerControl.setSelection(0);
      
    // All spinners start at their first entry. For spinnerYoumenMax this also keeps the custom
    // speed field hidden.
    spinnerYoumenMax.setSelection(0);
      
    spinnerYoumenMinGan.setSelection(0);
    spinnerYoumenKaiGuan.setSelection(0);
    spinnerYaokongFangshi.setSelection(0);
      
    spinnerVoltAlert.setSelection(0);
    spinnerDiantiao.setSelection(0);
    spinnerDuojiPinlv.setSelection(0);      
      
  	buttontHuijia   = (Button) activity.findViewById(R.id.buttontHuijia);
  	buttontHhJl     = (Button) activity.findViewById(R.id.buttontHhJl);
  	buttontAutoStatrt     = (Button) activity.findViewById(R.id.buttontAutoStatrt);   
  	buttontOpenr     = (Button) activity.findViewById(R.id.buttontOpenr);
  	buttontCloser     = (Button) activity.findViewById(R.id.buttontCloser);
  	buttontFollow     = (Button) activity.findViewById(R.id.buttontFollow);
  	buttontThrottle     = (Button) activity.findViewById(R.id.buttontThrottle);
  	buttonkaiqihangxian=(Button) activity.findViewById(R.id.kaiqihangxian);
  	buttonguanbihangxian=(Button) activity.findViewById(R.id.guanbihangxian);  	
  	
    buttontSetup  = (Button) activity.findViewById(R.id.buttontSetup);                   
    buttontQuitSetup     = (Button) activity.findViewById(R.id.buttontQuitSetup);
    buttonguanbidianji=(Button) activity.findViewById(R.id.buttonguanbidianji);
    // These start hidden, and QuitZitai hides them again.
    buttonguanbidianji.setVisibility(View.GONE );
  	buttonquitzitai1=(Button) activity.findViewById(R.id.buttonquitzitai1);
  	buttonquitzitai2=(Button) activity.findViewById(R.id.buttonquitzitai2);  
  	buttonquitzitai1.setVisibility(View.GONE );
  	buttonquitzitai2.setVisibility(View.GONE );
  	buttonquitzitai1.setOnClickListener(OnClickListener);
  	buttonquitzitai2.setOnClickListener(OnClickListener);
  	buttontdakaibaoxian     = (Button) activity.findViewById(R.id.buttontdakaibaoxian);
  	
  	
    buttonGongnengxianzhi     = (Button) activity.findViewById(R.id.buttonGongnengxianzhi);
    buttonZidingyicanshu=(Button) activity.findViewById(R.id.buttonZidingyicanshu);
    
    buttonXiangDao=(Button) activity.findViewById(R.id.buttonXiangDao);
    buttonXiaoSi=(Button) activity.findViewById(R.id.buttonXiaoSi);
    buttonXiaoSiRoll=(Button) activity.findViewById(R.id.buttonXiaoSiRoll);
    buttonXiaoSiPitch=(Button) activity.findViewById(R.id.buttonXiaoSiPitch);
    
    buttonHangxiangSuoDing=(Button) activity.findViewById(R.id.buttonHangxiangSuoDing);    
    buttonHangxiangSuoDingQuit=(Button) activity.findViewById(R.id.buttonHangxiangSuoDingQuit);
    
    buttonLaJin=(Button) activity.findViewById(R.id.buttonLaJin);
    buttonLaYuan=(Button) activity.findViewById(R.id.buttonLaYuan);
            
    buttonLaJin.setOnClickListener(OnClickListener);
    buttonLaYuan.setOnClickListener(OnClickListener);
    
    buttonHangxiangSuoDing.setOnClickListener(OnClickListener);    
    buttonHangxiangSuoDingQuit.setOnClickListener(OnClickListener);        
    
    buttonGongnengxianzhi.setOnClickListener(OnClickListener);         
    buttonZidingyicanshu.setOnClickListener(OnClickListener);
    
    buttonXiangDao.setOnClickListener(OnClickListener);
    buttonXiaoSi.setOnClickListener(OnClickListener);
    buttonXiaoSiRoll.setOnClickListener(OnClickListener);
    buttonXiaoSiPitch.setOnClickListener(OnClickListener);
        
    buttontdakaibaoxian.setOnClickListener(OnClickListener);
    buttonshuiping.setOnClickListener(OnClickListener);
    buttonget.setOnClickListener(OnClickListener);
    buttonzeroalt.setOnClickListener(OnClickListener);
    buttonzeronuetral.setOnClickListener(OnClickListener);
    buttontarget.setOnClickListener(OnClickListener);
    buttontargetAlt.setOnClickListener(OnClickListener);
    
    buttonkaiqihangxian.setOnClickListener(OnClickListener);
    buttonguanbihangxian.setOnClickListener(OnClickListener);
    buttonzeroalt.setVisibility(View.GONE );
    
    
  	buttontHuijia.setOnClickListener(OnClickListener);
  	buttontHhJl.setOnClickListener(OnClickListener);
  	buttontAutoStatrt.setOnClickListener(OnClickListener);  	 
  	buttontOpenr.setOnClickListener(OnClickListener);    
  	buttontCloser.setOnClickListener(OnClickListener);    
  	buttontFollow.setOnClickListener(OnClickListener);
  	buttontThrottle.setOnClickListener(OnClickListener);
    
    buttontSetup.setOnClickListener(OnClickListener);        
    buttontQuitSetup.setOnClickListener(OnClickListener);    
    
    buttonguanbidianji.setOnClickListener(OnClickListener);   
    
    EditTextZiTaiP  =  (EditText) activity.findViewById(R.id.EditTextZiTaiP);                
    EditTextZiTaiI  =  (EditText) activity.findViewById(R.id.EditTextZiTaiI);
    EditTextZiTaiD  = (EditText) activity.findViewById(R.id.EditTextZiTaiD);
    EditTextYoumenP =  (EditText) activity.findViewById(R.id.EditTextYoumenP);          
    EditTextXuanzhuanP = (EditText) activity.findViewById(R.id.EditTextXuanzhuanP);                
    EditTextXuanzhuanD = (EditText) activity.findViewById(R.id.EditTextXuanzhuanD);                
    EditTextShache     = (EditText) activity.findViewById(R.id.EditTextShache); 
    EditTextKongzhi    = (EditText) activity.findViewById(R.id.EditTextKongzhi);
    EditTextCiPianJiao    =  (EditText) activity.findViewById(R.id.EditTextCiPianJiao); 
    EditTextPalneType =  (EditText) activity.findViewById(R.id.EditTextPalneType);
    EditTextFuyangP =  (EditText) activity.findViewById(R.id.EditTextFuyangP);                
    EditTextFuyangD =  (EditText) activity.findViewById(R.id.EditTextFuyangD);                
    EditTextFuyangI =  (EditText) activity.findViewById(R.id.EditTextFuyangI);               
    EditTextYunTaiHenggun =  (EditText) activity.findViewById(R.id.EditTextYunTaiHenggun);
    EditTextYunTaiFuyang =  (EditText) activity.findViewById(R.id.EditTextYunTaiFuyang);               
    EditTextSuduP =  (EditText) activity.findViewById(R.id.EditTextSuduP);    
    EditTextSuduI =  (EditText) activity.findViewById(R.id.EditTextSuduI);            
    EditTextChuixiang =  (EditText) activity.findViewById(R.id.EditTextChuixiang);            
    EditTextMaxSpeedDefine =  (EditText) activity.findViewById(R.id.EditTextMaxSpeedDefine);
    // Shown only while the speed spinner's last entry is selected.
    EditTextMaxSpeedDefine.setVisibility(View.GONE );
    
    buttongetp=(Button) activity.findViewById(R.id.getP);
    buttonsendp=(Button) activity.findViewById(R.id.sendP);
    buttondefaultp=(Button) activity.findViewById(R.id.defaultP);                        
    
        
    buttongetp.setOnClickListener(OnClickListener);
    buttonsendp.setOnClickListener(OnClickListener);
    buttondefaultp.setOnClickListener(OnClickListener);    
    
  }

  /**
   * Sets up the map WebView, hooks page-load events and loads the bundled index.html from res/raw.
   * setupWebView runs from onPageFinished. The bridge object is registered under the name android,
   * which the page's script uses to call back.
   */
  private void initWebView()
  {        
    webView.getSettings().setJavaScriptEnabled(true);
    // LOAD_CACHE_ELSE_NETWORK uses a cached copy when one exists, even if it has expired, before
    // going to the network.
    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
    webView.setWebViewClient(new WebViewClient() {
    	@Override
    	public void onPageFinished(WebView view, String url) {     			
          setupWebView();
        }        
      	@Override  
      	public boolean shouldOverrideUrlLoading(WebView view, String url) { 
          // Returning true stops the WebView from following links itself, so it stays on the map
          // page.
          return true;  
      	}       
    });	        
    webView.loadUrl("file:///android_res/raw/index.html");
    webView.addJavascriptInterface(new JavaScriptInterface(),  "android");

  }

  /**
   * Centres the map on the last saved view from the map preferences by calling centerAtZP in the
   * page. If no view was saved, it uses 40, 116.794 at zoom 12.
   */
  private void setupWebView()
  {
    SharedPreferences setMap = activity.getSharedPreferences(
				"map", Context.MODE_WORLD_READABLE);
    setMap.getInt("first", 0);
    int zoom = setMap.getInt("zoom", 12);
    float latitude = setMap.getFloat("lat", 40.000000f);
    float longitude = setMap.getFloat("lng", 116.794000f);
    String strUrl="javascript:centerAtZP("+String.valueOf(latitude)+","+String.valueOf(longitude)+","+String.valueOf(zoom)+")";
    // center the map only once, after the first page load
    if(webViewinit==0)
    {
      webViewinit=1;
      webView.loadUrl(strUrl);
    }
  }

  /**
   * Clamps scale to 0..10 and turns it into a zoom step for zoomA at x, y. Above 1 the step is
   * scale/100, otherwise it is (scale-1)/10. So 2 gives 0.02, 10 gives 0.1, 1 gives 0 and 0.5
   * gives -0.05.
   */
  public void scaleMap(float scale,int x,int y)
  {
    float ss=scale;
    if(ss>=10) ss=10;
    if(ss<0) ss=0;
    float z;
    if(ss>1) z=ss/10;
    else     z=ss-1;
    z=z/10;
    String strUrl="javascript:zoomA("+String.valueOf(z)+","+String.valueOf(x)+","+String.valueOf(y)+")";
    webView.loadUrl(strUrl);
  }
  
  // methods called from the map page's JavaScript
  private class JavaScriptInterface
  { 
    /**
     * Returns a fixed latitude, and getLongitude returns a fixed longitude, not the plane's
     * position.
     */
    public double getLatitude() 
    { 
        return 40.100000; 
    } 
  
    public double getLongitude() 
    { 
        return 120.794000; 
    } 
        
    /**
     * Saves the page's current zoom and centre as the view that setupWebView restores, and marks
     * first as 100. It then sets tilesloaded to 1, so the next OnTimer shows the loaded hint.
     * commit writes synchronously.
     */
    @JavascriptInterface
    public void setPosZoom(int z,float lat,float lng)
    {    	   
    	SharedPreferences setMap = activity.getSharedPreferences(
				"map", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = setMap.edit();
    	editor.putInt("zoom", z);
    	editor.putFloat("lat", lat);
    	editor.putFloat("lng", lng);
    	editor.putInt("first", 100);
    	editor.commit();
    	tilesloaded=1; 	
    }
    /**
     * Resets tilesloaded so the next OnTimer shows the loading hint.
     */
    @JavascriptInterface
    public void bounds_changed()
    {    	   
    	tilesloaded=0;
    }      
    
    @JavascriptInterface
    public void setText(final String str)
    {    	   		            
      // WebView calls in on its own thread: the view is written on the UI thread.
      activity.runOnUiThread(new Runnable() { public void run() {
    	editpara1.setText(str);
      }});
    }
     
    /**
     * Accepted only in map mode 0. flytocount 1 makes the next OnTimer enable the fly-to and
     * yuntaisuoding buttons.
     */
    @JavascriptInterface
    public void setFlyto(double latitude,double longitude)
    {
      if(mapMode==0)
      {
      	flytocount=1;
    	  flytolatitude=(float)latitude; 
          flytolongitude=(float)longitude; 
      }    	  
    }
    /**
     * Appends a point with panxuan 90 and panxuantime 0; 90 is the first entry, 3.6 m/s, in
     * buildDialogPtinfo120910. When commAp.noVersion is below 120910, the point gets panxuan 0 and
     * altitude 100 instead.
     */
    @JavascriptInterface
    public void Addpt(float latitude,float longitude)
    {
    	SkywayPoint pt=new SkywayPoint();
      pt.latitude=latitude;
    	pt.longitude=longitude;
    	pt.panxuan=90;
    	pt.panxuantime=0;
    	if(commAp.noVersion<120910) 
    	{
    		pt.panxuan=0;
    		pt.altitude=100;
    	}
      pathSkyway.Add(pt);
    }
    /**
     * Moves point no to the dragged position, keeps its other settings and stores it back at the
     * same index.
     */
    @JavascriptInterface
    public void Updatept(float latitude,float longitude,int no)
    {
      SkywayPoint pta=pathSkyway.getAt(no);        
      SkywayPoint pt=new SkywayPoint();
      pta.latitude=latitude;
      pta.longitude=longitude;       
      pathSkyway.setAt(no,pta);
    }   
    @JavascriptInterface
    public void Select(final int no)
    {        	
      // WebView calls in on its own thread: the dialog is built and shown on the UI thread.
      activity.runOnUiThread(new Runnable() { public void run() {
      // ptNo is kept for the follow-up actions in buildDialogPt, which all act on this index.
      ptNo=no;      
      Dialog dlg=buildDialogPt(activity.getString(R.string.dlghint_selectno).toString());
    	dlg.show();
      }});
    } 
} 

  /**
   * Tells the user in a short toast that what was asked was not done.
   */
  public void ShowHint(int resId)
  {
    Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
  }

  /**
   * Hides the three Zitai buttons and sets the pad's OperationMode to 0. OnTimer then sends
   * SendDataCodeMove from Yaokong instead of SendDataYaoGan.
   */
  public void QuitZitai()
  {      
		buttonguanbidianji.setVisibility(View.GONE );
		buttonquitzitai1.setVisibility(View.GONE );
		buttonquitzitai2.setVisibility(View.GONE );
		mView.OperationMode=0;           
  }
  
  // runs the action confirmed in the dialog built by buildDialogConfirm
  public void doDialogConfirm() {		
		// dlgFlagConfirm is read when OK is pressed, not when the dialog is built. Whichever code set it
		// last decides the action, so set it right before buildDialogConfirm.
		switch (dlgFlagConfirm) 
		{
		  // Where each code comes from: -119 buttontdakaibaoxian, -112 buttonXiaoSi, 0 defaultP,
		  // 51 and 85 the map tool, 52 the point menu, 81 a far fly-to, 86, 87, 88 and 90
		  // buttontHuijia, buttontHhJl, buttontAutoStatrt and buttontCloser, 91 follow, 101
		  // zeroalt, 102 nuetral, 106 targetAlt, 117 buttontThrottle, 122 and 123 the hangxian
		  // buttons, and 124 buttonguanbidianji.
		  case -119:
		    commAp.SendDataCodecmd(dlgFlagConfirm);
		    break;
		  case -112:
		    commAp.SendDataCodecmd(dlgFlagConfirm);
		    break;
		  case 0:
		  {	
		    // Sends the defaults, waits 500 ms on this thread and then asks for the parameter
		    // block again. An interruption skips the request.
		    commAp.SendDataDefaultP();
        try {
      	  Thread.sleep(500);
    	  commAp.SendDataGetpar();
          } catch (Exception e) {
        	  
          }          
          break;
		  }
			case 51:	
			  // Clears the route and the page's markers together, so their indexes stay matched.
			  pathSkyway.Clear();
			 	String strUrl="javascript:clearSkyway()";       
			  webView.loadUrl(strUrl);
				break;
			case 52:	
						// Removes ptNo from the route and the marker with the same index from the
						// page.
						pathSkyway.RemoveAt(ptNo);
						strUrl="javascript:delskywaypt("+String.valueOf(ptNo)+")";       
						webView.loadUrl(strUrl);					
				break;
			case 81:	
			  // Sends the fly-to point that is current when OK is pressed.
			  commAp.SendDataFlyto(flytolatitude,flytolongitude);
				break;
			case 85:	
				// Clears SuodingFlag before sending SendDataQuitFlyto.
				SuodingFlag=0;
				commAp.SendDataQuitFlyto();	
				break;
			case 86:		
  		  commAp.SendDataCodecmd ((byte)86);          
  		  break;
			case 87:		
  		  commAp.SendDataCodecmd ((byte)87);          
  		  break;
			case 88:		
  		  commAp.SendDataCodecmd ((byte)88);          
  		  break;
			case 90:		
  		  commAp.SendDataCodecmd ((byte)90);          
  		  break;
	    case 91:	
			  // Turns follow mode on; from now on OnTimer sends the phone position every 51 calls.
			  bFollow=true;	
			  String  str=activity.getString(R.string.dlghint_closetrack).toString();
			  buttontFollow.setText(str);
			  break;
		  // This case and the ones after it send the code itself as the command byte.
		  case 100:	
			  commAp.SendDataCodecmd(dlgFlagConfirm); 
			  break;
		  case 101:	
  			commAp.SendDataCodecmd(dlgFlagConfirm);
  	    break;
  	 case 102:	
  		 commAp.SendDataCodecmd(dlgFlagConfirm);
  		 break;
  	 case 106:	
	    String  sz=targeteditAlt.getText().toString();
		  // The altitude is sent in tenths, so 25 typed becomes 250. A blank field makes parseInt
		  // throw: nothing is sent and a hint says so.
		  try {
		  commAp.SendDataTargetAlt(Integer.parseInt(sz)*10);
		  } catch (NumberFormatException e) {
		    ShowHint(R.string.toast_notanumber);
		  }
		  break;				 
  	case 117:		
  	  commAp.SendDataCodecmd(dlgFlagConfirm);
  	  break;		 
  	case 122:		
    commAp.SendDataCodecmd(dlgFlagConfirm);
    break;
  	case 123:		
      commAp.SendDataCodecmd(dlgFlagConfirm);
      break;
  	case 124:		  	  
  	  commAp.SendDataCodecmd(dlgFlagConfirm);
      break;
  	default:
  	  break;
    }
  }

  /**
   * Shows a title-only dialog whose OK just closes it.
   */
  public void ShowDialog(String szTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(szTitle);
		builder.setPositiveButton(activity.getString(R.string.dlghint_ok).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						
					}
				});
		builder.create().show();
  }

  
  /**
   * Confirmation dialog: OK runs doDialogConfirm with whatever dlgFlagConfirm holds at that moment, and
   * Cancel does nothing.
   */
  public Dialog buildDialogConfirm(String szTitle) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
   
    builder.setTitle(szTitle);
    builder.setPositiveButton(activity.getString(R.string.dlghint_ok).toString(),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,
              int whichButton) {
          	doDialogConfirm();            
          }
    });
    builder.setNegativeButton(activity.getString(R.string.dlghint_cancel).toString(),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,
                  int whichButton) {
            	
              }
    });        

    return builder.create();
  }

   
  /**
   * Builds the Ciluopan choice dialog with four options. The first sends nothing; the other three
   * send 0x57, 0x58 or 0x59 through SendDataCodeClp with 9 as the first byte. The last two options
   * stay disabled until CiluopanFlag unlocks them.
   */
  private Dialog buildDialogCiluopan(String szTitle) {		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater factory = LayoutInflater.from(activity);
		final View DialogView = factory.inflate(R.layout.ciluopan, null);
		
    final RadioButton RadioButton00 = (RadioButton) DialogView.findViewById(R.id.RadioButton00);
    final RadioButton RadioButton01 = (RadioButton) DialogView.findViewById(R.id.RadioButton01);
    final RadioButton RadioButton02 = (RadioButton) DialogView.findViewById(R.id.RadioButton02);
    final RadioButton RadioButton03 = (RadioButton) DialogView.findViewById(R.id.RadioButton03);

		
		final RadioGroup  RadioGroup00  = (RadioGroup) DialogView.findViewById(R.id.RadioGroup00);
		// Options three and four start disabled. CiluopanFlag then enables them: 1 unlocks the
		// third option, 2 or more unlocks both.
		RadioButton02.setEnabled(false);
	  RadioButton03.setEnabled(false);
	  
    RadioButton00.setChecked(true);
    // The first option is checked before the listener is attached, so the listener never reports
    // it; dlgFlagCiluopan is set to 0 here to match.
    dlgFlagCiluopan=0;
    if(CiluopanFlag>0)   RadioButton02.setEnabled(true);
    if(CiluopanFlag>1)   RadioButton03.setEnabled(true);
    
    builder.setTitle(szTitle);
		builder.setView(DialogView);
	  OnCheckedChangeListener listener =
			    new OnCheckedChangeListener(){
			            public void onCheckedChanged(RadioGroup group, int checkedId) {
			            	// Maps the checked option to its code: 0, 0x57 (87), 0x58 (88) or 0x59
			            	// (89).
			            	if(RadioButton00.isChecked())         dlgFlagCiluopan=0;
			            	else if(RadioButton01.isChecked())    dlgFlagCiluopan=(byte)0x57;
			            	else if(RadioButton02.isChecked())    dlgFlagCiluopan=(byte)0x58;
			            	else if(RadioButton03.isChecked())    dlgFlagCiluopan=(byte)0x59;
			            }};
			            		              
    RadioGroup00.setOnCheckedChangeListener(listener);	
    
		builder.setPositiveButton(activity.getString(R.string.dlghint_ok).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {												
					  // Choosing 0x59 sets CiluopanFlag to 3, so both later options are enabled
					  // the next time the dialog opens.
					  if(dlgFlagCiluopan==0x59)   CiluopanFlag=3;					  
					  	
  					editpara1.setText(" ");  	  					
            // dlgFlagCiluopan 0 is the first option and sends nothing. Any other option sends its code,
            // then reads the parameters back after 500 ms.
            if(dlgFlagCiluopan>0)
            {
            	commAp.SendDataCodeClp((byte)9,dlgFlagCiluopan);            	
                  
              try {
              	Thread.sleep(500);
        			  commAp.SendDataGetpar();
                  	      			} catch (Exception e) {
                  	      	        	  
              }
            }  										
					}
				});
		builder.setNegativeButton(activity.getString(R.string.dlghint_cancel).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

					}
				});

		return builder.create();
  }
  
  
  /**
   * Builds one text-entry dialog that serves three purposes, picked by dlgFlagFindpos when OK is
   * pressed.
   */
  private Dialog buildDialogFindpos(String szTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater factory = LayoutInflater.from(activity);
		final View DialogView = factory.inflate(R.layout.findpos, null);
		final EditText EditTextPos = (EditText) DialogView.findViewById(R.id.edittextpos);
		
    builder.setTitle(szTitle);
		builder.setView(DialogView);

		builder.setPositiveButton(activity.getString(R.string.dlghint_ok).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// dlgFlagFindpos selects what the typed text is for: 1 an address search on the
						// map, 2 a route file name, 3 a name for the current map position.
						if(dlgFlagFindpos==1)
						{
  						String s = EditTextPos.getText().toString();
  						// escape the text so it stays a JavaScript string literal
  						s=s.replace("\\", "\\\\").replace("'", "\\'");
  					 			String strUrl="javascript:codeAddress('"+s+"')";       
  						webView.loadUrl(strUrl);
						}
						else if(dlgFlagFindpos==2)
						{
							String  s = EditTextPos.getText().toString();
   		 					// A name such as route1 is saved as /mnt/sdcard/route1.rw.
   		 					String str="/mnt/sdcard/"+s+".rw";
							SaveSkyway(str);
						}
						else if(dlgFlagFindpos==3)
						{						
							// loadUrl returns without waiting for the page's script, so the
							// position saved below is whatever the map preferences hold right now.
							String szPos="javascript:getPosZoom()";       
  						webView.loadUrl(szPos);
  						
							String s = EditTextPos.getText().toString();							
	       
							SharedPreferences setMap = activity.getSharedPreferences(
									"map", Context.MODE_WORLD_READABLE);
					    float latitude = setMap.getFloat("lat", 40.000000f);
					    float longtitude = setMap.getFloat("lng", 116.794000f);
					    int  npos = setMap.getInt("npos", 0);
					    
					    int zoom = setMap.getInt("zoom", 12);
					    // Slots rotate from 1 to 5. With npos 5 stored, the next name goes to
					    // name1, zoom1, lat1 and lng1, and npos becomes 1.
					    npos=npos+1;
					    
					    // keep at most five saved positions, overwriting the oldest
					    if(npos>5) npos=1;
					    
			        String name="name"+String.valueOf(npos);
			        String lzoom="zoom"+String.valueOf(npos);
			        String lat="lat"+String.valueOf(npos);
			        String lng="lng"+String.valueOf(npos);
					    
			        SharedPreferences.Editor editor = setMap.edit();
			        editor.putString(name, s);	        
			        editor.putInt(lzoom, zoom);
			        editor.putFloat(lat, latitude);
			        editor.putFloat(lng, longtitude);
			        editor.putInt("npos",npos);
							editor.commit();	
						}
					}
				});

		builder.setNegativeButton(activity.getString(R.string.dlghint_cancel).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

					}
				});

		return builder.create();
	}
     
  
  /**
   * Point menu for ptNo, opened when the page calls Select. What OK does depends on the list
   * choice.
   */
  private Dialog buildDialogPt(String szTitle) {
		// dlgFlagPt is reset to match the preselected item 0. OK without touching the list
		// therefore opens the point editor.
		dlgFlagPt=0;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(szTitle);
		// The list comes from R.array.pt. Tapping an item only records its index; nothing happens
		// until OK.
		builder.setSingleChoiceItems(R.array.pt, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dlgFlagPt=which;
					}
				});
		
		builder.setPositiveButton(activity.getString(R.string.dlghint_ok).toString(),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				Dialog dlg;
				// 0 edits the point, 1 uploads only this point, and 2 asks before deleting it,
				// through doDialogConfirm case 52.
				switch(dlgFlagPt)
				{
				case 0:
					// When commAp.noVersion is below 120910, the point uses the editor without a
					// speed choice.
					if(commAp.noVersion<120910)
					{
			      dlg=buildDialogPtinfo(activity.getString(R.string.dlghint_editpt).toString());
		        dlg.show();
					}
					else 
					{
						dlg=buildDialogPtinfo120910(activity.getString(R.string.dlghint_editpt).toString());
				    dlg.show();						
					}
	        break;
				case 1:
					// Uploads only point ptNo through UploadWP, without touching the whole-route
					// state in m_uploadSkyway.
					UploadWP(ptNo);		
					break;
				case 2:
	  		  dlgFlagConfirm=52;
					dlg=buildDialogConfirm(activity.getString(R.string.dlghint_delpt).toString());
		      dlg.show();
					break;
				default:
					break;
				}	        																
			}
		});

		builder.setNegativeButton(activity.getString(R.string.dlghint_cancel).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

					}
				});

		return builder.create();
	}

  /**
   * Editor for one route point when commAp.noVersion is below 120910. It fills the fields from
   * point ptNo. On OK it writes the values back, moves the page's marker and stores the point.
   */
  private Dialog buildDialogPtinfo(String szTitle) {
    
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);		
		LayoutInflater factory = LayoutInflater.from(activity);		
		final View DialogView = factory.inflate(R.layout.ptinfo, null);
		final EditText EditTextNo= (EditText) DialogView.findViewById(R.id.EditTextNo);
		final EditText EditTextLat= (EditText) DialogView.findViewById(R.id.EditTextLat);
		final EditText EditTextLng= (EditText) DialogView.findViewById(R.id.EditTextLng);
		final EditText EditTextAlt= (EditText) DialogView.findViewById(R.id.EditTextAlt);
		final EditText EditTextxuanting= (EditText) DialogView.findViewById(R.id.EditTextxuanting);				
		final CheckBox CheckBoxXuanting= (CheckBox) DialogView.findViewById(R.id.CheckBoxXuanting);
		final SkywayPoint pt=pathSkyway.getAt(ptNo);      
	  // The number shown is 1-based, so ptNo 0 appears as 1.
	  String str=String.valueOf(ptNo+1);
	  EditTextNo.setText(str);				
    // Coordinates are formatted in the device locale and parsed back with the same locale's
    // NumberFormat, so a decimal comma survives the round trip.
    str=String.format("%.6f",pt.latitude);
    EditTextLat.setText(str);
    str=String.format("%.6f",pt.longitude);
    EditTextLng.setText(str);
    str=String.format("%d",pt.altitude);
    EditTextAlt.setText(str);
    str=String.format("%d",pt.panxuantime);
    EditTextxuanting.setText(str);
    
    // The checkbox is ticked only when panxuan is exactly 1.
    if(pt.panxuan==1)   CheckBoxXuanting.setChecked(true);
    else                CheckBoxXuanting.setChecked(false);
    
		final Spinner spinner = (Spinner) DialogView.findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
			activity, R.array.paizhao, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter1);
    // A paizhao of 100 is shown as the sixth spinner item (position 5); other values are used
    // directly as positions.
    int n=pt.paizhao;
    if(n==100) n=5;
		spinner.setSelection(n);		

    builder.setTitle(szTitle);

		builder.setView(DialogView);

		builder.setPositiveButton(activity.getString(R.string.dlghint_ok).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {						
						
					  	SkywayPoint pt=new SkywayPoint();
						SkywayPoint pta=pathSkyway.getAt(ptNo);						
				    NumberFormat format = NumberFormat.getInstance();        								  
						// A blank or non-numeric altitude or hover time leaves the point unchanged.
						int altitude,panxuantime;
						try {
						  altitude=Integer.parseInt(EditTextAlt.getText().toString());
						  panxuantime=Integer.parseInt(EditTextxuanting.getText().toString());
						} catch (NumberFormatException e) {
						  ShowHint(R.string.toast_notanumber);
						  return;
						}
            try {										
      		    String  s=EditTextLat.getText().toString();	       		    		    
          		Number number;			
          		number = format.parse(s);
  	        // Both parses share one try block. If the latitude parses and the longitude does not,
  	        // the new latitude is kept with the old longitude.
  	        pta.latitude = (float) number.doubleValue();                    	      
     	         	  						
      		    s=EditTextLng.getText().toString();	       		    		    
          		number = format.parse(s);
  	        pta.longitude = (float) number.doubleValue();       	      
     	  						        			    
            
						} catch (Exception e) {	
						}			
						// If the coordinates fail to parse, the old coordinates are kept.
						pta.altitude=altitude; 
						pta.panxuantime=panxuantime;
        	  if(CheckBoxXuanting.isChecked())
        	  pta.panxuan=1;
        	  else
        	  pta.panxuan=0;  		  

            int n=spinner.getSelectedItemPosition();
            // Position 5 is stored back as 100, the reverse of the mapping used when the dialog
            // opened.
            if(n==5) n=100;
            pta.paizhao=n;                                                                                                                 					                                	          
            // The page's marker is moved before the point is stored, both at index ptNo.
            String strUrl="javascript:edtskywaypt("+String.valueOf(ptNo)+","+String.valueOf(pta.latitude)+","+String.valueOf(pta.longitude)+")";       
						webView.loadUrl(strUrl);
					  pathSkyway.setAt(ptNo,pta);				
					}
				});

		builder.setNegativeButton(activity.getString(R.string.dlghint_cancel).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

					}
				});

		return builder.create();
	}




  /**
   * Editor for one route point when commAp.noVersion is 120910 or higher. It works like
   * buildDialogPtinfo, but panxuan is chosen as a speed from a spinner, with a custom speed field
   * for other values.
   */
  private Dialog buildDialogPtinfo120910(String szTitle) {
    
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);		
		LayoutInflater factory = LayoutInflater.from(activity);		
		final View DialogView = factory.inflate(R.layout.ptinfo120910, null);
		final EditText EditTextNo= (EditText) DialogView.findViewById(R.id.EditTextNo);
		final EditText EditTextLat= (EditText) DialogView.findViewById(R.id.EditTextLat);
		final EditText EditTextLng= (EditText) DialogView.findViewById(R.id.EditTextLng);
		final EditText EditTextAlt= (EditText) DialogView.findViewById(R.id.EditTextAlt);
		final EditText EditTextxuanting= (EditText) DialogView.findViewById(R.id.EditTextxuanting);
		final EditText EditTextMaxSpeedDefineV=(EditText) DialogView.findViewById(R.id.EditTextMaxSpeedDefineV);
		// The custom speed field starts hidden. It is shown when the sixth speed entry is picked,
		// or when the stored panxuan is not one of the five preset values.
		EditTextMaxSpeedDefineV.setVisibility(View.GONE );
		
		final SkywayPoint pt=pathSkyway.getAt(ptNo);      
	  String str=String.valueOf(ptNo+1);
	  EditTextNo.setText(str);				
    str=String.format("%.6f",pt.latitude);
    EditTextLat.setText(str);
    str=String.format("%.6f",pt.longitude);
    EditTextLng.setText(str);
    str=String.format("%d",pt.altitude);
    EditTextAlt.setText(str);
    str=String.format("%d",pt.panxuantime);
    EditTextxuanting.setText(str);
    
		final Spinner spinner = (Spinner) DialogView.findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
			activity, R.array.paizhao, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter1);
    int n=pt.paizhao;
    if(n==100) n=5;
		spinner.setSelection(n);		
		
		List<String> myStringArrayV = new ArrayList<String>();
  	myStringArrayV.add(String.format("%.1f m/s",3.6));
  	myStringArrayV.add(String.format("%.1f m/s",4.8));
  	myStringArrayV.add(String.format("%.1f m/s",6.0));
  	myStringArrayV.add(String.format("%.1f m/s",8.0));
  	myStringArrayV.add(String.format("%.1f m/s",10.2));
  	myStringArrayV.add(activity.getString(R.string.maxspeed_userdefine).toString());
		
		final Spinner spinnerV= (Spinner) DialogView.findViewById(R.id.spinnerV);
		ArrayAdapter<String> adapterV = new ArrayAdapter<String>(
			     activity,android.R.layout.simple_spinner_item,myStringArrayV);
		adapterV.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerV.setAdapter(adapterV);

		spinnerV.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
        @Override 
        public void onItemSelected(AdapterView<?> arg0, View arg1,  int arg2, long arg3) {
        	if(arg3==5) 
        		EditTextMaxSpeedDefineV.setVisibility(View.VISIBLE );
        	else
        		EditTextMaxSpeedDefineV.setVisibility(View.GONE );
        	} 
        @Override 
        public void onNothingSelected(AdapterView<?> arg0) { 

        } 
     }); 
    
		// from this firmware version on, panxuan holds the speed in units of 1/25 m/s
		n=pt.panxuan;
  	// The preset values map to positions 0 to 4. Any other value is shown as a custom speed, so a
  	// panxuan of 100 shows 4.0.
  	if(n==90) n=0;
  	else if(n==120) n=1;
  	else if(n==150) n=2;
  	else if(n==200) n=3;
  	else if(n==255) n=4;
  	else
  	{
  		float ff=n/25.0f;
      str=String.format("%.1f",ff);
      EditTextMaxSpeedDefineV.setText(str);
      EditTextMaxSpeedDefineV.setVisibility(View.VISIBLE );
  		n=5;
  	}
  	
		spinnerV.setSelection(n);

    builder.setTitle(szTitle);

		builder.setView(DialogView);

		builder.setPositiveButton(activity.getString(R.string.dlghint_ok).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {						
					  	SkywayPoint pt=new SkywayPoint();
						SkywayPoint pta=pathSkyway.getAt(ptNo);						
				    NumberFormat format = NumberFormat.getInstance();        								  
						// A blank or non-numeric altitude or hover time leaves the point unchanged.
						int altitude,panxuantime;
						try {
						  altitude=Integer.parseInt(EditTextAlt.getText().toString());
						  panxuantime=Integer.parseInt(EditTextxuanting.getText().toString());
						} catch (NumberFormatException e) {
						  ShowHint(R.string.toast_notanumber);
						  return;
						}
            try {										
      		    String  s=EditTextLat.getText().toString();	       		    		    
          		Number number;			
          		number = format.parse(s);
  	        pta.latitude = (float) number.doubleValue();                    	      
     	         	  						
      		    s=EditTextLng.getText().toString();	       		    		    
          		number = format.parse(s);
  	        pta.longitude = (float) number.doubleValue();       	      
     	  						        			    
            
						} catch (Exception e) {	
						}			
						pta.altitude=altitude; 
						pta.panxuantime=panxuantime;

            int n=spinner.getSelectedItemPosition();
            if(n==5) n=100;
            pta.paizhao=n; 
            
            // The chosen speed entry is turned back into panxuan with the same table: positions 0
            // to 4 give 90 to 255.
            n=spinnerV.getSelectedItemPosition();
            
            if(n==0)  pta.panxuan=90;                        
            if(n==1)  pta.panxuan=120;            							
            if(n==2)  pta.panxuan=150;            							
            if(n==3)  pta.panxuan=200;            							
            if(n==4)  pta.panxuan=255;     
            
          	if(n==5)
          	{
                float ff=0;
          	  	try {
          	  		Number number=  format.parse(EditTextMaxSpeedDefineV.getText().toString());
          	  		ff = (float) number.doubleValue();
          	  	} catch (Exception e) {          	  		          	  
          	  	}
          	  	// A custom 3.0 becomes 75; text that does not parse becomes 0.
          	  	n=(int)(ff*25);
          	  	pta.panxuan=n;
          	}
          	
            String strUrl="javascript:edtskywaypt("+String.valueOf(ptNo)+","+String.valueOf(pta.latitude)+","+String.valueOf(pta.longitude)+")";       
						webView.loadUrl(strUrl);
					  pathSkyway.setAt(ptNo,pta);				
					}
				});

		builder.setNegativeButton(activity.getString(R.string.dlghint_cancel).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

					}
				});

		return builder.create();
	}




    
  /**
   * Edits the connection settings held in commAp. OK copies the fields into commAp and sets
   * nConnMode to 1 if the 3G box is checked, 0 otherwise. It then saves the settings to the
   * netinfo preferences and hides TextViewAPhint. Cancel changes nothing.
   */
  public Dialog buildDialogNetinfo(String szTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater factory = LayoutInflater.from(activity);
		View DialogView = factory.inflate(R.layout.netinfo, null);
		final EditText EditTextUserName = (EditText) DialogView.findViewById(R.id.EditTextUserName);
		final EditText EditTextPassword = (EditText) DialogView.findViewById(R.id.EditTextPassword);
		final EditText EditTextApno = (EditText) DialogView.findViewById(R.id.EditTextApNo);
		final EditText EditTextDomain = (EditText) DialogView.findViewById(R.id.EditTextDomain);
		final EditText EditTextAPIP = (EditText) DialogView.findViewById(R.id.EditTextAPIP);
		final CheckBox CheckBox3G = (CheckBox) DialogView.findViewById(R.id.CheckBox3G);
		final Button ButtonMoRen= (Button) DialogView.findViewById(R.id.ButtonMoRen);
		// The defaults button only fills the fields; nothing is stored until OK.
		ButtonMoRen.setOnClickListener(new View.OnClickListener() 
		{	      
            @Override  
            public void onClick(View v) 
            {
            	EditTextUserName.setText("admin");
            	EditTextPassword.setText("admin");
            	EditTextApno.setText("1000");
            	EditTextDomain.setText(commAp.szMorenDomain);
            	EditTextAPIP.setText(commAp.szMorenIP);
            	CheckBox3G.setChecked(false);
            }
        });
		
		// The fields open with commAp's current values, and the 3G box is checked only when
		// nConnMode is 1.
		EditTextUserName.setText(commAp.UserName);
		EditTextPassword.setText(commAp.Password);
		EditTextApno.setText(commAp.Apno);
		EditTextDomain.setText(commAp.P2PDomain);
		EditTextAPIP.setText(commAp.szIp);
		if(commAp.nConnMode==1)   CheckBox3G.setChecked(true);
    else                CheckBox3G.setChecked(false);
  	
  
		builder.setTitle(szTitle);
		builder.setView(DialogView);
		builder.setPositiveButton(activity.getString(R.string.dlghint_ok).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						
						commAp.UserName = EditTextUserName.getText().toString();
						commAp.Password = EditTextPassword.getText().toString();
						commAp.Apno = EditTextApno.getText().toString();
						commAp.P2PDomain = EditTextDomain.getText().toString();
						commAp.szIp = EditTextAPIP.getText().toString();
						
						if(CheckBox3G.isChecked()) commAp.nConnMode=1;
						else                       commAp.nConnMode=0;
						
						SharedPreferences settings = activity.getSharedPreferences("netinfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("UserName", commAp.UserName);
						editor.putString("Password", commAp.Password);
						editor.putString("Apno", commAp.Apno);
						editor.putString("P2PDomain", commAp.P2PDomain);
						editor.putString("APIP", commAp.szIp);						
						editor.putInt("ConnMode", commAp.nConnMode);
						editor.commit();
						
						TextViewAPhint.setVisibility(View.GONE );
					}
				});
		builder.setNegativeButton(activity.getString(R.string.dlghint_cancel).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
					}
				});
		AlertDialog dlg = builder.create();
		return dlg;
	}

  /**
   * Edits one RPM value. On OK, FEiPINRPM1 to FEiPINRPM6 all get that same value, and all six are
   * saved to the RPM preferences.
   */
  private Dialog buildDialogCiTie(String szTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater factory = LayoutInflater.from(activity);
		View DialogView = factory.inflate(R.layout.configinfo, null);
		final EditText EditTextCiTie = (EditText) DialogView.findViewById(R.id.EditTextCiTie);
		
		// The field opens with FEiPINRPM1 only; the other five are not shown.
		EditTextCiTie.setText(String.valueOf(commAp.FEiPINRPM1));
    
		builder.setTitle(szTitle);
		builder.setView(DialogView);
		builder.setPositiveButton(activity.getString(R.string.dlghint_ok).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						
						commAp.FEiPINRPM1 = Integer.parseInt(EditTextCiTie.getText().toString());
						commAp.FEiPINRPM2 = commAp.FEiPINRPM1;
						commAp.FEiPINRPM3 = commAp.FEiPINRPM1;
						commAp.FEiPINRPM4 = commAp.FEiPINRPM1;
						
						commAp.FEiPINRPM5 = commAp.FEiPINRPM1;
						commAp.FEiPINRPM6 = commAp.FEiPINRPM1;												
						
						SharedPreferences settings = activity.getSharedPreferences("RPM", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("FEiPINRPM1", commAp.FEiPINRPM1);
						editor.putInt("FEiPINRPM2", commAp.FEiPINRPM2);
						editor.putInt("FEiPINRPM3", commAp.FEiPINRPM3);
						
						editor.putInt("FEiPINRPM4", commAp.FEiPINRPM4);
						editor.putInt("FEiPINRPM5", commAp.FEiPINRPM5);
						editor.putInt("FEiPINRPM6", commAp.FEiPINRPM6);						
						
				    editor.commit();
				    
						TextViewAPhint.setVisibility(View.GONE );
					}
				});
		builder.setNegativeButton(activity.getString(R.string.dlghint_cancel).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
					}
				});
		AlertDialog dlg = builder.create();
		return dlg;
	}
  /**
   * Locate dialog with three groups. The first centres the map on the plane (0) or on the phone's
   * position (1). The second opens an address search (2). The third saves the current view under a
   * name (4) or picks a saved one (5).
   */
  private Dialog buildDialogLocateMap(String szTitle) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    LayoutInflater factory = LayoutInflater.from(activity);
    View DialogView = factory.inflate(R.layout.locatemap, null);

    final RadioButton RadioButton00  = (RadioButton) DialogView.findViewById(R.id.RadioButton00);
    final RadioButton RadioButton01  = (RadioButton) DialogView.findViewById(R.id.RadioButton01);
    final RadioButton RadioButton02  = (RadioButton) DialogView.findViewById(R.id.RadioButton02);   
    final RadioButton RadioButton04  = (RadioButton) DialogView.findViewById(R.id.RadioButton04);
    final RadioButton RadioButton05  = (RadioButton) DialogView.findViewById(R.id.RadioButton05);   
        
    final RadioGroup RadioGroup00 = (RadioGroup) DialogView.findViewById(R.id.RadioGroup00);
    final RadioGroup RadioGroup01 = (RadioGroup) DialogView.findViewById(R.id.RadioGroup01);
    final RadioGroup RadioGroup02 = (RadioGroup) DialogView.findViewById(R.id.RadioGroup02);        

    // All groups are cleared first and the first button is then checked, before any listener is
    // attached.
    RadioGroup00.clearCheck();   
    RadioGroup01.clearCheck();
    RadioGroup02.clearCheck();
        
    RadioButton00.setChecked(true);  
    // the radio groups act as one group: checking in one clears the others
    OnCheckedChangeListener listener = new OnCheckedChangeListener() 
    {
        public void onCheckedChanged(RadioGroup group, int checkedId) 
         {                	
            // Calls caused by clearCheck report checkedId -1 and are skipped here; changeGroup
            // also blocks them while the clearing runs.
            if(group!=null&&checkedId>-1) 
            { 
            	if(changeGroup==false)
            	{                		
            		if(group==RadioGroup00)
            		{
            			changeGroup=true;
            			RadioGroup01.clearCheck();
            			RadioGroup02.clearCheck();
            			changeGroup=false;
            		  if(RadioButton00.isChecked()) toolSelect=0;
            		  else  toolSelect=1;            		  
            		}            		
            		else if(group==RadioGroup01)  
            		{
            			changeGroup=true;
            			RadioGroup00.clearCheck();
            			RadioGroup02.clearCheck();
            			changeGroup=false;
            	    if(RadioButton02.isChecked()) toolSelect=2;
            	    else  toolSelect=2;                  
            		}
            		else if(group==RadioGroup02)                   
              { 
            			changeGroup=true;
            			RadioGroup01.clearCheck();
            			RadioGroup00.clearCheck();
            			changeGroup=false;
            	    if(RadioButton04.isChecked()) toolSelect=4;
            	    else  toolSelect=5;                                            
             	}                	                      	
            }               
          }             
        } 
   };                
                
    RadioGroup00.setOnCheckedChangeListener(listener);  
    RadioGroup01.setOnCheckedChangeListener(listener);  
    RadioGroup02.setOnCheckedChangeListener(listener); 
         
    builder.setTitle(szTitle);
    builder.setView(DialogView);

    builder.setPositiveButton(activity.getString(R.string.dlghint_ok).toString(),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,
              int whichButton) {  
          	Dialog dlg;
          	switch(toolSelect)
          	{
        	  case 0:
      	    	String strUrl="javascript:centerAtPlane("+String.valueOf(planelatitude)+","+String.valueOf(planelongitude)+")";       
      			  webView.loadUrl(strUrl);
          		break;
          	case 1:
          		// Without a known phone position, OK does nothing.
          		if(mostRecentLocation!=null)
          		{      		      			
          			strUrl="javascript:centerAtMyPos("+mostRecentLocation.getLatitude()+","+mostRecentLocation.getLongitude()+")";
  					  webView.loadUrl(strUrl);
          		}
          	  break;           		
          	case 2:
          		dlgFlagFindpos=1;
		        dlg=buildDialogFindpos(activity.getString(R.string.dlghint_locatetarget).toString());
		        dlg.show();
		        break; 
          	case 4:
          		dlgFlagFindpos=3;
		        dlg=buildDialogFindpos(activity.getString(R.string.dlghint_locatename).toString());
		        dlg.show();
		        break;
          	case 5:
          		dlg=buildDialogPosSelect(activity.getString(R.string.dlghint_locateselect).toString());
		        dlg.show();
          		break;
          	default:
          		break;
          	}                               
          }
    });
    builder.setNegativeButton(activity.getString(R.string.dlghint_cancel).toString(),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,
                  int whichButton) {
            	 
              }
    });
    AlertDialog dlg = builder.create();
    return dlg;
  }
  /**
   * Lists the five saved map positions by name. On OK it centres the map on the chosen slot's
   * saved centre and zoom.
   */
  private Dialog buildDialogPosSelect(String szTitle) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    LayoutInflater factory = LayoutInflater.from(activity);  
    View DialogView = factory.inflate(R.layout.poslist, null);
    final RadioButton RadioButton00 = (RadioButton) DialogView.findViewById(R.id.RadioButton00);
    final RadioButton RadioButton01 = (RadioButton) DialogView.findViewById(R.id.RadioButton01);
    final RadioButton RadioButton02 = (RadioButton) DialogView.findViewById(R.id.RadioButton02);
    final RadioButton RadioButton03 = (RadioButton) DialogView.findViewById(R.id.RadioButton03); 
    final RadioButton RadioButton04 = (RadioButton) DialogView.findViewById(R.id.RadioButton04); 

    SharedPreferences setMap = activity.getSharedPreferences(
				"map", Context.MODE_WORLD_READABLE);
    // Slots that were never saved show the default names from resources.
    String name1 = setMap.getString("name1", activity.getString(R.string.dlghint_default1).toString());
    String name2 = setMap.getString("name2", activity.getString(R.string.dlghint_default2).toString());
    String name3 = setMap.getString("name3", activity.getString(R.string.dlghint_default3).toString());
    String name4 = setMap.getString("name4", activity.getString(R.string.dlghint_default4).toString());
    String name5 = setMap.getString("name5", activity.getString(R.string.dlghint_default5).toString());
        
    RadioButton00.setText(name1);
    RadioButton01.setText(name2);
    RadioButton02.setText(name3);
    RadioButton03.setText(name4);
    RadioButton04.setText(name5);
        
    builder.setTitle(szTitle);
    builder.setView(DialogView);
    builder.setPositiveButton(activity.getString(R.string.dlghint_ok).toString(),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,
              int whichButton) {  
                				                      
            // If no button is checked, slot 1 is used. The slot keys are the ones buildDialogFindpos
            // writes for dlgFlagFindpos 3.
            int n=1;         	
            if(RadioButton00.isChecked()) n=1;
            if(RadioButton01.isChecked()) n=2;
            if(RadioButton02.isChecked()) n=3;
            if(RadioButton03.isChecked()) n=4;
            if(RadioButton04.isChecked()) n=5;
                    	
     	      // Keys are a fixed prefix plus the slot number, so slot 3 reads name3, zoom3, lat3
     	      // and lng3, the same keys buildDialogFindpos writes.
     	      String name="name"+String.valueOf(n);
		      String lzoom="zoom"+String.valueOf(n);
     	      String lat="lat"+String.valueOf(n);
		      String lng="lng"+String.valueOf(n);
     	      int    zoom;
     	      float  flat,flng;
                    	
     	      SharedPreferences setMap = activity.getSharedPreferences(
     		  		"map", Context.MODE_WORLD_READABLE);
	    	  // A slot that was never saved falls back to 40, 116.794 at zoom 12, the same default
	    	  // that setupWebView uses.
	    	  zoom    = setMap.getInt(lzoom, 12);
	    	  flat  = setMap.getFloat(lat,  40.000000f);
	    	  flng = setMap.getFloat(lng, 116.794000f);
	    	        
	    	  String strUrl="javascript:centerAtZP("+String.valueOf(flat)+","+String.valueOf(flng)+","+String.valueOf(zoom)+")";       
	    	  webView.loadUrl(strUrl);
          }
    });
    builder.setNegativeButton(activity.getString(R.string.dlghint_cancel).toString(),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,
                  int whichButton) {
            	 
              }
    });

    return builder.create();
  }
  /**
   * Map tool dialog. Five radio groups of two buttons act as one list of ten choices, numbered 0
   * to 9 in toolSelect, and OK runs the chosen action.
   */
  private Dialog buildDialogMaptool(String szTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater factory = LayoutInflater.from(activity);
		final View DialogView = factory.inflate(R.layout.maptool, null);

		final RadioButton RadioButton00  = (RadioButton) DialogView.findViewById(R.id.RadioButton00);
		final RadioButton RadioButton01  = (RadioButton) DialogView.findViewById(R.id.RadioButton01);
		final RadioButton RadioButton02  = (RadioButton) DialogView.findViewById(R.id.RadioButton02);   
		final RadioButton RadioButton03  = (RadioButton) DialogView.findViewById(R.id.RadioButton03);
		final RadioButton RadioButton04  = (RadioButton) DialogView.findViewById(R.id.RadioButton04);   
		final RadioButton RadioButton05  = (RadioButton) DialogView.findViewById(R.id.RadioButton05);   
		final RadioButton RadioButton06  = (RadioButton) DialogView.findViewById(R.id.RadioButton06);   
		final RadioButton RadioButton07  = (RadioButton) DialogView.findViewById(R.id.RadioButton07);   
		final RadioButton RadioButton08  = (RadioButton) DialogView.findViewById(R.id.RadioButton08);   
		final RadioButton RadioButton09  = (RadioButton) DialogView.findViewById(R.id.RadioButton09);   
		    
		final RadioGroup RadioGroup00 = (RadioGroup) DialogView.findViewById(R.id.RadioGroup00);
		final RadioGroup RadioGroup01 = (RadioGroup) DialogView.findViewById(R.id.RadioGroup01);
		final RadioGroup RadioGroup02 = (RadioGroup) DialogView.findViewById(R.id.RadioGroup02);
		final RadioGroup RadioGroup03 = (RadioGroup) DialogView.findViewById(R.id.RadioGroup03);
		final RadioGroup RadioGroup04 = (RadioGroup) DialogView.findViewById(R.id.RadioGroup04);
		    
		RadioGroup00.clearCheck();   
		RadioGroup01.clearCheck();
		RadioGroup02.clearCheck();
		RadioGroup03.clearCheck();
		RadioGroup04.clearCheck();
		    
		// Checked before the listener is attached, so toolSelect keeps the 0 that the click
		// handler set.
		RadioButton00.setChecked(true);  
		// the radio groups act as one group: checking in one clears the others
		OnCheckedChangeListener listener = new OnCheckedChangeListener() 
		{
		    // Uses the same guard as the locate dialog. In each group the first button gives the
		    // even choice and the second the odd one; for example, the second button of
		    // RadioGroup03 gives 7.
		    public void onCheckedChanged(RadioGroup group, int checkedId) 
		     {                	
		        if(group!=null&&checkedId>-1) 
		        { 
		        	if(changeGroup==false)
		        	{                		
		        		if(group==RadioGroup00)
		        		{
		        			changeGroup=true;
		        			RadioGroup01.clearCheck();
		        			RadioGroup02.clearCheck();
		        			RadioGroup03.clearCheck();	
		        			RadioGroup04.clearCheck();
		        			changeGroup=false;
		        		  if(RadioButton00.isChecked()) toolSelect=0;
		        		  else  toolSelect=1;            		  
		        		}            		
		        		else if(group==RadioGroup01)  
		        		{
		        			changeGroup=true;
		        			RadioGroup00.clearCheck();
		        			RadioGroup02.clearCheck();
		        			RadioGroup03.clearCheck();
		        			RadioGroup04.clearCheck();
		        			changeGroup=false;
		        	    if(RadioButton02.isChecked()) toolSelect=2;
		        	    else  toolSelect=3;                  
		        		}
		        		else if(group==RadioGroup02)                   
		          { 
		        			changeGroup=true;
		        			RadioGroup01.clearCheck();
		        			RadioGroup00.clearCheck();
		        			RadioGroup03.clearCheck();
		        			RadioGroup04.clearCheck();
		        			changeGroup=false;
		        	    if(RadioButton04.isChecked()) toolSelect=4;
		        	    else  toolSelect=5;                                            
		         	}                	                      	
		        	else if(group==RadioGroup03)
		        	{
	        			changeGroup=true;
	        			RadioGroup01.clearCheck();
	        			RadioGroup02.clearCheck();
	        			RadioGroup00.clearCheck();
	        			RadioGroup04.clearCheck();
	        			changeGroup=false;
	        	    if(RadioButton06.isChecked()) toolSelect=6;
	        	    else  toolSelect=7;           		        		
		        	}
		        	else if(group==RadioGroup04)
		        	{
	        			changeGroup=true;
	        			RadioGroup01.clearCheck();
	        			RadioGroup02.clearCheck();
	        			RadioGroup03.clearCheck();
	        			RadioGroup00.clearCheck();
	        			changeGroup=false;
	        	    if(RadioButton08.isChecked()) toolSelect=8;
	        	    else  toolSelect=9;           		        		
		        	}
		        	
		        }               
		      }             
		    } 
		 };                
		                
		    RadioGroup00.setOnCheckedChangeListener(listener);  
		    RadioGroup01.setOnCheckedChangeListener(listener);  
		    RadioGroup02.setOnCheckedChangeListener(listener); 
		    RadioGroup03.setOnCheckedChangeListener(listener); 
		    RadioGroup04.setOnCheckedChangeListener(listener); 
		         
		builder.setTitle(szTitle);
		builder.setView(DialogView);

		builder.setPositiveButton(activity.getString(R.string.dlghint_ok).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {  
			          	Dialog dlg;
			          	switch(toolSelect)
			          	{
			        	  case 0:
			        		  // Mode 0 is the mode in which setFlyto accepts points from the page,
			        		  // and choice 1 passes mode 1. Each choice also sets the matching
			        		  // hint text.
			        		  mapMode=0;
			        		  String strUrl="javascript:setmapMode("+String.valueOf(mapMode)+")";       
		      			      webView.loadUrl(strUrl);
		      			      
		      			      String s=activity.getString(R.string.dlghint_default).toString(); 
						      toolhint.setText(s);
			          		break;
			          	case 1:
			        		  mapMode=1;
			        		  strUrl="javascript:setmapMode("+String.valueOf(mapMode)+")";       
		      			      webView.loadUrl(strUrl);
		      			      s=activity.getString(R.string.dlghint_skyway).toString(); 
						      toolhint.setText(s);
			          	  break;           		
			          	case 2:
			          		// Choice 2 only marks every point pending and resets its marker image;
			          		// nothing is sent.
			          		resetWPall();			          		
					        break; 
			          	case 3:			          		
			          		// Choice 3 marks every point pending, then asks commAp to download the
			          		// waypoints.
			          		downWPall();		          		
						   break; 
			          	case 4:
			          		resetWPall();			          		
			          		// Choice 4 starts a whole-route upload. Points are marked pending,
			          		// m_uploadSkyway becomes 1 and m_iCurrSkySize becomes 0, and
			          		// CheckUploadSkyWay then sends one point per run.
			          		m_uploadSkyway=1;
			          		commAp.m_iCurrSkySize=0;
						    break; 			          		
			          	case 5:
			          		dlgFlagConfirm=51;
							        dlg=buildDialogConfirm(activity.getString(R.string.dlghint_delskyway).toString());
			              dlg.show();
			          		break;
			          	case 6:
			          		Intent it = new Intent();
		                	it.setClass(activity, OpenFileActivity.class);
                            // Opens the file picker with request code 1004; its result comes back
                            // through the activity's onActivityResult.
                            activity.startActivityForResult(it, 1004); 
	   	                    break; 
			          	case 7:			
					        dlgFlagFindpos=2;
					        dlg=buildDialogFindpos(activity.getString(R.string.dlghint_filename).toString());
					        dlg.show();
						    break; 			          		
			          	case 8:			          		    
	        	    	  // Shows the current fly-to point on the map.
	        	    	  strUrl="javascript:setFlyto("+flytolatitude+","+flytolongitude+")";       
	      			      webView.loadUrl(strUrl);
			          		break;
			          	case 9:
			          		// (byte)0x55 is 85, so OK runs doDialogConfirm case 85.
			          		dlgFlagConfirm=(byte)0x55;
							dlg=buildDialogConfirm(activity.getString(R.string.dlghint_quitptt).toString());
	        	      	    dlg.show();
			          		break;
			          	default:
			          		break;
			          	}                               
					}
				});

		builder.setNegativeButton(activity.getString(R.string.dlghint_cancel).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});

		return builder.create();
	}

  // reads a route file: one point per line, "lng lat alt paizhao panxuan panxuantime"
  public void LoadSkyway(String szFile)
  {
	  // Loads a route file. Only lines that end in CRLF are read, as SaveSkyway writes them; any
	  // text after the last CRLF is ignored.
	  File fileIn = new File(szFile);
	  
	  int filelen = (int)fileIn.length();
	  // Files shorter than 20 bytes are ignored, and the current route is kept. Longer files
	  // replace it once every line has parsed.
	  if(filelen<20) return;
	  byte []buf=new byte[filelen];
	  try {
		  
		  	RandomAccessFile rf = new RandomAccessFile(szFile,"r");		  			  	
		    rf.seek(0);
		    rf.read(buf);
		    rf.close();		    
		} catch (IOException e1) {
		}
	  String   str;
	  String   str1;
	  String   strDst;
	  
    try {
    	// Decoded as GB2312, the same charset that SaveSkyway writes.
    	str= new String(buf,"gb2312");
	  } catch (Exception e) {        	
      return;
    }	  

	  List<SkywayPoint> pts=new ArrayList<SkywayPoint>();
	  try {
	  while(str.length()>0)
	  {
		    SkywayPoint pt=new SkywayPoint();
		    
    		int npos=str.indexOf("\r\n");
    		if(npos>=0)
    		{
    			// A space is appended, so the sixth field also ends at a space and indexOf finds
    			// it.
    			str1=str.substring(0,npos)+ " ";    			
    			str=str.substring(npos+2, str.length());
    			
    			for(int i=0;i<6;i++)
    			{
    				// Missing fields default to "0", and fields after the sixth are ignored. Two
    				// spaces in a row produce an empty field, whose parse throws: then the route
    				// stays as it was and a hint says the file was not loaded.
    				strDst="0";	
    	    		// Each pass cuts the next field off at the first space.
    	    		npos=str1.indexOf(" ");
    	    		if(npos>=0)
    	    		{
    	    		  strDst=str1.substring(0,npos);
    	    		  str1=str1.substring(npos+1,str1.length());
    	    		}
    				if(i==0) pt.longitude=Float.parseFloat(strDst);
    				if(i==1) pt.latitude=Float.parseFloat(strDst);    			
    				if(i==2) pt.altitude=Integer.parseInt(strDst);
    				if(i==3) pt.paizhao=Integer.parseInt(strDst);
    				if(i==4) pt.panxuan=Integer.parseInt(strDst);  
    				if(i==5) pt.panxuantime=Integer.parseInt(strDst);
    			}    
    
    	        pts.add(pt);
    		}
    		else str="";
	  }
	  } catch (NumberFormatException e) {
	    ShowHint(R.string.toast_routenotloaded);
	    return;
	  }
	  // The route and the map markers are replaced only after every line has parsed.
	  pathSkyway.Clear();
	 	String strUrl="javascript:clearSkyway()";       
	  webView.loadUrl(strUrl);
	  for(SkywayPoint pt:pts)
	  {
    	        pathSkyway.Add(pt);
    	        
    	        // The file stores longitude first, but AddPt takes latitude first.
    	        strUrl="javascript:AddPt("+String.valueOf(pt.latitude)+","+String.valueOf(pt.longitude)+")";       
    			  webView.loadUrl(strUrl);            
	  }
  }
  /**
   * Writes the route in the format LoadSkyway reads, replacing any file of that name. On an I/O
   * error, a hint says the route was not saved.
   */
  public void SaveSkyway(String szFile)
  {
		File fileIn = new File(szFile);
		if (fileIn.exists()) 
		{
			// RandomAccessFile in rw mode does not shorten an existing file, so the old file is
			// deleted first; otherwise a shorter route would leave old lines at the end.
			fileIn.delete();    			
    	}
 	try {
    			String   strbuf="";
    			RandomAccessFile rf;    					
    			rf = new RandomAccessFile(szFile,"rw");
    			for(int i=0;i<pathSkyway.ptList.size();i++)
    	    	{
    		    	SkywayPoint pt=pathSkyway.getAt(i);

    		    	// Each point is one line: "lng lat alt paizhao panxuan panxuantime", with five
    		    	// decimals and a decimal point in any locale, ending in CRLF, as LoadSkyway expects.
    		    	strbuf=strbuf+String.format(Locale.US,"%.5f ",pt.longitude);
    		    	strbuf=strbuf+String.format(Locale.US,"%.5f ",pt.latitude);
    		    	strbuf=strbuf+String.format("%d ",pt.altitude);
    		    	strbuf=strbuf+String.format("%d ",pt.paizhao);
    		    	strbuf=strbuf+String.format("%d ",pt.panxuan);
    		    	strbuf=strbuf+String.format("%d\r\n",pt.panxuantime);
    	    	}
    			// Encoded as GB2312 to match the decoding in LoadSkyway.
    			byte[] buf = strbuf.getBytes("gb2312");    				
    			rf.write(buf);
    			rf.close(); 					     			
   	} catch (IOException e) {
   	  ShowHint(R.string.toast_routenotsaved);
   	}    	    
  }  
  
  /**
   * Sends one point, numbered from 1 in the message, and sets its map marker image to 1. The point
   * object that getAt returns is adjusted before sending, depending on commAp.noVersion.
   */
  public void UploadWP(int no)
  {
	  	String strUrl="javascript:setkywayptimg("+String.valueOf(no)+","+String.valueOf(1)+")";       
	  	webView.loadUrl(strUrl);
	  	
    	SkywayPoint pt=pathSkyway.getAt(no);            	
    	if(commAp.noVersion<120910)
    	{
      	// Below 120910, panxuan is sent as a 0/1 flag. The first point always gets 1, with
      	// panxuantime 0.
      	if(no==0) 
      	{
      	  pt.panxuantime=0;
      	  pt.panxuan=1;      		  
      	}
      	if(pt.panxuan>0) pt.panxuan=1;
    	}
    	else
    	{
    		// From 120910 on, the first point gets panxuantime 65535, and panxuan is raised to at
    		// least 2, so a point stored with 0 or 1 goes out as 2.
    		if(no==0) 
    	  {
      	  pt.panxuantime=65535;      		  
    	  }
    		if(pt.panxuan<2) pt.panxuan=2;
    	}
    	commAp.SendDataUploadWP(pt,(byte)(no+1));
   }
  /**
   * Marks every point pending, then asks commAp to download the waypoints.
   */
  public void downWPall()
  {
	  resetWPall();    	  
	  commAp.SendDataDownloadWP();
  }
  /**
   * Sets each point's marker image to 0, m_iUpload to 1 (pending) and color to 0. An empty route
   * does nothing.
   */
  public void resetWPall()
  {
	  for(int i=0;i<pathSkyway.ptList.size();i++)
 	  {
 		  String strUrl="javascript:setkywayptimg("+String.valueOf(i)+","+String.valueOf(0)+")";       
  		  webView.loadUrl(strUrl);
  		  SkywayPoint pt=pathSkyway.getAt(i); 
  		  pt.m_iUpload=1;
  		  pt.color=0;
  	  }
  }
  
  /**
   * Takes the index of a point whose upload was confirmed and sets its marker image, m_iUpload and
   * color to 2. CheckUploadSkyWay then counts the point as done.
   */
  public void rtnUploadWP(int no)
  {
	  String strUrl="javascript:setkywayptimg("+String.valueOf(no)+","+String.valueOf(2)+")";       
	  webView.loadUrl(strUrl);
	  SkywayPoint pt=pathSkyway.getAt(no);            	
      pt.m_iUpload=2; 
      pt.color=2;            	      
  }
  
  // uploads the next pending waypoint; m_iUpload: 1 pending, 3 sent, 2 confirmed
  public void CheckUploadSkyWay()
  {
	   // Runs on every 51st OnTimer call while m_uploadSkyway is not 0, and sends at most one
	   // point per run.
	   if(m_uploadSkyway!=0)
	   {
		   int n=0;
		   int size=pathSkyway.ptList.size();
 	  
		   for(int i=0;i<size;i++)
 	    {
 		  SkywayPoint pt=pathSkyway.getAt(i); 		  
 		  // A point that was sent but not yet confirmed counts its runs. On the fifth run without
 		  // rtnUploadWP it becomes pending again and is resent in this same pass.
 		  if(pt.m_iUpload==3)
 		  {
 			 pt.m_iCount+=1;
  			 if(pt.m_iCount>4)
  			 {
  				pt.m_iUpload=1;  				  
  			 }
 		  }
 		 
  		  // The first pending point is sent and the loop stops, so n stays below size.
  		  if(pt.m_iUpload==1)
  		  {
  			 pt.m_iUpload=3; 				 
  			 pt.m_iCount=0; 
  			 UploadWP(i);				   
  			 break; 
  		  }
  		  else 
  			n++;  		  
 	  }
 	  // n equals size only when no point was pending; points still waiting for confirmation count
 	  // as done here. An empty route reaches this step at once.
 	  if(n>=size)
 	  {
 		  m_uploadSkyway=2;
 		  // The upload ends when commAp.m_iCurrSkySize equals the route size; otherwise the count
 		  // is sent again, as a byte, on each run. Choice 4 zeroes m_iCurrSkySize, so an empty
 		  // route finishes on the first run.
 		  if(commAp.m_iCurrSkySize==size) 
 		    m_uploadSkyway=0;
 		  else
 		    commAp.SendDataWPCount((byte)pathSkyway.ptList.size()); 
 	  }
  }             	
  }
  
  	/**
  	 * Periodic step. Each call advances several counters, so every interval below is counted in
  	 * calls. Hints are shown once, follow sends go out every 51st call, the fly-to buttons stay on
  	 * for 1000 calls, link checks run every 100th call, upload checks every 51st, and control
  	 * sends every sixth with ffCount 5.
  	 */
  	public void OnTimer() {
  		
		if(tilesloaded==0)
		{
			tilesloaded=10;
		  	toolhint.setText(szHintLoadmap);
		}
		else if(tilesloaded==1)
		{
			tilesloaded=10;
		  	toolhint.setText(szHintLoadmapOk);
		}
		
		if(bFollow==true)
		{
			FollowCount++;
		  // FollowCount passes 50 on the 51st call. The position is sent only when the phone
		  // location is known and AndroidGPSnum is above 4.
		  if(FollowCount>50)
		  {
			  FollowCount=0;
		      if(mostRecentLocation!=null&&AndroidGPSnum>4)
		      {
		    	  commAp.SendDataMyGPS((float)mostRecentLocation.getLatitude(), (float)mostRecentLocation.getLongitude());        	    
		      }
		  }
		}
		// Starting at 1, flytocount reaches 1001 on the 1000th call. That clears it and disables
		// both buttons until setFlyto sets it again.
		if(flytocount>0)
		{
      buttonflyto.setEnabled(true);
      buttonyuntaisuoding.setEnabled(true);
      
      flytocount=flytocount+1;
      if(flytocount>1000)
      {      
      	flytocount=0;
      	buttonflyto.setEnabled(false);   
      	buttonyuntaisuoding.setEnabled(false);
      }
		}		
		else
		{
      buttonflyto.setEnabled(false);
      buttonyuntaisuoding.setEnabled(false);
		}
    	lineviewflag++;
     if(lineviewflag>=100)
     {
    	lineviewflag=0;
    	mView.invalidate();
    	commAp.SendLoginToSvr();
    	
    	// Starting from 0, the counter reaches 1 and 2 with the toast cancelled, then 3 with the
    	// toast shown. After that it stays at 2 and the toast shows every 100 calls, until another
    	// value is written to it.
    	if(nRevSTPCount>=0)
    	{
    		nRevSTPCount++;
    		if(nRevSTPCount>2) 
    		{
    			nRevSTPCount=2;
      		toastCommHint.show();
    		}
    		else toastCommHint.cancel();
    	}
     }
     m_uploadCount++;
     if(m_uploadCount>50)
     {
    	m_uploadCount=0;
    	CheckUploadSkyWay();
     }

	 // OperationMode 0 sends a move command built by Yaokong. Any other mode sends stick values
	 // from YaokongZiTai and redraws the pad at the same pace.
	 if(mView.OperationMode==0)
	 {
        Yaokong();  
	    sndflag++;
	    if(sndflag>ffCount)
	    {
	   	  sndflag=0;
	      // The two movetype pairs go out together with startflag.
	      commAp.SendDataCodeMove(movetype,movetype1,movetypeValue,movetypeValue1,startflag);
	    }
	 }	  
	 else  
	 {
		 YaokongZiTai();
		 sndflag++;
		 if(sndflag>ffCount)
	     {
		     sndflag=0;			     
		     // Sends fangxiang, shengjiang, fuyi and youmen in that order, followed by two zeros.
		     commAp.SendDataYaoGan(fangxiang,shengjiang,fuyi,youmen,0,0);
		     mView.invalidate();
	     } 
	 }
  }  
  
  /**
   * Builds stick values around 1500. shengjiang and fuyi follow the pad's ZitaiX and ZitaiY
   * offsets. With tuchFlag 2, a touch on an arm sets youmen (top and bottom arms) or fangxiang
   * (left and right arms), scaled so a touch at the view edge moves the value 400 from the centre.
   */
  public void YaokongZiTai(){	 
    shengjiang=1500;
    youmen=1500;
    fangxiang=1500;
    fuyi=1500;
	   
    shengjiang=mView.ZitaiX+1500;
    fuyi=mView.ZitaiY+1500;   
  
    if(mView.tuchFlag==2)
    { 
      int cx=mView.xxCenter-mView.ptx;
      int cy=mView.yyCenter-mView.pty;         
  
      int Ax1=mView.xxCenter-45;
      int Ax2=mView.xxCenter+45;
      int Ay1=0;
      int Ay2=mView.yyCenter-45;
      
      int Bx1=mView.xxCenter+45;
      int Bx2=mView.xxCenter*2;
      int By1=mView.yyCenter-45;
      int By2=mView.yyCenter+45;
      
      int Cx1=mView.xxCenter-45;
      int Cx2=mView.xxCenter+45;
      int Cy1=mView.yyCenter+45;
      int Cy2=mView.yyCenter*2;
      
      int Dx1=0;
      int Dx2=mView.xxCenter-45;
      int Dy1=mView.yyCenter-45;
      int Dy2=mView.yyCenter+45;
      
      // For example, with yyCenter 200, a touch on the top arm at pty 100 gives cy 100 and youmen
      // 1500 - 100*400/200 = 1300. With xxCenter 300, a touch on the right arm at ptx 450 gives cx
      // -150 and fangxiang 1700.
      if(mView.ptx>Ax1&&mView.ptx<Ax2&&mView.pty>Ay1&&mView.pty<Ay2)        youmen=-(cy*400/mView.yyCenter)+1500;
      else if(mView.ptx>Bx1&&mView.ptx<Bx2&&mView.pty>By1&&mView.pty<By2)   fangxiang=-(cx*400/mView.xxCenter)+1500;
      else if(mView.ptx>Cx1&&mView.ptx<Cx2&&mView.pty>Cy1&&mView.pty<Cy2)   youmen=-(cy*400/mView.yyCenter)+1500;
      else if(mView.ptx>Dx1&&mView.ptx<Dx2&&mView.pty>Dy1&&mView.pty<Dy2)   fangxiang=-(cx*400/mView.xxCenter)+1500;
    }          
  }
  /**
   * Turns the current touch into a move command. tuchFlag 0 clears it, 1 picks the stronger of the
   * two axes, and 2 uses four arms around the centre plus diagonal quadrants. Each value is the
   * offset from the view centre, scaled so that the edge gives 50.
   */
  public void Yaokong(){	 
    if(mView.tuchFlag==0)
    {
      movetype=0;
      movetypeValue=0;
      movetype1=0;
      movetypeValue1=0;  		 
    }    
    else if(mView.tuchFlag==1)
    {
      movetype=0;
      movetypeValue=0;
      movetype1=0;
      movetypeValue1=0;       
      int cx=mView.xxCenter-mView.ptx;
      int cy=mView.yyCenter-mView.pty;         
      // For example, with yyCenter 200, pty 100 and a smaller horizontal offset give cy 100,
      // movetype 5 and value 100*50/200 = 25. A touch where |cx| equals |cy| is treated as
      // horizontal.
      if(Math.abs(cy)>Math.abs(cx))
      {
        if(cy>0)
        {
  	   	    movetype=5;
  	   	    movetypeValue=(byte)(cy*50/mView.yyCenter);   	   	   
  	   	    movetype1=movetype;
  	   	    movetypeValue1=movetypeValue;
        }
        else
        {
  	   	    movetype=7;
  	   	    movetypeValue=(byte)(-cy*50/mView.yyCenter);
  	   	    movetype1=movetype;
  	   	    movetypeValue1=movetypeValue;  	        	
        }           
      }
      else
      {
        if(cx>0)
        {
      	   movetype=8;
      	   movetypeValue=(byte)(cx*50/mView.xxCenter);
      	   movetype1=movetype;
      	   movetypeValue1=movetypeValue;
        }
        else
        {
      	   movetype=6;
      	   movetypeValue=(byte)(-cx*50/mView.xxCenter);
      	   movetype1=movetype;
      	   movetypeValue1=movetypeValue;  	        	
        }
      } 
    }
    else if(mView.tuchFlag==2)
    {
      movetype=0;
      movetypeValue=0;
      movetype1=0;
      movetypeValue1=0;       
      int cx=mView.xxCenter-mView.ptx;
      int cy=mView.yyCenter-mView.pty;         
  
      // Each arm is 90 pixels wide around a centre line and starts 45 pixels from the centre: A
      // above, B right, C below and D left. The bounds are strict, so a touch exactly on an edge
      // falls through to the else branch.
      int Ax1=mView.xxCenter-45;
      int Ax2=mView.xxCenter+45;
      int Ay1=0;
      int Ay2=mView.yyCenter-45;
      
      int Bx1=mView.xxCenter+45;
      int Bx2=mView.xxCenter*2;
      int By1=mView.yyCenter-45;
      int By2=mView.yyCenter+45;
      
      int Cx1=mView.xxCenter-45;
      int Cx2=mView.xxCenter+45;
      int Cy1=mView.yyCenter+45;
      int Cy2=mView.yyCenter*2;
      
      int Dx1=0;
      int Dx2=mView.xxCenter-45;
      int Dy1=mView.yyCenter-45;
      int Dy2=mView.yyCenter+45;
      
      if(mView.ptx>Ax1&&mView.ptx<Ax2&&mView.pty>Ay1&&mView.pty<Ay2)
      {
    	// On arm A, with xxCenter 300 and yyCenter 200, a touch at 300, 50 gives cy 150 and value
    	// 150*50/200 = 37 (integer division).
    	movetype=1;
    	movetypeValue=(byte)(cy*50/mView.yyCenter);   	   	   
    	movetype1=movetype;
  	   	movetypeValue1=movetypeValue;
      }
      else if(mView.ptx>Bx1&&mView.ptx<Bx2&&mView.pty>By1&&mView.pty<By2)
      {
    	movetype=2;
    	movetypeValue=(byte)(-cx*50/mView.xxCenter);
    	movetype1=movetype;
        movetypeValue1=movetypeValue;    	   	           	   	   
      }
      else if(mView.ptx>Cx1&&mView.ptx<Cx2&&mView.pty>Cy1&&mView.pty<Cy2)
      {
    	movetype=3;
    	movetypeValue=(byte)(-cy*50/mView.yyCenter);
    	movetype1=movetype;
  	   	movetypeValue1=movetypeValue;
      }
      else if(mView.ptx>Dx1&&mView.ptx<Dx2&&mView.pty>Dy1&&mView.pty<Dy2)
      {
    	movetype=4;
    	movetypeValue=(byte)(cx*50/mView.xxCenter);
    	movetype1=movetype;
  	   	movetypeValue1=movetypeValue;  	   	   	           	   	   
      }
      else
      {
    	// Outside the arms, each diagonal quadrant sends one type for both axes, with each axis'
    	// own value.
    	int Ex1=mView.xxCenter-45;
        int Ex2=mView.xxCenter+45;
        int Ey1=mView.yyCenter-45;
        int Ey2=mView.yyCenter+45;
  
        // touches in the central dead zone send nothing
        if(mView.ptx>=Ex1&&mView.ptx<=Ex2&&mView.pty>=Ey1&&mView.pty<=Ey2)
        {  	 
        }
        else if(cx>0&&cy>0)
        {       		       	  
     	  // For example, with xxCenter 300 and yyCenter 200, a touch at 100, 50 gives cx 200 and
     	  // cy 150, so type 9 with values 33 and 37. If cx or cy is exactly 0 here, no quadrant
     	  // matches and all four values stay 0.
     	  movetype=9;
     	  movetypeValue=(byte)(cx*50/mView.xxCenter);      	   	   
     	  movetype1=9;
     	  movetypeValue1=(byte)(cy*50/mView.yyCenter);        	           	         		
        }
        else if(cx>0&&cy<0)
        {       		       	  
     	  movetype=10;
     	  movetypeValue=(byte)(cx*50/mView.xxCenter);      	   	   
     	  movetype1=10;
     	  movetypeValue1=(byte)(-cy*50/mView.yyCenter);        	           	         		
        }
        else if(cx<0&&cy>0)
        {       		       	  
     	  movetype=12;
     	  movetypeValue=(byte)(-cx*50/mView.xxCenter);      	   	   
     	  movetype1=12;
     	  movetypeValue1=(byte)(cy*50/mView.yyCenter);        	           	         		
        }
        else if(cx<0&&cy<0)
        {       		       	  
     	  movetype=11;
     	  movetypeValue=(byte)(-cx*50/mView.xxCenter);      	   	   
     	  movetype1=11;
     	  movetypeValue1=(byte)(-cy*50/mView.yyCenter);        	           	         		
        }      	
      }                
    } 
  }  
}
