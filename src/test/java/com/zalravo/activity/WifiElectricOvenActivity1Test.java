/*
 * Runs every test inherited from OvenScreenTest against WifiElectricOvenActivity1, supplying only
 * the screen class and R.id.oven1_item as entry id.
 */
package com.zalravo.activity;

import android.app.Activity;

import com.zalravo.R;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiElectricOvenActivity1Test extends OvenScreenTest {

	@Override
	protected Class<? extends Activity> screen() {
		return WifiElectricOvenActivity1.class;
	}

	@Override
	protected int entryId() {
		return R.id.oven1_item;
	}
}
