/*
 * Lets the user send new Wi-Fi credentials to the device. The screen reuses the shared header with
 * its settings button hidden, and reads the device from the "model" extra because buildFrame needs
 * its id. On OK it checks the name, builds the fixed 96-byte payload, hands the frame to
 * IotManager and closes with RESULT_OK.
 */
package com.zalravo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalravo.R;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;

/**
 * The device's Wi-Fi settings: OK sends the Wi-Fi name and password (payload: 32 bytes of name,
 * 64 bytes of password, zero-padded) and returns RESULT_OK, which closes the device screen too.
 */
public class SetWifiActivity extends BaseActivity implements View.OnClickListener {
	public static final int SSID_LENGTH = 32;
	public static final int PASSWD_LENGTH = 64;

	private EditText ssid_item;
	private EditText wifi_passwd_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_wifi_screen);
		initHeaderView1();
		setTitleText(getStringText(R.string.set_wifi_title));
		// Hides the header's settings button, since this screen is itself what that button opens.
		findViewById(R.id.function_item).setVisibility(View.GONE);
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		ssid_item = (EditText) findViewById(R.id.ssid_item);
		wifi_passwd_item = (EditText) findViewById(R.id.wifi_passwd_item);
		findViewById(R.id.ok_item).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String ssid = ssid_item.getText().toString().trim();
		if (ssid.length() == 0) {
			showToast(getStringText(R.string.set_wifi_ssid_empty_toast));
			return;
		}
		// Example: name "home" and password "secret" give bytes 0-3 = "home", bytes 4..31 zero,
		// bytes 32-37 = "secret" and the rest zero; longer values are cut to 32 and 64 bytes.
		byte[] payload = new byte[SSID_LENGTH + PASSWD_LENGTH];
		byte[] name = ssid.getBytes();
		byte[] passwd = wifi_passwd_item.getText().toString().getBytes();
		System.arraycopy(name, 0, payload, 0, Math.min(name.length, SSID_LENGTH));
		System.arraycopy(passwd, 0, payload, SSID_LENGTH, Math.min(passwd.length, PASSWD_LENGTH));
		// R.id.ok_item is the event id the registered listener gets back in clickEvent once the
		// write is done or has failed.
		IotManager.getIotManager(getApplicationContext()).sendCmd(model.getDid(), buildFrame(CMD_SET_WIFI, payload),
				R.id.ok_item);
		// The result is set and the screen finishes at once, without waiting for the write.
		setResult(RESULT_OK);
		finish();
	}
}
