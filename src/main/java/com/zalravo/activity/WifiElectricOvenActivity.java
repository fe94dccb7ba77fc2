/*
 * Drives one networked oven from a phone screen, sending 8-byte command frames through IotManager
 * and redrawing the panel from 8-byte status frames the device sends back. onCreate logs in with
 * the device id and password from the "model" extra. IotManager then calls onLiveStatus, recvData,
 * clickEvent and reLogin, and these hand their work to Handlers so views change on the thread that
 * owns them. Each status frame rewrites the shared state fields and the isOpt* flags. onClick
 * reads those flags before it sends anything. A connectivity receiver and a 20-second heartbeat
 * keep the session alive, and offLine resets everything whenever the link drops.
 */
package com.zalravo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.adapter.OvenMenuAdapter;
import com.zalravo.component.wheelview.OnWheelScrollListener;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.component.wheelview.adapter.ArrayWheelAdapter;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.model.OvenMenuModel;
import com.zalravo.util.DBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 烤箱控制界面
 */
public class WifiElectricOvenActivity extends BaseActivity implements View.OnClickListener,IotManager.IotDataChangeListener{
	
	/**
	 * Every frame is 8 bytes that start with 0x71 and end with 0x5A, the same markers recvHandler
	 * checks on incoming status. Byte 1 picks the command. Where a command carries a value, the
	 * code writes bytes 2 and 3 into these field arrays in place just before sending, so each
	 * array keeps the last value it sent.
	 */
	private byte[] on = new byte[]{0x71,0x01,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] off = new byte[]{0x71,0x02,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] temper_set = new byte[]{0x71,0x03,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] time_set = new byte[]{0x71,0x05,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] zd_set = new byte[]{0x71,0x06,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] preset_set = new byte[]{0x71,0x07,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] speed_set = new byte[]{0x71,0x09,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] start_work = new byte[]{0x71,0x0A,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] pause_work = new byte[]{0x71,0x0A,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] menu = new byte[]{0x71,0x20,0x00,0x00,0x00,0x00,0x00,0x5A};
	
		
	private ImageView title_img_item;//头部图标
	private TextView status_item;//头部状态
	private ImageView t2_item;//第一个温度数字、百位
	private ImageView t1_item;//第二个温度数字、十位
	private ImageView t0_item;//第三个温度数字、个位
	private ImageView c_itme;//摄氏度
	private ImageView f_item;//华氏度
	private ImageView c1_item;//第一个时间数字、十位
	private ImageView c0_item;//第二个时间数字、个位
	private ImageView time_type_item;//时间类型图标（小时或分钟）
	private ImageView speed_ani_item;//一个风动画图片
	private ImageView speed_level_item;//风速级别一个数字
	private FrameLayout wd_bg_item;//温度背景
	private ImageView type_item;//菜类型图片
	private ImageView zd_item;//推动点击控件
	private ImageView preset_item;//预置点击控件
	private ImageView speed_item;//风速点击控件
	private ImageView menu_item;//菜单点击控件
	private TextView start_item;//启动点击控件
	private ImageView onoff_item;//开关点击控件
	
	private ImageView time_set_item;//时间设置点击
	private ImageView temper_set_item;//温度设置点击
	
	private ConnectivityManager connectivityManager;
	private NetworkInfo mobileNet;//4G
	private NetworkInfo wifiNet;//WIFI
	private NetWorkChangeReveiver netWorkChangeReveiver;
	private boolean isFrist = false;
	/**登录标记*/
	private boolean isLogin = false;	
	
	/**
	 * Filled once in initMenuListData with 20 entries indexed 1 to 20, and shared by the menu grid
	 * adapter and by the menu lookup in recvHandler.
	 */
	private List<OvenMenuModel> menuListData = new ArrayList<OvenMenuModel>();//菜单数据
	private OvenMenuAdapter menuAdapter;
	
	
	private AnimationDrawable speedAnimationDrawable;//推动风动画
	private AnimationDrawable zdAnimationDrawable;//同步电机动画
	private PopupWindow editWindow;//弹出的设置窗口
	
	private boolean onoff = false;//默认是关机
	private boolean isZd = false;//是否同步电机转动
	private int speedTab = 0;//当前的风速 0 1 2 3 ，一共4档
	private boolean isStart = false;//是否启动
	private boolean isPreset= false;//是否设置了预设时间
	private boolean isCF= false;//true表示华氏度，false表示摄氏度
	
	/**
	 * All isOpt* flags start false and recvHandler recomputes them from every status frame, so no
	 * button except on/off can act before the first status frame arrives, and on/off itself waits
	 * for that frame too.
	 */
	private boolean isOptZd=false;//推动点击可用
	private boolean isOptPreset=false;//预设时间点击可用
	private boolean isOptSpeed=false;//风速点击可用
	private boolean isOptMenu=false;//菜单点击可用
	private boolean isOptStart=false;//启动点击可用
	private boolean isOptOnoff=false;//开关点击可用
	private boolean isOptTime=false;//时间设置点击可用
	private boolean isOptTemper=false;//温度点击可用
	
	private int curMenuType=0;//当前选择的菜式 
	
	
	private int deviceHandle;
	private IotManager iotManager;
	/**
	 * Set to 1 only in onLiveStatus after a successful login, and set back to 0 by offLine,
	 * reloginHandle and the no-network path. While it is 0, onClick and recvData do nothing.
	 */
	private int online;//是否上线--1表示上线，0表示下线
	
	/**
	 * A wheel's position equals the number it shows: p_hour covers 0 to 12 hours, p_min covers 0
	 * to 90 minutes and w_min covers 0 to 60 minutes. So getCurrentItem() can go straight into a
	 * command byte.
	 */
	private String[] p_hour = new String[13];//时
	private String[] p_min = new String[91];//分
	private int min = 0;
	
	private String[] w_min = new String[61];//分
	
	private int temper=0;
	/**
	 * The wheel labels (23 Celsius steps from 30 to 250, 21 Fahrenheit steps from 90 to 450).
	 * temper holds an index into whichever list matches isCF.
	 */
	private String[] cTemper = new String[]{"30℃","40℃","50℃","60℃","70℃","80℃","90℃","100℃","110℃","120℃","130℃","140℃","150℃","160℃","170℃","180℃","190℃","200℃","210℃","220℃","230℃","240℃","250℃"};
	private String[] fTemper = new String[]{"90℉","100℉","120℉","140℉","160℉","180℉","200℉","210℉","230℉","250℉","270℉","290℉","300℉","320℉","340℉","360℉","380℉","390℉","410℉","430℉","450℉"};
	/**
	 * Plain-number twins of the labelled lists at the same indices. They are parsed for the digit
	 * display and matched against a menu's temperature to find the background index.
	 */
	private String[] cTemper1 = new String[]{"30","40","50","60","70","80","90","100","110","120","130","140","150","160","170","180","190","200","210","220","230","240","250"};
	private String[] fTemper1 = new String[]{"90","100","120","140","160","180","200","210","230","250","270","290","300","320","340","360","380","390","410","430","450"};
	
	private int preset_hour;
	private int preset_min;
	
	
	public WifiElectricOvenActivity() {
		super();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_oven_screen);
		initHeaderView1();
		initActivity();
		initMenuListData();
		
		// Every later login, send and exit call reads getDid() and getPasswd() from this object,
		// so the extra must be present.
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		
		iotManager = IotManager.getIotManager(getApplicationContext());
		// The listener is registered before login so that the onLiveStatus callback from this
		// login reaches this activity.
		iotManager.registerListener(this);
				
