/*
 * Controls one networked device screen: onCreate logs in through the shared IotManager with the
 * did and password of the DeviceModel extra, and IotManager answers through the
 * IotDataChangeListener callbacks onLiveStatus, clickEvent, reLogin and recvData. A non-negative
 * login handle marks the screen online and starts a heartbeat Runnable that reposts itself every
 * 20 s. Taps on the three toggle icons send an on or off frame chosen by the cached isHotOpen,
 * isCoolOpen and isLightOpen flags. Incoming frames and error codes are posted to Handlers that
 * update the icons, the two temperature digit images and the status text, while offLine resets
 * them. A connectivity BroadcastReceiver skips its first delivery and then drives a delayed
 * offline-then-login sequence when Wi-Fi or mobile data comes back.
 */
package com.zalravo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

public class ZnysActivity extends BaseActivity implements View.OnClickListener, IotManager.IotDataChangeListener {
	private IotManager iotManager;
	/**
	 * Handle from the latest onLiveStatus callback, passed back to IotManager by offLine and
	 * onDestroy; it stays 0 until the first callback.
	 */
	private int deviceHandle;
	private ImageView z1_item;
	private ImageView z0_item;
	private ImageView hot_item;
	private ImageView cool_item;
	private ImageView light_item;
	private TextView status_item;
	/**
	 * Nonzero only from a successful onLiveStatus until the next offLine or reloginHandle reset;
	 * onClick and recvData do nothing while it is 0.
	 */
	private int online;

	private ConnectivityManager connectivityManager;
	private NetworkInfo mobileNet;
	private NetworkInfo wifiNet;
	private NetWorkChangeReveiver netWorkChangeReveiver;

	/**
	 * Eight-byte control frames passed through sendCmd before sending; only the second byte
	 * differs between them, and each starts and ends with the bytes that recvHandler requires of
	 * an incoming status block.
	 */
	private byte[] hot_on = { 0x71, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };
	private byte[] hot_off = { 0x71, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };
	private byte[] cool_on = { 0x71, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };
	private byte[] cool_off = { 0x71, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };
	private byte[] light_on = { 0x71, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };
	private byte[] light_off = { 0x71, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	/**
	 * Set true just before the receiver is registered, so the first onReceive after registration
	 * is skipped.
	 */
	private boolean isFrist = false;
	/**
	 * Set whenever a login is started and cleared by the first command 0x108 frame, so only that
	 * frame of each login posts the online text.
	 */
	private boolean isLogin = false;
	private boolean isHotOpen = false;
	private boolean isCoolOpen = false;
	private boolean isLightOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.znys_screen);
		initHeaderView1();
		setTitleText(getResources().getString(R.string.wifi_znys_title_lable));
		initActivity();

