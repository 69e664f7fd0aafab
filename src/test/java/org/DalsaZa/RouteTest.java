/*
 * Drives the route tools of the map page through Robolectric. Points are added with
 * page("Addpt",…) and a tool is picked with tool(radio id). Each test then checks the frames sent,
 * the javascript calls made on the map, and the SkywayPoint list in ui.pathSkyway. Upload, verify
 * and the per-point dialog count a point as confirmed only when an echoed $SETD matches it. Save
 * and load carry the list through a text file and OpenFileActivity.
 */
package org.DalsaZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.RenraRex.SkywayPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteTest extends MapAppTest {
	/**
	 * Adds one point per latitude, all at longitude 116.8, so the points differ only in latitude
	 * and pt(i) follows the order given here.
	 */
	void route(float... lat) throws Exception {
		for(float l:lat) page("Addpt",l,116.8f);
	}

	SkywayPoint pt(int i) {
		return ui.pathSkyway.getAt(i);
	}

	@Test
	public void uploadSendsOnePointPerCheckResendsAMismatchAndCountsUntilTheSizeIsReported() throws Exception {
		startAndLogin();
		route(40.01f,40.02f);
		tool(R.id.RadioButton04);
		List<byte[]> f=frames(510);
		assertEquals("$SETD:1",names(f));
		byte[] p=f.get(0);
		// A $SETD is 27 bytes: the float at 6 is the latitude, the float at 10 the longitude, and
		// the int at 14 is 100, the altitude every Addpt point starts with (the saved file shows
		// the same 100).
		assertEquals(27,p.length);
		assertEquals(40.01f,getFloat(p,6),0);
		assertEquals(116.8f,getFloat(p,10),0);
		assertEquals(100,getInt(p,14));
		// Sending marks point 0 with image state 1 on the map; echoing the unchanged frame moves
		// it to 2.
		assertTrue(urls().contains("javascript:setkywayptimg(0,1)"));
		send(p);
		assertEquals("javascript:setkywayptimg(0,2)",lastUrl());

		f=frames(510);
		assertEquals("$SETD:2",names(f));
		p=f.get(0).clone();
		p[14]++;					// the aircraft holds another altitude
		send(p);
		// A mismatching echo is not answered at once: no $SETD appears in frames(4*510), and only
		// the next call finds point 2 sent again.
		assertFalse(names(frames(4*510)).contains("$SETD"));
		f=frames(510);
		assertEquals("$SETD:2",names(f));
		// The exact echo sets point 2's m_iUpload to 2; with every point confirmed, $WPC follows.
		send(f.get(0));
		assertEquals(2,pt(1).m_iUpload);
		assertEquals("$WPC:2",names(frames(510)));
		// An $STP whose first stp argument equals the route size, 2, ends the job: no frame
		// follows and m_uploadSkyway drops to 0.
		send(stp(2,0,0,0));
		assertEquals("",names(frames(1020)));
		assertEquals(0,ui.m_uploadSkyway);
	}

	@Test
	public void verifyMarksEveryPointPendingAndEchoesConfirmThePointsTheAircraftHolds() throws Exception {
		startAndLogin();
		route(40.01f,40.02f);
		tool(R.id.RadioButton03);
		// Verifying sends $DNW at once (frames(0)) and sets the map image of both points to 0
		// before any answer comes, while each point's m_iUpload becomes 1.
		assertEquals("$DNW",names(frames(0)));
		assertEquals(Arrays.asList("javascript:setkywayptimg(0,0)","javascript:setkywayptimg(1,0)"),urls().subList(0,2));
		assertEquals(1,pt(0).m_iUpload);
		// setd numbers points from 1: number 2 confirms index 1 only, and point 0 stays pending.
		send(setd(2,40.02f,116.8f,100,0,0,0));
		assertEquals("javascript:setkywayptimg(1,2)",lastUrl());
		assertEquals(1,pt(0).m_iUpload);
		assertEquals(2,pt(1).m_iUpload);
		assertEquals("",names(frames(510)));	// verifying uploads nothing
	}

	@Test
	public void selectedPointUploadsEditsWithTheFirmwaresDialogAndDeletesAfterConfirm() throws Exception {
		startAndLogin();
		route(40.01f,40.02f,40.03f);
		// The Select dialog offers edit, upload and delete as items 0, 1 and 2. Item 1 sends only
		// the chosen point, numbered 2, and sets its image to 1.
		page("Select",1);
		shadowOf(dialog()).clickOnItem(1);
		ok();
		assertEquals("$SETD:2",names(frames(0)));
		assertEquals("javascript:setkywayptimg(1,1)",lastUrl());

		page("Select",1);
		ok();						// item 0, edit, is preselected
		// Until a firmware number is known, the edit dialog has CheckBoxXuanting and no spinnerV;
		// ticking the box gives panxuan 1.
		assertNull(dialog().findViewById(R.id.spinnerV));
		type(R.id.EditTextLat,"40.025");
		type(R.id.EditTextAlt,"120");
		dialog().findViewById(R.id.CheckBoxXuanting).performClick();
		ok();
		// Only the typed fields change: the longitude stays 116.8, and the map and the stored
		// point both get the new latitude and altitude.
		assertEquals("javascript:edtskywaypt(1,40.025,116.8)",lastUrl());
		assertEquals(40.025f,pt(1).latitude,0);
		assertEquals(120,pt(1).altitude);
		assertEquals(1,pt(1).panxuan);

		page("Select",1);			// a blank altitude: the point stays as it was, and a hint says so
		ok();
		type(R.id.EditTextLat,"40.5");
		type(R.id.EditTextAlt,"");
		ok();
		assertEquals(40.025f,pt(1).latitude,0);
		assertTrue(hinted(R.string.toast_notanumber));

		// An $STP from stp carrying 120910 sets ys.commAp.noVersion. From then on the dialog shows
		// spinnerV in place of the check box, and the chosen speed is stored in panxuan (200
		// here).
		send(stp(0,120910,0,0));
		assertEquals(120910,ys.commAp.noVersion);
		page("Select",1);
		ok();
		assertNull(dialog().findViewById(R.id.CheckBoxXuanting));
		((Spinner)dialog().findViewById(R.id.spinnerV)).setSelection(3);	// 8.0 m/s
		type(R.id.EditTextLng,"116.815");
		ok();
		assertEquals("javascript:edtskywaypt(1,40.025,116.815)",lastUrl());
		assertEquals(200,pt(1).panxuan);

		// Deleting needs a second confirmation. After the first ok the list still holds 3 points;
		// the second removes index 0 and moves the edited point to index 0.
		page("Select",0);
		shadowOf(dialog()).clickOnItem(2);
		ok();
		assertEquals(3,ui.pathSkyway.ptList.size());
		ok();						// the confirmation
		assertEquals("javascript:delskywaypt(0)",lastUrl());
		assertEquals(2,ui.pathSkyway.ptList.size());
		assertEquals(40.025f,pt(0).latitude,0);
	}

	@Test
	public void saveWritesALinePerPointAndLoadPicksTheFileAndRebuildsTheRoute() throws Exception {
		// A folder name taken from System.nanoTime keeps runs apart. The finally block restores
		// the default Locale and removes the files and the folder even when an assertion fails.
		File dir=new File("/mnt/sdcard/h4route"+System.nanoTime());
		File file=new File(dir,"r.rw"),shortFile=new File(dir,"s.rw");
		assertTrue(dir.mkdirs());
		Locale locale=Locale.getDefault();
		try {
			start();
			route(40.01f,40.02f);
			tool(R.id.RadioButton07);
			// Saving to a folder that does not exist creates nothing and gives
			// toast_routenotsaved.
			type(R.id.edittextpos,dir.getName()+"/missing/r");
			ok();
			assertTrue(hinted(R.string.toast_routenotsaved));
			Locale.setDefault(Locale.GERMANY);		// a decimal comma: the file keeps points
			tool(R.id.RadioButton07);
			type(R.id.edittextpos,dir.getName()+"/r");
			ok();
			// Each line holds the longitude, then the latitude with five decimals, then the
			// altitude and three zeros, ending in CRLF, whatever the default Locale.
			assertEquals("116.80000 40.01000 100 0 0 0\r\n116.80000 40.02000 100 0 0 0\r\n",
					new String(Files.readAllBytes(file.toPath()),StandardCharsets.US_ASCII));

			// A third point is added so that the load can be seen to replace the route rather than
			// add to it.
			route(40.03f);
			tool(R.id.RadioButton06);
			// Robolectric only records the started intent, so the test checks its target and
			// builds OpenFileActivity itself.
			Intent request=shadowOf(ys).getNextStartedActivityForResult().intent;
			assertEquals(OpenFileActivity.class.getName(),request.getComponent().getClassName());
			OpenFileActivity chooser=Robolectric.buildActivity(OpenFileActivity.class).setup().get();
			ListView list=chooser.findViewById(R.id.ListView01);
			// The chooser opens in the folder that holds dir, where no ".." entry is listed.
			// Inside dir, ".." is entry 0, and clicking it goes back up.
			assertEquals(-1,position(list,".."));
			click(list,dir.getName());
			click(list,"..");
			assertEquals(-1,position(list,".."));
			click(list,dir.getName());
			assertEquals(0,position(list,".."));
			click(list,"r.rw");
			// Picking a file finishes with RESULT_OK and puts the full path in the "filename"
			// extra.
			assertEquals(Activity.RESULT_OK,shadowOf(chooser).getResultCode());
			Intent result=shadowOf(chooser).getResultIntent();
			assertEquals(file.getPath(),result.getStringExtra("filename"));

			urls().clear();
			// Loading clears the map first, then adds each point back with the latitude before the
			// longitude, the reverse of the file's order; the 40.03 point is gone.
			shadowOf(ys).receiveResult(request,Activity.RESULT_OK,result);
			assertEquals(Arrays.asList("javascript:clearSkyway()","javascript:AddPt(40.01,116.8)","javascript:AddPt(40.02,116.8)"),urls());
			assertEquals(2,ui.pathSkyway.ptList.size());
			assertEquals(40.02f,pt(1).latitude,0);
			assertEquals(100,pt(1).altitude);

			// A line with only five fields is refused: the route and the map calls stay as they
			// were.
			Files.write(shortFile.toPath(),"116.8 40.5 1 0 0\r\n".getBytes());	// 18 bytes
			shadowOf(ys).receiveResult(request,Activity.RESULT_OK,new Intent().putExtra("filename",shortFile.getPath()));
			assertEquals(2,ui.pathSkyway.ptList.size());
			assertEquals(3,urls().size());

			// Fields split by two spaces are refused as well, and this time toast_routenotloaded
			// is shown.
			Files.write(shortFile.toPath(),"116.8  40.5 100 0 0 0\r\n".getBytes());	// a doubled space
			shadowOf(ys).receiveResult(request,Activity.RESULT_OK,new Intent().putExtra("filename",shortFile.getPath()));
			assertEquals(2,ui.pathSkyway.ptList.size());
			assertEquals(3,urls().size());
			assertTrue(hinted(R.string.toast_routenotloaded));
		} finally {
			Locale.setDefault(locale);
			file.delete();
			shortFile.delete();
			dir.delete();
		}
	}

	@Test
	public void deleteRouteClearsItAndTheMarkersOnlyAfterConfirm() throws Exception {
		start();
		route(40.01f,40.02f);
		// RadioButton05 asks for confirmation: cancel keeps both points, and ok empties the list
		// and clears the map.
		tool(R.id.RadioButton05);
		cancel();
		assertEquals(2,ui.pathSkyway.ptList.size());
		tool(R.id.RadioButton05);
		ok();
		assertEquals(0,ui.pathSkyway.ptList.size());
		assertEquals("javascript:clearSkyway()",lastUrl());
	}

	// Faults the jobs rest on.

	@Test
	public void echoConfirmsOnlyAPointOfTheRouteThatMatchesWithinTolerance() throws Exception {
		startAndLogin();
		route(40.01f,40.02f);
		tool(R.id.RadioButton03);
		// This frame carries point 0's coordinates, but number 3 lies past a two-point route, so
		// neither point is confirmed.
		send(setd(3,40.01f,116.8f,100,0,0,0));		// not a point of the route
		assertEquals(1,pt(0).m_iUpload);
		assertEquals(1,pt(1).m_iUpload);
		// Coordinates off by 0.0001 still confirm point number 1 (index 0), so the match allows at
		// least that much difference.
		send(setd(1,40.0101f,116.8001f,100,0,0,0));	// rounded by the aircraft
		assertEquals(2,pt(0).m_iUpload);
	}
}
