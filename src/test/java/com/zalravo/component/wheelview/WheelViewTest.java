/*
 * Drives a WheelView holding NumericWheelAdapter items 0 to 23 through setCurrentItem and through
 * raw MotionEvents sent to onTouchEvent. A scrolling listener appends started and finished events
 * to events so the drag test can compare them.
 */
package com.zalravo.component.wheelview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalravo.component.wheelview.adapter.NumericWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
	private WheelView wheel;
	/**
	 * JUnit builds a new instance for each test, so events starts empty every time.
	 */
	private final StringBuilder events = new StringBuilder();

	@Before
	public void createWheel() {
		wheel = new WheelView(RuntimeEnvironment.getApplication());
		NumericWheelAdapter adapter = new NumericWheelAdapter(RuntimeEnvironment.getApplication(), 0, 23);
		adapter.setLabel(" h");
		wheel.setViewAdapter(adapter);
		wheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView w) {
				events.append("started ");
			}

			@Override
			public void onScrollingFinished(WheelView w) {
				events.append("finished " + w.getCurrentItem());
			}
		});
	}

	@Test
	public void cyclicWheelWrapsAndPlainWheelStopsAtItsEnds() {
		wheel.setCyclic(true);
		// With 24 items, 25 wraps to 25 - 24 = 1 and -1 wraps to 23; once the wheel is not cyclic,
		// 30 stops at 23 and -3 at 0.
		wheel.setCurrentItem(25);
		assertEquals(1, wheel.getCurrentItem());
		wheel.setCurrentItem(-1);
		assertEquals(23, wheel.getCurrentItem());

		wheel.setCyclic(false);
		wheel.setCurrentItem(30);
		assertEquals(23, wheel.getCurrentItem());
		wheel.setCurrentItem(-3);
		assertEquals(0, wheel.getCurrentItem());
	}

	@Test
	public void dragMovesOneItemPerItemHeightAndTellsListeners() {
		float itemHeight = wheel.getResources().getDisplayMetrics().scaledDensity * 24 * 1.8f;
		touch(MotionEvent.ACTION_DOWN, 500);
		// Each move goes one pixel past a whole number of item heights. Two items up selects 2,
		// and one item below the start selects 0. Only one started and one finished event are
		// expected across the gesture.
		touch(MotionEvent.ACTION_MOVE, 500 - 2 * itemHeight - 1);
		assertEquals(2, wheel.getCurrentItem());
		touch(MotionEvent.ACTION_MOVE, 500 + itemHeight + 1);
		assertEquals(0, wheel.getCurrentItem());
		touch(MotionEvent.ACTION_UP, 500 + itemHeight + 1);
		assertEquals("started finished 0", events.toString());
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}
}