		isLogin = true;
		// isLogin lets recvData turn the first 0x0108 frame after a login into a single "online"
		// status update.
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		
		// Set before the receiver is registered so that the receiver ignores the current-state
		// broadcast that registration delivers at once.
		isFrist = true;
		
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkChangeReveiver, filter);
		
	}
	
	/**
	 * 初始化菜单数据
	 */
	private void initMenuListData() {
		// Menu models get indices 1 to 20. Index 0 is left for "no menu", which matches
		// recvHandler treating (code4&0x1f)==0 as no menu chosen.
		for(int i=0;i<20;i++){
			OvenMenuModel model = new OvenMenuModel(i+1,this);
			menuListData.add(model);
		}
		menuAdapter = new OvenMenuAdapter(this, menuListData);
		
		// Values 0 and 1 get the singular label and everything from 2 up gets the plural one. The
		// same rule is used for hours and work minutes below.
		for(int i=0;i<91;i++){
			if(i<2){
				p_min[i] = i+" "+getStringText(R.string.oven_preset_min_lable);//分
			}else{
				p_min[i] = i+" "+getStringText(R.string.oven_preset_mins_lable);//分
			}			
		}
		
		for(int i=0;i<13;i++){
			if(i<2){
				p_hour[i] = i+" "+getStringText(R.string.oven_preset_hour_lable);//时
			}else{
				p_hour[i] = i+" "+getStringText(R.string.oven_preset_hours_lable);//时
			}
		}
		
		for(int i=0;i<61;i++){
			if(i<2){
				w_min[i] = i+" "+getStringText(R.string.oven_preset_min_lable);//分
			}else{
				w_min[i] = i+" "+getStringText(R.string.oven_preset_mins_lable);//分
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the device session first. The removals below cancel the pending heartbeat and any
		// delayed no-net, relogin or reconnect messages, so none of them runs against a destroyed
		// screen.
		iotManager.exit(model.getDid(), deviceHandle,this);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeCallbacksAndMessages(null);
		onReLoginHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(netWorkChangeReveiver);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);	
		// A RESULT_OK from the Wi-Fi setup screen opened by function() closes this screen too.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
	
	@Override
	protected void function(){
		// Overrides the base activity's function hook. It passes the same device model on and
		// waits for a result with request code 1.
		Intent intent = new Intent(this,SetWifiActivity.class);//wifi config
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Only looks up views and wires click listeners. setContentView must already have run, and all
	 * clicks go to onClick.
	 */
	private void initActivity(){	
		status_item = (TextView) findViewById(R.id.status_item);
		t2_item = (ImageView) findViewById(R.id.t2_item);
		t1_item = (ImageView) findViewById(R.id.t1_item);
		t0_item = (ImageView) findViewById(R.id.t0_item);
		c_itme = (ImageView) findViewById(R.id.c_itme);
		f_item = (ImageView) findViewById(R.id.f_item);
		c1_item = (ImageView) findViewById(R.id.c1_item);
		c0_item = (ImageView) findViewById(R.id.c0_item);
		time_type_item = (ImageView) findViewById(R.id.time_type_item);
		speed_ani_item = (ImageView) findViewById(R.id.speed_ani_item);
		speed_level_item = (ImageView) findViewById(R.id.speed_level_item);
		wd_bg_item =(FrameLayout) findViewById(R.id.wd_bg_item);
		type_item = (ImageView) findViewById(R.id.type_item);
		zd_item = (ImageView) findViewById(R.id.zd_item);
		preset_item = (ImageView) findViewById(R.id.preset_item);
		speed_item = (ImageView) findViewById(R.id.speed_item);
		menu_item = (ImageView) findViewById(R.id.menu_item);
		start_item = (TextView) findViewById(R.id.start_item);
		onoff_item = (ImageView) findViewById(R.id.onoff_item);
		
		time_set_item = (ImageView) findViewById(R.id.time_set_item);
		temper_set_item = (ImageView) findViewById(R.id.temper_set_item);
		
		title_img_item =(ImageView) findViewById(R.id.title_img_item);
		title_img_item.setImageResource(R.drawable.oven_logo);
		
		
				
		zd_item.setOnClickListener(this);
		preset_item.setOnClickListener(this);
		speed_item.setOnClickListener(this);
		menu_item.setOnClickListener(this);
		start_item.setOnClickListener(this);
		onoff_item.setOnClickListener(this);
		
		time_set_item.setOnClickListener(this);
		temper_set_item.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();	
		// Nothing is sent while offline. Each branch also checks its isOpt* flag, so a button only
		// works when the last status frame allowed it.
		if(online!=0){
			
			// The on/off frame is chosen from the local onoff flag. The R.id passed to sendCmd
			// returns later as event_id in clickEvent, which is how eventHandler knows which
			// button's state to flip.
			if(id==R.id.onoff_item){//开关--------------------------------------
				if(!isOptOnoff)return;
				if(!onoff){
					//open 
					byte[] data = sendCmd(on);
					iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);
				}else{
					//off 
					byte[] data = sendCmd(off);
					iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);										
				}					
			}
			
			// While the oven is off, every other button is ignored. When it is on, the on/off id
			// matches none of the branches below, so nothing else runs for it.
			if(!onoff){
				return;
			}
			
			if(id==R.id.zd_item){//推动--------------------------------------
				if(!isOptZd)return;			
				byte[] data = sendCmd(zd_set);
				iotManager.sendCmd(model.getDid(), data, R.id.zd_item);
			}else if(id==R.id.preset_item){//预设--------------------------------------
				if(!isOptPreset)return;
				showPresetTimeSetWindow();				
			}else if(id==R.id.speed_item){//风速--------------------------------------
				if(!isOptSpeed)return;
				// The byte sent is the next level in the cycle 1, 2, 3, 1. For example, at
				// speedTab 2 it writes 0x03. speedTab itself only advances in eventHandler once
				// the send succeeds, or from a later status frame.
				if(speedTab==0){
					speed_set[2] = 0x01;
					byte[] data = sendCmd(speed_set);
					iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
				}else if(speedTab==1){
					speed_set[2] = 0x02;
					byte[] data = sendCmd(speed_set);
					iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
				}else if(speedTab==2){
					speed_set[2] = 0x03;
					byte[] data = sendCmd(speed_set);
					iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
				}else if(speedTab==3){
					speed_set[2] = 0x01;
					byte[] data = sendCmd(speed_set);
					iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
				}								
			}else if(id==R.id.menu_item){//菜单设置--------------------------------------
				// Menus can't be changed while cooking is running, and showMenuView checks isStart
				// again before it opens the grid.
				if(isStart||!isOptMenu)return;
				showMenuView();
				
			}else if(id==R.id.start_item){//启动--------------------------------------
				// The frame is chosen only from isStart. isStart flips in eventHandler after a
				// successful send, and recvHandler resets it from bit 0x80 of code5.
				if(!isOptStart)return;		
				if(!isStart){
					byte[] data = sendCmd(start_work);
					iotManager.sendCmd(model.getDid(), data, R.id.start_item);					
				}else{
					byte[] data = sendCmd(pause_work);
					iotManager.sendCmd(model.getDid(), data, R.id.start_item);					
				}				
			}else if(id==R.id.time_set_item){//定时设置---------------------------------------
				if(!isOptTime)return;
				showTimeSetWindow();
			}else if(id==R.id.temper_set_item){//温度设置---------------------------------------
				if(!isOptTemper)return;
				showTemperSetWindow();
			}
			
		}
	}
	
	
	/**
	 * 点击菜单图标显示菜单列表
	 */
	private void showMenuView() {
		if(isStart)return;
		// Marks the current selection for the grid: the entry matching curMenuType gets
		// setNormalResId and all others get setPressedResId. The item click below repeats the same
		// loop after a change.
		for(OvenMenuModel m:menuListData){
			if(m.getIndex()==curMenuType){
				m.setNormalResId(curMenuType);
			}else{
				m.setPressedResId(m.getIndex());
			}						
		}	
		
		View view = LayoutInflater.from(this).inflate(R.layout.oven_menu_window, null);	
		TextView back_item = (TextView) view.findViewById(R.id.cancel_item);		
		GridView menu_gv_item = (GridView) view.findViewById(R.id.menu_gv_item);
		menu_gv_item.setAdapter(menuAdapter);
		ImageView img = (ImageView) view.findViewById(R.id.title_img_item);
		img.setImageResource(R.drawable.oven_logo);
		
		// A full-screen focusable popup. The transparent background drawable is what lets back and
		// outside touches dismiss it. editWindow is shared by every dialog, so it always refers to
		// the one opened last.
		editWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);		
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);		
		editWindow.setBackgroundDrawable(new ColorDrawable(0x00));//click back key popupwindow disappeared			
		editWindow.showAtLocation(menu_item, Gravity.BOTTOM, 0, 0);
		
		back_item.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {//返回
				editWindow.dismiss();
			}
		});			
		
		menu_gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				OvenMenuModel menuModel = (OvenMenuModel) parent.getItemAtPosition(position);
				if(isStart||!isOptMenu)return;
				// The menu index, 1 to 20, goes into byte 2 of the menu frame. The send is not
				// checked before the display below is updated locally.
				menu[2] = (byte) menuModel.getIndex();				
				byte[] data = sendCmd(menu);
				iotManager.sendCmd(model.getDid(), data, R.id.menu_gv_item);
				
				curMenuType = menuModel.getIndex();
				for(OvenMenuModel m:menuListData){
					if(m.getIndex()==curMenuType){
						m.setNormalResId(curMenuType);
					}else{
						m.setPressedResId(m.getIndex());
					}
															
				}				
				menuAdapter.notifyDataSetChanged();
				
				// index stays 0 when the menu's temperature is not in the list, which gives the
				// oven_wd0 background.
				int t = 0;
				int index = 0;
				
				// Reads the menu's preset time, temperature and fan level for the unit in use. For
				// example, in Celsius a 180 matches cTemper1[15], so index is 18 and oven_wd18 is
				// shown, which is the same background recvHandler picks for a reported 18.
				if(isCF){
					preset_min = menuModel.getF_preset_time();
					t = menuModel.getfTemper();
					speedTab = menuModel.getF_speed_level(); 
					
					for(int i=0;i<fTemper1.length;i++){
						if(String.valueOf(t).equals(fTemper1[i])){
							// The +5 offset matches recvHandler's Fahrenheit background
							// getWdResId(t+2), because that path indexes fTemper1 with t-3.
							index = i+5;//根据显示界面显示相应的背景图片
							break;
						}
					}
					
				}else{
					preset_min = menuModel.getC_preset_time();
					t = menuModel.getcTemper();
					speedTab = menuModel.getC_speed_level();
					for(int i=0;i<cTemper1.length;i++){
						if(String.valueOf(t).equals(cTemper1[i])){
							index = i+3;//根据显示界面显示相应的背景图片
							break;
						}
					}
				}
				
				// Redraws the panel from the menu's values before the device confirms them. The
				// next status frame overwrites all of it.
				type_item.setImageResource(menuModel.getType_res_id());
				startSpeedAnimation();
				showSpeedLevel();
				showTemperNumView(t);
				int resid = getWdResId(index);
				wd_bg_item.setBackgroundResource(resid);										
				showPresetTimeNumView(preset_min);//取preset_min
				time_type_item.setImageResource(R.drawable.oven_m_icon);
				
			}
		});
	}

	
	/**
	 * 开始推动风动画
	 */
	private void startSpeedAnimation(){
		System.out.println("-----------------开始执行动画--------------");
		if(speedAnimationDrawable!=null){//先停止之前的动画，然后再开启新的需求的动画
			speedAnimationDrawable.stop();
		}
		// speedTab 0 keeps whatever image speed_ani_item already holds. The stop above runs first
		// so two animations never run on the same view.
		if(speedTab==1){
			speed_ani_item.setImageResource(R.drawable.speed_1_anim);
		}else if(speedTab==2){
			speed_ani_item.setImageResource(R.drawable.speed_2_anim);
		}else if(speedTab==3){
			speed_ani_item.setImageResource(R.drawable.speed_3_anim);
		}
		// The view's drawable must be an AnimationDrawable, which holds after the anim resources
		// above or after an earlier call has set one. The cast fails if the view holds the plain
		// oven_speed0 image from stopSpeedAnimation.
		speedAnimationDrawable = (AnimationDrawable) speed_ani_item.getDrawable();
		speedAnimationDrawable.start();
	}
	
	/**
	 * 显示风速级别
	 */
	private void showSpeedLevel(){
		// Uses the same digit images as the temperature and time displays. Any value outside 1 to
		// 3 shows 0.
		if(speedTab==1){
			speed_level_item.setImageResource(R.drawable.o1);
		}else if(speedTab==2){
			speed_level_item.setImageResource(R.drawable.o2);
		}else if(speedTab==3){
			speed_level_item.setImageResource(R.drawable.o3);
		}else{
			speed_level_item.setImageResource(R.drawable.o0);
		}
	}
	
	/**
	 * 停止推动风动画
	 */
	private void stopSpeedAnimation(){
		// Resets to the still oven_speed0 image so that the speed view no longer holds an
		// animation.
		System.out.println("----------结束动画------------");
		if(speedAnimationDrawable!=null){
			speedAnimationDrawable.stop();
		}
		speed_ani_item.setImageResource(R.drawable.oven_speed0);
	}
	
	/**
	 * 开始同步电机
	 */
	private void startZdAnimation(){
		// Reloads the animated resource each time and keeps the drawable so stopZdAnimation can
		// stop it later.
		zd_item.setImageResource(R.drawable.oven_zd_anim);
		zdAnimationDrawable = (AnimationDrawable) zd_item.getDrawable();
		zdAnimationDrawable.start();
	}
	
	/**
	 * 停止同步电机
	 */
	private void stopZdAnimation(){
		// zdAnimationDrawable stays null until the first start, so stopping before that only sets
		// the still image.
		if(zdAnimationDrawable!=null){
			zdAnimationDrawable.stop();				
		}
		zd_item.setImageResource(R.drawable.oven_zd0);
	}
	
	/**
	 * 预设时间设置
	 */
	private void showPresetTimeSetWindow(){
		// All three setting dialogs inflate the same two-wheel layout. This one shows both wheels,
		// opened at the last preset hour and minute. Those values come from status frames or the
		// last confirmation.
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);		
		final WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
			
		ArrayWheelAdapter<String> h_wheelAdapter = new ArrayWheelAdapter<String>(this,p_hour);	
		h_wheelAdapter.setTextColor(getResources().getColor(R.color.color_black));
		h_wheelAdapter.setTextSize(26);
		hour_item.setViewAdapter(h_wheelAdapter);
		// Cyclic wheels wrap around, so scrolling past 12 hours returns to 0 and 90 minutes wraps
		// to 0 the same way.
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(preset_hour);
		
		ArrayWheelAdapter<String> m_wheelAdapter = new ArrayWheelAdapter<String>(this,p_min);
		m_wheelAdapter.setTextColor(getResources().getColor(R.color.color_black));
		m_wheelAdapter.setTextSize(26);
		min_item.setViewAdapter(m_wheelAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(preset_min);
		
		editWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);		
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);		
		editWindow.setBackgroundDrawable(new ColorDrawable(0x00));//click back key popupwindow disappeared			
		editWindow.showAtLocation(preset_item, Gravity.BOTTOM, 0, 0);
		
		hour_item.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Hours and minutes rule each other out, so a confirmed preset carries a non-zero
				// value in at most one of bytes 2 and 3.
				min_item.setCurrentItem(0);//选了小时则分钟归零
			}
		});
		
		min_item.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				hour_item.setCurrentItem(0);//选了分钟则小时归零
			}
		});
		
		cancel_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(editWindow.isShowing()){
					editWindow.dismiss();
				}	
			}
		});
		
		done_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes hour into byte 2 and minute into byte 3. For example, picking 2 hours
				// sends 02 00 and shows "02" with the hour icon. The digits are drawn without
				// waiting for a reply.
				editWindow.dismiss();
				preset_hour = hour_item.getCurrentItem();
				preset_min = min_item.getCurrentItem();
				preset_set[2]=(byte) preset_hour;
				preset_set[3]=(byte) preset_min;
				byte[] data = sendCmd(preset_set);
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				isPreset = true;
				// The hour wins when it is non-zero. When both are 0, the display reads "00" with
				// the minute icon.
				if(preset_hour>0){
					showPresetTimeNumView(preset_hour);
					time_type_item.setImageResource(R.drawable.oven_h_icon);
				}else{
					showPresetTimeNumView(preset_min);
					time_type_item.setImageResource(R.drawable.oven_m_icon);
				}				
			}
		});		
	}
	
	/**
	 * 时间设定窗口
	 */
	private void showTimeSetWindow(){
		
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);		
		final WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
		// Only the minute wheel is used, with 0 to 60 minutes, and it always opens at 0 instead of
		// the last value sent.
		hour_item.setVisibility(View.GONE);
		
		ArrayWheelAdapter<String> m_wheelAdapter = new ArrayWheelAdapter<String>(this,w_min);
		m_wheelAdapter.setTextColor(getResources().getColor(R.color.color_black));
		m_wheelAdapter.setTextSize(26);
		min_item.setViewAdapter(m_wheelAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(0);
		
		editWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);		
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);		
		editWindow.setBackgroundDrawable(new ColorDrawable(0x00));//click back key popupwindow disappeared			
		editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);	
		
		cancel_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(editWindow.isShowing()){
					editWindow.dismiss();
				}	
			}
		});
		
		done_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editWindow.dismiss();
				// The minutes go into byte 2. A value up to 60 fits in a signed byte without
				// wrapping.
				min = min_item.getCurrentItem();
				time_set[2]=(byte) min;
				byte[] data = sendCmd(time_set);
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				// The preset and the work time share the c1/c0 digits. Once a preset has been
				// confirmed in this screen, isPreset stays true and this dialog stops redrawing
				// them.
				if(!isPreset){
					showPresetTimeNumView(min);
					time_type_item.setImageResource(R.drawable.oven_m_icon);					
				}	
			}
		});
	}
	
	/**
	 * 温度设置窗口
	 */
	private void showTemperSetWindow(){
		
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);		
		final WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
		hour_item.setVisibility(View.GONE);
		
		ArrayWheelAdapter<String> m_wheelAdapter ;
		// The list follows isCF, which recvHandler sets from bit 0x80 of code4, and the wheel
		// opens at the stored index temper.
		if(isCF){
			m_wheelAdapter = new ArrayWheelAdapter<String>(this,fTemper);
		}else{
			m_wheelAdapter = new ArrayWheelAdapter<String>(this,cTemper);
		}
		
		m_wheelAdapter.setTextColor(getResources().getColor(R.color.color_black));
		m_wheelAdapter.setTextSize(26);
		min_item.setViewAdapter(m_wheelAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(temper);
		
		editWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);		
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);		
		editWindow.setBackgroundDrawable(new ColorDrawable(0x00));//click back key popupwindow disappeared			
		editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);	
		
		cancel_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(editWindow.isShowing()){
					editWindow.dismiss();
				}	
			}
		});
		
		done_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editWindow.dismiss();
				
				temper = min_item.getCurrentItem();
				DBLog.sysout("Oven--------temper =="+temper);
				// The wheel index becomes tens of degrees, offset by 3, which inverts
				// recvHandler's temper = t-3. For example, index 15 gives 180, sent as byte 180
				// (0xB4), which keeps the same bit pattern even though a Java byte reads it as
				// -76.
				int t = (temper+3)*10;
				DBLog.sysout("Oven--------t  =="+t);
				temper_set[2]=(byte) t;
				byte[] data = sendCmd(temper_set);
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				
				// Uses the same background offsets as the menu path: +3 for Celsius and +5 for
				// Fahrenheit. So index 15 in Celsius shows oven_wd18.
				int index = 0;//根据之前的值绘制相应的背景图片
				if(isCF){
					showTemperNumView(Integer.parseInt(fTemper1[temper]));
					index = temper+5;					
				}else{
					showTemperNumView(Integer.parseInt(cTemper1[temper]));
					index = temper+3;					
				}
				int resid = getWdResId(index);
				wd_bg_item.setBackgroundResource(resid);											
			}
		});
	}
	
	
	
	/**
	 * 显示温度数字
	 * @param t
	 */
	private void showTemperNumView(int t){		
		// -1 fills all three digits with oz. Any other value below 10, including other negatives,
		// shows two leading zeros and its last digit, and getTemperImg turns out-of-range digits
		// into 0.
		if(t==-1){
			t2_item.setImageResource(R.drawable.oz);
			t1_item.setImageResource(R.drawable.oz);
			t0_item.setImageResource(R.drawable.oz);
		}else if(t<10){
			t2_item.setImageResource(R.drawable.o0);
			t1_item.setImageResource(R.drawable.o0);
			int resid =  getTemperImg(t);
			t0_item.setImageResource(resid);
		}else if(t<100&&t>9){
			t2_item.setImageResource(R.drawable.o0);
			String v = String.valueOf(t);
			String v1 = v.substring(0,1);
			String v2 = v.substring(1,2);
			int v11 = Integer.parseInt(v1);
			int v22 = Integer.parseInt(v2);
			int resid1 = getTemperImg(v11);
			t1_item.setImageResource(resid1);
			int resid2 = getTemperImg(v22);
			t0_item.setImageResource(resid2);
		}else if(t>99){
			String v = String.valueOf(t);
			String v1 = v.substring(0,1);
			String v2 = v.substring(1,2);
			String v3 = v.substring(2,3);
			int v11 = Integer.parseInt(v1);
			int v22 = Integer.parseInt(v2);
			int v33 = Integer.parseInt(v3);
			
			int resid1 = getTemperImg(v11);
			t2_item.setImageResource(resid1);
			
			int resid2 = getTemperImg(v22);
			t1_item.setImageResource(resid2);
			
			int resid3 = getTemperImg(v33);
			t0_item.setImageResource(resid3);
		}	 
	}
	
	/**
	 * 显示预设时间数字
	 * @param time
	 */
	private void showPresetTimeNumView(int time){			
		// Two digits are drawn. A value of 100 or more, which code2&0x7F can report up to 127,
		// shows only its first two digits, so 120 would show "12".
		if(time<10){
			c1_item.setImageResource(R.drawable.o0);
			int resid =  getTemperImg(time);
			c0_item.setImageResource(resid);
		}else{
			String v = String.valueOf(time);
			String v1 = v.substring(0,1);
			String v2 = v.substring(1,2);
			int v11 = Integer.parseInt(v1);
			int v22 = Integer.parseInt(v2);
			int resid1 = getTemperImg(v11);
			c1_item.setImageResource(resid1);
			int resid2 = getTemperImg(v22);
			c0_item.setImageResource(resid2);
		}
		 
	}
	
	/**
	 * 获取数字图片
	 * @param num
	 * @return
	 */
	private int getTemperImg(int num){
		int resid;
		// Maps 0 to 9 onto the digit images. Anything else falls back to o0.
		if(num==0){
			resid = R.drawable.o0;
		}else if(num==1){
			resid = R.drawable.o1;
		}else if(num==2){
			resid = R.drawable.o2;
		}else if(num==3){
			resid = R.drawable.o3;
		}else if(num==4){
			resid = R.drawable.o4;
		}else if(num==5){
			resid = R.drawable.o5;
		}else if(num==6){
			resid = R.drawable.o6;
		}else if(num==7){
			resid = R.drawable.o7;
		}else if(num==8){
			resid = R.drawable.o8;
		}else if(num==9){
			resid = R.drawable.o9;
		}else{
			resid = R.drawable.o0;
		}		
		return resid;
	}
	
	
	
	/**
	 * Picks one of 26 temperature bar backgrounds, oven_wd0 to oven_wd25. Indices outside 0 to 25,
	 * such as a raw Celsius value of 31, fall back to oven_wd0.
	 */
	private int getWdResId(int wd){
		int resid;
		if(wd==0){
			resid = R.drawable.oven_wd0;
		}else if(wd==1){
			resid = R.drawable.oven_wd1;
		}else if(wd==2){
			resid = R.drawable.oven_wd2;
		}else if(wd==3){
			resid = R.drawable.oven_wd3;
		}else if(wd==4){
			resid = R.drawable.oven_wd4;
		}else if(wd==5){
			resid = R.drawable.oven_wd5;
		}else if(wd==6){
			resid = R.drawable.oven_wd6;
		}else if(wd==7){
			resid = R.drawable.oven_wd7;
		}else if(wd==8){
			resid = R.drawable.oven_wd8;
		}else if(wd==9){
			resid = R.drawable.oven_wd9;
		}else if(wd==10){
			resid = R.drawable.oven_wd10;
		}else if(wd==11){
			resid = R.drawable.oven_wd11;
		}else if(wd==12){
			resid = R.drawable.oven_wd12;
		}else if(wd==13){
			resid = R.drawable.oven_wd13;
		}else if(wd==14){
			resid = R.drawable.oven_wd14;
		}else if(wd==15){
			resid = R.drawable.oven_wd15;
		}else if(wd==16){
			resid = R.drawable.oven_wd16;
		}else if(wd==17){
			resid = R.drawable.oven_wd17;
		}else if(wd==18){
			resid = R.drawable.oven_wd18;
		}else if(wd==19){
			resid = R.drawable.oven_wd19;
		}else if(wd==20){
			resid = R.drawable.oven_wd20;
		}else if(wd==21){
			resid = R.drawable.oven_wd21;
		}else if(wd==22){
			resid = R.drawable.oven_wd22;
		}else if(wd==23){
			resid = R.drawable.oven_wd23;
		}else if(wd==24){
			resid = R.drawable.oven_wd24;
		}else if(wd==25){
			resid = R.drawable.oven_wd25;
		}else{
			resid = R.drawable.oven_wd0;
		}		
		return resid;
	}
	
	
	/**============================model=================================*/
	@Override
	public void clickEvent(int deviceHandler,int event_id) {
		// Error codes first go through sendCmdResult, which may take the screen offline. Only
		// non-negative results go on to eventHandler, with the sender's R.id in arg1.
		sendCmdResult(deviceHandler);
		if(deviceHandler>=0){
			Message msg = eventHandler.obtainMessage(0,event_id,event_id);
			eventHandler.sendMessage(msg);
		}		
	}	 
	
	/**
	 * Flips local state optimistically after a command is accepted. Ids such as done_item and
	 * menu_gv_item have no branch here, so those settings only update through later status frames.
	 */
	private Handler eventHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if(event_id==R.id.onoff_item){//开关-------------------------
				if(!onoff){
					onoff = true;
					onoff_item.setImageResource(R.drawable.oven_onoff_noraml);
					time_set_item.setImageResource(R.drawable.oven_time_set_selector);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_selector);
				}else{
					onoff = false;
					onoff_item.setImageResource(R.drawable.oven_onoff_pressed);
					time_set_item.setImageResource(R.drawable.oven_time_pressed);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_pressed);
				}
			}else if(event_id==R.id.zd_item){//推动-------------------------
				if(!isZd){
					isZd = true;
					startZdAnimation();
				}else{
					isZd = false;
					stopZdAnimation();
				}
			}else if(event_id==R.id.speed_item){//风扇-------------------------
				// Mirrors the cycle onClick sends: 0 goes to 1, 1 to 2, 2 to 3, and 3 back to 1. 0
				// is only reached again through status frames or offLine.
				if(speedTab==0){
					speedTab = 1;
				}else if(speedTab==1){
					speedTab = 2;
				}else if(speedTab==2){
					speedTab = 3;
				}else if(speedTab==3){
					speedTab = 1;
				}
				showSpeedLevel();				
			}else if(event_id==R.id.start_item){//启动-------------------------
				if(!isStart){
					isStart = true;
					start_item.setBackgroundResource(R.drawable.oven_start_normal);
				}else{
					isStart = false;
					start_item.setBackgroundResource(R.drawable.oven_start_pressed);					
				}				
			}
		}
	};
	
	




