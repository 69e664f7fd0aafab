package org.DalsaZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {
	@Test
	public void appStartsWithTabsViewsMapAndLogin() throws Exception {
		start();
		for(int i=4;i>=0;i--) {
			ys.tabs.setCurrentTab(i);
			assertEquals("tab"+(i+1),ys.tabs.getCurrentTabTag());
		}
		for(java.lang.reflect.Field f:UImvc.class.getFields())
			if(android.view.View.class.isAssignableFrom(f.getType())&&!f.getName().matches("rtspUrl|videoView|playButton|stopButton|buttonsave|buttonchuizhi"))
				assertNotNull(f.getName(),f.get(ui));
		assertEquals("file:///android_res/raw/index.html",lastUrl());
		tick(1000);
		assertNotNull(receive(ap,"$LOG",1000));
	}
}
