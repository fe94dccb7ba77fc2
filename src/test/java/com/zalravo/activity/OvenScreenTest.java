/*
 * Shared Robolectric tests for the oven screens. Each test opens a screen online against the
 * device stub, then clicks a control or pushes an 8-byte state frame. It then checks the hex of
 * the control frame the device received and the drawable resource ids the screen now shows. Every
 * frame starts with 0x71 and ends with 0x5A; in control frames the command is byte 1, with its
 * arguments after it. The idle frame from stateHex is where every test starts, so expected values
 * such as 180 degrees and 30 minutes trace back to it, and each subclass supplies its own screen.
 */
package com.zalravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.zalravo.R;
import com.zalravo.component.wheelview.WheelView;


import org.junit.Test;

import stubs.DeviceStub;

/**
 * What the three ovens do; they share one layout, one protocol and one behaviour: each oven's
 * test extends this.
 */
public abstract class OvenScreenTest extends DeviceScreenTest {

	/** Power on, lid down, idle, Celsius step 18 (180), 30 minutes, no menu, fan 0, motor off. */
	@Override
	protected String stateHex() {
		// Byte 1 (0x12 = 18) is the temperature step, drawn as digits 1 8 0. Byte 2 (0x1E = 30) is
		// the minutes, whose tens digit 3 stateFrameRedrawsTheFields checks.
		return "71121E400000005A";
	}

	@Test
	public void powerTogglesOnAcknowledgement() {
		// The frame reports power on, so the power button starts on its normal image.
		Activity a = openOnline();
		assertEquals(R.drawable.oven_onoff_noraml, image(a, R.id.onoff_item));
		// Command 0x02 turns the oven off. The pressed power, time and temperature images are how
		// the off state shows, as a power-off state frame also draws it. No frame is pushed: the
		// images change once the write is reported, which click waits for through settle.
		assertEquals("710200000000005A", click(a, R.id.onoff_item));
		assertEquals(R.drawable.oven_onoff_pressed, image(a, R.id.onoff_item));
		assertEquals(R.drawable.oven_time_pressed, image(a, R.id.time_set_item));
		assertEquals(R.drawable.oven_temper_set_pressed, image(a, R.id.temper_set_item));
		// Command 0x01 turns it back on and the two setting buttons return to their selectors.
		assertEquals("710100000000005A", click(a, R.id.onoff_item));
		assertEquals(R.drawable.oven_onoff_noraml, image(a, R.id.onoff_item));
		assertEquals(R.drawable.oven_time_set_selector, image(a, R.id.time_set_item));
		assertEquals(R.drawable.oven_temper_set_selector, image(a, R.id.temper_set_item));
	}

	@Test
	public void rotisserieMotorAnimationStartsAndStops() {
		Activity a = openOnline();
		// The motor has one toggle command, 0x06, for both directions; only the screen's image
		// tells the two clicks apart.
		assertEquals("710600000000005A", click(a, R.id.zd_item));
		assertEquals(R.drawable.oven_zd_anim, image(a, R.id.zd_item));
		// The drawable is kept so the same instance can be checked to stop running after the
		// second click, not only that the image changed.
		AnimationDrawable motor = (AnimationDrawable) ((ImageView) a.findViewById(R.id.zd_item)).getDrawable();
		assertTrue(motor.isRunning());
		assertEquals("710600000000005A", click(a, R.id.zd_item));
		assertEquals(R.drawable.oven_zd0, image(a, R.id.zd_item));
		assertFalse(motor.isRunning());
	}

	@Test
	public void fanSpeedCyclesOneTwoThreeOne() {
		Activity a = openOnline();
		// Command 0x09 carries the fan level in byte 2. From fan 0 the levels go 1, 2, 3 and then
		// wrap from 3 back to 1 rather than to 0.
		assertEquals("710901000000005A", click(a, R.id.speed_item));
		assertEquals(R.drawable.o1, image(a, R.id.speed_level_item));
		assertEquals("710902000000005A", click(a, R.id.speed_item));
		assertEquals(R.drawable.o2, image(a, R.id.speed_level_item));
		assertEquals("710903000000005A", click(a, R.id.speed_item));
		assertEquals(R.drawable.o3, image(a, R.id.speed_level_item));
		assertEquals("710901000000005A", click(a, R.id.speed_item));
		assertEquals(R.drawable.o1, image(a, R.id.speed_level_item));
	}

