/*
 * Drives a network lamp that has a colour-temperature panel (wy_view) and an RGB panel, and keeps
 * the screen in step with the device through IotManager. onCreate logs in with the model's id and
 * password, and the result arrives in onLiveStatus, which marks the screen online and starts a
 * heartbeat. Taps and seekbar releases patch and send 8-byte command templates tagged with a view
 * id, and clickEvent passes each accepted tag to eventHandler for the local UI change. recvData
 * checks incoming frames and hands 8-byte state blocks to recvHandler, which redraws the controls
 * from their bits. Failures and network changes run offLine and a fresh login through the
 * Handlers.
 */
package com.zalravo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.component.SourceView;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.component.wheelview.adapter.NumericWheelAdapter;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class WifiRGBLampControlActivity extends BaseActivity implements
		IotManager.IotDataChangeListener, View.OnClickListener {

	/**
	 * Set just before the connectivity receiver is registered, so onReceive ignores the sticky
	 * broadcast delivered at registration, which would otherwise start a reconnect right after the
	 * first login.
	 */
	private boolean isFrist = false;

	/**
	 * Timer on the device, where 0:0 means no timer. It is filled from the wheels on done or from
	 * bytes 2 and 3 of a state frame, and reset to 0:0 by cancel, by the clear flag, by the
	 * 30-second toggle and by offline().
	 */
	private int hour = 0;
	private int minute = 0;
	// 设备数据
	private boolean isOpen = false;
	/**
	 * Mirrors of device toggles, written by recvHandler and eventHandler; onClick reads them to
	 * choose which of the paired on/off templates to send.
	 */
	private boolean isLightOnoff = false;
	private boolean is30SecOnoff = false;
	private PopupWindow editWindow;
	/**
	 * These stay null until showTimeSetWindow first runs, which is why recvHandler null-checks
	 * them before syncing the wheels.
	 */
	private WheelView hour_item;
	private WheelView min_item;
	private IotManager iotManager;
	/**
	 * Handle from the last onLiveStatus callback, passed back to IotManager in offLine and
	 * onDestroy.
	 */
	private int deviceHandle;
	/**
	 * 0 until a login succeeds in onLiveStatus, then 1; offLine, reloginHandle and mHandler set it
	 * back to 0. While it is 0, onClick, every seekbar release and recvData do nothing.
	 */
	private int online;

	private DecimalFormat df = new DecimalFormat("0.00");

	private ConnectivityManager connectivityManager;
	private NetworkInfo mobileNet;
	private NetworkInfo wifiNet;

	/**
	 * 0 while the RGB panel is shown, 1 while wy_view is shown. onClick sends wy_switch from 0 and
	 * rgb_switch from 1, and eventHandler flips the value once the switch is accepted.
	 */
	private int rgb_wy = 0;

	private NetWorkChangeReveiver netWorkChangeReveiver;

	private TextView prgoress_source_text_item;

	private SourceView sourceview_item;
	private SeekBar source_seekbar_item;
	private ImageView close_item;
	private TextView status_item;
	private SeekBar seekbar_item;
	private TextView lamp_light_mode_item;

	private TextView lamp_timeset_item;
	private TextView lamp_30sec_set_item;
	private TextView mode_item;
	private TextView season_item;
	private ImageView top_img_item;
	private LinearLayout wy_view;
	private LinearLayout rgb_view;

	private ImageView red_item;
	private ImageView orange_item;
	private ImageView yellow_item;
	private ImageView green_item;
	private ImageView bule_item;
	private ImageView indigo_item;
	private ImageView purple_item;
	private ImageView colorful_item;
	private SeekBar rgb_seekbar_item;
	private TextView rgb_wy_item;

	/**
	 * Position of source_seekbar_item as a fraction of 302, rounded to two places (progress 151
	 * gives 0.5). It is the value that is actually sent on release.
	 */
	private double wy_progress;

	/**
	 * Command templates: 8 bytes that share the same first and last byte, which recvHandler also
	 * requires of state frames, and that differ in byte 1. Some have middle bytes patched just
	 * before sending (progress_set and rgb_progress_set byte 2, wy bytes 3 and 4, time_ok bytes 5
	 * and 6). Because the arrays are fields, patched values stay in place for later sends.
	 */
	private byte[] on = new byte[] { 0x71, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5A };
	private byte[] off = new byte[] { 0x71, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5A };
	private byte[] chun = new byte[] { 0x71, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5A };
	private byte[] xia = new byte[] { 0x71, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5A };
	private byte[] qiu = new byte[] { 0x71, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5A };
	private byte[] dong = new byte[] { 0x71, 0x04, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5A };
	private byte[] xyd = new byte[] { 0x71, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5A };
	private byte[] jc = new byte[] { 0x71, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5A };
	private byte[] hk = new byte[] { 0x71, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5A };
	private byte[] wy = new byte[] { 0x71, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5A };
	private byte[] time_set = new byte[] { 0x71, 0x0B, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5A };
	private byte[] time_ok = new byte[] { 0x71, 0x0C, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5A };
	private byte[] time_cancel = new byte[] { 0x71, 0x0D, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x5A };
	private byte[] time_30sec_ok = new byte[] { 0x71, 0x0E, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x5A };
	private byte[] time_30sec_cancel = new byte[] { 0x71, 0x0F, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x5A };
	private byte[] light_on = new byte[] { 0x71, 0x10, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5A };
	private byte[] light_off = new byte[] { 0x71, 0x11, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5A };
	private byte[] progress_set = new byte[] { 0x71, 0x12, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x5A };
	private byte[] wy_switch = new byte[] { 0x71, 0x13, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5A };
	private byte[] rgb_switch = new byte[] { 0x71, 0x14, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x5A };
	private byte[] red = new byte[] { 0x71, 0x29, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5A };
	private byte[] orange = new byte[] { 0x71, 0x2A, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5A };
	private byte[] yellow = new byte[] { 0x71, 0x2B, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5A };
	private byte[] green = new byte[] { 0x71, 0x2C, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5A };
	private byte[] blue = new byte[] { 0x71, 0x2D, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5A };
	private byte[] indigo = new byte[] { 0x71, 0x2E, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5A };
	private byte[] purple = new byte[] { 0x71, 0x2F, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5A };
	private byte[] colorful = new byte[] { 0x71, 0x30, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5A };
	private byte[] rgb_progress_set = new byte[] { 0x71, 0x31, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x5A };

	/**
	 * Selected RGB colour: 0 for none, 1 to 8 in the order of the colour views. Set by
	 * eventHandler and recvHandler, cleared by cleanRGB.
	 */
	private int rgb_mode = 0;

	/**
	 * curMode -1 means no mode and 0 to 2 are the three mode presets; curSeason -1 means none and
	 * 0 to 3 are the four season presets. Choosing one clears the other to -1.
	 */
	private int curMode = -1;
	private int curSeason = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_rgb_lampcontrol_screen);
		initActivity();
		initHeaderView1();
		titleItem.setBackgroundResource(R.drawable.cyz_logo);
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);

		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));

		isFrist = true;
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkChangeReveiver, filter);
	}

	/**
	 * Stops the heartbeat chain and drops pending delayed logins and reconnect steps before exit,
	 * so none of them fires after the session is closed. The receiver is unregistered last.
	 */
	protected void onDestroy() {
		super.onDestroy();
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeCallbacksAndMessages(null);
		onReLoginHandler.removeCallbacksAndMessages(null);
		iotManager.exit(model.getDid(), deviceHandle, this);
		unregisterReceiver(netWorkChangeReveiver);
	}

	/**
	 * Any RESULT_OK from SetWifiActivity closes this screen too, whatever the request code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * Opens SetWifiActivity for the same model; its result is handled in onActivityResult.
	 */
	protected void function() {
		Intent intent = new Intent(WifiRGBLampControlActivity.this,
				SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}

	/**
	 * Binds the views and installs the three seekbar listeners and the shared click handler. The
	 * seekbars send only on release, and while online is 0 every progress change and release snaps
	 * them back to 0.
	 */
	private void initActivity() {
		prgoress_source_text_item = (TextView) findViewById(R.id.prgoress_source_text_item);
		close_item = (ImageView) findViewById(R.id.close_item);
		status_item = (TextView) findViewById(R.id.status_item);
		seekbar_item = (SeekBar) findViewById(R.id.seekbar_item);
		lamp_light_mode_item = (TextView) findViewById(R.id.lamp_light_mode_item);
		rgb_wy_item = (TextView) findViewById(R.id.rgb_wy_item);
		lamp_timeset_item = (TextView) findViewById(R.id.lamp_timeset_item);
		lamp_30sec_set_item = (TextView) findViewById(R.id.lamp_30sec_set_item);
		sourceview_item = (SourceView) findViewById(R.id.sourceview_item);
		source_seekbar_item = (SeekBar) findViewById(R.id.source_seekbar_item);
		close_item = (ImageView) findViewById(R.id.close_item);
		mode_item = (TextView) findViewById(R.id.mode_item);
		season_item = (TextView) findViewById(R.id.season_item);
		top_img_item = (ImageView) findViewById(R.id.top_img_item);
		wy_view = (LinearLayout) findViewById(R.id.wy_view);
		rgb_view = (LinearLayout) findViewById(R.id.rgb_view);
		red_item = (ImageView) findViewById(R.id.red_item);
		orange_item = (ImageView) findViewById(R.id.orange_item);
		yellow_item = (ImageView) findViewById(R.id.yellow_item);
		green_item = (ImageView) findViewById(R.id.green_item);
		bule_item = (ImageView) findViewById(R.id.bule_item);
		indigo_item = (ImageView) findViewById(R.id.indigo_item);
		purple_item = (ImageView) findViewById(R.id.purple_item);
		colorful_item = (ImageView) findViewById(R.id.colorful_item);
		rgb_seekbar_item = (SeekBar) findViewById(R.id.rgb_seekbar_item);

		rgb_seekbar_item
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
						if (online == 0) {
							rgb_seekbar_item.setProgress(0);
						} else {
							int p = seekBar.getProgress();
							// The device value is progress + 2, and recvHandler subtracts 2 from
							// byte 6 of the state frame. So progress 50 is sent as 52 and shown
							// back as 50.
							rgb_progress_set[2] = (byte) (p + 2);
							byte[] data = sendCmd(rgb_progress_set);
							iotManager.sendCmd(model.getDid(), data,
									R.id.rgb_seekbar_item);
							// The screen treats a brightness change as turning the lamp on and
							// shows that at once, without waiting for a state frame.
							isOpen = true;
							close_item
									.setImageResource(R.drawable.wifi_heater_off);
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (online == 0) {
							rgb_seekbar_item.setProgress(0);
						}
					}
				});

		seekbar_item.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				if (online == 0) {
					seekbar_item.setProgress(0);
				} else {
					// Uses the same +2 offset as the RGB slider; the value is read back from byte
					// 6 when the frame uses the wy layout.
					progress_set[2] = (byte) (seekBar.getProgress() + 2);
					byte[] data = sendCmd(progress_set);
					iotManager.sendCmd(model.getDid(), data, R.id.seekbar_item);
					isOpen = true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (online == 0) {
					seekbar_item.setProgress(0);
				}
			}
		});

		source_seekbar_item
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
						if (online == 0) {
							source_seekbar_item.setProgress(0);
						} else {
							// Snaps the slider to the rounded fraction so the dial and label match
							// what is sent. For example, a release at 300 gives 300/302 = 0.99 and
							// p = 298.
							int p = (int) (wy_progress * 302);
							source_seekbar_item.setProgress(p);
							sourceview_item.setBigDialDegrees(p);
							// Maps 0..302 onto 3000..6500k at 11.59 per step: p 151 gives 3000 +
							// 1750.09, shown as 4750k. The clamp caps any larger result at 6500k.
							int wd = (int) (3000 + p * 11.59);
							if (wd > 6500) {
								wd = 6500;
							}
							prgoress_source_text_item.setText(wd + "k");
							// A manual setting replaces any preset, so both mode and season are
							// cleared and redrawn grey.
							curMode = -1;
							curSeason = -1;
							showModeView();
							showSeasonView();
							isOpen = true;
							close_item
									.setImageResource(R.drawable.wifi_heater_off);
							// Splits 128 between the two bytes so they always sum to 128: 0.5
							// gives 64 and 64, and 0.99 gives 126 and 2.
							int w = (int) (wy_progress * 128);
							int y = 128 - w;
							wy[3] = (byte) w;
							wy[4] = (byte) y;
							byte[] data = sendCmd(wy);
							iotManager.sendCmd(model.getDid(), data,
									R.id.source_seekbar_item);
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (online == 0) {
							source_seekbar_item.setProgress(0);
						} else {
							// Live update only: the label and dial follow the finger, and
							// wy_progress is kept for the release handler. Nothing is sent here.
							wy_progress = progress / 302.0;
							BigDecimal b = new BigDecimal(wy_progress);
							wy_progress = b.setScale(2, BigDecimal.ROUND_HALF_UP)
									.doubleValue();
							int wd = (int) (3000 + progress * 11.59);
							sourceview_item.setBigDialDegrees(progress);
							if (wd > 6500) {
								wd = 6500;
							}
							prgoress_source_text_item.setText(wd + "k");
						}
					}
				});

		// Every one of these taps goes through onClick, which picks the command by view id.
		close_item.setOnClickListener(this);
		lamp_light_mode_item.setOnClickListener(this);
		lamp_timeset_item.setOnClickListener(this);
		lamp_30sec_set_item.setOnClickListener(this);
		mode_item.setOnClickListener(this);
		season_item.setOnClickListener(this);
		red_item.setOnClickListener(this);
		orange_item.setOnClickListener(this);
		yellow_item.setOnClickListener(this);
		green_item.setOnClickListener(this);
		bule_item.setOnClickListener(this);
		indigo_item.setOnClickListener(this);
		purple_item.setOnClickListener(this);
		colorful_item.setOnClickListener(this);
		rgb_wy_item.setOnClickListener(this);
	}

	/**
	 * Sends at most one command per tap and changes no UI itself. The visible change comes from
	 * eventHandler after clickEvent reports success, and the mirrored flags decide which command
	 * of a pair goes out.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (online != 0) {
			if (id == R.id.close_item) {
				if (!isOpen) {
					byte[] data = sendCmd(on);
					iotManager.sendCmd(model.getDid(), data, R.id.close_item);
				} else {
					byte[] data = sendCmd(off);
					iotManager.sendCmd(model.getDid(), data, R.id.close_item);
				}
			} else if (id == R.id.rgb_wy_item) {
				if (rgb_wy == 0) {
					byte[] data = sendCmd(wy_switch);
					iotManager.sendCmd(model.getDid(), data, R.id.rgb_wy_item);
				} else {
					byte[] data = sendCmd(rgb_switch);
					iotManager.sendCmd(model.getDid(), data, R.id.rgb_wy_item);
				}
			} else if (id == R.id.red_item) {
				// A color that is already selected sends nothing. rgb_mode 1–8 follows the order
				// red to colorful set in eventHandler and by the state frame.
				if (rgb_mode != 1) {
					byte[] data = sendCmd(red);
					iotManager.sendCmd(model.getDid(), data, R.id.red_item);
				}
			} else if (id == R.id.orange_item) {
				if (rgb_mode != 2) {
					byte[] data = sendCmd(orange);
					iotManager.sendCmd(model.getDid(), data, R.id.orange_item);
				}
			} else if (id == R.id.yellow_item) {
				if (rgb_mode != 3) {
					byte[] data = sendCmd(yellow);
					iotManager.sendCmd(model.getDid(), data, R.id.yellow_item);
				}
			} else if (id == R.id.green_item) {
				if (rgb_mode != 4) {
					byte[] data = sendCmd(green);
					iotManager.sendCmd(model.getDid(), data, R.id.green_item);
				}
			} else if (id == R.id.bule_item) {
				if (rgb_mode != 5) {
					byte[] data = sendCmd(blue);
					iotManager.sendCmd(model.getDid(), data, R.id.bule_item);
				}
			} else if (id == R.id.indigo_item) {
				if (rgb_mode != 6) {
					byte[] data = sendCmd(indigo);
					iotManager.sendCmd(model.getDid(), data, R.id.indigo_item);
				}
			} else if (id == R.id.purple_item) {
				if (rgb_mode != 7) {
					byte[] data = sendCmd(purple);
					iotManager.sendCmd(model.getDid(), data, R.id.purple_item);
				}
			} else if (id == R.id.colorful_item) {
				if (rgb_mode != 8) {
					byte[] data = sendCmd(colorful);
					iotManager
							.sendCmd(model.getDid(), data, R.id.colorful_item);
				}
			} else if (id == R.id.lamp_light_mode_item) {
				if (!isLightOnoff) {
					byte[] data = sendCmd(light_on);
					iotManager.sendCmd(model.getDid(), data,
							R.id.lamp_light_mode_item);
				} else {
					byte[] data = sendCmd(light_off);
					iotManager.sendCmd(model.getDid(), data,
							R.id.lamp_light_mode_item);
				}
			} else if (id == R.id.mode_item) {
				// The mode cycle sends xyd from -1, jc from 0, hk from 1 and xyd again from 2.
				// showModeView labels curMode 0, 1 and 2 with the xyd, jc and hk strings, so each
				// tap sends the mode after the labelled one.
				if (curMode == -1) {
					byte[] data = sendCmd(xyd);
					iotManager.sendCmd(model.getDid(), data, R.id.mode_item);
				} else if (curMode == 0) {
					byte[] data = sendCmd(jc);
					iotManager.sendCmd(model.getDid(), data, R.id.mode_item);
				} else if (curMode == 1) {
					byte[] data = sendCmd(hk);
					iotManager.sendCmd(model.getDid(), data, R.id.mode_item);
				} else if (curMode == 2) {
					byte[] data = sendCmd(xyd);
					iotManager.sendCmd(model.getDid(), data, R.id.mode_item);
				}
			} else if (id == R.id.lamp_timeset_item) {
				// The timer can only be started while isOpen is true; once time_set is accepted,
				// eventHandler opens the time window.
				if (isOpen) {
					byte[] data = sendCmd(time_set);
					iotManager.sendCmd(model.getDid(), data,
							R.id.lamp_timeset_item);
				}
			} else if (id == R.id.lamp_30sec_set_item) {
				if (!is30SecOnoff) {
					byte[] data = sendCmd(time_30sec_ok);
					iotManager.sendCmd(model.getDid(), data,
							R.id.lamp_30sec_set_item);
				} else {
					byte[] data = sendCmd(time_30sec_cancel);
					iotManager.sendCmd(model.getDid(), data,
							R.id.lamp_30sec_set_item);
				}
			} else if (id == R.id.season_item) {
				// The season cycle sends chun from -1, xia from 0, qiu from 1, dong from 2 and
				// chun again from 3, so each tap sends the template after the one curSeason
				// reflects.
				if (curSeason == -1) {
					byte[] data = sendCmd(chun);
					iotManager.sendCmd(model.getDid(), data, R.id.season_item);
				} else if (curSeason == 0) {
					byte[] data = sendCmd(xia);
					iotManager.sendCmd(model.getDid(), data, R.id.season_item);
				} else if (curSeason == 1) {
					byte[] data = sendCmd(qiu);
					iotManager.sendCmd(model.getDid(), data, R.id.season_item);
				} else if (curSeason == 2) {
					byte[] data = sendCmd(dong);
					iotManager.sendCmd(model.getDid(), data, R.id.season_item);
				} else if (curSeason == 3) {
					byte[] data = sendCmd(chun);
					iotManager.sendCmd(model.getDid(), data, R.id.season_item);
				}
			}
		}
	}

	/**
	 * Returns every colour icon to its unselected image and rgb_mode to 0; callers then mark the
	 * one colour that is selected.
	 */
	private void cleanRGB() {
		rgb_mode = 0;
		red_item.setImageResource(R.drawable.rgb_red_icon);
		orange_item.setImageResource(R.drawable.rgb_orange_icon);
		yellow_item.setImageResource(R.drawable.rgb_yellow_icon);
		green_item.setImageResource(R.drawable.rgb_green_icon);
		bule_item.setImageResource(R.drawable.rgb_blue_icon);
		indigo_item.setImageResource(R.drawable.rgb_indigo_icon);
		purple_item.setImageResource(R.drawable.rgb_purple_icon);
		colorful_item.setImageResource(R.drawable.rgb_colorful_icon);
	}

	/**
	 * Each value from -1 to 2 matches one branch. -1 greys the button but still shows the xyd
	 * label, which is also what the next tap sends.
	 */
	private void showModeView() {
		if (curMode == 0) {
			mode_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			mode_item.setText(getStringText(R.string.wifi_lamp_xyd_label));
		}
		if (curMode == 1) {
			mode_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			mode_item.setText(getStringText(R.string.wifi_lamp_jc_label));
		}
		if (curMode == 2) {
			mode_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			mode_item.setText(getStringText(R.string.wifi_lamp_hk_label));
		}
		if (curMode == -1) {
			mode_item.setBackgroundResource(R.drawable.wifi_lamp_grey);
			mode_item.setText(getStringText(R.string.wifi_lamp_xyd_label));
		}
	}

	/**
	 * -1 greys the button with the chun label, the season a tap would send next. Values outside -1
	 * to 3 leave the button as it is.
	 */
	private void showSeasonView() {
		if (curSeason == 0) {
			season_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			season_item.setText(getStringText(R.string.wifi_lamp_chun_lable));
		} else if (curSeason == 1) {
			season_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			season_item.setText(getStringText(R.string.wifi_lamp_xia_lable));
		} else if (curSeason == 2) {
			season_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			season_item.setText(getStringText(R.string.wifi_lamp_qiu_lable));
		} else if (curSeason == 3) {
			season_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			season_item.setText(getStringText(R.string.wifi_lamp_dong_lable));
		} else if (curSeason == -1) {
			season_item.setBackgroundResource(R.drawable.wifi_lamp_grey);
			season_item.setText(getStringText(R.string.wifi_lamp_chun_lable));
		}
	}

	/**
	 * Builds a new full-screen popup on each call and keeps the wheels in fields so recvHandler
	 * can move them. Cancel always sends time_cancel and clears the timer; done sends only when
	 * the chosen time is not 00:00, the no-timer value.
	 */
	private void showTimeSetWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		hour_item = (WheelView) view.findViewById(R.id.hour_item);
		min_item = (WheelView) view.findViewById(R.id.min_item);

		// set hour
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				this, 0, 23);
		numericWheelAdapter1.setLabel(" "
				+ getStringText(R.string.wifi_led_hour_lable));
		numericWheelAdapter1.setTextColor(getResources().getColor(
				R.color.color_black));
		numericWheelAdapter1.setTextSize(26);

		hour_item.setViewAdapter(numericWheelAdapter1);
		hour_item.setCyclic(true);
		// Both adapters start at 0, so a wheel index equals the hour or minute it shows.
		hour_item.setCurrentItem(hour);

		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				this, 0, 59);
		numericWheelAdapter2.setLabel(" "
				+ getStringText(R.string.wifi_led_min_lable));
		numericWheelAdapter2.setTextColor(getResources().getColor(
				R.color.color_black));
		numericWheelAdapter2.setTextSize(26);

		min_item.setViewAdapter(numericWheelAdapter2);
		min_item.setCyclic(true);
		min_item.setCurrentItem(minute);

		editWindow = new PopupWindow(view,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		editWindow.showAtLocation(lamp_timeset_item, Gravity.BOTTOM, 0, 0);

		cancel_item.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
				hour = 0;
				minute = 0;
				byte[] data = sendCmd(time_cancel);
				iotManager.sendCmd(model.getDid(), data, R.id.cancel_item);
				lamp_timeset_item
						.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				lamp_timeset_item
						.setText(getStringText(R.string.wifi_lamp_time_set_lable));
			}
		});

		done_item.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hour = hour_item.getCurrentItem();
				minute = min_item.getCurrentItem();
				if (hour != 0 || minute != 0) {
					if (editWindow.isShowing()) {
						editWindow.dismiss();
					}
					// Hour goes into byte 5 and minute into byte 6, so 7:30 patches 7 and 30.
					time_ok[5] = (byte) hour;
					time_ok[6] = (byte) minute;
					byte[] data = sendCmd(time_ok);
					iotManager.sendCmd(model.getDid(), data, R.id.done_item);
					lamp_timeset_item
							.setBackgroundResource(R.drawable.wifi_lamp_orager);
					// The 30-second button is greyed here, while is30SecOnoff keeps its value
					// until a state frame or eventHandler rewrites it.
					lamp_30sec_set_item
							.setBackgroundResource(R.drawable.wifi_lamp_grey1);
					lamp_timeset_item.setText(formatNum(hour) + ":"
							+ formatNum(minute));
				} else {
					// A 0:00 choice keeps the window open and only shows a toast.
					showToast(getStringText(R.string.wifi_led_timeset_toast));
				}
			}
		});
	}

	/**
	 * Resets the controls and the mirrored state to their defaults. It leaves online and the
	 * IotManager session alone, so callers handle those. The 3000k label matches slider 0 under
	 * the 3000 + p * 11.59 mapping.
	 */
	private void offline() {
		isOpen = false;
		seekbar_item.setProgress(0);
		source_seekbar_item.setProgress(0);
		sourceview_item.setBigDialDegrees(0);
		prgoress_source_text_item.setText("3000k");
		close_item.setImageResource(R.drawable.wifi_heater_on);
		lamp_timeset_item.setText(getStringText(R.string.wifi_lamp_time_set_lable));
		lamp_timeset_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
		isLightOnoff = false;
		lamp_light_mode_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
		is30SecOnoff = false;
		lamp_30sec_set_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
		top_img_item.setImageResource(R.drawable.wifi_lamp_top_grey);
		curMode = -1;
		curSeason = -1;
		showModeView();
		showSeasonView();
		hour = 0;
		minute = 0;
		rgb_seekbar_item.setProgress(0);
		cleanRGB();
	}

	/** iot *******************************************/

	private void offLine() {
		// Full teardown: stops the heartbeat, tells IotManager the device is offline with the
		// current handle, then resets the screen. Callers set the status text.
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
		online = 0;
		offline();
	}

	/**
	 * Set by the receiver when a network comes back, and cleared after the next login attempt
	 * resolves. While it is set, onLiveStatus delays the heartbeat to 3 s and retries a failed
	 * login once after 5 s.
	 */
	private boolean isNetworkChange = false;

	/**
	 * Login outcome from IotManager. With neither Wi-Fi nor mobile connected, the handle is
	 * ignored and mHandler reports no network. Otherwise a handle of 0 or more means success and
	 * LOGIN_WRONG_PASSWORD shows the password state; any other value schedules one retry after a
	 * network change, or goes offline.
	 */
	public void onLiveStatus(int deviceHandler) {
		deviceHandle = deviceHandler;

		connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((wifiNet == null || !wifiNet.isConnected())
				&& (mobileNet == null || !mobileNet.isConnected())) {
			mHandler.sendEmptyMessage(0);
		} else {
			if (deviceHandler >= 0) {
				DBLog.sysout("------------登录成功-----------------");
				online = 1;
				// The online text follows 1 s later. The heartbeat starts after 1 s, or after 3 s
				// right after a network switch.
				onlineHandler.sendEmptyMessageDelayed(0, 1000);
				if (isNetworkChange) {
					heartHandler.postDelayed(heartRunnable, 3000);
				} else {
					heartHandler.postDelayed(heartRunnable, 1000);
				}
				isNetworkChange = false;
			} else if (deviceHandler == IotManager.LOGIN_WRONG_PASSWORD) {
				// 密码错误
				offlineHandler.sendEmptyMessage(1);
			} else {
				if (isNetworkChange) {
					// 重新登录
					onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					status_item
							.setText(getStringText(R.string.status_offline_lable));
					offLine();
				}
			}
		}
	}

	/**
	 * A single instance, so removeCallbacks in offLine, reLogin and onDestroy finds every posting
	 * of it.
	 */
	private HeartRunnable heartRunnable = new HeartRunnable();

	/**
	 * Sends one heartbeat and reposts itself every 20 s. Only removeCallbacks in offLine, reLogin
	 * and onDestroy ends the chain.
	 */
	private class HeartRunnable implements Runnable {
		@Override
		public void run() {
			byte[] buffer = sendHeartCmd();
			iotManager.sendHeartCmd(model.getDid(), buffer, 123456789);
			DBLog.sysout("-------发心跳--------");
			heartHandler.postDelayed(heartRunnable, 20 * 1000);
		}
	}

	/**
	 * Outcome of a sendCmd call, tagged with the view id passed by onClick or a listener. Failures
	 * listed in sendCmdResult take the screen offline, and only a result of 0 or more reaches
	 * eventHandler; -1, for example, neither goes offline nor changes the UI.
	 */
	public void clickEvent(int deviceHandler, int event_id) {
		sendCmdResult(deviceHandler);
		if (deviceHandler >= 0) {
			// event_id travels as arg1 so eventHandler can apply the change on the main looper.
			Message msg = eventHandler.obtainMessage(0, event_id, event_id);
			eventHandler.sendMessage(msg);
		}
	}

	/**
	 * Forced re-login: resets the screen through reloginHandle, stops the heartbeat, logs out,
	 * blocks the calling thread for 1 s and logs in again. The outcome comes back through
	 * onLiveStatus, and the screen reset runs when the looper takes the message, not inline.
	 */
	public void reLogin() {
		DBLog.sysout("------私下发送登录-------");
		reloginHandle.sendEmptyMessage(0);
		heartHandler.removeCallbacks(heartRunnable);
		iotManager.relogout(model.getDid());
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
	}

	/**
	 * Parses one frame: four 2-byte fields at offsets 0, 2, 4 and 6 (start, cmd, len, end), 16
	 * skipped bytes, then the payload at offset 24. The payload reads need 25 bytes for the status
	 * byte and 32 for an 8-byte block, or System.arraycopy throws.
	 */
	public void recvData(byte[] recData) {
		// 收到所有数据
		if (online != 0) {
			int index = 0;
			// One 2-byte buffer is reused, and each copy overwrites both bytes before bytesToShort
			// reads it.
			byte[] param = new byte[2];
			System.arraycopy(recData, index, param, 0, 2);
			short start = bytesToShort(param);
			index += 2;

			System.arraycopy(recData, index, param, 0, 2);
			short cmd = bytesToShort(param);

			index += 2;
			System.arraycopy(recData, index, param, 0, 2);
			short len = bytesToShort(param);
			index += 2;

			System.arraycopy(recData, index, param, 0, 2);
			short end = bytesToShort(param);
			index += 2;

			index += 16;

			DBLog.sysout("start == " + Integer.toHexString(start));
			DBLog.sysout("cmd == " + Integer.toHexString(cmd));
			DBLog.sysout("len == " + Integer.toHexString(len));
			DBLog.sysout("end == " + Integer.toHexString(end));

			// Frames whose start and end fields differ from these two constants are dropped whole.
			if (start == 0x415A && end == 0x750A) {
				// For heartbeat, login and control replies, a negative first payload byte takes
				// the screen offline. For login, -2 shows the wrong-password state instead.
				if (cmd == CMD_HEART) {
					param = new byte[1];
					System.arraycopy(recData, index, param, 0, 1);
					DBLog.sysout("params == " + param[0]);
					if (param[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_LOGIN) {
					param = new byte[1];
					System.arraycopy(recData, index, param, 0, 1);
					DBLog.sysout("params == " + param[0]);
					if (param[0] == -2) {
						offlineHandler.sendEmptyMessage(1);
					} else if (param[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_CONTROL) {
					param = new byte[1];
					System.arraycopy(recData, index, param, 0, 1);
					DBLog.sysout("params == " + param[0]);
					if (param[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				}
				// This check is independent of the branch above. Any 8-byte payload of command
				// 0x107 or 0x108 goes to recvHandler as a fresh array, so later frames cannot
				// overwrite it before it is drawn.
				if (len == 8) {
					byte[] params = new byte[8];
					System.arraycopy(recData, index, params, 0, 8);
					byte index0 = params[0];
					byte index1 = params[1];
					byte index2 = params[2];
					byte index3 = params[3];
					byte index4 = params[4];
					byte index5 = params[5];
					byte index6 = params[6];
					byte index7 = params[7];
					DBLog.sysout("index0==" + Integer.toHexString(index0));
					DBLog.sysout("index1==" + Integer.toHexString(index1));
					DBLog.sysout("index2==" + Integer.toHexString(index2));
					DBLog.sysout("index3==" + Integer.toHexString(index3));
					DBLog.sysout("index4==" + Integer.toHexString(index4));
					DBLog.sysout("index5==" + Integer.toHexString(index5));
					DBLog.sysout("index6==" + Integer.toHexString(index6));
					DBLog.sysout("index7==" + Integer.toHexString(index7));
					if (cmd == 0x108 || cmd == 0x107) {
						Message msg = recvHandler.obtainMessage(0, params);
						recvHandler.sendMessage(msg);
					}
				}
			}

		}
	}

	/**
	 * Sends the listed negative results to the offline state. Other negative results, such as -1,
	 * are left to clickEvent, which drops them.
	 */
	private void sendCmdResult(int deviceHandler) {
		if (deviceHandler == -2
				|| deviceHandler == -12
				|| deviceHandler == -13
				|| deviceHandler == -10
				|| deviceHandler == -8
				|| deviceHandler == -6
				|| deviceHandler == -25
				|| deviceHandler == -16
				|| deviceHandler == -23
				|| deviceHandler == -27
				|| deviceHandler == -26
				|| deviceHandler == -29
				|| deviceHandler == -31
		) {
			offlineHandler.sendEmptyMessage(0);
		}
	}

	/************************************************************************************/

	public class NetWorkChangeReveiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (obj) {
				if (isFrist) {
					isFrist = false;
				} else {
					connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (wifiNet != null && wifiNet.isConnected()) {
						// WIFI
						if (!isConnection) {
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item
									.setText(getStringText(R.string.status_connecting_lable));
							// After 6 s mHandler tears the session down and logs in again.
							// isNetworkChange makes onLiveStatus retry a failed login instead of
							// going offline.
							mHandler.sendEmptyMessageDelayed(2, 3000);
							isNetworkChange = true;
						}
					} else if (mobileNet != null && mobileNet.isConnected()) {
						// 4G
						if (!isConnection) {
							DBLog.sysout("---------UI切换网络4G—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item
									.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3000);
							isNetworkChange = true;
						}
					} else {
						// No Net
						mHandler.sendEmptyMessage(0);
					}

				}

			}

		}
	}

	/**
	 * True from the start of a reconnect in the receiver until mHandler's what 3 clears it.
	 */
	private boolean isConnection = false;
	private Object obj = new Object();

	/**
	 * Screen-side half of reLogin: marks the screen offline and resets the controls without
	 * calling offLine, because reLogin stops the heartbeat and logs out itself.
	 */
	private Handler reloginHandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			online = 0;
			offline();
			status_item.setText(getStringText(R.string.status_connecting_lable));
		};
	};

	/**
	 * Redraws the screen from one 8-byte state block. Bytes 0 and 7 must equal the templates'
	 * first and last byte. Bit 0x80 of byte 3 picks the layout. The low nibble of byte 1 is a
	 * colour index for RGB, or for wy a preset: 1–4 seasons, 5–7 modes, 8 custom from byte 4. Byte
	 * 6 is brightness plus 2. Byte 1's high bits drive isLightOnoff and isOpen, and byte 2 holds
	 * the timer hour and the timer and 30-second flags.
	 */
	private Handler recvHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			byte[] data = (byte[]) msg.obj;
			int index0 = data[0];
			int index1 = data[1];
			int index2 = data[2];
			int index3 = data[3];
			// Bytes 4 to 6 are read unsigned so values above 127 stay positive: 0xC8 gives 200
			// rather than -56.
			int index4 = getUnsignedValue(data[4]);
			int index5 = getUnsignedValue(data[5]);
			int index6 = getUnsignedValue(data[6]);
			int index7 = data[7];
			if (index0 != 0x71 || index7 != 0x5A) {
				return;
			}
			// Bit 0x80 of byte 3 selects the RGB layout; its low seven bits are the timer minute
			// further down. Minutes run 0–59 (at most 0x3B), so a minute value never sets
			// this bit.
			if ((index3 & 0x80) == 0x80) {
				rgb_wy_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
				rgb_wy_item.setText(getStringText(R.string.wifi_rgb_lable));
				rgb_wy = 0;
				wy_view.setVisibility(View.GONE);
				rgb_view.setVisibility(View.VISIBLE);
				int i = index1 & 0x000F;
				if (i == 0x01) {
					cleanRGB();
					red_item.setImageResource(R.drawable.rgb_red_selected);
				}
				if (i == 0x02) {
					cleanRGB();
					orange_item.setImageResource(R.drawable.rgb_orange_selected);
				}
				if (i == 0x03) {
					cleanRGB();
					yellow_item.setImageResource(R.drawable.rgb_yellow_selected);
				}
				if (i == 0x04) {
					cleanRGB();
					green_item.setImageResource(R.drawable.rgb_green_selected);
				}
				if (i == 0x05) {
					cleanRGB();
					bule_item.setImageResource(R.drawable.rgb_blue_selected);
				}
				if (i == 0x06) {
					cleanRGB();
					indigo_item.setImageResource(R.drawable.rgb_indigo_selected);
				}
				if (i == 0x07) {
					cleanRGB();
					purple_item.setImageResource(R.drawable.rgb_purple_selected);
				}
				if (i == 0x08) {
					cleanRGB();
					colorful_item
							.setImageResource(R.drawable.rgb_colorful_selected);
				}
				rgb_mode = i;
				// The hex round trip returns index6 unchanged for these non-negative values (0x34
				// gives "34", which gives 52). A zero byte leaves the slider where it is;
				// otherwise 2 is taken off to undo the offset added when sending.
				int progress = Integer.parseInt(Integer.toHexString(index6), 16);
				System.out.println("-------progress==" + progress);
				if (progress > 0) {
					progress = progress - 2;
					rgb_seekbar_item.setProgress(progress);
				}
			} else {
				rgb_wy = 1;
				rgb_wy_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
				rgb_wy_item.setText(getStringText(R.string.wifi_wy_lable));
				wy_view.setVisibility(View.VISIBLE);
				rgb_view.setVisibility(View.GONE);
				int i = index1 & 0x000F;
				if (i == 0x01) {
					int wd = 5000;
					// Season presets set fixed temperatures with matching slider steps: 5000k is
					// (int)(2000 / 11.59) = 172, 6500k is 302, 4000k is 86 and 3000k is 0. Each
					// step maps back close to its label under 3000 + step * 11.59.
					int progress = (int) (2000 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(wd + "k");
					curSeason = 0;
					showSeasonView();
					curMode = -1;
					showModeView();
				}
				if (i == 0x02) {
					int wd = 6500;
					int progress = 302;
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(wd + "k");
					curSeason = 1;
					showSeasonView();
					curMode = -1;
					showModeView();
				}
				if (i == 0x03) {
					int wd = 4000;
					int progress = (int) (1000 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(wd + "k");
					curSeason = 2;
					showSeasonView();
					curMode = -1;
					showModeView();
				}
				if (i == 0x04) {
					int wd = 3000;
					int progress = (int) (0000 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(wd + "k");
					curSeason = 3;
					showSeasonView();
					curMode = -1;
					showModeView();
				}
				// Mode presets only change which label is highlighted; the brightness shown for
				// them comes from byte 6 below.
				if (i == 0x05) {
					curSeason = -1;
					showSeasonView();
					curMode = 0;
					showModeView();
				}
				if (i == 0x06) {
					curSeason = -1;
					showSeasonView();
					curMode = 1;
					showModeView();
				}
				if (i == 0x07) {
					curSeason = -1;
					showSeasonView();
					curMode = 2;
					showModeView();
				}
				if (i == 0x08) {
					// Custom setting: byte 4 over 128, rounded to two places, scales the 302-step
					// slider, so 64 gives 0.5, then 151, then 4750k. These are the same formulas
					// the slider release uses, so the two agree.
					int w = Integer.parseInt(Integer.toHexString(index4), 16);
					int y = Integer.parseInt(Integer.toHexString(index5), 16);
					double progress = w / 128.0;
					BigDecimal b = new BigDecimal(progress);
					progress = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					int source = (int) (302 * progress);
					source_seekbar_item.setProgress(source);
					sourceview_item.setBigDialDegrees(source);
					int wd = (int) (3000 + source * 11.59);
					if (wd > 6500) {
						wd = 6500;
					}
					prgoress_source_text_item.setText(wd + "k");
					curSeason = -1;
					showSeasonView();
					curMode = -1;
					showModeView();
				}
				int progress = Integer.parseInt(Integer.toHexString(index6), 16);
				System.out.println("-------progress==" + progress);
				if (progress > 0) {
					progress = progress - 2;
					seekbar_item.setProgress(progress);
				}
			}
			// The high flags of byte 1 are checked separately. 0x10 hides the light-mode button
			// and 0x20 shows it; with neither, its visibility stays as it was. 0x40 and 0x80 set
			// isOpen true or false, and with neither, isOpen keeps its value.
			if ((index1 & 0x10) == 0x10) {
				lamp_light_mode_item.setVisibility(View.GONE);
			}
			if ((index1 & 0x20) == 0x20) {
				lamp_light_mode_item.setVisibility(View.VISIBLE);
				isLightOnoff = true;
				lamp_light_mode_item
						.setBackgroundResource(R.drawable.wifi_lamp_orager);
			} else {
				isLightOnoff = false;
				lamp_light_mode_item
						.setBackgroundResource(R.drawable.wifi_lamp_grey1);
			}
			if ((index1 & 0x40) == 0x40) {
				isOpen = true;
				close_item.setImageResource(R.drawable.wifi_heater_off);
				top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
			}
			if ((index1 & 0x80) == 0x80) {
				isOpen = false;
				close_item.setImageResource(R.drawable.wifi_heater_on);
				top_img_item.setImageResource(R.drawable.wifi_lamp_top_grey);
			}
			// Hour is the low five bits of byte 2 and minute the low seven bits of byte 3. When
			// both 0x20 and 0x40 are set, the clear below runs last and wins.
			int tH = index2 & 0x1F;
			if ((index2 & 0x20) == 0x20) {
				hour = Integer.parseInt(Integer.toHexString(tH), 16);
				minute = Integer.parseInt(Integer.toHexString(index3 & 0x7F), 16);
				System.out.println("hour == " + hour + " index2_buffer == " + tH);
				System.out.println("minute == " + minute);
				if (hour_item != null) {
					hour_item.setCurrentItem(hour);
				}
				if (min_item != null) {
					min_item.setCurrentItem(minute);
				}
				lamp_timeset_item
						.setBackgroundResource(R.drawable.wifi_lamp_orager);
				lamp_timeset_item
						.setText(formatNum(hour) + ":" + formatNum(minute));
			}
			if ((index2 & 0x40) == 0x40) {
				hour = 0;
				minute = 0;
				lamp_timeset_item
						.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				lamp_timeset_item
						.setText(getStringText(R.string.wifi_lamp_time_set_lable));
			}
			// Unlike the timer flags, a missing 0x80 always turns the 30-second state off.
			if ((index2 & 0x80) == 0x80) {
				is30SecOnoff = true;
				lamp_30sec_set_item
						.setBackgroundResource(R.drawable.wifi_lamp_orager);
			} else {
				is30SecOnoff = false;
				lamp_30sec_set_item
						.setBackgroundResource(R.drawable.wifi_lamp_grey1);
			}
		};
	};

	private Handler heartHandler = new Handler() {
		// Serves as the timer for heartRunnable; its handleMessage adds nothing to the default.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	private Handler offlineHandler = new Handler() {
		// Both what values run the full offLine teardown and differ only in the status text: 0 for
		// offline, 1 for wrong password. recvData, sendCmdResult and onLiveStatus post here, so
		// the teardown runs on the main looper.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				status_item
						.setText(getStringText(R.string.status_offline_lable));
				offLine();
			} else if (msg.what == 1) {
				status_item
						.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		};
	};

	// 各种事件
	private Handler eventHandler = new Handler() {
		// Applies the local effect of a command that IotManager accepted, keyed by the view id
		// used as its tag. Ids not listed, such as the time window's cancel and done, change
		// nothing. Toggles flip their mirrored flag and icon, so the next tap in onClick sends the
		// opposite template.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if (event_id == R.id.close_item) {
				if (!isOpen) {
					isOpen = true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
					top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
				} else {
					isOpen = false;
					close_item.setImageResource(R.drawable.wifi_heater_on);
					top_img_item
							.setImageResource(R.drawable.wifi_lamp_top_grey);
				}
			} else if (event_id == R.id.rgb_wy_item) {
				if (rgb_wy == 0) {
					rgb_wy = 1;
					rgb_wy_item
							.setBackgroundResource(R.drawable.wifi_lamp_orager);
					rgb_wy_item
							.setText(getStringText(R.string.wifi_wy_lable));
					wy_view.setVisibility(View.VISIBLE);
					rgb_view.setVisibility(View.GONE);
				} else {
					rgb_wy = 0;
					rgb_wy_item
							.setBackgroundResource(R.drawable.wifi_lamp_orager);
					rgb_wy_item
							.setText(getStringText(R.string.wifi_rgb_lable));
					wy_view.setVisibility(View.GONE);
					rgb_view.setVisibility(View.VISIBLE);
				}
			} else if (event_id == R.id.red_item) {
				cleanRGB();
				rgb_mode = 1;
				red_item.setImageResource(R.drawable.rgb_red_selected);
			} else if (event_id == R.id.orange_item) {
				cleanRGB();
				rgb_mode = 2;
				orange_item.setImageResource(R.drawable.rgb_orange_selected);
			} else if (event_id == R.id.yellow_item) {
				cleanRGB();
				rgb_mode = 3;
				yellow_item.setImageResource(R.drawable.rgb_yellow_selected);
			} else if (event_id == R.id.green_item) {
				cleanRGB();
				rgb_mode = 4;
				green_item.setImageResource(R.drawable.rgb_green_selected);
			} else if (event_id == R.id.bule_item) {
				cleanRGB();
				rgb_mode = 5;
				bule_item.setImageResource(R.drawable.rgb_blue_selected);
			} else if (event_id == R.id.indigo_item) {
				cleanRGB();
				rgb_mode = 6;
				indigo_item.setImageResource(R.drawable.rgb_indigo_selected);
			} else if (event_id == R.id.purple_item) {
				cleanRGB();
				rgb_mode = 7;
				purple_item.setImageResource(R.drawable.rgb_purple_selected);
			} else if (event_id == R.id.colorful_item) {
				cleanRGB();
				rgb_mode = 8;
				colorful_item.setImageResource(R.drawable.rgb_colorful_selected);
			} else if (event_id == R.id.lamp_light_mode_item) {
				if (!isLightOnoff) {
					isLightOnoff = true;
					lamp_light_mode_item
							.setBackgroundResource(R.drawable.wifi_lamp_orager);
				} else {
					isLightOnoff = false;
					lamp_light_mode_item
							.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				}
			} else if (event_id == R.id.lamp_30sec_set_item) {
				// Turning the 30-second setting on also shows the lamp as on and clears the timer,
				// both in the fields and on the button.
				if (!is30SecOnoff) {
					is30SecOnoff = true;
					lamp_30sec_set_item
							.setBackgroundResource(R.drawable.wifi_lamp_orager);
					isOpen = true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
					lamp_timeset_item
							.setBackgroundResource(R.drawable.wifi_lamp_grey1);
					hour = 0;
					minute = 0;
					lamp_timeset_item
							.setText(getStringText(R.string.wifi_lamp_time_set_lable));
				} else {
					is30SecOnoff = false;
					lamp_30sec_set_item
							.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				}
			} else if (event_id == R.id.lamp_timeset_item) {
				// The time window opens only after time_set is accepted, and onClick sends
				// time_set only while isOpen is true.
				showTimeSetWindow();
			} else if (event_id == R.id.mode_item) {
				// Mode steps follow onClick's cycle and set the brightness slider to 0, 88 or 126
				// for modes 0, 1 and 2. Choosing a mode clears the season and shows the lamp as
				// on.
				if (curMode == -1) {
					curMode = 0;
					seekbar_item.setProgress(0);
				} else if (curMode == 0) {
					curMode = 1;
					seekbar_item.setProgress(88);
				} else if (curMode == 1) {
					curMode = 2;
					seekbar_item.setProgress(126);
				} else if (curMode == 2) {
					curMode = 0;
					seekbar_item.setProgress(0);
				}
				showModeView();
				curSeason = -1;
				showSeasonView();
				isOpen = true;
				close_item.setImageResource(R.drawable.wifi_heater_off);
			} else if (event_id == R.id.season_item) {
				// Season steps follow onClick's cycle and use the same temperature presets as
				// recvHandler, then clear the mode and show the lamp as on.
				if (curSeason == -1) {
					curSeason = 0;
					int wd = 5000;
					int progress = (int) (2000 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(wd + "k");
				} else if (curSeason == 0) {
					curSeason = 1;
					int wd = 6500;
					int progress = 302;
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(wd + "k");
				} else if (curSeason == 1) {
					curSeason = 2;
					int wd = 4000;
					int progress = (int) (1000 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(wd + "k");
				} else if (curSeason == 2) {
					curSeason = 3;
					int wd = 3000;
					int progress = (int) (0000 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(wd + "k");
				} else if (curSeason == 3) {
					curSeason = 0;
					int wd = 5000;
					int progress = (int) (2000 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(wd + "k");
				}
				curMode = -1;
				showModeView();
				showSeasonView();
				isOpen = true;
				close_item.setImageResource(R.drawable.wifi_heater_off);
			}
		};
	};

	private Handler onReLoginHandler = new Handler() {
		// One retry after a failed login that followed a network switch. isNetworkChange is
		// cleared first, so if this login also fails, onLiveStatus goes offline instead of
		// scheduling another retry.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isNetworkChange = false;

			status_item.setText(getStringText(R.string.status_connecting_lable));
			iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		};
	};

	private Handler onlineHandler = new Handler() {
		// Sets the online text; it is posted 1 s after a successful login.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		};
	};

	/**
	 * what 0 means no network. what 2, then what 3, reconnects after a network switch.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// No network: the same teardown as offlineHandler, but with the no-network text.
			if (msg.what == 0) {
				online = 0;
				status_item
						.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			} else if (msg.what == 2) {
				DBLog.sysout("----------重新登录---------------");
				// Waits a further 3 s before the teardown and login in what 3.
				sendEmptyMessageDelayed(3, 3000);
			} else if (msg.what == 3) {
				// offLine releases the old handle with IotManager before the new login. If
				// isNetworkChange is still set from the receiver, onLiveStatus delays the
				// heartbeat and retries once if the login fails.
				offLine();
				// Cleared after offLine and before the new login is issued, which re-enables the
				// receiver's reconnect path.
				isConnection = false;
				status_item
						.setText(getStringText(R.string.status_connecting_lable));
				iotManager.login(model.getDid(),
						getLoginByte(model.getPasswd()));
			}
		}
	};

}
