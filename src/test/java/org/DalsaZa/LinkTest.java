package org.DalsaZa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.RenraRex.CommApBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The link layer's jobs, played through YSwifi with the aircraft on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest extends AppTestBase {
	static final int RED=0xFFFF0000, GREEN=0xFF008800;
	int marker=0;

	// ---- frames from the aircraft ----
	/** Telemetry with the given tag and state; sticks centred (throttle 200-193 = 7), rest zero. */
	static byte[] stp(String tag,int state) {
		byte[] b=frame(tag,98);
		b[75]=(byte)state;
		b[35]=(byte)193;
		return b;
	}

	/** $PAR: byte i holds i+10, with the packed fields set so that every field round-trips. */
	static byte[] par(int compass) {
		byte[] b=frame("$PAR",44);
		for(int i=4;i<44;i++) b[i]=(byte)(i+10);
		b[5]=0x35;			// brake 5, switch 1, sensitivity 1
		b[13]=(byte)compass;
		b[17]=-5;			// gimbal roll
		b[27]=25;			// declination 2.5
		b[32]=100;			// custom max speed 4.0 m/s
		b[42]=0x25;			// control 5, mode 2
		b[43]=(byte)0xE4;	// spinners 0,1,2,3
		return b;
	}

	/** The $SPA payload that sendP must build back from par(): the $PAR offset of each byte. */
	static byte[] spaOf(byte[] par) {
		int[] at={7,33,38,12,4,6,5,42,27,34,26,24,17,23,22,32,25,28,43,9};
		byte[] b=new byte[20];
		for(int i=0;i<20;i++) b[i]=par[at[i]];
		return b;
	}

	static byte[] din(float lat,float lng) {
		byte[] b=frame("$DIN",12);
		putFloat(b,4,lng);
		putFloat(b,8,lat);
		return b;
	}

	static byte[] hhh(int type,String host,int port) {
		byte[] b=frame("$HHH",40);
		putInt(b,8,type);
		System.arraycopy(host.getBytes(StandardCharsets.ISO_8859_1),0,b,12,host.length());
		putInt(b,32,port);
		System.arraycopy("TAIL".getBytes(StandardCharsets.ISO_8859_1),0,b,36,4);
		return b;
	}

	/** A compass frame: floats from byte 4, byte sum of the floats in the last byte. */
	static byte[] mg(String tag,int len,float... v) {
		byte[] b=frame(tag,len);
		for(int i=0;i<v.length;i++) putFloat(b,4+4*i,v[i]);
		for(int i=4;i<len-1;i++) b[len-1]+=b[i];
		return b;
	}

	static byte[] cat(byte[]... parts) {
		byte[] all=new byte[0];
		for(byte[] p:parts) {
			int n=all.length;
			all=Arrays.copyOf(all,n+p.length);
			System.arraycopy(p,0,all,n,p.length);
		}
		return all;
	}

	/** Sends the frames in one datagram followed by a $DIN marker; returns once the marker is
	 * handled, so every frame before it has been handled too. */
	void replyAll(byte[]... frames) throws Exception {
		final String url="javascript:setFlyto("+(float)++marker+",0.0)";
		reply(cat(cat(frames),din(marker,0)),()->url.equals(lastUrl()));
		assertEquals(url,lastUrl());
	}

	static String text(TextView v) {
		return v.getText().toString();
	}

	static int background(View v) {
		return ((ColorDrawable)v.getBackground()).getColor();
	}

	static int cmd(byte[] f) {
		return f[4]&0xff;
	}

	/** What the access point got until it went quiet, moves and logins left out. */
	List<String> out() throws Exception {
		List<String> l=new ArrayList<>();
		for(DatagramPacket p;(p=receive(ap,"",1000))!=null;) {
			byte[] d=p.getData();
			String tag=new String(d,0,4,StandardCharsets.ISO_8859_1);
			if(tag.equals("$MOV")||tag.equals("$LOG")) continue;
			l.add(tag.equals("$TGA")?tag+getInt(d,4):tag.equals("$CMD")||tag.equals("$TGT")?tag+(d[4]&0xff):tag);
		}
		return l;
	}

	// ---- 1. telemetry ----
	@Test
	public void telemetryFillsDataTabMapAndTrackFile() throws Exception {
		startAndLogin();
		byte[] b=stp("$STP",2);
		putFloat(b,4,22.5f);
		putFloat(b,8,113.25f);
		putFloat(b,20,(float)(Math.PI/2));		// course
		b[24]=11;								// satellites
		b[50]=(byte)0xFD; b[51]=(byte)0xFF;		// GPS velocity x -3
		b[94]=4;								// GPS velocity y
		b[40]=(byte)0xFF; b[41]=(byte)0xFE;		// filtered velocity x -2, high byte first
		b[93]=5; b[89]=6;						// filtered velocity y, down
		putInt(b,66,-5); putInt(b,62,7);		// roll, pitch
		b[48]=123;								// altitude 12.3
		b[71]=8;								// voltage 2048 of 4096 x 20
		b[78]=1;								// voltage alarm
		b[76]=(byte)0xDC; b[77]=5;				// 1500 mAh
		b[92]=(byte)200;						// current
		b[46]=1; b[52]=2;						// distance 258
		b[54]=12; b[56]=(byte)215;				// vibration coefficients
		b[32]=110; b[33]=100; b[34]=90; b[35]=(byte)150;	// manual sticks
		b[80]=100; b[81]=100; b[82]=100;
		b[36]=97; b[37]=101; b[38]=105; b[39]=120;			// remote sticks
		b[90]=125;								// flight time
		b[74]=3; b[31]=(byte)130;				// target 4 of 130
		b[47]=30;								// lock radius
		File track=new File(ys.commAp.HJfile);
		long before=track.length();
		reply(b,()->text(ui.TextViewFlyTime1).equals("02:05"));

		TextView[] v={ui.TextViewGPSnum1,ui.TextViewGPSvelx1,ui.TextViewGPSvely1,ui.TextViewxekfvelx1,
			ui.TextViewxekfvely1,ui.TextViewxekfveld1,ui.TextViewstate1,ui.TextViewzitai1,ui.TextViewalt1,
			ui.TextViewcourseAngle1,ui.TextViewfeikongV1,ui.TextViewfeikongmAH1,ui.TextViewfeiDianliu1,
			ui.TextViewjuli1,ui.TextViewhuangdongxishu1,ui.TextViewzhendongxishu1,ui.TextViewMRudder1,
			ui.TextViewMALI1,ui.TextViewMELE1,ui.TextViewMTHR1,ui.TextViewRRudder1,ui.TextViewRALI1,
			ui.TextViewRELE1,ui.TextViewRTHR1,ui.TextViewFlyTime1,ui.TextViewtgtno1,ui.TextViewGPSlat1,
			ui.TextViewGPSlgn1,ui.TextViewsuodingbanjing};
		String[] want={"11","-3","4","-2","5","6","Auto route","Roll right 5° Pitch up 7°","12.3",
			"Course 90.0°","10.0 V","1500 mAH","200A","258 m","12","Vibration up/down 15","Right 10",
			"Mid","Push 10","50","Left 3","Right 1","Pull 5","80","02:05","4/130","22.50000","113.25000","Lock radius 30 m"};
		for(int i=0;i<v.length;i++) assertEquals(want[i],text(v[i]));
		assertEquals(Color.RED,background(ui.TextViewfeikongV1));
		assertArrayEquals(new long[]{100,400},shadowOf(ui.mView.vibrator).getPattern());
		assertEquals(-1,shadowOf(ui.mView.vibrator).getRepeat());

		String url=lastUrl();
		assertTrue(url,url.startsWith("javascript:setPlane(22.5,113.25,")&&url.endsWith(",3)"));
		assertEquals(90,Float.parseFloat(url.split(",")[2]),0.01);

		byte[] log=Files.readAllBytes(track.toPath());
		assertEquals(before+98,log.length);
		assertArrayEquals(b,Arrays.copyOfRange(log,log.length-98,log.length));

		// with nVersionX6 200 the telemetry tag is $SX4 and $STP is not telemetry
		ui.nVersionX6=200;
		byte[] x=stp("$SX4",0);
		x[24]=9;
		byte[] s=stp("$STP",0);
		s[24]=5;
		replyAll(x,s);
		assertEquals("9",text(ui.TextViewGPSnum1));
	}

	// ---- 2. link lost ----
	@Test
	public void linkHintShowsAfterThreeSilentSecondsAndANewFrameCancelsIt() throws Exception {
		startAndLogin();
		tick(2000);
		assertEquals(0,ShadowToast.shownToastCount());		// no hint before any frame
		reply(stp("$STP",0),()->ui.nRevSTPCount==0);
		tick(2000);
		assertEquals(0,ShadowToast.shownToastCount());
		tick(1000);
		assertEquals(1,ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast(ys.getString(R.string.toast_commhint)));

		ShadowToast hint=shadowOf(ui.toastCommHint);
		ReflectionHelpers.setField(hint,"cancelled",false);
		reply(stp("$STP",0),()->ui.nRevSTPCount==0);
		tick(1000);
		assertTrue(hint.isCancelled());
		tick(1000);
		assertEquals(1,ShadowToast.shownToastCount());
	}

	// ---- 3. relay mode ----
	@Test
	public void relayModeLogsInAtTheRelayAndHhhShowsHintsAndMovesTheLink() throws Exception {
		netinfo().edit().putInt("ConnMode",1).commit();
		try(DatagramSocket relay=new DatagramSocket(CommApBase.RELAY_PORT,InetAddress.getByName("127.0.0.1"))) {
			relay.setSoTimeout(100);
			start();
			tick(3000);
			int logins=0;
			for(DatagramPacket p;(p=receive(relay,"",1000))!=null;) {
				if(new String(p.getData(),0,4,StandardCharsets.ISO_8859_1).equals("$LOG")) logins++;
				appAddress=p.getAddress();
				appPort=p.getPort();
			}
			assertEquals(3,logins);
			assertNull(receive(ap,"",200));

			int[] hints={R.string.pub_3g1,R.string.pub_3g2,R.string.pub_3g3};
			for(int i=0;i<3;i++) {
				final String hint=ys.getString(hints[i]);
				reply(hhh(100*(i+1),"",0),()->text(ui.TextViewAPhint).equals(hint));
				assertEquals(hint,text(ui.TextViewAPhint));
				assertEquals(View.VISIBLE,ui.TextViewAPhint.getVisibility());
			}
			reply(hhh(1,"127.0.0.1",CommApBase.AP_PORT),()->ui.TextViewAPhint.getVisibility()==View.GONE);
			assertEquals(View.GONE,ui.TextViewAPhint.getVisibility());
			assertNotNull(sent("$MOV"));
		}
	}

	// ---- 4. Bluetooth ----
	@Test
	public void bluetoothConnectsToTheNamedDeviceCarriesFramesBothWaysAndTheMenuCancels() throws Exception {
		startAndLogin();
		BluetoothAdapter adapter=ys.bluetoothComm.adapter;
		shadowOf(adapter).setEnabled(false);
		shadowOf(ys).clickMenuItem(R.id.blueteeth);
		assertTrue(adapter.isEnabled());
		tick(200);
		assertTrue(adapter.isDiscovering());

		BluetoothDevice device=ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(ReflectionHelpers.getField(ys.bluetoothComm,"szName"));
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		ys.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,device));
		waitFor(()->ys.bluetoothComm.mmSocket!=null&&ys.bluetoothComm.mmSocket.isConnected());
		assertTrue(ys.bluetoothComm.mmSocket.isConnected());
		assertFalse(adapter.isDiscovering());

		// junk, then two frames in one write: both reach the screens (neither sets the link's address)
		shadowOf(ys.bluetoothComm.mmSocket).getInputStreamFeeder().write(cat(new byte[]{7,'$','X'},din(22.5f,113.25f),frame("$DOYMA",6)));
		waitFor(()->dialog()!=null&&ys.getString(R.string.pub_sroll).equals(shadowOf(dialog()).getTitle()));
		assertEquals(ys.getString(R.string.pub_sroll),shadowOf(dialog()).getTitle());
		assertEquals("javascript:setFlyto(22.5,113.25)",lastUrl());

		// a command goes out on the socket, not by UDP
		ui.buttontOpenr.performClick();
		InputStream sink=shadowOf(ys.bluetoothComm.mmSocket).getOutputStreamSink();
		byte[] got=new byte[0];
		for(long end=System.currentTimeMillis()+3000;got.length<5&&System.currentTimeMillis()<end;Thread.sleep(10))
			if(sink.available()>0) got=cat(got,readSome(sink));
		assertArrayEquals(new byte[]{'$','C','M','D',89},got);
		assertNull(receive(ap,"$CMD",300));

		// the link drops: the failing read is not retried while the link is down
		int[] reads={0};
		ReflectionHelpers.setField(ys.bluetoothComm.revThread,"mInStream",new InputStream() {
			public int read() throws IOException {
				reads[0]++;
				throw new IOException("link dropped");
			}
		});
		shadowOf(ys.bluetoothComm.mmSocket).getInputStreamFeeder().write(0);	// ends the read under way
		waitFor(()->reads[0]>0);
		Thread.sleep(100);
		assertEquals(1,reads[0]);

		shadowOf(ys).clickMenuItem(R.id.blueteeth);
		assertFalse(adapter.isEnabled());
		assertFalse(ys.bluetoothComm.mmSocket.isConnected());
		ui.buttontOpenr.performClick();
		assertEquals(89,cmd(sent("$CMD")));
	}

	static byte[] readSome(InputStream in) throws Exception {
		byte[] b=new byte[in.available()];
		return Arrays.copyOf(b,in.read(b));
	}

	// ---- 5. commands ----
	@Test
	public void commandButtonsSendTheirFramesAndConfirmedOnesOnlyAfterOk() throws Exception {
		startAndLogin();
		drain();
		ui.targetedit.setText("3");
		ui.targeteditAlt.setText("25");
		for(Button b:new Button[]{ui.buttontOpenr,ui.buttontSetup,ui.buttontQuitSetup,ui.buttonHangxiangSuoDing,
				ui.buttonHangxiangSuoDingQuit,ui.buttonLaJin,ui.buttonLaYuan,ui.buttonXiaoSiRoll,ui.buttonXiaoSiPitch,
				ui.buttontarget})
			b.performClick();
		for(Button b:new Button[]{ui.buttontHuijia,ui.buttontHhJl,ui.buttontAutoStatrt,ui.buttontCloser,
				ui.buttontThrottle,ui.buttontdakaibaoxian,ui.buttonkaiqihangxian,ui.buttonguanbihangxian,ui.buttonXiaoSi,
				ui.buttonzeroalt,ui.buttonzeronuetral,ui.buttonguanbidianji,ui.buttontargetAlt,ui.buttondefaultp}) {
			b.performClick();
			press(AlertDialog.BUTTON_NEGATIVE);
			b.performClick();
			press(AlertDialog.BUTTON_POSITIVE);
		}
		assertEquals(Arrays.asList("$CMD89","$CMD120","$CMD121","$CMD149","$CMD150","$CMD151","$CMD152",
			"$CMD145","$CMD146","$TGT3","$CMD86","$CMD87","$CMD88","$CMD90","$CMD117","$CMD137","$CMD122",
			"$CMD123","$CMD144","$CMD101","$CMD102","$CMD124","$TGA250","$DFP","$GTP"),out());

		// a blank target or altitude sends nothing, and a hint says so
		ui.targetedit.setText("");
		ui.buttontarget.performClick();
		assertTrue(hinted(R.string.toast_notanumber));
		ui.targeteditAlt.setText("");
		ui.buttontargetAlt.performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2,ShadowToast.shownToastCount());
		assertEquals(Arrays.asList(),out());
	}

	// ---- 6. parameters ----
	@Test
	public void parametersGetFillsTheConfigTabAndSendPacksItBack() throws Exception {
		startAndLogin();
		ui.buttongetp.performClick();
		assertNotNull(sent("$GTP"));
		byte[] p=par(0);
		reply(p,()->text(ui.EditTextZiTaiP).equals("17"));
		assertEquals("17",text(ui.EditTextZiTaiP));
		assertEquals("5",text(ui.EditTextShache));
		assertEquals("2.5",text(ui.EditTextCiPianJiao));
		assertEquals("-5",text(ui.EditTextYunTaiHenggun));
		assertEquals("4.0",text(ui.EditTextMaxSpeedDefine));
		assertEquals(5,ui.spinnerYoumenMax.getSelectedItemPosition());
		assertEquals(3,ui.spinnerDuojiPinlv.getSelectedItemPosition());

		ui.buttonsendp.performClick();
		assertArrayEquals(spaOf(p),Arrays.copyOfRange(sent("$SPA"),4,24));

		// a blank field: nothing is sent, and a hint says so
		ui.EditTextChuixiang.setText("");
		ui.buttonsendp.performClick();
		assertNull(receive(ap,"$SPA",300));
		assertTrue(hinted(R.string.toast_notanumber));
	}

	// ---- 7. function limits ----
	@Test
	public void functionLimitGetSendsItsCodeAndLimMarksSetFlagsRed() throws Exception {
		startAndLogin();
		ui.buttonGongnengxianzhi.performClick();
		dialog().findViewById(R.id.getFunction).performClick();
		assertEquals(0x8F,cmd(sent("$CMD")));
		byte[] l=frame("$LIM",15);
		l[6]=1;		// row 2
		l[12]=1;	// row 8
		reply(l,()->ui.uidlg.TextViewFunction2.getCurrentTextColor()==RED);
		TextView[] rows={null,ui.uidlg.TextViewFunction1,ui.uidlg.TextViewFunction2,ui.uidlg.TextViewFunction3,
			ui.uidlg.TextViewFunction4,ui.uidlg.TextViewFunction5,ui.uidlg.TextViewFunction6,
			ui.uidlg.TextViewFunction7,ui.uidlg.TextViewFunction8};
		for(int i=1;i<rows.length;i++) assertEquals("row "+i,i==2||i==8?RED:GREEN,rows[i].getCurrentTextColor());
	}

	// ---- 8. custom parameters ----
	@Test
	public void customParametersGetFillsThe32FieldsAndSendSendsFourGroups() throws Exception {
		startAndLogin();
		ui.buttonZidingyicanshu.performClick();
		Dialog d=ui.uidlg.dialogcanshu;
		d.findViewById(R.id.getCanshu).performClick();
		assertEquals(0x8E,cmd(sent("$CMD")));
		byte[] p=frame("$PUR",36);
		for(int i=0;i<32;i++) p[4+i]=(byte)(i+1);
		p[4]=(byte)200;
		reply(p,()->text(ui.uidlg.EditTextROLLM8).equals("32"));
		assertEquals("-56",text(ui.uidlg.EditTextTHRM1));
		assertEquals("9",text(ui.uidlg.EditTextHXM1));
		assertEquals("17",text(ui.uidlg.EditTextPITCHM1));

		d.findViewById(R.id.sendCanshu).performClick();
		for(int g=0;g<4;g++) {
			byte[] f=sent("$SPU");
			assertEquals(0x8A+g,cmd(f));
			for(int k=0;k<16;k++) assertEquals(p[4+8*g+k%8],f[5+k]);
		}

		// a blank field in the last group: no group is sent, and a hint says so
		ui.uidlg.EditTextROLLM8.setText("");
		d.findViewById(R.id.sendCanshu).performClick();
		assertNull(receive(ap,"$SPU",300));
		assertTrue(hinted(R.string.toast_notanumber));
	}

	// ---- 9. setup wizard ----
	@Test
	public void setupWizardWalksSteps11To16AndCloses() throws Exception {
		startAndLogin();
		ui.buttonXiangDao.performClick();
		UIdlg w=ui.uidlg;
		Button next=w.ButtonNextXiangDao, skip=w.ButtonSkipXiangDao;
		assertFalse(next.isEnabled());
		reply(stp("$STP",0),next::isEnabled);			// connected: Next
		assertTrue(next.isEnabled());
		assertEquals(ys.getString(R.string.pub_xiangdaos10),text(w.TextViewXiangDao));

		next.performClick();							// 11: channel alignment
		assertEquals(11,w.XiangDao);
		assertFalse(next.isEnabled());
		w.ButtonFunXiangDao.performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0x75,cmd(sent("$CMD")));
		reply(stp("$STP",0),next::isEnabled);			// sticks centred
		assertTrue(next.isEnabled());
		for(TextView t:new TextView[]{w.TextViewMRudderXiangDao,w.TextViewMALIXiangDao,w.TextViewMELEXiangDao}) assertEquals("Mid",text(t));

		next.performClick();							// 12: checked
		w.ButtonFunXiangDao.performClick();
		assertTrue(next.isEnabled());

		next.performClick();							// 13: enter and quit setup
		assertEquals(13,w.XiangDao);
		w.ButtonFunXiangDao13.performClick();
		assertEquals(0x78,cmd(sent("$CMD")));
		reply(stp("$STP",7),()->text(w.ButtonFunXiangDao13).equals("Quit Setup"));
		assertEquals("Quit Setup",text(w.ButtonFunXiangDao13));
		assertEquals("Flight mode: Setup",text(w.TextViewManXiangDao));
		assertFalse(next.isEnabled());
		w.ButtonFunXiangDao13.performClick();
		assertEquals(0x79,cmd(sent("$CMD")));
		reply(stp("$STP",0),next::isEnabled);
		assertTrue(next.isEnabled());

		next.performClick();							// 14: get and send
		assertEquals(14,w.XiangDao);
		w.ButtonGet4XiangDao.performClick();
		assertNotNull(sent("$GTP"));
		reply(par(0),()->text(w.EditTextPlanTypeXiangDao).equals("44"));
		assertEquals("5",text(w.EditTextCellXiangDao));
		assertEquals("2.5",text(w.EditTextCiXiangDao));
		w.EditTextPlanTypeXiangDao.setText("3");
		w.EditTextCellXiangDao.setText("4");
		w.EditTextCiXiangDao.setText("15");
		w.ButtonSend4XiangDao.performClick();
		byte[] spa=spaOf(par(0));						// the rest as the setup tab's Send makes it
		spa[6]=0x34;									// sensitivity 1, switch 1, cells 4
		spa[8]=115;										// a declination beyond 10 is 100 plus it
		spa[9]=3;
		assertArrayEquals(spa,Arrays.copyOfRange(sent("$SPA"),4,24));
		assertTrue(next.isEnabled());
		w.EditTextCellXiangDao.setText("");				// blank: nothing is sent, and a hint says so
		w.ButtonSend4XiangDao.performClick();
		assertNull(receive(ap,"$SPA",300));
		assertTrue(hinted(R.string.toast_notanumber));

		skip.performClick();							// 15
		assertEquals(15,w.XiangDao);
		reply(stp("$STP",0),()->text(w.TextViewManXiangDao).startsWith("Attitude: "));
		assertEquals("Attitude: Roll left 0° Pitch up 0°",text(w.TextViewManXiangDao));
		skip.performClick();							// 16
		assertEquals(16,w.XiangDao);
		assertTrue(w.dialogXiangDao.isShowing());
		next.performClick();
		assertFalse(w.dialogXiangDao.isShowing());
	}

	// ---- 10. compass calibration ----
	@Test
	public void compassCalibrationWalksItsFlowAndPlotsValidPoints() throws Exception {
		startAndLogin();
		ys.tabs.setCurrentTab(3);
		int[] option={R.id.RadioButton01,R.id.RadioButton02,R.id.RadioButton03};
		int[] answer={'W','X',0};
		String[] hint={ys.getString(R.string.pub_mh),ys.getString(R.string.pub_mv)};
		for(int i=0;i<3;i++) {
			ui.buttonshuiping.performClick();
			for(int k=1;k<3;k++)		// options 2 and 3 unlock as the flow goes on
				assertEquals("option "+(k+1)+" at step "+i,k<=i,dialog().findViewById(option[k]).isEnabled());
			dialog().findViewById(option[i]).performClick();
			press(AlertDialog.BUTTON_POSITIVE);
			byte[] clp=sent("$CLP");
			assertEquals(9,clp[4]);
			assertEquals(0x57+i,clp[5]);
			assertNotNull(sent("$GTP"));
			if(i<2) {
				final String h=hint[i];
				reply(par(answer[i]),()->text(ui.editpara1).equals(h));
				assertEquals(h,text(ui.editpara1));
			}
		}
		assertEquals(3,ui.CiluopanFlag);

		byte[] bad=mg("$MG2",13,9f,9f);
		bad[12]++;
		replyAll(bad,mg("$MG2",13,1.5f,2.5f),mg("$MG3",13,3.5f,4.5f),mg("$MG1",25,1f,2f,3f,4f,5f));
		assertEquals(1,ui.mView.blockListXY.size());
		assertEquals(1.5f,ui.mView.blockListXY.get(0).xx,0);
		assertEquals(2.5f,ui.mView.blockListXY.get(0).yy,0);
		assertEquals(1,ui.mView.blockListZY.size());
		assertEquals(4.5f,ui.mView.blockListZY.get(0).xx,0);
		assertEquals(3.5f,ui.mView.blockListZY.get(0).yy,0);
		assertEquals(1,ui.mView.magFlag);
		assertEquals(5f,ui.mView.Kmag2,0);

		reply(par(0),()->ui.CiluopanFlag==0);
		assertEquals(0xC8,cmd(sent("$CMD")));
		assertEquals(0,ys.tabs.getCurrentTab());
		assertEquals(2,ui.mView.magFlag);
		assertTrue(ui.mView.blockListXY.isEmpty()&&ui.mView.blockListZY.isEmpty());
	}

	// ---- 11. trim dialogs and the fly-to point ----
	@Test
	public void trimFramesShowTheirDialogAndDinPutsTheFlytoPointOnTheMap() throws Exception {
		startAndLogin();
		String[] tags={"$DOYMA","$DOYMM"};
		int[] titles={R.string.pub_sroll,R.string.pub_spitch};
		for(int i=0;i<2;i++) {
			final String title=ys.getString(titles[i]);
			reply(frame(tags[i],6),()->dialog()!=null&&title.equals(shadowOf(dialog()).getTitle()));
			assertEquals(title,shadowOf(dialog()).getTitle());
		}
		reply(din(22.5f,113.25f),()->lastUrl().contains("setFlyto"));
		assertEquals("javascript:setFlyto(22.5,113.25)",lastUrl());
	}
}
