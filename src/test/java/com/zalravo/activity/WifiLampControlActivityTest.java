/*
 * Runs every test inherited from LampScreenTest against WifiLampControlActivity, supplying only
 * the screen class and R.id.lamp_item as entry id.
 */
package com.zalravo.activity;

import android.app.Activity;

import com.zalravo.R;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiLampControlActivityTest extends LampScreenTest {

	@Override
	protected Class<? extends Activity> screen() {
		return WifiLampControlActivity.class;
	}

	@Override
	protected int entryId() {
		return R.id.lamp_item;
	}
}
