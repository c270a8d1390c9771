/*
 * Smoke test for launching the app. It builds the main activity with Robolectric, waits until the
 * category flipper shows its list, then lays the window out at 480 by 800 and renders it to a PNG.
 * Native graphics mode makes the drawing produce real pixels.
 */
package com.rensaria.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.rensaria.android.apps.lion.ProductShoppingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): builds the launcher as its host would, with the shopping server of
 * stubs/ up, waits for the first screen's categories, and writes a screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		final ProductShoppingActivity activity = Robolectric.buildActivity(ProductShoppingActivity.class)
				.setup().get();
		// The flipper switches to a ListView only once categories have come back from the server,
		// so this waits for the first request.
		waitFor(() -> ((ViewFlipper) activity.findViewById(R.id.categoryView)).getCurrentView() instanceof ListView);
		// Runs anything the category result posted in turn, so the drawing shows the settled list.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// Exact specs force a 480 by 800 size, whatever display the emulator reports.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative, so the file lands in target under the working directory, and that
		// folder must already exist.
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen written to " + file.getAbsolutePath());
	}
}
