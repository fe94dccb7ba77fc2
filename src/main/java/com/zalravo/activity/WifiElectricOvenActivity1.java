/*
 * Runs a remote control screen for an appliance with a temperature readout in ℃ or ℉, a countdown,
 * a fan level and a menu grid, all driven through IotManager. It logs in with the DeviceModel from
 * the intent and keeps the session alive with a heartbeat. It decodes incoming 8-byte status
 * frames (recvData → recvHandler) into the display and into the onoff, isStart, speedTab,
 * curMenuType and isOpt fields. onClick and the popups read those fields before sending 8-byte
 * command frames. Send results come back through clickEvent to eventHandler, which toggles the
 * local view. onLiveStatus, the network receiver and several handlers set the status text, call
 * offLine and schedule new logins.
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
 * 
 * @说明：智能烤箱
 */
public class WifiElectricOvenActivity1 extends BaseActivity implements View.OnClickListener,IotManager.IotDataChangeListener{

	private TextView status_item;
	private ImageView t2_item;
	private ImageView t1_item;
	private ImageView t0_item;
	private ImageView c_itme;  
	private ImageView f_item;
	private ImageView c1_item;
	private ImageView c0_item;
	private ImageView time_type_item;
	private ImageView speed_ani_item;
	private ImageView speed_level_item; //每个用2个00代表
	private FrameLayout wd_bg_item;
	private ImageView type_item;
	private ImageView zd_item;
	private ImageView preset_item;
	private ImageView speed_item;
	private ImageView menu_item;
	private TextView start_item;


	private ImageView onoff_item;
	private ImageView time_set_item;
	private ImageView temper_set_item;
	private ImageView title_img_item;
	
	
	/**
	 * Every command frame is 8 bytes that begin with 0x71 and end with 0x5A, the same markers
	 * recvHandler requires of incoming frames. Byte 1 selects the command, and onClick or a popup
	 * writes values into byte 2 (and byte 3 for preset_set) before passing the array through
	 * sendCmd. Written values stay in the shared array until they are overwritten.
	 */
	private byte[] on = {0x71,0x01,0x00,0x00,0x00,0x00,0x00,0x5A}; //开机 二位
	private byte[] off = {0x71,0x02,0x00,0x00,0x00,0x00,0x00,0x5A};//关机 二位
	private byte[] temper_set = {0x71,0x03,0x00,0x00,0x00,0x00,0x00,0x5A};//温度设置 二位 传10进制
	private byte[] time_set = {0x71,0x05,0x00,0x00,0x00,0x00,0x00,0x5A};//定时设置 二位传10进制
	private byte[] zd_set = {0x71,0x06,0x00,0x00,0x00,0x00,0x00,0x5A}; //同步电机 不用传数据
	private byte[] preset_set = {0x71,0x07,0x00,0x00,0x00,0x00,0x00,0x5A};//预约设置:二位传10进制 H M
	private byte[] speed_set = {0x71,0x09,0x00,0x00,0x00,0x00,0x00,0x5A};//风机调速： 二位将风机速度传送给面板 1，2，3，0 代表 3个速度和0速度
	/**
	 * start_work and pause_work hold identical bytes, so the same command serves both start and
	 * pause, and isStart only picks which of the two arrays is sent.
	 */
	private byte[] start_work = {0x71,0x0A,0x00,0x00,0x00,0x00,0x00,0x5A};//开始工作
	private byte[] pause_work = {0x71,0x0A,0x00,0x00,0x00,0x00,0x00,0x5A}; //暂停工作
	private byte[] menu = {0x71,0x20,0x00,0x00,0x00,0x00,0x00,0x5A};//菜单键设置 一个数字代表一个菜单的烤制模式
	
	
	
	private ConnectivityManager connectivityManager;
	private NetworkInfo mobileNet;
	private NetworkInfo wifiNet;
	private boolean isFrist = false;
	private NetWorkChangeReveiver netWorkChangeReveiver;
	
	
	/**
	 * All four popups assign this one field, and their Cancel and Done handlers dismiss whatever
	 * it holds at the time of the click.
	 */
	private PopupWindow editWindow;
	
	
	private boolean isLogin = false;
	private IotManager iotManager;
	
	/**
	 * initMenuListData fills this list once with 20 models whose indices run from 1 to 20.
	 * recvHandler and showMenuView both find the current menu by comparing getIndex with
	 * curMenuType.
	 */
	private List<OvenMenuModel> menuListData = new ArrayList<OvenMenuModel>();
	private OvenMenuAdapter menuAdapter;

	/**
	 * Becomes nonzero only when onLiveStatus gets a nonnegative handle. While it is 0, onClick
	 * ignores every key and recvData drops every packet. offLine, reloginHandle and mHandler set
	 * it back to 0.
	 */
	private int online;
	
	//程序控制的变量
	private boolean onoff = false;// 开关机状态
	private boolean isZd = false;// 电机是否在转动
	private int speedTab = 0;// 风机调速:1,2,3 0速度
	private boolean isStart = false;// 是否开始工作按钮
	/**
	 * Becomes true after the preset popup's Done and is not reset by offLine. While it is true,
	 * the time popup leaves the countdown readout alone.
	 */
	private boolean isPreset = false;//是否设置计时器
	/**
	 * True selects the Fahrenheit tables and icons. Every status frame sets it from code4 bit 7,
	 * and the temperature popup and the menu selection read it.
	 */
	private boolean isCF = false;// 摄氏度还是华氏度
	
	/**
	 * recvHandler clears and recomputes all of these flags from every status frame, and onClick
	 * checks them before sending. They start false, so no key except power can act before the
	 * first frame arrives.
	 */
	private boolean isOptZd = false;//同步电机是否可以操作
	private boolean isOptPreset = false;//预约菜单是否可以操作
	private boolean isOptSpeed = false;//风机是否可以操作
	private boolean isOptMenu = false;//菜单是否可以操作
	private boolean isOptStart = false;//开始工作是否可以操作
	private boolean isOptOnoff = false;//开关是否可以操作
	private boolean isOptTime = false;//定时设置是否可以操作
	private boolean isOptTemper = false;//温度设置是否可以操作
	
	/**
	 * Holds the low five bits of status byte 4, so 0 to 31. The value 0 matches none of the menu
	 * models.
	 */
	private int curMenuType = 0x00;//当前菜单

	/**
	 * Hold the last preset value, as hours or minutes depending on the frame's unit bit or the
	 * popup's choice. showPresetTimeSetWindow uses them as the starting wheel positions.
	 */
	private int preset_hour,preset_min;
	/**
	 * p_hour holds labels for 0 to 12 and p_min for 0 to 90, built in initMenuListData. Each array
	 * position equals the number that is sent.
	 */
	private String[] p_hour = new String[13];
	private String[] p_min = new String[91];
	