	@Test
	public void startAndPauseSendTheSameCommand() {
		Activity a = openOnline();
		// Start and pause are both command 0x0A. The start background is normal while working and
		// pressed while idle, the same way the state frames draw it.
		assertEquals("710A00000000005A", click(a, R.id.start_item));
		assertEquals(R.drawable.oven_start_normal, background(a, R.id.start_item));
		assertEquals("710A00000000005A", click(a, R.id.start_item));
		assertEquals(R.drawable.oven_start_pressed, background(a, R.id.start_item));
	}

	@Test
	public void menuGridChoiceSendsItsIndexAndShowsItsPresets() {
		Activity a = openOnline();
		// The menu window's content holds the grid.
		View grid = popup(a, R.id.menu_item).findViewById(R.id.menu_gv_item);
		// Grid position 6 sends command 0x20 with byte 2 = 7, the one-based menu number. It then
		// shows that menu's presets: 180 degrees, 15 minutes drawn as 1 and 5 with the minute
		// icon, and fan 2.
		assertEquals("712007000000005A", pick(grid, 6));
		assertEquals(R.drawable.oven_type_7, image(a, R.id.type_item));
		assertDigits(a, R.drawable.o1, R.drawable.o8, R.drawable.o0);
		assertEquals(R.drawable.oven_wd18, background(a, R.id.wd_bg_item));
		assertEquals(R.drawable.o1, image(a, R.id.c1_item));
		assertEquals(R.drawable.o5, image(a, R.id.c0_item));
		assertEquals(R.drawable.oven_m_icon, image(a, R.id.time_type_item));
		assertEquals(R.drawable.o2, image(a, R.id.speed_level_item));
		assertEquals(R.drawable.speed_2_anim, image(a, R.id.speed_ani_item));

		// There are 20 menus. The chosen one shows its normal icon, while the others, like the
		// first, show pressed.
		ListAdapter adapter = ((GridView) grid).getAdapter();
		assertEquals(20, adapter.getCount());
		assertEquals(R.drawable.oven_menu_7_normal, icon(adapter.getView(6, null, (GridView) grid)));
		assertEquals(R.drawable.oven_menu_1_pressed, icon(adapter.getView(0, null, (GridView) grid)));
		// latestPopup is still the grid window, so its cancel control is reachable from there.
		PopupWindow window = latestPopup();
		window.getContentView().findViewById(R.id.cancel_item).performClick();
		assertFalse(window.isShowing());

		// A later state frame redraws the temperature from the device; with step 18 the background
		// stays oven_wd18.
		push(a, stateHex()); // the device's state for the recipe's 180
		assertEquals(R.drawable.oven_wd18, background(a, R.id.wd_bg_item));
	}

	@Test
	public void presetWheelsResetEachOtherAndDoneSendsHoursOrMinutes() {
		Activity a = openOnline();
		// The minute wheel opens at 30, the minutes in the idle frame.
		View window = popup(a, R.id.preset_item);
		WheelView hour = (WheelView) window.findViewById(R.id.hour_item);
		WheelView min = (WheelView) window.findViewById(R.id.min_item);
		assertEquals(30, min.getCurrentItem());
		// Moving one wheel zeroes the other, so a preset is either whole hours or minutes.
		drag(hour, 2);
		assertEquals(0, min.getCurrentItem());
		// Command 0x07 carries hours in byte 2; c0 then shows 2 with the hour icon.
		assertEquals("710702000000005A", click(window, R.id.done_item));
		assertEquals(R.drawable.o2, image(a, R.id.c0_item));
		assertEquals(R.drawable.oven_h_icon, image(a, R.id.time_type_item));

		// Reopening starts the hour wheel at the hours just sent.
		window = popup(a, R.id.preset_item);
		hour = (WheelView) window.findViewById(R.id.hour_item);
		assertEquals(2, hour.getCurrentItem());
		drag((WheelView) window.findViewById(R.id.min_item), 5);
		assertEquals(0, hour.getCurrentItem());
		// Minutes go in byte 3 with byte 2 zero, so 5 minutes is 0x05 there, shown with the minute
		// icon.
		assertEquals("710700050000005A", click(window, R.id.done_item));
		assertEquals(R.drawable.o5, image(a, R.id.c0_item));
		assertEquals(R.drawable.oven_m_icon, image(a, R.id.time_type_item));
	}

