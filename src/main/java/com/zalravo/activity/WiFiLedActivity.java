/*
 * An Android screen that drives one networked LED device through IotManager. It logs in with the
 * model's did and password, keeps the session alive with a heartbeat, sends fixed 8-byte command
 * frames when controls are tapped, and redraws the controls from replies. Taps only send frames.
 * The local state (isOnoff, curSpeed, the mode flags, hour and minute) changes when eventHandler
 * gets a successful clickEvent or when recvHandler parses a status frame passed on by recvData.
 * onLiveStatus, reLogin and the connectivity receiver drive a cycle of login, online, offline and
 * delayed re-login. The online field gates user commands and incoming frames, and offLine resets
 * the view state in one place.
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

/**
 * @功能描述 wifi-led管理界面
 */
public class WiFiLedActivity extends BaseActivity implements View.OnClickListener, IotManager.IotDataChangeListener {
	
	/** 网络状态描述 **/
	private TextView status_item; 
	
	/** 模式*/
	private FrameLayout wifi_led_m_item;
	
	/**
	 * Twelve mode buttons. Each click sends the matching M frame, and the shared wifi_led_m_item
	 * background shows which one is active.
	 */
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
	private TextView wifi_m12_item;
	
	/** 开关*/
	private ImageView wifi_onoff_item;
	
	/** 自动模式*/
	private TextView wifi_auto_item;
	
	/** 亮度*/
	private SeekBar seekbar_item;
	
	/** 定时*/
	private TextView time_item;
	
	/** 速度*/
	private TextView speed_status_item;
	
	/**
	 * These are refreshed on each connectivity broadcast and in onLiveStatus. mobileNet is
	 * null-checked before use, while wifiNet is used directly.
	 */
	private ConnectivityManager connectivityManager; 
	private NetworkInfo mobileNet;  
	private NetworkInfo wifiNet; 
	private NetWorkChangeReveiver netWorkChangeReveiver;
	
