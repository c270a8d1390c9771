/*
 * Draws plain text wrapped to the view's width without using a Layout object. Every setter that
 * can move a line break calls textChanged, which marks the cached lines stale and requests layout
 * and a redraw. onMeasure then breaks the text at the measured width so it can count lines for the
 * height. onDraw breaks the text again only if the real width differs from the width the lines
 * were made for. A colour change only redraws, because it cannot move a break.
 */
package com.rensaria.android.apps.lion.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Text view that wraps its text at word boundaries into as many lines as fit the width, shows at
 * most maxLines of them and ends the last shown line with the ellipsis when the text goes on.
 */
public class TextViewMultilineEllipse extends View {

	private final TextPaint mPaint;
	private String mText = "";
	private String mEllipsis = "...";
	/** 0 or less means no limit */
	private int mMaxLines = 0;

	private final List<String> mLines = new ArrayList<String>();
	/**
	 * This is the width mLines was computed for; -1 never equals a real width, so it forces a
	 * rebreak on the next draw.
	 */
	private int mLinesWidth = -1;

	public TextViewMultilineEllipse(Context context) {
		super(context);
		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				context.getResources().getDisplayMetrics()));
	}

	public void setText(String text) {
		mText = text;
		textChanged();
	}

	public void setEllipsis(String ellipsis) {
		mEllipsis = ellipsis;
		textChanged();
	}

	public void setMaxLines(int maxLines) {
		mMaxLines = maxLines;
		textChanged();
	}

	public void setTextSize(int unit, float size) {
		mPaint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
		textChanged();
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	private void textChanged() {
		mLinesWidth = -1;
		requestLayout();
		invalidate();
	}

	/**
	 * Splits the text into lines no wider than width, breaking at the last space that fits (or
	 * inside a word longer than a line) and at each newline.
	 */
	private void breakLines(int width) {
		mLines.clear();
		mLinesWidth = width;
		// With no room no lines are kept, so the view measures as padding only.
		if (width <= 0) {
			return;
		}
		int len = mText.length();
		int start = 0;
		boolean cut = false;
		while (start < len) {
			// Reaching the limit with text still left means the last kept line must end with the
			// ellipsis.
			if (mMaxLines > 0 && mLines.size() == mMaxLines) {
				cut = true;
				break;
			}
			int newline = mText.indexOf('\n', start);
			int end = (newline < 0) ? len : newline;
			// breakText counts how many characters fit in the width. Taking at least 1 keeps the
			// loop moving even when not one glyph fits: at a 10 px width with a 12 px glyph,
			// breakText returns 0 and the line still takes one character.
			int stop = start + Math.max(1, mPaint.breakText(mText, start, end, true, width, null));
			if (stop < end) {
				// Backs up to the last space at or before the fit point. For "hello world", if 8
				// characters fit, stop is 8, the space is at 5 and the line is "hello". When no
				// space lies after start, the word is split where it stops fitting.
				int space = mText.lastIndexOf(' ', stop);
				if (space > start) {
					stop = space;
				}
			}
			mLines.add(mText.substring(start, Math.min(stop, end)));
			start = Math.min(stop, end);
			// Only the one space or newline at the break is skipped, so it does not open the next
			// line; further spaces stay.
			if (start < len && (mText.charAt(start) == ' ' || mText.charAt(start) == '\n')) {
				start++;
			}
		}
		if (cut) {
			String last = mLines.get(mLines.size() - 1);
			// This is the room left for text once the ellipsis is placed. If the ellipsis alone is
			// wider than the line, no text is kept and only the ellipsis shows.
			float room = width - mPaint.measureText(mEllipsis);
			int fit = (room > 0) ? mPaint.breakText(last, true, room, null) : 0;
			// trim removes the space a word break may leave before the ellipsis.
			mLines.set(mLines.size() - 1, last.substring(0, fit).trim() + mEllipsis);
		}
	}

	private int getLineHeight() {
		// Rounded up so that rounding down never makes lines overlap.
		return (int) Math.ceil(mPaint.getFontSpacing());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int hPad = getPaddingLeft() + getPaddingRight();
		if (widthMode != MeasureSpec.EXACTLY) {
			// Without an exact width, the view asks for the whole text on one line plus padding.
			// AT_MOST caps this at the parent's size, and the text then wraps at that cap.
			int textWidth = (int) Math.ceil(mPaint.measureText(mText)) + hPad;
			width = (widthMode == MeasureSpec.AT_MOST) ? Math.min(width, textWidth) : textWidth;
		}
		// The lines are broken here, not only in onDraw, because the height below depends on how
		// many lines there are.
		breakLines(width - hPad);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			// For example, 3 lines at a font spacing of 16.4 px take ceil(16.4) = 17 px each, so
			// 51 px plus top and bottom padding.
			int textHeight = mLines.size() * getLineHeight() + getPaddingTop() + getPaddingBottom();
			height = (heightMode == MeasureSpec.AT_MOST) ? Math.min(height, textHeight) : textHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width != mLinesWidth) {
			breakLines(width);
		}
		// ascent is negative, so subtracting it places the first baseline so that the tallest
		// glyphs start at the top padding.
		float y = getPaddingTop() - mPaint.ascent();
		for (String line : mLines) {
			canvas.drawText(line, getPaddingLeft(), y, mPaint);
			y += getLineHeight();
		}
	}
}
