/*
 * Each test starts YSwifi with start or startAndLogin and then works the app from outside. It uses
 * the tabs and views, synthetic touches on ui.mView, a fake accelerometer, a simulated GPS fix and
 * the network settings dialog. The checks read the frames the app sends (through sent and receive)
 * and the views and preferences it updates.
 */
package org.DalsaZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The start Activity, the touch pad and the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {
	@Test
	public void appStartsWithTabsViewsMapAndLogin() throws Exception {
		start();
		// Tabs are walked from the last to the first; each tag is "tab" plus its 1-based index.
		for(int i=4;i>=0;i--) {
			ys.tabs.setCurrentTab(i);
			assertEquals("tab"+(i+1),ys.tabs.getCurrentTabTag());
		}
		// Every public View field of UImvc must be bound after start, except those named in the
		// pattern, which may stay null.
		for(java.lang.reflect.Field f:UImvc.class.getFields())
			if(View.class.isAssignableFrom(f.getType())&&!f.getName().matches("rtspUrl|videoView|playButton|stopButton|buttonsave|buttonchuizhi"))
				assertNotNull(f.getName(),f.get(ui));
		assertEquals("file:///android_res/raw/index.html",lastUrl());
		// A $LOG must reach ap within a second of start.
		tick(1000);
		assertNotNull(receive(ap,"$LOG",1000));
	}

	private void touch(int action,int x,int y) {
		// Down time, event time and meta state are all 0; only the action and the position vary.
		ui.mView.dispatchTouchEvent(MotionEvent.obtain(0,0,action,x,y,0));
	}

	@Test
	public void touchPadSendsMoveCodes() throws Exception {
		startAndLogin();
		int cx=ui.mView.xxCenter,cy=ui.mView.yyCenter;
		assertTrue(cx>45&&cy>45);
		touch(MotionEvent.ACTION_DOWN,cx,cy);
		// Moving 5 pixels right of centre to the top edge gives byte 4 = 5 and byte 6 = 50 in
		// $MOV.
		touch(MotionEvent.ACTION_MOVE,cx+5,0);
		drain();
		byte[] f=sent("$MOV");
		assertEquals(5,f[4]);
		assertEquals(50,f[6]);
		touch(MotionEvent.ACTION_UP,cx+5,0);
		// A press at twice the centre less 10 gives byte 4 = 2 without any move. Lifting the
		// finger sends bytes 4 and 6 as 0.
		touch(MotionEvent.ACTION_DOWN,cx*2-10,cy);
		drain();
		assertEquals(2,sent("$MOV")[4]);
		touch(MotionEvent.ACTION_UP,cx*2-10,cy);
		drain();
		f=sent("$MOV");
		assertEquals(0,f[4]);
		assertEquals(0,f[6]);
	}

	@Test
	public void attitudeModeSendsTiltAndBandAsSticks() throws Exception {
		SensorManager sm=(SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before start so that the app finds it when it registers.
		Sensor acc=ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		startAndLogin();
		shadowOf(ys).clickMenuItem(R.id.operation);
		assertEquals(View.VISIBLE,ui.buttonquitzitai1.getVisibility());
		assertEquals(View.VISIBLE,ui.buttonquitzitai2.getVisibility());
		// half of gravity on each axis: 200 of the 400 at 90 degrees
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(acc).setValues(new float[]{SensorManager.GRAVITY_EARTH/2,-SensorManager.GRAVITY_EARTH/2,0}).build());
		// The touch at the top-centre row (y 1) sets the throttle channel. The six channels are
		// read as little-endian 16-bit values starting at byte 4.
		touch(MotionEvent.ACTION_DOWN,ui.mView.xxCenter,1);
		drain();
		byte[] f=sent("$YGN");
		int[] ch=new int[6];
		for(int i=0;i<6;i++) ch[i]=(f[4+2*i]&0xff)|((f[5+2*i]&0xff)<<8);
		assertEquals(1500,ch[0]);	// yaw: the top band moves only the throttle
		assertEquals(1300,ch[1]);	// pitch
		assertEquals(1700,ch[2]);	// roll
		assertTrue(ch[3]>=1100&&ch[3]<1110);	// throttle near the top edge
		touch(MotionEvent.ACTION_UP,ui.mView.xxCenter,1);
		// Leaving attitude mode hides buttonquitzitai2, and the pad goes back to sending $MOV.
		ui.buttonquitzitai1.performClick();
		assertEquals(View.GONE,ui.buttonquitzitai2.getVisibility());
		drain();
		assertNotNull(sent("$MOV"));
	}

	@Test
	public void followMeSendsPhonePositionUntilPressedAgain() throws Exception {
		// Permissions are granted before start so that the location request can be made.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		startAndLogin();
		Location loc=new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(40.25);
		loc.setLongitude(116.5);
		Bundle extras=new Bundle();
		extras.putInt("satellites",6);
		loc.setExtras(extras);
		// The fix carries satellites = 6 in its extras, which becomes AndroidGPSnum; latitude and
		// longitude are shown with five decimals.
		shadowOf((LocationManager)ys.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6,ui.AndroidGPSnum);
		assertEquals("6",ui.TextViewGPSnum1A.getText().toString());
		assertEquals("40.25000",ui.TextViewGPSlat1A.getText().toString());
		assertEquals("116.50000",ui.TextViewGPSlgn1A.getText().toString());

		ui.buttontFollow.performClick();
		drain();
		// Nothing is sent until the dialog is confirmed.
		assertNull(receive(ap,"$MYG",100));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ys.getString(R.string.dlghint_closetrack),ui.buttontFollow.getText().toString());
		byte[] f=sent("$MYG");
		// $MYG holds the phone's latitude as a float at 4 and its longitude at 8; a second $MYG
		// shows that it repeats.
		assertEquals(40.25f,getFloat(f,4),1e-6);
		assertEquals(116.5f,getFloat(f,8),1e-6);
		assertNotNull(sent("$MYG"));

		ui.buttontFollow.performClick();
		assertEquals(ys.getString(R.string.dlghint_opentrack),ui.buttontFollow.getText().toString());
		// Ticking and then draining throws away any $MYG already queued, so the last wait shows
		// that sending has stopped.
		tick(600);
		drain();
		tick(1200);
		assertNull(receive(ap,"$MYG",300));
	}

	@Test
	public void networkDialogStoresSettingsThatARestartLoads() throws Exception {
		start();
		shadowOf(ys).clickMenuItem(R.id.set);
		AlertDialog d=dialog();
		((EditText)d.findViewById(R.id.EditTextUserName)).setText("pilot");
		((EditText)d.findViewById(R.id.EditTextPassword)).setText("secret");
		((EditText)d.findViewById(R.id.EditTextApNo)).setText("2002");
		((CheckBox)d.findViewById(R.id.CheckBox3G)).setChecked(true);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("pilot",netinfo().getString("UserName",null));
		assertEquals(1,netinfo().getInt("ConnMode",0));
		assertEquals("127.0.0.1",netinfo().getString("APIP",null));

		// Destroying the activity and starting again shows that the values come from the netinfo
		// preferences, not from the old activity.
		controller.pause().stop().destroy();
		start();
		assertEquals("pilot",ys.commAp.UserName);
		assertEquals("secret",ys.commAp.Password);
		assertEquals("2002",ys.commAp.Apno);
		assertEquals("127.0.0.1",ys.commAp.P2PDomain);
		assertEquals(1,ys.commAp.nConnMode);

		// the dialog shows what was loaded, and Default fills in the defaults
		shadowOf(ys).clickMenuItem(R.id.set);
		d=dialog();
		EditText user=d.findViewById(R.id.EditTextUserName),apno=d.findViewById(R.id.EditTextApNo),apip=d.findViewById(R.id.EditTextAPIP);
		assertEquals("pilot",user.getText().toString());
		assertEquals("127.0.0.1",apip.getText().toString());
		// ButtonMoRen refills the fields with admin, 1000 and szMorenIP, and unticks CheckBox3G.
		d.findViewById(R.id.ButtonMoRen).performClick();
		assertEquals("admin",user.getText().toString());
		assertEquals("1000",apno.getText().toString());
		assertEquals(ys.commAp.szMorenIP,apip.getText().toString());
		assertFalse(((CheckBox)d.findViewById(R.id.CheckBox3G)).isChecked());
	}
}
