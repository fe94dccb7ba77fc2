/*
 * Holds the tests both LED screens share, run once per subclass that supplies the screen. A test
 * opens the screen online, clicks a control and compares the 8-byte control payload received with
 * the expected hex, then checks the redraw. Pushed state payloads and raw frames handed to
 * recvData cover the receive side. Further tests make sure that controls send nothing while the
 * light is off and that broken frames change nothing. They also cover network changes that end in
 * a new login.
 */
package com.zalravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.manager.IotManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.DeviceStub;

/**
 * What WiFiLedActivity and WiFiLedActivity1 share (same controls, same arrays). The device
 * starts switched on, no mode, slow, brightness 100.
 */
public abstract class LedScreenTest extends DeviceScreenTest {
	/**
	 * Each serves both as the click payload and, through push(), as a state payload. Pushing OFF
	 * draws the same off layout that clicking it does.
	 */
	protected static final String ON = "710000040000005A";
	protected static final String OFF = "710000080000005A";

	@Test
	public void powerSwitchesOffAndOn() {
		// While on, the icon is wifi_led_off_icon and the bar reads 100. Sending OFF draws
		// wifi_led_on_icon with the bar at 0. ON brings the bar to 250, not back to 100, and
		// lights auto green.
		Activity activity = openOnline();
		assertEquals(R.drawable.wifi_led_off_icon, image(activity, R.id.wifi_onoff_item));
		assertEquals(100, seekbar(activity).getProgress());

		assertEquals(OFF, click(activity, R.id.wifi_onoff_item));
		assertEquals(R.drawable.wifi_led_on_icon, image(activity, R.id.wifi_onoff_item));
		assertEquals(0, seekbar(activity).getProgress());

		assertEquals(ON, click(activity, R.id.wifi_onoff_item));
		assertEquals(R.drawable.wifi_led_off_icon, image(activity, R.id.wifi_onoff_item));
		assertEquals(250, seekbar(activity).getProgress());
		assertEquals(R.drawable.wifi_led_btn_green, background(activity, R.id.wifi_auto_item));
	}

	@Test
	public void brightnessIsSentOnRelease() {
		Activity activity = openOnline();
		SeekBar bar = seekbar(activity);
		// setProgress alone sends nothing. The release sends one payload with 250 as FA, and the
		// final count shows no second payload followed it.
		int sent = device.payloads(BaseActivity.CMD_CONTROL).size();
		bar.setProgress(250);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitForFrames(BaseActivity.CMD_CONTROL, sent + 1);
		assertEquals("7100FA100000005A", DeviceStub.hex(device.payloads(BaseActivity.CMD_CONTROL).get(sent)));
		assertEquals(sent + 1, device.payloads(BaseActivity.CMD_CONTROL).size());
	}

	@Test
	public void modesShowTheirIcon() {
		Activity activity = openOnline();
		// Buttons wifi_m1_item to wifi_m12_item are looked up by name. Each sends its number as
		// the second byte in two hex digits, so 10 becomes 0A, and each shows checked_mN_icon.
		// Auto (0D) then clears the mode image.
		for (int n = 1; n <= 12; n++) {
			assertEquals(String.format("71%02X00000000005A", n), click(activity, res(activity, "id", "wifi_m" + n + "_item")));
			assertEquals(res(activity, "drawable", "checked_m" + n + "_icon"), background(activity, R.id.wifi_led_m_item));
		}
		assertEquals(R.drawable.wifi_led_btn_grey, background(activity, R.id.wifi_auto_item));

		assertEquals("710D00000000005A", click(activity, R.id.wifi_auto_item));
		assertEquals(R.drawable.wifi_led_btn_green, background(activity, R.id.wifi_auto_item));
		assertEquals(R.drawable.wifi_led_none_bg, background(activity, R.id.wifi_led_m_item));
	}

