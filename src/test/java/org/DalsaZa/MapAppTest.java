/*
 * Test base for the map screen that starts the app with an unthrottled frame clock, records every
 * URL its WebView loads, and runs the bundled map page's script in Rhino against a stub DOM so
 * javascript: URLs can be evaluated and the page's calls routed back into the app. It also drives
 * the app's dialogs and list views, sends aircraft frames over UDP and waits for them to be
 * handled, and collects and summarises the frames the app sends back. Subclasses call start() or a
 * login helper first, since the UI fields, ys and the URL log are only meaningful after it.
 */
package org.DalsaZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

/** Drives YSwifi's dialogs, reads the frames it sends and builds the aircraft's frames. */
@Config(shadows=MapAppTest.LoggingWebView.class)
public abstract class MapAppTest extends AppTestBase {
	/** Keeps every URL the WebView loads (Robolectric keeps only the last). */
	@Implements(WebView.class)
	public static class LoggingWebView extends ShadowWebView {
		/**
		 * Static, so it is shared by every WebView and every test in the JVM; start() clears it so
		 * each test sees only its own loads.
		 */
		static final List<String> urls=new ArrayList<>();
		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			super.loadUrl(url);
		}
	}

	/**
	 * Starts YSwifi; the URL log then begins after the page's own load. A redraw moves no clock
	 * (Robolectric would add a frame's 15 ms), so tick(ms) runs exactly ms/10 of the app's ticks.
	 */
	@Override
	protected void start() {
		// Zero frame delay keeps redraws from advancing the clock, which keeps tick arithmetic
		// exact.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		// Cleared both before and after super.start(), so loads from an earlier test and the
		// page's own startup load are both dropped.
		urls().clear();
		super.start();
		urls().clear();
	}

	@After
	public void removeTrackLog() {
		// Deletes the track log the app wrote; skipped when the test never started the app,
		// because ys is then null.
		if(ys!=null) new File(ys.commAp.HJfile).delete();
	}

	/** The map page's own script, with a canvas that keeps its last rotation; window.android is fromPage. */
	static final String DOM="var rotation=0, frames=[], ctx={measureText:function(t){return {width:7*t.length};},"
		+"rotate:function(a){rotation=a;}};"
		+"['setTransform','fillRect','beginPath','moveTo','lineTo','stroke','arc','closePath','fill','save','translate',"
		+"'restore','strokeText','fillText'].forEach(function(n){ctx[n]=function(){};});"
		+"var canvas={style:{},getContext:function(){return ctx;},addEventListener:function(){}};"
		+"var document={getElementById:function(){return canvas;}};"
		+"var window={innerWidth:320,innerHeight:480,addEventListener:function(){},android:{}};"
		+"['setPosZoom','bounds_changed','setText','setFlyto','Addpt','Updatept','Select'].forEach(function(n){"
		+"window.android[n]=function(){test.fromPage(n,Array.prototype.slice.call(arguments));};});"
		+"function requestAnimationFrame(f){frames.push(f);}\n";
	/**
	 * Built lazily on the first js() call and then reused, so page state such as rotation and
	 * queued frames persists between calls within one test.
	 */
	Scriptable mapPage;

	/** Runs a javascript: URL the app loads, or any script, in the map page; returns its value. */
	Object js(String script) throws Exception {
		Context cx=Context.enter();
		try {
			// ES6 is set on every entry because each Context.enter() may return a fresh context.
			cx.setLanguageVersion(Context.VERSION_ES6);
			if(mapPage==null) {
				mapPage=cx.initStandardObjects();
				ScriptableObject.putProperty(mapPage,"test",Context.javaToJS(this,mapPage));
				String html=new String(Files.readAllBytes(Paths.get("src/main/res/raw/index.html")),StandardCharsets.UTF_8);
				// Takes the text between the first <script> and </script> in index.html (8 is the
				// length of "<script>") and prepends DOM so the page's globals resolve to the
				// stubs.
				cx.evaluateString(mapPage,DOM+html.substring(html.indexOf("<script>")+8,html.indexOf("</script>")),"index.html",1,null);
			}
			// Strips only a leading javascript: prefix, so plain scripts pass through unchanged.
			return cx.evaluateString(mapPage,script.replaceFirst("^javascript:",""),"url",1,null);
		} finally {
			// Pairs with Context.enter() even when evaluation throws, so the thread's context is
			// never left entered.
			Context.exit();
		}
	}

	/** The page's calls to the app, made as WebView makes them. */
	public void fromPage(String method,Object[] args) throws Exception {
		// The stub page passes its arguments as one array, which is handed on unchanged to the
		// base class's page().
		page(method,args);
	}

	static List<String> urls() {
		return LoggingWebView.urls;
	}

	void ok() {
		press(AlertDialog.BUTTON_POSITIVE);
	}

	void cancel() {
		press(AlertDialog.BUTTON_NEGATIVE);
	}

	void type(int id,String text) {
		((EditText)dialog().findViewById(id)).setText(text);
	}

	/** Map tool: the option's radio button, then OK. */
	void tool(int radio) {
		ui.buttontool.performClick();
		dialog().findViewById(radio).performClick();
		ok();
	}

	int position(ListView list,String name) {
		for(int i=0;i<list.getAdapter().getCount();i++)
			if(((OpenFileActivity.FileData)list.getAdapter().getItem(i)).name.equals(name)) return i;
		return -1;
	}

	void click(ListView list,String name) {
		int i=position(list,name);
		// Using the name as the assertion message shows which entry was missing.
		assertTrue(name,i>=0);
		shadowOf(list).performItemClick(i);
	}

	/** Sends a frame as the aircraft and waits until the app has handled it (any frame zeroes nRevSTPCount). */
	void send(byte[] frame) throws Exception {
		// -2 is a value the app never produces, so waiting for 0 proves this frame was handled
		// rather than an earlier one.
		ui.nRevSTPCount=-2;
		reply(frame,()->ui.nRevSTPCount==0);
		assertEquals(0,ui.nRevSTPCount);
		ui.nRevSTPCount=-1;
	}

	/** Runs ms of the app's clock and returns what it sent, less stick ($MOV) and login frames. */
	List<byte[]> frames(long ms) throws Exception {
		tick(ms);
		// Gives UDP datagrams sent during the tick time to arrive before draining.
		Thread.sleep(100);
		List<byte[]> out=new ArrayList<>();
		DatagramPacket p;
		// Drains until a 300 ms receive times out and returns null.
		while((p=receive(ap,"",300))!=null) {
			// ISO-8859-1 maps each byte to one char, so the first four bytes become the tag
			// exactly.
			String tag=new String(p.getData(),0,4,StandardCharsets.ISO_8859_1);
			// Copies only getLength() bytes, because the packet's buffer may be larger than the
			// frame.
			if(!tag.equals("$MOV")&&!tag.equals("$LOG")) out.add(Arrays.copyOf(p.getData(),p.getLength()));
		}
		return out;
	}

	/** The frames' tags, with the point number of $SETD and the count of $WPC. */
	static String names(List<byte[]> frames) {
		StringBuilder s=new StringBuilder();
		for(byte[] f:frames) {
			String tag=new String(f,0,4,StandardCharsets.ISO_8859_1);
			// The four-byte tag of a $SETD frame reads as $SET, so it is widened back; a result
			// might read "$FLY $SETD:2 $WPC:3".
			if(tag.equals("$SET")) tag="$SETD";
			s.append(s.length()>0?" ":"").append(tag);
			if(tag.equals("$SETD")) s.append(":").append(f[5]);
			if(tag.equals("$WPC")) s.append(":").append(f[4]);
		}
		return s.toString();
	}

	static byte[] setd(int no,float lat,float lng,int alt,int paizhao,int panxuan,int time) {
		byte[] b=frame("$SETD",27);
		b[5]=(byte)no;
		putFloat(b,6,lat);
		putFloat(b,10,lng);
		putInt(b,14,alt);
		putInt(b,18,paizhao);
		b[24]=(byte)panxuan;
		// Time is stored little-endian over two bytes: 300 becomes 0x2C at 25 and 0x01 at 26.
		b[25]=(byte)time;
		b[26]=(byte)(time>>8);
		return b;
	}

	/** Telemetry: route size at 31, firmware version-100000 at 96..97, plane at 4 and 8. */
	static byte[] stp(int size,int version,float lat,float lng) {
		byte[] b=frame("$STP",98);
		putFloat(b,4,lat);
		putFloat(b,8,lng);
		b[31]=(byte)size;
		// A version of 0 leaves bytes 96..97 zero; 100260 stores 260 as 0x04 then 0x01.
		if(version>0) {
			b[96]=(byte)(version-100000);
			b[97]=(byte)((version-100000)>>8);
		}
		return b;
	}
}