/**
 * Runs when reLogin starts. It marks the screen offline so clicks and incoming frames are ignored
 * until onLiveStatus succeeds again.
 */
private Handler reloginHandle = new Handler(){
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		online=0;
		status_item.setText(getStringText(R.string.status_connecting_lable));
	}
};

/**
 * Sends one heartbeat and schedules itself again after 20000 ms, so once started it repeats until
 * offLine, reLogin or onDestroy removes it from heartHandler.
 */
private class HeartRunnable implements Runnable{
	@Override
	public void run() {
		byte[] buffer = sendHeartCmd();
		iotManager.sendHeartCmd(model.getDid(), buffer, 123456789);
		heartHandler.postDelayed(heartRunnable, 20000);
	}
}

private HeartRunnable heartRunnable = new HeartRunnable();

/**
 * Handles no messages and only serves as the scheduler for heartRunnable, which is why the cleanup
 * code only removes callbacks from it.
 */
private Handler heartHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {		
		super.handleMessage(msg);
	}
};

private void offLine(){
	// The heartbeat must stop before the session is dropped so it never keeps pinging a device
	// that is marked offline.
	heartHandler.removeMessages(0);
	heartHandler.removeCallbacks(heartRunnable);
	heartHandler.removeMessages(1);
	iotManager.offline(model.getDid(), deviceHandle);
	online = 0;
	// Clears the setting indices and device flags and blanks every display to zeros. The isOpt*
	// flags, isCF and curMenuType are left as they were, and onClick ignores them anyway while
	// online is 0.
	min = 0;
	temper = 0;
	speedTab = 0;
	stopSpeedAnimation();
	stopZdAnimation();
	isZd = false;
	onoff = false;	
	isStart = false;
	
	start_item.setBackgroundResource(R.drawable.oven_start_pressed);
	onoff_item.setImageResource(R.drawable.oven_onoff_pressed);
	t2_item.setImageResource(R.drawable.o0);
	t1_item.setImageResource(R.drawable.o0);
	t0_item.setImageResource(R.drawable.o0);
	c1_item.setImageResource(R.drawable.o0);
	c0_item.setImageResource(R.drawable.o0);
	speed_level_item.setImageResource(R.drawable.o0);
	wd_bg_item.setBackgroundResource(R.drawable.oven_wd0);
}

