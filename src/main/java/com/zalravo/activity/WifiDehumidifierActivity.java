/*
 * Controls a single networked device through IotManager and mirrors its state on screen. onCreate
 * logs in with the model's did and password bytes, and onLiveStatus receives the resulting handle,
 * marks the device online and starts a repeating heartbeat. Button taps in onClick send 8-byte
 * command frames. clickEvent then hands accepted replies to eventHandler, which flips the local
 * flags and icons. recvData parses incoming frames and passes 8-byte status payloads to
 * recvHandler, which repaints every control. A connectivity receiver and mHandler tear the session
 * down and log in again after network changes, while the shared online flag gates both clicks and
 * incoming frames.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.component.wheelview.adapter.NumericWheelAdapter;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

/**
 * Registered with IotManager as a listener in onCreate, so onLiveStatus, clickEvent, recvData and
 * reLogin are invoked by it; every view update is funnelled through the Handlers built in
 * initActivity.
 */
public class WifiDehumidifierActivity extends BaseActivity implements View.OnClickListener, IotManager.IotDataChangeListener {
/**
 * Each command is an 8-byte frame with the same first and last byte; only the second byte differs,
 * and each value from 0x01 to 0x17 is used once. Frames go through sendCmd before IotManager sends
 * them, and onClick picks the on or off frame from the matching boolean flag.
 */
private byte on[] = { 0x71, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte off[] = { 0x71, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte nf_on[] = { 0x71, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte nf_off[] = { 0x71, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte flz_on[] = { 0x71, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte flz_off[] = { 0x71, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte xhhq_on[] = { 0x71, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte xhhq_off[] = { 0x71, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte gy_on[] = { 0x71, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte gy_off[] = { 0x71, 0x0a, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte cs_on[] = { 0x71, 0x0b, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte cs_off[] = { 0x71, 0x0c, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte h24_on[] = { 0x71, 0x0d, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte h24_off[] = { 0x71, 0x0e, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
/**
 * onClick picks one of these four from fs_tab, always asking for the next step: 0 sends fs_low, 1
 * fs_mid, 2 fs_high and 3 fs_off.
 */
private byte fs_off[] = { 0x71, 0x0f, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte fs_low[] = { 0x71, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte fs_mid[] = { 0x71, 0x11, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte fs_high[] = { 0x71, 0x12, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
/**
 * time_set is sent only while onoff is true, and it opens the hour picker once the reply reaches
 * eventHandler. time_ok has byte 5 overwritten with the chosen hour before each send, so the array
 * keeps the last hour picked.
 */
private byte time_set[] = { 0x71, 0x13, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte time_ok[] = { 0x71, 0x14, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte time_cancel[] = { 0x71, 0x15, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
private byte dlhq_on[] = { 0x71, 0x16, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };  //wifi独立换气开
private byte dlhq_off[] = { 0x71, 0x17, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };  //wifi独立换气关

/**
 * All of these are built with the no-argument Handler constructor inside initActivity, called from
 * onCreate, so their messages run on the main thread where the views live.
 */
private Handler recvHandler, eventHandler, reloginHandle,
heartHandler, offlineHandler, onReLoginHandler, onlineHandler, mHandler;
private TextView status_item, sd_val_item, err_item, cur_sd_item, fs_status_item, time_val_item;
private ImageView wifi_status_item, strong_item, flz_item, nf_item, onoff_item, xhhq_item, dlhq_item, cs_item, h24hq_item, fs_item, time_set_item, gy_item;
private FrameLayout sd_bg_item;

private PopupWindow editWindow;

/**
 * Last known device state, read by onClick to choose between on and off frames. recvHandler and
 * eventHandler set these flags; offLine and reloginHandle clear them all to false.
 */
private boolean onoff = false, nf_onoff = false, flz_onoff = false, xhhq_onoff = false, dlhq_onoff =false, gy_onoff = false, cs_onoff = false, h24hq_onoff = false;
/**
 * fs_tab runs 0 to 3 for the fan step, hour is 0 for no timer or 1 to 24, and online is 1 only
 * after a successful login, with 0 making onClick and recvData return early.
 */
private int fs_tab = 0, hour, online;
private HeartRunnable heartRunnable;
private IotManager iotManager;
/**
 * Handle returned by the last login through onLiveStatus; it is passed back to IotManager in
 * offLine and onDestroy.
 */
private int deviceHandle;
/**
 * isFrist makes the receiver ignore the first broadcast it gets after registration. isLogin lets
 * the first 0x108 frame after a login switch the status text to online.
 */
private boolean isFrist = false, isLogin = false;

private ConnectivityManager connectivityManager;
private NetworkInfo mobileNet, wifiNet;
private NetWorkChangeReveiver netWorkChangeReveiver;
/**
 * isNetworkChange makes onLiveStatus wait 3000 ms instead of 1000 ms before the first heartbeat,
 * and retry a failed login after 5000 ms. isConnection stops repeated connectivity broadcasts from
 * starting overlapping re-logins.
 */
private boolean isNetworkChange = false, isConnection = false;
/**
 * Lock held for the whole of each NetWorkChangeReveiver.onReceive call.
 */
private Object obj = new Object();

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// initActivity must run before login, because it creates the Handlers and views that the login
	// and data callbacks use.
	setContentView(R.layout.wifi_dehumidifier_screen);
	initHeaderView1();
	setTitleText(getResources().getString(R.string.wifi_csj_title_lable));
	initActivity();
	// If the intent has no "model" extra, model stays null and the next model.getDid() call
	// throws.
	model = (DeviceModel) getIntent().getSerializableExtra("model");
	iotManager = IotManager.getIotManager(getApplicationContext());
	iotManager.registerListener(this);
	isLogin = true;
	// The login outcome arrives later through onLiveStatus. isLogin is set just before it so the
	// first 0x108 status frame marks the device online.
	iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
	// Set before registerReceiver so the broadcast delivered at registration does not start a
	// re-login.
	isFrist = true;

	netWorkChangeReveiver = new NetWorkChangeReveiver();
	// The action string is the value of ConnectivityManager.CONNECTIVITY_ACTION.
	IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
	registerReceiver(netWorkChangeReveiver, filter);
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// Ends the device session first, then removes every pending heartbeat and delayed mHandler or
	// onReLoginHandler message, so none of them runs after the activity is gone.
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
	if(resultCode == RESULT_OK) {
		finish();
	}
}

@Override
protected void function() {
	Intent intent = new Intent(this, SetWifiActivity.class);
	intent.putExtra("model", model);
	startActivityForResult(intent, 1);
}

/**
 * Binds views, makes this activity the click listener for the ten control buttons and creates all
 * Handlers. Everything here must exist before the first IotManager callback arrives.
 */
private void initActivity() {
	status_item = (TextView) findViewById(R.id.status_item);
	wifi_status_item = (ImageView) findViewById(R.id.wifi_status_item);
	sd_bg_item = (FrameLayout) findViewById(R.id.sd_bg_item);
	sd_val_item = (TextView) findViewById(R.id.sd_val_item);
	err_item = (TextView) findViewById(R.id.err_item);
	cur_sd_item = (TextView) findViewById(R.id.cur_sd_item);
	strong_item = (ImageView) findViewById(R.id.strong_item);
	nf_item = (ImageView) findViewById(R.id.nf_item);
	flz_item = (ImageView) findViewById(R.id.flz_item);
	xhhq_item = (ImageView) findViewById(R.id.xhhq_item);
	dlhq_item = (ImageView) findViewById(R.id.dlhq_item);
	gy_item = (ImageView) findViewById(R.id.gy_item);
	cs_item = (ImageView) findViewById(R.id.cs_item);
	h24hq_item = (ImageView) findViewById(R.id.h24hq_item);
	fs_item = (ImageView) findViewById(R.id.fs_item);
	time_set_item = (ImageView) findViewById(R.id.time_set_item);
	onoff_item = (ImageView) findViewById(R.id.onoff_item);
	time_val_item = (TextView) findViewById(R.id.time_val_item);
	fs_status_item = (TextView) findViewById(R.id.fs_status_item);

	onoff_item.setOnClickListener(this);
	nf_item.setOnClickListener(this);
	flz_item.setOnClickListener(this);
	xhhq_item.setOnClickListener(this);
	dlhq_item.setOnClickListener(this);
	gy_item.setOnClickListener(this);
	cs_item.setOnClickListener(this);
	h24hq_item.setOnClickListener(this);
	fs_item.setOnClickListener(this);
	time_set_item.setOnClickListener(this);
	
	// msg.obj is the 8-byte payload copied by recvData. The frame is applied only when its first
	// and last bytes match those of the command arrays.
	recvHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			byte[] buffer = (byte[]) msg.obj;
			byte code0, code7;
			int code1, code2, code3, code4, code5, code6;
			code0 = buffer[0];
			code1 = getUnsignedValue(buffer[1]);
			code2 = getUnsignedValue(buffer[2]);
			code3 = getUnsignedValue(buffer[3]);
			code4 = getUnsignedValue(buffer[4]);
			code5 = getUnsignedValue(buffer[5]);
			code6 = getUnsignedValue(buffer[6]);
			code7 = buffer[7];
			DBLog.sysout("code0=="+Integer.toHexString(code0));
			DBLog.sysout("code1=="+Integer.toHexString(code1));
			DBLog.sysout("code2=="+Integer.toHexString(code2));
			DBLog.sysout("code3=="+Integer.toHexString(code3));
			DBLog.sysout("code4=="+Integer.toHexString(code4));
			DBLog.sysout("code5=="+Integer.toHexString(code5));
			DBLog.sysout("code6=="+Integer.toHexString(code6));
			DBLog.sysout("code7=="+Integer.toHexString(code7));
			if((code0 == 0x71) && (code7 == 0x5a)) {
				// code1 and code2 give each on/off state two bits, one for on and one for off. If
				// neither bit is set the previous state stays; if both are set the later off check
				// wins. Example: code1 = 0xA8 has 0x80, 0x20 and 0x08 set, so the power, nf and
				// flz controls all show on and xhhq is left untouched.
				if((code1&0x80)==0x80) {
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				}
				if((code1&0x40)==0x40) {
					onoff = false;
					onoff_item.setImageResource(R.drawable.csj_off_icon);
				}
				if((code1&0x20)==0x20) {
					nf_onoff = true;
					nf_item.setImageResource(R.drawable.csj_nf_pressed);
				}
				if((code1&0x10)==0x10) {
					nf_onoff = false;
					nf_item.setImageResource(R.drawable.csj_nf_normal);
				}
				if((code1&0x08)==0x08) {
					flz_onoff = true;
					flz_item.setImageResource(R.drawable.csj_flz_pressed);
				}
				if((code1&0x04)==0x04) {
					flz_onoff = false;
					flz_item.setImageResource(R.drawable.csj_flz_normal);
				}
				if((code1&0x02)==0x02) {
					xhhq_onoff = true;
					xhhq_item.setImageResource(R.drawable.csj_xhhq_pressed);
				}
				if((code1&0x01)==0x01) {
					xhhq_onoff = false;
					xhhq_item.setImageResource(R.drawable.csj_xhhq_normal);
				}
				if((code2&0x80)==0x80) {
					gy_onoff = true;
					gy_item.setImageResource(R.drawable.csj_gy_pressed);
				}
				if((code2&0x40)==0x40) {
					gy_onoff = false;
					gy_item.setImageResource(R.drawable.csj_gy_normal);
				}
				if((code2&0x20)==0x20) {
					cs_onoff = true;
					cs_item.setImageResource(R.drawable.csj_cs_pressed);
				}
				if((code2&0x10)==0x10) {
					cs_onoff = false;
					cs_item.setImageResource(R.drawable.csj_cs_normal);
				}
				if((code2&0x08)==0x08) {
					h24hq_onoff = true;
					h24hq_item.setImageResource(R.drawable.csj_24hq_pressed);
				}
				if((code2&0x04)==0x04) {
					h24hq_onoff = false;
					h24hq_item.setImageResource(R.drawable.csj_24hq_normal);
				}
				// Fan step bits run from code2 0x02 and 0x01 to code3 0x80 and 0x40, giving fs_tab
				// 0 to 3. When several are set, the last one checked wins. If none is set, fs_tab
				// keeps its value.
				if((code2&0x02)==0x02) {
					fs_tab = 0;
					fs_status_item.setText(getStringText(R.string.wifi_csj_fs_lable));
					fs_item.setImageResource(R.drawable.csj_fs_normal);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
				}
				if((code2&0x01)==0x01) {
					fs_tab = 1;
					fs_status_item.setText(getStringText(R.string.wifi_csj_fs_low_lable));
					fs_item.setImageResource(R.drawable.csj_fs_pressed);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_1);
				}
				if((code3&0x080)==0x080) {
					fs_tab = 2;
					fs_status_item.setText(getStringText(R.string.wifi_csj_fs_mid_lable));
					fs_item.setImageResource(R.drawable.csj_fs_pressed);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_2);
				}
				if((code3&0x40)==0x40) {
					fs_tab = 3;
					fs_status_item.setText(getStringText(R.string.wifi_csj_fs_high_lable));
					fs_item.setImageResource(R.drawable.csj_fs_pressed);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_3);
				}
				// The timer, Wi-Fi and dlhq states each use a single bit with an else branch, so
				// every accepted frame rewrites them. With code3 0x20 set the hour comes from
				// code4; without it the hour becomes 0.
				if((code3&0x20)==0x20) {
					hour = code4;
					DBLog.sysout("---------定时时间------hour ====" + hour);
					String time = formatNum(hour) + " hr.";
					time_val_item.setText(time);
					time_set_item.setImageResource(R.drawable.csj_time_pressed);
				} else {
					DBLog.sysout("----无定时关机----");
					hour = 0;
					String time = formatNum(hour) + " hr.";
					time_val_item.setText(time);
					time_set_item.setImageResource(R.drawable.csj_time_normal);
				}
				if((code3&0x10)==0x10) {
					wifi_status_item.setImageResource(R.drawable.wifi_csj_wf_4);
				} else {
					wifi_status_item.setImageResource(R.drawable.wifi_csj_wf_0);
				}
				if ((code3 & 0x08) == 0x08) {
					DBLog.sysout("----------独立换气开(code3&0x08)==0x08-----------");
					dlhq_onoff = true;
					dlhq_item.setImageResource(R.drawable.csj_dlhq_pressed);
				} else {
					DBLog.sysout("----------独立换气关(code3&0x08)!=0x08-----------");
					dlhq_onoff = false;
					dlhq_item.setImageResource(R.drawable.csj_dlhq_normal);
				}
				
				// Checks run in priority order: 0x04 shows H7, 0x02 with 0x01 shows H4, 0x02 alone
				// shows H3, and 0x01 alone shows the code6 value in white. When none of the low
				// three bits is set, err_item and sd_val_item keep their old text.
				if((code3&0x04)==0x04) {
					err_item.setText(getStringText(R.string.wifi_csj_err1_lable));
					sd_val_item.setText("H7");
					err_item.setTextColor(getResources().getColor(R.color.color_red));
					sd_val_item.setTextColor(getResources().getColor(R.color.color_red));
				} else if((code3&0x02)==0x02) {
					if((code3&0x01) == 0x01) {
						err_item.setText(getStringText(R.string.wifi_csj_err1_lable));
						sd_val_item.setText("H4");
						err_item.setTextColor(getResources().getColor(R.color.color_red));
						sd_val_item.setTextColor(getResources().getColor(R.color.color_red));
					} else {
						err_item.setText(getStringText(R.string.wifi_csj_err1_lable));
						sd_val_item.setText("H3");
						err_item.setTextColor(getResources().getColor(R.color.color_red));
						sd_val_item.setTextColor(getResources().getColor(R.color.color_red));
					}
				} else if((code3&0x01)==0x01) {
					err_item.setText(getStringText(R.string.wifi_csj_err_lable));
					err_item.setTextColor(getResources().getColor(R.color.White));
					sd_val_item.setTextColor(getResources().getColor(R.color.White));
					String sd_val = formatNum(code6);
					sd_val_item.setText(sd_val);
				}
				//温度值处理
				String wd_val;
				// code5 is sign and magnitude: the top bit is the sign and the low 7 bits are the
				// value. 0x85 becomes "-" plus formatNum(5), and 0x19 becomes formatNum(25).
				if((code5&0x80)==0x80) {
					wd_val = "-" + formatNum(code5 & 0x7F);
				} else {
					wd_val = formatNum(code5) + "";
				}
				cur_sd_item.setText(getStringText(R.string.wifi_csj_sw_lable)+":"+wd_val+"℃  ");
				//湿度背景图处理
				if(code6 == 0) {
					sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_00);
				}else if((code6 <= 10) && (code6 > 0)) {
					sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_10);
				}else if((code6 <= 20) && (code6 > 10)) {
					sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_20);
				}else if((code6 <= 30) && (code6 > 20)) {
					sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_30);
				}else if((code6 <= 40) && (code6 > 30)) {
					sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_40);
				}else if((code6 <= 50) && (code6 > 40)) {
					sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_50);
				}else if((code6 <= 60) && (code6 > 50)) {
					sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_60);
				}else if((code6 <= 70) && (code6 >60)) {
					sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_70);
				}else if((code6 <= 80) && (code6 > 70)) {
					sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_80);
				}else if((code6 <= 90) && (code6 > 80)) {
					sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_90);
				}else if ((code6 <= 100) && (code6 > 90)) {
					sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_100);
				}
			}
		}
	};

	// arg1 carries the view id that clickEvent received as event_id. Each branch flips the local
	// flag and icon without waiting for a status frame. Turning any function on also shows power
	// as on, but turning it off leaves power alone.
	eventHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if(event_id == R.id.onoff_item) {
				if(!onoff) {
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
					onoff = false;
					onoff_item.setImageResource(R.drawable.csj_off_icon);
				}
			} else if(event_id == R.id.nf_item) {
				if(!nf_onoff) {
					nf_onoff = true;
					nf_item.setImageResource(R.drawable.csj_nf_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
					nf_onoff = false;
					nf_item.setImageResource(R.drawable.csj_nf_normal);
				}
			} else if(event_id == R.id.flz_item) {
				if(!flz_onoff) {
					flz_onoff = true;
					flz_item.setImageResource(R.drawable.csj_flz_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
					flz_onoff = false;
					flz_item.setImageResource(R.drawable.csj_flz_normal);
				}
			} else if(event_id == R.id.xhhq_item) {
				if(!xhhq_onoff) {
					xhhq_onoff = true;
					xhhq_item.setImageResource(R.drawable.csj_xhhq_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
					xhhq_onoff = false;
					xhhq_item.setImageResource(R.drawable.csj_xhhq_normal);
				}
			} else if(event_id == R.id.dlhq_item) {
				if(!dlhq_onoff) {
					dlhq_onoff = true;
					dlhq_item.setImageResource(R.drawable.csj_dlhq_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
					dlhq_onoff = false;
					dlhq_item.setImageResource(R.drawable.csj_dlhq_normal);
				}
			} else if(event_id == R.id.gy_item) {
				if(!gy_onoff) {
					gy_onoff = true;
					gy_item.setImageResource(R.drawable.csj_gy_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
					gy_onoff = false;
					gy_item.setImageResource(R.drawable.csj_gy_normal);
				}
			} else if(event_id == R.id.cs_item) {
				if(!cs_onoff) {
					cs_onoff = true;
					cs_item.setImageResource(R.drawable.csj_cs_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
					cs_onoff = false;
					cs_item.setImageResource(R.drawable.csj_cs_normal);
				}
			} else if(event_id == R.id.h24hq_item) {
				if(!h24hq_onoff) {
					h24hq_onoff = true;
					h24hq_item.setImageResource(R.drawable.csj_24hq_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
					h24hq_onoff = false;
					h24hq_item.setImageResource(R.drawable.csj_24hq_normal);
				}
			} else if(event_id == R.id.fs_item) {
				// onClick has already sent the frame for the next step from the same fs_tab value,
				// and this branch then advances it. For example, fs_tab 1 sent fs_mid and now
				// becomes 2. Steps 1 to 3 also show power on.
				if(fs_tab == 0) {
					fs_tab = 1;
					fs_status_item.setText(getStringText(R.string.wifi_csj_fs_low_lable));
					fs_item.setImageResource(R.drawable.csj_fs_pressed);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_1);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else if(fs_tab == 1) {
					fs_tab = 2;
					fs_status_item.setText(getStringText(R.string.wifi_csj_fs_mid_lable));
					fs_item.setImageResource(R.drawable.csj_fs_pressed);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_2);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else if(fs_tab == 2) {
					fs_tab = 3;
					fs_status_item.setText(getStringText(R.string.wifi_csj_fs_high_lable));
					fs_item.setImageResource(R.drawable.csj_fs_pressed);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_3);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else if(fs_tab == 3) {
					fs_tab = 0;
					fs_status_item.setText(getStringText(R.string.wifi_csj_fs_lable));
					fs_item.setImageResource(R.drawable.csj_fs_normal);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
				}
			} else if(event_id == R.id.time_set_item) {
				showTimeSetWindow();
			}
		}
	};
	
	// Resets every flag and icon as offLine does and shows the connecting status. It does not stop
	// the heartbeat or call iotManager.offline; reLogin handles the heartbeat itself.
	reloginHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			online = 0;
			onoff = false;
			nf_onoff = false;
			flz_onoff = false;
			xhhq_onoff = false;
			dlhq_onoff = false;
			gy_onoff = false;
			cs_onoff = false;
			h24hq_onoff = false;
			fs_tab = 0;
			hour = 0;
			cur_sd_item.setText("");
			sd_val_item.setText("00");
			sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_00);
			onoff_item.setImageResource(R.drawable.csj_off_icon);
			nf_item.setImageResource(R.drawable.csj_nf_normal);
			flz_item.setImageResource(R.drawable.csj_flz_normal);
			xhhq_item.setImageResource(R.drawable.csj_xhhq_normal);
			dlhq_item.setImageResource(R.drawable.csj_dlhq_normal);
			gy_item.setImageResource(R.drawable.csj_gy_normal);
			cs_item.setImageResource(R.drawable.csj_cs_normal);
			h24hq_item.setImageResource(R.drawable.csj_24hq_normal);
			fs_status_item.setText(getStringText(R.string.wifi_csj_fs_lable));
			fs_item.setImageResource(R.drawable.csj_fs_normal);
			time_set_item.setImageResource(R.drawable.csj_time_normal);
			strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
			status_item.setText(getStringText(R.string.status_connecting_lable));
			wifi_status_item.setImageResource(R.drawable.wifi_csj_wf_0);
		}
	};
	heartRunnable = new HeartRunnable();
	// Used only as the queue for heartRunnable and its cancellation; handleMessage adds nothing.
	heartHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};
	// what 0 shows the offline text and what 1 shows the wrong-password text; both then stop the
	// session through offLine. Any other what value is ignored.
	offlineHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0) {
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();		
			} else if(msg.what == 1) {
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		}
	};
	
	// Posted 5000 ms after a failed login that followed a network change. Clearing isNetworkChange
	// means a second failure takes the offline path in onLiveStatus instead of retrying again.
	onReLoginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin=true;
			iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		}
	};
	// Only changes the status text; it is triggered 1000 ms after a successful login or by the
	// first 0x108 frame after a login.
	onlineHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		}
	};

