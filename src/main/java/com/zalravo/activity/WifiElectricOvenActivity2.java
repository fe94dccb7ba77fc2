/*
 * Shows and controls a networked appliance with temperature, timer, fan-speed, menu and turning
 * settings, and keeps a login session to it open through IotManager. IotManager callbacks
 * (onLiveStatus, recvData, clickEvent, reLogin) hand their work to Handlers, which update the
 * views and the shared state fields. Each 8-byte status frame sets the digit images, icons and
 * animations, and it also rebuilds the isOpt* flags that gate the buttons. onClick sends 8-byte
 * command templates, or opens wheel and grid popups whose Done handlers send them. These sends
 * happen only while online is non-zero and, for every button except power, only while the device
 * reports power on. A connectivity receiver and a self-rescheduling 20-second heartbeat keep the
 * session alive, and the receiver logs in again after a network switch.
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
import android.view.ViewGroup.LayoutParams;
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
 * The activity is also the click listener for its eight buttons and the IotManager data listener.
 * It registers with IotManager in onCreate and releases the session through iotManager.exit in
 * onDestroy.
 */
public class WifiElectricOvenActivity2 extends BaseActivity implements View.OnClickListener, IotManager.IotDataChangeListener {
    //-----------------------------------------UI
    private TextView start_item, status_item;
    /**
     * t2, t1 and t0 show the hundreds, tens and units digit images of the temperature. c1 and c0
     * show the two digits of the time value.
     */
    private ImageView t2_item, t1_item, t0_item, c_itme, f_item
            , c1_item, c0_item, time_type_item, speed_ani_item, speed_level_item
            , type_item, menu_item, time_set_item, temper_set_item;
    private ImageView zd_item, speed_item, onoff_item, preset_item, title_img_item;
    private FrameLayout wd_bg_item;
    /**
     * Read again on each login result and each connectivity broadcast. It is only used to look up
     * the two NetworkInfo snapshots below.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Kept so stopZdAnimation can stop the drawable that startZdAnimation started.
     */
    private AnimationDrawable zdAnimationDrawable;
    /**
     * Kept between calls so startSpeedAnimation and stopSpeedAnimation can stop the previous
     * animation before the image changes.
     */
    private AnimationDrawable speedAnimationDrawable;

    /**
     * This can be null when the platform has no mobile network type, which is why both network
     * checks test it for null before use. wifiNet is used without that test.
     */
    private NetworkInfo mobileNet;
    private NetworkInfo wifiNet;
    //命令
    private byte[] on = {0x71, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A}
            , off = {0x71, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A}
            , temper_set = {0x71, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A}
            , time_set = {0x71, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A}
            , zd_set = {0x71, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A}
            , preset_set = {0x71, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A}
            , speed_set = {0x71, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A}
            , start_work = {0x71, 0x0a, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A}
            , pause_work = {0x71, 0x0a, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A}
            , menu = {0x71, 0x20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A};
    /**
     * Set true in onCreate just before the receiver is registered. The first onReceive clears it
     * and does nothing else.
     */
    private boolean isFrist = false;
    private NetWorkChangeReveiver netWorkChangeReveiver;
    /**
     * Set just before each login call. The first 0x0108 frame in recvData clears it and posts the
     * online status, so that status is shown once per login.
     */
    private boolean isLogin = false;
    /**
     * Holds whichever popup was opened last. Each show method replaces it, and its Done and Cancel
     * handlers dismiss the current one.
     */
    private PopupWindow editWindow;
    /**
     * Filled once in initMenuListData with 20 entries indexed 1 to 20. Status frames and grid
     * clicks find an entry by getIndex, not by list position.
     */
    private List<OvenMenuModel> menuListData = new ArrayList<OvenMenuModel>();
    /**
     * Shares menuListData with the grid. notifyDataSetChanged is called after the normal and
     * pressed images are reassigned.
     */
    private OvenMenuAdapter menuAdapter;
    /**
     * onoff, isZd, speedTab and isStart mirror the last status frame. eventHandler also toggles
     * them after a command callback, and offLine resets them.
     */
    private boolean onoff = false;//是否开机
    private boolean isZd = false;//是否转动
    /**
     * Ranges from 0 to 3. With 0, showSpeedLevel shows o0 and the fan animation is stopped.
     */
    private int speedTab = 0;
    private boolean isStart = false;//是否开始工作
    private boolean isPreset = false;//预定
    /**
     * True means Fahrenheit. It chooses the picker labels, the menu temperature fields and the
     * background offset.
     */
    private boolean isCF = false;//是否华氏
    //-----------------------------------
    private boolean isOptZd = false
            , isOptPreset = false
            , isOptSpeed = false
            , isOptMenu = false
            , isOptStart = false
            , isOptOnoff = false
            , isOptTime = false
            , isOptTemper = false;
    /**
     * Holds the low five bits of code4 from the last frame, or the index of the last picked menu
     * entry. A value of 0 matches no entry because entries start at 1.
     */
    private int curMenuType = 0;
    //-----------网络设置
    private IotManager iotManager;
    /**
     * 0 means offline, and while it is 0 onClick and recvData ignore all input. Only a successful
     * login in onLiveStatus sets it to 1.
     */
    private int online;
    /**
     * The handle from the last onLiveStatus. It is passed back to iotManager.offline and
     * iotManager.exit.
     */
    private int deviceHandle;
    //**************************************************定时、温度
    private String[] p_hour = new String[13], p_min = new String[91];
    /**
     * Filled from status frames, from the preset popup, and preset_min also from a menu pick. They
     * are the starting positions of the preset wheels.
     */
    private int preset_hour, preset_min;
    /**
     * Labels for the cooking-time wheel, covering 0 to 60 minutes.
     */
    private String[] w_min = new String[61];
    /**
     * The last minute value sent from the time popup. offLine resets it to 0.
     */
    private int min = 0;
    /**
     * An index into cTemper or fTemper, not a number of degrees. For example, index 15 is 180℃.
     * The temperature wheel opens at this index.
     */
    private int temper = 0;
    /**
     * There are 23 entries from 30 to 250 in steps of 10, so entry i is (i + 3) * 10 degrees. The
     * temperature Done handler and recvHandler both rely on this rule.
     */
    private String[] cTemper = new String[]{"30℃", "40℃", "50℃", "60℃", "70℃", "80℃", "90℃"
            , "100℃", "110℃", "120℃", "130℃", "140℃", "150℃", "160℃", "170℃", "180℃", "190℃"
            , "200℃", "210℃", "220℃", "230℃", "240℃", "250℃",};

