/*
 * Drives ProductShoppingActivity through the Snap pick under Robolectric, from the shutter to the
 * history list and the search it opens. pickSnap builds the activity into the controller and
 * activity fields, selects gallery position 1 and recreates the preview surface, so it must run
 * before select, newSurface or snap, which all read activity. snap puts the JPEG into
 * PictureCameraShadow's static field and clicks the shutter, and each test then waits on a view or
 * a toast. PictureCameraShadow's static hold flag is shared across tests, so @After clears it
 * before pausing the controller. The last two tests call UserPreferences and CameraImageUtil
 * directly, without an activity.
 */
package com.rensaria.android.apps.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.iqengines.javaiqe.javaiqe;
import com.rensaria.android.AppTest;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.camera.CameraImageUtil;
import com.rensaria.android.apps.lion.query.domain.ImageSearchResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Snap: the launcher's Snap pick opens the camera; a picture (the JPEG the host's camera hands
 * over) is recognised by the stand-in service, its label searched on the server and kept in the
 * snap history, whose rows open a search for the label.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapTest extends AppTest {

	/**
	 * Stays null in tests that never call pickSnap, which is why pause() checks it before pausing.
	 */
	private ActivityController<ProductShoppingActivity> controller;
	private ProductShoppingActivity activity;

	/** Pausing lets the fragment release the camera, which CameraManager keeps across tests. */
	@After
	public void pause() {
		// hold is static, so it is cleared here so that a held picture from one test cannot hold
		// back the next test's picture.
		PictureCameraShadow.hold = false;
		if (controller != null) {
			controller.pause();
		}
	}

	@Test
	public void snapOfACameraListsItInHistoryAndSearchesIt() throws Exception {
		pickSnap();
		snap(jpeg(reference("camera")));
		ListView history = (ListView) activity.findViewById(R.id.scan_hist);
		// The list is filled after the recognition and search finish, so the assertions wait until
		// it is shown and has at least one row.
		waitFor(() -> shown(history) && history.getChildCount() > 0);
		assertEquals(1, history.getCount());
		assertEquals("camera", ((TextView) history.getChildAt(0).findViewById(R.id.product_desc)).getText().toString());
		// The count on the row matches the three products that the search opened below is expected
		// to list.
		assertEquals("# of products 3",
				((TextView) history.getChildAt(0).findViewById(R.id.product_label_from)).getText().toString());

		shadowOf(history).performItemClick(0);
		// Clicking the row only records the SearchActivity intent, with the label as
		// "search_text". Building the activity from that intent is what makes it run the search.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("camera", intent.getStringExtra("search_text"));
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView products = (ListView) search.findViewById(R.id.productPaneList);
		waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
		// Header rows are subtracted so that only product rows are counted.
		assertEquals(3, products.getCount() - products.getHeaderViewsCount());
	}

	@Test
	public void snapWithoutProductsOrLabelSaysSoAndReturnsToTheCamera() throws Exception {
		pickSnap();
		snap(jpeg(reference("headphones")));
		// The first picture is expected to get the no-product toast, and the history layout stays
		// hidden.
		waitFor(() -> "No Matching Product found".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown(activity.findViewById(R.id.scan_history_layout)));

		// The camera comes back to preview only when the surface is recreated, so a second shutter
		// click needs newSurface first.
		newSurface();
		// A flat grey 96x96 picture, which the test expects to get the no-image toast.
		Bitmap plain = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		plain.eraseColor(0xff808080);
		snap(jpeg(plain));
		waitFor(() -> "No Matching Image found".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown(activity.findViewById(R.id.processing_layout)));
		// the shutter comes back once the restarted camera's handler is ready
		waitFor(() -> shown(activity.findViewById(R.id.click_image)));
		assertTrue(activity.findViewById(R.id.click_image).isEnabled());
	}

	@Test
	public void failedRecognitionSaysSoAndReturnsToTheCamera() throws Exception {
		pickSnap();
		// One failing recogniser has query return null and the other has result return null. Each
		// is tried in turn against the same screen.
		javaiqe noQuery = new javaiqe("key", "secret") {
			@Override
			public IQEQuery query(File imgFile, String webhook, String extra, String deviceId, boolean json,
					String gpsAltitude, String gpsLongitude, String gpsLatitude) {
				return null; // the network failed
			}
		};
		javaiqe noResult = new javaiqe("key", "secret") {
			@Override
			public String result(String qid, boolean json) {
				return null;
			}
		};
		for (javaiqe failing : new javaiqe[] { noQuery, noResult }) {
			// Replaces the fragment's "iqe" field directly, so the field name must match the
			// fragment's field.
			ReflectionHelpers.setField(ProductShoppingActivity.fgMgr.findFragmentById(R.id.common_fragment), "iqe", failing);
			// The count is taken before snapping, so the wait sees a new toast and not the one
			// left by the previous pass.
			int toasts = ShadowToast.shownToastCount();
			snap(jpeg(reference("camera")));
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("Server Error, While searching", ShadowToast.getTextOfLatestToast());
			assertFalse(shown(activity.findViewById(R.id.processing_layout)));
			// Restarts the camera so that the next pass has a shutter to click.
			newSurface();
		}
	}

	/** The user leaves Snap while a picture is still coming, then comes back. */
	@Test
	public void cameraStartsAgainAfterLeavingSnapDuringAPicture() throws Exception {
		pickSnap();
		// With hold set, PictureCameraShadow keeps the picture delivery in held, and the test runs
		// it later, after leaving Snap.
		PictureCameraShadow.hold = true;
		snap(jpeg(reference("camera")));
		select(2);
		PictureCameraShadow.held.run();
		// newSurface's wait for the shutter is the check that the camera started again after the
		// late picture.
		select(1);
		newSurface(); // waits for the shutter, which the new handler shows once it has started
	}

	/** The user picks Scan while a picture is still coming; the picture restarts the camera. */
	@Test
	public void pictureComingAfterScanIsPickedLeavesNoDecoderRunning() throws Exception {
		// Decoder threads are counted first, so the late picture is checked for leaving no extra
		// decoder thread.
		long decoders = ScanTest.decodeThreads();
		pickSnap();
		PictureCameraShadow.hold = true;
		snap(jpeg(reference("camera")));
		select(0);
		PictureCameraShadow.held.run();
		// Lets pending handler work run, so any decoder thread the late picture would start has
		// had its chance before counting.
		ScanTest.settleHandlers();
		assertEquals(decoders, ScanTest.decodeThreads());
	}

	@Test
	public void snapHistoryListsTheNewestFirst() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// "laptop" is saved before "camera", so newest-first puts "camera" at index 0. Its product
		// count is the label length, 6.
		for (String label : new String[] { "laptop", "camera" }) {
			ImageSearchResponse snap = new ImageSearchResponse();
			snap.setDescription(label);
			snap.setTotalProdCount(label.length());
			snap.setImagePath("/files/" + label + ".jpg");
			UserPreferences.saveSnapHistory(snap, context);
		}
		// The history is one string with entries joined by "--", and each entry is parsed back by
		// ImageSearchResponse's string constructor.
		String[] entries = UserPreferences.getCurrentSnapHistory(context).split("--");
		assertEquals(2, entries.length);
		ImageSearchResponse newest = new ImageSearchResponse(entries[0]);
		assertEquals("camera", newest.getDescription());
		assertEquals(6, newest.getTotalProdCount());
		assertEquals("/files/camera.jpg", newest.getImagePath());
		// The saved date must be within a minute of now.
		assertTrue(Math.abs(newest.getDateAdded().getTime() - System.currentTimeMillis()) < 60000);
		assertEquals("laptop", new ImageSearchResponse(entries[1]).getDescription());
	}

	@Test
	public void decodeBytesKeepsAtLeastTheGivenPercent() {
		byte[] data = jpeg(Bitmap.createBitmap(400, 320, Bitmap.Config.ARGB_8888));
		// Each row holds a percent, the expected width and the expected height. The sizes are
		// halvings of 400x320. For 28%, a quarter (25%) would fall below 28, so a half is kept.
		// For 10%, an eighth (50x40, 12.5%) still stays at or above 10.
		int[][] expected = { { 100, 400, 320 }, { 50, 200, 160 }, { 28, 200, 160 }, { 10, 50, 40 } };
		for (int[] e : expected) {
			Bitmap bmp = CameraImageUtil.decodeBytes(data, e[0]);
			assertEquals(e[0] + "%", e[1] + "x" + e[2], bmp.getWidth() + "x" + bmp.getHeight());
		}
		// Empty bytes and bytes that are not an image both give null.
		assertNull(CameraImageUtil.decodeBytes(new byte[0], 28));
		assertNull(CameraImageUtil.decodeBytes("not a picture".getBytes(), 28));
	}

	/** Starts the app, picks Snap and creates the preview surface as the window would. */
	private void pickSnap() throws Exception {
		controller = Robolectric.buildActivity(ProductShoppingActivity.class).setup();
		activity = controller.get();
		// Gallery position 1 is the Snap pick.
		select(1);
		newSurface();
	}

	private void select(int pick) {
		((Gallery) activity.findViewById(R.id.rumblerGallery)).setSelection(pick);
		// Idling the main looper lets the gallery's selection callbacks run before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The window's part when the preview is shown again: the old surface goes, a new one comes,
	 * and the camera opens on it.
	 */
	private void newSurface() throws Exception {
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.common_surface);
		// No real window creates the surface, so the test fires the fake holder's callbacks
		// itself.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// Each callback sees the old surface destroyed before the new one is created, as on a
			// real redisplay.
			callback.surfaceDestroyed(holder);
			callback.surfaceCreated(holder);
		}
		waitFor(() -> shown(activity.findViewById(R.id.click_image)));
	}

	/** Takes a picture with the shutter; the camera hands over the given JPEG. */
	private void snap(byte[] jpeg) {
		// PictureCameraShadow hands this static JPEG to the picture callback when the shutter
		// takes a picture.
		PictureCameraShadow.jpeg = jpeg;
		activity.findViewById(R.id.click_image).performClick();
	}

	/** One of the recognition stand-in's reference pictures. */
	private static Bitmap reference(String label) {
		// Reference pictures are read from the directory in the iqe.refs system property,
		// stubs/iqe by default, as label.png.
		return BitmapFactory.decodeFile(new File(System.getProperty("iqe.refs", "stubs/iqe"), label + ".png").getPath());
	}

	private static byte[] jpeg(Bitmap picture) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
