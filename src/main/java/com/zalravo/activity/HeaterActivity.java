/*
 * Drives a water heater's control screen over a cloud IoT link. onCreate logs in through
 * IotManager, and the listener callbacks (onLiveStatus, clickEvent, recvData, reLogin) feed their
 * results into Handlers that update the views. Button taps send fixed 8-byte command frames only
 * while online is nonzero, and the screen then changes when the acknowledgement reaches
 * eventHandler and when 8-byte status frames parsed in recvData reach recvHandler. After a
 * successful login a heartbeat runnable repeats, and offLine stops it, marks the device offline
 * and resets the controls to their idle look. A connectivity receiver reacts to network switches
 * by going offline and logging in again after a delay, and isConnection and isNetworkChange keep a
 * single reconnect in flight and pick the heartbeat delay.
 */
package com.zalravo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

/**
 * <p>
 * 设备功能页面：电热水器
 * </p>
 */
public class HeaterActivity extends BaseActivity implements View.OnClickListener,
		IotManager.IotDataChangeListener {

	/**
	 * Refreshed from ConnectivityManager each time onLiveStatus or the network receiver checks
	 * connectivity; the mobile entry can be null, and both checks allow for that.
	 */
	private NetworkInfo mobileNet;
	private NetworkInfo wifiNet;

	private TextView status_item;
	/**
	 * h1_item and h0_item show the first and second digit images of the measured temperature;
	 * setSjTemper fills them and offLine sets both to the h0 image.
	 */
	private ImageView h1_item;
	private ImageView h0_item;
	private ImageButton minus_item;
	private TextView set_temper_item;
	private TextView heater_status_item;
	private ImageButton plus_item;
	private TextView mode_1_item;
	private TextView mode_2_item;
	private TextView mode_3_item;
	private ImageView onoff_item;
	/**
	 * Its background is one image per set temperature chosen in setTemper; the wd35 image also
	 * stands for the off state and for values outside the grid.
	 */
	private LinearLayout settemper_value_item;
	private TextView settemper_item;
	private TextView mode_item;

	// 发送命令
	private final byte ONOFF[] = new byte[] { 0x71, 0x01, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x5A };

	/**
	 * Like ONOFF above, each command frame is 8 bytes starting with 0x71 and ending with 0x5A, the
	 * same markers recvHandler requires on incoming status frames, with one nonzero middle byte
	 * whose position differs per command. onClick passes the chosen array through sendCmd before
	 * IotManager sends it.
	 */
	private final byte SETTEMPER[] = new byte[] { 0x71, 0x00, 0x02, 0x00, 0x00,
			0x00, 0x00, 0x5A };

	private final byte WINSUM[] = new byte[] { 0x71, 0x00, 0x00, 0x04, 0x00,
			0x00, 0x00, 0x5A };

	private final byte PLUS[] = new byte[] { 0x71, 0x00, 0x00, 0x00, 0x08,
			0x00, 0x00, 0x5A };

	private final byte MINUS[] = new byte[] { 0x71, 0x00, 0x00, 0x00, 0x00,
			0x10, 0x00, 0x5A };

	// 未知数据
	private static final int UNKNOW_DATA = 16;
	// 状态长度
	private static final int STATUS_LENGTH = 8;

	/**
	 * Size of the single result byte read after the header in heartbeat, login and control
	 * replies; a negative value there leads to the offline state.
	 */
	private static final int ERROR_STATUS_LENGTH = 1;

	/**
	 * Handle from the last onLiveStatus call, passed back to IotManager in offLine and onDestroy;
	 * it stays 0 until a login callback arrives.
	 */
	private int deviceHandle;

	/**
	 * Set in onCreate just before the receiver is registered, so the receiver skips its first
	 * broadcast.
	 */
	private boolean isFrist = false; // 第一次广播
	private boolean isLogin = false; // 消息拦截

	private boolean isOpen = false; // 开关机状态,true表示开机，false表示关机

	/**
	 * Mirrors the device's set-temperature flag; plus and minus are acted on only while it is true
	 * and sumwinmodel is 0.
	 */
	private boolean isSettemper = false; // 设定温度开关状态,true表示开，false表示关

	/**
	 * Set temperature in degrees, stepped by 5 between 35 and 75 by clicks and overwritten from
	 * byte 2 of each status frame.
	 */
	private int temper = 0; // 热水器温度

	private int sjtemper = 0; // 热水器实际温度

	/**
	 * 0, 1 or 2 selects one of the three modes drawn by setmode; -1 marks the off or offline
	 * state, which greys the mode button. Status frames copy byte 3 into it as is.
	 */
	private int sumwinmodel = 0; // 只能转换  冬夏模式

	/**
	 * Fault code taken from byte 4 of a status frame and shown as two hex digits in status_item.
	 */
	private int badCode = 0; // 错误码

	/**
	 * Applies the local effect of a command once clickEvent reports a non-negative handle; arg1
	 * carries the view id that onClick passed along with the command. The next status frame
	 * handled by recvHandler overwrites these changes with the device's own state.
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if (event_id == R.id.onoff_item) {
				if (!isOpen) {
					isOpen = true;
					onoff_item.setImageResource(R.drawable.wifi_heater_off);
					// setmode draws the current sumwinmodel, which is -1 after an off or offline
					// state, so the mode button stays grey until a status frame brings the
					// device's mode.
					setmode();
					isSettemper = false;
					setSjTemper();
				} else {
					isOpen = false;
					onoff_item.setImageResource(R.drawable.wifi_heater_on);
					sumwinmodel = -1;
					setmode();
					settemper_value_item
							.setBackgroundResource(R.drawable.wifi_heater_wd35);
					setSjTemper();
				}

			} else if (event_id == R.id.mode_item) {
				// Cycles 0 to 1 to 2 and back to 0; at -1 no branch matches, so the value stays -1
				// and setmode redraws the off look.
				if (sumwinmodel == 0) {
					sumwinmodel = 1;
				} else if (sumwinmodel == 1) {
					sumwinmodel = 2;
				} else if (sumwinmodel == 2) {
					sumwinmodel = 0;
				}
				setmode();
			} else if (event_id == R.id.plus_item) {
				if (sumwinmodel == 0 && isSettemper) {
					// On the 5-degree grid this stops at 75: 70 becomes 75, then 75 fails the
					// check.
					if (temper <= 74) {
						temper = temper + 5;
						setTemper();
					}
				}

			} else if (event_id == R.id.minus_item) {
				if (isOpen && sumwinmodel == 0 && isSettemper) {
					// Stops at 35: 40 becomes 35, then 35 fails the check.
					if (temper > 35) {
						temper = temper - 5;
						setTemper();
					}
				}

			} else if (event_id == R.id.settemper_item) {
				if (!isSettemper) {
					isSettemper = true;
					settemper_item
							.setBackgroundResource(R.drawable.wifi_heater_set_green);
					settemper_item
							.setText(getStringText(R.string.wifi_heater_settemp_on_lable));
				} else {
					isSettemper = false;
					settemper_item
							.setBackgroundResource(R.drawable.wifi_heater_set_grey);
					settemper_item
							.setText(getStringText(R.string.wifi_heater_settemp_off_lable));

				}
			}
		}
	};

	/**
	 * Decodes one 8-byte status frame posted by recvData and redraws the screen; a frame whose
	 * first byte is not 0x71 or whose last byte is not 0x5A is ignored. Byte 1 holds the flag bits
	 * tested below, byte 2 the set temperature, byte 3 the mode, byte 4 a fault code and byte 5
	 * the measured temperature.
	 */
	private Handler recvHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			byte[] buffer = (byte[]) msg.obj;

			byte index0 = buffer[0];
			int index1 = getUnsignedValue(buffer[1]);
			int index2 = getUnsignedValue(buffer[2]);
			byte index3 = buffer[3];
			byte index4 = buffer[4];
			byte index5 = buffer[5];
			byte index6 = buffer[6];
			byte index7 = buffer[7];

			if (index0 == 0x71 && index7 == 0x5A) {
				// With the fault bit set the screen goes through offLine, which also stops the
				// heartbeat and sets online to 0, so recvData drops later frames until the next
				// successful login.
				if ((index1 & 0x10) == 0x10) { // 故障
					badCode = index4;
					offLine();
					// 固定8位十六进制，取最后两位显示
					String bad = String.format("%08x", badCode);
					// Example: byte 4 of 0x0E gives "0000000e", substring(6) keeps "0e" and the
					// user sees 0E; a negative byte such as -1 sign-extends to "ffffffff" and
					// still shows FF.
					status_item.setText(getStringText(R.string.wifi_heater_badcode_lable) + bad.substring(6).toUpperCase());

				} else {
					// Parsing the hex string back in base 16 returns the same int, for example 45
					// becomes "2d" and parses back to 45; byte 5 is masked with 0xFF first so it
					// stays within 0..255.
					temper = Integer.parseInt((Integer.toHexString(index2)), 16);
					sjtemper = Integer.parseInt((Integer.toHexString(index5 & 0xFF)),16);
					
					// Bit 0 clear means the device reports itself off: the controls reset much as
					// in offLine, but online keeps its value and the measured temperature is still
					// drawn.
					if ((index1 & 0x01) == 0x00) { // 设备关闭状态
						isOpen = false;
						onoff_item.setImageResource(R.drawable.wifi_heater_on);
						set_temper_item.setText("--");
						heater_status_item.setText("");
						settemper_value_item
								.setBackgroundResource(R.drawable.wifi_heater_wd35);
						settemper_item
								.setBackgroundResource(R.drawable.wifi_heater_set_grey);
						settemper_item
								.setText(getStringText(R.string.wifi_heater_settemp_off_lable));
						sumwinmodel = -1;
						setmode();
						setSjTemper();
					} else {
						isOpen = true; // 设备打开状态
						// The byte is used as is; a value other than 0, 1, 2 or -1 leaves the mode
						// labels and icon as they were, and setmode only resets the middle label's
						// color and the button background.
						sumwinmodel = index3;
						setmode();
						setTemper();
						onoff_item.setImageResource(R.drawable.wifi_heater_off);
						// Bit 0 is already known to be set in this branch, so this block always
						// runs. It resets the set-temperature flag and button to off (grey) before
						// bit 0x02 can turn them on (green) again.
						if ((index1 & 0x01) == 0x01) {
							isSettemper = false;
							settemper_item
									.setBackgroundResource(R.drawable.wifi_heater_set_grey);
							settemper_item
									.setText(getStringText(R.string.wifi_heater_settemp_off_lable));
							setSjTemper();
						}
						if ((index1 & 0x02) == 0x02) {
							isSettemper = true; // 定温模式
							settemper_item
									.setBackgroundResource(R.drawable.wifi_heater_set_green);
							settemper_item
									.setText(getStringText(R.string.wifi_heater_settemp_on_lable));
						}
						if ((index1 & 0x04) == 0x04) {
							heater_status_item
									.setText(getStringText(R.string.wifi_heater_heating_lable));
						}
						// If both 0x04 and 0x08 are set, the later bw label wins; if neither is
						// set, heater_status_item keeps its previous text.
						if ((index1 & 0x08) == 0x08) {
							heater_status_item
									.setText(getStringText(R.string.wifi_heater_bw_lable));
						}
						if ((index1 & 0x10) == 0x10) { // 故障
							badCode = index4;
							offLine();
							// 固定8位十六进制，取最后两位显示
							String bad = String.format("%08x", badCode);
							status_item.setText(getStringText(R.string.wifi_heater_badcode_lable) + bad.substring(6).toUpperCase());
						}
					}
				}

			}
		}
	};

	/**
	 * 发送心跳
	 */
	private HeartRunnable heartRunnable = new HeartRunnable();
	/**
	 * Serves as the timer queue for heartRunnable; its handleMessage does nothing, so
	 * removeCallbacks is what stops the heartbeat.
	 */
	private Handler heartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * 设备不在线
	 */
	private Handler offlineHandler = new Handler() {
		// what 0 shows the offline text and what 1 the wrong-password text, and both then call
		// offLine. recvData, sendCmdResult and onLiveStatus reach the views through this handler
		// instead of touching them directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			} else if (msg.what == 1) {
				status_item
						.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		}
	};

	/**
	 * Gives one delayed retry after a failed login during a network switch. Because
	 * isNetworkChange is cleared first, a second failure goes to the plain offline branch of
	 * onLiveStatus instead of retrying again.
	 */
	private Handler onReLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin = true;
			iotManager.login(model.getDid(),
					getLoginByte(model.getPasswd()));
		}
	};

	/**
	 * 设备在线
	 */
	private Handler onlineHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Posted 1 s after a successful login by onLiveStatus and again by recvData on the
			// first 0x0108 frame after a login.
			status_item.setText(getStringText(R.string.status_online_lable));
		}
	};

	/**
	 * what 0 means no network. what 2 and what 3 are the two halves of the reconnect after a
	 * network switch: 2 goes offline and schedules 3 after 3 s, and 3 logs in again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				online = 0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			} else if (msg.what == 2) {
				DBLog.sysout("----------重新登录---------------");
				DBLog.writeLoseMesage("----------重新登录---------------");
				offLine();
				sendEmptyMessageDelayed(3, 3000);
			} else if (msg.what == 3) {
				// Clearing isConnection here lets the next connectivity broadcast start another
				// reconnect.
				isConnection = false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				isLogin = true;
				iotManager.login(model.getDid(),
						getLoginByte(model.getPasswd()));
			}
		}
	};

	private IotManager iotManager;

	private boolean isNetworkChange = false; // 是否在切换网络
	private boolean isConnection = false;

	private Object obj = new Object();
	private ConnectivityManager connectivityManager;
	/**
	 * 0 means offline, and while it is 0 onClick and recvData ignore all input. onLiveStatus sets
	 * it to 1 only for a non-negative handle; offLine and the no-network message set it back to 0.
	 */
	private int online; // 是否在线

	/**
	 * initActivity fills the view fields before the first login, so the handlers that later update
	 * these views find them set. isLogin is raised before login so that the first 0x0108 frame
	 * posts the online state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_heater_screen);
		initActivity();
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		isLogin = true;
		iotManager.login(model.getDid(),
				getLoginByte(model.getPasswd()));
		isFrist = true; // 第一次广播
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkChangeReveiver, filter);
	}

	/**
	 * Any RESULT_OK from the settings screen closes this page too, because requestCode is not
	 * checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	/**
	 * Stops the heartbeat and any pending reconnect or retry messages, then ends the session with
	 * IotManager and unregisters the receiver that onCreate registered.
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
	 * Opens the Wi-Fi settings screen with the same model; its result comes back to
	 * onActivityResult.
	 */
	@Override
	protected void function() { // 设置界面
		Intent intent = new Intent(this, SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}

	/**
	 * <p>
	 * 初始化
	 * </p>
	 */
	private void initActivity() {
		initHeaderView1();
		setTitleText(getStringText(R.string.wifi_heater_title));
		status_item = (TextView)findViewById(R.id.status_item);
		h1_item = (ImageView) findViewById(R.id.h1_item);
		h0_item = (ImageView) findViewById(R.id.h0_item);
		minus_item = (ImageButton) findViewById(R.id.minus_item);
		set_temper_item = (TextView) findViewById(R.id.set_temper_item);
		heater_status_item = (TextView) findViewById(R.id.heater_status_item);
		plus_item = (ImageButton) findViewById(R.id.plus_item);
		mode_1_item = (TextView) findViewById(R.id.mode_1_item);
		mode_2_item = (TextView) findViewById(R.id.mode_2_item);
		mode_3_item = (TextView) findViewById(R.id.mode_3_item);
		onoff_item = (ImageView) findViewById(R.id.onoff_item);
		settemper_value_item = (LinearLayout) findViewById(R.id.settemper_value_item);
		settemper_item = (TextView) findViewById(R.id.settemper_item);
		mode_item = (TextView) findViewById(R.id.mode_item);

		onoff_item.setOnClickListener(this);
		minus_item.setOnClickListener(this);
		plus_item.setOnClickListener(this);
		settemper_item.setOnClickListener(this);
		mode_item.setOnClickListener(this);
	}

	/**
	 * <p>
	 * 点击事件
	 * </p>
	 * 
	 */
	@Override
	public void onClick(View v) {
		// Clicks do nothing while online is 0. Each command goes out with the clicked view id as
		// its last argument, and eventHandler matches the event_id from clickEvent against the
		// same ids. Power can be toggled in any state; set-temperature and mode need the device
		// on, and plus and minus also need mode 0, the set-temperature flag and room within
		// 35..75.
		int id = v.getId();
		if (online != 0) {
			if (id == R.id.onoff_item) {
				byte buffer[] = sendCmd(ONOFF);
				iotManager.sendCmd(model.getDid(), buffer,
						R.id.onoff_item);
			} else if (id == R.id.settemper_item) {
				if (isOpen) {
					byte buffer[] = sendCmd(SETTEMPER);
					iotManager.sendCmd(model.getDid(), buffer,
							R.id.settemper_item);
				}
			} else if (id == R.id.plus_item) {
				if (isOpen && sumwinmodel == 0 && isSettemper) {
					if (temper <= 74) {
						byte buffer[] = sendCmd(PLUS);
						iotManager.sendCmd(model.getDid(), buffer,
								R.id.plus_item);
					}

				}
			} else if (id == R.id.minus_item) {
				if (isOpen && sumwinmodel == 0 && isSettemper) {
					if (temper > 35) {
						byte buffer[] = sendCmd(MINUS);
						iotManager.sendCmd(model.getDid(), buffer,
								R.id.minus_item);
					}
				}
			} else if (id == R.id.mode_item) {
				if (isOpen) {
					byte buffer[] = sendCmd(WINSUM);
					iotManager.sendCmd(model.getDid(), buffer, R.id.mode_item);
				}
			}
		}

	}

	/**
	 * Draws the mode strip so the current mode sits in the middle slot, mode_2_item, and on
	 * mode_item together with its icon. The color and green background set first are defaults that
	 * only the -1 branch overrides, so leaving -1 restores them.
	 */
	private void setmode() {
		mode_2_item.setTextColor(getResources().getColor(R.color.heater_txt_1_color));
		mode_item.setBackgroundResource(R.drawable.wifi_heater_set_green);
		if (sumwinmodel == 0) {
			mode_1_item.setText(getStringText(R.string.wifi_heater_summer_lable));
			mode_2_item.setText(getStringText(R.string.wifi_heater_zdy_lable));
			mode_3_item.setText(getStringText(R.string.wifi_heater_winter_lable));
			mode_item.setText(getStringText(R.string.wifi_heater_zdy_lable));
			Drawable drawable = getResources().getDrawable(R.drawable.wifi_heater_sw_set_icon);
			// setCompoundDrawables draws nothing for a drawable without bounds, so each branch
			// sizes the icon to its minimum width and height first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mode_item.setCompoundDrawables(drawable, null, null, null);
		} else if (sumwinmodel == 1) {
			mode_1_item.setText(getStringText(R.string.wifi_heater_zdy_lable));
			mode_2_item.setText(getStringText(R.string.wifi_heater_summer_lable));
			mode_3_item.setText(getStringText(R.string.wifi_heater_winter_lable));
			mode_item.setText(getStringText(R.string.wifi_heater_summer_lable));
			Drawable drawable = getResources().getDrawable(R.drawable.wifi_heater_summer_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mode_item.setCompoundDrawables(drawable, null, null, null);
		} else if (sumwinmodel == 2) {
			mode_1_item.setText(getStringText(R.string.wifi_heater_summer_lable));
			mode_2_item.setText(getStringText(R.string.wifi_heater_winter_lable));
			mode_3_item.setText(getStringText(R.string.wifi_heater_zdy_lable));
			mode_item.setText(getStringText(R.string.wifi_heater_winter_lable));
			Drawable drawable = getResources().getDrawable(R.drawable.wifi_heater_winte_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mode_item.setCompoundDrawables(drawable, null, null, null);
		} else if (sumwinmodel == -1) {
			mode_1_item.setText(getStringText(R.string.wifi_heater_zdy_lable));
			mode_2_item.setText(getStringText(R.string.wifi_heater_summer_lable));
			mode_2_item.setTextColor(getResources().getColor(R.color.heater_txt_color));
			mode_3_item.setText(getStringText(R.string.wifi_heater_winter_lable));
			mode_item.setText(getStringText(R.string.wifi_heater_zdy_lable));
			mode_item.setBackgroundResource(R.drawable.wifi_heater_set_grey);
			Drawable drawable = getResources().getDrawable(R.drawable.wifi_heater_sw_set_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mode_item.setCompoundDrawables(drawable, null, null, null);
		}

	}

	/**
	 * Shows the number and picks the dial image for each multiple of 5 from 35 to 75; any other
	 * value, 0 included, falls back to the 35 image while the text still shows the number.
	 */
	private void setTemper() {
		set_temper_item.setText(temper + "");
		if (temper == 35) {
			settemper_value_item
					.setBackgroundResource(R.drawable.wifi_heater_wd35);
		} else if (temper == 40) {
			settemper_value_item
					.setBackgroundResource(R.drawable.wifi_heater_wd40);
		} else if (temper == 45) {
			settemper_value_item
					.setBackgroundResource(R.drawable.wifi_heater_wd45);
		} else if (temper == 50) {
			settemper_value_item
					.setBackgroundResource(R.drawable.wifi_heater_wd50);
		} else if (temper == 55) {
			settemper_value_item
					.setBackgroundResource(R.drawable.wifi_heater_wd55);
		} else if (temper == 60) {
			settemper_value_item
					.setBackgroundResource(R.drawable.wifi_heater_wd60);
		} else if (temper == 65) {
			settemper_value_item
					.setBackgroundResource(R.drawable.wifi_heater_wd65);
		} else if (temper == 70) {
			settemper_value_item
					.setBackgroundResource(R.drawable.wifi_heater_wd70);
		} else if (temper == 75) {
			settemper_value_item
					.setBackgroundResource(R.drawable.wifi_heater_wd75);
		} else {
			settemper_value_item
					.setBackgroundResource(R.drawable.wifi_heater_wd35);
		}
	}

	/**
	 * Splits sjtemper into two digit images: 7 draws h0 in h1_item and 7 in h0_item, and 45 draws
	 * 4 in h1_item and 5 in h0_item. At 10 and above only the first two characters of the decimal
	 * string are used.
	 */
	private void setSjTemper() {
		if (sjtemper < 10) {
			int resid = getTemperImg(sjtemper);
			h0_item.setImageResource(resid);
			h1_item.setImageResource(R.drawable.h0);
		} else {
			String tempStr = String.valueOf(sjtemper);
			String firstDigit = tempStr.substring(0, 1);
			String secondDigit = tempStr.substring(1, 2);

			int firstValue = Integer.parseInt(firstDigit);
			int secondValue = Integer.parseInt(secondDigit);
			int resid1 = getTemperImg(firstValue);
			h1_item.setImageResource(resid1);
			int resid2 = getTemperImg(secondValue);
			h0_item.setImageResource(resid2);
		}
	}

	/**
	 * Stops the heartbeat, tells IotManager the device is offline and sets online to 0, so onClick
	 * and recvData ignore input until a login succeeds; the rest resets the controls to the off
	 * look. status_item is left for the caller to set.
	 */
	private void offLine() {
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
		online = 0;

		isOpen = false;
		sumwinmodel = -1;
		setmode();
		onoff_item.setImageResource(R.drawable.wifi_heater_on);

		set_temper_item.setText("--");
		heater_status_item.setText("");
		settemper_item
				.setBackgroundResource(R.drawable.wifi_heater_set_grey);
		settemper_item
				.setText(getStringText(R.string.wifi_heater_settemp_off_lable));
		settemper_value_item
				.setBackgroundResource(R.drawable.wifi_heater_wd35);
		h0_item.setImageResource(R.drawable.h0);
		h1_item.setImageResource(R.drawable.h0);
	}

	/**
	 * <p>
	 * 登录回调
	 * </p>
	 * 
	 * @param deviceHandler
	 */
	@Override
	public void onLiveStatus(int deviceHandler) {
		// A non-negative handle means the login succeeded; it is kept even when the network check
		// below fails.
		deviceHandle = deviceHandler;

		connectivityManager = (ConnectivityManager) HeaterActivity.this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Network state is checked first, so even a successful handle is treated as no network
		// when neither Wi-Fi nor mobile is connected.
		if (!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())) {
			mHandler.sendEmptyMessage(0);
		} else {
			if (deviceHandler >= 0) {
				DBLog.sysout("------------登录成功-----------------");
				online = 1;
				onlineHandler.sendEmptyMessageDelayed(0, 1000L);

				// After a network switch the first heartbeat waits 3 s instead of 1 s; clearing
				// the flag afterwards makes later logins use 1 s.
				if (isNetworkChange) {
					heartHandler.postDelayed(heartRunnable, 3000L);
				} else {
					heartHandler.postDelayed(heartRunnable, 1000L);
				}
				isNetworkChange = false; 

			} else if (deviceHandler == IotManager.LOGIN_WRONG_PASSWORD) { // 密码错误
				offlineHandler.sendEmptyMessage(1);
			} else if (isNetworkChange) {
				onReLoginHandler.sendEmptyMessageDelayed(0, 5000L);
			} else {
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			}

		}
	}

	/**
	 * <p>
	 * 设置回调
	 * </p>
	 * 
	 */
	@Override
	public void clickEvent(int deviceHandler, int event_id) {
		// sendCmdResult handles the error codes first; only a non-negative handle lets
		// eventHandler apply the click's local effect, with the event id placed in both arg1 and
		// arg2.
		sendCmdResult(deviceHandler);
		if (deviceHandler >= 0) {
			Message msg = eventHandler.obtainMessage(0, event_id,
					event_id);
			eventHandler.sendMessage(msg);
		}
	}

	/**
	 * <p>
	 * 重新登录
	 * </p>
	 */
	@Override
	public void reLogin() {
		// Restarts the session: the heartbeat is removed, IotManager logs out, the calling thread
		// sleeps 1 s, and then it logs in again.
		DBLog.sysout("------私下发送登录-------");
		DBLog.writeLoseMesage("------私下发送登录-------");
		heartHandler.removeCallbacks(heartRunnable);
		iotManager.relogout(model.getDid());
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		iotManager.login(model.getDid(),
				getLoginByte(model.getPasswd()));
	}

	/**
	 * <p>
	 * 接收数据
	 * </p>
	 * 
	 */
	@Override
	public void recvData(byte[] recData) {
		// Frames are ignored while online is 0. The header is four 2-byte fields (start, cmd, len,
		// end) read with bytesToShort, then UNKNOW_DATA bytes are skipped, so the payload begins
		// at offset 24.
		if (online != 0) {
			int index = 0;
			// 头部数据
			byte[] params = new byte[2];
			System.arraycopy(recData, index, params, 0, 2);
			short start = bytesToShort(params);
			index = index + 2;
			System.arraycopy(recData, index, params, 0, 2);
			short cmd = bytesToShort(params);
			index = index + 2;
			System.arraycopy(recData, index, params, 0, 2);
			short len = bytesToShort(params);
			index = index + 2;
			System.arraycopy(recData, index, params, 0, 2);
			short end = bytesToShort(params);
			index = index + 2;
			
			index += UNKNOW_DATA;
			DBLog.sysout("start == " + Integer.toHexString(start));
			DBLog.sysout("cmd == " + Integer.toHexString(cmd));
			DBLog.sysout("len == " + Integer.toHexString(len));
			DBLog.sysout("end == " + Integer.toHexString(end));
			DBLog.writeLoseMesage("start == " + Integer.toHexString(start));
			DBLog.writeLoseMesage("cmd == " + Integer.toHexString(cmd));
			DBLog.writeLoseMesage("len == " + Integer.toHexString(len));
			DBLog.writeLoseMesage("end == " + Integer.toHexString(end));
			if (start == 0x415A && end == 0x750a) { // 吉祥符

				// For heartbeat, login and control replies the first payload byte is a result: a
				// negative value posts the offline state, and for login -2 posts the
				// wrong-password state instead.
				if (cmd == CMD_HEART) {
					params = new byte[ERROR_STATUS_LENGTH];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					if (params[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_LOGIN) {
					params = new byte[ERROR_STATUS_LENGTH];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					if (params[0] == -2) {
						offlineHandler.sendEmptyMessage(1);
					} else if (params[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_CONTROL) {
					params = new byte[ERROR_STATUS_LENGTH];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					if (params[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == 0x0108) {
					// isLogin is set before each login except reLogin's. Only the first 0x0108
					// after such a login posts the online state, and later status frames skip
					// this.
					if (isLogin) {
						isLogin = false;
						onlineHandler.sendEmptyMessage(0);
					}
				}

				// A len of 8 marks a status payload; it is checked for every cmd, but only 0x0108
				// and 0x0107 reach recvHandler. A new array is allocated for the copy, so the
				// posted message holds data that this method does not touch again.
				if (len == STATUS_LENGTH) {
					params = new byte[STATUS_LENGTH];
					System.arraycopy(recData, index, params, 0,
							STATUS_LENGTH);
					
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
					DBLog.writeLoseMesage("index0==" + Integer.toHexString(index0));
					DBLog.writeLoseMesage("index1==" + Integer.toHexString(index1));
					DBLog.writeLoseMesage("index2==" + Integer.toHexString(index2));
					DBLog.writeLoseMesage("index3==" + Integer.toHexString(index3));
					DBLog.writeLoseMesage("index4==" + Integer.toHexString(index4));
					DBLog.writeLoseMesage("index5==" + Integer.toHexString(index5));
					DBLog.writeLoseMesage("index6==" + Integer.toHexString(index6));
					DBLog.writeLoseMesage("index7==" + Integer.toHexString(index7));
					
					if (cmd == 0x0108 || cmd == 0x0107) {
						Message msg = recvHandler.obtainMessage(0,
								params);
						recvHandler.sendMessage(msg);
					}

				}
			}
		}
	}
	
	/**
	 * Maps one digit from 0 to 9 to its image; any other value, a negative one included, returns
	 * the h0 image.
	 */
	private int getTemperImg(int temper){
		int resid = R.drawable.h0;
		if (temper == 0) {
			resid = R.drawable.h0;
		} else if (temper == 1) {
			resid = R.drawable.h1;
		} else if (temper == 2) {
			resid = R.drawable.h2;
		} else if (temper == 3) {
			resid = R.drawable.h3;
		} else if (temper == 4) {
			resid = R.drawable.h4;
		} else if (temper == 5) {
			resid = R.drawable.h5;
		} else if (temper == 6) {
			resid = R.drawable.h6;
		} else if (temper == 7) {
			resid = R.drawable.h7;
		} else if (temper == 8) {
			resid = R.drawable.h8;
		} else if (temper == 9) {
			resid = R.drawable.h9;
		}
		return resid;
	}

	/**
	 * Back closes the page directly and consumes the key, which leads to the cleanup in onDestroy.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class HeartRunnable implements Runnable {

		@Override
		public void run() {
			byte buffer[] = sendHeartCmd();
			iotManager.sendHeartCmd(model.getDid(), buffer,
					123456789);
			DBLog.sysout("-------发心跳--------");
			DBLog.writeLoseMesage("-------发心跳--------");
			// The heartbeat reposts itself every 20 s until removeCallbacks is called in
			// offLine, reLogin or onDestroy.
			heartHandler.postDelayed(heartRunnable, 20000);
		}
	}

	/**
	 * 云指令返回处理
	 */
	private void sendCmdResult(int error) {
		// Maps IotManager result codes from a click: each listed negative code except -19 posts
		// the offline state, while -19, unlisted codes and non-negative handles do nothing here.
		if (error == -2) {
			offlineHandler.sendEmptyMessage(0);
		} else if (error == -12) {
			offlineHandler.sendEmptyMessage(0);
		} else if (error == -13) {
			offlineHandler.sendEmptyMessage(0);
		} else if (error == -10) {
			offlineHandler.sendEmptyMessage(0);
		} else if (error == -8) {
			offlineHandler.sendEmptyMessage(0);
		} else if (error == -6) {
			offlineHandler.sendEmptyMessage(0);
		} else if (error == -19) {
			// 不做处理
		} else if (error == -25) {
			offlineHandler.sendEmptyMessage(0);
		} else if (error == -16) {
			offlineHandler.sendEmptyMessage(0);
		} else if (error == -23) {
			offlineHandler.sendEmptyMessage(0);
		} else if (error == -27) {
			offlineHandler.sendEmptyMessage(0);
		} else if (error == -26) {
			offlineHandler.sendEmptyMessage(0);
		} else if (error == -29) {
			offlineHandler.sendEmptyMessage(0);
		} else if (error == -31) {
			offlineHandler.sendEmptyMessage(0);
		}
	}

	private NetWorkChangeReveiver netWorkChangeReveiver;

	/**
	 * 网络切换广播
	 */
	public class NetWorkChangeReveiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (obj) {
				// The first broadcast after onCreate registers the receiver is skipped, because
				// onCreate has already started a login.
				if (isFrist) {
					isFrist = false;
				} else {
					connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Wi-Fi is checked before mobile; if neither is connected, mHandler shows the
					// no-network state and goes offline without changing isConnection.
					if (wifiNet.isConnected()) {
						// isConnection stops repeated broadcasts from starting more than one
						// reconnect. The what 3 branch of mHandler clears it when it logs in
						// again.
						if (!isConnection) {
							DBLog.sysout("---------UI切换网络WIFI—---------");
							DBLog.writeLoseMesage("---------UI切换网络WIFI—-------- -");
							isConnection = true;
							iotManager.networkChange();

							status_item.setText(getStringText(R.string.status_connecting_lable));
							// The reconnect login runs 6 s later in mHandler, and isNetworkChange
							// selects the longer heartbeat delay after it succeeds.
							mHandler.sendEmptyMessageDelayed(2, 3000);
							isNetworkChange = true;
						}
					} else if (mobileNet != null && mobileNet.isConnected()) {
						// Same reconnect sequence as the Wi-Fi branch, started only when no
						// reconnect is already in flight.
						if (!isConnection) {
							DBLog.sysout("---------UI切换网络4G—---------");
							DBLog.writeLoseMesage("---------UI切换网络4G—---------");
							isConnection = true;
							iotManager.networkChange();

							status_item.setText(getStringText(R.string.status_connecting_lable));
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