	// what 0 means no network at all. what 2 is the re-login scheduled by the connectivity
	// receiver; what 3 sends its login.
	mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				online = 0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			} else if (msg.what == 2) {
				DBLog.sysout("----------重新登录---------------");
				// offLine runs first so the heartbeat stops and IotManager is told the old handle
				// is offline before the new login.
				offLine();
				// Message 3 sends the new login 3000 ms after offLine, without blocking this
				// handler's thread.
				sendEmptyMessageDelayed(3, 3000);
			} else if (msg.what == 3) {
				isConnection = false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				isLogin = true;
				iotManager.login(model.getDid(), WifiDehumidifierActivity.this.getLoginByte(model.getPasswd()));
			}
		}
	};
}

@Override
public void onClick(View v) {
	int id = v.getId();
	if(online == 0) return;
	if(id == R.id.onoff_item) {
		if(!onoff) {
			byte[] data = sendCmd(on);
			iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);
		} else {
			byte[] data = sendCmd(off);
			iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);
		}
	} else if(id == R.id.time_set_item) {
		// When power is off the timer button does nothing.
		if(onoff) {
			byte[] data = sendCmd(time_set);
			iotManager.sendCmd(model.getDid(), data, R.id.time_set_item);
		}
	} else if(id == R.id.nf_item) {
		if(!nf_onoff) {
			byte[] data = sendCmd(nf_on);
			iotManager.sendCmd(model.getDid(), data, R.id.nf_item);
		} else {
			byte[] data = sendCmd(nf_off);
			iotManager.sendCmd(model.getDid(), data, R.id.nf_item);
		}
	} else if(id == R.id.flz_item) {
		if(!flz_onoff) {
			byte[] data = sendCmd(flz_on);
			iotManager.sendCmd(model.getDid(), data, R.id.flz_item);
		} else {
			byte[] data = sendCmd(flz_off);
			iotManager.sendCmd(model.getDid(), data, R.id.flz_item);
		}
	} else if(id == R.id.xhhq_item) {
		if(!xhhq_onoff) {
			byte[] data = sendCmd(xhhq_on);
			iotManager.sendCmd(model.getDid(), data, R.id.xhhq_item);
		} else {
			byte[] data = sendCmd(xhhq_off);
			iotManager.sendCmd(model.getDid(), data, R.id.xhhq_item);
		}
	} else if(id == R.id.dlhq_item) {
		if(!dlhq_onoff) {
			byte[] data = sendCmd(dlhq_on);
			iotManager.sendCmd(model.getDid(), data, R.id.dlhq_item);
		} else {
			byte[] data = sendCmd(dlhq_off);
			iotManager.sendCmd(model.getDid(), data, R.id.dlhq_item);
		}
	} else if(id == R.id.gy_item) {
		if(!gy_onoff) {
			byte[] data = sendCmd(gy_on);
			iotManager.sendCmd(model.getDid(), data, R.id.gy_item);
		} else {
			byte[] data = sendCmd(gy_off);
			iotManager.sendCmd(model.getDid(), data, R.id.gy_item);
		}
	} else if(id == R.id.cs_item) {
		if(!cs_onoff) {
			byte[] data = sendCmd(cs_on);
			iotManager.sendCmd(model.getDid(), data, R.id.cs_item);
		} else {
			byte[] data = sendCmd(cs_off);
			iotManager.sendCmd(model.getDid(), data, R.id.cs_item);
		}
	}  else if(id == R.id.h24hq_item) {
		if(!h24hq_onoff) {
			byte[] data = sendCmd(h24_on);
			iotManager.sendCmd(model.getDid(), data, R.id.h24hq_item);
		} else {
			byte[] data = sendCmd(h24_off);
			iotManager.sendCmd(model.getDid(), data, R.id.h24hq_item);
		}
	}else if(id == R.id.fs_item) {
		// Sends the command for the step after fs_tab, so repeated taps cycle low, mid, high, off.
		if(fs_tab == 0) {
			byte[] data = sendCmd(fs_low);
			iotManager.sendCmd(model.getDid(), data, R.id.fs_item);
		} else if(fs_tab == 1) {
			byte[] data = sendCmd(fs_mid);
			iotManager.sendCmd(model.getDid(), data, R.id.fs_item);
		} else if(fs_tab == 2) {
			byte[] data = sendCmd(fs_high);
			iotManager.sendCmd(model.getDid(), data, R.id.fs_item);
		} else if(fs_tab == 3) {
			byte[] data = sendCmd(fs_off);
			iotManager.sendCmd(model.getDid(), data, R.id.fs_item);
		}
	} 
}

