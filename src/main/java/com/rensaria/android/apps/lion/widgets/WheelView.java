/*
 * Shows adapter item views stacked around currentItem, shifted down by scrollingOffset pixels, and
 * turns them with touch. Drags call doScroll directly. Flings and animated setCurrentItem calls
 * drive the Scroller, whose position the animator runnable polls each frame and hands to doScroll
 * as deltas. doScroll makes the item nearest the centre current and reports each change. When
 * motion ends, justify animates the remaining offset back to zero. Item views are created once per
 * index and cached; they are measured and laid out here by hand because they are never attached as
 * children.
 */
package com.rensaria.android.apps.lion.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.rensaria.android.apps.lion.widgets.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker, like a slot-machine wheel. The adapter's item views are stacked and the
 * current item sits in the middle; dragging, flinging or tapping an item turns the wheel, which
 * always comes to rest with one item centred. Every change of the current item is reported to the
 * changing listeners.
 */
public class WheelView extends View {

	/** Items the wheel shows when its height is not fixed by the layout */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * These durations are in milliseconds: one for an animated setCurrentItem and one for the snap
	 * back to centre.
	 */
	private static final int SCROLL_DURATION = 400;
	private static final int JUSTIFY_DURATION = 200;
	/**
	 * ARGB colour of the band drawn over the centre slot after the items, so it tints the current
	 * item.
	 */
	private static final int CENTER_BAND_COLOR = 0x30FFFFFF;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int itemHeight = 0;
	/** Pixels the items are moved down from their resting place around currentItem */
	private int scrollingOffset = 0;

	/** Item views by index, laid out at the current width; parent only serves inflation */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final LinearLayout itemsParent;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final int touchSlop;
	/**
	 * This is the scroller Y seen at the previous frame. It is reset to 0 whenever a scroll
	 * starts, because every scroll here starts at 0.
	 */
	private int lastScrollerY;
	private float lastTouchY;
	private boolean dragging;
	/**
	 * Set from the start of a drag, fling or animation until justify finds the offset at zero. It
	 * lets an animated setCurrentItem to the item already current still run and end a scroll in
	 * progress.
	 */
	private boolean scrollingPerformed;
	private final Paint centerPaint = new Paint();