	@Test
	public void cookTimerPopupSendsMinutes() {
		Activity a = openOnline();
		// The cook timer has no hour wheel. Its minute wheel starts at 0 despite the 30 minutes in
		// the frame: drag checks that 15 items up lands on 15.
		View window = popup(a, R.id.time_set_item);
		assertEquals(View.GONE, window.findViewById(R.id.hour_item).getVisibility());
		drag((WheelView) window.findViewById(R.id.min_item), 15);
		// Command 0x05 carries the minutes in byte 2: 15 is 0x0F, drawn as 1 and 5.
		assertEquals("71050F000000005A", click(window, R.id.done_item));
		assertEquals(R.drawable.o1, image(a, R.id.c1_item));
		assertEquals(R.drawable.o5, image(a, R.id.c0_item));
	}

	@Test
	public void temperaturePopupSendsCelsiusTableValue() {
		Activity a = openOnline();
		View window = popup(a, R.id.temper_set_item);
		WheelView wheel = (WheelView) window.findViewById(R.id.min_item);
		// Celsius step 18 opens the wheel at item 15. Two items up is 200, sent by command 0x03 as
		// 0xC8 and drawn over oven_wd20.
		assertEquals(15, wheel.getCurrentItem());
		drag(wheel, 2);
		assertEquals("7103C8000000005A", click(window, R.id.done_item));
		assertDigits(a, R.drawable.o2, R.drawable.o0, R.drawable.o0);
		assertEquals(R.drawable.oven_wd20, background(a, R.id.wd_bg_item));
	}

	@Test
	public void stateFrameRedrawsTheFields() {
		Activity a = openOnline();
		assertDigits(a, R.drawable.o1, R.drawable.o8, R.drawable.o0);
		assertEquals(R.drawable.oven_wd18, background(a, R.id.wd_bg_item));
		assertEquals(R.drawable.o3, image(a, R.id.c1_item));

		// Fahrenheit step 8, hours, motor on and turning, 2 h, menu 7, fan 3, working
		push(a, "71A80240E7F0005A");
		// The digits keep 180 while the background changes to oven_wd10 and the unit images switch
		// to Fahrenheit. Byte 2 = 2 draws 0 and 2 with the hour icon.
		assertDigits(a, R.drawable.o1, R.drawable.o8, R.drawable.o0);
		assertEquals(R.drawable.oven_wd10, background(a, R.id.wd_bg_item));
		assertEquals(R.drawable.oven_c_normal, image(a, R.id.c_itme));
		assertEquals(R.drawable.oven_f_pressed, image(a, R.id.f_item));
		assertEquals(R.drawable.o0, image(a, R.id.c1_item));
		assertEquals(R.drawable.o2, image(a, R.id.c0_item));
		assertEquals(R.drawable.oven_h_icon, image(a, R.id.time_type_item));
		assertEquals(R.drawable.oven_type_7, image(a, R.id.type_item));
		assertEquals(R.drawable.o3, image(a, R.id.speed_level_item));
		assertEquals(R.drawable.speed_3_anim, image(a, R.id.speed_ani_item));
		assertEquals(R.drawable.oven_start_normal, background(a, R.id.start_item));
		assertEquals(R.drawable.oven_zd_anim, image(a, R.id.zd_item));
		assertEquals(R.drawable.oven_onoff_noraml, image(a, R.id.onoff_item));

		// Celsius step 12, 45 minutes, power off, no menu, fan 0, idle, motor off
		push(a, "710C2D000000005A");
		// Step 0x0C = 12 draws 1 2 0 over oven_wd12, and 0x2D = 45 minutes draws 4 and 5. Power
		// off shows the pressed power and time images, as after the 0x02 command.
		assertDigits(a, R.drawable.o1, R.drawable.o2, R.drawable.o0);
		assertEquals(R.drawable.oven_wd12, background(a, R.id.wd_bg_item));
		assertEquals(R.drawable.oven_c_pressed, image(a, R.id.c_itme));
		assertEquals(R.drawable.oven_f_normal, image(a, R.id.f_item));
		assertEquals(R.drawable.o4, image(a, R.id.c1_item));
		assertEquals(R.drawable.o5, image(a, R.id.c0_item));
		assertEquals(R.drawable.oven_m_icon, image(a, R.id.time_type_item));
		assertEquals(R.drawable.oven_type_1, image(a, R.id.type_item));
		assertEquals(R.drawable.o0, image(a, R.id.speed_level_item));
		assertEquals(R.drawable.oven_speed0, image(a, R.id.speed_ani_item));
		assertEquals(R.drawable.oven_start_pressed, background(a, R.id.start_item));
		assertEquals(R.drawable.oven_zd_close, image(a, R.id.zd_item));
		assertEquals(R.drawable.oven_onoff_pressed, image(a, R.id.onoff_item));
		assertEquals(R.drawable.oven_time_pressed, image(a, R.id.time_set_item));
	}