private void showTimeSetWindow() {
	// Builds a full-screen popup with an hour wheel for 1 to 24. The minute wheel is filled with 0
	// to 59 but hidden. editWindow is replaced each time the picker opens.
	View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
	TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
	TextView done_item = (TextView) view.findViewById(R.id.done_item);
	final WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
	final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
	min_item.setVisibility(View.GONE);
	NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 24);
	hourAdapter.setLabel(" " + getStringText(R.string.wifi_led_hour_lable));
	hourAdapter.setTextColor(getResources().getColor(R.color.color_black));
	hourAdapter.setTextSize(26);
	hour_item.setViewAdapter(hourAdapter);
	hour_item.setCyclic(true);
	// Wheel index is hour minus 1: a running 5-hour timer selects index 4, and hour 0 clamps to
	// index 0, which shows 1.
	hour_item.setCurrentItem(Math.max(hour - 1, 0));
	NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59);
	minAdapter.setLabel(" " + getStringText(R.string.wifi_led_min_lable));
	minAdapter.setTextColor(getResources().getColor(R.color.color_black));
	minAdapter.setTextSize(26);
	min_item.setViewAdapter(minAdapter);
	min_item.setCyclic(true);
	min_item.setCurrentItem(0);
	
	editWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	editWindow.setFocusable(true);// 获取焦点 
	editWindow.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
	// The transparent background drawable together with setOutsideTouchable lets a touch outside
	// the content dismiss the popup.
	editWindow.setBackgroundDrawable(new ColorDrawable(0));// 这行代码是为了点击弹出面之外的部分弹出面自动消失
	editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);
	cancel_item.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(editWindow.isShowing()) {
				editWindow.dismiss();
			}
			// The hour and icon are reset here at once rather than in eventHandler, which has no
			// branch for cancel_item.
			hour = 0;
			time_set_item.setImageResource(R.drawable.csj_time_normal);
			byte[] data = sendCmd(time_cancel);
			iotManager.sendCmd(model.getDid(), data, R.id.cancel_item);
			String time = formatNum(hour) + " hr.";
			time_val_item.setText(time);
		}
	});
	
	done_item.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Index 0 to 23 becomes an hour from 1 to 24, for example index 4 gives 5.
			hour = hour_item.getCurrentItem() + 1;
			if(hour == 0) {
				showToast(getStringText(R.string.wifi_led_timeset_toast));
			} else {
				if(editWindow.isShowing()) {
					editWindow.dismiss();
				}
				// The hour is stored in byte 5 of the shared time_ok array, so this array holds
				// the last value sent.
				time_ok[5] = (byte) hour;
				byte[] data = sendCmd(time_ok);
				// eventHandler has no branch for done_item, so the text and icon below are set
				// directly here.
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				DBLog.sysout("-----------done-----------hour" + hour);
				String time = formatNum(hour) + " hr.";
				time_val_item.setText(time);
				time_set_item.setImageResource(R.drawable.csj_time_pressed);
			}
		}
	});
	
}