/**
 * Called with the result of a login. The network check runs first, so with no Wi-Fi or mobile
 * connection the screen goes to "no network" whatever the device result is.
 */
@Override
public void onLiveStatus(int deviceHandler){	
	this.deviceHandle = deviceHandler;
	connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	if(!wifiNet.isConnected()&&(mobileNet == null || !mobileNet.isConnected())){
		mHandler.sendEmptyMessage(0);
	}else{
		// A non-negative value is the session handle. The online text appears after 1 s, and the
		// first heartbeat follows after 3 s when reconnecting after a network change, or after 1 s
		// on a normal entry.
		if(deviceHandler >= 0){ 
			DBLog.sysout("------------登录成功-----------------");
			online = 1;//上线
			onlineHandler.sendEmptyMessageDelayed(0, 1000);
			if(isNetworkChange){//断网重连后-------------------
				heartHandler.postDelayed(heartRunnable, 3000);
			}else{//正常app进入控制界面-------------------
				heartHandler.postDelayed(heartRunnable, 1000);
			}					
			isNetworkChange = false;
		}else if (deviceHandler == IotManager.LOGIN_WRONG_PASSWORD){//密码错误 
			offlineHandler.sendEmptyMessage(1);
		}else{
			// Any other failure is retried once after 5 s when it follows a network change.
			// onReLoginHandler clears isNetworkChange, so a second failure goes offline.
			if(isNetworkChange){//断网重连后-------------------
				onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
			}else{//正常app进入控制界面-------------------
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			}
		}
	}
}
	