	/** Position of this wheel among its siblings (e.g. a tumbler row) and the row view holding it */
	private int index = -1;
	private View parentView;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/**
	 * Each frame moves the items by how far the scroller's Y changed since the last frame. When
	 * the scroller is done, or doScroll force-finished it at an end of the list, justify snaps to
	 * centre; that may post this runnable again.
	 */
	private final Runnable animator = new Runnable() {
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollerY;
			lastScrollerY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		centerPaint.setColor(CENTER_BAND_COLOR);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				scrollingPerformed = true;
				// The fling starts at 0 with only vertical velocity. The wide bounds never stop
				// it; the one-item slack in doScroll stops it at either end of the list.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				runAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int h = getItemHeight();
				int currentTop = (getHeight() - h) / 2 + scrollingOffset;
				// With a 250 px view and 50 px items, the centre slot's top is 100 at offset 0. A
				// tap at y 180 gives floor(80 / 50) = 1, the next item. A tap at y 60 gives -1,
				// the previous item.
				int tapped = currentItem + (int) Math.floor((e.getY() - currentTop) / h);
				if (tapped < 0 || tapped >= getItemsCount()) {
					return false;
				}
				setCurrentItem(tapped, true);
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		// The current index is kept; callers move it with setCurrentItem afterwards.
		stopAnimation();
		scrollingOffset = 0;
		scrollingPerformed = false;
		itemViews.clear();
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item, turning the wheel to it when animated. An index outside the
	 * adapter's items is ignored.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		if (animated) {
			// Items move down for a positive distance, so going to a higher index needs a negative
			// one. From item 2 to 5 with 40 px items and offset 0, the distance is (2 - 5) * 40 =
			// -120. Subtracting the offset also cancels any partial drag.
			int distance = (currentItem - index) * getItemHeight() - scrollingOffset;
			if (distance != 0 || scrollingPerformed) {
				animateScroll(distance, SCROLL_DURATION);
			}
		} else {
			// A jump without animation first stops any running motion, so the animator cannot move
			// the wheel away again.
			stopAnimation();
			scrollingOffset = 0;
			changeCurrentItem(index);
			scrollingPerformed = false;
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		if (listener != null) {
			changingListeners.add(listener);
		}
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setParent(View parent) {
		this.parentView = parent;
	}

	private int getItemsCount() {
		return (viewAdapter == null) ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Height of one item: the first item's height at the current width. Asked for only while the
	 * adapter has items.
	 */
	private int getItemHeight() {
		if (itemHeight == 0) {
			// The value stays cached until the adapter or the size changes, since both reset it to
			// 0. Every item is drawn and hit-tested as if it were this tall.
			itemHeight = getItemView(0).getMeasuredHeight();
		}
		return itemHeight;
	}

	private View getItemView(int i) {
		View view = itemViews.get(i);
		if (view == null) {
			// No convertView is passed, so each index gets its own view. The cache keeps every
			// index ever shown until setViewAdapter clears it.
			view = viewAdapter.getItem(i, null, itemsParent);
			itemViews.put(i, view);
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The item is measured again when the wheel width changes or the item asked for a layout.
		// Before the first layout the width is 0, so an unspecified width is used and items still
		// report their natural size.
		if (view.getWidth() != width || view.isLayoutRequested()) {
			// the item layouts wrap their height
			int widthSpec = (width > 0) ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the first VISIBLE_ITEMS items are measured to choose the wanted width.
		int shown = Math.min(getItemsCount(), VISIBLE_ITEMS);
		int widest = 0;
		for (int i = 0; i < shown; i++) {
			widest = Math.max(widest, getItemView(i).getMeasuredWidth());
		}
		int width = Math.max(getSuggestedMinimumWidth(), widest + getPaddingLeft() + getPaddingRight());
		// With 40 px items and no padding the wheel asks for 200 px; resolveSize lets an exact or
		// smaller size from the parent win.
		int height = Math.max(getSuggestedMinimumHeight(),
				(shown > 0 ? getItemHeight() * VISIBLE_ITEMS : 0) + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Items are measured again at the new width when next used, so the cached height must be
		// read afresh.
		itemHeight = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		int centerTop = (getHeight() - h) / 2;
		int top = centerTop + scrollingOffset;
		// Only items that can be on screen are drawn: the whole items that fit above and below the
		// current one, plus one each side for partial items. With a 200 px view, 40 px items and
		// offset 0, top is 80, so items current-3 to current+4 are drawn, clamped to the list.
		int first = Math.max(0, currentItem - top / h - 1);
		int last = Math.min(count - 1, currentItem + (getHeight() - top) / h + 1);
		for (int i = first; i <= last; i++) {
			canvas.save();
			canvas.translate(getPaddingLeft(), top + (i - currentItem) * h);
			getItemView(i).draw(canvas);
			canvas.restore();
		}
		canvas.drawRect(0, centerTop, getWidth(), centerTop + h, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		int action = event.getActionMasked();
		// A touch stops any running animation so the finger takes over from where the items are.
		if (action == MotionEvent.ACTION_DOWN) {
			stopAnimation();
			lastTouchY = event.getY();
			dragging = false;
			// Keeps a surrounding list from taking the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dy = event.getY() - lastTouchY;
			// Movement under touchSlop is not a drag, so a tap can still reach onSingleTapUp
			// without moving the wheel.
			if (!dragging && Math.abs(dy) > touchSlop) {
				dragging = true;
				scrollingPerformed = true;
			}
			if (dragging) {
				// Only the whole pixels used are added to lastTouchY, so the fractions carry over
				// into the next move.
				int delta = (int) dy;
				lastTouchY += delta;
				doScroll(delta);
			}
		}
		// The detector sees every event so it can recognise flings and taps alongside the manual
		// drag handling.
		gestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			// A fling or a tap has started its own movement; otherwise snap to the nearest item.
			if (scroller.isFinished()) {
				justify();
			}
		}
		return true;
	}

	/**
	 * Moves the items down by delta pixels. The item nearest the centre becomes the current one;
	 * past the first or last item the wheel gives at most one item of slack.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		int h = getItemHeight();
		scrollingOffset += delta;
		// Rounding picks the item whose slot is nearest the centre. With 40 px items and an offset
		// of 25, the wheel has moved more than half an item down, so the item above becomes
		// current and the offset becomes 25 - 40 = -15.
		int pos = currentItem - Math.round((float) scrollingOffset / h);
		pos = Math.max(0, Math.min(count - 1, pos));
		scrollingOffset -= (currentItem - pos) * h;
		// At the ends pos is clamped, so the offset could keep growing. It is capped at one item
		// height and any fling is stopped, after which justify pulls the wheel back.
		if (Math.abs(scrollingOffset) > h) {
			scrollingOffset = (scrollingOffset > 0) ? h : -h;
			scroller.forceFinished(true);
		}
		changeCurrentItem(pos);
		invalidate();
	}

	private void changeCurrentItem(int pos) {
		// Listeners hear only real changes, in the order they were added, with the old and new
		// index.
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, pos);
			}
		}
	}

	private void animateScroll(int distance, int duration) {
		scrollingPerformed = true;
		scroller.startScroll(0, 0, 0, distance, duration);
		runAnimation();
	}

	private void runAnimation() {
		lastScrollerY = 0;
		// Removing first ensures only one animator is ever posted.
		removeCallbacks(animator);
		postOnAnimation(animator);
	}

	private void stopAnimation() {
		removeCallbacks(animator);
		scroller.forceFinished(true);
	}

	/** Brings the nearest item back to the centre, or ends the movement when it is there. */
	private void justify() {
		if (scrollingOffset != 0) {
			animateScroll(-scrollingOffset, JUSTIFY_DURATION);
		} else {
			scrollingPerformed = false;
		}
	}
}