@Override
public void clickEvent(int deviceHandler, int event_id) {
	sendCmdResult(deviceHandler);
	if(deviceHandler >= 0) {
		Message msg = eventHandler.obtainMessage(0, event_id, event_id);
		eventHandler.sendMessage(msg);
	}
}

/**
 * Cancels the heartbeat, tells IotManager the handle is offline and resets every state flag and
 * control icon. Setting online to 0 drops clicks and frames until onLiveStatus reports a login
 * again. The status text is left to the caller, and time_val_item and err_item are not reset.
 */
private void offLine() {
	heartHandler.removeMessages(0);
	heartHandler.removeCallbacks(heartRunnable);
	heartHandler.removeMessages(1); 
	iotManager.offline(model.getDid(), deviceHandle);
	online = 0;
	hour = 0;
	onoff = false;
	nf_onoff = false;
	flz_onoff = false;
	xhhq_onoff = false;
	dlhq_onoff = false;
	gy_onoff = false;
	cs_onoff = false;
	h24hq_onoff = false;
	fs_tab = 0;
	cur_sd_item.setText("");
	sd_val_item.setText("00");
	sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_00);
	onoff_item.setImageResource(R.drawable.csj_off_icon);
	nf_item.setImageResource(R.drawable.csj_nf_normal);
	flz_item.setImageResource(R.drawable.csj_flz_normal);
	xhhq_item.setImageResource(R.drawable.csj_xhhq_normal);
	dlhq_item.setImageResource(R.drawable.csj_dlhq_normal);
	gy_item.setImageResource(R.drawable.csj_gy_normal);
	cs_item.setImageResource(R.drawable.csj_cs_normal);
	h24hq_item.setImageResource(R.drawable.csj_24hq_normal);
	fs_status_item.setText(getStringText(R.string.wifi_csj_fs_lable));
	fs_item.setImageResource(R.drawable.csj_fs_normal);
	time_set_item.setImageResource(R.drawable.csj_time_normal);
	strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
	wifi_status_item.setImageResource(R.drawable.wifi_csj_wf_0);
}

