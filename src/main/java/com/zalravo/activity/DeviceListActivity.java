/*
 * Serves as the launcher: one row per device screen plus fields for the device id and password. A
 * click on any row is routed by the row's view id to openScreen. openScreen refuses an empty id
 * and otherwise starts the chosen screen, passing both fields in one DeviceModel.
 */
package com.zalravo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalravo.R;
import com.zalravo.model.DeviceModel;

/**
 * The start: the device id and password typed here go to the chosen screen as its DeviceModel.
 */
public class DeviceListActivity extends Activity implements View.OnClickListener {
	private EditText did_item;
	private EditText passwd_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list_screen);
		did_item = (EditText) findViewById(R.id.did_item);
		passwd_item = (EditText) findViewById(R.id.passwd_item);
		LinearLayout screen_list_item = (LinearLayout) findViewById(R.id.screen_list_item);
		// Every child of the list gets this activity as its click listener, so a new row needs a
		// child view here and a branch in onClick.
		for (int i = 0; i < screen_list_item.getChildCount(); i++) {
			screen_list_item.getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// A child whose id matches no branch does nothing when clicked.
		if (id == R.id.znys_item) {
			openScreen(ZnysActivity.class);
		} else if (id == R.id.heater_item) {
			openScreen(HeaterActivity.class);
		} else if (id == R.id.template_item) {
			openScreen(WifiTemplateActivity.class);
		} else if (id == R.id.dehumidifier_item) {
			openScreen(WifiDehumidifierActivity.class);
		} else if (id == R.id.led_item) {
			openScreen(WiFiLedActivity.class);
		} else if (id == R.id.led1_item) {
			openScreen(WiFiLedActivity1.class);
		} else if (id == R.id.lamp_item) {
			openScreen(WifiLampControlActivity.class);
		} else if (id == R.id.rgb_lamp_item) {
			openScreen(WifiRGBLampControlActivity.class);
		} else if (id == R.id.oven_item) {
			openScreen(WifiElectricOvenActivity.class);
		} else if (id == R.id.oven1_item) {
			openScreen(WifiElectricOvenActivity1.class);
		} else if (id == R.id.oven2_item) {
			openScreen(WifiElectricOvenActivity2.class);
		}
	}

	/**
	 * The id is trimmed and must not be empty; the password is passed untrimmed and may be empty,
	 * which gives a login frame with no payload.
	 */
	private void openScreen(Class<?> screen) {
		String did = did_item.getText().toString().trim();
		if (did.length() == 0) {
			Toast.makeText(this, getString(R.string.device_did_empty_toast), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, screen);
		// "model" is the key the screens read back with getSerializableExtra, which is why
		// DeviceModel is Serializable.
		intent.putExtra("model", new DeviceModel(did, passwd_item.getText().toString()));
		startActivity(intent);
	}
}
