/*
 * Gives every device screen its header wiring, small helpers and the frame builders whose output
 * goes to IotManager. initHeaderView1 must run after the screen's layout is set, since it looks up
 * the header views. model must be set before any frame is built, because buildFrame copies the
 * device id from it. Login, control, heartbeat and Wi-Fi frames all go through buildFrame and
 * differ only in command code and payload.
 */
package com.zalravo.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravo.R;
import com.zalravo.model.DeviceModel;

/**
 * Every device screen extends this: the header (back, title, settings button) and the frames
 * sent to the device. A frame is 41 5A | cmd | payload length | 75 0A | the 16-byte device id |
 * payload, shorts big-endian; the device answers in the same layout.
 */
public class BaseActivity extends Activity {
	/**
	 * Command codes for bytes 2-3 of a frame; IotManager uses the same CMD_LOGIN value to spot the
	 * device's login answer.
	 */
	public static final int CMD_LOGIN = 0x0101;
	public static final int CMD_CONTROL = 0x0106;
	public static final int CMD_HEART = 0x010D;
	public static final int CMD_SET_WIFI = 0x0110;
	/**
	 * Eight fixed bytes plus the 16-byte device id, so the payload always starts at index 24.
	 */
	public static final int HEADER_LENGTH = 24;

	/**
	 * Set by each screen from the "model" extra; buildFrame throws if it is still null.
	 */
	protected DeviceModel model;
	protected TextView titleItem;

	/**
	 * Binds the header included from header_view: back closes the screen, the settings button
	 * calls function().
	 */
	protected void initHeaderView1() {
		titleItem = (TextView) findViewById(R.id.title_item);
		findViewById(R.id.back_item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.function_item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				function();
			}
		});
	}

	protected void setTitleText(String title) {
		titleItem.setText(title);
	}

	/**
	 * The settings button; screens open SetWifiActivity here.
	 */
	protected void function() {
	}

	protected String getStringText(int resId) {
		return getResources().getString(resId);
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The password's bytes in the platform default charset form the whole payload; an empty
	 * password gives a bare 24-byte frame.
	 */
	protected byte[] getLoginByte(String passwd) {
		return buildFrame(CMD_LOGIN, passwd.getBytes());
	}

	/**
	 * Wraps an 8-byte command array {0x71, ..., 0x5A} into a command frame.
	 */
	protected byte[] sendCmd(byte[] data) {
		return buildFrame(CMD_CONTROL, data);
	}

	protected byte[] sendHeartCmd() {
		return buildFrame(CMD_HEART, new byte[0]);
	}

	/**
	 * Example: sendHeartCmd gives 24 bytes with bytes 2-3 = 01 0D and bytes 4-5 = 00 00, and a
	 * 96-byte Wi-Fi payload gives 120 bytes with bytes 4-5 = 00 60.
	 */
	protected byte[] buildFrame(int cmd, byte[] payload) {
		byte[] frame = new byte[HEADER_LENGTH + payload.length];
		frame[0] = 0x41;
		frame[1] = 0x5A;
		frame[2] = (byte) (cmd >> 8);
		frame[3] = (byte) cmd;
		frame[4] = (byte) (payload.length >> 8);
		frame[5] = (byte) payload.length;
		frame[6] = 0x75;
		frame[7] = 0x0A;
		byte[] did = model.getDid().getBytes();
		// An id longer than 16 bytes keeps only its first 16; a shorter one leaves the rest of
		// bytes 8..23 zero, because a new array starts zeroed.
		System.arraycopy(did, 0, frame, 8, Math.min(did.length, 16));
		System.arraycopy(payload, 0, frame, HEADER_LENGTH, payload.length);
		return frame;
	}

	/**
	 * Reads bytes 0 and 1, high byte first, so the array needs at least two entries; {0x01, 0x2C}
	 * gives 300.
	 */
	protected short bytesToShort(byte[] bytes) {
		return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
	}

	/**
	 * Java bytes are signed, so masking turns (byte) 0xC8, read as -56, into 200.
	 */
	protected int getUnsignedValue(byte value) {
		return value & 0xFF;
	}

	/**
	 * Pads one-digit values for clock-style text: 5 gives "05", 12 stays "12".
	 */
	protected String formatNum(int num) {
		return num < 10 ? "0" + num : String.valueOf(num);
	}
}
