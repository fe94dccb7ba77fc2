/*
 * Android screen that controls one networked lamp through IotManager. It logs in with the id and
 * password of the DeviceModel passed in the intent, sends eight-byte commands built from the
 * arrays below, and redraws its controls from eight-byte status payloads. A tap sends a command
 * tagged with the tapped view's id, and the UI changes only when IotManager reports the result to
 * clickEvent, which routes a successful id to eventHandler. Incoming frames reach recvData, which
 * checks them and passes the payload to recvHandler; recvHandler sets isOpen, curMode, curSeason
 * and the other fields that the next tap reads to choose its command. Login results arrive in
 * onLiveStatus, which starts the 20-second heartbeat or takes the screen offline, and a
 * connectivity receiver schedules a delayed re-login after a network switch.
 */
package com.zalravo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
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

public class WifiLampControlActivity extends BaseActivity implements
		IotManager.IotDataChangeListener, View.OnClickListener {
	/**
	 * Shared instance from IotManager.getIotManager; this screen registers as its listener in
	 * onCreate and leaves with exit in onDestroy.
	 */
	private IotManager iotManager;
	private SeekBar seekbar_item, source_seekbar_item;
	private TextView status_item, lamp_light_mode_item, lamp_timeset_item,
			lamp_30sec_set_item, prgoress_source_text_item, mode_item,
			season_item;
	private SourceView sourceview_item;
	private ImageView close_item, top_img_item;
	/**
	 * online is 1 after a successful login and 0 otherwise; while it is 0, taps send nothing,
	 * seekbar moves snap back to 0 and recvData drops every frame.
	 */
	private int online;
	/**
	 * Holds whatever value onLiveStatus last received, and is passed back to IotManager.offline
	 * and exit.
	 */
	private int deviceHandle;
	/**
	 * The wheels exist only after showTimeSetWindow has run once, so recvHandler null-checks them
	 * before syncing the time.
	 */
	private WheelView hour_item, min_item;
	private PopupWindow editWindow;
	private boolean isFrist = false;
	/**
	 * hour and minute hold the timer shown on lamp_timeset_item and seed the wheels; 0:00 means no
	 * timer, and done_item refuses to send it.
	 */
	private int hour = 0;
	private int minute = 0;
	/**
	 * These flags mirror the device's power, light and 30-second states. Each tap sends the
	 * opposite command, and a flag flips only when a status payload or a successful clickEvent
	 * says so.
	 */
	private boolean isOpen = false;
	private boolean isLightOnoff = false;
	private boolean is30SecOnoff = false;
	/**
	 * Colour seekbar position as a fraction of 302, rounded to two decimals; it is written while
	 * dragging and read when the drag ends.
	 */
	private double wy_progress;
	private DecimalFormat df = new DecimalFormat("0.00");
	private ConnectivityManager connectivityManager;
	private NetworkInfo wifiNet, mobileNet;
	private NetWorkChangeReveiver netWorkChangeReveiver;
	/**
	 * Every command is eight bytes, with 0x71 first and 0x5a last, and the second byte selects the
	 * command. For values 1 to 8, the same low nibble comes back in byte 1 of status payloads. The
	 * arrays are reused, so wy, time_ok and progress_set keep the last values written into them.
	 */
	private byte on[] = { 0x71, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte off[] = { 0x71, 0x0a, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte chun[] = { 0x71, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte xia[] = { 0x71, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte qiu[] = { 0x71, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte dong[] = { 0x71, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte xyd[] = { 0x71, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte jc[] = { 0x71, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte hk[] = { 0x71, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte wy[] = { 0x71, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte time_set[] = { 0x71, 0x0b, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte time_ok[] = { 0x71, 0x0c, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte time_cancel[] = { 0x71, 0x0d, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5a };
	private byte time_30sec_ok[] = { 0x71, 0x0e, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5a };
	private byte time_30sec_cancel[] = { 0x71, 0x0f, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5a };
	private byte light_on[] = { 0x71, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte light_off[] = { 0x71, 0x11, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte progress_set[] = { 0x71, 0x12, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5a };
	/**
	 * curMode is -1 for none or 0 to 2; curSeason is -1 for none or 0 to 3. onClick reads them to
	 * choose the next command in each cycle, and showModeView and showSeasonView draw them.
	 */
	private int curMode = -1;
	private int curSeason = -1;

	/**
	 * Applies one eight-byte status payload from recvData to the fields and views; a payload not
	 * framed by 0x71 and 0x5a is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler recvHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is the eight-byte payload copied in recvData, so indexes 0 to 7 are always
			// in range.
			byte[] data = (byte[]) msg.obj;
			byte index0_data = data[0];
			byte index1_data = data[1];
			byte index2_data = data[2];
			byte index3_data = data[3];
			int index4_data = getUnsignedValue(data[4]);
			int index5_data = getUnsignedValue(data[5]);
			int index6_data = getUnsignedValue(data[6]);
			byte index7_data = data[7];
			if (index0_data == (byte) 0x71 && index7_data == (byte) 0x5a) {
				int index1_buffer = (int) index1_data;
				// The low four bits give the active preset: 1 to 4 set curSeason 0 to 3 with a
				// fixed colour position, 5 to 7 set curMode 0 to 2, and 8 carries a custom colour
				// in byte 4. The high four bits are separate flags handled further down.
				index1_buffer = index1_buffer & 0x0f;
				if (index1_buffer == 1) {
					int kv = 5000;
					// Colour positions follow kv = 3000 + progress * 11.59, so 5000 gives
					// (int)(2000 / 11.59) = 172, 4000 gives 86 and 3000 gives 0; 6500 uses the
					// maximum of 302 directly.
					int progress = (int) (2000 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(kv + "k");
					curSeason = 0;
					showSeasonView();
					curMode = -1;
					showModeView();
				}
				if (index1_buffer == 2) {
					int kv = 6500;
					sourceview_item.setBigDialDegrees(302);
					source_seekbar_item.setProgress(302);
					prgoress_source_text_item.setText(kv + "k");
					curSeason = 1;
					showSeasonView();
					curMode = -1;
					showModeView();
				}
				if (index1_buffer == 3) {
					int kv = 4000;
					int progress = (int) (1000 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(kv + "k");
					curSeason = 2;
					showSeasonView();
					curMode = -1;
					showModeView();
				}
				if (index1_buffer == 4) {
					int kv = 3000;
					int progress = (int) (0 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(kv + "k");
					curSeason = 3;
					showSeasonView();
					curMode = -1;
					showModeView();
				}
				if (index1_buffer == 5) {
					curSeason = -1;
					showSeasonView();
					curMode = 0;
					showModeView();
				}
				if (index1_buffer == 6) {
					curSeason = -1;
					showSeasonView();
					curMode = 1;
					showModeView();
				}
				if (index1_buffer == 7) {
					curSeason = -1;
					showSeasonView();
					curMode = 2;
					showModeView();
				}
				if (index1_buffer == 8) {
					// Case 8 treats byte 4 out of 128 as the colour fraction. Example: 64 gives
					// 0.50, progress (int)(0.50 * 302) = 151 and kv (int)(3000 + 151 * 11.59) =
					// 4750, shown as 4750k.
					int index4_buffer = Integer.parseInt(
							Integer.toHexString(index4_data), 16);
					int index5_buffer = Integer.parseInt(
							Integer.toHexString(index5_data), 16);
					double left = index4_buffer / 128.0;
					BigDecimal bd2 = new BigDecimal(left);
					left = bd2.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					int progress = (int) (left * 302);
					source_seekbar_item.setProgress(progress);
					sourceview_item.setBigDialDegrees(progress);
					int kv = (int) (3000 + progress * 11.59);
					// At progress 302 the formula gives 6500.18, and the clamp keeps the label at
					// 6500k.
					if (kv > 6500) {
						kv = 6500;
					}
					prgoress_source_text_item.setText(kv + "k");
					curSeason = -1;
					showSeasonView();
					curMode = -1;
					showModeView();
				}

				// Flag 0x10 hides the light button, and 0x20 shows it and marks it on. Without
				// 0x20 the button turns grey but keeps its visibility.
				if ((index1_data & 0x10) == 0x10) {
					lamp_light_mode_item.setVisibility(View.GONE);
				}
				if ((index1_data & 0x20) == 0x20) {
					lamp_light_mode_item.setVisibility(View.VISIBLE);
					isLightOnoff = true;
					lamp_light_mode_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
				} else {
					isLightOnoff = false;
					lamp_light_mode_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				}
				// 0x40 and 0x80 set power on or off; if neither bit is set, isOpen and the icons
				// keep their previous state.
				if ((index1_data & 0x40) == 0x40) {
					isOpen = true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
					top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
				}
				if ((index1_data & 0x80) == 0x80) {
					isOpen = false;
					close_item.setImageResource(R.drawable.wifi_heater_on);
					top_img_item.setImageResource(R.drawable.wifi_lamp_top_grey);
				}
				int index2_buffer = (int) index2_data;
				// Byte 2 packs the timer: the low five bits are the hour, 0x20 means a timer is
				// set with byte 3 as the minute, 0x40 clears it and 0x80 is the 30-second flag.
				// Example: 0x2A with byte 3 = 0x1E gives hour 10 and minute 30.
				index2_buffer = index2_buffer & 0x1f;
				if ((index2_data & 0x20) == 0x20) {
					hour = Integer.parseInt(Integer.toHexString(index2_buffer),
							16);
					minute = Integer.parseInt(Integer.toHexString(index3_data),
							16);

					System.out.println("hour == " + hour + " index2_buffer == "
							+ index2_buffer);
					System.out.println("minute == " + minute);
					if (hour_item != null) {
						hour_item.setCurrentItem(hour);
					}
					if (min_item != null) {
						min_item.setCurrentItem(minute);
					}
					lamp_timeset_item
							.setBackgroundResource(R.drawable.wifi_lamp_orager);
					lamp_timeset_item.setText(formatNum(hour) + ":"
							+ formatNum(minute));
				}
				if ((index2_data & 0x40) == 0x40) {
					hour = 0;
					minute = 0;
					lamp_timeset_item
							.setBackgroundResource(R.drawable.wifi_lamp_grey1);
					lamp_timeset_item
							.setText(getStringText(R.string.wifi_lamp_time_set_lable));
				}
				if ((index2_data & 0x80) == 0x80) {
					is30SecOnoff = true;
					lamp_30sec_set_item
							.setBackgroundResource(R.drawable.wifi_lamp_orager);
				} else {
					is30SecOnoff = false;
					lamp_30sec_set_item
							.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				}
				// Byte 6 holds the brightness two above the seekbar value, matching the +2 added
				// when sending, and 0 leaves the seekbar where it is. Example: 52 puts the seekbar
				// at 50.
				int progress = Integer.parseInt(
						Integer.toHexString(index6_data), 16);
				System.out.println("-------progress==" + progress);
				if (progress > 0) {
					progress = progress - 2;
					seekbar_item.setProgress(progress);

				}

			}
		}
	};

	/**
	 * Posted by reLogin, so that online is cleared, the views are reset and the connecting text is
	 * shown on the main thread while reLogin waits.
	 */
	@SuppressLint("HandlerLeak")
	private Handler reloginHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			online = 0;
			offline();
			status_item.setText(getStringText(R.string.status_connecting_lable));
		}
	};
	private HeartRunnable heartRunnable = new HeartRunnable();

	/**
	 * Carries no messages of its own: only heartRunnable is posted to it, and removing its
	 * callbacks stops the heartbeat.
	 */
	@SuppressLint("HandlerLeak")
	private Handler heartHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};
	/**
	 * what 0 shows the offline text and what 1 the wrong-password text; both end in offLine, which
	 * stops the heartbeat and tells IotManager.
	 */
	@SuppressLint("HandlerLeak")
	private Handler offlineHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			} else if (msg.what == 1) {
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		}
	};

	/**
	 * Runs after a command succeeded, with arg1 holding the view id sent as userData, and applies
	 * the matching UI change. Ids with no branch here, such as the seekbars and the time window
	 * buttons, change nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler eventHandler = new Handler() {

		@Override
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
					top_img_item.setImageResource(R.drawable.wifi_lamp_top_grey);
				}
			} else if (event_id == R.id.lamp_light_mode_item) {
				if (!isLightOnoff) {
					isLightOnoff = true;
					lamp_light_mode_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
				} else {
					isLightOnoff = false;
					lamp_light_mode_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				}
			} else if (event_id == R.id.lamp_30sec_set_item) {
				// Turning the 30-second setting on also marks the lamp on and clears the shown
				// timer, hour and minute.
				if (!is30SecOnoff) {
					is30SecOnoff = true;
					lamp_30sec_set_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
					isOpen = true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
					lamp_timeset_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
					hour = 0;
					minute = 0;
					lamp_timeset_item.setText(getStringText(R.string.wifi_lamp_time_set_lable));
				} else {
					is30SecOnoff = false;
					lamp_30sec_set_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				}
			} else if (event_id == R.id.lamp_timeset_item) {
				// A successful time_set opens the time picker; onClick sends it only while isOpen
				// is true.
				showTimeSetWindow();
			} else if (event_id == R.id.mode_item) {
				// Steps curMode through 0, 1, 2 and back to 0, matching the command onClick chose
				// from the old value, and puts the brightness seekbar at a fixed position for each
				// mode. Choosing a mode clears any season.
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
				// Steps curSeason through 0, 1, 2, 3 and back to 0, using the same colour
				// positions that recvHandler uses for status values 1 to 4, and clears any mode.
				if (curSeason == -1) {
					curSeason = 0;
					int kv = 5000;
					int progress = (int) (2000 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(kv + "k");
				} else if (curSeason == 0) {
					curSeason = 1;
					int kv = 6500;
					sourceview_item.setBigDialDegrees(302);
					source_seekbar_item.setProgress(302);
					prgoress_source_text_item.setText(kv + "k");
				} else if (curSeason == 1) {
					curSeason = 2;
					int kv = 4000;
					int progress = (int) (1000 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(kv + "k");
				} else if (curSeason == 2) {
					curSeason = 3;
					int kv = 3000;
					int progress = (int) (0 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(kv + "k");
				} else if (curSeason == 3) {
					curSeason = 0;
					int kv = 5000;
					int progress = (int) (2000 / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(kv + "k");
				}
				curMode = -1;
				showModeView();
				showSeasonView();
				isOpen = true;
				close_item.setImageResource(R.drawable.wifi_heater_off);
			}
		}
	};

	/**
	 * Single retry after a failed login during a network change. isNetworkChange is cleared first,
	 * so a second failure goes offline in onLiveStatus.
	 */
	@SuppressLint("HandlerLeak")
	private Handler onReLoginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			iotManager.login(model.getDid(),
					getLoginByte(model.getPasswd()));
		}
	};
	/**
	 * Posted one second after a successful login to show the online text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler onlineHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 means no network, so the screen goes offline. Message 2 comes after a
			// network change and queues message 3, which logs in again 3 s later and clears
			// isConnection so later broadcasts are handled again.
			if (msg.what == 0) {
				online = 0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			} else if (msg.what == 2) {
				DBLog.sysout("----------重新登录---------------");
				sendEmptyMessageDelayed(3, 3000);
			} else if (msg.what == 3) {
				offLine();
				isConnection = false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				iotManager.login(model.getDid(),
						getLoginByte(model.getPasswd()));
			}
		}

	};
	/**
	 * isNetworkChange is true from a connectivity switch until the next login result or retry; it
	 * delays the first heartbeat and allows one login retry.
	 */
	private boolean isNetworkChange = false;
	private boolean isConnection = false;
	/**
	 * Lock held by the connectivity receiver while it checks and updates isFrist and isConnection.
	 */
	private Object obj = new Object();

	/**
	 * Views are bound before anything can update them, and the model is read before login uses its
	 * id and password.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_lampcontrol_screen);
		initActivity();
		initHeaderView1();
		titleItem.setBackgroundResource(R.drawable.cyz_logo);
		// The intent must carry the DeviceModel under "model"; every login and command uses its
		// id.
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		isFrist = true;

		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkChangeReveiver, filter);

	}

	/**
	 * Stops the heartbeat and any pending login messages before leaving the IotManager session, so
	 * no delayed login fires after the screen is gone.
	 */
	@Override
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
	 * Any request that returns RESULT_OK closes this screen too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	/**
	 * Overrides a BaseActivity method to open SetWifiActivity with the same model and wait for its
	 * result.
	 */
	@Override
	protected void function() {
		Intent intent = new Intent(WifiLampControlActivity.this, SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}

	/**
	 * Binds the views and installs the listeners; it must run after setContentView and before any
	 * handler touches the views.
	 */
	private void initActivity() {
		prgoress_source_text_item = (TextView) findViewById(R.id.prgoress_source_text_item);
		close_item = (ImageView) findViewById(R.id.close_item);
		status_item = (TextView) findViewById(R.id.status_item);
		seekbar_item = (SeekBar) findViewById(R.id.seekbar_item);
		lamp_light_mode_item = (TextView) findViewById(R.id.lamp_light_mode_item);
		lamp_timeset_item = (TextView) findViewById(R.id.lamp_timeset_item);
		lamp_30sec_set_item = (TextView) findViewById(R.id.lamp_30sec_set_item);
		sourceview_item = (SourceView) findViewById(R.id.sourceview_item);
		source_seekbar_item = (SeekBar) findViewById(R.id.source_seekbar_item);
		close_item = (ImageView) findViewById(R.id.close_item);
		mode_item = (TextView) findViewById(R.id.mode_item);
		season_item = (TextView) findViewById(R.id.season_item);
		top_img_item = (ImageView) findViewById(R.id.top_img_item);
		seekbar_item.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Offline, the brightness is held at 0. Online, releasing the bar sends progress +
				// 2 in byte 2 of progress_set (50 sends 52) and marks the lamp on without waiting
				// for a result.
				if (online == 0) {
					seekbar_item.setProgress(0);

				} else {
					progress_set[2] = (byte) (seekBar.getProgress() + 2);
					byte[] data = sendCmd(progress_set);
					iotManager.sendCmd(model.getDid(), data, R.id.seekbar_item);
					isOpen = true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Snaps any move back to 0 while offline.
				if (online == 0) {
					seekbar_item.setProgress(0);
				}
			}
		});
		source_seekbar_item
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (online == 0) {
							source_seekbar_item.setProgress(0);
						} else {
							// Sends the colour as two parts of 128 that add up to 128. Example:
							// released at 100, wy_progress is 0.33, the seekbar settles at
							// (int)(0.33 * 302) = 99 with label 4147k, left is (int)(0.33 * 128) =
							// 42 and right is 86, in bytes 3 and 4 of wy. Mode and season are
							// cleared here before any result returns.
							int progress = (int) (wy_progress * 302);
							source_seekbar_item.setProgress(progress);
							sourceview_item.setBigDialDegrees(progress);
							int kv = (int) (3000 + progress * 11.59);
							if (kv > 6500) {
								kv = 6500;
							}
							prgoress_source_text_item.setText(kv + "k");
							curMode = -1;
							curSeason = -1;
							showModeView();
							showSeasonView();
							isOpen = true;
							close_item
									.setImageResource(R.drawable.wifi_heater_off);
							int left = (int) (wy_progress * 128);
							int right = 128 - left;
							wy[3] = (byte) left;
							wy[4] = (byte) right;
							byte[] data = sendCmd(wy);
							iotManager.sendCmd(model.getDid(), data,
									R.id.source_seekbar_item);
						}

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						if (online == 0) {
							source_seekbar_item.setProgress(0);
						} else {
							// Only the label and dial follow the drag, and the command is sent on
							// release. The two-decimal rounding can make the released position
							// differ slightly from the dragged one.
							wy_progress = progress / 302.0;
							BigDecimal bd = new BigDecimal(wy_progress);
							wy_progress = bd.setScale(2,
									BigDecimal.ROUND_HALF_UP).doubleValue();
							int kv = (int) (3000 + progress * 11.59);
							sourceview_item.setBigDialDegrees(progress);
							if (kv > 6500) {
								kv = 6500;
							}
							prgoress_source_text_item.setText(kv + "k");

						}
					}
				});
		close_item.setOnClickListener(this);
		lamp_light_mode_item.setOnClickListener(this);
		lamp_timeset_item.setOnClickListener(this);
		lamp_30sec_set_item.setOnClickListener(this);
		mode_item.setOnClickListener(this);
		season_item.setOnClickListener(this);

	}

	/**
	 * Sends the command chosen from the current state and changes no view; the UI waits for
	 * clickEvent. Taps while offline do nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (online == 0) {

		} else {
			if (id == R.id.close_item) {
				if (!isOpen) {
					byte[] data = sendCmd(on);
					iotManager.sendCmd(model.getDid(), data, R.id.close_item);
				} else {
					byte[] data = sendCmd(off);
					iotManager.sendCmd(model.getDid(), data, R.id.close_item);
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
				// The command sent picks the next step: -1 and 2 send xyd, 0 sends jc and 1 sends
				// hk, and eventHandler advances curMode the same way on success.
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
				// A timer can be set only while the lamp is on.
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
				// -1 and 3 send chun, then 0 sends xia, 1 sends qiu and 2 sends dong, matching
				// eventHandler's step to curSeason 0 to 3.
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
	 * Mode -1 greys the button but shows the same label as mode 0.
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
	 * Season -1 greys the button but shows the same label as season 0.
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
	 * Builds a new picker each time it opens. The wheels start at the current hour and minute,
	 * cycle through 0 to 23 and 0 to 59, and are kept in fields so recvHandler can move them.
	 */
	private void showTimeSetWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		hour_item = (WheelView) view.findViewById(R.id.hour_item);
		min_item = (WheelView) view.findViewById(R.id.min_item);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23);
		hourAdapter.setLabel(" " + getStringText(R.string.wifi_led_hour_lable));
		hourAdapter.setTextColor(getResources().getColor(R.color.color_black));
		hourAdapter.setTextSize(26);
		hour_item.setViewAdapter(hourAdapter);
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(hour);
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59);
		minAdapter.setLabel(" " + getStringText(R.string.wifi_led_min_lable));
		minAdapter.setTextColor(getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(minute);
		editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0));
		editWindow.showAtLocation(lamp_timeset_item, Gravity.BOTTOM, 0, 0);
		cancel_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
				// Cancel clears the timer both locally and on the device without waiting for a
				// result.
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

			@Override
			public void onClick(View v) {
				hour = hour_item.getCurrentItem();
				minute = min_item.getCurrentItem();
				// 0:00 is rejected with a toast and the window stays open. Otherwise hour and
				// minute go into bytes 5 and 6 of time_ok, and setting a timer turns off the
				// 30-second flag in the view.
				if (hour == 0 && minute == 0) {
					showToast(getStringText(R.string.wifi_led_timeset_toast));
				} else {
					if (editWindow.isShowing()) {
						editWindow.dismiss();
					}
					time_ok[5] = (byte) hour;
					time_ok[6] = (byte) minute;
					byte[] data = sendCmd(time_ok);
					iotManager.sendCmd(model.getDid(), data, R.id.done_item);
					lamp_timeset_item
							.setBackgroundResource(R.drawable.wifi_lamp_orager);
					is30SecOnoff = false;
					lamp_30sec_set_item
							.setBackgroundResource(R.drawable.wifi_lamp_grey1);
					lamp_timeset_item.setText(formatNum(hour) + ":"
							+ formatNum(minute));
				}

			}
		});

	}

	/**
	 * Resets local state and views to the off look: both seekbars at 0, colour 3000k, and no
	 * timer, mode or season. It does not touch online or the heartbeat.
	 */
	private void offline() {
		isOpen = false;
		seekbar_item.setProgress(0);
		source_seekbar_item.setProgress(0);
		sourceview_item.setBigDialDegrees(0);
		prgoress_source_text_item.setText("3000k");
		close_item.setImageResource(R.drawable.wifi_heater_on);
		lamp_timeset_item
				.setText(getStringText(R.string.wifi_lamp_time_set_lable));
		lamp_timeset_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
		isLightOnoff = false;
		lamp_light_mode_item
				.setBackgroundResource(R.drawable.wifi_lamp_grey1);
		is30SecOnoff = false;
		lamp_30sec_set_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
		top_img_item.setImageResource(R.drawable.wifi_lamp_top_grey);
		curMode = -1;
		curSeason = -1;
		showModeView();
		showSeasonView();
		hour = 0;
		minute = 0;
	}

	/**
	 * Full offline step: stops the heartbeat, tells IotManager, sets online to 0 and then resets
	 * the views.
	 */
	private void offLine() {
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
		online = 0;
		offline();
	}

	/**
	 * Login result callback; the value is stored as deviceHandle whatever it is. With neither
	 * Wi-Fi nor mobile connected it goes offline at once. Otherwise a non-negative value means
	 * logged in, LOGIN_WRONG_PASSWORD shows that error, and any other failure retries once during
	 * a network change or else goes offline.
	 */
	@Override
	public void onLiveStatus(int liveStatus) {
		deviceHandle = liveStatus;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())) {
			mHandler.sendEmptyMessage(0);
		} else {
			if (liveStatus >= 0) {
				DBLog.sysout("------------登录成功-----------------");
				online = 1;
				onlineHandler.sendEmptyMessageDelayed(0, 1000);
				// After a network change the first heartbeat waits 3 s instead of 1 s.
				if (isNetworkChange) {
					heartHandler.postDelayed(heartRunnable, 3000);
				} else heartHandler.postDelayed(heartRunnable,
						1000);
				isNetworkChange = false;
			} else if (liveStatus == IotManager.LOGIN_WRONG_PASSWORD) {
				offlineHandler.sendEmptyMessage(1);
			} else {
				if(isNetworkChange) {
					onReLoginHandler.sendEmptyMessageDelayed(0,5000);
				}else {
					status_item
							.setText(getStringText(R.string.status_offline_lable));
					offLine();
				}
			}
		}
	}

	/**
	 * Result of a sent command: sendCmdResult may take the screen offline for an error code, and
	 * success replays userData, the view id, into eventHandler. A failure leaves the toggles
	 * unchanged.
	 */
	@Override
	public void clickEvent(int iResult, int userData) {
		sendCmdResult(iResult);
		if (iResult >= 0) {
			Message msg = eventHandler.obtainMessage(0, userData, userData);
			eventHandler.sendMessage(msg);
		} else {

		}
	}

	/**
	 * Restarts the session: shows connecting through reloginHandle, stops the heartbeat, logs out,
	 * waits one second on the calling thread and logs in again. The result comes back through
	 * onLiveStatus.
	 */
	@Override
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
	 * Each frame has a 24-byte header: start, cmd, len and end as two-byte values at offsets 0, 2,
	 * 4 and 6, then 16 skipped bytes, so the payload starts at offset 24. Frames are dropped while
	 * offline, or when start is not 0x415a or end is not 0x750a.
	 */
	@Override
	public void recvData(byte[] byData) {
		if (online == 0) {

		} else {
			int index0 = 0;
			byte[] index0_data = new byte[2];
			System.arraycopy(byData, index0, index0_data, 0, 2);
			short index0_buffer = bytesToShort(index0_data);
			index0 += 2;
			byte[] cmd_data = new byte[2];
			System.arraycopy(byData, index0, cmd_data, 0, 2);
			short cmd_buffer = bytesToShort(cmd_data);
			index0 += 2;
			byte[] len_data = new byte[2];
			System.arraycopy(byData, index0, len_data, 0, 2);
			short len_buffer = bytesToShort(len_data);
			index0 += 2;
			byte[] end0_data = new byte[2];
			System.arraycopy(byData, index0, end0_data, 0, 2);
			short end0_buffer = bytesToShort(end0_data);
			index0 += 2 + 16;
			DBLog.sysout("start == " + Integer.toHexString(index0_buffer));
			DBLog.sysout("cmd == " + Integer.toHexString(cmd_buffer));
			DBLog.sysout("len == " + Integer.toHexString(len_buffer));
			DBLog.sysout("end == " + Integer.toHexString(end0_buffer));
			if (index0_buffer == 0x415a && end0_buffer == 0x750a) {
				// For heartbeat, login and control replies, the first payload byte is a status: a
				// negative value goes offline, and -2 on a login reply means a wrong password.
				if (cmd_buffer == CMD_HEART) {
					byte[] index1_data = new byte[1];
					System.arraycopy(byData, index0, index1_data, 0, 1);
					byte index1_buffer = index1_data[0];
					DBLog.sysout("params == " + index1_buffer);
					if (index1_buffer < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd_buffer == CMD_LOGIN) {
					byte[] params_data = new byte[1];
					System.arraycopy(byData, index0, params_data, 0, 1);
					byte params = params_data[0];
					DBLog.sysout("params == " + params);
					if (params == -2) {
						offlineHandler.sendEmptyMessage(1);
					} else if (params < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd_buffer == CMD_CONTROL) {
					byte[] params_data = new byte[1];
					System.arraycopy(byData, index0, params_data, 0, 1);
					byte params = params_data[0];
					DBLog.sysout("params == " + params);
					if (params < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				}
				// This check is separate from the cmd chain above. Only an eight-byte payload with
				// cmd 0x0108 or 0x0107 counts as a lamp status, and it goes to recvHandler so the
				// views change on the main thread.
				if (len_buffer == 0x08) {
					byte[] index1_data = new byte[8];
					System.arraycopy(byData, index0, index1_data, 0, 8);
					byte index0_data1 = index1_data[0];
					byte index1_data1 = index1_data[1];
					byte index2_data = index1_data[2];
					byte index3_data = index1_data[3];
					byte index4_data = index1_data[4];
					byte index5_data = index1_data[5];
					byte index6_data = index1_data[6];
					byte index7_data = index1_data[7];
					DBLog.sysout("index0==" + Integer.toHexString(index0_data1));
					DBLog.sysout("index1=="+Integer.toHexString(index1_data1));
					DBLog.sysout("index2=="+Integer.toHexString(index2_data));
					DBLog.sysout("index3=="+Integer.toHexString(index3_data));
					DBLog.sysout("index4=="+Integer.toHexString(index4_data));
					DBLog.sysout("index5=="+Integer.toHexString(index5_data));
					DBLog.sysout("index6=="+Integer.toHexString(index6_data));
					DBLog.sysout("index7=="+Integer.toHexString(index7_data));
					if (cmd_buffer == 0x0108 || cmd_buffer == 0x0107) {
						Message msg = recvHandler.obtainMessage(0, index1_data);
						recvHandler.sendMessage(msg);
					}
				}

			}

		}

	}

	/**
	 * Each listed negative code posts offline message 0; any code not listed, including every
	 * non-negative result, leaves the screen as it is.
	 */
	private void sendCmdResult(int iResult) {
		if (iResult == -2) {
			offlineHandler.sendEmptyMessage(0);
		} else if (iResult == -12) {
			offlineHandler.sendEmptyMessage(0);
		} else if (iResult == -13) {
			offlineHandler.sendEmptyMessage(0);
		} else if (iResult == -10) {
			offlineHandler.sendEmptyMessage(0);
		} else if (iResult == -8) {
			offlineHandler.sendEmptyMessage(0);
		} else if (iResult == -6) {
			offlineHandler.sendEmptyMessage(0);
		} else if (iResult == -19) {
			// -19 is ignored
		} else if (iResult == -25) {
			offlineHandler.sendEmptyMessage(0);
		} else if (iResult == -16) {
			offlineHandler.sendEmptyMessage(0);
		} else if (iResult == -23) {
			offlineHandler.sendEmptyMessage(0);
		} else if (iResult == -27) {
			offlineHandler.sendEmptyMessage(0);
		} else if (iResult == -26) {
			offlineHandler.sendEmptyMessage(0);
		} else if (iResult == -29) {
			offlineHandler.sendEmptyMessage(0);
		} else if (iResult == -31) {
			offlineHandler.sendEmptyMessage(0);

		}

	}

	/**
	 * Reposts itself every 20 s until offLine, reLogin or onDestroy removes it from heartHandler.
	 */
	private class HeartRunnable implements Runnable {

		/**
		 * Each run sends one heartbeat and schedules the next one, so posting the runnable a
		 * second time would start a second chain at double the rate.
		 */
		@Override
		public void run() {
			byte[] data = sendHeartCmd();
			iotManager.sendHeartCmd(model.getDid(), data, 123456789);
			DBLog.sysout("-------发心跳--------");
			heartHandler.postDelayed(heartRunnable, 20000);
		}
	}

	/**
	 * Registering for the sticky connectivity broadcast delivers the current state at once.
	 * isFrist skips that first call, since onCreate already logs in. isConnection keeps repeated
	 * broadcasts from starting a second reconnect until mHandler's message 3 clears it.
	 */
	public class NetWorkChangeReveiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (obj) {
				if (isFrist) {
					isFrist = false;
				} else {
					connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					mobileNet = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Wi-Fi is checked before mobile, so with both up the Wi-Fi branch runs; with
					// neither up, message 0 is posted at once whatever isConnection is.
					if (wifiNet.isConnected()) {
						if (!isConnection) {
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item
									.setText(getStringText(R.string.status_connecting_lable));
							// Message 3 in mHandler logs in again after the delays.
							// isNetworkChange tells onLiveStatus to retry a failed login instead
							// of going offline.
							mHandler.sendEmptyMessageDelayed(2, 3000);
							isNetworkChange = true;
						}
					} else if (mobileNet != null && mobileNet.isConnected()) {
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
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		}
	}

}
