/*
 * Shows the live status of one device taken from the intent's serialized DeviceModel, logs it in
 * through the shared IotManager and keeps the session alive. The activity is the manager's
 * listener: onLiveStatus gets login results, recvData parses incoming frames, and clickEvent
 * passes result codes to sendCmdResult. The Handlers are created on the activity's thread and
 * carry the work onto it. heartHandler runs a self-rescheduling heartbeat, offlineHandler and
 * mHandler show a status and tear the session down, and onReLoginHandler and mHandler log in
 * again. A connectivity receiver turns network switches into a delayed logout and relogin,
 * coordinated through the flags online, isLogin, isNetworkChange and isConnection.
 */
package com.zalravo.activity;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.component.wheelview.adapter.NumericWheelAdapter;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

public class WifiTemplateActivity extends BaseActivity implements
		OnClickListener, IotManager.IotDataChangeListener {
	/**
	 * Shared manager obtained in onCreate; every login, heartbeat, offline and exit call goes
	 * through it.
	 */
	private IotManager iotManager;

	/**
	 * Handle from the latest onLiveStatus callback, later passed to offline and exit.
	 */
	private int deviceHandle;
	/**
	 * 1 only after a successful login while a network is up; offLine and the no-network path reset
	 * it to 0, and onClick and recvData drop input while it is 0.
	 */
	private int online;

	private PopupWindow editWindow;
	private TextView status_item;
	private ConnectivityManager connectivityManager;

	private NetworkInfo mobileNet;
	private NetworkInfo wifiNet;
	private byte[] on = { 0x71, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };
	private byte[] off = { 0x71, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };
	/**
	 * Wheel index preselected by showTimeSetWindow; offLine resets it to 0.
	 */
	private int hour;
	private boolean isFrist = false;
	/**
	 * Set before each login call; the next 0x0108 frame in recvData clears it and shows the online
	 * text, so only the first such frame after a login does that.
	 */
	private boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_template_screen);
		initHeaderView1();
		setTitleText(getResources().getString(R.string.wifi_csj_title_lable));
		initActivity();

		// model is used by every login, heartbeat and exit call, so the intent must carry it under
		// "model".
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
		// The listener is registered before login is called, so that login's callbacks can reach
		// this activity.
		iotManager.registerListener(this);
		isLogin = true;
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		isFrist = true;
		// 注册广播
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkChangeReveiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		iotManager.exit(model.getDid(), deviceHandle,this);
		// Pending heartbeats and delayed logins are dropped here so they do not call the manager
		// after the screen is gone.
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeCallbacksAndMessages(null);
		onReLoginHandler.removeCallbacksAndMessages(null);
		// 注销广播
		unregisterReceiver(netWorkChangeReveiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK from SetWifiActivity, request code 1 in function, closes this screen too.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void function() {
		// Opens Wi-Fi setup for the same model; onActivityResult handles the reply.
		Intent intent = new Intent(WifiTemplateActivity.this,
				SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}

	private void initActivity() {
		status_item = (TextView) findViewById(R.id.status_item);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks are ignored while the device is offline.
		if (online == 0) {
			return;
		}
		switch (id) {
		default:
			break;
		}
	}

	private void showTimeSetWindow() {
		final LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.wifi_led_time_set_window, null);

		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
		min_item.setVisibility(View.GONE);

		// The hour wheel shows 1..24, but setCurrentItem takes an index, so hour = 5 preselects
		// the sixth item, value 6.
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, 1, 24);
		adapter.setLabel(" " + getStringText(R.string.wifi_led_hour_lable));
		adapter.setTextColor(getResources().getColor(R.color.color_black));
		adapter.setTextSize(26);

		hour_item.setViewAdapter(adapter);
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(hour);

		NumericWheelAdapter adapter1 = new NumericWheelAdapter(this, 0, 59);
		adapter1.setLabel(" " + getStringText(R.string.wifi_led_min_lable));
		adapter1.setTextColor(getResources().getColor(R.color.color_black));
		adapter1.setTextSize(26);

		// The minute wheel is hidden and held at index 0, value 0.
		min_item.setViewAdapter(adapter1);
		min_item.setCyclic(true);
		min_item.setCurrentItem(0);

		editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		// A background drawable is set so the popup can be dismissed by touches outside it.
		editWindow.setBackgroundDrawable(new ColorDrawable(0));

		cancel_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
			}
		});

		done_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	private Handler recvHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is the 8-byte payload that recvData forwards for commands 0x0108 and 0x0107;
			// bytes 1, 2, 4, 5 and 6 are widened to unsigned 0..255.
			byte[] buffer = (byte[]) msg.obj;
			byte index0 = buffer[0];
			int index1 = getUnsignedValue(buffer[1]);
			int index2 = getUnsignedValue(buffer[2]);
			byte index3 = buffer[3];
			int index4 = getUnsignedValue(buffer[4]);
			int index5 = getUnsignedValue(buffer[5]);
			int index6 = getUnsignedValue(buffer[6]);
			byte index7 = buffer[7];

		}

	};

	private Handler eventHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// obtainMessage in clickEvent stores the event id in both arg1 and arg2.
			int what = msg.arg1;

		}

	};

	@Override
	public void clickEvent(int deviceHandler, int event_id) {
		// The handle is first checked against the error codes; only a non-negative handle forwards
		// the event.
		sendCmdResult(deviceHandler);
		if (deviceHandler >= 0) {
			Message msg = eventHandler.obtainMessage(0, event_id, event_id);
			eventHandler.sendMessage(msg);
		}
	}

	private Handler reloginHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// reLogin posts here so the status text changes on the activity's thread.
			online = 0;
			status_item.setText(getStringText(R.string.status_connecting_lable));
		}

	};

	private void offLine() {
		// Stops the heartbeat before marking the session offline, so no further heartbeat is sent
		// for this session.
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);

		online = 0;
		hour = 0;
	}

	@Override
	public void onLiveStatus(int deviceHandler) {
		deviceHandle = deviceHandler;
		// Network state is read again on every callback; a login result counts only while Wi-Fi or
		// mobile data is connected, and otherwise mHandler message 0 shows the no-network status.
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifiNet.isConnected() || (mobileNet != null && mobileNet.isConnected())) {
			if (deviceHandler >= 0) {
				DBLog.sysout("------------登录成功-----------------");
				online = 1;
				onlineHandler.sendEmptyMessageDelayed(0, 1000);

				// After a network switch the first heartbeat waits 3 s instead of 1 s.
				if (isNetworkChange) {
					heartHandler.postDelayed(heartRunnable, 3000);
				} else {
					heartHandler.postDelayed(heartRunnable, 1000);
				}
				isNetworkChange = false;
			} else {
				// A wrong password goes to offlineHandler message 1, which shows the password
				// error and goes offline.
				if (deviceHandler == IotManager.LOGIN_WRONG_PASSWORD) {
					offlineHandler.sendEmptyMessage(1);
				} else {
					// Any other failure during a network switch retries login once after 5 s;
					// outside a switch it goes straight offline.
					if (isNetworkChange) {
						onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
					} else {
						status_item
								.setText(getStringText(R.string.status_offline_lable));
						offLine();
					}
				}
			}
		} else {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Serves as the queue for heartRunnable posts.
	 */
	private Handler heartHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}

	};

	private Handler offlineHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 shows offline and what 1 shows a wrong password; both end the session through
			// offLine.
			if (msg.what == 0) {
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			} else if (msg.what == 1) {
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		}

	};

	private Handler onReLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clearing the flag limits retries: if this login also fails, onLiveStatus takes the
			// offline branch instead of scheduling another 5 s retry.
			isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin = true;
			iotManager.login(model.getDid(),
					getLoginByte(model.getPasswd()));
		}
	};

	private Handler onlineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		}
	};

	private Runnable heartRunnable = new HeartRunnable();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 means no network; message 2 logs out and queues 3 after 3 s; message 3
			// logs in again. From a switch at 0 s, logout runs at 3 s and login at 6 s.
			if (msg.what == 0) {
				online = 0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			} else if (msg.what == 2) {
				DBLog.sysout("----------重新登录---------------");
				offLine();
				sendEmptyMessageDelayed(3, 3000);
			} else if (msg.what == 3) {
				// Clearing isConnection here lets the receiver handle the next network switch.
				isConnection = false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				isLogin = true;
				iotManager.login(model.getDid(),
						getLoginByte(model.getPasswd()));
			}
		}
	};

	@Override
	public void reLogin() {
		DBLog.sysout("------私下发送登录-------");
		// Called by the manager: the status text is posted, the heartbeat stopped and the session
		// logged out; the 1 s sleep blocks the calling thread before logging in again.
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
	 * Created in onCreate and unregistered in onDestroy.
	 */
	private NetWorkChangeReveiver netWorkChangeReveiver;

	public class NetWorkChangeReveiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// All state changes in the receiver run under the lock on obj.
			synchronized (obj) {
				// the first broadcast arrives right after registering and is skipped
				if (isFrist) {
					isFrist = false;
					return;
				}
				connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				mobileNet = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				wifiNet = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Wi-Fi is checked first, so when both networks are up the switch is reported as
				// Wi-Fi.
				if (wifiNet.isConnected()) {
					// Repeated broadcasts for the same network start only one switch. isConnection
					// stays true until the delayed mHandler message 3 clears it.
					if (!isConnection) {
						DBLog.sysout("---------UI切换网络WIFI—---------");
						isConnection = true;
						iotManager.networkChange();
						status_item
								.setText(getStringText(R.string.status_connecting_lable));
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
					// With neither network connected, mHandler message 0 shows no network and goes
					// offline.
					mHandler.sendEmptyMessage(0);
				}
			}

		}
	}

	/**
	 * Set by the receiver on a switch; onLiveStatus reads it to choose a 3 s heartbeat delay or a
	 * 5 s retry, and it is cleared after a successful login or by onReLoginHandler.
	 */
	private boolean isNetworkChange = false;
	private boolean isConnection = false;
	/**
	 * Lock shared by receiver calls.
	 */
	private Object obj = new Object();

	private class HeartRunnable implements Runnable {
		@Override
		public void run() {
			// The heartbeat frame comes from the inherited sendHeartCmd.
			byte[] buffer = sendHeartCmd();
			iotManager.sendHeartCmd(model.getDid(), buffer, 123456789);
			// This runnable reschedules itself every 20 s until offLine, reLogin or onDestroy
			// removes it.
			heartHandler.postDelayed(heartRunnable, 20000);
		}
	}

	@Override
	public void recvData(byte[] recData) {
		if (online == 0) {
			return;
		}

		// Frames shorter than the 8-byte header are dropped.
		if (recData == null || recData.length < 8) {
			return;
		}

		// The header is four 2-byte fields, start, cmd, len and end, decoded by bytesToShort;
		// index moves 0, 2, 4, 6, then jumps 18 to 24, the first payload byte.
		int index = 0;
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
		index += 2 + 16;
		DBLog.sysout("start == " + Integer.toHexString(start));
		DBLog.sysout("cmd == " + Integer.toHexString(cmd));
		DBLog.sysout("len == " + Integer.toHexString(len));
		DBLog.sysout("end == " + Integer.toHexString(end));
		// Frames whose start and end fields do not match these values are ignored.
		if (start == 0x415A && end == 0x750A) {
			if (cmd == CMD_HEART && recData.length > index) {
				byte[] params = new byte[1];
				System.arraycopy(recData, index, params, 0, 1);
				DBLog.sysout("params == " + params[0]);
				// A negative heartbeat status byte takes the session offline; zero or positive is
				// only logged.
				if (params[0] >= 0) {
					DBLog.sysout("--------接收心跳数据-----");
				} else {
					DBLog.sysout("--------接收心跳数据有错-----");
					offlineHandler.sendEmptyMessage(0);
				}
			} else if (cmd == CMD_LOGIN && recData.length > index) {
				byte[] params = new byte[1];
				System.arraycopy(recData, index, params, 0, 1);
				DBLog.sysout("params == " + params[0]);
				// Login status -2 means a wrong password and any other negative value means
				// offline; zero or positive does nothing.
				if (params[0] == -2) {
					offlineHandler.sendEmptyMessage(1);
				}else if(params[0] < 0){
					offlineHandler.sendEmptyMessage(0);
				}
			} else if (cmd == CMD_CONTROL && recData.length > index) {
				byte[] params = new byte[1];
				System.arraycopy(recData, index, params, 0, 1);
				DBLog.sysout("params == " + params[0]);
				if (params[0] < 0) {
					offlineHandler.sendEmptyMessage(0);
				}
			} else if (cmd == CMD_SET_WIFI && recData.length >= index + 32) {
				byte[] params = new byte[32];
				System.arraycopy(recData, index, params, 0, 32);
				String ssid = new String(params);
				System.out.println("===0x0110 ssid==" + ssid);
			} else if(cmd == 0x0108){
				if(isLogin){
					isLogin = false;
					onlineHandler.sendEmptyMessage(0);
				}
			}

			// When the len field is 8 and bytes 24..31 are present, the 8 payload bytes are logged
			// and, for commands 0x0108 and 0x0107, passed to recvHandler.
			if (len == 8 && recData.length >= index + 8) {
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
				if (cmd == 0x0108 || cmd == 0x0107) {
					Message msg = recvHandler.obtainMessage(0, params);
					recvHandler.sendMessage(msg);
				}
			}
		}
	}

	private void sendCmdResult(int deviceHandler) {
		// Each listed negative code except -19 sends offline message 0; for example -8 goes
		// offline, -19 does nothing, and any code not listed, including every non-negative one,
		// also does nothing.
		if (deviceHandler == -2) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == -12) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == -13) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == -10) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == -8) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == -6) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == -19) {
			// -19 is ignored
		} else if (deviceHandler == -25) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == -16) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == -23) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == -27) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == -26) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == -29) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == -31) {
			offlineHandler.sendEmptyMessage(0);
		}
	}

}