/**
 * Called by IotManager to restart a broken session. The order matters: mark the screen connecting,
 * stop the heartbeat, log out, wait, then log in again.
 */
@Override
public void reLogin() {
	DBLog.sysout("------私下发送登录-------");
	reloginHandle.sendEmptyMessage(0);//登录异常的时候重新登录
	heartHandler.removeCallbacks(heartRunnable);
	iotManager.relogout(model.getDid());
	// This sleep blocks whichever thread called reLogin for one second between logout and the new
	// login.
	try {
		Thread.sleep(1000);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
}


/**
 * Decodes one 8-byte status frame posted by recvData and brings every indicator, state flag and
 * isOpt* permission in line with it. A frame without the 0x71 and 0x5A markers changes nothing.
 */
private Handler recvHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);	
		byte[] buffer = (byte[]) msg.obj;
		
		// The marker bytes stay signed, which still works because 0x71 and 0x5A are both below
		// 0x80. The middle bytes are read as ints through getUnsignedValue before they are masked.
		byte code0 = buffer[0];//验证
		int code1 = getUnsignedValue(buffer[1]);//温度、时间类型、预约、电机
		int code2 = getUnsignedValue(buffer[2]);//预设时间
		int code3 = getUnsignedValue(buffer[3]);//开关机、炉头状态
		int code4 = getUnsignedValue(buffer[4]);//菜单、风速、温度单位
		int code5 = getUnsignedValue(buffer[5]);//工作状态
		int code6 = getUnsignedValue(buffer[6]);
		byte code7 = buffer[7];//验证
		
		DBLog.sysout("/--------------Start解析数据----------------------/");
		DBLog.sysout("----code0=="+Integer.toHexString(code0));
		DBLog.sysout("----code1=="+Integer.toHexString(code1));
		DBLog.sysout("----code2=="+Integer.toHexString(code2));
		DBLog.sysout("----code3=="+Integer.toHexString(code3));
		DBLog.sysout("----code4=="+Integer.toHexString(code4));
		DBLog.sysout("----code5=="+Integer.toHexString(code5));
		DBLog.sysout("----code6=="+Integer.toHexString(code6));
		DBLog.sysout("----code7=="+Integer.toHexString(code7));
		
		if(code0==0x71&&code7==0x5A){
			
			//temper-----------------------------------
			if((code5&0x01)==0x01){//不显示温度
				
				// Bit 0x01 of code5 hides temperature and speed. Here it draws the digits as 000
				// with the lowest background, and further down it also disables speed, time and
				// temperature settings.
				DBLog.sysout("Oven-----------不显示温度,温度显示的三个000灭掉，不显示任何数字-------");
				showTemperNumView(0);
				int resid = getWdResId(0);
				wd_bg_item.setBackgroundResource(resid);
				
			}else{
				int t = 0;
				if((code4&0x80)==0x80){//华氏度，解析温度
					
					// The low 5 bits give a step from 0 to 31. In Fahrenheit the step maps to
					// fTemper1[t-3], so t = 3 gives 90, and steps out of range show 0 instead of
					// indexing past the list.
					t = code1&0x1f;//取后5位数字
					DBLog.sysout("Oven-----------温度==="+t);
					// temper is clamped at 0 so the temperature wheel never opens at a negative
					// index. The display code below checks the range itself.
					temper = t-3;
					if(temper<0){
						temper = 0;
					}
					c_itme.setImageResource(R.drawable.oven_c_normal);
					f_item.setImageResource(R.drawable.oven_f_pressed);
					isCF = true;
					
					if(t-3<0||t-3>=fTemper1.length){
						showTemperNumView(0);		
					}else{
						showTemperNumView(Integer.parseInt(fTemper1[t-3]));	
					}					
					// The background is t+2, which matches the +5 offset used on fTemper1 indices
					// elsewhere. For example, t = 8 shows 160 with oven_wd10.
					int resid = getWdResId(t+2);
					wd_bg_item.setBackgroundResource(resid);
					
				}else{//摄氏度，解析温度
					t = code1&0x1f;//取后5位数字
					DBLog.sysout("Oven-----------温度==="+t);
					temper = t-3;
					if(temper<0){
						temper = 0;
					}
					c_itme.setImageResource(R.drawable.oven_c_pressed);
					f_item.setImageResource(R.drawable.oven_f_normal);
					isCF = false;
					// Celsius is simply the step times 10. For example, t = 18 shows 180 with
					// oven_wd18, and temper 15 selects "180℃" on the wheel.
					showTemperNumView(t*10);
					int resid = getWdResId(t);
					wd_bg_item.setBackgroundResource(resid);					
				}		
			}
			
			
			int time_type = 0;//设置时间的类型--也就是代表时间的图标的类型--分钟类型或小时类型
			// Bit 0x20 of code1 decides whether the time digits below count hours or minutes, and
			// also which preset field receives the value.
			if((code1&0x20)==0x20){//小时类型
				time_type_item.setImageResource(R.drawable.oven_h_icon);
				time_type = 1;
			}else{//分钟类型
				time_type_item.setImageResource(R.drawable.oven_m_icon);
			}
			
			// This motor state is provisional, because the code5 bits 0x20 and 0x10 below set isZd
			// and the zd image again and win.
			if((code1&0x80)==0x80){//电机转动
				isZd = true;
				startZdAnimation();
				DBLog.sysout("Oven 代表电机转动------------isZd====="+isZd);
			}else{//没有转动
				isZd = false;
				stopZdAnimation();
				DBLog.sysout("Oven代表电机不转动------------isZd====="+isZd);
			}
			
			
			//预设时间---------------------------------------
			int t = code2&0x7F;
			// The low 7 bits of code2 give the time value shown on the two digits. The E1 and E2
			// checks at the end can still replace them.
			showPresetTimeNumView(t);
			
			if(time_type ==1){
				preset_hour = t;
			}else{
				preset_min = t;
			}
			
			
			//菜单---------------------------------------		
			t = code4&0x1f;
			// The low 5 bits of code4 give the selected menu. 0 or an index with no model falls
			// back to the oven_type_1 image.
			curMenuType=t;
			
			DBLog.sysout("Oven 菜单-----------------"+t+"---------curMenuType="+curMenuType);
			
			OvenMenuModel menuModel = null;
			for(OvenMenuModel m:menuListData){
				if(m.getIndex()== curMenuType){
					menuModel=m;
					break;
				}
			}
			if(menuModel!=null){
				type_item.setImageResource(menuModel.getType_res_id());
			}else{
				type_item.setImageResource(R.drawable.oven_type_1);
			}
			
			// The unit is set here as well so that isCF and the unit icons still follow the frame
			// when the temperature block above was skipped.
			if((code4&0x80)==0x80){
				c_itme.setImageResource(R.drawable.oven_c_normal);
				f_item.setImageResource(R.drawable.oven_f_pressed);
				isCF = true;
			}else{
				c_itme.setImageResource(R.drawable.oven_c_pressed);
				f_item.setImageResource(R.drawable.oven_f_normal);
				isCF = false;
			}
			
			
			//wind---------------------------------------
			if((code5&0x01)==0x01){//不显示风速
				
				DBLog.sysout("------不显示风速,风速显示的二个00灭掉，不显示任何数字------------");	
				speed_level_item.setImageResource(R.drawable.o0);
				speedTab = 0;
			}else{
				
				// Bits 0x40 and 0x20 of code4 form the speed level: both set is 3, 0x40 alone is
				// 2, 0x20 alone is 1, and neither is 0.
				if((code4&0x40)==0x40){
									
					if((code4&0x20)==0x20){
						speedTab = 3;
					}else{
						speedTab = 2;
					}
				}else{
					
					if((code4&0x20)==0x20){
						speedTab = 1;
					}else{
						speedTab = 0;
					}					
				}
			}					
			DBLog.sysout("Oven 风速-------------speedTab====="+speedTab);
			showSpeedLevel();
			
			//---------------------------------------
			if((code5&0x80)==0x80){//启动
				// Running with speed above 0 starts the fan animation. The fan check below can
				// still stop it again, so the later check wins.
				isStart = true;
				start_item.setBackgroundResource(R.drawable.oven_start_normal);
				if(speedTab==0){
					stopSpeedAnimation();	
				}else{
					startSpeedAnimation();
				}								
				DBLog.sysout("Oven机器工作状态------------isStart =="+isStart);
			}else{//暂停
				start_item.setBackgroundResource(R.drawable.oven_start_pressed);
				isStart = false;
				stopSpeedAnimation();
				DBLog.sysout("Oven机器未工作状态------------isStart=="+isStart);
			}
			
			if((code5&0x40)==0x40){//工作
				DBLog.sysout("-----------风机工作中---------");
			}else{
				DBLog.sysout("-----------风机暂停中---------");
				stopSpeedAnimation();
			}			
			
			//-----------------------------------------
			if((code5&0x20)==0x20){//同步电机开
				// A motor that is switched on shows the still image and only animates while bit
				// 0x10 is also set. Switched off, it shows oven_zd_close. isZd ends true only when
				// running.
				isZd = true;
				zd_item.setImageResource(R.drawable.oven_zd0);
				DBLog.sysout("Oven同步电机开------------isZd=="+isZd);
				if((code5&0x10)==0x10){//同步电机工作
					isZd = true;
					startZdAnimation();
					DBLog.sysout("Oven同步电机工作中------------isZd=="+isZd);
				}else{//同步电机暂停
					isZd = false;
					zd_item.setImageResource(R.drawable.oven_zd0);
					DBLog.sysout("Oven同步电机暂停中------------isZd=="+isZd);
				}
					
			}else{//同步电机关闭
				isZd = false;
				zd_item.setImageResource(R.drawable.oven_zd_close);
				DBLog.sysout("Oven同步电机关------------isZd=="+isZd);
			}
			
			//-----------------------------------------
			if((code3&0x40)==0x40){//开机状态
				// This power bit gives the same look as the on/off branch in eventHandler, so
				// device reports and local toggles stay in step.
				onoff = true;
				onoff_item.setImageResource(R.drawable.oven_onoff_noraml);
				time_set_item.setImageResource(R.drawable.oven_time_set_selector);
				temper_set_item.setImageResource(R.drawable.oven_temper_set_selector);
				DBLog.sysout("Oven 开机-------------onoff====="+onoff);
			}else{//关机
				onoff = false;
				onoff_item.setImageResource(R.drawable.oven_onoff_pressed);
				time_set_item.setImageResource(R.drawable.oven_time_pressed);
				temper_set_item.setImageResource(R.drawable.oven_temper_set_pressed);	
				DBLog.sysout("Oven 关机-------------onoff====="+onoff);
			}
			
			// Every permission is cleared first, so any bit pattern not handled below leaves that
			// button disabled.
			isOptZd = false;
			isOptPreset = false;
			isOptSpeed = false;
			isOptMenu = false;
			isOptStart = false;
			isOptOnoff = false;
			isOptTime = false;
			isOptTemper = false;
			
			
			// While powered on, the motor and start buttons are always allowed. Menu, preset,
			// speed, time and temperature also need the oven head down, meaning bit 0x80 of code3
			// is clear.
			if((code3&0x40)==0x40){//开机状态--------------------
				DBLog.sysout("-----------Oven开机状态-----------");
				isOptZd = true;//推动点击可用
				isOptStart = true;//启动点击可用
				
				DBLog.sysout("-----------Oven开机状态1-----------isOptZd=="+isOptZd);
				DBLog.sysout("-----------Oven开机状态2-----------isOptStart=="+isOptStart);
				
				if((code3&0x80)==0x00){//炉头未掀起
					
					isOptMenu = true;//菜单点击可用
					
					DBLog.sysout("-----------Oven炉头未掀起3-----------isOptMenu=="+isOptMenu);
					
					// Preset is only allowed while not running and with neither bit 0x08 nor bit
					// 0x04 of code5 set, which are the same bits that show E1 and E2 below.
					if((code5&0x80)==0x00){
						DBLog.sysout("-----------Oven炉头未掀起-----------(code5&0x80)==0x00");
						
						int t1 = code5&0x0c;
						DBLog.sysout("-----------Oven开机状态5未选择菜单-----------code5_buffer=="+t1);
						if(t1==0){
							isOptPreset = true;//预设时间点击可用
							DBLog.sysout("-----------Oven开机状态6未选择菜单-----------isOptPreset==s"+isOptPreset);
						}
					}
					// When bit 0x40 of code1 is set, speed, time and temperature also need a menu
					// to be chosen (code4&0x1f non-zero). When it is clear, they are allowed
					// straight away.
					if((code1&0x40)==0x40){//有预约
						DBLog.sysout("-----------Oven开机状态4有预约-----------");
						if((code4&0x1f)!=0){//选择了菜单
							DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------");
							isOptSpeed = true;//风速点击可用
							isOptTime = true;//时间设置点击可用
							isOptTemper= true;//温度点击可用
							
							DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptSpeed=="+isOptSpeed);
							DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptTime=="+isOptTime);
							DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptTemper=="+isOptTemper);
						}
						
					}else{
						DBLog.sysout("-----------Oven开机状态4没有预约-----------");
						isOptSpeed = true;//风速点击可用
						isOptTime = true;//时间设置点击可用
						isOptTemper= true;//温度点击可用
						
						DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptSpeed=="+isOptSpeed);
						DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptTime=="+isOptTime);
						DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptTemper=="+isOptTemper);
					}
					
				}else{//炉头掀起
					DBLog.sysout("-----------Oven炉头掀起-----------");
				}
							
				
			}
			
			// On/off is allowed whenever the head is down, even with the power off, since this
			// check sits outside the power block.
			if((code3&0x80)==0x80){//炉头掀起
				DBLog.sysout("-----------Oven炉头掀起-----------isOptOnoff=="+isOptOnoff);
			}else{
				isOptOnoff = true;//开关点击可用	
				
				DBLog.sysout("-----------Oven炉头未掀起-----------isOptOnoff=="+isOptOnoff);
			}
			
			
			if((code5&0x01)==0x01){
				//不显示温度和风速时禁用风速、定时、温度设置
				isOptSpeed = false;//风速点击禁用
				isOptTime = false;//时间设置点击禁用
				isOptTemper= false;//温度点击禁用
			}	
			
			// E1 and E2 replace the time digits and hide the unit icon. When both bits are set, E2
			// draws last and wins.
			if((code5&0x08)==0x08){//时间位置显示E1
				time_type_item.setVisibility(View.GONE);
				c1_item.setImageResource(R.drawable.oe);
				c0_item.setImageResource(R.drawable.o1);
			}else{
				time_type_item.setVisibility(View.VISIBLE);
			}
			
			if((code5&0x04)==0x04){//时间位置显示E2
				time_type_item.setVisibility(View.GONE);
				c1_item.setImageResource(R.drawable.oe);
				c0_item.setImageResource(R.drawable.o2);
			}else if((code5&0x08)==0x00){
				time_type_item.setVisibility(View.VISIBLE);
			}			
		}
		
		DBLog.sysout("/--------------End解析数据----------------------/");
		
	}
	
	
};