@Override
public void onLiveStatus(int deviceHandler) {
	deviceHandle = deviceHandler;
	connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	if(!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())) {
		mHandler.sendEmptyMessage(0);
	} else {
		if(deviceHandler >= 0) {
			DBLog.sysout("------------登录成功-----------------");
			online = 1;
			// The status text changes to online after 1000 ms. The heartbeat starts after 3000 ms
			// following a network change, otherwise after 1000 ms.
			onlineHandler.sendEmptyMessageDelayed(0, 1000);
			if (isNetworkChange) {
				heartHandler.postDelayed(heartRunnable, 3000);
			} else {
				heartHandler.postDelayed(heartRunnable, 1000);
			}
			isNetworkChange = false;
		} else if(deviceHandler == IotManager.LOGIN_WRONG_PASSWORD) {
			offlineHandler.sendEmptyMessage(1);
		} else {
			// After a network change a failed login is retried 5000 ms later; otherwise the device
			// is shown offline straight away.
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
 * Incoming frames have a 24-byte header: start, cmd, len and end as 2-byte values via
 * bytesToShort, then 16 bytes that are skipped. The payload begins at offset 24. recData must hold
 * at least 24 bytes (25 for a heartbeat, login or command reply, 32 when len is 8), or
 * System.arraycopy throws.
 */
@Override
public void recvData(byte[] recData) {
	// Frames that arrive before a successful login, or after offLine, are dropped.
	if(online == 0) return ;
	short start, cmd, len, end;
	byte[] params;
	int index = 0;
	params = new byte[2];
	System.arraycopy(recData, index, params, 0, 2);
	start = bytesToShort(params);
	index += 2;
	System.arraycopy(recData, index, params, 0, 2);
	cmd = bytesToShort(params);
	index += 2;
	System.arraycopy(recData, index, params, 0, 2);
	len = bytesToShort(params);
	index += 2;
	System.arraycopy(recData, index, params, 0, 2);
	end = bytesToShort(params);
	index += 2;
	index += 16;
	// Both the start and end markers must match, otherwise the frame is ignored.
	if(start == 0x415A && end == 0x750A) {
		// A negative first payload byte in a heartbeat reply takes the device offline.
		if(cmd == CMD_HEART) {
			params = new byte[1];
			System.arraycopy(recData, index, params, 0, 1);
			DBLog.sysout("params == "+params[0]);
			if(params[0] >= 0) {
				DBLog.sysout("--------接收心跳数据-----");
			} else {
				DBLog.sysout("--------接收心跳数据有错-----");
				offlineHandler.sendEmptyMessage(0);
			}
		} else if(cmd == CMD_LOGIN) {
			params = new byte[1];
			System.arraycopy(recData, index, params, 0, 1);
			DBLog.sysout("params == "+params[0]);
			// -2 in a login reply shows the wrong-password status; any other negative shows
			// offline.
			if(params[0] == -2) {
				offlineHandler.sendEmptyMessage(1);
			} else if(params[0] < 0) {
				offlineHandler.sendEmptyMessage(0);
			}	
		} else if(cmd == CMD_CONTROL) {
			params = new byte[1];
			System.arraycopy(recData, index, params, 0, 1);
			DBLog.sysout("params == "+params[0]);
			if(params[0] < 0) {
				offlineHandler.sendEmptyMessage(0);
			}	
		} else if(cmd == 0x108) {
			// isLogin is set before each login call except reLogin's, so only the first 0x108
			// after such a login switches the status text to online.
			if(isLogin) {
				isLogin = false;
				onlineHandler.sendEmptyMessage(0);
			}
		}
		// Only len 8 frames with cmd 0x108 or 0x107 reach recvHandler, as a fresh 8-byte copy
		// taken from offset 24. Other commands with len 8 are dropped.
		if(len == 8) {
			params = new byte[8];
			System.arraycopy(recData, index, params, 0, 8);
			if((cmd == 0x108) || (cmd == 0x107)) {
				Message msg = recvHandler.obtainMessage(0, params);
				recvHandler.sendMessage(msg);
			}
		}
	}
}

/**
 * Each listed negative code takes the device offline through offlineHandler what 0. -19 is ignored
 * explicitly, and any other value, including every non-negative one, does nothing.
 */
private void sendCmdResult(int deviceHandler) {
	if (deviceHandler == -2) {
		offlineHandler.sendEmptyMessage(0); 
	} else if(deviceHandler == -12) {
		offlineHandler.sendEmptyMessage(0);
	} else if(deviceHandler == -13) {
		offlineHandler.sendEmptyMessage(0);
	} else if(deviceHandler == -10) {
		offlineHandler.sendEmptyMessage(0);
	} else if(deviceHandler == -8) {
		offlineHandler.sendEmptyMessage(0);
	}  else if(deviceHandler == -6) {
		offlineHandler.sendEmptyMessage(0);
	}  else if(deviceHandler == -19){
		//-19 不处理
	}  else if(deviceHandler == -25){
		offlineHandler.sendEmptyMessage(0);
	}  else if(deviceHandler == -16){
		offlineHandler.sendEmptyMessage(0);
	}  else if(deviceHandler == -23){
		offlineHandler.sendEmptyMessage(0);
	}  else if(deviceHandler == -27){
		offlineHandler.sendEmptyMessage(0);
	}  else if(deviceHandler == -26){
		offlineHandler.sendEmptyMessage(0);
	}  else if(deviceHandler == -29){
		offlineHandler.sendEmptyMessage(0);
	}  else if(deviceHandler == -31){
		offlineHandler.sendEmptyMessage(0);
	}  
}

/**
 * Sends one heartbeat and reschedules itself every 20000 ms until offLine, reLogin or onDestroy
 * removes it from heartHandler.
 */
private class HeartRunnable implements Runnable {
	@Override
	public void run() {
		byte[] buffer = sendHeartCmd();
		iotManager.sendHeartCmd(model.getDid(), buffer, 123456789);
		// Posting the same heartRunnable instance means a single removeCallbacks(heartRunnable)
		// stops the whole repeating chain.
		heartHandler.postDelayed(heartRunnable, 20000);
	}
}

/**
 * Reacts to connectivity changes by starting a re-login 6000 ms after a network comes up. Wi-Fi is
 * checked before mobile.
 */
public class NetWorkChangeReveiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (obj) {
			if (isFrist) {
				isFrist = false;
			} else {
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiNet.isConnected()) {
					// isConnection lets only the first connected broadcast start a re-login, until
					// mHandler clears it while handling what 3.
					if (!isConnection) {
						DBLog.sysout("---------UI切换网络WIFI—---------");
						isConnection = true;
						// IotManager is told about the change first. mHandler what 2 arrives after
						// 3000 ms and runs offLine, then what 3 logs in 3000 ms later.
						// isNetworkChange makes onLiveStatus delay the heartbeat and retry failed
						// logins.
						iotManager.networkChange();
						status_item.setText(getStringText(R.string.status_connecting_lable));
						mHandler.sendEmptyMessageDelayed(2, 3000);
						isNetworkChange = true;
					}
				} else if (mobileNet != null && mobileNet.isConnected()) {
					if (!isConnection) {
						DBLog.sysout("---------UI切换网络4G—---------");
						isConnection = true;
						iotManager.networkChange();
						status_item.setText(getStringText(R.string.status_connecting_lable));
						mHandler.sendEmptyMessageDelayed(2, 3000);
						isNetworkChange = true;
					}
				} else {
					// With neither network connected, mHandler what 0 shows the no-network status
					// and calls offLine; isConnection keeps its current value.
					mHandler.sendEmptyMessage(0);
				}
			}
		}
	}

}

}