		// The caller must supply a DeviceModel under "model"; its did is read immediately below
		// and by every later IotManager call.
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		isLogin = true;
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));

		isFrist = true;
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkChangeReveiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaves the device with the current handle, then removes the heartbeat loop and the
		// pending network-change and relogin messages so they cannot fire after destruction.
		iotManager.exit(model.getDid(), deviceHandle, this);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeCallbacksAndMessages(null);
		onReLoginHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(netWorkChangeReveiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, which comes from the SetWifiActivity started in function, also closes
		// this screen.
		if (resultCode == RESULT_OK)
			finish();
	}

	/**
	 * Opens SetWifiActivity with the same model under request code 1.
	 */
	@Override
	protected void function() {
		Intent intent = new Intent(this, SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}

	private void initActivity() {
		z1_item = (ImageView) findViewById(R.id.z1_item);
		z0_item = (ImageView) findViewById(R.id.z0_item);
		hot_item = (ImageView) findViewById(R.id.hot_item);
		cool_item = (ImageView) findViewById(R.id.cool_item);
		light_item = (ImageView) findViewById(R.id.light_item);
		status_item = (TextView) findViewById(R.id.status_item);

		hot_item.setOnClickListener(this);
		cool_item.setOnClickListener(this);
		light_item.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Taps are ignored while offline. The frame sent is the opposite of the cached flag, which
		// is not flipped here but in eventHandler on a non-negative clickEvent or from a status
		// frame; the view id goes with the command and eventHandler compares the event id it
		// receives with these same ids.
		if (online != 0) {
			if (id == R.id.hot_item) {
				if (!isHotOpen) {
					byte[] data = sendCmd(hot_on);
					iotManager.sendCmd(model.getDid(), data, R.id.hot_item);
				} else {
					byte[] data = sendCmd(hot_off);
					iotManager.sendCmd(model.getDid(), data, R.id.hot_item);
				}
			} else if (id == R.id.cool_item) {
				if (!isCoolOpen) {
					byte[] data = sendCmd(cool_on);
					iotManager.sendCmd(model.getDid(), data, R.id.cool_item);
				} else {
					byte[] data = sendCmd(cool_off);
					iotManager.sendCmd(model.getDid(), data, R.id.cool_item);
				}
			} else if (id == R.id.light_item) {
				if (!isLightOpen) {
					byte[] data = sendCmd(light_on);
					iotManager.sendCmd(model.getDid(), data, R.id.light_item);
				} else {
					byte[] data = sendCmd(light_off);
					iotManager.sendCmd(model.getDid(), data, R.id.light_item);
				}
			}
		}
	}

	/**
	 * Maps 0 to 9 to the drawables z0 to z9 of the same digit; any other value gets z0.
	 */
	private int getTemperImg(int temper) {
		int img = R.drawable.z0;
		if (temper == 0) {
			img = R.drawable.z0;
		} else if (temper == 1) {
			img = R.drawable.z1;
		} else if (temper == 2) {
			img = R.drawable.z2;
		} else if (temper == 3) {
			img = R.drawable.z3;
		} else if (temper == 4) {
			img = R.drawable.z4;
		} else if (temper == 5) {
			img = R.drawable.z5;
		} else if (temper == 6) {
			img = R.drawable.z6;
		} else if (temper == 7) {
			img = R.drawable.z7;
		} else if (temper == 8) {
			img = R.drawable.z8;
		} else if (temper == 9) {
			img = R.drawable.z9;
		}
		return img;
	}
	
	/**
	 * Stops the heartbeat loop, reports the handle offline, clears online, and resets the three
	 * toggles to their off icons and both digits to z_h. The cached on/off flags are left as they
	 * were, and the status text is not touched, so each caller sets it itself.
	 */
	private void offLine() {
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
		online = 0;
		hot_item.setImageResource(R.drawable.znys_hot_off_icon);
		cool_item.setImageResource(R.drawable.znys_cool_off_icon);
		light_item.setImageResource(R.drawable.znys_light_on_off);
		z1_item.setImageResource(R.drawable.z_h);
		z0_item.setImageResource(R.drawable.z_h);
	}

	@Override
	public void onLiveStatus(int deviceHandler) {
		deviceHandle = deviceHandler;
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())) {
			mHandler.sendEmptyMessage(0);
		} else if (deviceHandler >= 0) {
			DBLog.sysout("------------登录成功-----------------");
			online = 1;
			// The online text appears one second later; after a network change the first heartbeat
			// waits 3 s instead of 1 s.
			onlineHandler.sendEmptyMessageDelayed(0, 1000);
			if(isNetworkChange) {
				heartHandler.postDelayed(heartRunnable, 3000);
			} else {
				heartHandler.postDelayed(heartRunnable, 1000);
			}
			isNetworkChange = false;
		} else {
			// A wrong password shows the password error; any other failure right after a network
			// change retries login in 5 s through onReLoginHandler, otherwise the screen goes
			// offline.
			if (deviceHandler == IotManager.LOGIN_WRONG_PASSWORD) {
				offlineHandler.sendEmptyMessage(1);
			} else {
				if (isNetworkChange) {
					onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					status_item.setText(getStringText(R.string.status_offline_lable));
					offLine();
				}
			}
		}
	}

	@Override
	public void clickEvent(int deviceHandler, int event_id) {
		sendCmdResult(deviceHandler);
		if (deviceHandler >= 0) {
			Message msg = eventHandler.obtainMessage(0, event_id, event_id);
			eventHandler.sendMessage(msg);
		}
	}

	@Override
	public void reLogin() {
		DBLog.sysout("------私下发送登录-------");
		// Shows the connecting state and stops the heartbeat, then logs out, blocks the calling
		// thread for one second and logs in again with the same did and password.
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

	@Override
	public void recvData(byte[] recData) {
		// Ignored while offline; frames shorter than the 8-byte header are dropped.
		if(online != 0 && recData != null && recData.length >= 8) {
			// Header: two-byte start, command, length and end fields at offsets 0, 2, 4 and 6,
			// each converted by bytesToShort; after them 16 bytes are skipped, so the payload
			// starts at offset 24 and every payload read is guarded by hasBytes.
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
			index += 2;
			// With this skip an 8-byte payload needs a frame of at least 32 bytes (24 + 8).
			index += 16;
			
			DBLog.sysout("start == "+ Integer.toHexString(start));
			DBLog.sysout("cmd == "+Integer.toHexString(cmd));
			DBLog.sysout("len == "+Integer.toHexString(len));
			DBLog.sysout("end == "+Integer.toHexString(end));
			if (start == 0x415A && end == 0x750A) {
				// Heartbeat, login and control replies carry a one-byte result: a negative byte
				// sends the screen offline, except that a login result of -2 shows the
				// wrong-password text instead.
				if (cmd == CMD_HEART && hasBytes(recData, index, 1)) {
					byte[] params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == "+params[0]);
					if(params[0] >= 0) {
						DBLog.sysout("--------接收心跳数据-----");
					} else {
						DBLog.sysout("--------接收心跳数据有错-----");
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_LOGIN && hasBytes(recData, index, 1)) {
					byte[] params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == "+params[0]);
					if(params[0] == -2) {
						offlineHandler.sendEmptyMessage(1);
					} else if(params[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_CONTROL && hasBytes(recData, index, 1)) {
					byte[] params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == "+params[0]);
					if(params[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_SET_WIFI && hasBytes(recData, index, 32)) {
					byte[] params = new byte[32];
					System.arraycopy(recData, index, params, 0, 32);
					String ssid = new String(params);
					System.out.println("===0x0110 ssid=="+ssid);
				} else if (cmd == 0x108) {
					if(isLogin) {
						isLogin = false;
						onlineHandler.sendEmptyMessage(0);
					}
				}
				
				// Checked apart from the branch above: any frame whose length field is 8 has its
				// payload logged, and for commands 0x108 and 0x107 a freshly allocated copy is
				// handed to recvHandler, so the message owns its bytes.
				if (len == 8 && hasBytes(recData, index, 8)) {
					byte[] params = new byte[8];
					System.arraycopy(recData, index, params, 0, 8);
					byte value0 = params[0];
					byte value1 = params[1];
					byte value2 = params[2];
					byte value3 = params[3];
					byte value4 = params[4];
					byte value5 = params[5];
					byte value6 = params[6];
					byte value7 = params[7];
					DBLog.sysout("index0=="+Integer.toHexString(value0));
					DBLog.sysout("index1=="+Integer.toHexString(value1));
					DBLog.sysout("index2=="+Integer.toHexString(value2));
					DBLog.sysout("index3=="+Integer.toHexString(value3));
					DBLog.sysout("index4=="+Integer.toHexString(value4));
					DBLog.sysout("index5=="+Integer.toHexString(value5));
					DBLog.sysout("index6=="+Integer.toHexString(value6));
					DBLog.sysout("index7=="+Integer.toHexString(value7));
					
					if(cmd == 0x108 || cmd == 0x107) {
						Message msg = recvHandler.obtainMessage(0, params);
						recvHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * True when count bytes exist from offset; a 32-byte array has 8 bytes from offset 24 (32 - 24
	 * = 8) but not from offset 25.
	 */
	private static boolean hasBytes(byte[] data, int offset, int count) {
		return offset >= 0 && data.length - offset >= count;
	}

	/**
	 * Each listed negative code except -19 sends the screen offline; -19, any unlisted negative
	 * code and every non-negative handle change nothing.
	 */
	private void sendCmdResult(int deviceHandler) {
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
			// this result is ignored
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

	/**
	 * Applies an 8-byte status block on the thread that owns this Handler. Bytes 0 and 7 must
	 * match the frame markers; bytes 1 to 3 set hot, cool and light, where 1 turns the flag and
	 * icon on, 2 turns them off, and any other value leaves that toggle as it was; byte 4 is the
	 * temperature.
	 */
	private Handler recvHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			byte[] buffer = (byte[]) msg.obj;
			byte startByte = buffer[0];
			int hotState = getUnsignedValue(buffer[1]);
			int coolState = getUnsignedValue(buffer[2]);
			byte lightState = buffer[3];
			byte temperByte = buffer[4];
			byte byte5 = buffer[5];
			byte byte6 = buffer[6];
			byte endByte = buffer[7];
			if (startByte == 0x71 && endByte == 0x5A) {
				// Yields the unsigned byte value 0 to 255: the byte 0x19 gives the string "19",
				// parsed back as 25.
				int temper = Integer.parseInt(Integer.toHexString(temperByte & 0xFF), 16);
				if (hotState == 1) {
					isHotOpen = true;
					hot_item.setImageResource(R.drawable.znys_hot_on_icon);
				} else if (hotState == 2) {
					isHotOpen = false;
					hot_item.setImageResource(R.drawable.znys_hot_off_icon);
				}

				if (coolState == 1) {
					isCoolOpen = true;
					cool_item.setImageResource(R.drawable.znys_cool_on_icon);
				} else if (coolState == 2) {
					isCoolOpen = false;
					cool_item.setImageResource(R.drawable.znys_cool_off_icon);
				}

				if (lightState == 1) {
					isLightOpen = true;
					light_item.setImageResource(R.drawable.znys_light_on_on);
				} else if (lightState == 2) {
					isLightOpen = false;
					light_item.setImageResource(R.drawable.znys_light_on_off);
				}

				// One digit shows in z0_item with z1_item set to z0; two digits split into tens
				// for z1_item and ones for z0_item, so 25 gives z2 and z5; 100 and above show z_e
				// and z_r.
				if (temper < 10) {
					int imgRes = getTemperImg(temper);
					z0_item.setImageResource(imgRes);
					z1_item.setImageResource(R.drawable.z0);
				} else if (temper < 100) {
					String tempStr = String.valueOf(temper);
					String tensStr = tempStr.substring(0, 1);
					String onesStr = tempStr.substring(1, 2);
					int tens = Integer.parseInt(tensStr);
					int ones = Integer.parseInt(onesStr);
					int tensImg = getTemperImg(tens);
					z1_item.setImageResource(tensImg);
					int onesImg = getTemperImg(ones);
					z0_item.setImageResource(onesImg);
				} else {
					z1_item.setImageResource(R.drawable.z_e);
					z0_item.setImageResource(R.drawable.z_r);
				}
			}
		}
	};

	/**
	 * Posted by reLogin: clears online and resets the same icons as offLine, but shows the
	 * connecting text and does not call IotManager.offline.
	 */
	private Handler reloginHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			online = 0;
			hot_item.setImageResource(R.drawable.znys_hot_off_icon);
			cool_item.setImageResource(R.drawable.znys_cool_off_icon);
			light_item.setImageResource(R.drawable.znys_light_on_off);
			z1_item.setImageResource(R.drawable.z_h);
			z0_item.setImageResource(R.drawable.z_h);
			status_item.setText(getStringText(R.string.status_connecting_lable));
		}
	};

	/************************************** 心跳 *******************************************/
	private HeartRunnable heartRunnable = new HeartRunnable();

	/**
	 * Reschedules itself every 20 s. offLine, reLogin and onDestroy are the only places that stop
	 * the loop, by removing heartRunnable.
	 */
	private class HeartRunnable implements Runnable {

		@Override
		public void run() {
			// The first run is posted by onLiveStatus 1 s or 3 s after login; each run builds a
			// new frame with sendHeartCmd and sends it for the model's did.
			byte[] buffer = sendHeartCmd();
			iotManager.sendHeartCmd(model.getDid(), buffer, 123456789);
			heartHandler.postDelayed(heartRunnable, 20 * 1000);
		}
	}

	/**
	 * Serves only as the queue for heartRunnable; it handles no messages of its own.
	 */
	private Handler heartHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * what 0 shows the offline text and 1 the wrong-password text, each followed by offLine;
	 * recvData and sendCmdResult post here instead of touching views themselves.
	 */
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
	 * Login retry posted 5 s after a failed login that followed a network change; it clears
	 * isNetworkChange first, so a second failure goes offline instead of retrying again.
	 */
	private Handler onReLoginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin = true;
			iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		}
	};

	/**
	 * Posted 1 s after a successful login and by the first 0x108 frame of a login.
	 */
	private Handler onlineHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		}
	};

	/**
	 * Flips the cached flag and icon of the toggle whose view id came back in arg1, so the display
	 * follows only commands that clickEvent reported with a non-negative result; an unknown id
	 * changes nothing.
	 */
	private Handler eventHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if (event_id == R.id.hot_item) {
				if (!isHotOpen) {
					isHotOpen = true;
					hot_item.setImageResource(R.drawable.znys_hot_on_icon);
				} else {
					isHotOpen = false;
					hot_item.setImageResource(R.drawable.znys_hot_off_icon);
				}
			}
			if (event_id == R.id.cool_item) {
				if (!isCoolOpen) {
					isCoolOpen = true;
					cool_item.setImageResource(R.drawable.znys_cool_on_icon);
				} else {
					isCoolOpen = false;
					cool_item.setImageResource(R.drawable.znys_cool_off_icon);
				}
			}
			if (event_id == R.id.light_item) {
				if (!isLightOpen) {
					isLightOpen = true;
					light_item.setImageResource(R.drawable.znys_light_on_on);
				} else {
					isLightOpen = false;
					light_item.setImageResource(R.drawable.znys_light_on_off);
				}
			}
		}
	};

	/**
	 * what 0 means no network; 2 takes the screen offline and queues 3 three seconds later; 3
	 * clears isConnection so the receiver may start another switch, shows connecting and logs in
	 * again.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0) {
				online = 0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			} else if(msg.what == 2) {
				DBLog.sysout("----------重新登录---------------");
				offLine();
				sendEmptyMessageDelayed(3, 3000);
			} else if(msg.what == 3) {
				isConnection = false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				isLogin = true;
				iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
			}
		}
	};
	
	/**
	 * Set by the receiver and cleared by a successful login or by the onReLoginHandler retry;
	 * while set, a successful login delays the first heartbeat to 3 s and a failed one retries
	 * after 5 s instead of going offline.
	 */
	private boolean isNetworkChange = false;
	/**
	 * Lock held by onReceive only.
	 */
	private Object obj = new Object();
	/**
	 * Set when the receiver starts a network switch and cleared only by mHandler message 3, so
	 * further broadcasts during the 6 s sequence start nothing new.
	 */
	private boolean isConnection = false;
	
	public class NetWorkChangeReveiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (obj) {
				if(isFrist) {
					isFrist = false;
				} else {
					connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
					mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Wi-Fi is checked before mobile data; with neither connected the no-network
					// message is posted at once, even during a switch.
					if(wifiNet.isConnected()) {
						if(!isConnection) {
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							// Message 2 arrives after 3 s and queues message 3 another 3 s later,
							// which logs in, so the new login goes out 6 s after the change.
							mHandler.sendEmptyMessageDelayed(2, 3000);
							isNetworkChange = true;
						}
					} else if(mobileNet != null && mobileNet.isConnected()) {
						if(!isConnection) {
							DBLog.sysout("---------UI切换网络4G—---------");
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
