/*
 * Runs the shared LED screen tests against WiFiLedActivity, opened from the launcher's led_item
 * entry, starting from a state frame whose byte 4 is zero.
 */
package com.zalravo.activity;

import android.app.Activity;

import com.zalravo.R;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WiFiLedActivityTest extends LedScreenTest {

	@Override
	protected Class<? extends Activity> screen() {
		return WiFiLedActivity.class;
	}

	@Override
	protected int entryId() {
		return R.id.led_item;
	}

	@Override
	protected String stateHex() {
		return "711064040000005A";
	}
}
