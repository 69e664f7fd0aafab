package org.DalsaZa;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts YSwifi as the app does, with its link pointed at this machine, and plays the aircraft's
 * access point on 127.0.0.1:55555.
 */
public abstract class AppTestBase {
	protected DatagramSocket ap;
	protected ActivityController<YSwifi> controller;
	protected YSwifi ys;
	protected UImvc ui;
	protected InetAddress appAddress;
	protected int appPort;

	@Before
	public void openAccessPoint() throws Exception {
		ap=new DatagramSocket(55555,InetAddress.getByName("127.0.0.1"));
		ap.setSoTimeout(100);
		netinfo().edit().putString("APIP","127.0.0.1").putString("P2PDomain","127.0.0.1").commit();
	}

	@After
	public void closeAll() {
		if(controller!=null) controller.pause().stop().destroy();
		ap.close();
	}

	protected SharedPreferences netinfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("netinfo",Context.MODE_PRIVATE);
	}

	protected void start() {
		controller=Robolectric.buildActivity(YSwifi.class).setup();
		ys=controller.get();
		ui=ys.uiMmvc;
	}

	/** Starts the app and waits for its first login, which tells where the app listens. */
	protected void startAndLogin() throws Exception {
		start();
		tick(1000);
		DatagramPacket login=receive(ap,"$LOG",2000);
		appAddress=login.getAddress();
		appPort=login.getPort();
	}

	/** Runs the app's main looper for ms of its clock: its 10 ms tick runs ms/10 times. */
	protected void tick(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper in real time until the condition holds. */
	protected void waitFor(BooleanSupplier condition) throws Exception {
		for(int i=0;i<300&&!condition.getAsBoolean();i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Reads datagrams until one starts with the tag; null if none comes in time. */
	protected static DatagramPacket receive(DatagramSocket s,String tag,long timeoutMs) throws Exception {
		long end=System.currentTimeMillis()+timeoutMs;
		while(System.currentTimeMillis()<end) {
			DatagramPacket p=new DatagramPacket(new byte[2048],2048);
			try {
				s.receive(p);
			} catch(SocketTimeoutException e) {
				continue;
			}
			if(new String(p.getData(),0,p.getLength(),StandardCharsets.ISO_8859_1).startsWith(tag)) return p;
		}
		return null;
	}

	/** Ticks the app, up to 1.2 s of its clock, while reading frames from the access point, until one with the tag comes. */
	protected byte[] sent(String tag) throws Exception {
		for(int i=0;i<120;i++) {
			DatagramPacket p=receive(ap,tag,20);
			if(p!=null) return java.util.Arrays.copyOf(p.getData(),p.getLength());
			tick(10);
		}
		return null;
	}

	/** Empties what the app has sent so far. */
	protected void drain() throws Exception {
		Thread.sleep(50);
		while(receive(ap,"",30)!=null) {}
	}

	/** Sends a frame to the app from the access point and lets the app handle it. */
	protected void reply(byte[] frame,BooleanSupplier handled) throws Exception {
		ap.send(new DatagramPacket(frame,frame.length,appAddress,appPort));
		waitFor(handled);
	}

	protected static byte[] frame(String tag,int len) {
		byte[] b=new byte[len];
		byte[] t=tag.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(t,0,b,0,t.length);
		return b;
	}

	protected static void putInt(byte[] b,int off,int v) {
		for(int i=0;i<4;i++) b[off+i]=(byte)(v>>(8*i));
	}

	protected static void putFloat(byte[] b,int off,float f) {
		putInt(b,off,Float.floatToIntBits(f));
	}

	protected static int getInt(byte[] b,int off) {
		return (b[off]&0xff)|((b[off+1]&0xff)<<8)|((b[off+2]&0xff)<<16)|(b[off+3]<<24);
	}

	protected static float getFloat(byte[] b,int off) {
		return Float.intBitsToFloat(getInt(b,off));
	}

	/** Whether the app has shown a toast with this text. */
	protected boolean hinted(int resId) {
		return ShadowToast.showedToast(ys.getString(resId));
	}

	/** The dialog shown last. */
	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the dialog shown last and lets the app handle it. */
	protected static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String lastUrl() {
		return shadowOf(ui.webView).getLastLoadedUrl();
	}

	/** Calls the app's JavaScript interface as the map page does, on a thread of WebView's with no Looper. */
	protected void page(String method,Object... args) throws Exception {
		Object js=shadowOf(ui.webView).getJavascriptInterface("android");
		for(Method m:js.getClass().getDeclaredMethods()) {
			if(m.getName().equals(method)) {
				m.setAccessible(true);
				for(int i=0;i<args.length;i++) {		// the page's numbers and strings as the method takes them
					Class<?> t=m.getParameterTypes()[i];
					if(t==int.class) args[i]=((Number)args[i]).intValue();
					if(t==float.class) args[i]=((Number)args[i]).floatValue();
					if(t==double.class) args[i]=((Number)args[i]).doubleValue();
					if(t==String.class) args[i]=String.valueOf(args[i]);
				}
				Throwable[] thrown={null};
				Thread webView=new Thread(()->{
					try {
						m.invoke(js,args);
					} catch(Throwable e) {
						thrown[0]=e;
					}
				});
				webView.start();
				webView.join();
				if(thrown[0]!=null) throw new AssertionError(method+" on WebView's thread",thrown[0]);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new NoSuchMethodException(method);
	}
}