	@Test
	public void errorsReplaceTheTimeAndHideItsUnit() {
		Activity a = openOnline();
		// Byte 5 = 0x08 replaces the time with E and 1 and hides the unit icon.
		push(a, "71121E400008005A");
		assertEquals(R.drawable.oe, image(a, R.id.c1_item));
		assertEquals(R.drawable.o1, image(a, R.id.c0_item));
		assertEquals(View.GONE, a.findViewById(R.id.time_type_item).getVisibility());
		// Byte 5 = 0x04 shows code 2, still with no unit icon.
		push(a, "71121E400004005A");
		assertEquals(R.drawable.o2, image(a, R.id.c0_item));
		assertEquals(View.GONE, a.findViewById(R.id.time_type_item).getVisibility());
		// With both bits set (0x0C), code 2 is the one shown.
		push(a, "71121E40000C005A");
		assertEquals(R.drawable.oe, image(a, R.id.c1_item));
		assertEquals(R.drawable.o2, image(a, R.id.c0_item));
		// Clearing byte 5 brings back the 30 minutes and the unit icon.
		push(a, "71121E400000005A");
		assertEquals(R.drawable.o3, image(a, R.id.c1_item));
		assertEquals(View.VISIBLE, a.findViewById(R.id.time_type_item).getVisibility());
	}

	@Test
	public void stateFrameLocksControls() {
		Activity a = openOnline();
		// While the lid is up, the power button sends nothing. The null check below shows the menu
		// click opened no popup either.
		push(a, "71121EC00000005A"); // lid up
		assertNothingSent(a, R.id.onoff_item);
		a.findViewById(R.id.menu_item).performClick();
		// While the oven is working, neither menu nor preset opens a popup.
		push(a, "71121E400080005A"); // working
		a.findViewById(R.id.menu_item).performClick();
		a.findViewById(R.id.preset_item).performClick();
		assertNull(latestPopup());

		// The blanked display draws zeros, oven_wd0 and fan level 0 even though the frame carries
		// a fan speed. The fan and temperature controls do nothing.
		push(a, "71121E406001005A"); // display blanked, fan 3 in the frame
		assertDigits(a, R.drawable.o0, R.drawable.o0, R.drawable.o0);
		assertEquals(R.drawable.oven_wd0, background(a, R.id.wd_bg_item));
		assertEquals(R.drawable.o0, image(a, R.id.speed_level_item));
		assertNothingSent(a, R.id.speed_item);
		a.findViewById(R.id.temper_set_item).performClick();
		assertNull(latestPopup());

		// With power off, even the motor toggle sends nothing.
		push(a, "71121E000000005A"); // power off
		assertNothingSent(a, R.id.zd_item);
	}

