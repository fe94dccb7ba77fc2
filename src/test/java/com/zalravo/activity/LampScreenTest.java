/*
 * Holds the tests both lamp screens share. Subclasses supply screen() and entryId(), so every test
 * here runs once per subclass. A test opens the screen online and acts on a button, a seekbar or
 * the timer popup. It then reads back the control payload the device received and checks the
 * redrawn views; state changes go in through push(). Seekbar commands go out only on release, so
 * release() sends one deliberately, while sentCount() and assertNothingSentSince() prove a step
 * sent nothing. dial() recovers the knob position from what the dial view draws, so the dial and
 * the colour bar are compared on the same 0..302 scale.
 */
package com.zalravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zalravo.R;
import com.zalravo.component.wheelview.WheelView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import stubs.DeviceStub;

/**
 * What both lamp screens share (the RGB lamp's colour-temperature panel is the plain lamp's
 * screen). The stand-in reports the lamp on, no preset, brightness 8.
 */
public abstract class LampScreenTest extends DeviceScreenTest {

	@Override
	protected String stateHex() {
		// Brightness byte 0x0A = 10 is drawn as bar 8, by the same offset of two that the release
		// command adds.
		return "7140000000000A5A";
	}

	/** Online, and the login's state drawn. */
	@Override
	protected Activity openOnline() {
		final Activity activity = super.openOnline();
		// Polls until the power icon shows wifi_heater_off, the icon the on state draws. This
		// makes every test start from the drawn login state rather than the layout's defaults.
		waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return image(activity, R.id.close_item) == R.drawable.wifi_heater_off;
			}
		});
		return activity;
	}

	@Test
	public void powerTogglesOnAcknowledgement() {
		// While the lamp is on, the icon is wifi_heater_off and a press sends 0A. The next press,
		// made from the off layout with the grey top image, sends 09.
		Activity activity = openOnline();
		assertEquals(R.drawable.wifi_heater_off, image(activity, R.id.close_item));
		assertEquals("710A00000000005A", click(activity, R.id.close_item));
		assertEquals(R.drawable.wifi_heater_on, image(activity, R.id.close_item));
		assertEquals(R.drawable.wifi_lamp_top_grey, image(activity, R.id.top_img_item));
		assertEquals("710900000000005A", click(activity, R.id.close_item));
		assertEquals(R.drawable.wifi_heater_off, image(activity, R.id.close_item));
		assertEquals(R.drawable.wifi_lamp_top_icon, image(activity, R.id.top_img_item));
	}

	@Test
	public void lightModeToggles() {
		Activity activity = openOnline();
		assertEquals("711000000000005A", click(activity, R.id.lamp_light_mode_item));
		assertEquals(R.drawable.wifi_lamp_orager, background(activity, R.id.lamp_light_mode_item));
		assertEquals("711100000000005A", click(activity, R.id.lamp_light_mode_item));
		assertEquals(R.drawable.wifi_lamp_grey1, background(activity, R.id.lamp_light_mode_item));
	}

	@Test
	public void modeCyclesNightLightDiningGuestsAndSetsBrightness() {
		Activity activity = openOnline();
		// Season is pressed first, so the mode presses start with a season selected. Afterwards
		// season is greyed but keeps its spring label: choosing a mode clears only that highlight.
		click(activity, R.id.season_item);
		String[] sent = { "7105", "7106", "7107", "7105" };
		int[] labels = { R.string.wifi_lamp_xyd_label, R.string.wifi_lamp_jc_label, R.string.wifi_lamp_hk_label,
				R.string.wifi_lamp_xyd_label };
		// The bar position each mode press leaves. The third mode sets 126, which is sent as 0x80
		// by the offset of two.
		int[] brightness = { 0, 88, 126, 0 };
		for (int i = 0; i < sent.length; i++) {
			assertEquals(sent[i] + "00000000005A", click(activity, R.id.mode_item));
			assertEquals(activity.getString(labels[i]), text(activity, R.id.mode_item));
			assertEquals(R.drawable.wifi_lamp_orager, background(activity, R.id.mode_item));
			assertEquals(brightness[i], bar(activity, R.id.seekbar_item));
		}
		assertEquals(R.drawable.wifi_lamp_grey, background(activity, R.id.season_item));
		assertEquals(activity.getString(R.string.wifi_lamp_chun_lable), text(activity, R.id.season_item));
	}

	@Test
	public void seasonCyclesAndDialAndTextFollow() {
		Activity activity = openOnline();
		// Mode is pressed first, so the season presses must grey it. Each season fixes a point
		// where text, dial and bar agree: 3000k at 0, 4000k at 86, 5000k at 172, 6500k at 302.
		click(activity, R.id.mode_item);
		String[] sent = { "7101", "7102", "7103", "7104", "7101" };
		int[] labels = { R.string.wifi_lamp_chun_lable, R.string.wifi_lamp_xia_lable, R.string.wifi_lamp_qiu_lable,
				R.string.wifi_lamp_dong_lable, R.string.wifi_lamp_chun_lable };
		String[] kelvin = { "5000k", "6500k", "4000k", "3000k", "5000k" };
		int[] position = { 172, 302, 86, 0, 172 };
		for (int i = 0; i < sent.length; i++) {
			assertEquals(sent[i] + "00000000005A", click(activity, R.id.season_item));
			assertEquals(activity.getString(labels[i]), text(activity, R.id.season_item));
			assertEquals(R.drawable.wifi_lamp_orager, background(activity, R.id.season_item));
			assertEquals(kelvin[i], text(activity, R.id.prgoress_source_text_item));
			assertEquals(position[i], dial(activity));
			assertEquals(position[i], bar(activity, R.id.source_seekbar_item));
		}
		assertEquals(R.drawable.wifi_lamp_grey, background(activity, R.id.mode_item));
	}

	@Test
	public void colourTemperatureDialFollowsTheBarAndTheSplitGoesOnRelease() {
		Activity activity = openOnline();
		click(activity, R.id.season_item);
		int before = sentCount();
		((SeekBar) activity.findViewById(R.id.source_seekbar_item)).setProgress(150);
		assertEquals(150, dial(activity));
		assertEquals("4738k", text(activity, R.id.prgoress_source_text_item));
		assertNothingSentSince(before);

		// 150 / 302 rounds to 0.50: 64 warm and 64 cool of 128, and the bar snaps to 151.
		assertEquals("710800404000005A", release(activity, R.id.source_seekbar_item, 150));
		assertEquals(151, bar(activity, R.id.source_seekbar_item));
		assertEquals(151, dial(activity));
		assertEquals("4750k", text(activity, R.id.prgoress_source_text_item));
		// A colour picked on the bar is no season, so the season button goes grey.
		assertEquals(R.drawable.wifi_lamp_grey, background(activity, R.id.season_item));
	}

	@Test
	public void brightnessGoesOnReleaseWithOffsetTwo() {
		Activity activity = openOnline();
		int before = sentCount();
		((SeekBar) activity.findViewById(R.id.seekbar_item)).setProgress(126);
		assertNothingSentSince(before);
		assertEquals("711280000000005A", release(activity, R.id.seekbar_item, 126));
	}

	@Test
	public void timerPopupSendsTimeRefusesZeroAndCancelClears() {
		Activity activity = openOnline();
		// The timer button sends 0B as soon as it opens the popup. With both wheels left at zero,
		// done shows the toast, keeps the popup open and sends nothing. Hour 1 and minute 30 then
		// go out as 0C with bytes 01 1E.
		assertEquals("710B00000000005A", click(activity, R.id.lamp_timeset_item));
		PopupWindow popup = latestPopup();
		View window = popup.getContentView();
		int before = sentCount();
		window.findViewById(R.id.done_item).performClick();
		assertEquals(activity.getString(R.string.wifi_led_timeset_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		assertNothingSentSince(before);

		((WheelView) window.findViewById(R.id.hour_item)).setCurrentItem(1);
		((WheelView) window.findViewById(R.id.min_item)).setCurrentItem(30);
		assertEquals("710C000000011E5A", click(window, R.id.done_item));
		assertFalse(popup.isShowing());
		assertEquals("01:30", text(activity, R.id.lamp_timeset_item));
		assertEquals(R.drawable.wifi_lamp_orager, background(activity, R.id.lamp_timeset_item));

		// Reopening keeps the wheels where they were left. Cancel sends 0D and restores the plain
		// label and grey background.
		click(activity, R.id.lamp_timeset_item);
		window = latestPopup().getContentView();
		assertEquals(30, ((WheelView) window.findViewById(R.id.min_item)).getCurrentItem());
		assertEquals("710D00000000005A", click(window, R.id.cancel_item));
		assertEquals(activity.getString(R.string.wifi_lamp_time_set_lable), text(activity, R.id.lamp_timeset_item));
		assertEquals(R.drawable.wifi_lamp_grey1, background(activity, R.id.lamp_timeset_item));
	}

	@Test
	public void thirtySecondsTogglesAndClearsTheTimer() {
		Activity activity = openOnline();
		// The timer bytes 21 1E in this state draw 01:30. Switching the thirty-second mode on (0E)
		// clears that display, and 0F switches it off.
		push(activity, "7140211E00000A5A");
		assertEquals("01:30", text(activity, R.id.lamp_timeset_item));
		assertEquals("710E00000000005A", click(activity, R.id.lamp_30sec_set_item));
		assertEquals(R.drawable.wifi_lamp_orager, background(activity, R.id.lamp_30sec_set_item));
		assertEquals(activity.getString(R.string.wifi_lamp_time_set_lable), text(activity, R.id.lamp_timeset_item));
		assertEquals(R.drawable.wifi_lamp_grey1, background(activity, R.id.lamp_timeset_item));
		assertEquals("710F00000000005A", click(activity, R.id.lamp_30sec_set_item));
		assertEquals(R.drawable.wifi_lamp_grey1, background(activity, R.id.lamp_30sec_set_item));
	}

	@Test
	public void stateFrameRedrawsEveryField() {
		Activity activity = openOnline();
		// light mode, on, night light; timer 02:30 and 30 s; brightness 0x80 - 2
		push(activity, "7165A21E0000805A");
		assertEquals(R.drawable.wifi_lamp_orager, background(activity, R.id.lamp_light_mode_item));
		assertEquals(R.drawable.wifi_heater_off, image(activity, R.id.close_item));
		assertEquals(activity.getString(R.string.wifi_lamp_xyd_label), text(activity, R.id.mode_item));
		assertEquals(R.drawable.wifi_lamp_orager, background(activity, R.id.mode_item));
		assertEquals("02:30", text(activity, R.id.lamp_timeset_item));
		assertEquals(R.drawable.wifi_lamp_orager, background(activity, R.id.lamp_30sec_set_item));
		assertEquals(126, bar(activity, R.id.seekbar_item));

		// off, own colour temperature 64/128; timer cleared; brightness byte 0 leaves the bar
		push(activity, "718840004000005A");
		assertEquals(R.drawable.wifi_heater_on, image(activity, R.id.close_item));
		assertEquals(R.drawable.wifi_lamp_top_grey, image(activity, R.id.top_img_item));
		assertEquals(R.drawable.wifi_lamp_grey1, background(activity, R.id.lamp_light_mode_item));
		assertEquals(R.drawable.wifi_lamp_grey, background(activity, R.id.mode_item));
		assertEquals(activity.getString(R.string.wifi_lamp_time_set_lable), text(activity, R.id.lamp_timeset_item));
		assertEquals(R.drawable.wifi_lamp_grey1, background(activity, R.id.lamp_30sec_set_item));
		// 64 of 128 is half the scale, so the dial lands at 151 and the text at 4750k. That is the
		// same point the bar snaps to after a release at 150.
		assertEquals("4750k", text(activity, R.id.prgoress_source_text_item));
		assertEquals(151, dial(activity));
		assertEquals(126, bar(activity, R.id.seekbar_item));

		// 0x10 hides the light-mode button; autumn
		push(activity, "711300000000005A");
		assertEquals(View.GONE, activity.findViewById(R.id.lamp_light_mode_item).getVisibility());
		assertEquals(activity.getString(R.string.wifi_lamp_qiu_lable), text(activity, R.id.season_item));
		assertEquals("4000k", text(activity, R.id.prgoress_source_text_item));
		assertEquals(86, dial(activity));
	}

	@Test
	public void ownColourShareAbove128StopsAt6500kAndUnmarkedStatesAreIgnored() {
		Activity activity = openOnline();
		// Each of the first two pushes breaks one marker (72 at the start, 5B at the end), and the
		// text stays at 3000k. With both markers present, share byte FF, above 128, is held at the
		// 6500k end, position 302.
		push(activity, "72080000FF00005A");
		push(activity, "71080000FF00005B");
		assertEquals("3000k", text(activity, R.id.prgoress_source_text_item));
		push(activity, "71080000FF00005A");
		assertEquals("6500k", text(activity, R.id.prgoress_source_text_item));
		assertEquals(302, bar(activity, R.id.source_seekbar_item));
		assertEquals(302, dial(activity));
	}

	@Test
	public void controlsSendNothingOfflineAndTheTimerNeedsTheLampOn() {
		// Opening with the password "bad" stops at the wrong-password status. From there, power,
		// season and the brightness bar send nothing, and the bar is pulled back to 0.
		Activity activity = open(screen(), entryId(), DID, "bad");
		waitForStatus(activity, R.string.status_err_pwd_lable);
		int before = sentCount();
		activity.findViewById(R.id.close_item).performClick();
		activity.findViewById(R.id.season_item).performClick();
		((SeekBar) activity.findViewById(R.id.seekbar_item)).setProgress(50);
		assertEquals(0, bar(activity, R.id.seekbar_item));
		assertNothingSentSince(before);

		activity = openOnline();
		// State 71 80 draws the lamp off. The timer button must then not send its 0B or open
		// anything that sends.
		push(activity, "718000000000005A");
		before = sentCount();
		activity.findViewById(R.id.lamp_timeset_item).performClick();
		assertNothingSentSince(before);
	}

	/** Releases a seekbar at this progress and returns the command it sends. */
	protected String release(Activity activity, int seekbarId, int progress) {
		// The progress is set before counting. If setProgress itself sent a payload, it would fall
		// below index sent, and the payload read back is the release one. onStopTrackingTouch is
		// called directly, as a finger lift would.
		SeekBar bar = (SeekBar) activity.findViewById(seekbarId);
		bar.setProgress(progress);
		int sent = sentCount();
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitForFrames(BaseActivity.CMD_CONTROL, sent + 1);
		settle();
		return DeviceStub.hex(device.payloads(BaseActivity.CMD_CONTROL).get(sent));
	}

	protected int sentCount() {
		return device.payloads(BaseActivity.CMD_CONTROL).size();
	}

	protected void assertNothingSentSince(int before) {
		settle();
		assertEquals(before, sentCount());
	}

	protected static int bar(Activity activity, int viewId) {
		return ((SeekBar) activity.findViewById(viewId)).getProgress();
	}

	/** Where the dial's knob is drawn, as a position on the 0..302 scale of its 240-degree arc. */
	protected static int dial(Activity activity) {
		// The knob's drawn position is measured rather than any field, so this checks what the
		// user sees.
		View dial = activity.findViewById(R.id.sourceview_item);
		// Laying the view out at 200 by 200 puts its centre at (100, 100), the point the angle is
		// measured from.
		dial.layout(0, 0, 200, 200);
		Canvas canvas = new Canvas();
		dial.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// The last circle drawn is taken to be the knob, so the dial must draw it after any other
		// circles.
		ShadowCanvas.CirclePaintHistoryEvent knob = drawn.getDrawnCircle(drawn.getCirclePaintHistoryCount() - 1);
		double angle = Math.toDegrees(Math.atan2(knob.centerY - 100, knob.centerX - 100));
		// With y pointing down, the arc runs from 150° through −90° (straight up) to 30°. Adding
		// 270 mod 360 maps these to 60, 180 and 300. Subtracting 60 and scaling 240 degrees to 302
		// gives 0, 151 and 302.
		return (int) Math.round(((angle + 270) % 360 - 60) * 302 / 240);
	}
}
