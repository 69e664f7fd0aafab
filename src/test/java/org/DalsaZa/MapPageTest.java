/*
 * Robolectric scenarios for the map screen: restoring and saving the map view through the "map"
 * preferences, the fly-to flow and its distance check, the locate options (plane, phone fix,
 * address lookup, saved view slots), tool modes and pinch zoom. Each test starts the app, acts
 * through buttons, dialogs or page() calls, then checks the loaded javascript: URLs, the frames
 * sent, the hint text or the preferences, sometimes running those URLs in the Rhino page to check
 * the page's reaction.
 */
package org.DalsaZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.webkit.WebViewClient;
import android.widget.RadioButton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Undefined;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MapPageTest extends MapAppTest {
	SharedPreferences map() {
		// The preferences file in which the app keeps the current view (zoom, lat, lng) and the
		// saved view slots.
		return RuntimeEnvironment.getApplication().getSharedPreferences("map",Context.MODE_PRIVATE);
	}

	String text(int id) {
		return ys.getString(id);
	}

	/** The plane button: the option's radio button, then OK. */
	void locate(int radio) {
		ui.buttonplane.performClick();
		dialog().findViewById(radio).performClick();
		ok();
	}

	@Test
	public void pageLoadCentresOnceOnTheSavedViewWhichSetPosZoomSavesAndTheHintFollows() throws Exception {
		map().edit().putInt("zoom",15).putFloat("lat",41.5f).putFloat("lng",117.25f).commit();
		start();
		WebViewClient client=shadowOf(ui.webView).getWebViewClient();
		// Calling onPageFinished twice checks that the saved view is applied only once.
		client.onPageFinished(ui.webView,"file:///android_res/raw/index.html");
		client.onPageFinished(ui.webView,"file:///android_res/raw/index.html");
		assertEquals(List.of("javascript:centerAtZP(41.5,117.25,15)"),urls());

		page("setPosZoom",14,40.5f,116.5f);
		assertEquals(14,map().getInt("zoom",0));
		assertEquals(40.5f,map().getFloat("lat",0),0);
		assertEquals(116.5f,map().getFloat("lng",0),0);
		// The hint updates on the app's next tick, not during the page call.
		tick(10);
		assertEquals(text(R.string.dlghint_loadmapok),ui.toolhint.getText().toString());
		page("bounds_changed");
		tick(10);
		assertEquals(text(R.string.dlghint_loadmap),ui.toolhint.getText().toString());
	}

	@Test
	public void flyToTapEnablesTheButtonsFor1000TicksSendsNearAsksFarLocksTheGimbalAndQuits() throws Exception {
		startAndLogin();				// the plane starts at 40, 116.794
		page("setFlyto",40.0005,116.794);	// 56 m away
		tick(10);
		assertTrue(ui.buttonflyto.isEnabled()&&ui.buttonyuntaisuoding.isEnabled());
		ui.buttonflyto.performClick();
		ui.buttonyuntaisuoding.performClick();
		ui.buttonyuntaisuodingA.performClick();
		List<byte[]> f=frames(0);
		// The first $YTS carries the tapped point; the second, from buttonyuntaisuodingA, carries
		// zeros and sets SuodingFlag to 1.
		assertEquals("$FLY $YTS $YTS",names(f));
		assertEquals(40.0005f,getFloat(f.get(0),4),0);
		assertEquals(116.794f,getFloat(f.get(0),8),0);
		assertEquals(40.0005f,getFloat(f.get(1),4),0);
		assertEquals(0f,getFloat(f.get(2),4),0);
		assertEquals(0f,getFloat(f.get(2),8),0);
		assertEquals(1,ui.SuodingFlag);
		// 10 ms before plus 9980 now make 999 ticks of 10 ms, so the buttons are still enabled;
		// the next 10 ms completes 1000 and disables them.
		tick(9980);
		assertTrue(ui.buttonflyto.isEnabled()&&ui.buttonyuntaisuoding.isEnabled());
		tick(10);
		assertFalse(ui.buttonflyto.isEnabled()||ui.buttonyuntaisuoding.isEnabled());

		page("setFlyto",40.002,116.794);	// 223 m away
		ui.buttonflyto.performClick();
		// A far target sends nothing until the user confirms the dialog, whose title shows the
		// distance.
		assertEquals("",names(frames(0)));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("223 m"));
		ok();
		f=frames(0);
		assertEquals("$FLY",names(f));
		assertEquals(40.002f,getFloat(f.get(0),4),0);

		tool(R.id.RadioButton09);
		// The quit tool also waits for confirmation before it sends $QFT and clears SuodingFlag.
		assertEquals("",names(frames(0)));
		ok();
		assertEquals("$QFT",names(frames(0)));
		assertEquals(0,ui.SuodingFlag);
	}

	@Test
	public void locateCentresOnThePlaneThePhoneAnAddressAndSavedViews() throws Exception {
		startAndLogin();
		send(stp(0,0,39.5f,116.25f));
		// Centres on the plane position from the last $STP.
		locate(R.id.RadioButton00);
		assertEquals("javascript:centerAtPlane(39.5,116.25)",lastUrl());

		urls().clear();
		// With no phone location yet, nothing is loaded.
		locate(R.id.RadioButton01);			// no fix yet
		assertTrue(urls().isEmpty());
		Location here=new Location("gps");
		here.setLatitude(40.25);
		here.setLongitude(116.5);
		ui.mostRecentLocation=here;
		locate(R.id.RadioButton01);
		assertEquals("javascript:centerAtMyPos(40.25,116.5)",lastUrl());

		locate(R.id.RadioButton02);
		type(R.id.edittextpos,"John's 40.1,116.9");
		ok();
		// The apostrophe is escaped so the address stays inside the quoted JS string.
		assertEquals("javascript:codeAddress('John\\'s 40.1,116.9')",lastUrl());
		// The URL must evaluate to undefined, because a javascript: URL that returns a value
		// replaces the page's content.
		assertEquals(Undefined.instance,js(lastUrl()));	// a value would replace the page
		assertEquals("not found (use lat,lng)",ui.editpara1.getText().toString());
		// The one-element array lets the anonymous watcher record the thread that last wrote
		// editpara1.
		Thread[] writer={null};
		ui.editpara1.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s,int start,int count,int after) {}
			public void onTextChanged(CharSequence s,int start,int before,int count) {}
			public void afterTextChanged(Editable s) { writer[0]=Thread.currentThread(); }
		});
		locate(R.id.RadioButton02);
		type(R.id.edittextpos,"39.9042,116.4074");
		ok();
		assertEquals(Undefined.instance,js(lastUrl()));
		assertEquals("39.904200,116.407400",ui.editpara1.getText().toString());
		assertEquals(Looper.getMainLooper().getThread(),writer[0]);	// not WebView's thread
		assertEquals(39.9042f,map().getFloat("lat",0),1e-4);	// centred there

		page("setPosZoom",13,40.75f,116.125f);
		// With npos at 5 the next save wraps to slot 1, which is why zoom1 is checked.
		map().edit().putInt("npos",5).commit();		// slot 5 was the last: the next is slot 1
		locate(R.id.RadioButton04);
		type(R.id.edittextpos,"home");
		ok();
		assertEquals("javascript:getPosZoom()",lastUrl());
		assertEquals(1,map().getInt("npos",0));
		assertEquals(13,map().getInt("zoom1",0));

		page("setPosZoom",10,0f,0f);
		locate(R.id.RadioButton05);
		// The first radio of the saved-view dialog is labelled with the name saved above and
		// centres on that slot's zoom, lat and lng.
		RadioButton first=dialog().findViewById(R.id.RadioButton00);
		assertEquals("home",first.getText().toString());
		first.performClick();
		ok();
		assertEquals("javascript:centerAtZP(40.75,116.125,13)",lastUrl());
	}

	@Test
	public void mapToolModesSwitchThePageAndHintShowTheFlyToPointAndAPinchZooms() throws Exception {
		start();
		tool(R.id.RadioButton01);
		assertEquals("javascript:setmapMode(1)",lastUrl());
		assertEquals(text(R.string.dlghint_skyway),ui.toolhint.getText().toString());
		// In route mode (setmapMode(1)) a tap does not enable the fly-to button; in mode 0 below,
		// tool 08 re-shows the tapped point.
		page("setFlyto",40.001,116.8);		// a tap while editing the route picks no fly-to point
		tick(10);
		assertFalse(ui.buttonflyto.isEnabled());

		tool(R.id.RadioButton00);
		assertEquals("javascript:setmapMode(0)",lastUrl());
		assertEquals(text(R.string.dlghint_default),ui.toolhint.getText().toString());
		page("setFlyto",40.001,116.8);
		tool(R.id.RadioButton08);
		assertEquals("javascript:setFlyto(40.001,116.8)",lastUrl());

		// A widening span gives a positive zoom step and a narrowing span a negative one.
		assertEquals(0.02,zoom(pinch(300,400,800))[0],1e-4);	// spread: in
		assertEquals(-0.05,zoom(pinch(800,700,350))[0],1e-4);	// squeeze: out
	}

	// Faults the jobs rest on.

	@Test
	public void thePlanesArrowTakesTheCourseAsTheDataTabShowsIt() throws Exception {
		startAndLogin();
		byte[] b=stp(0,0,39.5f,116.25f);
		// The course is sent in radians; 1045 degrees shows as 45.0, so the 1000 is dropped.
		putFloat(b,20,(float)Math.toRadians(1045));	// a course above 700 carries 1000 more
		send(b);
		assertEquals("Course 45.0\u00b0",ui.TextViewcourseAngle1.getText().toString());
		// Runs the URL the telemetry caused, then the queued animation frames, then reads the
		// angle the stub canvas last rotated to.
		js(lastUrl());
		assertEquals(Math.toRadians(45),(Double)js("frames.forEach(function(f){f();}); rotation"),1e-4);
	}

	@Test
	public void pinchZoomsAboutTheMiddleOfTheFingers() throws Exception {
		start();
		float[] z=zoom(pinch(300,400,800));		// the fingers spread about 160, 200
		assertEquals(160,z[1],0);
		assertEquals(200,z[2],0);
	}

	/** zoomA's z, x and y. */
	float[] zoom(String url) {
		assertTrue(url,url.startsWith("javascript:zoomA("));
		// 17 is the length of "javascript:zoomA(", and the trailing ")" is dropped before
		// splitting on commas.
		String[] a=url.substring(17,url.length()-1).split(",");
		return new float[]{Float.parseFloat(a[0]),Float.parseFloat(a[1]),Float.parseFloat(a[2])};
	}

	/** Two fingers on the map about 160, 200, their span going from a to b (where scaling starts) to c. */
	String pinch(float a,float b,float c) {
		// All events share one down time, so the gesture is seen as a single touch sequence.
		long t=SystemClock.uptimeMillis();
		touch(t,MotionEvent.ACTION_DOWN,a);
		// The pointer index 1 in the action marks the second finger as the one going down.
		touch(t,MotionEvent.ACTION_POINTER_DOWN|(1<<MotionEvent.ACTION_POINTER_INDEX_SHIFT),a);
		touch(t,MotionEvent.ACTION_MOVE,b);
		touch(t,MotionEvent.ACTION_MOVE,c);
		touch(t,MotionEvent.ACTION_POINTER_UP|(1<<MotionEvent.ACTION_POINTER_INDEX_SHIFT),c);
		touch(t,MotionEvent.ACTION_UP,c);
		return lastUrl();
	}

	void touch(long down,int action,float span) {
		// DOWN and UP carry one pointer; every other action carries both fingers.
		int n=(action&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_DOWN||(action&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP?1:2;
		MotionEvent.PointerProperties[] pp=new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc=new MotionEvent.PointerCoords[n];
		for(int i=0;i<n;i++) {
			pp[i]=new MotionEvent.PointerProperties();
			pp[i].id=i;
			pp[i].toolType=MotionEvent.TOOL_TYPE_FINGER;
			pc[i]=new MotionEvent.PointerCoords();
			// Finger 0 sits span/2 left of x 160 and finger 1 span/2 right, both at y 200, so
			// their midpoint is always 160, 200.
			pc[i].x=160+(i==0?-span/2:span/2);
			pc[i].y=200;
		}
		MotionEvent e=MotionEvent.obtain(down,SystemClock.uptimeMillis(),action,n,pp,pc,0,0,1,1,0,0,0,0);
		ui.webView.dispatchTouchEvent(e);
		// Returns the event to the platform's pool once dispatched.
		e.recycle();
	}
}
