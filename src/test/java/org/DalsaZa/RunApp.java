package org.DalsaZa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app for a person to look at, not a test: left out of the test run, picked with
 * -Dtest=RunApp. Runs YSwifi for -Dseconds=N seconds of real time against the stand-in on this
 * machine, prints the data tab's texts and writes target/window.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	@Test
	public void run() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("netinfo",Context.MODE_PRIVATE).edit()
				.putString("APIP","127.0.0.1").putString("P2PDomain","127.0.0.1").commit();
		YSwifi ys=Robolectric.buildActivity(YSwifi.class).setup().get();
		// Each pass idles the main looper by the real time just passed, so posted and delayed work
		// runs at about wall-clock pace. The seconds system property defaults to 10.
		long last=System.currentTimeMillis();
		long end=last+1000L*Integer.getInteger("seconds",10);
		while(last<end) {
			Thread.sleep(5);
			long now=System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now-last));
			last=now;
		}
		// Robolectric's TabHost keeps every page shown: show only the data tab, as the device does
		ys.tabs.setCurrentTab(1);
		for(int id:new int[]{R.id.tab1,R.id.tab3,R.id.tab4,R.id.tab5})
			ys.findViewById(id).setVisibility(View.GONE);
		print((ViewGroup)ys.findViewById(R.id.tab2));
		View window=ys.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; in NATIVE graphics mode, draw fills it
		// with real pixels.
		Bitmap bitmap=Bitmap.createBitmap(window.getWidth(),window.getHeight(),Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		FileOutputStream out=new FileOutputStream("target/window.png");
		bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
		out.close();
		System.out.println("window: target/window.png");
	}

	/**
	 * Walks the view tree depth first and prints every TextView as its resource entry name and
	 * text.
	 */
	private static void print(ViewGroup group) {
		for(int i=0;i<group.getChildCount();i++) {
			View v=group.getChildAt(i);
			if(v instanceof ViewGroup) print((ViewGroup)v);
			else if(v instanceof TextView)
				System.out.println(v.getResources().getResourceEntryName(v.getId())+": "+((TextView)v).getText());
		}
	}
}
