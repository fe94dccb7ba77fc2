/*
 * Controls one networked LED light from its screen. It logs in through IotManager, keeps the
 * session alive with a repeating heartbeat, and sends 8-byte control frames for power, brightness,
 * twelve modes plus auto, speed and a timer. Taps in onClick only send frames. The views change
 * later: in eventHandler when clickEvent reports a successful send, or in recvHandler when
 * recvData parses an 8-byte status frame. onLiveStatus receives the login result and either marks
 * the device online and starts the heartbeat, or routes the failure to offlineHandler, which
 * resets the screen through offLine. A connectivity receiver with mHandler, and the reLogin
 * callback, run the login again, coordinated through the shared flags online, isOnoff, isLogin,
 * isNetworkChange and isConnection.
 */
package com.zalravo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.component.wheelview.adapter.NumericWheelAdapter;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

import java.text.NumberFormat;

public class WiFiLedActivity1 extends BaseActivity implements View.OnClickListener,IotManager.IotDataChangeListener {
	
	/**
	 * Runs the retry that onLiveStatus schedules 5 s after a failed login that followed a network
	 * change. It clears isNetworkChange first, so a second failure takes the screen offline
	 * instead of retrying again. It sets isLogin so the next 0x0108 frame marks the device online.
	 */
	private Handler onReLoginHandler = new Handler(){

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
	 * Only sets the online label. onLiveStatus posts it 1 s after a successful login, and recvData
	 * posts it on the first 0x0108 frame after a flagged login.
	 */
	private Handler onlineHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		}
		
	};
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 is the no-network state; what 2, then what 3, logs in after a network change.
			if(msg.what == 0){
				// With online at 0, onClick, the seek bar and recvData ignore everything until a
				// later successful login sets it back to 1.
				online = 0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
			}else if(msg.what == 2){
				DBLog.sysout("----------重新登录---------------");
				sendEmptyMessageDelayed(3, 3000);
			}else if(msg.what == 3){
				// Clearing isConnection re-arms NetWorkChangeReveiver, which ignores further
				// connected broadcasts while it is true.
				isConnection = false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				isLogin = true;
				iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
			}
		}
		
	};
	
	/**
	 * Refreshed on each onLiveStatus call and each counted network broadcast; only their
	 * isConnected checks are read.
	 */
	private ConnectivityManager connectivityManager;
	private NetworkInfo mobileNet;
	private NetworkInfo wifiNet;
	
	/**
	 * Set by the network receiver. In onLiveStatus it decides whether the first heartbeat waits 3
	 * s instead of 1 s, and whether a failed login is retried after 5 s instead of taking the
	 * screen offline.
	 */
	private boolean isNetworkChange = false;
	
	private IotManager iotManager;
	
	/**
	 * Handle reported through onLiveStatus, stored even when negative, that is, when the login
	 * failed; it is only passed back to iotManager.offline and iotManager.exit.
	 */
	private int deviceHandle;
	
	private TextView status_item;
	private FrameLayout wifi_led_m_item;
	private TextView wifi_m12_item;
	private TextView wifi_m1_item;
	private TextView wifi_m2_item;
	private TextView wifi_m3_item;
	private TextView wifi_m4_item;
	private TextView wifi_m5_item;
	private TextView wifi_m6_item;
	private TextView wifi_m7_item;
	private TextView wifi_m8_item;
	private TextView wifi_m9_item;
	private TextView wifi_m10_item;
	private TextView wifi_m11_item;
	private ImageView wifi_onoff_item;
	private TextView wifi_auto_item;
	private SeekBar seekbar_item;
	private TextView time_item;
	
	private TextView speed_status_item;
	
	private TextView temper_item;
	
	private PopupWindow editWindow;
	
	/**
	 * 1 after a successful login in onLiveStatus; 0 after offLine, reloginHandle or a no-network
	 * message.
	 */
	private int online;
	
	/**
	 * Every frame here is 8 bytes starting with 0x71 and ending with 0x5a, the same first and last
	 * bytes recvHandler requires of a status frame. M1 to M12 carry 1 to 12 in byte 1 and AUTO
	 * carries 13. Each frame goes through sendCmd before iotManager.sendCmd.
	 */
	private byte[] M1 = new byte[]{0x71,0x01,0,0, 0, 0, 0, 0x5a};
	private byte[] M2 = new byte[]{0x71,0x02,0,0, 0, 0, 0, 0x5a};
	private byte[] M3 = new byte[]{0x71,0x03,0,0, 0, 0, 0, 0x5a};
	private byte[] M4 = new byte[]{0x71,0x04,0,0, 0, 0, 0, 0x5a};
	private byte[] M5 = new byte[]{0x71,0x05,0,0, 0, 0, 0, 0x5a};
	private byte[] M6 = new byte[]{0x71,0x06,0,0, 0, 0, 0, 0x5a};
	private byte[] M7 = new byte[]{0x71,0x07,0,0, 0, 0, 0, 0x5a};
	private byte[] M8 = new byte[]{0x71,0x08,0,0, 0, 0, 0, 0x5a};
	private byte[] M9 = new byte[]{0x71,0x09,0,0, 0, 0, 0, 0x5a};
	private byte[] M10 = new byte[]{0x71,0x0a,0,0, 0, 0, 0, 0x5a};
	private byte[] M11 = new byte[]{0x71,0x0b,0,0, 0, 0, 0, 0x5a};
	private byte[] M12 = new byte[]{0x71,0x0c,0,0, 0, 0, 0, 0x5a};
	private byte[] AUTO = new byte[]{0x71,0x0d,0,0, 0, 0, 0, 0x5a};
	/**
	 * BRIGHT, ON, OFF and TIME_OK put 0x10, 4, 8 and 1 in byte 3; recvHandler tests the values 4,
	 * 8 and 1 in byte 3 of a reported frame. BRIGHT byte 2 and TIME_OK bytes 5 and 6 are
	 * overwritten before each send, so these shared arrays keep the last values sent.
	 */
	private byte[] BRIGHT = new byte[]{0x71,0, 0, 0x10, 0, 0, 0, 0x5a};
	private byte[] ON = new byte[]{0x71,0, 0, 4, 0, 0, 0, 0x5a};
	private byte[] OFF = new byte[]{0x71,0, 0, 8, 0, 0, 0, 0x5a};
	/**
	 * SLOW, MID and FAST use 0x10, 0x20 and 0x30 in byte 1, the values recvHandler maps back to
	 * curSpeed 0, 1 and 2. TIME_ON and TIME_OFF use 0x40 and 0x80.
	 */
	private byte[] SLOW = new byte[]{0x71,0x10,0, 0, 0, 0, 0, 0x5a};
	private byte[] MID = new byte[]{0x71,0x20,0, 0, 0, 0, 0, 0x5a};
	private byte[] FAST = new byte[]{0x71,0x30,0, 0, 0, 0, 0, 0x5a};
	private byte[] TIME_ON = new byte[]{0x71,0x40,0, 0, 0, 0, 0, 0x5a};
	private byte[] TIME_OFF = new byte[]{0x71,(byte) 0x80,0, 0, 0, 0, 0, 0x5a};
	private byte[] TIME_OK = new byte[]{0x71,0x0, 0, 1, 0, 0, 0, 0x5a};
	private byte[] TIME_CANCLE = new byte[]{0x71,0, 2, 0, 0, 0, 0, 0x5a};
	
	/**
	 * Set in onCreate right before the receiver is registered, so the first connectivity broadcast
	 * delivered afterwards is skipped and does not start a second login.
	 */
	private boolean isFrist = false;

	/**
	 * Views are bound before the listener is registered and the login is requested, so callbacks
	 * that touch the views find them set. The "model" extra must be present, since its did and
	 * passwd are read at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_led1_screen);
		initView();
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		// This marks that the next 0x0108 frame from the device should switch the status to online.
		isLogin = true; 
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		isFrist = true;
		
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkChangeReveiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The heartbeat runnable and pending login messages are removed so no send or login is
		// started once the activity is gone.
		iotManager.exit(model.getDid(), deviceHandle, this);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);	
		mHandler.removeCallbacksAndMessages(null);
		onReLoginHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(netWorkChangeReveiver);
	}
	
	/**
	 * Any RESULT_OK, whatever the request code, also closes this screen; function() starts
	 * SetWifiActivity with request code 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
	
	/**
	 * Binds the views and routes every button tap to onClick; the seek bar gets its own listener
	 * below.
	 */
	private void initView(){
		initHeaderView1();
		
		setTitleText(getStringText(R.string.wifi_led_title_lable));
		
		status_item = (TextView) findViewById(R.id.status_item);
		wifi_led_m_item = (FrameLayout) findViewById(R.id.wifi_led_m_item);
		wifi_m12_item = (TextView) findViewById(R.id.wifi_m12_item);
		wifi_m1_item = (TextView) findViewById(R.id.wifi_m1_item);
		wifi_m2_item = (TextView) findViewById(R.id.wifi_m2_item);
		wifi_m3_item = (TextView) findViewById(R.id.wifi_m3_item);
		wifi_m4_item = (TextView) findViewById(R.id.wifi_m4_item);
		wifi_m5_item = (TextView) findViewById(R.id.wifi_m5_item);
		wifi_m6_item = (TextView) findViewById(R.id.wifi_m6_item);
		wifi_m7_item = (TextView) findViewById(R.id.wifi_m7_item);
		wifi_m8_item = (TextView) findViewById(R.id.wifi_m8_item);
		wifi_m9_item = (TextView) findViewById(R.id.wifi_m9_item);
		wifi_m10_item = (TextView) findViewById(R.id.wifi_m10_item);
		wifi_m11_item = (TextView) findViewById(R.id.wifi_m11_item);
		wifi_onoff_item = (ImageView) findViewById(R.id.wifi_onoff_item);
		wifi_auto_item = (TextView) findViewById(R.id.wifi_auto_item);
		seekbar_item = (SeekBar) findViewById(R.id.seekbar_item);
		time_item = (TextView) findViewById(R.id.time_item);
		speed_status_item = (TextView) findViewById(R.id.speed_status_item);
		temper_item = (TextView) findViewById(R.id.temper_item);
		
		wifi_m1_item.setOnClickListener(this);
		wifi_m2_item.setOnClickListener(this);
		wifi_m3_item.setOnClickListener(this);
		wifi_m4_item.setOnClickListener(this);
		wifi_m5_item.setOnClickListener(this);
		wifi_m6_item.setOnClickListener(this);
		wifi_m7_item.setOnClickListener(this);
		wifi_m8_item.setOnClickListener(this);
		wifi_m9_item.setOnClickListener(this);
		wifi_m10_item.setOnClickListener(this);
		wifi_m11_item.setOnClickListener(this);
		wifi_m12_item.setOnClickListener(this);
		wifi_onoff_item.setOnClickListener(this);
		wifi_auto_item.setOnClickListener(this);
		speed_status_item.setOnClickListener(this);
		time_item.setOnClickListener(this);
		
		// While online is 0 or the light is off, each callback snaps the bar back to 0, so it
		// cannot be moved. Only releasing the thumb sends a brightness frame.
		seekbar_item.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(online == 0){
					seekbar_item.setProgress(0);
				}
				if(!isOnoff){
					seekbar_item.setProgress(0);
				}
				if(online == 0 || !isOnoff){
					
				}else{
					// For example, releasing at 180 stores (byte) 180, whose low 8 bits 0xB4 Java
					// reads as -76. recvHandler reads its own brightness byte through
					// getUnsignedValue before calling setProgress.
					int value = seekBar.getProgress();
					BRIGHT[2] = (byte) value;
					byte[] data = sendCmd(BRIGHT);
					// The seek bar id is passed as the event id, which eventHandler matches with
					// nothing, so a brightness send changes no other view.
					iotManager.sendCmd(model.getDid(), data, R.id.seekbar_item);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if(online == 0){
					seekbar_item.setProgress(0);
				}
				if(!isOnoff){
					seekbar_item.setProgress(0);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(online == 0){
					seekbar_item.setProgress(0);
				}
				if(!isOnoff){
					seekbar_item.setProgress(0);
				}
				if(online == 0 || !isOnoff){
					
				}else{
					NumberFormat format = NumberFormat.getInstance();
					format.setMaximumFractionDigits(0);
					format.format(progress/250f*100);
				}
			}
		});
	}
	
	/**
	 * Base activity hook that opens SetWifiActivity with the current model, request code 1.
	 */
	@Override
	protected void function() {
		Intent intent = new Intent(this,SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Resets all thirteen mode flags and both mode backgrounds. Every path that selects a mode
	 * calls it first, so at most one flag stays true, and the power-off paths call it to clear the
	 * selection.
	 */
	private void clearnM(){
		isM1 = false;
		isM2 = false;
		isM3 = false;
		isM4 = false;
		isM5 = false;
		isM6 = false;
		isM7 = false;
		isM8 = false;
		isM9 = false;
		isM10 = false;
		isM11 = false;
		isM12 = false;
		isAuto = false;
		wifi_led_m_item.setBackgroundResource(R.drawable.wifi_led_none_bg);
		wifi_auto_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
	}
	
	private boolean isM1 = false;
	private boolean isM2 = false;
	private boolean isM3 = false;
	private boolean isM4 = false;
	private boolean isM5 = false;
	private boolean isM6 = false;
	private boolean isM7 = false;
	private boolean isM8 = false;
	private boolean isM9 = false;
	private boolean isM10 = false;
	private boolean isM11 = false;
	private boolean isM12 = false;
	private boolean isAuto = false;
	private boolean isOnoff = false;
	
	/**
	 * The timer last set or reported. It presets the wheels in showTimeSetWindow and is reset to 0
	 * whenever the light is off, offline or the timer is cancelled.
	 */
	private int hour = 0;
	private int minute = 0;
	
	/**
	 * 0, 1 or 2 for the slow, mid and fast labels. onClick sends the frame for the next step, but
	 * only eventHandler, after a successful send, or recvHandler changes the value.
	 */
	private int  curSpeed = 0;
	
	/**
	 * Opens a full-screen popup with two cyclic wheels, hours 0 to 23 and minutes 0 to 59, preset
	 * to the stored timer. Both adapters start at 0, so a wheel index equals its value and
	 * getCurrentItem can be stored directly.
	 */
	private void showTimeSetWindow(){
		View contentView = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) contentView.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) contentView.findViewById(R.id.done_item);
		final WheelView hour_item = (WheelView) contentView.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) contentView.findViewById(R.id.min_item);
		
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23);
		hourAdapter.setLabel(" "+getStringText(R.string.wifi_led_hour_lable));
		hourAdapter.setTextColor(getResources().getColor(R.color.color_black));
		hourAdapter.setTextSize(26);
		hour_item.setViewAdapter(hourAdapter);
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(hour);
		
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59);
		minAdapter.setLabel(" "+getStringText(R.string.wifi_led_min_lable));
		minAdapter.setTextColor(getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(minute);
		
		editWindow = new PopupWindow(contentView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		// 0x0 is a fully transparent colour, so nothing is drawn behind the popup's own layout.
		editWindow.setBackgroundDrawable(new ColorDrawable(0x0));
		editWindow.showAtLocation(time_item, Gravity.BOTTOM, 0, 0);
		
		cancel_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel resets the stored timer and label and sends TIME_OFF whether or not a
				// timer was set.
				if(editWindow.isShowing()){
					editWindow.dismiss();
				}
				hour = 0;
				minute = 0;
				time_item.setText(getStringText(R.string.wifi_led_timing_leble));
				byte[] data = sendCmd(TIME_OFF);
				iotManager.sendCmd(model.getDid(), data, R.id.cancel_item);
			}
		});
		
		done_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hour = hour_item.getCurrentItem();
				minute = min_item.getCurrentItem();
				// A 00:00 choice is refused with a toast and the popup stays open. Otherwise, for
				// example, 7 h 30 min puts 7 and 30 into TIME_OK bytes 5 and 6, and the label
				// becomes formatNum(7) + ":" + formatNum(30) right away, without waiting for a
				// reply.
				if(hour == 0 && minute == 0){
					showToast(getStringText(R.string.wifi_led_timeset_toast));
				}else{
					if(editWindow.isShowing()){
						editWindow.dismiss();
					}
					TIME_OK[5] = (byte) hour;
					TIME_OK[6] = (byte) minute;
					byte[] data = sendCmd(TIME_OK);
					iotManager.sendCmd(model.getDid(), data, R.id.done_item);
					time_item.setText(formatNum(hour)+":"+formatNum(minute));
				}
			}
		});
	}

	/**
	 * Only sends commands; nothing is sent while online is 0. Apart from the power button, nothing
	 * is sent while the light is off. A mode button whose flag is already set is not sent again.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(online == 0){
			
		}else{
			if(online == 0){
				
			}else{
				if(id == R.id.wifi_onoff_item){
					// ON is sent when isOnoff is false, OFF otherwise; isOnoff itself flips only
					// in eventHandler or recvHandler.
					if(!isOnoff){
						byte[] data = sendCmd(ON);
						iotManager.sendCmd(model.getDid(), data, R.id.wifi_onoff_item);
					}else{
						byte[] data = sendCmd(OFF);
						iotManager.sendCmd(model.getDid(), data, R.id.wifi_onoff_item);
					}
				}
				if(isOnoff){
					if(id == R.id.time_item){
						// TIME_ON is sent and the picker opens at once, before any reply.
						byte[] data = sendCmd(TIME_ON);
						iotManager.sendCmd(model.getDid(), data, R.id.time_item);
						showTimeSetWindow();
					}
					else if(id == R.id.speed_status_item){
						// Each tap requests the next speed in the cycle slow, mid, fast, slow:
						// curSpeed 0 sends MID, 1 sends FAST and 2 sends SLOW.
						if(curSpeed == 0){
							byte[] data = sendCmd(MID);
							iotManager.sendCmd(model.getDid(), data, R.id.speed_status_item);
						}else if(curSpeed == 1){
							byte[] data = sendCmd(FAST);
							iotManager.sendCmd(model.getDid(), data, R.id.speed_status_item);
						}else if(curSpeed == 2){
							byte[] data = sendCmd(SLOW);
							iotManager.sendCmd(model.getDid(), data, R.id.speed_status_item);
						}
					}
					else if(id == R.id.wifi_m1_item){
						if(!isM1){
							byte[] data = sendCmd(M1);
							iotManager.sendCmd(model.getDid(), data, R.id.wifi_m1_item);
						}
					}else if(id == R.id.wifi_m2_item){
						if(!isM2){
							byte[] data = sendCmd(M2);
							iotManager.sendCmd(model.getDid(), data, R.id.wifi_m2_item);
						}
					}else if(id == R.id.wifi_m3_item){
						if(!isM3){
							byte[] data = sendCmd(M3);
							iotManager.sendCmd(model.getDid(), data, R.id.wifi_m3_item);
						}
					}else if(id == R.id.wifi_m4_item){
						if(!isM4){
							byte[] data = sendCmd(M4);
							iotManager.sendCmd(model.getDid(), data, R.id.wifi_m4_item);
						}
					}else if(id == R.id.wifi_m5_item){
						if(!isM5){
							byte[] data = sendCmd(M5);
							iotManager.sendCmd(model.getDid(), data, R.id.wifi_m5_item);
						}
					}else if(id == R.id.wifi_m6_item){
						if(!isM6){
							byte[] data = sendCmd(M6);
							iotManager.sendCmd(model.getDid(), data, R.id.wifi_m6_item);
						}
					}else if(id == R.id.wifi_m7_item){
						if(!isM7){
							byte[] data = sendCmd(M7);
							iotManager.sendCmd(model.getDid(), data, R.id.wifi_m7_item);
						}
					}else if(id == R.id.wifi_m8_item){
						if(!isM8){
							byte[] data = sendCmd(M8);
							iotManager.sendCmd(model.getDid(), data, R.id.wifi_m8_item);
						}
					}else if(id == R.id.wifi_m9_item){
						if(!isM9){
							byte[] data = sendCmd(M9);
							iotManager.sendCmd(model.getDid(), data, R.id.wifi_m9_item);
						}
					}else if(id == R.id.wifi_m10_item){
						if(!isM10){
							byte[] data = sendCmd(M10);
							iotManager.sendCmd(model.getDid(), data, R.id.wifi_m10_item);
						}
					}else if(id == R.id.wifi_m11_item){
						if(!isM11){
							byte[] data = sendCmd(M11);
							iotManager.sendCmd(model.getDid(), data, R.id.wifi_m11_item);
						}
					}else if(id == R.id.wifi_m12_item){
						if(!isM12){
							byte[] data = sendCmd(M12);
							iotManager.sendCmd(model.getDid(), data, R.id.wifi_m12_item);
						}
					}else if(id == R.id.wifi_auto_item){
						if(!isAuto){
							byte[] data = sendCmd(AUTO);
							iotManager.sendCmd(model.getDid(), data, R.id.wifi_auto_item);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds a heartbeat frame with sendHeartCmd and sends it with a fixed id instead of the view
	 * id used by control commands.
	 */
	private class HeartRunnable implements Runnable{

		@Override
		public void run() {
			byte[] heartData = sendHeartCmd();
			iotManager.sendHeartCmd(model.getDid(), heartData, 123456789);
			// The runnable reschedules itself every 20 s. offLine, reLogin and onDestroy stop it
			// by removing heartRunnable from heartHandler.
			heartHandler.postDelayed(heartRunnable, 20000);
		}
		
	}
	
	private HeartRunnable heartRunnable = new HeartRunnable();
	
	/**
	 * Used only to schedule heartRunnable; its handleMessage adds nothing to the default.
	 */
	private Handler heartHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Stops the heartbeat, tells iotManager the device is offline and returns every control to the
	 * off state: no mode, slow speed, brightness 0, timer cleared, and the power icon ready to
	 * switch on. Callers set the status label first; online 0 blocks commands until a new login
	 * succeeds.
	 */
	private void offLine(){
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
		online = 0;
		speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
		speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
		Drawable drawable = getResources().getDrawable(R.drawable.wifi_led_speed1);
		drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		speed_status_item.setCompoundDrawables(drawable,null,null, null);
		curSpeed = 0;
		clearnM();
		isOnoff = false;
		seekbar_item.setProgress(0);
		time_item.setText(getStringText(R.string.wifi_led_timing_leble));
		time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
		hour = 0;
		minute = 0;
		wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
	}
	
	/**
	 * Performs the same view reset as offLine and is posted from reLogin, but it leaves the
	 * heartbeat and iotManager untouched and shows the connecting label instead of offline.
	 */
	private Handler reloginHandle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			online = 0;
			clearnM();
			speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
			speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
			Drawable drawable = getResources().getDrawable(R.drawable.wifi_led_speed1);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			speed_status_item.setCompoundDrawables(drawable,null,null, null);
			isOnoff = false;
			seekbar_item.setProgress(0);
			time_item.setText(getStringText(R.string.wifi_led_timing_leble));
			time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
			curSpeed = 0;
			hour = 0;
			minute = 0;
			wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
			status_item.setText(getStringText(R.string.status_connecting_lable));
		}
		
	};
	
	@Override
	public void onLiveStatus(int deviceHandler) {
		deviceHandle = deviceHandler;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifiNet.isConnected() || (mobileNet != null && mobileNet.isConnected())){
			if(deviceHandler >= 0){
				DBLog.sysout("------------登录成功-----------------");
				online = 1;
				onlineHandler.sendEmptyMessageDelayed(0, 1000);
				if(isNetworkChange){
					heartHandler.postDelayed(heartRunnable, 3000);
				}else{
					heartHandler.postDelayed(heartRunnable, 1000);
				}
				isNetworkChange = false;
			}else{//登录设备返回错误码
				if(deviceHandler == IotManager.LOGIN_WRONG_PASSWORD){//密码错误
					offlineHandler.sendEmptyMessage(1);
				}else{
					if(isNetworkChange){
						onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
					}else{
						status_item.setText(getStringText(R.string.status_offline_lable));
						offLine();
					}
				}
			}
		}else{//没有网络
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void clickEvent(int deviceHandler, int event_id) {
		sendCmdResult(deviceHandler);
		if(deviceHandler >= 0){
			Message msg = eventHandler.obtainMessage(0, event_id, event_id);
            eventHandler.sendMessage(msg);
		}else{
			
		}
	}

	@Override
	public void recvData(byte[] recData) {
		if(online == 0){
			
		}else{
			int offset = 0;
			byte[] param = new byte[2];
			System.arraycopy(recData, offset, param, 0, 2);
			short start = bytesToShort(param);
			offset += 2;
			System.arraycopy(recData, offset, param, 0, 2);
			short cmd = bytesToShort(param);
			offset += 2;
			System.arraycopy(recData, offset, param, 0, 2);
			short len = bytesToShort(param);
			offset += 2;
			System.arraycopy(recData, offset, param, 0, 2);
			short end = bytesToShort(param);
			offset += 2;
			offset += 16;
			DBLog.sysout("start == "+Integer.toHexString(start));
			DBLog.sysout("cmd == "+Integer.toHexString(cmd));
			DBLog.sysout("len == "+Integer.toHexString(len));
			DBLog.sysout("end == "+Integer.toHexString(end));
			// Frames whose start and end fields differ from these two values are dropped. For
			// heartbeat, login and control replies, the first payload byte is a status: a negative
			// value takes the screen offline, and -2 on a login reply shows the password error
			// instead.
			if(start == 0x415A && end == 0x750A){
				if(cmd == CMD_HEART){//接收心跳包的回值
					byte[] params = new byte[1];
					System.arraycopy(recData, offset, params, 0, 1);
					DBLog.sysout("params == "+params[0]);
					if(params[0] >= 0){
						DBLog.sysout("--------接收心跳数据-----");
					}else{
						DBLog.sysout("--------接收心跳数据有错-----");
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == CMD_LOGIN){
					byte[] params = new byte[1];
					System.arraycopy(recData, offset, params, 0, 1);
					DBLog.sysout("params == "+params[0]);
					if(params[0] == -2){//密码错误
						offlineHandler.sendEmptyMessage(1);
					}else if(params[0] < 0){
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == CMD_CONTROL){
					byte[] params = new byte[1];
					System.arraycopy(recData, offset, params, 0, 1);
					DBLog.sysout("params == "+params[0]);
					if(params[0] < 0){
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == 0x0108){
					// isLogin is set before each login call except reLogin's, so only the first
					// 0x0108 after such a login switches the status to online.
					if(isLogin){
						isLogin = false;
						onlineHandler.sendEmptyMessage(0);
					}
				}
				// An 8-byte payload is a device status frame. For cmd 0x0108 or 0x0107 it goes to
				// recvHandler, so the views are updated on the main thread.
				if(len == 8){
					// With the 24-byte header, an 8-byte payload occupies recData[24] to
					// recData[31]. It is copied into a fresh array, so recvHandler works on its
					// own copy.
					byte[] params = new byte[8];
					System.arraycopy(recData, offset, params, 0, 8);
					byte index0 = params[0];
					byte index1 = params[1];
					byte index2 = params[2];
					byte index3 = params[3];
					byte index4 = params[4];
					byte index5 = params[5];
					byte index6 = params[6];
					byte index7 = params[7];
					DBLog.sysout("index0=="+Integer.toHexString(index0));
					DBLog.sysout("index1=="+Integer.toHexString(index1));
					DBLog.sysout("index2=="+Integer.toHexString(index2));
					DBLog.sysout("index3=="+Integer.toHexString(index3));
					DBLog.sysout("index4=="+Integer.toHexString(index4));
					DBLog.sysout("index5=="+Integer.toHexString(index5));
					DBLog.sysout("index6=="+Integer.toHexString(index6));
					DBLog.sysout("index7=="+Integer.toHexString(index7));
					if(cmd == 0x0108 || cmd == 0x0107){
						Message msg = recvHandler.obtainMessage(0,params);
		            	recvHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Sends offlineHandler what 0 for thirteen specific negative codes; any other value changes
	 * nothing here.
	 */
	private void sendCmdResult(int deviceHandler){
		if(deviceHandler == -2){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == -12){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == -13){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == -10){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == -8){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == -6){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == -25){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == -16){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == -23){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == -27){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == -26){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == -29){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == -31){
			offlineHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Applies the view change for a command whose send succeeded. Power on sets isOnoff and
	 * isAuto, fills the bar to 250 and turns auto and speed green. Power off does the same reset
	 * as offLine without touching the connection. Speed moves from 0 to 1 to 2 and back to 0, in
	 * step with what onClick sent. A mode id clears the others and highlights its own icon, and
	 * unmatched ids are ignored.
	 */
	private Handler eventHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if(event_id == R.id.wifi_onoff_item){
				if(!isOnoff){
					isOnoff = true;
					isAuto = true;
					seekbar_item.setProgress(250);
					wifi_auto_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					wifi_onoff_item.setImageResource(R.drawable.wifi_led_off_icon);
				}else{
					clearnM();
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
					speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
					Drawable drawable = getResources().getDrawable(R.drawable.wifi_led_speed1);
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
					speed_status_item.setCompoundDrawables(drawable,null,null, null);
					curSpeed = 0;
					isOnoff = false;
					seekbar_item.setProgress(0);
					time_item.setText(getStringText(R.string.wifi_led_timing_leble));
					time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
					hour = 0;
					minute = 0;
					wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
				}
			}else if(event_id == R.id.speed_status_item){
				if(curSpeed == 0){
					curSpeed = 1;
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setText(getStringText(R.string.wifi_led_mid_leble));
					Drawable drawable = getResources().getDrawable(R.drawable.wifi_led_speed2);
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
					speed_status_item.setCompoundDrawables(drawable,null,null, null);
				}else if(curSpeed == 1){
					curSpeed = 2;
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setText(getStringText(R.string.wifi_led_fast_leble));
					Drawable drawable = getResources().getDrawable(R.drawable.wifi_led_speed3);
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
					speed_status_item.setCompoundDrawables(drawable,null,null, null);
				}else if(curSpeed == 2){
					curSpeed = 0;
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
					Drawable drawable = getResources().getDrawable(R.drawable.wifi_led_speed1);
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
					speed_status_item.setCompoundDrawables(drawable,null,null, null);
				}
			}else if(event_id == R.id.wifi_m1_item){
				clearnM();
				isM1 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m1_icon);
			}else if(event_id == R.id.wifi_m2_item){
				clearnM();
				isM2 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m2_icon);
			}else if(event_id == R.id.wifi_m3_item){
				clearnM();
				isM3 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m3_icon);
			}else if(event_id == R.id.wifi_m4_item){
				clearnM();
				isM4 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m4_icon);
			}else if(event_id == R.id.wifi_m5_item){
				clearnM();
				isM5 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m5_icon);
			}else if(event_id == R.id.wifi_m6_item){
				clearnM();
				isM6 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m6_icon);
			}else if(event_id == R.id.wifi_m7_item){
				clearnM();
				isM7 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m7_icon);
			}else if(event_id == R.id.wifi_m8_item){
				clearnM();
				isM8 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m8_icon);
			}else if(event_id == R.id.wifi_m9_item){
				clearnM();
				isM9 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m9_icon);
			}else if(event_id == R.id.wifi_m10_item){
				clearnM();
				isM10 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m10_icon);
			}else if(event_id == R.id.wifi_m11_item){
				clearnM();
				isM11 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m11_icon);
			}else if(event_id == R.id.wifi_m12_item){
				clearnM();
				isM12 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m12_icon);
			}else if(event_id == R.id.wifi_auto_item){
				clearnM();
				isAuto = true;
				wifi_auto_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
			}
		}
	};
	
	/**
	 * Applies an 8-byte status frame, which must start with 0x71 and end with 0x5a. Byte 1 is
	 * tested for mode, speed and timer values, byte 2 is the brightness, byte 3 carries power and
	 * timer flags, byte 4 the temperature, and bytes 5 and 6 the timer.
	 */
	private Handler recvHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			byte[] result = (byte[]) msg.obj;
			byte start =  result[0];
			int cmd = getUnsignedValue(result[1]);
			int brightness = getUnsignedValue(result[2]);
			byte onoff = result[3];
			byte temper = result[4];
			// The local hour hides the hour field, which is why the fields are written through
			// WiFiLedActivity1.this below.
			byte hour = result[5];
			byte min = result[6];
			byte end = result[7];
			if(start == 0x71 && end == 0x5a){
				// With 0x8 set in byte 3, the screen resets to off and the rest of the frame,
				// temperature included, is ignored.
				if((onoff & 0x8) == 0x8){
					clearnM();
					isOnoff = false;
					seekbar_item.setProgress(0);
					WiFiLedActivity1.this.hour = 0;
					WiFiLedActivity1.this.minute = 0;
					time_item.setText(getStringText(R.string.wifi_led_timing_leble));
					time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
					wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
					wifi_led_m_item.setBackgroundResource(R.drawable.wifi_led_none_bg);
				} else {
					String symbel;
					// Bit 0x80 gives the sign and the low 7 bits the magnitude. For example, 0x85
					// shows "-" + formatNum(5) + "℃", while a magnitude of 100 shows "Er" instead.
					if((temper&0x80)==0x80){
						symbel = "-";
					}else{
						symbel = ""; 
					}
					temper = (byte) (temper & 0x7F); 
					if(temper == 100){
						temper_item.setText("Er");
					}else{
						temper_item.setText(symbel+formatNum(temper)+"℃");
					}
					// Mode, speed, brightness and timer are applied only when byte 3 has 0x4 set;
					// with neither 0x4 nor 0x8, only the temperature changes.
					if((onoff & 0x4) == 0x4){
						isOnoff = true;
						wifi_onoff_item.setImageResource(R.drawable.wifi_led_off_icon);
						seekbar_item.setProgress(brightness);
						NumberFormat format = NumberFormat.getInstance();
						format.setMaximumFractionDigits(0);
						format.format(brightness/250f*100);
						// 0x1 in byte 3 shows the reported hh:mm on the pressed background. 0x2 in
						// byte 3, or 0x80 in byte 1, clears the timer, and because those tests run
						// after 0x1, a clear wins when both appear.
						if((onoff & 0x1) == 0x1){
							WiFiLedActivity1.this.hour = hour;
							WiFiLedActivity1.this.minute = min;
							time_item.setText(formatNum(WiFiLedActivity1.this.hour)+":"+formatNum(WiFiLedActivity1.this.minute));
							time_item.setBackgroundResource(R.drawable.wifi_led_set_time_pressed);
						}
						if((onoff & 0x2) == 0x2){
							WiFiLedActivity1.this.hour = 0;
							WiFiLedActivity1.this.minute = 0;
							time_item.setText(getStringText(R.string.wifi_led_timing_leble));
							time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
						}
						if((cmd & 0x80) == 0x80){
							WiFiLedActivity1.this.hour = 0;
							WiFiLedActivity1.this.minute = 0;
							time_item.setText(getStringText(R.string.wifi_led_timing_leble));
							time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
						}
						// The mode tests run in order and each match calls clearnM first, so the
						// last matching test decides the highlight. For byte 1 = 0x05, the 0x1,
						// 0x4 and 0x5 tests all match and M5 is left set.
						if((cmd & 0x1) == 0x1){
							clearnM();
							isM1 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m1_icon);
						}
						if((cmd & 0x2) == 0x2){
							clearnM();
							isM2 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m2_icon);
						}
						if((cmd & 0x3) == 0x3){
							clearnM();
							isM3 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m3_icon);
						}
						if((cmd & 0x4) == 0x4){
							clearnM();
							isM4 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m4_icon);
						}
						if((cmd & 0x5) == 0x5){
							clearnM();
							isM5 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m5_icon);
						}
						if((cmd & 0x6) == 0x6){
							clearnM();
							isM6 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m6_icon);
						}
						if((cmd & 0x7) == 0x7){
							clearnM();
							isM7 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m7_icon);
						}
						if((cmd & 0x8) == 0x8){
							clearnM();
							isM8 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m8_icon);
						}
						if((cmd & 0x9) == 0x9){
							clearnM();
							isM9 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m9_icon);
						}
						if((cmd & 0xA) == 0xA){
							clearnM();
							isM10 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m10_icon);
						}
						if((cmd & 0xB) == 0xB){
							clearnM();
							isM11 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m11_icon);
						}
						if((cmd & 0xC) == 0xC){
							clearnM();
							isM12 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m12_icon);
						}
						if((cmd & 0xD) == 0xD){
							clearnM();
							isAuto = true;
							wifi_auto_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
						}
						// The speed tests also run in order. For 0x30, the 0x10 and 0x20 tests
						// match too, and curSpeed ends at 2 because that test runs last.
						if((cmd & 0x10) == 0x10){
							curSpeed = 0;
							speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
							Drawable drawable = getResources().getDrawable(R.drawable.wifi_led_speed1);
							drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
							speed_status_item.setCompoundDrawables(drawable,null,null, null);
						}
						if((cmd & 0x20) == 0x20){
							curSpeed = 1;
							speed_status_item.setText(getStringText(R.string.wifi_led_mid_leble));
							Drawable drawable = getResources().getDrawable(R.drawable.wifi_led_speed2);
							drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
							speed_status_item.setCompoundDrawables(drawable,null,null, null);
						}
						if((cmd & 0x30) == 0x30){
							curSpeed = 2;
							speed_status_item.setText(getStringText(R.string.wifi_led_fast_leble));
							Drawable drawable = getResources().getDrawable(R.drawable.wifi_led_speed3);
							drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
							speed_status_item.setCompoundDrawables(drawable,null,null, null);
						}
					}
				}
			}
		};
	};
	
	/**
	 * what 0 shows the offline label and what 1 the password error; both then run offLine.
	 * recvData, onLiveStatus and sendCmdResult post here.
	 */
	private Handler offlineHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			}else if(msg.what == 1){
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		}
		
	};
	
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
	 * Handles connectivity broadcasts after the first. Wi-Fi or mobile data coming up starts one
	 * network-change cycle: networkChange, the connecting label, mHandler what 2, and
	 * isNetworkChange. isConnection guards it so repeated broadcasts do not stack. Losing both
	 * networks posts the no-network message.
	 */
	public class NetWorkChangeReveiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (obj) {
				if(isFrist){
					isFrist = false;
				}else{
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Wi-Fi is checked first; mobile data counts only when Wi-Fi is down and a
					// mobile NetworkInfo exists.
					if(wifiNet.isConnected()){
						if(!isConnection){
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							// The login is retried 6 s later through mHandler. isNetworkChange
							// makes onLiveStatus use the longer heartbeat delay and the retry
							// path.
							mHandler.sendEmptyMessageDelayed(2, 3000);
							isNetworkChange = true;
						}
					}else if(mobileNet != null && mobileNet.isConnected()){
						if(!isConnection){
							DBLog.sysout("---------UI切换网络4G—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3000);
							isNetworkChange = true;
						}
					}else{
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		}
		
	}
	
	private NetWorkChangeReveiver netWorkChangeReveiver;
	/**
	 * Set before a login so the next 0x0108 frame posts onlineHandler; cleared when that frame
	 * arrives.
	 */
	private boolean isLogin = false;
	/**
	 * True from the moment the receiver starts a network-change cycle until mHandler what 3 runs
	 * the login.
	 */
	private boolean isConnection = false;
	/**
	 * Lock taken only by the receiver's onReceive.
	 */
	private Object obj = new Object();
}