    /**
     * There are 21 entries with uneven steps. The wheel shows these instead of cTemper when isCF
     * is set.
     */
    private String[] fTemper = new String[]{"90℉", "100℉", "120℉", "140℉", "160℉", "180℉", "200℉"
            , "210℉", "230℉", "250℉", "270℉", "290℉", "300℉", "320℉", "340℉", "360℉", "380℉"
            , "390℉", "410℉", "430℉", "450℉",};

    /**
     * The same values as cTemper without the unit. They are parsed to ints for the digit images
     * and matched as strings against menu temperatures.
     */
    private String[] cTemper1 = new String[]{"30", "40", "50", "60", "70", "80", "90"
            , "100", "110", "120", "130", "140", "150", "160", "170", "180", "190"
            , "200", "210", "220", "230", "240", "250",};
    /**
     * The same values as fTemper without the unit, used the same way as cTemper1.
     */
    private String[] fTemper1 = new String[]{"90", "100", "120", "140", "160", "180", "200"
            , "210", "230", "250", "270", "290", "300", "320", "340", "360", "380"
            , "390", "410", "430", "450",};
    //**************************************************

    //--------------------------------------------心跳
    private Handler heartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles no messages itself. heartHandler only carries heartRunnable posts, which
            // offLine, reLogin and onDestroy remove.
            super.handleMessage(msg);
        }
    };
    /**
     * what 0 shows the offline status and what 1 shows the wrong-password status, and both then
     * reset the screen through offLine. recvData, sendCmdResult and onLiveStatus post here so that
     * the view changes run on this handler's thread.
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
     * Posted 5 s after a failed login that followed a network change. Clearing isNetworkChange
     * first means a second failure goes straight to offLine in onLiveStatus instead of retrying
     * again.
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
     * Posted 1 s after a successful login and again on the first 0x0108 frame after a login call.
     */
    private Handler onlineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            status_item.setText(getStringText(R.string.status_online_lable));
        }
    };
    /**
     * what 0 means no network and goes offline. what 2 is posted 3 s after a connectivity change;
     * it goes offline, and what 3 logs in again 3 s later. Clearing isConnection lets the next
     * connectivity broadcast start another switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0)//没有网络
            {
                online = 0;
                status_item.setText(getStringText(R.string.status_no_net_lable));
                offLine();
            } else if (msg.what == 2) {
                DBLog.sysout("----------重新登录---------------");
                offLine();
                // Waits 3 s after the session is taken offline before what 3 logs in again.
                sendEmptyMessageDelayed(3, 3000);
            } else if (msg.what == 3) {
                isConnection = false;
                status_item.setText(getStringText(R.string.status_connecting_lable));
                isLogin = true;
                iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
            }
        }
    };
    /**
     * Set by the receiver on a network switch. It is cleared by the next successful login or by
     * onReLoginHandler. While it is set, onLiveStatus starts the heartbeat after 3000 ms instead
     * of 1000 ms.
     */
    private boolean isNetworkChange = false;
    /**
     * Blocks repeated switches while one is pending; cleared by mHandler's what 3.
     */
    private boolean isConnection = false;
    /**
     * Lock object for the receiver's onReceive.
     */
    private Object obj = new Object();
    /**
     * A single shared instance, so that removeCallbacks(heartRunnable) cancels the chain that run
     * reschedules.
     */
    private HeartRunnable heartRunnable = new HeartRunnable();
    private Handler recvHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the 8-byte payload that recvData copied out of a frame whose len was 8
            // and whose cmd was 0x0108 or 0x0107.
            byte[] value = (byte[]) msg.obj;
            // Bytes 0 and 7 keep their sign. The frame test still matches because both expected
            // values are below 0x80. Bytes 1 to 6 go through getUnsignedValue before their bits
            // are tested.
            int code0 = value[0];
            int code1 = getUnsignedValue(value[1]);
            int code2 = getUnsignedValue(value[2]);
            int code3 = getUnsignedValue(value[3]);
            int code4 = getUnsignedValue(value[4]);
            int code5 = getUnsignedValue(value[5]);
            int code6 = getUnsignedValue(value[6]);
            int code7 = value[7];
            DBLog.sysout("/--------------Start解析数据----------------------/");
            DBLog.sysout("----code0==" + Integer.toHexString(code0));
            DBLog.sysout("----code1==" + Integer.toHexString(code1));
            DBLog.sysout("----code2==" + Integer.toHexString(code2));
            DBLog.sysout("----code3==" + Integer.toHexString(code3));
            DBLog.sysout("----code4==" + Integer.toHexString(code4));
            DBLog.sysout("----code5==" + Integer.toHexString(code5));
            DBLog.sysout("----code6==" + Integer.toHexString(code6));
            DBLog.sysout("----code7==" + Integer.toHexString(code7));

            // The frame is applied only when its first and last bytes equal those of every
            // outgoing command template. Any other frame changes nothing but the log.
            if (code0 == 0x71 && code7 == 0x5a) {
                // code5 bit 0x01 suppresses the temperature. showTemperNumView(0) sets all three
                // digit views to o0, and background 0 is shown.
                if ((code5 & 0x01) == 0x01) {
                    DBLog.sysout("Oven-----------不显示温度,温度显示的三个000灭掉，不显示任何数字-------");
                    showTemperNumView(0);
                    int resid = getWdResId(0);
                    wd_bg_item.setBackgroundResource(resid);
                }//不显示温度
                else {
                    // code4 bit 0x80 selects Fahrenheit. The low five bits of code1 are a step,
                    // and step minus 3 is the table index. For example, step 8 gives temper 5,
                    // shows 180 from fTemper1[5], and selects background 8 + 2 = 10.
                    if ((code4 & 0x80) == 0x80) {
                        int code1_buffer = (code1 & 0x1f);
                        DBLog.sysout("Oven-----------温度===" + code1_buffer);
                        temper = code1_buffer - 3;
                        if (temper < 0) {
                            temper = 0;
                        }
                        c_itme.setImageResource(R.drawable.oven_c_normal);
                        f_item.setImageResource(R.drawable.oven_f_pressed);
                        isCF = true;
                        // A step below 3 has no table entry, so the display shows 0 and temper is
                        // clamped to 0.
                        if (code1_buffer - 3 < 0) showTemperNumView(0);
                        else showTemperNumView(Integer.parseInt(fTemper1[code1_buffer - 3]));
                        int resid = getWdResId(code1_buffer + 2);
                        wd_bg_item.setBackgroundResource(resid);
                    } else {
                        // In Celsius the step times ten is the displayed temperature. For example,
                        // step 18 shows 180 and background 18, and temper becomes 15, which is the
                        // cTemper index of 180℃.
                        int code1_buffer = (code1 & 0x1f);
                        DBLog.sysout("Oven-----------温度===" + code1_buffer);
                        temper = code1_buffer - 3;
                        if (temper < 0) {
                            temper = 0;
                        }
                        c_itme.setImageResource(R.drawable.oven_c_pressed);
                        f_item.setImageResource(R.drawable.oven_f_normal);
                        isCF = false;
                        showTemperNumView(code1_buffer * 10);
                        int resid = getWdResId(code1_buffer);
                        wd_bg_item.setBackgroundResource(resid);
                    }
                }
                // code1 bit 0x20 chooses the hour icon. The code2 value below is then stored in
                // preset_hour instead of preset_min.
                boolean isH = false;
                if ((code1 & 0x20) == 0x20) {
                    isH = true;
                    time_type_item.setImageResource(R.drawable.oven_h_icon);
                } else {
                    time_type_item.setImageResource(R.drawable.oven_m_icon);
                }//是否是小时

                // code1 bit 0x80 starts or stops the turning animation. The code5 bits 0x20 and
                // 0x10 further down can override isZd and the zd_item image again.
                if ((code1 & 0x80) == 0x80) {
                    isZd = true;
                    startZdAnimation();
                    DBLog.sysout("Oven 代表电机转动------------isZd=====" + isZd);
                } else {
                    isZd = false;
                    stopZdAnimation();
                    DBLog.sysout("Oven代表电机不转动------------isZd=====" + isZd);
                }
                // The low seven bits of code2 give a value from 0 to 127. It is shown on the two
                // time digits and becomes the starting position of the hour or minute wheel.
                int code2_buffer = (code2 & 0x7f);
                showPresetTimeNumView(code2_buffer);
                if (isH) {
                    preset_hour = code2_buffer;
                } else {
                    preset_min = code2_buffer;
                }
                // The low five bits of code4 are the menu index. A 0, or an index with no entry in
                // menuListData, shows oven_type_1.
                int code4_buffer = (code4 & 0x1f);
                curMenuType = code4_buffer;
                DBLog.sysout("Oven 菜单-----------------" + code4_buffer + "---------curMenuType=" + curMenuType);
                OvenMenuModel menuModel = null;
                for (OvenMenuModel m : menuListData) {
                    if (m.getIndex() == curMenuType) {
                        menuModel = m;
                        break;
                    }
                }
                if (menuModel != null) {
                    type_item.setImageResource(menuModel.getType_res_id());
                } else {
                    type_item.setImageResource(R.drawable.oven_type_1);
                }//菜单索引
                // The unit icons and isCF are set from code4 bit 0x80 here as well, so they follow
                // the frame even when code5 bit 0x01 skipped the temperature branch above.
                if ((code4 & 0x80) == 0x80) {
                    c_itme.setImageResource(R.drawable.oven_c_normal);
                    f_item.setImageResource(R.drawable.oven_f_pressed);
                    isCF = true;
                } else {
                    c_itme.setImageResource(R.drawable.oven_c_pressed);
                    f_item.setImageResource(R.drawable.oven_f_normal);
                    isCF = false;
                }//摄氏度/华氏度
                // The fan level is read from code4 bits 0x40 and 0x20 as a two-bit number: 0x20
                // alone gives 1, 0x40 alone gives 2, and both give 3. code5 bit 0x01 forces it to
                // 0.
                if ((code5 & 0x01) == 0x01) {
                    DBLog.sysout("------不显示风速,风速显示的二个00灭掉，不显示任何数字------------");
                    speed_level_item.setImageResource(R.drawable.o0);
                    speedTab = 0;
                } else {
                    if ((code4 & 0x40) == 0x40) {
                        if ((code4 & 0x20) == 0x20) {
                            speedTab = 3;
                        } else {
                            speedTab = 2;
                        }
                    } else {
                        if ((code4 & 0x20) == 0x20) {
                            speedTab = 1;
                        } else {
                            speedTab = 0;
                        }
                    }
                }
                DBLog.sysout("Oven 风速-------------speedTab=====" + speedTab);
                showSpeedLevel();
                // code5 bit 0x80 is the running state. It sets the start button image and starts
                // the fan animation only when speedTab is non-zero.
                if ((code5 & 0x80) == 0x80) {//机器工作状态
                    isStart = true;
                    start_item.setBackgroundResource(R.drawable.oven_start_normal);
                    if (speedTab == 0) stopSpeedAnimation();
                    else startSpeedAnimation();
                    DBLog.sysout("Oven机器工作状态------------isStart ==" + isStart);
                } else {
                    start_item.setBackgroundResource(R.drawable.oven_start_pressed);
                    isStart = false;
                    stopSpeedAnimation();
                    DBLog.sysout("Oven机器未工作状态------------isStart==" + isStart);
                }
                // When code5 bit 0x40 is clear, the fan animation is stopped even if the running
                // bit above started it.
                if ((code5 & 0x40) == 0x40) {//风机工作状态
                    DBLog.sysout("-----------风机工作中---------");
                } else {
                    DBLog.sysout("-----------风机暂停中---------");
                    stopSpeedAnimation();
                }
                // With code5 bit 0x20 set, bit 0x10 decides between running the turning animation
                // and showing the still oven_zd0 frame with isZd cleared. With 0x20 clear, the
                // closed image is shown.
                if ((code5 & 0x20) == 0x20) {//同步电机工作状态
                    isZd = true;
                    zd_item.setImageResource(R.drawable.oven_zd0);
                    DBLog.sysout("Oven同步电机开------------isZd==" + isZd);
                    if ((code5 & 0x10) == 0x10) {
                        isZd = true;
                        startZdAnimation();
                        DBLog.sysout("Oven同步电机工作中------------isZd==" + isZd);
                    } else {
                        isZd = false;
                        zd_item.setImageResource(R.drawable.oven_zd0);
                        DBLog.sysout("Oven同步电机暂停中------------isZd==" + isZd);
                    }
                } else {
                    isZd = false;
                    zd_item.setImageResource(R.drawable.oven_zd_close);
                    DBLog.sysout("Oven同步电机关------------isZd==" + isZd);
                }

                // code3 bit 0x40 is power. When it is on, the time and temperature buttons get
                // their selector images. When it is off, they show their pressed images.
                if ((code3 & 0x40) == 0x40) {
                    onoff = true;
                    onoff_item.setImageResource(R.drawable.oven_onoff_noraml);
                    time_set_item.setImageResource(R.drawable.oven_time_set_selector);
                    temper_set_item.setImageResource(R.drawable.oven_temper_set_selector);
                    DBLog.sysout("Oven 开机-------------onoff=====" + onoff);
                } else {
                    onoff = false;
                    onoff_item.setImageResource(R.drawable.oven_onoff_pressed);
                    time_set_item.setImageResource(R.drawable.oven_time_pressed);
                    temper_set_item.setImageResource(R.drawable.oven_temper_set_pressed);
                    DBLog.sysout("Oven 关机-------------onoff=====" + onoff);
                }

                // All eight gates are cleared and then rebuilt from this frame alone, so a button
                // stays usable only while the latest frame allows it.
                isOptZd = false;
                isOptPreset = false;
                isOptSpeed = false;
                isOptMenu = false;
                isOptStart = false;
                isOptOnoff = false;
                isOptTime = false;
                isOptTemper = false;
                // With power on, the turn and start buttons are enabled. If code3 bit 0x80 is also
                // clear, the menu is enabled too, and the steps below decide preset, speed, time
                // and temperature.
                if ((code3 & 0x40) == 0x40) {//开机
                    DBLog.sysout("-----------Oven开机状态-----------");
                    isOptZd = true;
                    isOptStart = true;
                    DBLog.sysout("-----------Oven开机状态1-----------isOptZd==" + isOptZd);
                    DBLog.sysout("-----------Oven开机状态2-----------isOptStart==" + isOptStart);
                    if ((code3 & 0x80) == 0x00) {//锅头未掠起
                        isOptMenu = true;
                        DBLog.sysout("-----------Oven炉头未掠起3-----------isOptMenu==" + isOptMenu);
                        // Preset needs the machine idle (code5 bit 0x80 clear) and both code5 bits
                        // 0x04 and 0x08 clear.
                        if ((code5 & 0x80) == 0x00) {
                            DBLog.sysout("-----------Oven炉头未掠起-----------(code5&0x80)==0x00");
                            int code5_buffer = (code5 & 0x0c);
                            DBLog.sysout("-----------Oven开机状态5未选择菜单-----------code5_buffer==" + code5_buffer);
                            if (code5_buffer == 0x00) {//未选择菜单
                                isOptPreset = true;
                                DBLog.sysout("-----------Oven开机状态6未选择菜单-----------isOptPreset==s" + isOptPreset);
                            }
                        }
                        // With code1 bit 0x40 set, speed, time and temperature also need a
                        // non-zero menu index. For example, code3 0x40, code5 0x00, code1 0x40 and
                        // code4 0x00 enable turn, start, menu and preset, but not speed, time or
                        // temperature.
                        if ((code1 & 0x40) == 0x40) {//有预约
                            DBLog.sysout("-----------Oven开机状态4有预约-----------");
                            if ((code4 & 0x1f) != 0) {//有选择菜单
                                DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------");
                                isOptSpeed = true;
                                isOptTime = true;
                                isOptTemper = true;
                                DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptSpeed==" + isOptSpeed);
                                DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptTime==" + isOptTime);
                                DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptTemper==" + isOptTemper);
                            }
                        } else {//没有预约
                            DBLog.sysout("-----------Oven开机状态4没有预约-----------");
                            isOptSpeed = true;
                            isOptTime = true;
                            isOptTemper = true;
                            DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptSpeed==" + isOptSpeed);
                            DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptTime==" + isOptTime);
                            DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptTemper==" + isOptTemper);
                        }
                    } else {
                        DBLog.sysout("-----------Oven炉头掠起-----------");
                    }
                }

                //--------------------------------------------锅头是否掠起
                if ((code3 & 0x80) == 0x80) {//锅头掠起
                    DBLog.sysout("-----------Oven炉头掠起-----------isOptOnoff==" + isOptOnoff);
                } else {
                    // The power button is gated only by code3 bit 0x80, not by power. That makes
                    // it the one button usable while off, since onClick tests isOptOnoff before
                    // the onoff check.
                    isOptOnoff = true;
                    DBLog.sysout("-----------Oven炉头未掠起-----------isOptOnoff==" + isOptOnoff);
                }
                //--------------------------------------------锅头是否掠起
                if ((code5 & 0x01) == 0x01) {
                    // code5 bit 0x01 disables speed, time and temperature even after the branch
                    // above enabled them.
                    isOptSpeed = false;
                    isOptTime = false;
                    isOptTemper = false;
                }
                //--------------------------------------------是否启动倒计时
                if ((code5 & 0x08) == 0x08) {// 0x08
                    // code5 bit 0x08 hides the hour/minute icon and replaces the time digits with
                    // the oe and o1 images.
                    time_type_item.setVisibility(View.GONE);
                    c1_item.setImageResource(R.drawable.oe);
                    c0_item.setImageResource(R.drawable.o1);
                } else {
                    time_type_item.setVisibility(View.VISIBLE);
                }
                //--------------------------------------------是否启动预约
                if ((code5 & 0x04) == 0x04) {// 0x04
                    // Bit 0x04 does the same with o2. The else-if keeps the icon hidden when only
                    // bit 0x08 is set.
                    time_type_item.setVisibility(View.GONE);
                    c1_item.setImageResource(R.drawable.oe);
                    c0_item.setImageResource(R.drawable.o2);
                } else if ((code5 & 0x08) == 0x00) {
                    time_type_item.setVisibility(View.VISIBLE);
                }
            }
            DBLog.sysout("/--------------End解析数据----------------------/");
        }
    };
    /**
     * Posted from reLogin, so the connecting status and the online reset run on this handler's
     * thread.
     */
    private Handler reloginHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            online = 0;
            status_item.setText(getStringText(R.string.status_connecting_lable));
        }
    };
    /**
     * arg1 carries the view id that was passed as the third argument to iotManager.sendCmd. Only
     * the power, turn, speed and start ids change anything here; the menu grid and Done ids fall
     * through.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event_id = msg.arg1;
            if (event_id == R.id.onoff_item) {
                if (onoff == false) {
                    onoff = true;

                    onoff_item.setImageResource(R.drawable.oven_onoff_noraml);
                    time_set_item.setImageResource(R.drawable.oven_time_set_selector);
                    temper_set_item.setImageResource(R.drawable.oven_temper_set_selector);
                } else {
                    onoff = false;

                    onoff_item.setImageResource(R.drawable.oven_onoff_pressed);
                    time_set_item.setImageResource(R.drawable.oven_time_pressed);
                    temper_set_item.setImageResource(R.drawable.oven_temper_set_pressed);
                }
            } else if (event_id == R.id.zd_item) {
                if (isZd == false) {
                    isZd = true;
                    startZdAnimation();
                } else {
                    isZd = false;
                    stopZdAnimation();
                }
            } else if (event_id == R.id.speed_item) {
                // Speed cycles 1, 2, 3 and then back to 1. Level 0 is reached only through a
                // status frame or offLine.
                if (speedTab == 0) {
                    speedTab = 1;
                } else if (speedTab == 1) {
                    speedTab = 2;
                } else if (speedTab == 2) {
                    speedTab = 3;
                } else if (speedTab == 3) {
                    speedTab = 1;
                }
                showSpeedLevel();
            } else if (event_id == R.id.start_item) {
                if (isStart == false) {
                    isStart = true;
                    start_item.setBackgroundResource(R.drawable.oven_start_normal);
                } else {
                    isStart = false;
                    start_item.setBackgroundResource(R.drawable.oven_start_pressed);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views and menu data are set up before login, so the handlers that touch them find
        // them ready. The intent must carry a DeviceModel under the key "model".
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_oven_screen);
        initHeaderView1();
        initActivity();
        initMenuListData();
        model = (DeviceModel) getIntent().getSerializableExtra("model");
        iotManager = IotManager.getIotManager(getApplicationContext());
        iotManager.registerListener(this);
        isLogin = true;
        iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));

        // See NetWorkChangeReveiver for why the first broadcast after registration is skipped.
        isFrist = true;
        netWorkChangeReveiver = new NetWorkChangeReveiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChangeReveiver, filter);
    }

    /**
     * Builds 20 menu models indexed 1 to 20, then the wheel labels. Values 0 and 1 take the
     * singular unit string and the rest take the plural one, so 5 reads "5 " plus the plural
     * minutes label.
     */
    private void initMenuListData() {
        for (int i = 0; i < 20; i++) {
            int index = i + 1;
            OvenMenuModel model = new OvenMenuModel(index, this);
            menuListData.add(model);
        }
        menuAdapter = new OvenMenuAdapter(this, menuListData);

        for (int i = 0; i < p_min.length; i++) {
            if (i < 2) {
                p_min[i] = i + " " + getStringText(R.string.oven_preset_min_lable);
            } else p_min[i] = i + " " + getStringText(R.string.oven_preset_mins_lable);
        }
        for (int i = 0; i < p_hour.length; i++) {
            if (i < 2) {
                p_hour[i] = i + " " + getStringText(R.string.oven_preset_hour_lable);
            } else p_hour[i] = i + " " + getStringText(R.string.oven_preset_hours_lable);
        }
        for (int i = 0; i < w_min.length; i++) {
            if (i < 2) {
                w_min[i] = i + " " + getStringText(R.string.oven_preset_min_lable);
            } else w_min[i] = i + " " + getStringText(R.string.oven_preset_mins_lable);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the device session, cancels the heartbeat chain and the pending reconnect
        // messages, and unregisters the receiver that onCreate registered.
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
        // Any RESULT_OK from the activity started in function closes this screen too, whatever the
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            this.finish();
        }
    }

    @Override
    protected void function() {
        // Opens SetWifiActivity with the same model under request code 1. onActivityResult closes
        // this screen when it returns OK.
        Intent intent = new Intent(WifiElectricOvenActivity2.this, SetWifiActivity.class);
        intent.putExtra("model", model);
        startActivityForResult(intent, 1);
    }

    private void initActivity() {
        // Only the eight control views below get this activity as click listener. The digit, icon
        // and background views are display only.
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
        title_img_item.setImageResource(R.drawable.oven_todo_logo);
        zd_item.setOnClickListener(this);
        preset_item.setOnClickListener(this);
        speed_item.setOnClickListener(this);
        menu_item.setOnClickListener(this);
        start_item.setOnClickListener(this);
        onoff_item.setOnClickListener(this);
        time_set_item.setOnClickListener(this);
        temper_set_item.setOnClickListener(this);
    }

    //Start Click事件
    @Override
    public void onClick(View arg0) {
        // Nothing happens while online is 0. The power button is handled first and sends on or off
        // according to the current onoff, gated by isOptOnoff. The screen changes only after
        // clickEvent or the next status frame arrives.
        int id = arg0.getId();
        if (online != 0) {
            if (id == R.id.onoff_item) {
                if (isOptOnoff == false) return;
                if (onoff == false) {
                    byte[] d = sendCmd(on);
                    iotManager.sendCmd(model.getDid(), d, R.id.onoff_item);
                } else {
                    byte[] d = sendCmd(off);
                    iotManager.sendCmd(model.getDid(), d, R.id.onoff_item);
                }
            }
            // Every other button needs the device switched on. A power click while off also stops
            // here, because onoff is still false.
            if (onoff == false) return;

            if (id == R.id.zd_item) {
                if (isOptZd) {
                    byte[] d = sendCmd(zd_set);
                    iotManager.sendCmd(model.getDid(), d, R.id.zd_item);
                }
            } else if (id == R.id.preset_item) {
                if (isOptPreset) {
                    showPresetTimeSetWindow();
                }
            } else if (id == R.id.speed_item) {
                if (isOptSpeed) {
                    // Byte 2 carries the next level: from 0 it sends 1, from 1 it sends 2, from 2
                    // it sends 3, and from 3 it sends 1. The templates are fields, so a changed
                    // byte stays in the array until the next write.
                    if (speedTab == 0) {
                        speed_set[2] = 1;
                        byte[] d = sendCmd(speed_set);
                        iotManager.sendCmd(model.getDid(), d, R.id.speed_item);
                    } else if (speedTab == 1) {
                        speed_set[2] = 2;
                        byte[] d = sendCmd(speed_set);
                        iotManager.sendCmd(model.getDid(), d, R.id.speed_item);
                    } else if (speedTab == 2) {
                        speed_set[2] = 3;
                        byte[] d = sendCmd(speed_set);
                        iotManager.sendCmd(model.getDid(), d, R.id.speed_item);
                    } else if (speedTab == 3) {
                        speed_set[2] = 1;
                        byte[] d = sendCmd(speed_set);
                        iotManager.sendCmd(model.getDid(), d, R.id.speed_item);
                    }
                }
            } else if (id == R.id.menu_item) {
                // The menu grid opens only while the machine is not running and the last frame
                // allowed menu selection.
                if (isStart == false && isOptMenu) {
                    showMenuView();
                }
            } else if (id == R.id.start_item) {
                if (isOptStart) {
                    if (isStart == false) {
                        byte[] d = sendCmd(start_work);
                        iotManager.sendCmd(model.getDid(), d, R.id.start_item);
                    } else {
                        byte[] d = sendCmd(pause_work);
                        iotManager.sendCmd(model.getDid(), d, R.id.start_item);
                    }
                }
            } else if (id == R.id.time_set_item) {
                if (isOptTime) showTimeSetWindow();
            } else if (id == R.id.temper_set_item) {
                if (isOptTemper) showTemperSetWindow();
            }
        }
    }
    //End Click事件

    //显示菜单选择界面
    private void showMenuView() {
        // Before the grid shows, the entry that matches curMenuType gets its normal image and
        // every other entry its pressed image.
        if (isStart) return;
        for (OvenMenuModel m : menuListData) {
            if (m.getIndex() == curMenuType) {
                m.setNormalResId(curMenuType);
            } else m.setPressedResId(m.getIndex());
        }
        View view = LayoutInflater.from(this).inflate(R.layout.oven_menu_window, null);
        TextView back_item = (TextView) view.findViewById(R.id.cancel_item);
        GridView menu_gv_item = (GridView) view.findViewById(R.id.menu_gv_item);
        menu_gv_item.setAdapter(menuAdapter);
        ImageView title_img_item = (ImageView) view.findViewById(R.id.title_img_item);
        title_img_item.setImageResource(R.drawable.oven_todo_logo);
        // A full-screen focusable popup. The ColorDrawable background is needed for PopupWindow to
        // close on outside touches and the back key on older platform versions.
        editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        editWindow.setFocusable(true);
        editWindow.setOutsideTouchable(true);
        editWindow.setBackgroundDrawable(new ColorDrawable(0));
        editWindow.showAtLocation(menu_item, Gravity.BOTTOM, 0, 0);
        back_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();
            }
        });
        menu_gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isStart and isOptMenu are checked again because a status frame may have changed
                // them while the popup was open.
                OvenMenuModel menuModel = (OvenMenuModel) parent.getItemAtPosition(position);
                if (isStart == false && isOptMenu) {
                    // Byte 2 carries the menu index, from 1 to 20. The screen then updates at once
                    // from the model, without waiting for a status frame.
                    menu[2] = (byte) menuModel.getIndex();
                    byte[] d = sendCmd(menu);
                    iotManager.sendCmd(model.getDid(), d, R.id.menu_gv_item);
                    curMenuType = menuModel.getIndex();
                    for (OvenMenuModel m : menuListData) {
                        if (m.getIndex() == curMenuType) {
                            m.setNormalResId(curMenuType);
                        } else m.setPressedResId(m.getIndex());
                    }
                    menuAdapter.notifyDataSetChanged();
                    int t = 0;
                    int index = 0;
                    // The preset time, temperature and fan level come from the model's Fahrenheit
                    // or Celsius fields to match the unit currently shown.
                    if (isCF) {
                        preset_min = menuModel.getF_preset_time();
                        t = menuModel.getfTemper();
                        speedTab = menuModel.getF_speed_level();
                        // The background index is the table position + 5 for Fahrenheit and + 3
                        // for Celsius. A temperature missing from the table leaves index 0 and the
                        // plain background. For example, 180℃ is entry 15, giving background 18.
                        for (int i = 0; i < fTemper1.length; i++) {
                            if (String.valueOf(t).equals(fTemper1[i])) {
                                index = i + 5;
                                break;
                            }
                        }
                    } else {
                        preset_min = menuModel.getC_preset_time();
                        t = menuModel.getcTemper();
                        speedTab = menuModel.getC_speed_level();
                        for (int i = 0; i < cTemper1.length; i++) {
                            if (String.valueOf(t).equals(cTemper1[i])) {
                                index = i + 3;
                                break;
                            }
                        }
                    }

                    type_item.setImageResource(menuModel.getType_res_id());
                    startSpeedAnimation();
                    showSpeedLevel();
                    showTemperNumView(t);
                    int resid = getWdResId(index);
                    wd_bg_item.setBackgroundResource(resid);
                    showPresetTimeNumView(preset_min);
                    // The minute icon is shown because the menu's preset time was stored in
                    // preset_min.
                    time_type_item.setImageResource(R.drawable.oven_m_icon);
                }
            }
        });
    }

    //开始动画
    private void startSpeedAnimation() {
        // Stops any previous fan animation, picks the animation drawable for levels 1 to 3, and
        // starts whatever drawable the view then holds.
        System.out.println("-----------------开始执行动画--------------");
        if (speedAnimationDrawable != null) {
            speedAnimationDrawable.stop();
        }
        if (speedTab == 1) {
            speed_ani_item.setImageResource(R.drawable.speed_1_anim);
        } else if (speedTab == 2) {
            speed_ani_item.setImageResource(R.drawable.speed_2_anim);
        } else if (speedTab == 3) {
            speed_ani_item.setImageResource(R.drawable.speed_3_anim);
        }

        speedAnimationDrawable = (AnimationDrawable) speed_ani_item.getDrawable();
        speedAnimationDrawable.start();
    }

    //显示风速信息
    private void showSpeedLevel() {
        // Levels 1 to 3 map to the o1 to o3 digit images, and any other value shows o0.
        if (speedTab == 1) {
            speed_level_item.setImageResource(R.drawable.o1);
        } else if (speedTab == 2) {
            speed_level_item.setImageResource(R.drawable.o2);
        } else if (speedTab == 3) {
            speed_level_item.setImageResource(R.drawable.o3);
        } else {
            speed_level_item.setImageResource(R.drawable.o0);
        }
    }

    //停止风速动画
    private void stopSpeedAnimation() {
        // Resetting to oven_speed0 replaces the animation drawable on the view as well as stopping
        // it.
        System.out.println("----------结束动画------------");
        if (speedAnimationDrawable != null) {
            speedAnimationDrawable.stop();
        }
        speed_ani_item.setImageResource(R.drawable.oven_speed0);
    }

    //启动转动动画
    private void startZdAnimation() {
        // A fresh drawable is set on each call and stored for stopZdAnimation.
        zd_item.setImageResource(R.drawable.oven_zd_anim);
        zdAnimationDrawable = (AnimationDrawable) zd_item.getDrawable();
        zdAnimationDrawable.start();
    }

    //停止转动动画
    private void stopZdAnimation() {
        if (zdAnimationDrawable != null) {
            zdAnimationDrawable.stop();
        }
        zd_item.setImageResource(R.drawable.oven_zd0);
    }

    //显示预定时间选择界面
    private void showPresetTimeSetWindow() {
        // The popup offers an hour wheel and a minute wheel, each opening at the current preset
        // value. Done sends the hours in byte 2 and the minutes in byte 3.
        View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
        TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
        TextView done_item = (TextView) view.findViewById(R.id.done_item);
        final WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
        final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
        //
        ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<String>(this, p_hour);
        hourAdapter.setTextColor(getResources().getColor(R.color.color_black));
        hourAdapter.setTextSize(26);
        hour_item.setViewAdapter(hourAdapter);
        hour_item.setCyclic(true);
        hour_item.setCurrentItem(preset_hour);
        //
        ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(this, p_min);
        minAdapter.setTextColor(getResources().getColor(R.color.color_black));
        minAdapter.setTextSize(26);
        min_item.setViewAdapter(minAdapter);
        min_item.setCyclic(true);
        min_item.setCurrentItem(preset_min);

        editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        editWindow.setFocusable(true);
        editWindow.setOutsideTouchable(true);
        editWindow.setBackgroundDrawable(new ColorDrawable(0));
        editWindow.showAtLocation(preset_item, Gravity.BOTTOM, 0, 0);

        hour_item.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Scrolling the hour wheel sets minutes back to 0, and the minute listener does
                // the reverse. As long as a wheel is scrolled, only one of the two ends up
                // non-zero.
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
            public void onClick(View v) {
                if (editWindow.isShowing()) {
                    editWindow.dismiss();
                }
            }
        });
        done_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();
                // For example, choosing 2 hours sends 2 and 0, and the screen shows o0 and o2 with
                // the hour icon. isPreset stays true afterwards.
                preset_hour = hour_item.getCurrentItem();
                preset_min = min_item.getCurrentItem();
                preset_set[2] = (byte) preset_hour;
                preset_set[3] = (byte) preset_min;
                byte[] d = sendCmd(preset_set);
                iotManager.sendCmd(model.getDid(), d, R.id.done_item);
                isPreset = true;
                if (preset_hour > 0) {
                    showPresetTimeNumView(preset_hour);
                    time_type_item.setImageResource(R.drawable.oven_h_icon);
                } else {
                    showPresetTimeNumView(preset_min);
                    time_type_item.setImageResource(R.drawable.oven_m_icon);
                }
            }
        });
    }

    //显示时间选择界面
    private void showTimeSetWindow() {
        // Reuses the time layout with the hour wheel hidden. The minute wheel covers 0 to 60 and
        // always opens at 0.
        View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
        TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
        TextView done_item = (TextView) view.findViewById(R.id.done_item);
        WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
        final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
        hour_item.setVisibility(View.GONE);
        //
        ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(this, w_min);
        minAdapter.setTextColor(getResources().getColor(R.color.color_black));
        minAdapter.setTextSize(26);
        min_item.setViewAdapter(minAdapter);
        min_item.setCyclic(true);
        min_item.setCurrentItem(0);

        editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        editWindow.setFocusable(true);
        editWindow.setOutsideTouchable(true);
        editWindow.setBackgroundDrawable(new ColorDrawable(0));
        editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);

        cancel_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editWindow.isShowing()) {
                    editWindow.dismiss();
                }
            }
        });
        done_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();
                // Byte 2 carries the chosen minutes. Once a preset has been set from this screen,
                // the digits keep the preset and only the command is sent.
                min = min_item.getCurrentItem();
                time_set[2] = (byte) min;
                byte[] d = sendCmd(time_set);
                iotManager.sendCmd(model.getDid(), d, R.id.done_item);
                if (isPreset == false) {
                    showPresetTimeNumView(min);
                    time_type_item.setImageResource(R.drawable.oven_m_icon);
                }
            }
        });
    }

    //显示温度选择界面
    private void showTemperSetWindow() {
        // Reuses the same layout with one wheel over the ℃ or ℉ labels, chosen by isCF and opened
        // at the current temper index.
        View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
        TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
        TextView done_item = (TextView) view.findViewById(R.id.done_item);
        WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
        final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
        hour_item.setVisibility(View.GONE);
        //
        ArrayWheelAdapter<String> temperAdapter = null;
        if (isCF) {
            temperAdapter = new ArrayWheelAdapter<String>(this, fTemper);
        } else {
            temperAdapter = new ArrayWheelAdapter<String>(this, cTemper);
        }
        temperAdapter.setTextColor(getResources().getColor(R.color.color_black));
        temperAdapter.setTextSize(26);
        min_item.setViewAdapter(temperAdapter);
        min_item.setCyclic(true);
        min_item.setCurrentItem(temper);

        editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        editWindow.setFocusable(true);
        editWindow.setOutsideTouchable(true);
        editWindow.setBackgroundDrawable(new ColorDrawable(0));
        editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);

        cancel_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editWindow.isShowing()) {
                    editWindow.dismiss();
                }
            }
        });
        done_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();
                int resid = 0;
                temper = min_item.getCurrentItem();

                DBLog.sysout("Oven--------temper ==" + temper);
                // Byte 2 carries (index + 3) * 10 for either unit. For example, index 15 sends
                // 180. Values above 127 wrap to negative bytes but keep their bit pattern, so 250
                // is stored as -6.
                int t = (temper + 3) * 10;
                DBLog.sysout("Oven--------t  ==" + t);
                temper_set[2] = (byte) t;
                byte[] d = sendCmd(temper_set);
                iotManager.sendCmd(model.getDid(), d, R.id.done_item);
                // Fahrenheit uses background index + 5, the same as step + 2 in recvHandler with
                // step = index + 3. Celsius uses index + 3.
                if (isCF) {
                    showTemperNumView(Integer.parseInt(fTemper1[temper]));
                    resid = getWdResId(temper + 5);

                } else {
                    showTemperNumView(Integer.parseInt(cTemper1[temper]));
                    resid = getWdResId(temper + 3);
                }
                wd_bg_item.setBackgroundResource(resid);
            }
        });
    }

    //显示温度
    private void showTemperNumView(int temper) {
        // -1 shows oz in all three places. Other values are split into decimal digits, with o0 in
        // the unused leading places, so 75 shows o0, o7, o5 and 180 shows o1, o8, o0.
        if (temper == -1) {
            t2_item.setImageResource(R.drawable.oz);
            t1_item.setImageResource(R.drawable.oz);
            t0_item.setImageResource(R.drawable.oz);
        } else if (temper < 10) {
            t2_item.setImageResource(R.drawable.o0);
            t1_item.setImageResource(R.drawable.o0);
            int resid = getTemperImg(temper);
            t0_item.setImageResource(resid);
        } else if (temper < 100 && temper > 9) {
            t2_item.setImageResource(R.drawable.o0);
            String v = String.valueOf(temper);
            String v1 = v.substring(0, 1);
            String v2 = v.substring(1, 2);
            int v11 = Integer.parseInt(v1);
            int v22 = Integer.parseInt(v2);
            int resid1 = getTemperImg(v11);
            t1_item.setImageResource(resid1);
            int resid2 = getTemperImg(v22);
            t0_item.setImageResource(resid2);
        } else if (temper > 99) {
            String v = String.valueOf(temper);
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

    //显示预定时间
    private void showPresetTimeNumView(int time) {
        // Values below 10 get a leading o0, and larger values use their first two decimal digits.
        // For example, 45 shows o4 and o5.
        if (time < 10) {
            c1_item.setImageResource(R.drawable.o0);
            int resid = getTemperImg(time);
            c0_item.setImageResource(resid);
        } else {
            String v = String.valueOf(time);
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

    //获取温度显示图片
    private int getTemperImg(int num) {
        // 1 to 9 map to their digit images. Any other value, including 0, gives o0.
        int i = R.drawable.o0;
        switch (num) {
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
        }
        return i;
    }

    //获取温度显示背景色
    private int getWdResId(int wd) {
        // 0 to 25 each map to their own background drawable. Any other value gives oven_wd0, the
        // same as 0.
        int resid = 0;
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
    //-----------------------------------------------------------------------------------

    @Override
    public void clickEvent(int deviceHandler, int event_id) {
        // Error codes are handled first through sendCmdResult. A non-negative handle then posts
        // event_id as arg1, and eventHandler toggles the matching local state.
        sendCmdResult(deviceHandler);
        if (deviceHandler >= 0) {
            Message msg = eventHandler.obtainMessage(0, event_id, event_id);
            eventHandler.sendMessage(msg);
        }
    }

    //挂
    private void offLine() {
        // Stops the heartbeat chain, tells iotManager the device is offline, and blanks the digits
        // and animations. The isOpt flags, isCF, the preset values and the status text stay as
        // they are; callers set the status text before calling this.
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
        // Stores the handle first, so a later offLine or exit uses it even when the network check
        // below returns early.
        deviceHandle = deviceHandler;
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // With neither Wi-Fi nor mobile connected, the no-network path runs whatever the login
        // result was.
        if (!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())) {
            mHandler.sendEmptyMessage(0);
            return;
        }

        // On success, online becomes 1 at once, the status text follows after 1 s, and the
        // heartbeat starts after 3 s after a network switch or after 1 s otherwise.
        if (deviceHandler >= 0) {
            DBLog.sysout("------------登录成功-----------------");
            online = 1;
            onlineHandler.sendEmptyMessageDelayed(0, 1000);
            if (isNetworkChange)
                heartHandler.postDelayed(heartRunnable, 3000);
            else heartHandler.postDelayed(heartRunnable, 1000);
            isNetworkChange = false;
        } else if (deviceHandler == IotManager.LOGIN_WRONG_PASSWORD) {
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

    @Override
    public void reLogin() {
        // Posts the connecting status, stops the heartbeat, logs out, then blocks the calling
        // thread for 1 s before logging in again. The next onLiveStatus restarts the heartbeat.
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
        // Frames are dropped while offline. The header holds four 2-byte fields (start, cmd, len
        // and end) read through bytesToShort, followed by 16 skipped bytes, so the payload starts
        // at offset 24.
        if (online == 0) return;
        int index = 0;
        byte[] b = new byte[2];
        System.arraycopy(recData, index, b, 0, 2);
        short start = bytesToShort(b);
        index += 2;
        System.arraycopy(recData, index, b, 0, 2);
        short cmd = bytesToShort(b);
        index += 2;
        System.arraycopy(recData, index, b, 0, 2);
        short len = bytesToShort(b);
        index += 2;
        System.arraycopy(recData, index, b, 0, 2);
        short end = bytesToShort(b);
        index += 2;
        index += 16;
        // Only frames with both 0x415a and 0x750a markers are handled. For heartbeat, login and
        // control replies, a negative first payload byte goes offline, and a login reply of -2
        // shows the wrong-password status instead.
        if (start == 0x415a && end == 0x750a) {
            if (cmd == CMD_HEART) {
                byte[] data = new byte[1];
                System.arraycopy(recData, index, data, 0, 1);
                if (data[0] < 0) offlineHandler.sendEmptyMessage(0);
            } else if (cmd == CMD_LOGIN) {
                byte[] data = new byte[1];
                System.arraycopy(recData, index, data, 0, 1);
                DBLog.sysout("params == " + data[0]);
                if (data[0] == -2) offlineHandler.sendEmptyMessage(1);
                else if (data[0] < 0) offlineHandler.sendEmptyMessage(0);
            } else if (cmd == CMD_CONTROL) {
                byte[] data = new byte[1];
                System.arraycopy(recData, index, data, 0, 1);
                DBLog.sysout("params == " + data[0]);
                if (data[0] < 0) offlineHandler.sendEmptyMessage(0);
            } else if (cmd == CMD_SET_WIFI) {
                byte[] data = new byte[32];
                System.arraycopy(recData, index, data, 0, 32);
                String params = new String(data);

            } else if (cmd == 0x0108 && isLogin) {
                // The first 0x0108 frame after a login call shows the online status. This check is
                // separate from the payload handling below, so the same frame can also update the
                // screen.
                isLogin = false;
                onlineHandler.sendEmptyMessage(0);
            }
            // The 8 payload bytes are copied into a new array before posting, so recvHandler works
            // on its own copy and changes the views on its handler's thread.
            if (len == 8) {
                byte[] data = new byte[8];
                System.arraycopy(recData, index, data, 0, 8);
                if (cmd == 0x0108 || cmd == 0x0107) {
                    Message msg = recvHandler.obtainMessage(0, data);
                    recvHandler.sendMessage(msg);
                }
            }
        }
    }

    private void sendCmdResult(int deviceHandler) {
        // Each listed negative code posts offlineHandler what 0. Any other value, including -1 and
        // every non-negative handle, does nothing here.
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


    //心跳
    private class HeartRunnable implements Runnable {
        /**
         * Sends a heartbeat and reschedules itself every 20 s until offLine, reLogin or onDestroy
         * removes the callback. The last argument is a fixed value.
         */
        @Override
        public void run() {
            byte[] heart = sendHeartCmd();
            iotManager.sendHeartCmd(model.getDid(), heart, 123456789);
            heartHandler.postDelayed(heartRunnable, 20000);
        }
    }

    /**
     * Reacts to connectivity broadcasts. The first one after registration is skipped (isFrist, set
     * in onCreate), since CONNECTIVITY_ACTION is sticky and arrives at once. isConnection lets
     * only one switch run until mHandler's what 3 clears it. isNetworkChange marks the next login
     * for the slower heartbeat start and one retry.
     */
    public class NetWorkChangeReveiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs under the obj lock. isFrist, isConnection and isNetworkChange are read and set
            // together inside it.
            synchronized (obj) {
                if (isFrist) {
                    isFrist = false;
                } else {
                    connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                    mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // Wi-Fi is tested before mobile, so when both are connected the switch is
                    // logged as Wi-Fi. Both paths do the same work.
                    if (wifiNet.isConnected()) {//WIFI
                        if (!isConnection) {
                            DBLog.sysout("---------UI切换网络WIFI—---------");
                            isConnection = true;
                            iotManager.networkChange();
                            status_item.setText(getStringText(R.string.status_connecting_lable));
                            mHandler.sendEmptyMessageDelayed(2, 3000);
                            isNetworkChange = true;
                        }
                    } else if (mobileNet != null && mobileNet.isConnected()) {//4G
                        if (!isConnection) {
                            DBLog.sysout("---------UI切换网络4G—---------");
                            isConnection = true;
                            iotManager.networkChange();
                            status_item.setText(getStringText(R.string.status_connecting_lable));
                            mHandler.sendEmptyMessageDelayed(2, 3000);
                            isNetworkChange = true;
                        }
                    } else {//无网络
                        // With no network, the offline message is posted at once, without checking
                        // or setting isConnection.
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        }
    }

}
