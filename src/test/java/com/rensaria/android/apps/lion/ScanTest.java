/*
 * Drives the shop's Scan mode end to end under Robolectric. `pickScan` builds the activity, picks
 * Scan in the gallery and fires the preview surface callbacks by hand, then checks that the camera
 * is previewing. `scan` draws an EAN-13 code into an NV21 frame and feeds it through the shadow
 * camera's preview callback until the lookup either starts an activity or shows a toast.
 * `settleHandlers` and `decodeThreads` inspect live JVM threads to check that exactly one decoder
 * is added per capture handler. The controller is kept in a field so `@After` can pause it and let
 * the camera go.
 */
package com.rensaria.android.apps.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Gallery;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.rensaria.android.AppTest;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.camera.CameraManager;
import com.rensaria.android.apps.lion.camera.CaptureActivityHandler;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

/**
 * Scan: the launcher's Scan pick opens the camera; preview frames (NV21, fed as the host's camera
 * would) are decoded for EAN-13 barcodes, looked up on the server and opened in the details.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTest {

	private static final int W = 640, H = 480; // ShadowCamera's preview size
	private static final String TV = "7612340020018", TV_NAME = "Vistara 55-inch 4K LED TV";
	private static final String TV42 = "7612340020025", TV42_NAME = "Vistara 42-inch 1080p LED TV";

	private ActivityController<ProductShoppingActivity> controller;
	private ProductShoppingActivity activity;

	/** Pausing lets the fragment release the camera, which CameraManager keeps across tests. */
	@After
	public void pause() {
		controller.pause();
	}

	@Test
	public void scanOpensTheProductAndListsItInHistory() throws Exception {
		// The decoder count is taken before Scan is picked, because threads from earlier tests in
		// the same JVM may still be alive.
		long decoders = decodeThreads();
		pickScan();
		// The handler starts its threads asynchronously, so they are joined before counting;
		// otherwise the new decoder might not exist yet, or a quitting one might still be counted.
		settleHandlers();
		assertEquals("one decoder for the one handler", decoders + 1, decodeThreads());
		Intent details = scan(TV);
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The scanned product is the only result, so the details open at position 0.
		assertEquals(0, details.getIntExtra("selected_pos", -1));
		assertEquals(TV_NAME, DataStore.getInstance().getProductSearchResults().get(0).getName());

		// Tapping the status view swaps the camera view for the scan history list.
		activity.findViewById(R.id.status_view).performClick();
		ListView history = (ListView) activity.findViewById(R.id.scan_hist);
		assertTrue(shown(history));
		assertEquals(1, history.getCount());
		assertEquals(TV_NAME, ((ProductPaneItem) history.getItemAtPosition(0)).getName());
		// A history row opens the details again, just as a fresh scan does.
		shadowOf(history).performItemClick(0);
		assertEquals(ProductDetailsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blankFrameAsksForTheNextAndUnknownCodeFindsNothing() throws Exception {
		pickScan();
		// An all-zero frame is entirely black luma and holds no code. The decoder must answer it
		// by asking for another frame, or the scan that follows would never be decoded.
		frame(new byte[W * H * 3 / 2]);
		// A well-formed code the server does not know starts no activity, so `scan` returns null
		// and a toast appears instead.
		assertNull(scan("4006381333931"));
		assertEquals("No Product found", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.status_view).performClick();
		// After a failed lookup the history has nothing, so its empty text shows rather than the
		// list.
		assertTrue(shown(activity.findViewById(R.id.no_history_txt)));
	}

	@Test
	public void historyListsTheLatestScanFirst() throws Exception {
		pickScan();
		scan(TV);
		// Moving the gallery to pick 2 and back to 0 leaves Scan and re-enters it. The camera must
		// be ready again (`waitForCamera`) before the second scan.
		select(2);
		select(0);
		waitForCamera();
		scan(TV42);
		activity.findViewById(R.id.status_view).performClick();
		ListView history = (ListView) activity.findViewById(R.id.scan_hist);
		// Both lookups are kept, with the newer at row 0.
		assertEquals(2, history.getCount());
		assertEquals(TV42_NAME, ((ProductPaneItem) history.getItemAtPosition(0)).getName());
		assertEquals(TV_NAME, ((ProductPaneItem) history.getItemAtPosition(1)).getName());
	}

	/** Starts the app, picks Scan and creates the preview surface as the window would. */
	private void pickScan() throws Exception {
		controller = Robolectric.buildActivity(ProductShoppingActivity.class).setup();
		activity = controller.get();
		// Gallery pick 0 is Scan. `idle` inside `select` runs the posted selection handling, and
		// the camera spinner is then awaited.
		select(0);
		waitForCamera();
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.common_surface);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Robolectric never creates the surface on its own. Calling each registered callback's
		// `surfaceCreated` is what lets the fragment open the camera and start the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Opening the camera and starting the handler happen off the test thread, so the spinner
		// is awaited a second time before checking preview.
		waitForCamera();
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	/** Waits for the capture handlers' start and deferred quit threads to end. */
	static void settleHandlers() throws InterruptedException {
		// Matches any live thread with a stack frame inside a nested or anonymous class of
		// `CaptureActivityHandler`. Each join is capped at 10 seconds and does not fail on
		// timeout.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.stream(thread.getValue()).anyMatch(
					frame -> frame.getClassName().startsWith(CaptureActivityHandler.class.getName() + "$"))) {
				thread.getKey().join(10000);
			}
		}
	}

	/** Barcode decoding threads still running. */
	static long decodeThreads() {
		// Matching is on the simple class name, so any class named `DecodeThread` counts, in
		// whatever package.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getClass().getSimpleName().equals("DecodeThread")).count();
	}

	private void select(int pick) {
		((Gallery) activity.findViewById(R.id.rumblerGallery)).setSelection(pick);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The capture handler is ready once it hides the camera spinner. */
	private void waitForCamera() throws Exception {
		waitFor(() -> !shown(activity.findViewById(R.id.cam_pb)));
	}

	private static Camera camera() {
		// Reads the private `camera` field of the `CameraManager` singleton. That object is the
		// one the shadow camera's preview callback is registered on.
		return ReflectionHelpers.getField(CameraManager.get(), "camera");
	}

	private static void frame(byte[] nv21) {
		shadowOf(camera()).invokePreviewCallback(nv21);
	}

	/**
	 * Feeds frames showing the code until the decoder has taken one and its lookup has ended in
	 * a started activity (returned) or a toast (null). Frames that come while none is asked for
	 * are dropped.
	 */
	private Intent scan(String ean) throws Exception {
		byte[] nv21 = new byte[W * H * 3 / 2];
		// NV21 is a full-size luma plane (640 × 480 = 307200 bytes) followed by interleaved chroma
		// at half that size, 460800 bytes in all. Setting chroma to 128 makes the frame
		// colourless.
		Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
		BitMatrix bars = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 400, 160);
		// The code is centred in the frame. A 400 × 160 matrix gives left = 120 and top = 160.
		int left = (W - bars.getWidth()) / 2, top = (H - bars.getHeight()) / 2;
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int bx = x - left, by = y - top;
				// Pixels outside the matrix stay white, which gives the quiet zone around the
				// bars.
				boolean black = bx >= 0 && by >= 0 && bx < bars.getWidth() && by < bars.getHeight() && bars.get(bx, by);
				nv21[y * W + x] = (byte) (black ? 0 : 255);
			}
		}
		// The toast count is taken before feeding frames, so an earlier toast does not end the
		// wait at once.
		int toasts = ShadowToast.shownToastCount();
		waitFor(() -> {
			frame(nv21);
			return shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts;
		});
		// `getNextStartedActivity` consumes the intent, so a later `peekNextStartedActivity`
		// starts from empty again. It returns null when the lookup ended in a toast.
		return shadowOf(activity).getNextStartedActivity();
	}
}
