/*
 * Draws a wheel picker and turns vertical drags into item changes. An adapter supplies the count,
 * texts, colour and text size. Item height comes from the text size and sets both the measured
 * height, five items tall, and how far a drag must go per step. Touch handling builds up the
 * finger's travel, moves through setCurrentItem and tells scroll listeners at the start and end of
 * a gesture. Item changes made by dragging reach no listener directly.
 */
package com.zalravo.component.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zalravo.component.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the current item sits in the middle, marked by a band and bold text,
 * with its neighbours above and below. Dragging up moves to the following items, dragging down to
 * the earlier ones, one item per item height dragged; a cyclic wheel wraps at both ends.
 */
public class WheelView extends View {
	/**
	 * Five rows, so two items are drawn above and two below the current one.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int BAND_COLOR = 0x3300A0E0;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean isCyclic;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastTouchY;
	/**
	 * Finger travel since the last step, in pixels, positive when the finger moves up; it always
	 * stays under one item height.
	 */
	private float dragged;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Goes back to item 0, and asks for a new layout because the new adapter's text size changes
	 * the height.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap on a cyclic wheel and are clamped on the others.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			// Example with 10 items: -1 becomes 9 and 12 becomes 2, because Java's % keeps the
			// dividend's sign, and adding count before the second % handles that.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Redraws only when the item really changes.
		if (index != currentItem) {
			currentItem = index;
			invalidate();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private float getTextSizePx() {
		int sp = viewAdapter == null ? WheelViewAdapter.DEFAULT_TEXT_SIZE : viewAdapter.getTextSize();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}

	/** The height one item takes, and how far a drag goes to move one item. */
	private int getItemHeight() {
		// Example: 24 sp on a display with density 1 is 24 px, giving (int) 43.2 = 43 px per item.
		return (int) (getTextSizePx() * 1.8f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 43-px items the wheel asks for 215 px plus padding; resolveSize lets a parent's
		// exact or limiting size override that.
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BAND_COLOR);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

		paint.setTextSize(getTextSizePx());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(viewAdapter.getTextColor());
		// Shifting the baseline by half of ascent plus descent centres the text vertically on each
		// row's middle.
		float baseline = -(paint.ascent() + paint.descent()) / 2f;
		int half = VISIBLE_ITEMS / 2;
		for (int offset = -half; offset <= half; offset++) {
			int index = currentItem + offset;
			if (isCyclic) {
				// On a cyclic wheel the rows near the ends show items from the other end.
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				// On a non-cyclic wheel, rows beyond the first or last item stay empty.
				continue;
			}
			paint.setTypeface(offset == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			// Rows one and two away from the middle are drawn with alpha 195 and 135.
			paint.setAlpha(offset == 0 ? 255 : 255 - 60 * Math.abs(offset));
			canvas.drawText(viewAdapter.getItemText(index).toString(), centerX,
					centerY + offset * itemHeight + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			dragged = 0;
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the gesture, so vertical moves reach
				// the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up makes the value positive, which steps to later items.
			dragged += lastTouchY - event.getY();
			lastTouchY = event.getY();
			int itemHeight = getItemHeight();
			// The cast truncates toward zero, so both directions step only by whole items: with
			// 43-px items, 100 px up moves 2 items and keeps 14 px, and -50 px moves back 1 item
			// and keeps -7 px.
			int items = (int) (dragged / itemHeight);
			if (items != 0) {
				dragged -= items * itemHeight;
				setCurrentItem(currentItem + items);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel counts as an end too, so every started drag gets a finished call.
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
