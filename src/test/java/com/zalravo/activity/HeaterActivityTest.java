/*
 * Drives HeaterActivity through DeviceScreenTest, which opens the screen with the state payload
 * from stateHex(). Each test does one of two things. It clicks a control, then compares the exact
 * 8-byte control payload received and checks the redrawn views. Or it pushes a new state payload
 * and checks the redraw. The set temperature is drawn twice: as text in set_temper_item and as one
 * wdNN background in steps of five, from wd35 to wd75. The actual temperature is split into two
 * digit images, h1_item for tens and h0_item for units.
 */
package com.zalravo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.zalravo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaterActivityTest extends DeviceScreenTest {
	/**
	 * Each control payload is 71 … 5A with exactly one non-zero byte, a single bit per button.
	 * Clicks are compared to these strings exactly.
	 */
	private static final String ONOFF = "710100000000005A";
	private static final String SETTEMPER = "710002000000005A";
	private static final String WINSUM = "710000040000005A";
	private static final String PLUS = "710000000800005A";
	private static final String MINUS = "710000000010005A";

	@Override
	protected Class<? extends Activity> screen() {
		return HeaterActivity.class;
	}

	@Override
	protected int entryId() {
		return R.id.heater_item;
	}

	/** On, set temperature on, heating; custom mode, set 55 (0x37), actual 45 (0x2D). */
	@Override
	protected String stateHex() {
		return "71073700002D005A";
	}

	@Test
	public void powerButtonSendsOnOffAndRedraws() {
		// The device starts on, yet the power button shows wifi_heater_off. After one press it
		// shows wifi_heater_on, together with the off layout: dial back at wd35 and the mode
		// button grey.
		Activity activity = openOnline();
		assertEquals(R.drawable.wifi_heater_off, image(activity, R.id.onoff_item));
		assertEquals(ONOFF, click(activity, R.id.onoff_item));
		assertEquals(R.drawable.wifi_heater_on, image(activity, R.id.onoff_item));
		assertEquals(R.drawable.wifi_heater_wd35, background(activity, R.id.settemper_value_item));
		assertEquals(R.drawable.wifi_heater_set_grey, background(activity, R.id.mode_item));
		assertEquals(ONOFF, click(activity, R.id.onoff_item));
		assertEquals(R.drawable.wifi_heater_off, image(activity, R.id.onoff_item));
	}

	@Test
	public void setTemperatureButtonSendsAndToggles() {
		Activity activity = openOnline();
		// The opening state has the set-temperature bit on, so the first press greys the button
		// and shows the off label. The second press brings back green and the on label.
		assertEquals(SETTEMPER, click(activity, R.id.settemper_item));
		assertEquals(R.drawable.wifi_heater_set_grey, background(activity, R.id.settemper_item));
		assertEquals(activity.getString(R.string.wifi_heater_settemp_off_lable), text(activity, R.id.settemper_item));
		assertEquals(SETTEMPER, click(activity, R.id.settemper_item));
		assertEquals(R.drawable.wifi_heater_set_green, background(activity, R.id.settemper_item));
		assertEquals(activity.getString(R.string.wifi_heater_settemp_on_lable), text(activity, R.id.settemper_item));
	}

	@Test
	public void plusAndMinusStepByFive() {
		Activity activity = openOnline();
		// From the opening 55, one plus gives 60, and two minuses then give 50. Each press moves
		// five degrees and redraws both the text and the wdNN background.
		assertEquals(PLUS, click(activity, R.id.plus_item));
		assertEquals("60", text(activity, R.id.set_temper_item));
		assertEquals(R.drawable.wifi_heater_wd60, background(activity, R.id.settemper_value_item));
		assertEquals(MINUS, click(activity, R.id.minus_item));
		assertEquals(MINUS, click(activity, R.id.minus_item));
		assertEquals("50", text(activity, R.id.set_temper_item));
		assertEquals(R.drawable.wifi_heater_wd50, background(activity, R.id.settemper_value_item));
	}

	@Test
	public void modeButtonCyclesCustomSummerWinter() {
		// Every press sends the same WINSUM payload. The screen itself tracks where it is in the
		// cycle custom, summer, winter, then back to custom.
		Activity activity = openOnline();
		assertMode(activity, R.string.wifi_heater_zdy_lable, R.drawable.wifi_heater_sw_set_icon);
		assertEquals(WINSUM, click(activity, R.id.mode_item));
		assertMode(activity, R.string.wifi_heater_summer_lable, R.drawable.wifi_heater_summer_icon);
		assertEquals(WINSUM, click(activity, R.id.mode_item));
		assertMode(activity, R.string.wifi_heater_winter_lable, R.drawable.wifi_heater_winte_icon);
		assertEquals(WINSUM, click(activity, R.id.mode_item));
		assertMode(activity, R.string.wifi_heater_zdy_lable, R.drawable.wifi_heater_sw_set_icon);
	}

	@Test
	public void stateFrameRedrawsFields() {
		// Opening payload 71 07 37 00 00 2D: 0x37 = 55 is the set value, and 0x2D = 45 is split
		// into h4 for tens and h5 for units.
		Activity activity = openOnline();
		assertEquals("55", text(activity, R.id.set_temper_item));
		assertEquals(R.drawable.wifi_heater_wd55, background(activity, R.id.settemper_value_item));
		assertEquals(R.drawable.h4, image(activity, R.id.h1_item));
		assertEquals(R.drawable.h5, image(activity, R.id.h0_item));
		assertEquals(activity.getString(R.string.wifi_heater_heating_lable), text(activity, R.id.heater_status_item));
		assertEquals(R.drawable.wifi_heater_set_green, background(activity, R.id.settemper_item));

		// keep-warm replaces heating when both bits are set
		push(activity, "710F4B020009005A");
		// In 71 0F 4B 02 00 09, 0x4B = 75 becomes the set value. The actual 0x09 gives digits h0
		// and h9, and the 02 byte selects winter.
		assertEquals("75", text(activity, R.id.set_temper_item));
		assertEquals(R.drawable.wifi_heater_wd75, background(activity, R.id.settemper_value_item));
		assertEquals(R.drawable.h0, image(activity, R.id.h1_item));
		assertEquals(R.drawable.h9, image(activity, R.id.h0_item));
		assertEquals(activity.getString(R.string.wifi_heater_bw_lable), text(activity, R.id.heater_status_item));
		assertMode(activity, R.string.wifi_heater_winter_lable, R.drawable.wifi_heater_winte_icon);

		// an actual-temperature byte of 0x80 or more is read unsigned, as the set temperature is
		push(activity, "710F46020080005A");
		assertEquals("70", text(activity, R.id.set_temper_item));

		// A flag byte of 00 clears the on bit, giving the off layout: dashes, empty status, wd35,
		// grey buttons and the plain text colour. The actual byte 0x30 = 48 still fills the
		// digits, h4 and h8.
		push(activity, "71004B020030005A");
		assertEquals(R.drawable.wifi_heater_on, image(activity, R.id.onoff_item));
		assertEquals("--", text(activity, R.id.set_temper_item));
		assertEquals("", text(activity, R.id.heater_status_item));
		assertEquals(R.drawable.wifi_heater_wd35, background(activity, R.id.settemper_value_item));
		assertEquals(R.drawable.wifi_heater_set_grey, background(activity, R.id.settemper_item));
		assertEquals(R.drawable.wifi_heater_set_grey, background(activity, R.id.mode_item));
		assertEquals(activity.getResources().getColor(R.color.heater_txt_color),
				((TextView) activity.findViewById(R.id.mode_2_item)).getCurrentTextColor());
		assertEquals(R.drawable.h4, image(activity, R.id.h1_item));
		assertEquals(R.drawable.h8, image(activity, R.id.h0_item));
	}

	@Test
	public void plusMinusOnlyWithin35To75WhenOnInCustomWithSetTemperature() {
		// 71 03 46 puts the set value at 70 (0x46) in custom mode, so one plus reaches the 75
		// ceiling. Every later click must send nothing except two: the settemper press and the
		// final power press, hence sent + 2. Each of these clicks comes after a state that breaks
		// one condition: 75 at the top, 0x23 = 35 at the floor, mode byte 01, the set-temperature
		// bit cleared, or the power bit cleared.
		Activity activity = openOnline();
		push(activity, "710346000000005A");
		assertEquals(PLUS, click(activity, R.id.plus_item));
		assertEquals("75", text(activity, R.id.set_temper_item));
		int sent = device.payloads(BaseActivity.CMD_CONTROL).size();
		activity.findViewById(R.id.plus_item).performClick();
		push(activity, "710323000000005A");
		activity.findViewById(R.id.minus_item).performClick();
		push(activity, "710328010000005A");
		activity.findViewById(R.id.plus_item).performClick();
		activity.findViewById(R.id.minus_item).performClick();
		push(activity, "710128000000005A");
		activity.findViewById(R.id.plus_item).performClick();
		assertEquals(SETTEMPER, click(activity, R.id.settemper_item));
		assertEquals(R.drawable.wifi_heater_set_green, background(activity, R.id.settemper_item));
		push(activity, "710028000000005A");
		activity.findViewById(R.id.plus_item).performClick();
		activity.findViewById(R.id.settemper_item).performClick();
		activity.findViewById(R.id.mode_item).performClick();
		assertEquals(ONOFF, click(activity, R.id.onoff_item));
		assertEquals(sent + 2, device.payloads(BaseActivity.CMD_CONTROL).size());
	}

	@Test
	public void faultFrameShowsCodeAndOffLayout() {
		Activity activity = openOnline();
		// Against the opening state, only the flag byte (0x17 instead of 0x07) and the fourth byte
		// (E3) differ. The E3 byte is printed in hex after the fault label. The digits read 0 and
		// 0 even though the actual byte is still 0x2D.
		push(activity, "71173700E32D005A");
		assertEquals(activity.getString(R.string.wifi_heater_badcode_lable) + "E3", text(activity, R.id.status_item));
		assertEquals(R.drawable.wifi_heater_on, image(activity, R.id.onoff_item));
		assertEquals("--", text(activity, R.id.set_temper_item));
		assertEquals("", text(activity, R.id.heater_status_item));
		assertEquals(R.drawable.wifi_heater_set_grey, background(activity, R.id.settemper_item));
		assertEquals(R.drawable.h0, image(activity, R.id.h1_item));
		assertEquals(R.drawable.h0, image(activity, R.id.h0_item));
	}

	/**
	 * Both mode labels must match. The left compound drawable of mode_item must also come from the
	 * expected resource, which Robolectric's drawable shadow records as the id it was created
	 * from.
	 */
	private void assertMode(Activity activity, int label, int icon) {
		assertEquals(activity.getString(label), text(activity, R.id.mode_item));
		assertEquals(activity.getString(label), text(activity, R.id.mode_2_item));
		Drawable left = ((TextView) activity.findViewById(R.id.mode_item)).getCompoundDrawables()[0];
		assertEquals(icon, shadowOf(left).getCreatedFromResId());
	}
}
