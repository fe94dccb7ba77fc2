/*
 * Runs the shared LED screen tests against WiFiLedActivity1, opened from the launcher's led1_item
 * entry, and adds a check of how this screen draws the temperature byte.
 */
package com.zalravo.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalravo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WiFiLedActivity1Test extends LedScreenTest {

	@Override
	protected Class<? extends Activity> screen() {
		return WiFiLedActivity1.class;
	}

	@Override
	protected int entryId() {
		return R.id.led1_item;
	}

	@Override
	protected String stateHex() {
		// Byte 4 is the temperature: 0x19 = 25 shows as 25℃.
		return "711064041900005A";
	}

	@Test
	public void stateFrameShowsTemperatureWithSignBitAndEr() {
		Activity activity = openOnline();
		assertEquals("25℃", text(activity, R.id.temper_item));
		// 0x85 sets the sign bit over 5, drawn as -05℃ with a leading zero; 0x64 = 100 draws Er.
		push(activity, "711064048500005A");
		assertEquals("-05℃", text(activity, R.id.temper_item));
		push(activity, "711064046400005A");
		assertEquals("Er", text(activity, R.id.temper_item));
	}
}