	private int min = 0;
	/**
	 * Holds minute labels 0 to 60 for the single wheel of showTimeSetWindow.
	 */
	private String[] w_min = new String[61];
	
	/**
	 * Holds an index into the temperature tables, not degrees. recvHandler stores the frame value
	 * minus 3, clamped at 0. showTemperSetWindow starts its wheel here and writes the chosen index
	 * back.
	 */
	private int temper = 0;//温度
	/**
	 * cTemper has 23 entries from 30 to 250 in steps of 10, so index i means (i+3)*10 degrees.
	 * fTemper has 21 entries with no such formula. The tables ending in 1 hold the same numbers
	 * without the unit, for parsing and for the string lookup in the menu selection.
	 */
	private String[] cTemper = new String[]{"30℃","40℃","50℃","60℃","70℃","80℃","90℃","100℃","110℃","120℃","130℃","140℃","150℃","160℃","170℃","180℃","190℃","200℃","210℃","220℃","230℃","240℃","250℃"};
	private String[] fTemper = new String[]{"90℉","100℉","120℉","140℉","160℉","180℉","200℉","210℉","230℉","250℉","270℉","290℉","300℉","320℉","340℉","360℉","380℉","390℉","410℉","430℉","450℉"};
	private String[] cTemper1 = new String[]{"30","40","50","60","70","80","90","100","110","120","130","140","150","160","170","180","190","200","210","220","230","240","250"};
	private String[] fTemper1 = new String[]{"90","100","120","140","160","180","200","210","230","250","270","290","300","320","340","360","380","390","410","430","450"};
	
	//动画
	private AnimationDrawable zdAnimationDrawable;
	/**
	 * Each field keeps the AnimationDrawable last started, so the stop methods can halt it before
	 * the view's image is replaced. Both stay null until the first start.
	 */
	private AnimationDrawable speedAnimationDrawable;
	
	/**
	 * Decodes one 8-byte status frame posted by recvData and rebuilds the screen and control state
	 * from it. Nothing happens unless byte 0 is 0x71 and byte 7 is 0x5A. The blocks run in a fixed
	 * order, and several write the same views or fields, so the later block wins. For example, the
	 * unit icons are set again from code4 bit 7, and isZd is overwritten by code5 bits 5 and 4.
	 */
	private Handler recvHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			byte[] buffer = (byte[]) msg.obj;
			// Bytes 1 to 6 are widened to 0..255 so the bit masks and hex logging see unsigned
			// values. Bytes 0 and 7 stay signed, which still compares equal to 0x71 and 0x5A
			// because both are below 0x80.
			byte code0 = buffer[0];
			int code1 = getUnsignedValue(buffer[1]);
			int code2 = getUnsignedValue(buffer[2]);
			int code3 = getUnsignedValue(buffer[3]);
			int code4 = getUnsignedValue(buffer[4]);
			int code5 = getUnsignedValue(buffer[5]);
			int code6 = getUnsignedValue(buffer[6]);
			byte code7 = buffer[7];

			DBLog.sysout("/--------------Start解析数据----------------------/");
			DBLog.sysout("----code0=="+Integer.toHexString(code0));
			DBLog.sysout("----code1=="+Integer.toHexString(code1));
			DBLog.sysout("----code2=="+Integer.toHexString(code2));
			DBLog.sysout("----code3=="+Integer.toHexString(code3));
			DBLog.sysout("----code4=="+Integer.toHexString(code4));
			DBLog.sysout("----code5=="+Integer.toHexString(code5));
			DBLog.sysout("----code6=="+Integer.toHexString(code6));
			DBLog.sysout("----code7=="+Integer.toHexString(code7));

			int resid = R.drawable.oven_wd0;//温度背景图轮休图片
			