/**
 * Turns failing send results into the offline screen. Every listed code except -19 does this, and
 * codes not in the list are ignored here.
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
	}else if(deviceHandler == -19){
		//-19不作处理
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

private Handler offlineHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// what 0 is a plain disconnect and what 1 is a rejected password. Both end in offLine and
		// differ only in the status text.
		if(msg.what == 0){//0
			status_item.setText(getStringText(R.string.status_offline_lable));
			offLine();
		}else if(msg.what == 1){
			status_item.setText(getStringText(R.string.status_err_pwd_lable));
			offLine();
		}
	}
};

/**
 * Runs 5 s after a login fails following a network change. It clears isNetworkChange first, so if
 * this retry fails too, onLiveStatus goes offline instead of retrying again.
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

private Handler onlineHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		status_item.setText(getStringText(R.string.status_online_lable));
	}
};

/**
 * Parses the transport header of a received packet: four 2-byte fields (start, cmd, len, end),
 * then 16 skipped bytes, so the payload begins at offset 24.
 */
@Override
public void recvData(byte[] recData) {
	
	// Frames that arrive while offline are dropped, including device status.
	if(online==0){//离线状态
		return;
	}
	
	int index = 0;
	byte[] param = new byte[2];
	
	System.arraycopy(recData, index, param, 0, param.length);
	short start = bytesToShort(param);
	index=index+2;
	
	System.arraycopy(recData, index, param, 0, param.length);
	short cmd = bytesToShort(param);
	index=index+2;
	
	System.arraycopy(recData, index, param, 0, param.length);
	short len = bytesToShort(param);
	index=index+2;
	
	System.arraycopy(recData, index, param, 0, param.length);
	short end = bytesToShort(param);
	index=index+2;
	
	//跳过16字节
	index=index+16;
	
	// Only packets with both header markers are read. For the reply commands, a negative first
	// payload byte means failure, and for login -2 means a wrong password.
	if(start == 0x415A&&end == 0x750A){
		
		if(cmd == CMD_HEART){
			byte[] params = new byte[1];
			System.arraycopy(recData, index, params, 0, params.length);
			if(params[0]<0){
				offlineHandler.sendEmptyMessage(0);
			}
		}else if(cmd ==CMD_LOGIN){
			byte[] params = new byte[1];
			System.arraycopy(recData, index, params, 0, params.length);
			DBLog.sysout("params == "+params[0]);
			if(params[0]==-2){
				offlineHandler.sendEmptyMessage(1);
			}else if(params[0]<0){
				offlineHandler.sendEmptyMessage(0);
			}
		}else if(cmd==CMD_CONTROL){
			byte[] params = new byte[1];
			System.arraycopy(recData, index, params, 0, params.length);
			DBLog.sysout("params == "+params[0]);
			if(params[0]<0){
				offlineHandler.sendEmptyMessage(0);
			}
		}else if(cmd==CMD_SET_WIFI){
			//设备推送过来的数据
			byte[] params = new byte[32];
			System.arraycopy(recData, index, params, 0, params.length); 
		}else if(cmd==0x0108){
			if(isLogin){
				isLogin = false;
				onlineHandler.sendEmptyMessage(0);
			}			
		}
		
		// An 8-byte payload from command 0x0107 or 0x0108 is a device status frame. It is handed
		// to recvHandler so the view updates run on the thread that owns that Handler. recData
		// must hold at least 32 bytes here.
		if(len==8 ){
			byte[] params = new byte[8];
			System.arraycopy(recData, index, params, 0, params.length);
			if(cmd==0x0108||cmd==0x0107){
				Message msg = recvHandler.obtainMessage(0,params);
				recvHandler.sendMessage(msg);
			}
		}		
	}
}


