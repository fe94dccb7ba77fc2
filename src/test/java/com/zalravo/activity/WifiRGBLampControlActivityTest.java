/*
 * Runs LampScreenTest's inherited tests against WifiRGBLampControlActivity and adds checks for the
 * WY/RGB panel toggle, the eight colour buttons, the RGB brightness bar and state frames. Each
 * test calls openOnline first, then compares what click or release returns with an expected
 * eight-byte hex frame, or feeds a frame with push and reads views back.
 */
package com.zalravo.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.zalravo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiRGBLampControlActivityTest extends LampScreenTest {
	/**
	 * COLOURS, ICONS and SELECTED are parallel, so index i gives one button with its normal and
	 * selected drawable; the order also fixes the expected command byte 0x29 + i.
	 */
	private static final int[] COLOURS = { R.id.red_item, R.id.orange_item, R.id.yellow_item, R.id.green_item,
			R.id.bule_item, R.id.indigo_item, R.id.purple_item, R.id.colorful_item };
	private static final int[] ICONS = { R.drawable.rgb_red_icon, R.drawable.rgb_orange_icon,
			R.drawable.rgb_yellow_icon, R.drawable.rgb_green_icon, R.drawable.rgb_blue_icon, R.drawable.rgb_indigo_icon,
			R.drawable.rgb_purple_icon, R.drawable.rgb_colorful_icon };
	private static final int[] SELECTED = { R.drawable.rgb_red_selected, R.drawable.rgb_orange_selected,
			R.drawable.rgb_yellow_selected, R.drawable.rgb_green_selected, R.drawable.rgb_blue_selected,
			R.drawable.rgb_indigo_selected, R.drawable.rgb_purple_selected, R.drawable.rgb_colorful_selected };

	@Override
	protected Class<? extends Activity> screen() {
		return WifiRGBLampControlActivity.class;
	}

	@Override
	protected int entryId() {
		return R.id.rgb_lamp_item;
	}

	@Test
	public void panelSwitchesBetweenWyAndRgb() {
		Activity activity = openOnline();
		assertPanel(activity, R.string.wifi_wy_lable, View.VISIBLE, View.GONE);
		// The expected second byte alternates with each press: 0x14 going to the RGB panel, 0x13
		// going back to WY.
		assertEquals("711400000000005A", click(activity, R.id.rgb_wy_item));
		assertPanel(activity, R.string.wifi_rgb_lable, View.GONE, View.VISIBLE);
		assertEquals("711300000000005A", click(activity, R.id.rgb_wy_item));
		assertPanel(activity, R.string.wifi_wy_lable, View.VISIBLE, View.GONE);
	}

	@Test
	public void eachColourIsSentAndShowsSelectedAndTheChosenOneSendsNothing() {
		Activity activity = openOnline();
		for (int i = 0; i < COLOURS.length; i++) {
			// Red (i = 0) expects 7129..., and colorful (i = 7) expects 7130... since 0x29 + 7 =
			// 0x30; after each click only the clicked button may show its selected drawable.
			assertEquals(String.format("71%02X00000000005A", 0x29 + i), click(activity, COLOURS[i]));
			for (int j = 0; j < COLOURS.length; j++) {
				assertEquals(i == j ? SELECTED[j] : ICONS[j], image(activity, COLOURS[j]));
			}
		}
		// The loop ends with colorful_item chosen, so clicking it again must add nothing to the
		// sent count.
		int before = sentCount();
		activity.findViewById(R.id.colorful_item).performClick();
		assertNothingSentSince(before);
	}

	@Test
	public void rgbBrightnessGoesOnReleaseWithOffsetTwo() {
		Activity activity = openOnline();
		click(activity, R.id.close_item);
		// Brightness 40 must go out as 0x2A, which is 42 = 40 + 2.
		assertEquals("71312A000000005A", release(activity, R.id.rgb_seekbar_item, 40));
		assertEquals(R.drawable.wifi_heater_off, image(activity, R.id.close_item));
	}

	@Test
	public void rgbStateFrameShowsPanelColourAndBrightness() {
		Activity activity = openOnline();
		// Byte 6 is 0x2A, the value a release at 40 produced, and the bar must read 40, so the
		// offset is taken off again; only yellow_item shows selected.
		push(activity, "7143008000002A5A");
		assertPanel(activity, R.string.wifi_rgb_lable, View.GONE, View.VISIBLE);
		for (int j = 0; j < COLOURS.length; j++) {
			assertEquals(j == 2 ? SELECTED[j] : ICONS[j], image(activity, COLOURS[j]));
		}
		assertEquals(40, bar(activity, R.id.rgb_seekbar_item));
	}

	/** Byte 3 carries the RGB-panel flag (0x80) beside the timer minute. */
	@Test
	public void rgbPanelWithARunningTimerShowsTheMinute() {
		Activity activity = openOnline();
		// 0x9E in byte 3 is 0x80 plus 0x1E, and 0x1E is 30, the minutes in 01:30.
		push(activity, "7148219E0000025A");
		assertPanel(activity, R.string.wifi_rgb_lable, View.GONE, View.VISIBLE);
		assertEquals("01:30", text(activity, R.id.lamp_timeset_item));
	}

	/**
	 * The toggle's label is checked together with the two panel visibilities the caller pairs with
	 * it.
	 */
	private static void assertPanel(Activity activity, int label, int wy, int rgb) {
		assertEquals(activity.getString(label), text(activity, R.id.rgb_wy_item));
		assertEquals(wy, activity.findViewById(R.id.wy_view).getVisibility());
		assertEquals(rgb, activity.findViewById(R.id.rgb_view).getVisibility());
	}
}
