/*
 * Tests the dehumidifier screen, opened from the launcher's dehumidifier_item entry, against the
 * device stub. Clicks must send the expected 8-byte control frames, and state frames must redraw
 * icons, labels, humidity bands and fault text. command builds the frames the screen sends, with
 * the command code in byte 1 and an hour count in byte 5. Each test starts from ALL_OFF, whose
 * byte 5 (0x19) is the temperature and byte 6 (0x2D) the humidity.
 */
package com.zalravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.component.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.DeviceStub;

@RunWith(RobolectricTestRunner.class)
public class WifiDehumidifierActivityTest extends DeviceScreenTest {
	/** Everything off (each off bit set), fan off, no timer, Wi-Fi on, 25 ℃, 45 %. */
	private static final String ALL_OFF = "7155561100192D5A";

	@Override
	protected Class<? extends Activity> screen() {
		return WifiDehumidifierActivity.class;
	}

	@Override
	protected int entryId() {
		return R.id.dehumidifier_item;
	}

	@Override
	protected String stateHex() {
		return ALL_OFF;
	}

	@Test
	public void powerSendsOnAndOff() {
		Activity activity = openOnline();
		assertEquals(R.drawable.csj_off_icon, image(activity, R.id.onoff_item));
		// Power on is 0x01 and off 0x02. The icon follows the write report, since no state frame
		// is pushed.
		assertEquals("710100000000005A", click(activity, R.id.onoff_item));
		assertEquals(R.drawable.csj_on_icon, image(activity, R.id.onoff_item));
		assertEquals("710200000000005A", click(activity, R.id.onoff_item));
		assertEquals(R.drawable.csj_off_icon, image(activity, R.id.onoff_item));
	}

	@Test
	public void featureTogglesSendOnAndOffAndSwitchPowerOn() {
		// The arrays line up by index: feature i sends on[i], then off[i], and shows pressed[i],
		// then normal[i].
		int[] ids = { R.id.nf_item, R.id.flz_item, R.id.xhhq_item, R.id.dlhq_item, R.id.gy_item, R.id.cs_item,
				R.id.h24hq_item };
		int[] on = { 0x03, 0x05, 0x07, 0x16, 0x09, 0x0B, 0x0D };
		int[] off = { 0x04, 0x06, 0x08, 0x17, 0x0A, 0x0C, 0x0E };
		int[] pressed = { R.drawable.csj_nf_pressed, R.drawable.csj_flz_pressed, R.drawable.csj_xhhq_pressed,
				R.drawable.csj_dlhq_pressed, R.drawable.csj_gy_pressed, R.drawable.csj_cs_pressed,
				R.drawable.csj_24hq_pressed };
		int[] normal = { R.drawable.csj_nf_normal, R.drawable.csj_flz_normal, R.drawable.csj_xhhq_normal,
				R.drawable.csj_dlhq_normal, R.drawable.csj_gy_normal, R.drawable.csj_cs_normal,
				R.drawable.csj_24hq_normal };
		Activity activity = openOnline();
		for (int i = 0; i < ids.length; i++) {
			// The feature's command is the first frame sent, and the power icon turns on with it.
			assertEquals(command(on[i], 0), click(activity, ids[i]));
			assertEquals(pressed[i], image(activity, ids[i]));
			assertEquals(R.drawable.csj_on_icon, image(activity, R.id.onoff_item));
			assertEquals(command(off[i], 0), click(activity, ids[i]));
			assertEquals(normal[i], image(activity, ids[i]));
			assertEquals(R.drawable.csj_on_icon, image(activity, R.id.onoff_item));
			// Power goes off again so the next feature starts from the off state.
			assertEquals("710200000000005A", click(activity, R.id.onoff_item));
		}
	}

