/*
 * Checks ZnysActivity's frame rules in both directions: the exact bytes its request builders
 * return, and which incoming state frames it will draw. Every expected frame is put together by
 * hex() from a start string, HEADER_ID and a payload. A change to the layout therefore only
 * touches HEADER_ID or the start strings. The drop test builds its broken frames by editing one
 * marker at a time. Only a frame with both markers changes the screen.
 */
package com.zalravo.activity;

import static org.junit.Assert.assertEquals;

import com.zalravo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.DeviceStub;

/**
 * The frame layout both ways: 41 5A | cmd | payload length | 75 0A | 16-byte device id | payload.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest extends ScreenTestSupport {
	/**
	 * This is the 75 0A marker followed by the 16-byte device id field. Its first five characters
	 * are exactly the marker, which is why the drop test can swap it out with "75 0B" +
	 * substring(5).
	 */
	private static final String HEADER_ID = "75 0A 44 45 56 30 30 30 31 00 00 00 00 00 00 00 00 00";

	private ZnysActivity activity;

	@Before
	public void openScreen() throws Exception {
		setNetwork(false, true);
		startDevice("710202020500005A");
		activity = openOnline(ZnysActivity.class, R.id.znys_item);
	}

	@Test
	public void requestFrames() {
		assertEquals(hex("41 5A 01 01 00 04", HEADER_ID, "31 32 33 34"), DeviceStub.hex(activity.getLoginByte("1234")));
		assertEquals(hex("41 5A 01 06 00 08", HEADER_ID, "71 01 00 00 00 00 00 5A"),
				DeviceStub.hex(activity.sendCmd(new byte[] { 0x71, 0x01, 0, 0, 0, 0, 0, 0x5A })));
		assertEquals(hex("41 5A 01 0D 00 00", HEADER_ID, ""), DeviceStub.hex(activity.sendHeartCmd()));
	}

	@Test
	public void stateFramesWithoutBothMarkersAreDropped() {
		// The first frame carries a wrong first marker (41 5B) and the second a wrong second
		// marker (75 0B). The icons must still show their opening state afterwards, so neither
		// frame may have been drawn.
		activity.recvData(DeviceStub.hex(hex("41 5B 01 07 00 08", HEADER_ID, "71 01 01 01 25 00 00 5A")));
		activity.recvData(DeviceStub.hex(hex("41 5A 01 07 00 08", "75 0B" + HEADER_ID.substring(5), "71 01 01 01 25 00 00 5A")));
		idle();
		assertEquals(R.drawable.znys_hot_off_icon, image(activity, R.id.hot_item));
		assertEquals(R.drawable.z5, image(activity, R.id.z0_item));

		activity.recvData(DeviceStub.hex(hex("41 5A 01 07 00 08", HEADER_ID, "71 01 01 01 25 00 00 5A")));
		idle();
		assertEquals(R.drawable.znys_hot_on_icon, image(activity, R.id.hot_item));
		assertEquals(R.drawable.z7, image(activity, R.id.z0_item));
	}

	/**
	 * Spaces only help reading. Removing them lets an empty payload yield just the start and
	 * header.
	 */
	private static String hex(String start, String header, String payload) {
		return (start + " " + header + " " + payload).replace(" ", "");
	}
}
