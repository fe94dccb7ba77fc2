/*
 * Runs every test inherited from DeviceScreenTest against WifiTemplateActivity and adds none of
 * its own; it supplies the screen class, R.id.template_item as entry id and 710000000000005A as
 * state hex.
 */
package com.zalravo.activity;

import android.app.Activity;

import com.zalravo.R;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device with status only: it does just what every device screen does. */
@RunWith(RobolectricTestRunner.class)
public class WifiTemplateActivityTest extends DeviceScreenTest {

	@Override
	protected Class<? extends Activity> screen() {
		return WifiTemplateActivity.class;
	}

	@Override
	protected int entryId() {
		return R.id.template_item;
	}

	@Override
	protected String stateHex() {
		return "710000000000005A";
	}
}