	@Test
	public void fanCyclesLowMidHighOff() {
		Activity activity = openOnline();
		String[] labels = { activity.getString(R.string.wifi_csj_fs_low_lable),
				activity.getString(R.string.wifi_csj_fs_mid_lable), activity.getString(R.string.wifi_csj_fs_high_lable),
				activity.getString(R.string.wifi_csj_fs_lable) };
		int[] strong = { R.drawable.wifi_csj_strong_1, R.drawable.wifi_csj_strong_2, R.drawable.wifi_csj_strong_3,
				R.drawable.wifi_csj_strong_0 };
		for (int i = 0; i < 4; i++) {
			// Codes 0x10, 0x11 and 0x12 pick low, mid and high, and 0x0F turns the fan off, so
			// four clicks make a full cycle from off.
			assertEquals(command(i < 3 ? 0x10 + i : 0x0F, 0), click(activity, R.id.fs_item));
			assertEquals(labels[i], text(activity, R.id.fs_status_item));
			assertEquals(strong[i], image(activity, R.id.strong_item));
			assertEquals(i < 3 ? R.drawable.csj_fs_pressed : R.drawable.csj_fs_normal, image(activity, R.id.fs_item));
		}
		// Power is still shown as on after the fan is switched off again.
		assertEquals(R.drawable.csj_on_icon, image(activity, R.id.onoff_item));
	}

