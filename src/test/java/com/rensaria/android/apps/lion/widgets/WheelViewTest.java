/*
 * Checks how WheelView turns calls and touches into item changes. setUp puts a wheel of four
 * items, A to D, in a 200-pixel-wide layout, records every onChanged call into changes, and idles
 * the main looper so the wheel is laid out. itemHeight is a fifth of that height. touch sends a
 * down event, up to four moves and an up event, then advances the looper clock so scrolling and
 * snapping finish before the next check.
 */
package com.rensaria.android.apps.lion.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rensaria.android.R;
import com.rensaria.android.apps.lion.widgets.adapters.ArrayWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private WheelView wheel;
	/** Each onChanged call as "old>new". */
	private final List<String> changes = new ArrayList<String>();
	private int itemHeight;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		wheel = new WheelView(activity);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[] { "A", "B", "C", "D" },
				R.layout.wheel_view_txt_item, R.id.wheel_text_view));
		wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
		FrameLayout root = new FrameLayout(activity);
		root.addView(wheel, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		// The tests treat a fifth of the wheel's height as one item's height and offset touches
		// from the centre by it.
		itemHeight = wheel.getHeight() / 5;
	}

	/** Sends a touch from y0 to y1 (the same place: a tap) lasting ms, then lets the wheel settle. */
	private void touch(float y0, float y1, long ms) {
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		// A tap sends no moves. A drag sends four moves evenly spaced in y and timed at fifths of
		// ms, so the up event at ms comes after the last move.
		for (int i = 1; i <= 4 && y0 != y1; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / 5, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 4, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 50, y1, 0));
		// Advancing the clock by three seconds lets any fling and snap-back animation run to the
		// end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void setCurrentItemReportsEachChangeOnceAndIgnoresOtherIndices() {
		// Setting 2 twice reports once. Indices 4 and -1 fall outside the four items and are
		// ignored. The animated move from 2 to 0 reports each step, 2>1 and then 1>0.
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(4);
		wheel.setCurrentItem(-1);
		wheel.setCurrentItem(0, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, wheel.getCurrentItem());
		assertEquals("[0>2, 2>1, 1>0]", changes.toString());
	}

	@Test
	public void tapDragAndFlingTurnTheWheelItemByItemUnlessDisabled() {
		float centre = wheel.getHeight() / 2f;
		touch(centre + itemHeight, centre + itemHeight, 50);
		// Starting from item 1, a tap three items below would reach index 4, past D, so no change
		// is reported.
		touch(centre + 3 * itemHeight, centre + 3 * itemHeight, 50);
		assertEquals("tap below, then past the last item", "[0>1]", changes.toString());
		// A slow drag up by two items moves from 1 to 3.
		touch(centre, centre - 2 * itemHeight, 1000);
		assertEquals("drag up two items", 3, wheel.getCurrentItem());
		// A 40 ms drag down flings the wheel back to 0, reporting each item it passes.
		touch(centre, centre + 2 * itemHeight, 40);
		assertEquals("fling down", "[0>1, 1>2, 2>3, 3>2, 2>1, 1>0]", changes.toString());
		wheel.setEnabled(false);
		// While disabled, the tap below centre is ignored and the wheel stays at 0.
		touch(centre + itemHeight, centre + itemHeight, 50);
		assertEquals(0, wheel.getCurrentItem());
	}
}