/*****************************网络监听***************************************/

public class NetWorkChangeReveiver extends BroadcastReceiver{
	
	/**
	 * Reacts to connectivity changes. Once a network returns, it starts at most one reconnect at a
	 * time, and a lost network takes the screen offline at once.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		synchronized (obj) {
			
			// Skips the first broadcast, which registration in onCreate delivers at once for this
			// sticky action.
			if(isFrist){
				isFrist = false;
			}else{				
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(wifiNet.isConnected()){				
					// isConnection blocks repeated reconnects while one is in progress. It is
					// cleared only when mHandler what 3 starts the new login.
					if(!isConnection){						
						DBLog.sysout("---------UI切换网络WIFI—---------");
						isConnection = true;
						iotManager.networkChange();
						
						status_item.setText(getStringText(R.string.status_connecting_lable));
						// Starts the reconnect sequence: after 3 s the session is dropped (what
						// 2), and 3 s after that a new login begins (what 3). isNetworkChange then
						// makes onLiveStatus use the reconnect delays.
						mHandler.sendEmptyMessageDelayed(2, 3000);
						isNetworkChange = true;
					}							
				}else if(mobileNet != null && mobileNet.isConnected()){//4G												
					if(!isConnection){							
						DBLog.sysout("---------UI切换网络4G—---------");
						isConnection = true;
						iotManager.networkChange();
						
						status_item.setText(getStringText(R.string.status_connecting_lable));
						mHandler.sendEmptyMessageDelayed(2, 3000);
						isNetworkChange = true;					
					}							
				}else{						
					// With neither Wi-Fi nor mobile connected, the no-network path runs at once.
					mHandler.sendEmptyMessage(0);
				}				
			}			
		}		
	}	
}

/**
 * Runs the network steps in order: what 0 means no network, what 2 drops the old session, and what
 * 3 logs in again. Each step schedules the next on this same handler.
 */
private Handler mHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		if(msg.what == 0){//no net
			online = 0;
			status_item.setText(getStringText(R.string.status_no_net_lable));
			offLine();
		}else if(msg.what == 2){//重新登录
			DBLog.sysout("----------重新登录---------------");
			offLine();
			// The 3 s gap between the forced offline and the new login gives the network change
			// time to settle before logging in.
			sendEmptyMessageDelayed(3, 3000);
		}else if(msg.what == 3){
			isConnection = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin = true;
			iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));	
		}
	}
};

/**
 * Set when a network change starts a reconnect and cleared after one login attempt. onLiveStatus
 * reads it to pick the heartbeat delay and to decide whether a failure gets one more retry.
 */
private boolean isNetworkChange  = false;
private boolean isConnection = false;
/**
 * The lock object for the receiver. It makes receiver entries run one after another while they
 * check and update isFrist, isConnection and isNetworkChange.
 */
private Object obj = new Object();

}