	@Test
	public void fahrenheitUsesTheFahrenheitTables() {
		Activity a = openOnline();
		// In Fahrenheit the temperature wheel opens at item 5. One item up sends 0x5A while the
		// digits show 200 over oven_wd11, so the sent value and the display both come from the
		// Fahrenheit tables.
		push(a, "71081E408000005A"); // Fahrenheit step 8: 180, wheel position 5
		View window = popup(a, R.id.temper_set_item);
		WheelView wheel = (WheelView) window.findViewById(R.id.min_item);
		assertEquals(5, wheel.getCurrentItem());
		drag(wheel, 1);
		assertEquals("71035A000000005A", click(window, R.id.done_item));
		assertDigits(a, R.drawable.o2, R.drawable.o0, R.drawable.o0);
		assertEquals(R.drawable.oven_wd11, background(a, R.id.wd_bg_item));

		// The same menu 7 presets 360 over oven_wd20 here, against 180 over oven_wd18 in Celsius.
		assertEquals("712007000000005A", pick(popup(a, R.id.menu_item).findViewById(R.id.menu_gv_item), 6));
		assertDigits(a, R.drawable.o3, R.drawable.o6, R.drawable.o0);
		assertEquals(R.drawable.oven_wd20, background(a, R.id.wd_bg_item));
	}

	/**
	 * Works like click, but for a grid item. The control frames are counted first, so get(sent) is
	 * the first frame after the item click; it then waits for that frame and settles.
	 * performItemClick passes no view, only the position as both position and id.
	 */
	private String pick(View grid, int position) {
		int sent = device.payloads(BaseActivity.CMD_CONTROL).size();
		((GridView) grid).performItemClick(null, position, position);
		waitForFrames(BaseActivity.CMD_CONTROL, sent + 1);
		settle();
		return DeviceStub.hex(device.payloads(BaseActivity.CMD_CONTROL).get(sent));
	}

	/**
	 * settle leaves about 250 ms for a frame to arrive; the count must not grow in that time.
	 */
	private void assertNothingSent(Activity a, int viewId) {
		int sent = device.payloads(BaseActivity.CMD_CONTROL).size();
		a.findViewById(viewId).performClick();
		settle();
		assertEquals(sent, device.payloads(BaseActivity.CMD_CONTROL).size());
	}

	/**
	 * Clicks the control, runs the looper, and requires the newest popup to be showing before
	 * returning its content view.
	 */
	private static View popup(Activity a, int viewId) {
		a.findViewById(viewId).performClick();
		idle();
		PopupWindow window = latestPopup();
		assertTrue(window.isShowing());
		return window.getContentView();
	}

	/** Drags the wheel up by whole items (the ovens' wheels use 26 sp text). */
	private static void drag(WheelView wheel, int items) {
		// One item is 26 sp times 1.8, truncated to whole pixels. If 26 sp were 26 px, that is 46,
		// and two items move from y 2000 to 1907, one pixel past 92.
		int itemHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26,
				wheel.getResources().getDisplayMetrics()) * 1.8f);
		int from = wheel.getCurrentItem();
		touch(wheel, MotionEvent.ACTION_DOWN, 2000);
		touch(wheel, MotionEvent.ACTION_MOVE, 2000 - items * itemHeight - 1);
		touch(wheel, MotionEvent.ACTION_UP, 2000 - items * itemHeight - 1);
		// The wheel must land exactly on the target item, so a change to the wheel's item height
		// fails here.
		assertEquals(from + items, wheel.getCurrentItem());
	}

	private static void touch(WheelView wheel, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Events go straight to onTouchEvent at x = 10, with down and event time both now.
		wheel.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	/**
	 * t2, t1 and t0 are the hundreds, tens and units digit images of the temperature, such as 1 8
	 * 0 for 180.
	 */
	private static void assertDigits(Activity a, int t2, int t1, int t0) {
		assertEquals(t2, image(a, R.id.t2_item));
		assertEquals(t1, image(a, R.id.t1_item));
		assertEquals(t0, image(a, R.id.t0_item));
	}

	/**
	 * Reads the menu icon's resource id from a view made by the grid adapter's getView.
	 */
	private static int icon(View item) {
		return shadowOf(((ImageView) item.findViewById(R.id.menu_img_item)).getDrawable()).getCreatedFromResId();
	}
}