	/**
	 * 发送命令
	 */
	private byte[] M1 = new byte[]{0x71, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	/**
	 * Every command frame is 8 bytes, starting with 0x71 and ending with 0x5A, the same markers
	 * recvHandler requires on status frames. For M1 to M12 only byte 1 differs, holding 0x01 to
	 * 0x0C in order. Each frame passes through sendCmd before reaching iotManager.
	 */
	private byte[] M2 = new byte[]{0x71, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	private byte[] M3 = new byte[]{0x71, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	private byte[] M4 = new byte[]{0x71, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	private byte[] M5 = new byte[]{0x71, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	private byte[] M6 = new byte[]{0x71, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	private byte[] M7 = new byte[]{0x71, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	private byte[] M8 = new byte[]{0x71, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	private byte[] M9 = new byte[]{0x71, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	private byte[] M10 = new byte[]{0x71, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	private byte[] M11 = new byte[]{0x71, 0x0B, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	private byte[] M12 = new byte[]{0x71, 0x0C, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	
	/**
	 * Same layout with 0x0D in byte 1. recvHandler tests the same value against received byte 1 to
	 * mark auto.
	 */
	private byte[] AUTO = new byte[]{0x71, 0x0D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	
	/**
	 * Byte 2 is overwritten with the seek bar progress before each send, so this array keeps the
	 * last level sent.
	 */
	private byte[] BRIGHT = new byte[]{0x71, 0x00, 0x00, 0x10, 0x00, 0x00, 0x00, 0x5A};
	
	/**
	 * ON and OFF differ only in byte 3 (0x04 against 0x08). These are the two bits recvHandler
	 * tests in received byte 3 to choose between the on and off layouts.
	 */
	private byte[] ON = new byte[]{0x71, 0x00, 0x00, 0x04, 0x00, 0x00, 0x00, 0x5A};
	private byte[] OFF = new byte[]{0x71, 0x00, 0x00, 0x08, 0x00, 0x00, 0x00, 0x5A};
	
	/**
	 * The speed frames put 0x10, 0x20 or 0x30 in byte 1. onClick picks the one after curSpeed,
	 * cycling slow, mid and fast.
	 */
	private byte[] SLOW = new byte[]{0x71, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	private byte[] MID = new byte[]{0x71, 0x20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	private byte[] FAST = new byte[]{0x71, 0x30, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	
	/**
	 * TIME_ON is sent when the timer label is tapped, and TIME_OFF when the picker is cancelled.
	 */
	private byte[] TIME_ON = new byte[]{0x71, 0x40, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	private byte[] TIME_OFF = new byte[]{0x71, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
	/**
	 * The picker's done button writes hour and minute into bytes 5 and 6 of TIME_OK. recvHandler
	 * reads the timer back from the same positions of a status frame.
	 */
	private byte[] TIME_OK = new byte[]{0x71, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x5A};
	private byte[] TIME_CANCLE = new byte[]{0x71, 0x00, 0x02, 0x00, 0x00, 0x00, 0x00, 0x5A};
	
	/**
	 * Timer picker popup. It is rebuilt on each showTimeSetWindow call and dismissed by its own
	 * buttons.
	 */
	private PopupWindow editWindow; 
	
	/**
	 * True from onCreate until the receiver's first broadcast, which is skipped because onCreate
	 * has already started a login.
	 */
	private boolean isFrist = false;
	
	/**
	 * 标识状态
	 */
	private boolean isLogin = false;
	/**
	 * 0 while offline or before a login succeeds, and 1 after a successful onLiveStatus. While it
	 * is 0, clicks, seek bar moves and received frames are ignored.
	 */
	private int online;
	
	/**
	 * 开关
	 */
	private boolean isOnoff;
	
	/**
	 * 自动模式
	 */
	private boolean isAuto;
	
	/**
	 * 定时器
	 */
	private int hour = 0;
    /**
     * The timer value shown on time_item, also used as the picker's start position. It is zeroed
     * whenever the timer is cleared or the device goes off or offline.
     */
    private int minute = 0;
	
	/**
	 * 速度
	 */
	private int curSpeed = 0;
	
	/**
	 * 模式
	 */
	private boolean isM1 = false;
	/**
	 * Each mode branch in eventHandler and recvHandler calls clearnM before setting its own flag,
	 * so each of those branches leaves only its own flag set. onClick skips resending a mode whose
	 * flag is already true.
	 */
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
	
	/**
	 * 网络重连
	 */
	private boolean isNetworkChange;
	/**
	 * isConnection is true from a handled connectivity broadcast until mHandler's what 3 message
	 * logs in, so repeated broadcasts in that window start no second reconnect. isNetworkChange
	 * marks that the next login follows a network switch; this lengthens the first heartbeat delay
	 * and allows one delayed retry in onLiveStatus.
	 */
	private boolean isConnection;
	/**
	 * The handle reported by the last onLiveStatus, passed back to iotManager.exit and
	 * iotManager.offline.
	 */
	private int deviceHandle;
	
	private IotManager iotManager;
	
	/**
	 * Lock held by the connectivity receiver, so that its checks of isFrist and isConnection and
	 * the reconnect steps run as one unit.
	 */
	private Object obj = new Object();
	
	/**
	 * 热活数据线程
	 */
	private HeartRunnable heartRunnable = new HeartRunnable();
	
	/**
	 * Views are bound before the model is read, and the listener is registered before login so
	 * that the login result reaches onLiveStatus. The model extra must be present, because every
	 * later call to iotManager uses its did.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_led_screen);
		initView();
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		// isLogin is set before login so that the first 0x0108 reply switches the status text to
		// online.
		isLogin = true;
		iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
		// Set after the login call so the receiver ignores its first broadcast instead of starting
		// a second login.
		isFrist = true;
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(netWorkChangeReveiver, filter);
	}
	
	/**
	 * Ends the session with the last device handle, then clears pending heartbeat, reconnect and
	 * re-login posts so they do not run after the activity is gone. The receiver registered in
	 * onCreate is removed last.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		// Any OK result closes this screen as well, for example from the SetWifiActivity opened by
		// function.
		if(resultCode == RESULT_OK){
			finish();
		}
	}
	
	/**
	 * Restarts the device session when the phone's connectivity changes. It is registered in
	 * onCreate and removed in onDestroy.
	 */
	public class NetWorkChangeReveiver extends BroadcastReceiver {  
		  
        @Override  
        public void onReceive(Context context, Intent intent) {
			synchronized(obj){
				if(isFrist){
					isFrist = false;
				}else{
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
					mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);   //移动网络
					wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);   //wifi
					// Wi-Fi is checked before mobile, but either starts the same reconnect. The
					// manager is told of the change, the status shows connecting, and a fresh
					// login is queued 6 s later. isConnection stops repeat broadcasts from
					// starting it again.
					if (wifiNet.isConnected()) {   
						if(!isConnection){
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3*1000); 
							isNetworkChange = true;
						}
					}else if (mobileNet != null && mobileNet.isConnected()) {   
						if(!isConnection){
							DBLog.sysout("---------UI切换网络4G—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3*1000); 
							isNetworkChange = true;
						}
					}else{
						// With neither network connected, what 0 marks the view as having no
						// network. No login is tried until a later broadcast finds a network.
						mHandler.sendEmptyMessage(0); 
					} 
				}
			}
        }  
    }  
	
    /**
     * what 3 also clears isConnection, so the receiver can react to later changes. It sets isLogin
     * so that the first 0x0108 frame after this login shows online.
     */
    private Handler mHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		// what 0 means no network; what 2, then what 3, logs in again after a network switch.
    		if(msg.what == 0){
    			online = 0;
    			status_item.setText(getStringText(R.string.status_no_net_lable));
    		}else if(msg.what == 2){
    			DBLog.sysout("----------重新登录---------------");
    			sendEmptyMessageDelayed(3, 3000);
    		}else if(msg.what == 3){
    			isConnection = false;
    			status_item.setText(getStringText(R.string.status_connecting_lable));
    			isLogin = true;
    			iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
    		}
    	};
    };
	
	/**
	 * Binds views and listeners only. It must run after setContentView and before any callback
	 * that touches these fields.
	 */
	private void initView(){
		
		initHeaderView1();
		setTitleText("WiFi-Led");
		
		status_item = (TextView)findViewById(R.id.status_item);
		
		wifi_led_m_item = (FrameLayout)findViewById(R.id.wifi_led_m_item);
		wifi_m12_item = (TextView)findViewById(R.id.wifi_m12_item);
		wifi_m1_item = (TextView)findViewById(R.id.wifi_m1_item);
		wifi_m2_item = (TextView)findViewById(R.id.wifi_m2_item);
		wifi_m3_item = (TextView)findViewById(R.id.wifi_m3_item);
		wifi_m4_item = (TextView)findViewById(R.id.wifi_m4_item);
		wifi_m5_item = (TextView)findViewById(R.id.wifi_m5_item);
		wifi_m6_item = (TextView)findViewById(R.id.wifi_m6_item);
		wifi_m7_item = (TextView)findViewById(R.id.wifi_m7_item);
		wifi_m8_item = (TextView)findViewById(R.id.wifi_m8_item);
		wifi_m9_item = (TextView)findViewById(R.id.wifi_m9_item);
		wifi_m10_item = (TextView)findViewById(R.id.wifi_m10_item);
		wifi_m11_item = (TextView)findViewById(R.id.wifi_m11_item);
		
		wifi_onoff_item = (ImageView)findViewById(R.id.wifi_onoff_item);
		
		wifi_auto_item = (TextView)findViewById(R.id.wifi_auto_item);
		
		seekbar_item = (SeekBar)findViewById(R.id.seekbar_item);
		
		time_item = (TextView)findViewById(R.id.time_item);
		speed_status_item = (TextView)findViewById(R.id.speed_status_item);
		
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
		
		// All three callbacks snap the bar back to 0 while offline or while the light is off, so
		// the user can only set a level when online and on.
		seekbar_item.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(online == 0){
					seekbar_item.setProgress(0);
				}
				if(!isOnoff){
					seekbar_item.setProgress(0);
				}
				if(online != 0){
					if(isOnoff){
						// Only the released position is sent, not each step of the drag. The
						// progress is cast to a byte: 250 becomes the bit pattern 0xFA, which
						// recvHandler reads back from byte 2 through getUnsignedValue.
						int value = seekBar.getProgress();
						BRIGHT[2] = (byte) value;
						byte[] data = sendCmd(BRIGHT);
						iotManager.sendCmd(model.getDid(), data, R.id.seekbar_item);
					}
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
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if(online == 0){
					seekbar_item.setProgress(0);
				}
				if(!isOnoff){
					seekbar_item.setProgress(0);
				}
				if(online != 0){
					if(isOnoff){
						// Turns the level into a whole percentage of 250. For example, progress
						// 125 gives (125/250)*100 = 50.
						NumberFormat fmt=NumberFormat.getInstance();
						fmt.setMaximumFractionDigits(0);
						String bright_progress=fmt.format((float)progress/250 * 100);
					}
				}
			}
		});
		
	}

	/**
	 * Header action. It opens SetWifiActivity with the same model, and onActivityResult closes
	 * this screen if that activity returns OK.
	 */
	@Override
	protected void function() {
		Intent intent = new Intent(this, SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Resets every mode flag and isAuto, and greys the mode panel and the auto button. It leaves
	 * isOnoff, speed and timer alone, so callers reset those themselves.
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
	
	/**
	 * Builds a fresh full-screen picker on each call, with its wheels starting at the current hour
	 * and minute. Cancel clears the timer, and done sends it only if it is not 0:00.
	 */
	private void showTimeSetWindow(){
		View contentView = null;
		contentView = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView)contentView.findViewById(R.id.cancel_item);
		TextView done_item = (TextView)contentView.findViewById(R.id.done_item);
		final WheelView hour_item = (WheelView) contentView.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) contentView.findViewById(R.id.min_item);
		// Hour wheel 0 to 23 and minute wheel 0 to 59, both cyclic. The code uses the item index
		// directly as the value, which matches because both ranges start at 0.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 0, 23);
		numericWheelAdapter1.setLabel(" " + getStringText(R.string.wifi_led_hour_lable));
		numericWheelAdapter1.setTextColor(getResources().getColor(R.color.color_black));
		numericWheelAdapter1.setTextSize(26);
		hour_item.setViewAdapter(numericWheelAdapter1);
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(hour);
		
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 0, 59);
		numericWheelAdapter2.setLabel(" "+getStringText(R.string.wifi_led_min_lable));
		numericWheelAdapter2.setTextColor(getResources().getColor(R.color.color_black));
		numericWheelAdapter2.setTextSize(26);
		min_item.setViewAdapter(numericWheelAdapter2);
		min_item.setCyclic(true);
		min_item.setCurrentItem(minute);
		
		// The popup fills the screen. time_item only supplies the window to attach to, and
		// Gravity.BOTTOM with zero offsets places the content at its bottom.
		editWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0));
		editWindow.showAtLocation(time_item, Gravity.BOTTOM, 0, 0);
		
		cancel_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(editWindow.isShowing()){
					editWindow.dismiss();
				}
				// Cancel resets the local timer and label before any reply arrives, then sends
				// TIME_OFF. eventHandler has no branch for cancel_item, so the result only matters
				// through sendCmdResult.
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
				// 0:00 is refused with a toast and the window stays open. hour and minute already
				// hold those zeros at this point.
				if(hour == 0 && minute == 0){
					showToast(getStringText(R.string.wifi_led_timeset_toast));
				}else{
					if(editWindow.isShowing()){
						editWindow.dismiss();
					}
					// Example: 7 h 30 min writes 7 into byte 5 and 30 into byte 6. Both ranges
					// stay below 128, so the byte cast keeps the value.
					TIME_OK[5] = (byte) hour;
					TIME_OK[6] = (byte) minute;
					byte[] data = sendCmd(TIME_OK);
					iotManager.sendCmd(model.getDid(), data, R.id.done_item);
					// The label is set at once rather than on the reply. A later status frame with
					// byte 3 bit 0x01 overwrites it from bytes 5 and 6.
					time_item.setText(formatNum(hour)+":"+formatNum(minute));
				}
			}
		});
	}
	
	/**
	 * Every control needs online. The power button works while the light is off, but all other
	 * controls need isOnoff. Clicks only send frames; the matching state changes in eventHandler
	 * once clickEvent reports success.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(online != 0){
			if(online != 0){
				if(id == R.id.wifi_onoff_item){
					if(!isOnoff){
						byte[] data = sendCmd(ON);
						iotManager.sendCmd(model.getDid(), data, R.id.wifi_onoff_item);
					}else{
						byte[] data = sendCmd(OFF);
						iotManager.sendCmd(model.getDid(), data, R.id.wifi_onoff_item);
					}
				}
				if(isOnoff){
					// TIME_ON is sent as the picker opens, and the picker's own buttons then send
					// TIME_OK or TIME_OFF.
					if(id == R.id.time_item){
						byte[] data = sendCmd(TIME_ON);
						iotManager.sendCmd(model.getDid(), data, R.id.time_item);
						showTimeSetWindow();
					}else if(id == R.id.speed_status_item){
						// curSpeed 0, 1 and 2 send MID, FAST and SLOW, the step after the current
						// speed. eventHandler advances curSpeed in the same order on success.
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
					}else if(id == R.id.wifi_m1_item){
						// A mode that is already active is not resent. The same check applies to
						// the other modes and to auto.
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
	 * 先显示离线，再重新检测状态
	 */
	private void offLine(){
		// Queued heartbeat work is removed first, so no heartbeat follows the offline call. The
		// method then reports offline with the last handle and resets the controls to the off
		// layout used by eventHandler's power-off branch.
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
		
		online = 0;
		speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
		speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
		Drawable speed_slow = getResources().getDrawable(R.drawable.wifi_led_speed1);
		speed_slow.setBounds(0, 0, speed_slow.getMinimumWidth(), speed_slow.getMinimumHeight());
		speed_status_item.setCompoundDrawables(speed_slow, null, null, null);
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
	
	/******************************** iot回调函数 ********************************/
	
	/**
	 * 热活数据发送线程
	 */
	private class HeartRunnable implements Runnable{

		@Override
		public void run() {
			// Sends one heartbeat, then reposts itself every 20 s until offLine, reLogin or
			// onDestroy removes it.
			byte[] buffer = sendHeartCmd();
			// The frame from sendHeartCmd goes out with a fixed numeric id rather than a view id,
			// so it never matches an eventHandler branch.
			iotManager.sendHeartCmd(model.getDid(),buffer,123456789);
			heartHandler.postDelayed(heartRunnable, 20*1000);
		}
	}
	
	/**
	 * iot 在线回调函数
	 */
	@Override
	public void onLiveStatus(int deviceHandler) {
		// Login result from iotManager. A handle of 0 or more means success, and
		// LOGIN_WRONG_PASSWORD shows the password error. Any other value either retries once after
		// a network switch or goes offline.
		deviceHandle = deviceHandler;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);   //移动网络
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);   //wifi
		// With no network connected, the view reports no network rather than a login result,
		// whatever the handle is.
		if (!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())) {   
			mHandler.sendEmptyMessage(0);
	    }else{
	    	if(deviceHandler >= 0){
				DBLog.sysout("------------登录成功-----------------");
				online = 1;
				// The online text appears 1 s later through onlineHandler. The first heartbeat
				// follows after 3 s when a network switch preceded the login, and after 1 s
				// otherwise; isNetworkChange is then cleared.
				onlineHandler.sendEmptyMessageDelayed(0, 1000);
				if(isNetworkChange){
					heartHandler.postDelayed(heartRunnable, 3000);
				}else{
					heartHandler.postDelayed(heartRunnable, 1000);
				}
				isNetworkChange = false;
			}else if(deviceHandler == IotManager.LOGIN_WRONG_PASSWORD){
				offlineHandler.sendEmptyMessage(1);
			}else{
				// Example: after a switch, a failed login queues onReLoginHandler for 5 s. That
				// handler clears isNetworkChange, so if the retry also fails, this branch takes
				// the offLine path.
				if(isNetworkChange){
					onReLoginHandler.sendEmptyMessageDelayed(0, 5 * 1000);
				}else{
					status_item.setText(getStringText(R.string.status_offline_lable));
					offLine();
				}
			}
	    }
	}
	
	/**
	 * iot 控制回调函数
	 */
	@Override
	public void clickEvent(int deviceHandler, int event_id) {
		// A negative result code listed in sendCmdResult turns the view offline. On success,
		// event_id travels as arg1 and is compared in eventHandler with the view ids passed to
		// iotManager.sendCmd.
		sendCmdResult(deviceHandler);
		if(deviceHandler >= 0){
			Message msg = eventHandler.obtainMessage(0,event_id,event_id);
			eventHandler.sendMessage(msg);
		}
	}
	
	/**
	 * iot 重发登录
	 */
	@Override
	public void reLogin() {
		// Restarts the session when iotManager asks. The view reset is posted, the heartbeat is
		// stopped and the device is logged out. After a 1 s pause on the calling thread a new
		// login is sent, and its result returns through onLiveStatus.
		DBLog.sysout("------私下发送登录-------");
		reloginHandle.sendEmptyMessage(0);
		heartHandler.removeCallbacks(heartRunnable);
		iotManager.relogout(model.getDid());   //先登出
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
	}
	
	/**
	 * 重发登录时重置UI
	 */
	private Handler reloginHandle = new Handler(){
    	// Same view reset as offLine, but it neither stops the heartbeat nor reports offline to
    	// iotManager, and it shows connecting instead of offline.
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		online = 0;
    		clearnM();
    		speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
    		speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
    		Drawable speed_slow = getResources().getDrawable(R.drawable.wifi_led_speed1);
    		speed_slow.setBounds(0, 0, speed_slow.getMinimumWidth(), speed_slow.getMinimumHeight());
    		speed_status_item.setCompoundDrawables(speed_slow, null, null, null);
    		isOnoff = false;
    		seekbar_item.setProgress(0);
    		time_item.setText(getStringText(R.string.wifi_led_timing_leble));
    		time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
    		curSpeed = 0;
    		hour = 0;
    		minute = 0;
    		wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
    		status_item.setText(getStringText(R.string.status_connecting_lable));
    	};
    };
	
	/**
	 * 重新连接线程
	 */
	private Handler onReLoginHandler = new Handler(){
    	// The single delayed retry scheduled by onLiveStatus. Clearing isNetworkChange first means
    	// that a failure of this login goes offline instead of scheduling another retry.
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin = true;
			iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
    	};
    };
	
	/**
	 * 在线UI更新
	 */
	private Handler onlineHandler  = new Handler(){
    	// Reached 1 s after a successful login, and on the first 0x0108 frame after each login.
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		status_item.setText(getStringText(R.string.status_online_lable));
    	};
    };
	
	/**
	 * 控制状态更新处理
	 */
	private Handler eventHandler = new Handler(){
    	// Applies a confirmed command to local state, with arg1 holding the view id. Turning on
    	// sets brightness 250 and marks auto and speed green. Turning off repeats offLine's view
    	// reset without touching the session. Ids with no branch here, such as time_item, change
    	// nothing.
    	public void handleMessage(android.os.Message msg) {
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
					Drawable speed_slow = getResources().getDrawable(R.drawable.wifi_led_speed1);
					speed_slow.setBounds(0, 0, speed_slow.getMinimumWidth(), speed_slow.getMinimumHeight());
					speed_status_item.setCompoundDrawables(speed_slow, null, null, null);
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
				// Speed advances 0 to 1 to 2 and back to 0, matching the MID, FAST, SLOW order
				// that onClick sent.
				if(curSpeed == 0){
					curSpeed = 1;
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setText(getStringText(R.string.wifi_led_mid_leble));
					Drawable speed_mid = getResources().getDrawable(R.drawable.wifi_led_speed2);
					speed_mid.setBounds(0, 0, speed_mid.getMinimumWidth(), speed_mid.getMinimumHeight());
					speed_status_item.setCompoundDrawables(speed_mid, null, null, null);
				}else if(curSpeed == 1){
					curSpeed = 2;
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setText(getStringText(R.string.wifi_led_fast_leble));
					Drawable speed_fast = getResources().getDrawable(R.drawable.wifi_led_speed3);
					speed_fast.setBounds(0, 0, speed_fast.getMinimumWidth(), speed_fast.getMinimumHeight());
					speed_status_item.setCompoundDrawables(speed_fast, null, null, null);
				}else if(curSpeed == 2){
					curSpeed = 0;
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
					Drawable speed_slow = getResources().getDrawable(R.drawable.wifi_led_speed1);
					speed_slow.setBounds(0, 0, speed_slow.getMinimumWidth(), speed_slow.getMinimumHeight());
					speed_status_item.setCompoundDrawables(speed_slow, null, null, null);
				}
			}else if(event_id == R.id.wifi_m1_item){
				// Each mode branch clears the others through clearnM, then marks its own flag and
				// icon.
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
    	};
    };
	
	/**
	 * iot数据接收函数
	 */
	@Override
	public void recvData(byte[] recData) {
		// Frames are read only while online. start, cmd, len and end are 2-byte fields at offsets
		// 0, 2, 4 and 6, followed by 16 skipped bytes, so the payload starts at offset 24. A frame
		// shorter than 25 bytes, or shorter than 32 with len 8, makes arraycopy throw.
		if(online!=0){
			int index = 0;
			byte[] temp = new byte[2];
			System.arraycopy(recData, index, temp, 0, 2);
			short start = bytesToShort(temp);
			index = index + 2;
			System.arraycopy(recData, index, temp, 0, 2);
			short cmd = bytesToShort(temp);
			index = index + 2;
			System.arraycopy(recData, index, temp, 0, 2);
			short len = bytesToShort(temp);
			index = index + 2;
			System.arraycopy(recData, index, temp, 0, 2);
			short end = bytesToShort(temp);
			index = index + 2;
			
			index = index + 16;   //略过16字节
			DBLog.sysout("start == " + Integer.toHexString(start));
			DBLog.sysout("cmd == " + Integer.toHexString(cmd));
			DBLog.sysout("len == " + Integer.toHexString(len));
			DBLog.sysout("end == " + Integer.toHexString(end));
			
			// A frame without both marker values is dropped without any change.
			if(start == 0x415A && end == 0x750A){
				// For the heartbeat, login and command replies the first payload byte is a result
				// code, and a negative value switches the view to offline. For the login reply, the
				// value -2 is shown as a wrong password instead.
				if(cmd == CMD_HEART){
					byte[] params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					if(params[0]>=0){
						DBLog.sysout("--------接收心跳数据-----");
					}else{
						DBLog.sysout("--------接收心跳数据有错-----");
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == CMD_LOGIN){
					byte[] params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					if(params[0] == -2){
						offlineHandler.sendEmptyMessage(1);
					}else if(params[0]<0){
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == CMD_CONTROL){
					byte[] params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					if(params[0]<0){
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == 0x0108){
					// isLogin makes only the first 0x0108 reply after a login switch the status text
					// to online.
					if(isLogin){
						isLogin = false;
						onlineHandler.sendEmptyMessage(0);
					}
				}
				// An 8-byte payload is a device status frame. Frames from cmd 0x0108 and 0x0107 are
				// handed to recvHandler, which runs on the thread that created it, so views change
				// on the UI thread.
				if(len == 8){
					// A 0x0108 frame of this length goes through both the isLogin check above and
					// this status parsing.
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
					DBLog.sysout("index0=="+Integer.toHexString(index0));
					DBLog.sysout("index1=="+Integer.toHexString(index1));
					DBLog.sysout("index2=="+Integer.toHexString(index2));
					DBLog.sysout("index3=="+Integer.toHexString(index3));
					DBLog.sysout("index4=="+Integer.toHexString(index4));
					DBLog.sysout("index5=="+Integer.toHexString(index5));
					DBLog.sysout("index6=="+Integer.toHexString(index6));
					DBLog.sysout("index7=="+Integer.toHexString(index7));
					if(cmd == 0x0108 
							|| cmd == 0x0107){
						Message msg = recvHandler.obtainMessage(0,params);
						recvHandler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	
	/**
	 * 更新执行结果UI
	 * @param deviceHandler
	 */
	private void sendCmdResult(int deviceHandler){
		// Each listed negative code sends offlineHandler what 0. -19 is matched but does nothing.
		// Any other value, including zero, positive handles and unlisted negatives such as -1,
		// leaves the view as it is.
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
		}else if(deviceHandler == -19){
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
	 * 心跳定时器
	 */
	private Handler heartHandler = new Handler(){
    	// Acts as the timer for HeartRunnable, which is posted and removed through this handler.
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    	};
    };
	
	/**
	 * 网络断开更新UI
	 */
	private Handler offlineHandler = new Handler(){
    	// what 0 shows offline and what 1 shows the password error. Both then run offLine, which
    	// stops the heartbeat and resets the controls.
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(msg.what == 0){
    			status_item.setText(getStringText(R.string.status_offline_lable));
    			offLine();
    		}else if(msg.what == 1){
    			status_item.setText(getStringText(R.string.status_err_pwd_lable));
    			offLine();
    		}
    	};
    };
	
	/**
	 * 数据包响应处理
	 */
	private Handler recvHandler = new Handler(){
    	// Parses an 8-byte status frame. Bytes 1 and 2 are read unsigned and the others as signed
    	// bytes. Nothing changes unless byte 0 is 0x71 and byte 7 is 0x5A.
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		byte[] data = (byte[])msg.obj;
    		byte index0 = data[0];
    		int index1 = getUnsignedValue(data[1]);
    		int index2 = getUnsignedValue(data[2]);
    		byte index3 = data[3];
    		byte index4 = data[4];
    		byte index5 = data[5];
    		byte index6 = data[6];
    		byte index7 = data[7];
    		if(index0 == 0x71 && index7 == 0x5A){
    			// Bit 0x08 of byte 3 is tested before 0x04, so a frame with both bits set takes
    			// this off branch.
    			if((index3&0x08) == 0x08){  //关闭
    				clearnM();
    				isOnoff = false;
    				seekbar_item.setProgress(0);
    				wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
    				wifi_led_m_item.setBackgroundResource(R.drawable.wifi_led_none_bg);
    				hour = 0;
    				minute = 0;
    				time_item.setText(getStringText(R.string.wifi_led_timing_leble));
					time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
    			}else if((index3&0x04) == 0x04){
    				isOnoff =true;
    				wifi_onoff_item.setImageResource(R.drawable.wifi_led_off_icon);
    				// Brightness comes from byte 2 read unsigned, so the bit pattern 0xFA gives
    				// 250, the level the power-on event sets.
    				seekbar_item.setProgress(index2);
    				NumberFormat fmt=NumberFormat.getInstance();
    				fmt.setMaximumFractionDigits(0);
    				String bright_progress=fmt.format((float)index2/250 * 100);
    				// Byte 3 bit 0x01 loads the timer from bytes 5 and 6. Byte 3 bit 0x02 and byte
    				// 1 bit 0x80 are tested later and clear it, so they win when set together.
    				if((index3&0x01) == 0x01){
    					hour = index5;
    					minute = index6;
    					time_item.setText(formatNum(hour)+":"+formatNum(minute));
    					time_item.setBackgroundResource(R.drawable.wifi_led_set_time_pressed);
    				}
    				if((index3&0x02) == 0x02){
    					hour = 0;
    					minute = 0;
    					time_item.setText(getStringText(R.string.wifi_led_timing_leble));
    					time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
    				}
    				if((index1&0x80) == 0x80){   //关闭
    					hour = 0;
    					minute = 0;
    					time_item.setText(getStringText(R.string.wifi_led_timing_leble));
    					time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
    				}
    				// The mode tests are masks, not equality checks. Each passing test calls
    				// clearnM, so the last passing one decides the shown mode. Example: 0x03
    				// passes the 0x01, 0x02 and 0x03 tests and ends on M3; 0x0D passes 0x01, 0x04,
    				// 0x05, 0x08, 0x09 and 0x0C and ends on auto. A byte with none of the low four
    				// bits set leaves the mode panel untouched.
    				if((index1&0x01) == 0x01){
    					clearnM();
    					isM1 = true;
    					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m1_icon);
    				}
    				if((index1&0x02) == 0x02){
    					clearnM();
    					isM2 = true;
    					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m2_icon);
    				}
    				if((index1&0x03) == 0x03){
    					clearnM();
    					isM3 = true;
    					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m3_icon);
    				}
    				if((index1&0x04) == 0x04){
    					clearnM();
    					isM4 = true;
    					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m4_icon);
    				}
    				if((index1&0x05) == 0x05){
    					clearnM();
    					isM5 = true;
    					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m5_icon);
    				}
    				if((index1&0x06) == 0x06){
    					clearnM();
    					isM6 = true;
    					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m6_icon);
    				}
    				if((index1&0x07) == 0x07){
    					clearnM();
    					isM7 = true;
    					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m7_icon);
    				}
    				if((index1&0x08) == 0x08){
    					clearnM();
    					isM8 = true;
    					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m8_icon);
    				}
    				if((index1&0x09) == 0x09){
    					clearnM();
    					isM9 = true;
    					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m9_icon);
    				}
    				if((index1&0x0A) == 0x0A){
    					clearnM();
    					isM10 = true;
    					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m10_icon);
    				}
    				if((index1&0x0B) == 0x0B){
    					clearnM();
    					isM11 = true;
    					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m11_icon);
    				}
    				if((index1&0x0C) == 0x0C){
    					clearnM();
    					isM12 = true;
    					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m12_icon);
    				}
    				if((index1&0x0D) == 0x0D){
    					clearnM();
    					isAuto = true;
    					wifi_auto_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
    				}
    				// The speed tests use bits 0x10 and 0x20, which no mode test checks, and run
    				// in slow, mid, fast order: 0x30 passes all three and ends on curSpeed 2, 0x20
    				// on 1, and 0x10 on 0. Unlike eventHandler, this code leaves the button
    				// background unchanged.
    				if((index1&0x10) == 0x10){
    					curSpeed = 0;
    					speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
    					Drawable speed_slow = getResources().getDrawable(R.drawable.wifi_led_speed1);
    					speed_slow.setBounds(0, 0, speed_slow.getMinimumWidth(), speed_slow.getMinimumHeight());
    					speed_status_item.setCompoundDrawables(speed_slow, null, null, null);
    				}
    				if((index1&0x20) == 0x20){
    					curSpeed = 1;
    					speed_status_item.setText(getStringText(R.string.wifi_led_mid_leble));
    					Drawable speed_mid = getResources().getDrawable(R.drawable.wifi_led_speed2);
    					speed_mid.setBounds(0, 0, speed_mid.getMinimumWidth(), speed_mid.getMinimumHeight());
    					speed_status_item.setCompoundDrawables(speed_mid, null, null, null);
    				}
    				if((index1&0x30) == 0x30){
    					curSpeed = 2;
    					speed_status_item.setText(getStringText(R.string.wifi_led_fast_leble));
    					Drawable speed_fast = getResources().getDrawable(R.drawable.wifi_led_speed3);
    					speed_fast.setBounds(0, 0, speed_fast.getMinimumWidth(), speed_fast.getMinimumHeight());
    					speed_status_item.setCompoundDrawables(speed_fast, null, null, null);
    				}
    			}
    		}
    	};
    };
	
}