	@Test
	public void timerPopupSendsTheChosenHourAndCancelClearsIt() {
		Activity activity = openOnline();
		int sent = device.payloads(BaseActivity.CMD_CONTROL).size();
		// With power off, the timer button sends nothing.
		activity.findViewById(R.id.time_set_item).performClick();
		idle();
		assertEquals("no timer while the power is off", sent, device.payloads(BaseActivity.CMD_CONTROL).size());

		click(activity, R.id.onoff_item);
		// With power on, the timer button sends 0x13 when it opens the popup.
		assertEquals("711300000000005A", click(activity, R.id.time_set_item));
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		WheelView hours = (WheelView) popup.getContentView().findViewById(R.id.hour_item);
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.min_item).getVisibility());
		assertEquals(0, hours.getCurrentItem());
		// Wheel item n stands for n + 1 hours, so item 23 sends 24.
		hours.setCurrentItem(23);
		assertEquals(command(0x14, 24), click(popup.getContentView(), R.id.done_item));
		assertTrue(!popup.isShowing());
		assertEquals("24 hr.", text(activity, R.id.time_val_item));
		assertEquals(R.drawable.csj_time_pressed, image(activity, R.id.time_set_item));

		click(activity, R.id.time_set_item);
		popup = latestPopup();
		// Cancel sends 0x15, closes the popup and resets the shown hours to 00.
		assertEquals("711500000000005A", click(popup.getContentView(), R.id.cancel_item));
		assertTrue(!popup.isShowing());
		assertEquals("00 hr.", text(activity, R.id.time_val_item));
		assertEquals(R.drawable.csj_time_normal, image(activity, R.id.time_set_item));
	}

	@Test
	public void timerWheelOpensAtTheCurrentHour() {
		Activity activity = openOnline();
		// Byte 4 = 6 sets the timer to 6 hours. The popup opens at that hour, so done sends 6
		// without the wheel moving, which under the n + 1 rule is item 5.
		push(activity, "7195563106192D5A");
		assertEquals("06 hr.", text(activity, R.id.time_val_item));
		click(activity, R.id.time_set_item);
		View popup = latestPopup().getContentView();
		assertEquals(command(0x14, 6), click(popup, R.id.done_item));
	}

	@Test
	public void stateFrameRedrawsEveryField() {
		Activity activity = openOnline();
		assertEquals("45", text(activity, R.id.sd_val_item));
		assertEquals(R.drawable.wifi_csj_sd_50, background(activity, R.id.sd_bg_item));

		// Every feature is on and the fan is high. Byte 4 = 8 hours, byte 5 = 0x12 = 18 ℃ and byte
		// 6 = 0x37 = 55 %.
		push(activity, "71AAA8790812375A");
		int[] ids = { R.id.onoff_item, R.id.nf_item, R.id.flz_item, R.id.xhhq_item, R.id.dlhq_item, R.id.gy_item,
				R.id.cs_item, R.id.h24hq_item, R.id.fs_item, R.id.time_set_item, R.id.strong_item,
				R.id.wifi_status_item };
		int[] images = { R.drawable.csj_on_icon, R.drawable.csj_nf_pressed, R.drawable.csj_flz_pressed,
				R.drawable.csj_xhhq_pressed, R.drawable.csj_dlhq_pressed, R.drawable.csj_gy_pressed,
				R.drawable.csj_cs_pressed, R.drawable.csj_24hq_pressed, R.drawable.csj_fs_pressed,
				R.drawable.csj_time_pressed, R.drawable.wifi_csj_strong_3, R.drawable.wifi_csj_wf_4 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(images[i], image(activity, ids[i]));
		}
		assertEquals(activity.getString(R.string.wifi_csj_fs_high_lable), text(activity, R.id.fs_status_item));
		assertEquals("08 hr.", text(activity, R.id.time_val_item));
		assertEquals(activity.getString(R.string.wifi_csj_err_lable), text(activity, R.id.err_item));
		assertEquals("55", text(activity, R.id.sd_val_item));
		assertEquals(activity.getString(R.string.wifi_csj_sw_lable) + ":18℃  ", text(activity, R.id.cur_sd_item));
		// Humidity bands round up to the next ten: 45 drew wifi_csj_sd_50, and 55 draws
		// wifi_csj_sd_60.
		assertEquals(R.drawable.wifi_csj_sd_60, background(activity, R.id.sd_bg_item));

		// Humidity 0 draws wifi_csj_sd_00. The fan image stays pressed while the strength drops to
		// level 1.
		push(activity, "715555010000005A");
		int[] off = { R.drawable.csj_off_icon, R.drawable.csj_nf_normal, R.drawable.csj_flz_normal,
				R.drawable.csj_xhhq_normal, R.drawable.csj_dlhq_normal, R.drawable.csj_gy_normal,
				R.drawable.csj_cs_normal, R.drawable.csj_24hq_normal, R.drawable.csj_fs_pressed,
				R.drawable.csj_time_normal, R.drawable.wifi_csj_strong_1, R.drawable.wifi_csj_wf_0 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(off[i], image(activity, ids[i]));
		}
		assertEquals("00 hr.", text(activity, R.id.time_val_item));
		assertEquals(R.drawable.wifi_csj_sd_00, background(activity, R.id.sd_bg_item));
	}

	@Test
	public void faultsNegativeTemperatureAndHumidityBands() {
		Activity activity = openOnline();
		TextView err = (TextView) activity.findViewById(R.id.err_item);
		String[] faults = { "04", "03", "02" };
		String[] codes = { "H7", "H4", "H3" };
		for (int i = 0; i < faults.length; i++) {
			// Byte 3 = 04, 03 or 02 puts H7, H4 or H3 in the humidity field with the red err1
			// label. Byte 5 = 0x85 is the sign bit over 5, drawn as -05℃.
			push(activity, "715556" + faults[i] + "00852D5A");
			assertEquals(codes[i], text(activity, R.id.sd_val_item));
			assertEquals(activity.getString(R.string.wifi_csj_err1_lable), err.getText().toString());
			assertEquals(activity.getResources().getColor(R.color.color_red), err.getCurrentTextColor());
		}
		assertEquals(activity.getString(R.string.wifi_csj_sw_lable) + ":-05℃  ", text(activity, R.id.cur_sd_item));

		String[] humidity = { "0A", "0B", "64" };
		int[] bands = { R.drawable.wifi_csj_sd_10, R.drawable.wifi_csj_sd_20, R.drawable.wifi_csj_sd_100 };
		for (int i = 0; i < humidity.length; i++) {
			// With byte 3 = 01 there is no fault. 10 % draws band 10, but 11 % already draws band
			// 20, and 100 % draws band 100.
			push(activity, "715556010019" + humidity[i] + "5A");
			assertEquals(bands[i], background(activity, R.id.sd_bg_item));
		}
		assertEquals("100", text(activity, R.id.sd_val_item));
		// With the fault gone, the error text is white again.
		assertEquals(activity.getResources().getColor(R.color.White), err.getCurrentTextColor());
	}

	/**
	 * code goes in byte 1 and hour in byte 5, each as two upper-case hex digits: command(0x14, 24)
	 * is 711400000018005A.
	 */
	private static String command(int code, int hour) {
		return String.format("71%02X000000%02X005A", code, hour);
	}
}