	@Test
	public void speedCyclesSlowMidFast() {
		Activity activity = openOnline();
		// From slow, presses send 20, 30 and 10 in the second byte, wrapping back to slow.
		String[] sent = { "712000000000005A", "713000000000005A", "711000000000005A" };
		int[] texts = { R.string.wifi_led_mid_leble, R.string.wifi_led_fast_leble, R.string.wifi_led_slow_leble };
		int[] icons = { R.drawable.wifi_led_speed2, R.drawable.wifi_led_speed3, R.drawable.wifi_led_speed1 };
		for (int i = 0; i < 3; i++) {
			assertEquals(sent[i], click(activity, R.id.speed_status_item));
			assertSpeed(activity, texts[i], icons[i]);
		}
	}

	@Test
	public void timerPopupSendsTimeOrClearsIt() {
		Activity activity = openOnline();
		// The popup opens with 40 sent, and done with both wheels at zero is refused with the
		// toast. 7:30 goes out as 01 in the fourth byte with hour 07 and minute 1E (30) in the
		// sixth and seventh.
		assertEquals("714000000000005A", click(activity, R.id.time_item));
		PopupWindow popup = latestPopup();
		View window = popup.getContentView();
		window.findViewById(R.id.done_item).performClick();
		assertEquals(activity.getString(R.string.wifi_led_timeset_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());

		((WheelView) window.findViewById(R.id.hour_item)).setCurrentItem(7);
		((WheelView) window.findViewById(R.id.min_item)).setCurrentItem(30);
		assertEquals("7100000100071E5A", click(window, R.id.done_item));
		assertFalse(popup.isShowing());
		assertEquals("07:30", text(activity, R.id.time_item));

		// Reopening keeps 7 and 30 on the wheels. Cancel sends 80 and restores the timing label.
		click(activity, R.id.time_item);
		popup = latestPopup();
		window = popup.getContentView();
		assertEquals(7, ((WheelView) window.findViewById(R.id.hour_item)).getCurrentItem());
		assertEquals(30, ((WheelView) window.findViewById(R.id.min_item)).getCurrentItem());
		assertEquals("718000000000005A", click(window, R.id.cancel_item));
		assertFalse(popup.isShowing());
		assertEquals(activity.getString(R.string.wifi_led_timing_leble), text(activity, R.id.time_item));
	}

	@Test
	public void stateFrameRedrawsModeSpeedBrightnessPowerAndTimer() {
		Activity activity = openOnline();
		// In 71 35 7D 05 00 07 1E, the second byte draws mode 5 at fast speed. 0x7D = 125 sets the
		// bar, and 07 1E draw 07:30 with the pressed background.
		push(activity, "71357D0500071E5A");
		assertEquals(R.drawable.checked_m5_icon, background(activity, R.id.wifi_led_m_item));
		assertSpeed(activity, R.string.wifi_led_fast_leble, R.drawable.wifi_led_speed3);
		assertEquals(125, seekbar(activity).getProgress());
		assertEquals("07:30", text(activity, R.id.time_item));
		assertEquals(R.drawable.wifi_led_set_time_pressed, background(activity, R.id.time_item));

		// Second byte 8D draws auto green with no mode image. With zero timer bytes the timing
		// label returns.
		push(activity, "718D7D040000005A");
		assertEquals(R.drawable.wifi_led_btn_green, background(activity, R.id.wifi_auto_item));
		assertEquals(R.drawable.wifi_led_none_bg, background(activity, R.id.wifi_led_m_item));
		assertEquals(activity.getString(R.string.wifi_led_timing_leble), text(activity, R.id.time_item));

		push(activity, OFF);
		assertEquals(R.drawable.wifi_led_on_icon, image(activity, R.id.wifi_onoff_item));
		assertEquals(0, seekbar(activity).getProgress());
	}

	@Test
	public void whileSwitchedOffOnlyPowerIsSent() {
		Activity activity = openOnline();
		// Once OFF is pushed, moving the bar snaps it back to 0. Mode, auto, speed and timer
		// clicks open no popup, and the next payload the power click produces is ON.
		push(activity, OFF);
		seekbar(activity).setProgress(120);
		assertEquals(0, seekbar(activity).getProgress());
		int[] controls = { R.id.wifi_m3_item, R.id.wifi_auto_item, R.id.speed_status_item, R.id.time_item };
		for (int id : controls) {
			activity.findViewById(id).performClick();
		}
		assertNull(latestPopup());
		assertEquals(ON, click(activity, R.id.wifi_onoff_item));
	}

	@Test
	public void framesWithoutMarkersAreDroppedAndAFailedCommandGoesOffline() {
		Activity activity = openOnline();
		// Frames go straight to recvData. A state frame (01 07) whose payload ends in 5B rather
		// than 5A is dropped: no mode image, bar still 100. A 01 06 frame, the control command's
		// code, with the single payload byte FF switches the status to offline and draws the off
		// layout.
		IotManager.IotDataChangeListener screen = (IotManager.IotDataChangeListener) activity;
		screen.recvData(frame("0107", "0008", "7101FA040000005B"));
		idle();
		assertEquals(R.drawable.wifi_led_none_bg, background(activity, R.id.wifi_led_m_item));
		assertEquals(100, seekbar(activity).getProgress());

		screen.recvData(frame("0106", "0001", "FF"));
		idle();
		assertEquals(activity.getString(R.string.status_offline_lable), text(activity, R.id.status_item));
		assertEquals(R.drawable.wifi_led_on_icon, image(activity, R.id.wifi_onoff_item));
		assertEquals(0, seekbar(activity).getProgress());
	}

	@Test
	public void twoNetworkChangesBothReconnect() {
		Activity activity = openOnline();
		// Two network changes are sent back to back, then the network is switched; after 7000 ms
		// of idle time a second login must arrive and the status return to online. A later change
		// shows connecting at once and leads to a third login.
		sendNetworkChange();
		setNetwork(true, false);
		sendNetworkChange();
		idleFor(7000);
		waitForFrames(BaseActivity.CMD_LOGIN, 2);
		waitForStatus(activity, R.string.status_online_lable);

		setNetwork(false, true);
		sendNetworkChange();
		assertEquals(activity.getString(R.string.status_connecting_lable), text(activity, R.id.status_item));
		idleFor(7000);
		waitForFrames(BaseActivity.CMD_LOGIN, 3);
		waitForStatus(activity, R.string.status_online_lable);
	}

	private void assertSpeed(Activity activity, int textRes, int iconRes) {
		TextView speed = (TextView) activity.findViewById(R.id.speed_status_item);
		assertEquals(activity.getString(textRes), speed.getText().toString());
		Drawable icon = speed.getCompoundDrawables()[0];
		assertEquals(iconRes, shadowOf(icon).getCreatedFromResId());
		// A compound drawable with empty bounds would not be drawn, so a non-zero width shows the
		// bounds were set along with the icon.
		assertTrue(icon.getBounds().width() > 0);
	}


	/**
	 * Uses the same layout as FrameRulesTest: 41 5A, a two-byte command, a two-byte length, 75 0A,
	 * then the 16-byte device id field (7 bytes plus 9 zeros). The length is used as given and is
	 * not counted from the payload.
	 */
	private static byte[] frame(String cmd, String len, String payload) {
		return DeviceStub.hex("415A" + cmd + len + "750A" + "44455630303031" + "000000000000000000" + payload);
	}

	private static SeekBar seekbar(Activity activity) {
		return (SeekBar) activity.findViewById(R.id.seekbar_item);
	}

	/**
	 * Looks resources up by name so the loop can reach numbered ids and drawables. getIdentifier
	 * returns 0 for an unknown name, which would then fail the comparison.
	 */
	private static int res(Activity activity, String type, String name) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}
}