			if((code0 == 0x71)&&(code7 == 0x5A)){
			//显示温度,开关机时显示000不显示温度，风速，定时等
				if((code5&0x01) == 0x01){
					DBLog.sysout("Oven-----------不显示温度,温度显示的三个000灭掉，不显示任何数字-------");
					showTemperNumView(0);
					resid = getWdResId(0);
					wd_bg_item.setBackgroundResource(resid);
				}else{
					// With code4 bit 7 set, the low five bits of code1 are a Fahrenheit table
					// position plus 3. Example: bits 18 give temper 15, which shows fTemper1[15] =
					// 360 with background wd20 (18 + 2). A position below 0 or past the table
					// shows 000 instead of indexing out of range.
					if((code4&0x80) == 0x80){
						int code1_buffer = (code1&0x1f);//取出bit0到bit4的值,然后在算法转换成10进制
						DBLog.sysout("Oven-----------温度==="+code1_buffer);
						temper = (code1_buffer-3);
						if(temper < 0){
							temper = 0;
						}
						c_itme.setImageResource(R.drawable.oven_c_normal);
						f_item.setImageResource(R.drawable.oven_f_pressed);
						isCF = true;
						if((code1_buffer-3)<0 || (code1_buffer-3)>=fTemper1.length){
							showTemperNumView(0);
						}else{
							showTemperNumView(Integer.parseInt(fTemper1[code1_buffer-3]));
						}
						resid = getWdResId(code1_buffer+2);
						wd_bg_item.setBackgroundResource(resid);
					}else{
						// Otherwise the same five bits are degrees divided by ten. Example: 18
						// shows 180, sets temper to 15 (the cTemper index of 180) and selects
						// background wd18.
						int code1_buffer = (code1&0x1f);//取出bit0到bit4的值,然后在算法转换成10进制
						DBLog.sysout("Oven-----------温度==="+code1_buffer);
						temper = (code1_buffer-3);
						if(temper < 0){
							temper = 0;
						}
						//温度显示摄氏度
						c_itme.setImageResource(R.drawable.oven_c_pressed);
						f_item.setImageResource(R.drawable.oven_f_normal);
						isCF = false;
						
						showTemperNumView(code1_buffer*10);
						resid = getWdResId(code1_buffer);
						wd_bg_item.setBackgroundResource(resid);
					}
					
				}
			
			//显示小时或者分钟类型
			int time_type = 0;// 时间类型 1:h  0:m
			// Bit 5 of code1 gives the unit of the countdown in code2: set means hours, clear
			// means minutes. time_type then decides which preset field receives the value.
			if((code1&0x20) == 0x20){
				time_type_item.setImageResource(R.drawable.oven_h_icon);
				time_type = 1;
			}else{
				time_type_item.setImageResource(R.drawable.oven_m_icon);
				time_type = 0;
			}
			
			//显示同步电机
				if((code1&0x80) == 0x80){
					isZd = true;
					//开启电机转动
					startZdAnimation();
					DBLog.sysout("Oven 代表电机转动------------isZd====="+isZd);
				}else{
					isZd = false;
					//停止电机
					stopZdAnimation();
					DBLog.sysout("Oven代表电机不转动------------isZd====="+isZd);
				}
			
				//预约倒计时时间的值
				int code2_buffer = (code2&0x7f);//取出bit0到bit6的值,然后在算法转换成10进制
				showPresetTimeNumView(code2_buffer);
				
				if(time_type == 1){
					preset_hour = code2_buffer;
				}else{
					preset_min = code2_buffer;
				}
				
				//显示菜单类型
				int code4_buffer = (code4&0x1f);//取出bit4到bit0的值,然后在算法转换成10进制
				curMenuType = code4_buffer;
				DBLog.sysout("Oven 菜单-----------------"+curMenuType+"---------curMenuType="+curMenuType);
				OvenMenuModel menuModel = null;
				for(OvenMenuModel m : menuListData){
					if(m.getIndex() == curMenuType){
						menuModel = m;
						break;
					}
				}
				if(menuModel != null){
					type_item.setImageResource(menuModel.getType_res_id());
				}else{
					type_item.setImageResource(R.drawable.oven_type_1);
				}
				
				//显示温度单位
				if((code4&0x80) == 0x80){
					c_itme.setImageResource(R.drawable.oven_c_normal);
					f_item.setImageResource(R.drawable.oven_f_pressed);
					isCF = true;
				}else{
					c_itme.setImageResource(R.drawable.oven_c_pressed);
					f_item.setImageResource(R.drawable.oven_f_normal);
					isCF = false;
				}
				
				//显示风机调速
				if((code5&0x01) == 0x01){
					DBLog.sysout("------不显示风速,风速显示的二个00灭掉，不显示任何数字------------");
					speed_level_item.setImageResource(R.drawable.o0);
					speedTab = 0;
				}else{
						if((code4&0x40) == 0x40){
							if((code4&0x20) == 0x20){
								speedTab = 3;
							}else{
								speedTab = 2;
							}
						}else{
							if((code4&0x20) == 0x20){
								speedTab = 1;
							}else{
								speedTab = 0;
							}
						}
				}
				DBLog.sysout("Oven 风速-------------speedTab====="+speedTab);
				showSpeedLevel();
				
				//机器是否在工作中
				if((code5&0x80) == 0x80){
					isStart = true;
					start_item.setBackgroundResource(R.drawable.oven_start_normal);
					if(speedTab == 0){
						stopSpeedAnimation();
					}else{
						startSpeedAnimation();
					}
					DBLog.sysout("Oven机器工作状态------------isStart =="+isStart);
				}else{
					start_item.setBackgroundResource(R.drawable.oven_start_pressed);
					isStart = false;
					stopSpeedAnimation();
					DBLog.sysout("Oven机器未工作状态------------isStart=="+isStart);
				}
				
				//风机是否转动
				if((code5&0x40) == 0x40){
					DBLog.sysout("-----------风机工作中---------");
				}else{
					DBLog.sysout("-----------风机暂停中---------");
					stopSpeedAnimation();
				}
				
				//同步电机是否转动
				if((code5&0x20) == 0x20){
					isZd = true;
					zd_item.setImageResource(R.drawable.oven_zd0);
					DBLog.sysout("Oven同步电机开------------isZd=="+isZd);
					if((code5&0x10) == 0x10){
						//开启电机转动
						isZd = true;
						startZdAnimation();
						DBLog.sysout("Oven同步电机工作中------------isZd=="+isZd);
					}else{
						//停止电机
						isZd = false;
						zd_item.setImageResource(R.drawable.oven_zd0);
						DBLog.sysout("Oven同步电机暂停中------------isZd=="+isZd);
					}
				}else{
					isZd = false;
					zd_item.setImageResource(R.drawable.oven_zd_close);
					DBLog.sysout("Oven同步电机关------------isZd=="+isZd);
				}
				
				//开关机状态
				if((code3&0x40) == 0x40){
					onoff = true;
					onoff_item.setImageResource(R.drawable.oven_onoff_noraml);
					time_set_item.setImageResource(R.drawable.oven_time_set_selector);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_selector);
					DBLog.sysout("Oven 开机-------------onoff====="+onoff);
				}else{
					onoff = false;
					onoff_item.setImageResource(R.drawable.oven_onoff_pressed);
					time_set_item.setImageResource(R.drawable.oven_time_pressed);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_pressed);
					DBLog.sysout("Oven 关机-------------onoff====="+onoff);
				}
				//先重置各按键的可操作状态
				isOptZd = false;
				isOptPreset = false;
				isOptSpeed = false;
				isOptMenu = false;
				isOptStart = false;
				isOptOnoff = false;
				isOptTime = false;
				isOptTemper = false;
				
				//开关机状态按键是否可以点击
				if((code3&0x40) == 0x40){
					DBLog.sysout("-----------Oven开机状态-----------");
					//同步电机
					isOptZd = true;
					isOptStart = true;
					DBLog.sysout("-----------Oven开机状态1-----------isOptZd=="+isOptZd);
					DBLog.sysout("-----------Oven开机状态2-----------isOptStart=="+isOptStart);
					//炉头是否被掀起(bit7为0表示未掀起)
					if((code3&0x80) == 0x00){
						isOptMenu = true;
						DBLog.sysout("-----------Oven炉头未掀起3-----------isOptMenu=="+isOptMenu);
						if((code5&0x80) == 0x00){ //是否在工作
							DBLog.sysout("-----------Oven炉头未掀起-----------(code5&0x80)==0x00");
							//是否是未选择菜单
							int code5_buffer = (code5&0x0c);
							DBLog.sysout("-----------Oven开机状态5未选择菜单-----------code5_buffer=="+code5_buffer);
							if(code5_buffer == 0x00){//bit3与bit2的值都为0
								isOptPreset = true;
								DBLog.sysout("-----------Oven开机状态6未选择菜单-----------isOptPreset=="+"s"+isOptPreset);
							}
							
						}
						//是否有预约
						if((code1&0x40) == 0x40){//有预约
							DBLog.sysout("-----------Oven开机状态4有预约-----------");
							//取出bit0到bit4的值(0x00:表示未选择菜单，后面不用判断)
							if((code4&0x1f) != 0x00){
								DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------");
								isOptSpeed = true;
								isOptTime = true;
								isOptTemper = true;
								DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptSpeed=="+isOptSpeed);
								DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptTime=="+isOptTime);
								DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptTemper=="+isOptTemper);
							}
						}else{
							DBLog.sysout("-----------Oven开机状态4没有预约-----------");
							isOptSpeed = true;
							isOptTime = true;
							isOptTemper = true;
							DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptSpeed=="+isOptSpeed);
							DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptTime=="+isOptTime);
							DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptTemper=="+isOptTemper);
						}//end 无预约
						
					}else{//掀起
						DBLog.sysout("-----------Oven炉头掀起-----------");
					}//end 掀起
					
				}//end 开关机状态
				
				//开关机键是否可以点击
				if((code3&0x80) == 0x80){
					DBLog.sysout("-----------Oven炉头掀起-----------isOptOnoff=="+isOptOnoff);
				}else{
					//炉头未掀起
					isOptOnoff = true;
					DBLog.sysout("-----------Oven炉头未掀起-----------isOptOnoff=="+isOptOnoff);
				}
				
				//不显示风速时风机、定时、温度都不能操作
				if((code5&0x01) == 0x01){
					isOptSpeed = false;
					isOptTime = false;
					isOptTemper = false;
				}
				//bit3置位时定时区显示E1
				if((code5&0x08) == 0x08){
					time_type_item.setVisibility(View.GONE);
					c1_item.setImageResource(R.drawable.oe);
					c0_item.setImageResource(R.drawable.o1);
				}else{
					time_type_item.setVisibility(View.VISIBLE);
				}
				//bit2置位时定时区显示E2
				if((code5&0x04) == 0x04){
					time_type_item.setVisibility(View.GONE);
					c1_item.setImageResource(R.drawable.oe);
					c0_item.setImageResource(R.drawable.o2);
				}else if((code5&0x08) == 0x00){
					time_type_item.setVisibility(View.VISIBLE);
				}
				
			}
			DBLog.sysout("/--------------End解析数据----------------------/");
		}
		
	};
	
	/**
	 * Runs after clickEvent reports a nonnegative result, with the key id in arg1. It flips the
	 * local state and images for that key before the next status frame arrives. The level cycles 0
	 * → 1 → 2 → 3 → 1, matching what onClick sent. Other ids, such as the popup Done and menu
	 * grid, are ignored.
	 */
	private Handler eventHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			
			if(event_id == R.id.onoff_item){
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
			}else if(event_id == R.id.zd_item){
				if(!isZd){
					isZd = true;
					//启动动画
					startZdAnimation();
				}else{
					isZd = false;
					//停止动画
					stopZdAnimation();
				}
			}else if(event_id == R.id.speed_item){
				if(speedTab == 0){
					speedTab = 1;
				}else if(speedTab == 1){
					speedTab = 2;
				}else if(speedTab == 2){
					speedTab = 3;
				}else if(speedTab == 3){
					speedTab = 1;
				}
				showSpeedLevel();
				
			}else if(event_id == R.id.start_item){
				if(!isStart){
					isStart = true;
					start_item.setBackgroundResource(R.drawable.oven_start_normal);
					
				}else{
					isStart = false;
					start_item.setBackgroundResource(R.drawable.oven_start_pressed);
				}
			}
		};
	};
	
	/**
	 * reLogin posts here to show the connecting text and set online to 0 on the handler's thread.
	 */
	private Handler reloginHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			online = 0;
			status_item.setText(getStringText(R.string.status_connecting_lable));
		};
	};
	
	private HeartRunnable heartRunnable = new HeartRunnable();
	/**
	 * Carries no logic of its own and only schedules HeartRunnable, so removeCallbacks on it stops
	 * the heartbeat.
	 */
	private Handler heartHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Message 0 shows offline and message 1 shows a password error, and both then run offLine.
	 * recvData, sendCmdResult and onLiveStatus post here.
	 */
	private Handler offlineHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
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
	 * Posted 5 s after a failed login that followed a network change. It clears isNetworkChange
	 * before logging in again, so a second failure goes to offLine instead of retrying.
	 */
	private Handler onReLoginHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			WifiElectricOvenActivity1.this.isLogin=true;
			WifiElectricOvenActivity1.this.iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		};
	};
	
	/**
	 * Only sets the online text. onLiveStatus posts it 1 s after a successful login, and recvData
	 * posts it on a 0x0108 packet while isLogin is true.
	 */
	private Handler onlineHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		
			status_item.setText(getStringText(R.string.status_online_lable));
		};
	};
	
	
	
	/**
	 * Message 0 shows no network and goes offline. Message 2, posted 3 s after a connectivity
	 * change, goes offline and schedules message 3 for 3 s later, which logs in again. The old
	 * session is therefore ended before the new login is requested.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				online = 0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			}else if(msg.what == 2){
				DBLog.sysout("----------重新登录---------------");
				offLine();
				sendEmptyMessageDelayed(3, 3000);
			}else if(msg.what == 3){
				// This runs 3 s after message 2, which came 3 s after the change, then clears
				// isConnection so the next network change can trigger again.
				isConnection = false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				WifiElectricOvenActivity1.this.isLogin=true;
				WifiElectricOvenActivity1.this.iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
			}
		};
	};
	/**
	 * 设备句柄
	 */
	 private int  deviceHandle;
	 /**
	  * The receiver sets this when it starts a reconnect, and onLiveStatus or onReLoginHandler
	  * clears it. While it is true, a successful login delays the first heartbeat by 3 s instead
	  * of 1 s, and a failed login is retried once after 5 s.
	  */
	 private boolean isNetworkChange=false;
	 private boolean isConnection = false;
	 /**
	  * Restarts the login when connectivity changes. isConnection blocks repeat triggers until
	  * mHandler's message 3 resets it, 6 s later.
	  */
	 public class NetWorkChangeReveiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Queries the connectivity service on each broadcast instead of reading the intent
				// extras. Wi-Fi is checked before mobile. With neither connected, mHandler goes
				// offline at once.
				synchronized (obj) {
					if(isFrist){
						isFrist = false;
					}else{
						connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						if(wifiNet.isConnected()) {
							if(!isConnection) {
								DBLog.sysout("---------UI切换网络WIFI—---------");
								isConnection=true;
								iotManager.networkChange();
								status_item.setText(getStringText(R.string.status_connecting_lable));
								mHandler.sendEmptyMessageDelayed(2, 3000);
								isNetworkChange=true;
							}
						}else if(mobileNet != null && mobileNet.isConnected()) {
							if(!isConnection) {
								DBLog.sysout("---------UI切换网络4G—---------");
								isConnection=true;
								iotManager.networkChange();
								status_item.setText(getStringText(R.string.status_connecting_lable));
								mHandler.sendEmptyMessageDelayed(2, 3000);
								isNetworkChange=true;
								
							}
						}else{
							mHandler.sendEmptyMessage(0);
						}
					}
					
				}
			}
		}
	
	/**
	 * Used as the lock only in the receiver's onReceive.
	 */
	private Object obj=new Object();

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and menu tables are set up before the login. model is read from the "model" extra
		// before any iotManager call needs getDid. isLogin is set before the login so recvData can
		// turn a later 0x0108 packet into the online status.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_oven_screen);
		initHeaderView1();
		initActivity();
		initMenuListData();
		model = (DeviceModel)this.getIntent().getSerializableExtra("model");
		
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		isLogin = true;
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		// Set just before registerReceiver, so the receiver ignores its first delivery; a login
		// has already been started on the line above.
		isFrist = true;
		netWorkChangeReveiver=new NetWorkChangeReveiver();
		IntentFilter filter=new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkChangeReveiver, filter);
		
		
	}

	
	
	private void initMenuListData() {
		
		// Menu indices run from 1 to 20, so a curMenuType of 0 matches none of them.
		for(int i=0;i<20;i++){
			OvenMenuModel model = new OvenMenuModel(i+1,this);
			menuListData.add(model);
		}
		menuAdapter = new OvenMenuAdapter(this, menuListData);
		
		// Labels for 0 and 1 use the singular string and the rest use the plural one. Each array
		// position equals the number, and the wheels send their index as that value.
		for(int i=0;i<91;i++){
			if(i<2){
				p_min[i] = i+" "+getStringText(R.string.oven_preset_min_lable);
			}else{
				p_min[i] = i+" "+getStringText(R.string.oven_preset_mins_lable);
			}
		}
		for(int i=0;i<13;i++){
			if(i<2){
				p_hour[i] = i+" "+getStringText(R.string.oven_preset_hour_lable);
			}else{
				p_hour[i] = i+" "+getStringText(R.string.oven_preset_hours_lable);
			}
			
		}
		for(int i=0;i<61;i++){
			if(i<2){
				w_min[i] = i+" "+getStringText(R.string.oven_preset_min_lable);
			}else{
				w_min[i] = i+" "+getStringText(R.string.oven_preset_mins_lable);
			}
		}
	
		
		
	}



	@Override
	protected void onDestroy() {
		// Ends the device session with the handle from onLiveStatus, stops the heartbeat and
		// pending network and relogin messages, then unregisters the receiver added in onCreate.
		super.onDestroy();
		iotManager.exit(model.getDid(),deviceHandle,this);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeCallbacksAndMessages(null);
		onReLoginHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(netWorkChangeReveiver);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK closes this screen; requestCode is not checked. function starts
		// SetWifiActivity with request code 1 and passes on the same model.
		if(resultCode == RESULT_OK){
			finish();
		}
	}
	
	@Override
	protected void function() {
		Intent intent = new Intent(WifiElectricOvenActivity1.this,SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}
	
	private void initActivity() {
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
		wd_bg_item = (FrameLayout) findViewById(R.id.wd_bg_item);
		type_item = (ImageView) findViewById(R.id.type_item);
		zd_item = (ImageView) findViewById(R.id.zd_item);
		preset_item = (ImageView) findViewById(R.id.preset_item);
		speed_item = (ImageView) findViewById(R.id.speed_item);
		menu_item = (ImageView) findViewById(R.id.menu_item);
		start_item = (TextView) findViewById(R.id.start_item);
		onoff_item = (ImageView) findViewById(R.id.onoff_item);
		time_set_item = (ImageView) findViewById(R.id.time_set_item);
		temper_set_item = (ImageView) findViewById(R.id.temper_set_item);
		title_img_item = (ImageView) findViewById(R.id.title_img_item);
		
		
		// status_item, title_img_item and the display views get no listener, so onClick handles
		// only these eight keys.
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
	public void onClick(View arg0) {
		// Keys only send commands and change no local state here. The result arrives through
		// clickEvent and eventHandler, and the next status frame sets the real state. With online
		// at 0, every key is ignored.
		int id = arg0.getId();
		
		// 处理直接发送数据的事件
		if(online != 0){
		
		// The power key is handled even while off. It sends on or off according to the current
		// onoff value, if isOptOnoff allows it.
		if(id == R.id.onoff_item){
			if(!isOptOnoff){
				return;
			}
			if(!onoff){
				byte[] data = sendCmd(on);
				iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);
			}else{
				byte[] data = sendCmd(off);
				iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);
			}
		}
		
		// Every other key needs the powered-on state and its isOpt flag from the last frame.
		if(onoff){// 开机状态
			
			
			if(id == R.id.zd_item){
				
				if(isOptZd){
					byte[] data = sendCmd(zd_set);
					iotManager.sendCmd(model.getDid(), data, R.id.zd_item);
				}
				
			}else if(id  == R.id.preset_item){
				if(isOptPreset){
					showPresetTimeSetWindow();
				}
				
			}else if(id == R.id.speed_item){
				
				if(isOptSpeed){
					
					// Byte 2 carries the next level: 0 sends 1, 1 sends 2, 2 sends 3, and 3 sends
					// 1. A level of 0 is therefore never sent from here.
					if(speedTab == 0){
						speed_set[2] = 0x01;
						byte[] data = sendCmd(speed_set);
						iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
					}else if(speedTab == 1){
						speed_set[2] = 0x02;
						byte[] data = sendCmd(speed_set);
						iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
					}else if(speedTab == 2){
						speed_set[2] = 0x03;
						byte[] data = sendCmd(speed_set);
						iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
					}else if(speedTab == 3){
						speed_set[2] = 0x01;
						byte[] data = sendCmd(speed_set);
						iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
					}
				}
				
			}else if(id == R.id.menu_item){
				// The menu opens only while not working, and showMenuView checks isStart again.
				if((!isStart)){
					if(isOptMenu){
						showMenuView();
					}
				}
				
			}else if(id == R.id.start_item){
				
				if(isOptStart){
					if(!isStart){//启动
						byte[] data = sendCmd(start_work);
						iotManager.sendCmd(model.getDid(), data, R.id.start_item);
					}else{//暂停
						byte[] data = sendCmd(pause_work);
						iotManager.sendCmd(model.getDid(), data, R.id.start_item);
					}
				}
				
			}else if(id == R.id.time_set_item){
				if(isOptTime){
					showTimeSetWindow();
				}
			}else if(id == R.id.temper_set_item){
				if(isOptTemper){
					showTemperSetWindow();
				}
			}}
		}
	}

	/**
	 * Marks the current menu with its normal image and every other menu with its pressed image,
	 * then shows the grid in a full-screen popup anchored to menu_item.
	 */
	private void showMenuView() {
		if(!isStart){
			for(OvenMenuModel m : menuListData){
				if(m.getIndex() == curMenuType){
					m.setNormalResId(curMenuType);
				}else{
					m.setPressedResId(m.getIndex());
				}
			}
			
			View view = LayoutInflater.from(this).inflate(R.layout.oven_menu_window, null);
			TextView back_item = (TextView) view.findViewById(R.id.cancel_item);
			GridView menu_gv_item = (GridView) view.findViewById(R.id.menu_gv_item);
			
			menu_gv_item.setAdapter(menuAdapter);
			
			editWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			editWindow.setFocusable(true);
			editWindow.setOutsideTouchable(true);
			editWindow.setBackgroundDrawable(new ColorDrawable(0));
			editWindow.showAtLocation(this.menu_item, Gravity.BOTTOM, 0, 0);
			
			back_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					editWindow.dismiss();
				}
			});
			
			menu_gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Choosing a menu sends its index in byte 2 of the menu frame. It then updates
					// curMenuType, the highlight and the display without waiting for a status
					// frame. Nothing is sent if work has started or the menu key was locked by a
					// frame since the popup opened.
					OvenMenuModel menuModel = (OvenMenuModel) arg0.getItemAtPosition(arg2);
					if(!isStart){
						if(isOptMenu){
								//只有炉头未掀起才能操作
								menu[2] = (byte) menuModel.getIndex();
								byte[] data = sendCmd(menu);
								iotManager.sendCmd(model.getDid(), data, R.id.menu_gv_item);
								
								//更新显示
								curMenuType = menuModel.getIndex();
								for(OvenMenuModel m : menuListData){
									if(m.getIndex() == curMenuType){
										m.setNormalResId(curMenuType);
									}else{
										m.setPressedResId(m.getIndex());
									}
								}
								menuAdapter.notifyDataSetChanged();
								
								// The display is filled from the chosen menu's defaults without
								// waiting for a frame. Example: Celsius 180 is found at
								// cTemper1[15] and gives background wd18; Fahrenheit 180 is found
								// at fTemper1[5] and gives wd10; a value not in the table leaves
								// wd0.
								int index = 0;
								int t = 0;
								if(isCF){
									preset_min = menuModel.getF_preset_time();
									t = menuModel.getfTemper();
									speedTab = menuModel.getF_speed_level();
									for(int i=0;i<fTemper1.length;i++){
										if(String.valueOf(t).equals(fTemper1[i])){
											index = i+5;
											break;
										}
									}
									
								}else{
									preset_min = menuModel.getC_preset_time();
									t = menuModel.getcTemper();
									speedTab = menuModel.getC_speed_level();
									for(int i=0;i<cTemper1.length;i++){
										if(String.valueOf(t).equals(cTemper1[i])){
											index = i+3;
											break;
										}
									}
								}
								
								type_item.setImageResource(menuModel.getType_res_id());
								//显示风速
								startSpeedAnimation();
								showSpeedLevel();
								//显示温度
								showTemperNumView(t);
								//显示轮休
								int resid = getWdResId(index);
								wd_bg_item.setBackgroundResource(resid);
								//显示定时
								showPresetTimeNumView(preset_min);
								//显示定时单位
								time_type_item.setImageResource(R.drawable.oven_m_icon);
						}
					}
					
				}
			});
		}
	}

	// 开始动画
	private void startSpeedAnimation() {
		System.out.println("-----------------开始执行动画--------------");
		// Stops the previous speed animation before loading the level's animation resource, so
		// only one runs at a time. recvHandler calls this only when speedTab is nonzero.
		if(speedAnimationDrawable != null){
			speedAnimationDrawable.stop();
		}
		if(speedTab == 1){
			speed_ani_item.setImageResource(R.drawable.speed_1_anim);
		}else if(speedTab == 2){
			speed_ani_item.setImageResource(R.drawable.speed_2_anim);
		}else if(speedTab == 3){
			speed_ani_item.setImageResource(R.drawable.speed_3_anim);
		}
		speedAnimationDrawable = (AnimationDrawable) speed_ani_item.getDrawable();
		speedAnimationDrawable.start();
	}
	/**
	 * Draws speedTab as a single digit; any value outside 1 to 3 shows 0.
	 */
	private void showSpeedLevel() {
		if(speedTab == 1){
			speed_level_item.setImageResource(R.drawable.o1);
			
		}else if(speedTab == 2){
			speed_level_item.setImageResource(R.drawable.o2);
			
		}else if(speedTab == 3){
			speed_level_item.setImageResource(R.drawable.o3);
			
		}else{
			speed_level_item.setImageResource(R.drawable.o0);
		}
		
	}
	// 结束动画
		private void stopSpeedAnimation() {
			System.out.println("----------结束动画------------");
			// Resets the fan view to the static oven_speed0 image. The null check covers the case
			// where no animation has been started yet.
			if(speedAnimationDrawable != null){
				speedAnimationDrawable.stop();
			}
			speed_ani_item.setImageResource(R.drawable.oven_speed0);
		}
	// 开始动画
	private void startZdAnimation() {
		// Loads the zd animation resource on every call and keeps its drawable so stopZdAnimation
		// can stop it.
		zd_item.setImageResource(R.drawable.oven_zd_anim);
		zdAnimationDrawable = (AnimationDrawable) zd_item.getDrawable();
		zdAnimationDrawable.start();
	}
	// 结束动画
		private void stopZdAnimation() {
			if(zdAnimationDrawable != null){
				zdAnimationDrawable.stop();
			}
			zd_item.setImageResource(R.drawable.oven_zd0);
		}
	/**
	 * 点击预约时间后执行的方法
	 */
	private void showPresetTimeSetWindow(){
		// Reuses the time-set layout with both wheels: hours 0 to 12 from p_hour and minutes 0 to
		// 90 from p_min, each starting at the last known preset value.
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		final WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
		
		
		ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<String>(this, p_hour);
		hourAdapter.setTextColor(this.getResources().getColor(R.color.color_black));
		hourAdapter.setTextSize(26);
		hour_item.setViewAdapter(hourAdapter);
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(preset_hour);
		
		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(this, p_min);
		minAdapter.setTextColor(this.getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(preset_min);
		
		
		editWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0));
		editWindow.showAtLocation(preset_item, Gravity.BOTTOM, 0, 0);
		
		// When a scroll on either wheel finishes, the other wheel is set back to 0, so only the
		// scrolled wheel stays nonzero.
		hour_item.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				min_item.setCurrentItem(0);
			}
		});
		min_item.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				hour_item.setCurrentItem(0);
			}
		});
		
		cancel_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(editWindow.isShowing()) editWindow.dismiss();
			}
		});
		
		done_item.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sends hours in byte 2 and minutes in byte 3. The readout then shows hours with
				// the h icon when they are nonzero, and otherwise minutes with the m icon.
				// Example: 0 h 45 min shows 45 with m.
				editWindow.dismiss();
				preset_hour = hour_item.getCurrentItem();
				preset_min = min_item.getCurrentItem();
				
				preset_set[2] = (byte) preset_hour;
				preset_set[3] = (byte) preset_min;
				byte[] data = sendCmd(preset_set);
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				isPreset = true;
				
				if(preset_hour > 0){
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
	 * 点击定时时间后执行的方法
	 */
	private void showTimeSetWindow(){
		
		// Hides the hour wheel and offers 0 to 60 minutes from w_min, always starting at 0.
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
		
		hour_item.setVisibility(View.GONE);
		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(this, w_min);
		minAdapter.setTextColor(this.getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(0);
		
		
		editWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0));
		editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);
		
		cancel_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(editWindow.isShowing()) editWindow.dismiss();
			}
		});
		
		done_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sends the minutes in byte 2 of time_set. The readout shows them only if no
				// preset has been set from this screen.
				editWindow.dismiss();
				min = min_item.getCurrentItem();
				time_set[2] = (byte) min;
				byte[] data = sendCmd(time_set);
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				if(!isPreset){
					showPresetTimeNumView(min);
					time_type_item.setImageResource(R.drawable.oven_m_icon);
				}
			}
		});
	}
	/**
	 * 点击温度设置时执行的方法
	 */
	private void showTemperSetWindow(){
		
		// The single wheel lists fTemper or cTemper, according to isCF, and starts at temper, the
		// current table index.
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
		
		hour_item.setVisibility(View.GONE);
		ArrayWheelAdapter<String> temperAdapter;
		if(isCF){
			temperAdapter = new ArrayWheelAdapter<String>(this, fTemper);
		}else{
			temperAdapter = new ArrayWheelAdapter<String>(this, cTemper);
		}
		temperAdapter.setTextColor(this.getResources().getColor(R.color.color_black));
		temperAdapter.setTextSize(26);
		min_item.setViewAdapter(temperAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(temper);
		
		
		editWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0));
		editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);
		
		cancel_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(editWindow.isShowing()) editWindow.dismiss();
			}
		});
		
		done_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				editWindow.dismiss(); 
				int  wdIndex = 0;
				// The wheel index becomes temper, and byte 2 gets (index+3)*10 in either unit, so
				// index 15 sends 180. The readout and background come from the active unit's
				// table: Celsius index 15 shows 180 with wd18, and Fahrenheit index 15 shows 360
				// with wd20, the same background recvHandler picks for that frame value.
				temper = min_item.getCurrentItem();
				DBLog.sysout("Oven--------temper =="+temper);
				int t = (temper+3)*10;
				DBLog.sysout("Oven--------t  =="+t);
                
				temper_set[2] = (byte) t;
				byte[] data = sendCmd(temper_set);
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				
				if(isCF){
					showTemperNumView(Integer.parseInt(fTemper1[temper]));
					wdIndex = temper+5;
				}else{
					showTemperNumView(Integer.parseInt(cTemper1[temper]));
					wdIndex = temper+3;
				}
				int resid = getWdResId(wdIndex);
				wd_bg_item.setBackgroundResource(resid);
			}
		});
		
	}

	
	/**
	 * Splits the value into three digit images t2, t1 and t0 with leading zeros: 5 gives 0 0 5, 45
	 * gives 0 4 5, and 180 gives 1 8 0. The value -1 blanks all three with oz. Other negative
	 * values fall into the first branch, where getTemperImg turns them into 0.
	 */
	private void showTemperNumView(int temper){
	
		if(temper == -1){
			t2_item.setImageResource(R.drawable.oz);
			t1_item.setImageResource(R.drawable.oz);
			t0_item.setImageResource(R.drawable.oz);
		}else{
			if(temper < 10){
				t2_item.setImageResource(R.drawable.o0);
				t1_item.setImageResource(R.drawable.o0);
				int resid = getTemperImg(temper);
				t0_item.setImageResource(resid);
			}else if((temper < 100) && (temper > 9)){
				t2_item.setImageResource(R.drawable.o0);
				String v =  String.valueOf(temper);
				String v1 = v.substring(0, 1);
				String v2 = v.substring(1, 2);
				int v11 = Integer.parseInt(v1);
				int v22 = Integer.parseInt(v2);
				int resid1 = getTemperImg(v11);
				t1_item.setImageResource(resid1);
				int resid2 = getTemperImg(v22);
				t0_item.setImageResource(resid2);
			}else if(temper > 99){
				String v =  String.valueOf(temper);
				String v1 = v.substring(0, 1);
				String v2 = v.substring(1, 2);
				String v3 = v.substring(2, 3);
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
	}
	
	/**
	 * Draws two digits, c1 and c0: 7 gives 0 7 and 45 gives 4 5. Longer numbers show only their
	 * first two characters, so 120 shows 12.
	 */
	private void showPresetTimeNumView(int time){
		if(time < 10){
			c1_item.setImageResource(R.drawable.o0);
			int resid = getTemperImg(time);
			c0_item.setImageResource(resid);
		}else {
			String v =  String.valueOf(time);
			String v1 = v.substring(0, 1);
			String v2 = v.substring(1, 2);
			int v11 = Integer.parseInt(v1);
			int v22 = Integer.parseInt(v2);
			int resid1 = getTemperImg(v11);
			c1_item.setImageResource(resid1);
			int resid2 = getTemperImg(v22);
			c0_item.setImageResource(resid2);
		}
		
	}
	
	/**
	 * Maps a digit 0 to 9 to its image; any other value gives the 0 image.
	 */
	private int getTemperImg(int num) {
		int i = R.drawable.o0;
		switch (num) {
		case 0:
			i = R.drawable.o0;
			break;
		case 1:
			i = R.drawable.o1;
			break;
		case 2:
			i = R.drawable.o2;
			break;
		case 3:
			i = R.drawable.o3;
			break;
		case 4:
			i = R.drawable.o4;
			break;
		case 5:
			i = R.drawable.o5;
			break;
		case 6:
			i = R.drawable.o6;
			break;
		case 7:
			i = R.drawable.o7;
			break;
		case 8:
			i = R.drawable.o8;
			break;
		case 9:
			i = R.drawable.o9;
			break;
		default:
			break;
		}
		return i;
	}

	/**
	 * Maps 0 to 25 to the matching wd background; any other value, including a negative one, gives
	 * wd0.
	 */
	private int getWdResId(int wd) {
		int resid;
		if (wd == 0) {
			resid = R.drawable.oven_wd0;
		} else if (wd == 1) {
			resid = R.drawable.oven_wd1;
		} else if (wd == 2) {
			resid = R.drawable.oven_wd2;
		} else if (wd == 3) {
			resid = R.drawable.oven_wd3;
		} else if (wd == 4) {
			resid = R.drawable.oven_wd4;
		} else if (wd == 5) {
			resid = R.drawable.oven_wd5;
		} else if (wd == 6) {
			resid = R.drawable.oven_wd6;
		} else if (wd == 7) {
			resid = R.drawable.oven_wd7;
		} else if (wd == 8) {
			resid = R.drawable.oven_wd8;
		} else if (wd == 9) {
			resid = R.drawable.oven_wd9;
		} else if (wd == 10) {
			resid = R.drawable.oven_wd10;
		} else if (wd == 11) {
			resid = R.drawable.oven_wd11;
		} else if (wd == 12) {
			resid = R.drawable.oven_wd12;
		} else if (wd == 13) {
			resid = R.drawable.oven_wd13;
		} else if (wd == 14) {
			resid = R.drawable.oven_wd14;
		} else if (wd == 15) {
			resid = R.drawable.oven_wd15;
		} else if (wd == 16) {
			resid = R.drawable.oven_wd16;
		} else if (wd == 17) {
			resid = R.drawable.oven_wd17;
		} else if (wd == 18) {
			resid = R.drawable.oven_wd18;
		} else if (wd == 19) {
			resid = R.drawable.oven_wd19;
		} else if (wd == 20) {
			resid = R.drawable.oven_wd20;
		} else if (wd == 21) {
			resid = R.drawable.oven_wd21;
		} else if (wd == 22) {
			resid = R.drawable.oven_wd22;
		} else if (wd == 23) {
			resid = R.drawable.oven_wd23;
		} else if (wd == 24) {
			resid = R.drawable.oven_wd24;
		} else if (wd == 25) {
			resid = R.drawable.oven_wd25;
		} else {
			resid = R.drawable.oven_wd0;
		}
		return resid;
	}

	/**
	 * 发送命令回调,可以判断界面是否能操作
	 */
	@Override
	public void clickEvent(int deviceHandler, int event_id) {
		// sendCmdResult first sends known negative codes to offline. Only a nonnegative result
		// posts the key id to eventHandler, as both arg1 and arg2, so the view toggles only after
		// a successful send.
		sendCmdResult(deviceHandler);
		if(deviceHandler>=0){
			Message msg = eventHandler.obtainMessage(0, event_id, event_id);
			eventHandler.sendMessage(msg);
		}
	}
	
/**
 * Stops the heartbeat, tells iotManager the device is offline with deviceHandle, and resets
 * online, level, zd, power, work state and every digit to 0. The status text is left to the
 * caller. isOpt flags keep their last values, but with online at 0 onClick ignores keys anyway.
 */
private void offLine(){
	heartHandler.removeMessages(0);
	heartHandler.removeCallbacks(heartRunnable);
	heartHandler.removeMessages(1);
	iotManager.offline(model.getDid(), deviceHandle);
	online = 0;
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
	@Override
	public void onLiveStatus(int deviceHandler) {
		// The handle is stored first, so offLine and onDestroy use it even after a failure. With
		// neither Wi-Fi nor mobile connected, mHandler goes offline whatever the result. A
		// nonnegative handle marks the screen online and starts the heartbeat. A wrong-password
		// code is reported as such. Any other failure is retried through onReLoginHandler after a
		// network change, and otherwise goes offline.
		deviceHandle=deviceHandler;
		connectivityManager=(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if(!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())) {
			mHandler.sendEmptyMessage(0);
		}else{
			if(deviceHandler>=0) {
				DBLog.sysout("------------登录成功-----------------");
				online=1;
				onlineHandler.sendEmptyMessageDelayed(0, 1000);
				if(isNetworkChange){
					heartHandler.postDelayed(heartRunnable, 3000);
				}else{
					heartHandler.postDelayed(heartRunnable, 1000);
				}
				isNetworkChange=false;
			}else if(deviceHandler==IotManager.LOGIN_WRONG_PASSWORD){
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
	}

	@Override
	public void reLogin() {
		// Shows the connecting state, stops the heartbeat and logs out, then waits 1 s on the
		// calling thread before logging in again. online stays 0 until onLiveStatus reports
		// success.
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
	
	@Override
	public void recvData(byte[] recData) {
		// Packets are dropped while online is 0. The header is four 2-byte fields (start, cmd,
		// len, end) read with bytesToShort, followed by 16 skipped bytes, so the payload begins at
		// offset 24. Packets whose markers are not 0x415A and 0x750A are dropped.
		if(online != 0){
			if(recData == null || recData.length < HEADER_LENGTH){
				return;
			}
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
			index += 16;
			
			if((start==0x415A)&&(end==0x750A)){
				// For heartbeat, login and control replies, the first payload byte is a status: a
				// negative value means offline, and for login -2 means a wrong password. Each
				// length check returns before the copy if that byte is missing.
				if(cmd == CMD_HEART){
					if(recData.length < index + 1){
						return;
					}
					byte[] params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					if(params[0] < 0){
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == CMD_LOGIN){
					if(recData.length < index + 1){
						return;
					}
					byte[] params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					
					DBLog.sysout("params == "+params[0]);
					
					if(params[0] == -2){
						offlineHandler.sendEmptyMessage(1);
					}else if(params[0] < 0){
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == CMD_CONTROL){
					if(recData.length < index + 1){
						return;
					}
					byte[] params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					
					DBLog.sysout("params == "+params[0]);
					
					if(params[0] < 0){
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == CMD_SET_WIFI){
					if(recData.length < index + 32){
						return;
					}
					byte[] params = new byte[32];
					System.arraycopy(recData, index, params, 0, 32);
					String devName = new String(params);
				}else if(cmd==0x0108){
					if(isLogin){
						isLogin = false;
						onlineHandler.sendEmptyMessage(0);
					} 
				}
				// An 8-byte payload of a 0x0108 or 0x0107 packet is a status frame. It is copied
				// and posted to recvHandler so the view updates run on the thread that created the
				// handler.
				if(len == 8 && recData.length >= index + 8){
					
					byte[] params = new byte[8];
					System.arraycopy(recData, index, params, 0, 8);
					
					if(cmd == 0x0108 || cmd == 0x0107){
						Message msg = recvHandler.obtainMessage(0, params);
						recvHandler.sendMessage(msg);
					}
				}
				
			}else{
				return;
			}
		}
		
	}
	
	
	/**
	 * 发送命令回调,可以判断界面是否能操作
	 * 
	 * @param deviceHandler
	 */
	private void sendCmdResult(final int deviceHandler) {
		// Each listed negative code goes offline. -19 is ignored, as are nonnegative values and
		// any code not listed.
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
			// -19 不做处理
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
	
	private class HeartRunnable implements Runnable{
		public void run() {
			// Builds the heartbeat frame with sendHeartCmd and sends it with a fixed event id.
			byte[] buffer = sendHeartCmd();
			iotManager.sendHeartCmd(model.getDid(), buffer, 123456789);
			// Reschedules itself every 20 s until offLine, reLogin or onDestroy removes it.
			heartHandler.postDelayed(heartRunnable, 20000);
		}
	}

	

}
