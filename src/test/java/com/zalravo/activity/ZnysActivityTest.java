/*
 * Runs DeviceScreenTest's inherited tests against ZnysActivity, starting from state hex
 * 710202022500005A. It then checks the frames and icons the hot, cool and light buttons give, and
 * how pushed state frames redraw the icons and the two digit images.
 */
package com.zalravo.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalravo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZnysActivityTest extends DeviceScreenTest {

	@Override
	protected Class<? extends Activity> screen() {
		return ZnysActivity.class;
	}

	@Override
	protected int entryId() {
		return R.id.znys_item;
	}

	@Override
	protected String stateHex() {
		return "710202022500005A";
	}

	@Test
	public void controlsSendTheirArrayAndFlipOnAcknowledgement() {
		Activity activity = openOnline();
		assertEquals(R.drawable.znys_hot_off_icon, image(activity, R.id.hot_item));
		// From the off icon, a hot click must give 01 in byte 1 and the on icon, and a second
		// click gives 02 and the off icon again.
		assertEquals("710100000000005A", click(activity, R.id.hot_item));
		assertEquals(R.drawable.znys_hot_on_icon, image(activity, R.id.hot_item));
		assertEquals("710200000000005A", click(activity, R.id.hot_item));
		assertEquals(R.drawable.znys_hot_off_icon, image(activity, R.id.hot_item));

		assertEquals("710300000000005A", click(activity, R.id.cool_item));
		assertEquals(R.drawable.znys_cool_on_icon, image(activity, R.id.cool_item));
		assertEquals("710500000000005A", click(activity, R.id.light_item));
		assertEquals(R.drawable.znys_light_on_on, image(activity, R.id.light_item));
	}

	@Test
	public void stateFrameRedrawsIconsAndDigits() {
		Activity activity = openOnline();
		// The starting state has 0x25 in byte 4, which is 37, so z1_item must show z3 and z0_item
		// z7.
		assertEquals(R.drawable.z3, image(activity, R.id.z1_item));
		assertEquals(R.drawable.z7, image(activity, R.id.z0_item));

		push(activity, "710101010500005A");
		assertEquals(R.drawable.znys_hot_on_icon, image(activity, R.id.hot_item));
		assertEquals(R.drawable.znys_cool_on_icon, image(activity, R.id.cool_item));
		assertEquals(R.drawable.znys_light_on_on, image(activity, R.id.light_item));
		assertEquals(R.drawable.z0, image(activity, R.id.z1_item));
		assertEquals(R.drawable.z5, image(activity, R.id.z0_item));

		// 0x64 is 100, more than two digits hold, so z_e and z_r are expected; 00 in byte 1 leaves
		// the hot icon on.
		push(activity, "710000006400005A");
		assertEquals(R.drawable.znys_hot_on_icon, image(activity, R.id.hot_item));
		assertEquals(R.drawable.z_e, image(activity, R.id.z1_item));
		assertEquals(R.drawable.z_r, image(activity, R.id.z0_item));

		push(activity, "710000000500005A");
		// 0x80, which is 128, must also show z_e and z_r, even right after a valid 05.
		push(activity, "710000008000005A");
		assertEquals(R.drawable.z_e, image(activity, R.id.z1_item));
		assertEquals(R.drawable.z_r, image(activity, R.id.z0_item));
	}
}
