/*
 * Runs a gamepad test screen: it positions button, trigger and stick images by fractions of the
 * visible window, mirrors live controller input onto them, and counts 30 distinct checks toward a
 * finished message. The checks are button releases, full trigger presses and releases, and each
 * stick axis reaching both ends and returning to center. Layout happens in one-shot global-layout
 * listeners set up by init_all_start; each first measures the window through getScreenSize and
 * then places views. Key and motion callbacks share the bitmasks key_down_state, check_key_state
 * and Test_LT_RT_Z_Flag, and updateConnectionStatus clears them whenever a controller appears or
 * disappears.
 */
package com.rennorix.testkey;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MainActivity extends AppCompatActivity
{
    /**
     * Shows the name and code of the most recent input; it is cleared on key release, on a
     * centered hat and on trigger release.
     */
    private TextView KeyTextView;
    /**
     * Text labels next to each stick showing its raw axis value, positioned by Left_jk_relayout
     * and bg2_relayout.
     */
    private TextView JoyLXPosTextView;
    private TextView JoyLYPosTextView;
    private TextView JoyRXPosTextView;
    private TextView JoyRYPosTextView;
    /**
     * Obtained in init_all_start; used only to list bonded devices there.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Non-null after init_all_start, which throws otherwise; device listing and listener
     * registration depend on it.
     */
    private InputManager inputManager;
    /**
     * Non-null only while registered; registerJoystickListener and unregisterJoystickListener use
     * this to avoid double registration or removal.
     */
    private InputManager.InputDeviceListener deviceListener;
    /**
     * Held only so its one-shot layout listener can be attached and removed again.
     */
    private ImageView pad_bg_view=null;
    // 左侧摇杆
    private JoystickController joystick_down;
    /**
     * Moves the normal left handle image; handleX and handleY are its resting position, set by
     * hand_relayout.
     */
    private JoystickController joystick;
    // 右侧摇杆
    private JoystickController joystick_down2;
    private JoystickController joystick2;

    // 按键索引
    public static final int C_KEY_UP = 0;
    public static final int C_KEY_RIGHT = 1;
    public static final int C_KEY_DOWN = 2;
    public static final int C_KEY_LEFT = 3;
    public static final int C_KEY_A = 4;
    public static final int C_KEY_B = 5;
    public static final int C_KEY_X = 6;
    public static final int C_KEY_Y = 7;
    public static final int C_KEY_SELECT = 8;
    public static final int C_KEY_START = 9;

    public static final int C_KEY_LB = 10;
    public static final int C_KEY_RB = 11;

    public static final int C_KEY_LTbg = 12;
    public static final int C_KEY_RTbg = 13;
    public static final int C_KEY_LT = 14;
    public static final int C_KEY_RT = 15;

    public static final int C_KEY_L3 = 16;
    public static final int C_KEY_R3 = 17;

    /**
     * Indices 18 to 29 have no views; they are bit positions only. 18 to 25 are set when
     * onGenericMotionEvent sees an axis at exactly -1 (the _D names) or +1 (the _P names) after
     * rounding.
     */
    public static final int CJ_KEY_JOYLX_D = 18;   //LEFT
    public static final int CJ_KEY_JOYLX_P = 19;  //RIGHT
    public static final int CJ_KEY_JOYLY_D = 20;
    public static final int CJ_KEY_JOYLY_P = 21;
    public static final int CJ_KEY_JOYRX_D = 22;  //LEFT
    public static final int CJ_KEY_JOYRX_P = 23;  //RIGHT
    public static final int CJ_KEY_JOYRY_D = 24;
    public static final int CJ_KEY_JOYRY_P = 25;

    /**
     * The _Z bits mean an axis has been off center. Set in Test_LT_RT_Z_Flag, such a bit allows
     * the later return to 0 to be counted as a check.
     */
    public static final int CJ_KEY_JOYLX_Z = 26;
    public static final int CJ_KEY_JOYLY_Z = 27;
    public static final int CJ_KEY_JOYRX_Z = 28;
    public static final int CJ_KEY_JOYRY_Z = 29;
    /**
     * Also holds bits C_KEY_LT and C_KEY_RT so that each trigger release is counted only once per
     * connection.
     */
    private int Test_LT_RT_Z_Flag=0;  //LT RT 释放及摇杆回中检测标志

    private static final String TAG = "JoystickDetector";
    /**
     * Foreground images, shown while a key is held, filled for indices 0 to 17 by init_key_view;
     * key_view_bgbuf holds the resting images for 0 to 11. Both are sized 20.
     */
    private ImageView[] key_view_buf= new ImageView[20];
    private ImageView[] key_view_bgbuf= new ImageView[20];
    /**
     * LT_RT_Height is the full-press height of a trigger fill bar, captured once from the measured
     * LT or RT view. LT_RT_Top is the top of that bar inside its background, from get_LRT_para.
     */
    private int LT_RT_Height=0;
    private int LT_RT_Top=0;
    /**
     * Orientation last applied to the layout; every relayout method branches on it.
     */
    private  int cur_orientation;
    /**
     * Set once the digital L2 or R2 code has been appended to KeyTextView during an analog press,
     * so the line is added once; cleared on trigger release.
     */
    private boolean HID_LT_FLAG=false;
    private boolean HID_RT_FLAG=false;
    /**
     * check_key_count is how many checks have been passed, out of 30. check_key_state has one bit
     * per check index already counted by setCheck_ok_func.
     */
    private int check_key_count=0;
    private int check_key_state=0;
    /**
     * Last trigger values from 0 to 1, kept so a relayout can redraw the bars at the current fill.
     */
    private float cur_lt_val=0;
    private float cur_rt_val=0;
    /**
     * key_down_state holds the bits of keys currently held. key_down_last is used only in its low
     * four bits, the D-pad state at the previous motion event, for press and release edges.
     */
    private int key_down_state=0;
    private int key_down_last=0;
    private static final long EVENT_INTERVAL = 1; // 允许事件的时间间隔（毫秒）
    /**
     * Milliseconds of the last accepted motion event, used for the throttle in
     * onGenericMotionEvent.
     */
    private long lastEventTime=0;
    private String title_name;
    /**
     * Running sum and count of event intervals; every 10 accepted move events disp_dms gets their
     * integer average and both reset.
     */
    private int ave_dms=0;
    private int ave_cnt=0;
    private int disp_dms=0;
    /**
     * Stick background positions as fractions of free space, that is window size minus view size.
     * For example, a 1080 px wide window with a 200 px background and 0.21 gives a left margin of
     * (880 × 0.21) = 184 px.
     */
    public final static float LEFT_JK_LPOS =0.21f;
    public final static float LEFT_JK_TPOS =0.34f;
    public final static float RIGHT_JK_LPOS =0.9f;
    public final static float RIGHT_JK_TPOS =0.53f;

    /**
     * Used in every orientation other than portrait.
     */
    public final static float Land_LEFT_JK_LPOS =0.31f;
    public final static float Land_LEFT_JK_TPOS =0.13f;
    public final static float Land_RIGHT_JK_LPOS =0.74f;
    public final static float Land_RIGHT_JK_TPOS =0.558f;


    /**
     * Listener that init_all_start adds to the decor view; it removes itself and runs
     * safeAdjustLayout once.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalListener;
    /**
     * screenHeight is the full display height from real metrics. The two view-size fields are the
     * visible window frame, and all positioning uses them.
     */
    private int screenHeight;
    private int screenViewWidth;
    private int screenViewHeight;
    /**
     * Places a key's resting image at fractions of the free space, computed from the resting
     * image's size (the pressed one is GONE and unmeasured). For example, with width 1080, a key
     * 100 px wide and left_pos 0.18, the margin is (980 × 0.18) = 176 px. The margins are written
     * into the foreground view's layout-params object and that object is set on key_view_bgbuf.
     */
    private void set_curkey_bgicon(int cur_key,double left_pos,double top_pos)
    {
        int target_L;
        int target_TOP;

        //计算出当前按键显示位置
        target_L=(int) ((screenViewWidth-key_view_bgbuf[cur_key].getWidth())*left_pos) ;
        target_TOP=(int)((screenViewHeight-key_view_bgbuf[cur_key].getHeight())*top_pos);

        //按键背景显示位置
        RelativeLayout.LayoutParams key_layoutParams = (RelativeLayout.LayoutParams) key_view_buf[cur_key].getLayoutParams();
        key_layoutParams.setMargins(target_L, target_TOP, 0, 0);
        key_view_bgbuf[cur_key].setLayoutParams(key_layoutParams);
    }
    /**
     * Same proportional placement as set_curkey_bgicon, but applied to the key_view_buf entry
     * itself; used for the trigger backgrounds and bars.
     */
    private void set_curkey_icon(int cur_key,double left_pos,double top_pos)
    {
        int target_L ;
        int target_TOP ;
        //计算出当前按键显示位置
        target_L=(int) ((screenViewWidth-key_view_buf[cur_key].getWidth())*left_pos);
        target_TOP=(int)((screenViewHeight-key_view_buf[cur_key].getHeight())*top_pos);

         // 调试信息（可选）
         Log.d("ScreenOrientation1", "cur_key=" + cur_key + " w=" + key_view_buf[cur_key].getWidth()+" h="+key_view_buf[cur_key].getHeight());
         Log.d("ScreenOrientation1", "cur_key=" + cur_key + " L=" + target_L+" TOP="+target_TOP);
        //按键显示位置
        RelativeLayout.LayoutParams key_layoutParams = (RelativeLayout.LayoutParams) key_view_buf[cur_key].getLayoutParams();
        key_layoutParams.setMargins(target_L, target_TOP, 0, 0);
        key_view_buf[cur_key].setLayoutParams(key_layoutParams);
    }
    private TextView check_ok_txt;

    /**
     * Records a check at most once: the bit for key_code in check_key_state gates the count, so
     * repeating the same input never advances it. key_code must stay below 32 because the mask is
     * an int. The label shows the Test_NO string with the count, such as ":7/30", until the 30th
     * distinct check shows Test_OK.
     */
    private void setCheck_ok_func(int key_code)
    {
        if( (check_key_state&(1<<key_code))==0)
        {
            check_key_state |=(1<<key_code);
            check_key_count ++;
            if(check_key_count==30)
            {
                check_ok_txt.setText(getString(R.string.Test_OK));
            }
            else
            {
                check_ok_txt.setText(String.format("%s:%d/30", getString(R.string.Test_NO),check_key_count));
            }

        }

    }

    /**
     * Landscape layout for the face buttons, D-pad, Select/Start, bumpers, the centered logo image
     * and the progress label. It needs screen sizes from getScreenSize and measured key views.
     */
    private void land_key_init()
    {
        // LEFT
        set_curkey_bgicon(C_KEY_UP,0.27,0.4);
        set_curkey_bgicon(C_KEY_RIGHT,0.31,0.48);
        set_curkey_bgicon(C_KEY_DOWN,0.27,0.56);
        set_curkey_bgicon(C_KEY_LEFT,0.23,0.48);

        // RIGHT
        set_curkey_bgicon(C_KEY_Y,0.65,0.08);
        set_curkey_bgicon(C_KEY_A,0.65,0.24);
        set_curkey_bgicon(C_KEY_B,0.69,0.16);
        set_curkey_bgicon(C_KEY_X,0.61,0.16);

        //中间的三个按键
        set_curkey_bgicon(C_KEY_SELECT,0.38,0.31);
        set_curkey_bgicon(C_KEY_START,0.571,0.31);

        //L1 R1
        set_curkey_bgicon(C_KEY_LB,0.22,0.00001);
        set_curkey_bgicon(C_KEY_RB,0.73,0.00001);

        //HOME
        ImageView rennorix =findViewById(R.id.rennorix);

        // Logo width is 17% of the window, and height keeps a fixed width-to-height factor. For
        // example, width 1920 gives 326 px and height (int)(326 × 0.5923913) = 193 px.
        int target_width= screenViewWidth*17/100;
        int target_height=(int)(target_width*0.5923913f);
        ViewGroup.LayoutParams viewParams = rennorix.getLayoutParams();
        viewParams.width=target_width;
        viewParams.height =target_height;
        rennorix.setLayoutParams(viewParams);

        RelativeLayout.LayoutParams key_layoutParams = (RelativeLayout.LayoutParams) rennorix.getLayoutParams();
        // Centers horizontally, here (1920 − 326) / 2 = 797, and places the image 46.5% down the
        // remaining height.
        target_width=(int)((screenViewWidth -viewParams.width)/2f);
        target_height=(int)((screenViewHeight -viewParams.height)*0.465d);
        key_layoutParams.setMargins(target_width, target_height, 0, 0);
        rennorix.setLayoutParams(key_layoutParams);

        // checkok
        key_layoutParams = (RelativeLayout.LayoutParams) check_ok_txt.getLayoutParams();
        target_width=(int)(screenViewWidth*0.4);
        target_height=(int)(screenViewHeight*0.15);
        key_layoutParams.setMargins(target_width, target_height, 0, 0);
        check_ok_txt.setLayoutParams(key_layoutParams);
    }
    /**
     * Portrait counterpart of land_key_init with its own fractions. The logo is a quarter of the
     * window width and vertically centered, and check_ok_txt is looked up again before use.
     */
    private void port_key_init()
    {
        // LEFT
        Log.d("LT_DISP","竖屏 init");
        set_curkey_bgicon(C_KEY_UP,0.18,0.43);
        set_curkey_bgicon(C_KEY_RIGHT,0.26,0.475);
        set_curkey_bgicon(C_KEY_DOWN,0.18,0.52);
        set_curkey_bgicon(C_KEY_LEFT,0.1,0.475);

        // RIGHT
        set_curkey_bgicon(C_KEY_Y,0.72,0.32);
        set_curkey_bgicon(C_KEY_A,0.72,0.41);
        set_curkey_bgicon(C_KEY_B,0.80,0.365);
        set_curkey_bgicon(C_KEY_X,0.64,0.365);

        //中间的三个按键
        set_curkey_bgicon(C_KEY_SELECT,0.3,0.422);
        set_curkey_bgicon(C_KEY_START,0.62,0.422);

        //L1 R1
        set_curkey_bgicon(C_KEY_LB,0.18,0.25);
        set_curkey_bgicon(C_KEY_RB,0.75,0.25);

        //HOME
        ImageView rennorix =findViewById(R.id.rennorix);

        int target_width= screenViewWidth/4;
        int target_height=(int)(target_width*0.5923913f);
        ViewGroup.LayoutParams viewParams = rennorix.getLayoutParams();
        viewParams.width=target_width;
        viewParams.height =target_height;
        rennorix.setLayoutParams(viewParams);

        RelativeLayout.LayoutParams key_layoutParams = (RelativeLayout.LayoutParams) rennorix.getLayoutParams();
        target_width=(int)((screenViewWidth -viewParams.width)/2f);
        target_height=(int)((screenViewHeight -viewParams.height)*0.5d);
        key_layoutParams.setMargins(target_width, target_height, 0, 0);
        rennorix.setLayoutParams(key_layoutParams);

        // checkok
        check_ok_txt=findViewById(R.id.key_check_ok);
        key_layoutParams = (RelativeLayout.LayoutParams) check_ok_txt.getLayoutParams();
        target_width=(int)(screenViewWidth*0.4);
        target_height=(int)(screenViewHeight*0.15);
        key_layoutParams.setMargins(target_width, target_height, 0, 0);
        check_ok_txt.setLayoutParams(key_layoutParams);
    }

    /**
     * Looks up views by generated names: "KEY_B"+i gives the 12 resting images and "KEY_"+i the 18
     * foreground images. The layout must define every such id, because a missing one leaves a null
     * entry that later calls dereference.
     */
    private void init_key_view()
    {
        int resourceId;
        String resourceName;

        for (int i = 0; i < 12; i++)
        {
            resourceName="KEY_B" + i;
            resourceId=getResources().getIdentifier(resourceName, "id", getPackageName());
            key_view_bgbuf[i] = findViewById(resourceId);
        }
        for (int i = 0; i < 18; i++)
        {
            resourceName="KEY_" + i;
            resourceId=getResources().getIdentifier(resourceName, "id", getPackageName());
            key_view_buf[i] = findViewById(resourceId);
            // Entries 0 to 12 start hidden, so the pressed images appear only while a key is held.
            // init_key_icon later makes entries 12 to 15, the trigger graphics, visible.
            if(i<=12)
            {
                key_view_buf[i].setVisibility(View.GONE);
            }
        }

        check_ok_txt=findViewById(R.id.key_check_ok);
    }
    /**
     * Applies the layout for the recorded orientation; an orientation that is neither portrait nor
     * landscape leaves keys unpositioned. The trigger backgrounds and bars are shown in every
     * case.
     */
    private void init_key_icon()
    {
        if (cur_orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Log.d("ScreenOrientation","竖屏");
            port_key_init();
        }
        else
        {
            if (cur_orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                Log.d("ScreenOrientation","横屏");
                land_key_init();
            }
        }
        key_view_buf[C_KEY_LTbg].setVisibility(View.VISIBLE);
        key_view_buf[C_KEY_RTbg].setVisibility(View.VISIBLE);
        key_view_buf[C_KEY_LT].setVisibility(View.VISIBLE);
        key_view_buf[C_KEY_RT].setVisibility(View.VISIBLE);
    }

    /**
     * Converts with the display density. For example, 10 dp at density 2.0 gives (int) 20.5 = 20
     * px.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f); // 0.5f 用于四舍五入
    }

    // 像素转 dp
    public static int pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }


    /**
     * Draws the left trigger as a bar that grows upward. Height is LT_RT_Height × cur_val, and the
     * top margin moves down by the unfilled part. For example, height 200, top 300 and value 0.25
     * give a 50 px bar at margin 450. The width is pinned to the drawable's intrinsic width and
     * MATRIX scaling is set, so the image is cropped rather than stretched. It needs LT_RT_Height
     * and LT_RT_Top from LT_relayout and get_LRT_para.
     */
    private void set_LT_val(float cur_val)
    {
        Log.d("FX_TEST","set_LT_val LT="+cur_lt_val+" cur_val="+cur_val);
        RelativeLayout.LayoutParams key_layoutParams = (RelativeLayout.LayoutParams) key_view_buf[C_KEY_LT].getLayoutParams();
        key_layoutParams.height= (int)(LT_RT_Height*cur_val );
        int target_margin=LT_RT_Top+(int)(LT_RT_Height *(1- cur_val));
        key_layoutParams.topMargin=target_margin;
        key_layoutParams.width=key_view_buf[C_KEY_LT].getDrawable().getIntrinsicWidth();
        key_view_buf[C_KEY_LT].setScaleType(ImageView.ScaleType.MATRIX);
        key_view_buf[C_KEY_LT].setLayoutParams(key_layoutParams);


        TextView LT_txt_val=findViewById(R.id.LT_txt_val);
        RelativeLayout.LayoutParams fp = (RelativeLayout.LayoutParams) LT_txt_val.getLayoutParams();
        // The numeric label sits 5 px right of the background and 25 px above the bar's current
        // top, so it rides with the fill level.
        fp.setMargins(key_layoutParams.leftMargin+key_view_buf[C_KEY_LTbg].getWidth()+5, target_margin -25, 0, 0);
        LT_txt_val.setLayoutParams(fp);

        // Values below 0.01 truncate to 0 and are handled as a released trigger.
        int lt_val=(int)(100*cur_val);
        if(lt_val!=0)
        {
            LT_txt_val.setText(String.valueOf(lt_val));
            KeyTextView.setText(String.format("%s:BUTTON_LT \n%s: %d",getString(R.string.Key_disp),getString(R.string.Key_val),lt_val));
            if(HID_LT_FLAG)
            {
                KeyTextView.append(String.format("\nL2 = %s: %d",getString(R.string.Key_disp),KeyEvent.KEYCODE_BUTTON_L2));
            }
        }
        else
        {
            // A release is recognised only while the LT bit from the previous event is still set.
            // onGenericMotionEvent calls this before clearing the bit. The count goes up here
            // directly rather than through setCheck_ok_func, guarded by a Test_LT_RT_Z_Flag bit.
            if((key_down_state&(1<<C_KEY_LT))!=0)
            {
                if( (Test_LT_RT_Z_Flag&(1<<C_KEY_LT))==0)
                {
                    check_key_count ++;
                    if(check_key_count==30)
                    {
                        check_ok_txt.setText(getString(R.string.Test_OK));
                    }
                    else
                    {
                        check_ok_txt.setText(String.format("%s:%d/30", getString(R.string.Test_NO),check_key_count));
                    }
                    Test_LT_RT_Z_Flag |=(1<<C_KEY_LT);
                }
                LT_txt_val.setText("");
                KeyTextView.setText("");
                HID_LT_FLAG=false;
            }
        }
    }

    /**
     * Mirror of set_LT_val for the right trigger. It uses the same LT_RT_Height and LT_RT_Top,
     * which holds because both trigger backgrounds get the same top fraction in LT_relayout and
     * RT_relayout.
     */
    private void set_RT_val(float cur_val)
    {
        Log.d("LT_DISP"," set_RT_val   LT_RT_Height="+LT_RT_Height+"  LT_RT_Top="+LT_RT_Top);
        RelativeLayout.LayoutParams key_layoutParams = (RelativeLayout.LayoutParams) key_view_buf[C_KEY_RT].getLayoutParams();
        key_layoutParams.height= (int)(LT_RT_Height*cur_val);
        int target_margin=LT_RT_Top+(int)(LT_RT_Height *(1- cur_val));
        key_layoutParams.topMargin=target_margin;
        key_layoutParams.width=key_view_buf[C_KEY_RT].getDrawable().getIntrinsicWidth();
        key_view_buf[C_KEY_RT].setScaleType(ImageView.ScaleType.MATRIX);
        key_view_buf[C_KEY_RT].setLayoutParams(key_layoutParams);


        TextView RT_txt_val=findViewById(R.id.RT_txt_val);
        RelativeLayout.LayoutParams fp = (RelativeLayout.LayoutParams) RT_txt_val.getLayoutParams();
        fp.setMargins(key_layoutParams.leftMargin+key_view_buf[C_KEY_RTbg].getWidth()+5,  target_margin  -25, 0, 0);
        RT_txt_val.setLayoutParams(fp);

        int rt_val=(int)(100*cur_val);
        if(rt_val!=0)
        {
            RT_txt_val.setText(String.valueOf(rt_val));
            KeyTextView.setText(String.format("%s : BUTTON_RT \n%s: %d",getString(R.string.Key_disp),getString(R.string.Key_val),rt_val));
            if(HID_RT_FLAG)
            {
                KeyTextView.append(String.format("\nR2 = %s: %d",getString(R.string.Key_val),KeyEvent.KEYCODE_BUTTON_R2));
            }
        }
        else
        {
            // Same release rule as the left trigger, using the C_KEY_RT bits and HID_RT_FLAG.
            if((key_down_state&(1<<C_KEY_RT))!=0)
            {
                if( (Test_LT_RT_Z_Flag&(1<<C_KEY_RT))==0)
                {
                    check_key_count ++;
                    if(check_key_count==30)
                    {
                        check_ok_txt.setText(getString(R.string.Test_OK));
                    }
                    else
                    {
                        check_ok_txt.setText(String.format("%s:%d/30", getString(R.string.Test_NO),check_key_count));
                    }
                    Test_LT_RT_Z_Flag |=(1<<C_KEY_RT);
                }

                RT_txt_val.setText("");
                KeyTextView.setText("");
                HID_RT_FLAG=false;
            }
        }
    }
    private void adjustLayoutForLandscape()
    {
        land_key_init();
    }
    private void adjustLayoutForPortrait()
    {
       port_key_init();
    }

    /**
     * Records the orientation and the window's visible frame, excluding system bars, which every
     * proportional placement reads. Call it before any relayout, after a layout pass has given the
     * decor view a frame.
     */
    private void getScreenSize(Configuration newConfig)
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenHeight = dm.heightPixels;   //得到屏幕原高度
        cur_orientation=newConfig.orientation;
        //得到当前屏幕像素
        Rect outRect1 = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
        screenViewHeight=outRect1.height();//得到当屏幕可View高度
        screenViewWidth=outRect1.width();//得到当屏幕可View宽度
    }

    /**
     * Computes the bar's top when full: the LT background's top margin plus half the space left
     * when a bar of LT_RT_Height is centered in it. For example, top 120, background 260 and bar
     * 200 give 150. LT_relayout must have run first to set that margin.
     */
    private void get_LRT_para()
    {
        RelativeLayout.LayoutParams key_layoutParams = (RelativeLayout.LayoutParams) key_view_buf[C_KEY_LTbg].getLayoutParams();
        LT_RT_Top=key_layoutParams.topMargin;
        LT_RT_Top+= (key_view_buf[C_KEY_LTbg].getHeight()-LT_RT_Height)/2;
    }

    /**
     * Defers relayout to the next decor layout pass so window sizes are final. It does nothing
     * when the new orientation equals cur_orientation. Otherwise it measures, repositions keys and
     * sticks, then waits for the trigger views to be measured.
     */
    private void safeAdjustLayout(Configuration newConfig)
    {
        View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // 移除监听器
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 执行布局调整
                // 方向相同，直接忽略
                if (newConfig.orientation == cur_orientation)
                {
                    return; // 已经是相同方向，直接返回
                }
                // Must precede the relayouts, which all read cur_orientation and the window sizes
                // it stores.
                getScreenSize(newConfig);

                if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)//在横屏模式下执行操作
                {
                    adjustLayoutForLandscape();
                }
                else if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
                {
                    adjustLayoutForPortrait();
                }
                Left_jk_relayout();
                hand_relayout();
                bg2_relayout();
                hand2_relayout();
                set_allkey_state();

                //LT
                ViewTreeObserver observer = key_view_buf[C_KEY_LTbg].getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {

                    @Override
                    public void onGlobalLayout()
                    {
                        if (key_view_buf[C_KEY_LTbg].getHeight()!=0)
                        {


                            ViewTreeObserver observer =  key_view_buf[C_KEY_LTbg].getViewTreeObserver();
                            observer.removeOnGlobalLayoutListener(this);
                            LT_relayout();
                            get_LRT_para();
                            set_LT_val(cur_lt_val);
                        }
                    }
                });
                //RT
                ViewTreeObserver observer1 =key_view_buf[C_KEY_RT].getViewTreeObserver();
                observer1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {

                    @Override
                    public void onGlobalLayout()
                    {
                        if (key_view_buf[C_KEY_RTbg].getHeight()!=0)
                        {
                            ViewTreeObserver observer = key_view_buf[C_KEY_RT].getViewTreeObserver();
                            observer.removeOnGlobalLayoutListener(this);
                            RT_relayout();
                            get_LRT_para();
                            set_RT_val(cur_rt_val);
                        }
                    }
                });
                // Logged before the trigger listeners above have run, so these values may still be
                // the earlier ones.
                Log.d("LT_DISP"," safeAdjustLayout_END LT_RT_Height="+LT_RT_Height+"  LT_RT_Top="+LT_RT_Top);

            }
        });
    }
    // 手动移除监听器的方法
    private void removeListenerAndAdjust()
    {
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalListener);
        safeAdjustLayout(getResources().getConfiguration());
    }
    @Override
    public void onConfigurationChanged( Configuration newConfig)
    {
        super.onConfigurationChanged( newConfig) ;
        // The old orientation's margins would clip the sticks and resting keys at the new window's
        // edge when they are measured; cleared, the relayouts read their full sizes and set the
        // margins anew.
        if (newConfig.orientation != cur_orientation)
        {
            List<View> placed = new ArrayList<>(Arrays.asList(key_view_bgbuf).subList(0, 12));
            for (int id : new int[]{R.id.bgJoystick, R.id.handleJoystick, R.id.bgJoystick2, R.id.handleJoystick2})
            {
                placed.add(findViewById(id));
            }
            for (View v : placed)
            {
                ((RelativeLayout.LayoutParams) v.getLayoutParams()).setMargins(0, 0, 0, 0);
                v.requestLayout();
            }
        }
        safeAdjustLayout(newConfig);


    }

    /**
     * Places the left stick background at the orientation's fractions and positions its X and Y
     * labels beside it. The background must already be measured. The labels go at 80% of its width
     * to the right, with X about 17% of its height above the top and Y 35% down. For a 200 px
     * background that is +160 horizontally, and −33 and +70 vertically.
     */
    private void Left_jk_relayout()
    {
        int target_left;
        int target_top;
        float left_lp=LEFT_JK_LPOS;
        float left_tp=LEFT_JK_TPOS;

        if (cur_orientation != Configuration.ORIENTATION_PORTRAIT)
        {
            left_lp=Land_LEFT_JK_LPOS;
            left_tp=Land_LEFT_JK_TPOS;
        }
        ImageView bg = findViewById(R.id.bgJoystick);
        target_left=(int)((screenViewWidth -bg.getWidth())*left_lp);
        target_top=(int)((screenViewHeight -bg.getHeight())*left_tp);
        RelativeLayout.LayoutParams bg_layoutParams =(RelativeLayout.LayoutParams) bg.getLayoutParams();
        bg_layoutParams.setMargins(target_left, target_top, 0, 0);
        bg.setLayoutParams(bg_layoutParams);
        int px=bg.getWidth()*16/20;
        int py=1-(bg.getHeight()*17/100);
        //手柄1
        RelativeLayout.LayoutParams fp = (RelativeLayout.LayoutParams) JoyLXPosTextView.getLayoutParams();
        fp.setMargins(target_left+ px, target_top + py, 0, 0);
        JoyLXPosTextView.setLayoutParams(fp);

        int py1=bg.getHeight()*7/20;
        fp = (RelativeLayout.LayoutParams) JoyLYPosTextView.getLayoutParams();
        fp.setMargins(target_left+ px, target_top + py1, 0, 0);
        JoyLYPosTextView.setLayoutParams(fp);

        fp = (RelativeLayout.LayoutParams) KeyTextView.getLayoutParams();

        // KeyTextView is placed here too, with fixed percentages per orientation.
        if (cur_orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            target_left=screenViewWidth*28/100 ;
            target_top=screenViewHeight*60/100;
        }
        else
        {
            target_left=screenViewWidth*38/100 ;
            target_top=screenViewHeight*54/100;
        }
        fp.setMargins(target_left,  target_top, 0, 0);
        KeyTextView.setLayoutParams(fp);
    }

    /**
     * Centers the left handle in its background and stores that resting point in both left
     * controllers, so stick motion starts from the center. The centering offset uses the
     * background height on both axes.
     */
    private void hand_relayout()
    {
        int target_left;
        int target_top;

        float left_lp=LEFT_JK_LPOS;
        float left_tp=LEFT_JK_TPOS;

        if (cur_orientation != Configuration.ORIENTATION_PORTRAIT)
        {
            left_lp=Land_LEFT_JK_LPOS;
            left_tp=Land_LEFT_JK_TPOS;
        }
        ImageView bg = findViewById(R.id.bgJoystick);
        ImageView handle = findViewById(R.id.handleJoystick);
        target_left=( bg.getHeight() - handle.getHeight())/2;
        target_left+=(int)((screenViewWidth -bg.getWidth())* left_lp);
        target_top=( bg.getHeight() - handle.getHeight())/2;
        target_top+=(int)((screenViewHeight -bg.getHeight())*left_tp);

        joystick.handleX=target_left;
        joystick.handleY=target_top;

        joystick_down.handleX=target_left;
        joystick_down.handleY=target_top;

        RelativeLayout.LayoutParams fp = (RelativeLayout.LayoutParams) handle.getLayoutParams();
        fp.setMargins(target_left, target_top, 0, 0);
        handle.setLayoutParams(fp);

        // The L3 overlay shares the handle's layout-params object and stays INVISIBLE rather than
        // GONE, so it keeps its size until joystick_down shows it.
        key_view_buf[C_KEY_L3].setLayoutParams(fp);
        key_view_buf[C_KEY_L3].setVisibility(View.INVISIBLE);
    }
    /**
     * Right-stick counterpart of Left_jk_relayout, without the KeyTextView placement.
     */
    private void bg2_relayout()
    {
        int target_left;
        int target_top;

        ImageView bg2 = findViewById(R.id.bgJoystick2);
        float right_lp=RIGHT_JK_LPOS;
        float right_tp=RIGHT_JK_TPOS;
        if (cur_orientation != Configuration.ORIENTATION_PORTRAIT)
        {
            right_lp=Land_RIGHT_JK_LPOS;
            right_tp=Land_RIGHT_JK_TPOS;
        }
        target_left=(int)((screenViewWidth -bg2.getWidth())*right_lp);
        target_top=(int)((screenViewHeight -bg2.getHeight())*right_tp);
        RelativeLayout.LayoutParams bg_layoutParams =(RelativeLayout.LayoutParams) bg2.getLayoutParams();
        bg_layoutParams.setMargins(target_left, target_top, 0, 0);
        bg2.setLayoutParams(bg_layoutParams);
        int px=bg2.getWidth() *16/20;
        int py=1-(bg2.getHeight() *17/100);
        //手柄2
        RelativeLayout.LayoutParams fp = (RelativeLayout.LayoutParams) JoyRXPosTextView.getLayoutParams();
        fp.setMargins(target_left + px, target_top + py, 0, 0);
        JoyRXPosTextView.setLayoutParams(fp);

        int py1=bg2.getHeight() *7/20;
        RelativeLayout.LayoutParams kp = (RelativeLayout.LayoutParams) JoyRYPosTextView.getLayoutParams();
        kp.setMargins(target_left + px, target_top + py1, 0, 0);
        JoyRYPosTextView.setLayoutParams(kp);
    }

    /**
     * Right-stick counterpart of hand_relayout, updating joystick2, joystick_down2 and the R3
     * overlay.
     */
    private void hand2_relayout()
    {
        int target_left;
        int target_top;

        float right_lp=RIGHT_JK_LPOS;
        float right_tp=RIGHT_JK_TPOS;
        if (cur_orientation != Configuration.ORIENTATION_PORTRAIT)
        {
            right_lp=Land_RIGHT_JK_LPOS;
            right_tp=Land_RIGHT_JK_TPOS;
        }

        ImageView bg2 = findViewById(R.id.bgJoystick2);
        ImageView handle2 = findViewById(R.id.handleJoystick2);
        target_left=( bg2.getHeight() - handle2.getHeight())/2;
        target_left+=(int)((screenViewWidth -bg2.getWidth())* right_lp);
        target_top=( bg2.getHeight() - handle2.getHeight())/2;
        target_top+=(int)((screenViewHeight -bg2.getHeight())*right_tp);

        joystick2.handleX=target_left;
        joystick2.handleY=target_top;

        joystick_down2.handleX=target_left;
        joystick_down2.handleY=target_top;

        RelativeLayout.LayoutParams fp = (RelativeLayout.LayoutParams) handle2.getLayoutParams();
        fp.setMargins(target_left, target_top, 0, 0);
        handle2.setLayoutParams(fp);

        key_view_buf[C_KEY_R3].setLayoutParams(fp);
        key_view_buf[C_KEY_R3].setVisibility(View.INVISIBLE);
    }

    /**
     * Positions the LT background and bar at the same fractions, then recenters the bar inside the
     * background using both measured sizes. The LT_disp caption goes 10 px below the background.
     */
    private void LT_relayout()
    {
        if (cur_orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            //L2 R2
            set_curkey_icon(C_KEY_LTbg,0.198,0.08);
            set_curkey_icon(C_KEY_LT,0.198,0.08);
        }
        else
        {
            set_curkey_icon(C_KEY_LTbg,0.13,0.15);
            set_curkey_icon(C_KEY_LT,0.13,0.15);
        }
        RelativeLayout.LayoutParams key_bg_layoutParams =(RelativeLayout.LayoutParams) key_view_buf[C_KEY_LTbg].getLayoutParams();
        RelativeLayout.LayoutParams key_layoutParams = (RelativeLayout.LayoutParams) key_view_buf[C_KEY_LT].getLayoutParams();
        int target_margin=key_bg_layoutParams.leftMargin+ (key_view_buf[C_KEY_LTbg].getWidth()-key_view_buf[C_KEY_LT].getWidth())/2;
        int target_TOP=key_bg_layoutParams.topMargin+ (key_view_buf[C_KEY_LTbg].getHeight()-key_view_buf[C_KEY_LT].getHeight())/2;
        key_layoutParams.setMargins(target_margin, target_TOP, 0, 0);
        key_view_buf[C_KEY_LT].setLayoutParams(key_layoutParams);
        // Captured only on the first call. After set_LT_val has shrunk the bar, its height is a
        // partial fill, so reading it again would lose the full-press height.
        if(LT_RT_Height==0)
        {
            LT_RT_Height=key_view_buf[C_KEY_LT].getHeight();
        }
        Log.d("LT_DISP","LT_relayout   LT_RT_Height="+LT_RT_Height+"  LT_RT_Top="+LT_RT_Top);

        TextView LT_disp_Con=findViewById(R.id.LT_disp);
        target_TOP=key_bg_layoutParams.topMargin+key_view_buf[C_KEY_LTbg].getHeight()+10;
        key_layoutParams = (RelativeLayout.LayoutParams) LT_disp_Con.getLayoutParams();
        key_layoutParams.setMargins(target_margin, target_TOP, 0, 0);
        LT_disp_Con.setLayoutParams(key_layoutParams);
    }
    /**
     * Mirror of LT_relayout for the right trigger and its RT_disp caption, sharing the same
     * captured LT_RT_Height.
     */
    private void RT_relayout()
    {
        if (cur_orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            //L2 R2
            set_curkey_icon(C_KEY_RTbg,0.81,0.08);
            set_curkey_icon(C_KEY_RT,0.81,0.08);
            Log.d("Bluetooth","LT_DISP  竖屏  RT_relayout   ="+key_view_buf[C_KEY_RT].getHeight());
        }
        else
        {
            set_curkey_icon(C_KEY_RTbg,0.87,0.15);
            set_curkey_icon(C_KEY_RT,0.87,0.15);
            Log.d("Bluetooth","LT_DISP   横屏 RT_relayout   ="+key_view_buf[C_KEY_RT].getHeight());
        }
        RelativeLayout.LayoutParams key_bg_layoutParams =(RelativeLayout.LayoutParams) key_view_buf[C_KEY_RTbg].getLayoutParams();
        RelativeLayout.LayoutParams key_layoutParams = (RelativeLayout.LayoutParams) key_view_buf[C_KEY_RT].getLayoutParams();
        int target_margin=key_bg_layoutParams.leftMargin+ (key_view_buf[C_KEY_RTbg].getWidth()-key_view_buf[C_KEY_RT].getWidth())/2;
        int target_TOP=key_bg_layoutParams.topMargin+ (key_view_buf[C_KEY_RTbg].getHeight()-key_view_buf[C_KEY_RT].getHeight())/2;
        key_layoutParams.setMargins(target_margin, target_TOP, 0, 0);
        key_view_buf[C_KEY_RT].setLayoutParams(key_layoutParams);

        if(LT_RT_Height==0)
        {
            LT_RT_Height=key_view_buf[C_KEY_RT].getHeight();
        }

        Log.d("LT_DISP","RT_relayout="+LT_RT_Height+"  LT_RT_Top="+LT_RT_Top);


        TextView RT_disp_Con=findViewById(R.id.RT_disp);
        target_TOP=key_bg_layoutParams.topMargin+key_view_buf[C_KEY_RTbg].getHeight()+10;
        key_layoutParams = (RelativeLayout.LayoutParams) RT_disp_Con.getLayoutParams();
        key_layoutParams.setMargins(target_margin, target_TOP, 0, 0);
        RT_disp_Con.setLayoutParams(key_layoutParams);
    }

    /**
     * Startup wiring, called after init_key_view because the L3, R3 and trigger views in
     * key_view_buf must already exist. Most work is put off to one-shot global-layout listeners,
     * since each relayout needs measured sizes. The rest of the method checks device services and
     * the text views, builds the stick controllers, and looks for a bonded controller.
     */
    private void init_all_start()
    {

        final  Configuration startConfig =getResources().getConfiguration();
        // Seeding cur_orientation from the current configuration makes the first safeAdjustLayout
        // call from globalListener return early; the separate listener below does the initial
        // measure and key layout.
        cur_orientation=startConfig.orientation;
        //屏幕大小变化 监听-开始
        globalListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // 移除监听器防止内存泄漏
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                safeAdjustLayout(getResources().getConfiguration());
            }
        };


        // 在需要的地方添加监听器
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalListener);

        //屏幕大小变化 监听-结束
        //测量屏幕真实高度-开始
        final View decorView = getWindow().getDecorView();
        // First layout pass: measure the window, then place keys for the starting orientation.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getScreenSize(startConfig);
                init_key_icon();

                }
        });

        // 获取蓝牙适配器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
        {
            Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            // finish() does not return from this method; the later null check on bluetoothAdapter
            // keeps the bonded-device scan from running in that case.
            finish();
        }
        // 获取输入管理器
        inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
        if (inputManager == null)
        {
            throw new RuntimeException("Failed to initialize InputManager");
        }

        pad_bg_view=findViewById(R.id.bgpad);
        ViewTreeObserver observer = pad_bg_view.getViewTreeObserver();
        // Only removes itself after the first layout pass.
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        ViewTreeObserver observer = pad_bg_view.getViewTreeObserver();
                        observer.removeOnGlobalLayoutListener(this);
                    }
                });
        // 初始化TextView

        JoyLXPosTextView = findViewById(R.id.JoyLXPosTextView);
        JoyLYPosTextView = findViewById(R.id.JoyLYPosTextView);
        JoyRXPosTextView = findViewById(R.id.JoyRXPosTextView);
        JoyRYPosTextView = findViewById(R.id.JoyRYPosTextView);



        KeyTextView = findViewById(R.id.KeyTextView);



        // 检查关键组件是否初始化
        if (JoyLXPosTextView == null || JoyLYPosTextView == null || JoyRXPosTextView == null || JoyRYPosTextView == null)
        {
            throw new IllegalStateException("TextView未正确初始化");
        }
        // 初始化摇杆控制器
        final ImageView bg = findViewById(R.id.bgJoystick);
        // Both left controllers share the background view. This one drives the L3 pressed image,
        // so the handle that is shown changes while L3 is held.
        joystick_down=new JoystickController(bg,key_view_buf[C_KEY_L3]);
        final ImageView handle = findViewById(R.id.handleJoystick);
        joystick = new JoystickController(bg, handle);
        ViewTreeObserver observer1 = bg.getViewTreeObserver();
        observer1.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        ViewTreeObserver observer = bg.getViewTreeObserver();
                        observer.removeOnGlobalLayoutListener(this);
                        Left_jk_relayout();

                    }
                });

        ViewTreeObserver observer2 = handle.getViewTreeObserver();
        observer2.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        ViewTreeObserver observer = handle.getViewTreeObserver();
                        observer.removeOnGlobalLayoutListener(this);
                        hand_relayout();
                    }
                });

         // 初始化摇杆控制器2
        final ImageView bg2 = findViewById(R.id.bgJoystick2);
        joystick_down2=new JoystickController(bg2,key_view_buf[C_KEY_R3]);
        final ImageView handle2 = findViewById(R.id.handleJoystick2);
        joystick2 = new JoystickController(bg2, handle2);
        ViewTreeObserver observer3 = bg2.getViewTreeObserver();
        observer3.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        ViewTreeObserver observer = bg2.getViewTreeObserver();
                        observer.removeOnGlobalLayoutListener(this);
                        bg2_relayout();

                    }
                });

        ViewTreeObserver observer4 = handle2.getViewTreeObserver();
        observer4.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        ViewTreeObserver observer = handle2.getViewTreeObserver();
                        observer.removeOnGlobalLayoutListener(this);
                        hand2_relayout();
                    }
                });


        //LT
        ViewTreeObserver observer5 = key_view_buf[C_KEY_LTbg].getViewTreeObserver();
        // Unlike the relayout path, which needs only the background, this waits until both LT views
        // have nonzero height. It captures LT_RT_Height before LT_relayout so the full height comes
        // from the first real measurement.
        observer5.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                if (key_view_buf[C_KEY_LTbg].getHeight()!=0&&key_view_buf[C_KEY_LT].getHeight()!=0)
                {
                    if(LT_RT_Height==0)
                    {
                        LT_RT_Height=key_view_buf[C_KEY_LT].getHeight();
                    }

                    ViewTreeObserver observer =  key_view_buf[C_KEY_LTbg].getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(this);
                    LT_relayout();
                    get_LRT_para();
                    set_LT_val(cur_lt_val);
                }
            }
        });
        //RT
        ViewTreeObserver observer6 =key_view_buf[C_KEY_RT].getViewTreeObserver();
        observer6.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                if (key_view_buf[C_KEY_RTbg].getHeight()!=0&&key_view_buf[C_KEY_RT].getHeight()!=0)
                {
                    ViewTreeObserver observer = key_view_buf[C_KEY_RT].getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(this);
                    RT_relayout();
                    get_LRT_para();
                    set_RT_val(cur_rt_val);
                }
            }
        });
        // 检查已配对设备 (Android 12+ lists them only with the connect permission)
        if (bluetoothAdapter != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED))
        {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices)
            {
                String deviceName = device.getName();
                if (deviceName != null && deviceName.contains("Wireless"))
                { // 根据实际设备名称过滤
                    Log.d("Bluetooth", "Found " + deviceName);

                    // 注册输入设备监听器
                    registerJoystickListener();
                    checkExistingJoysticks();
                    break;
                }
            }
        }

    }

    /**
     * Takes the locale reported by LocaleHelper and pushes the resulting configuration into this
     * activity's resources. It is called before setContentView so inflated text uses that locale.
     */
    private void applySystemLanguage()
    {
        // 1. 获取系统首选语言
        Locale systemLocale = LocaleHelper.getCurrentSystemLocale(this);
        String langCode = systemLocale.getLanguage();

        // 2. 设置到应用内部
        Context context = LocaleHelper.setAppLocale(this, systemLocale);

        // 3. 更新Activity配置
        getResources().updateConfiguration(context.getResources().getConfiguration(), context.getResources().getDisplayMetrics());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: locale, then layout inflation, then view lookup in init_key_view, then
        // listeners and devices in init_all_start.
        super.onCreate(savedInstanceState);

        applySystemLanguage();

        setContentView(R.layout.activity_main);
        // Gives the decor view focus so gamepad key events reach onKeyDown and onKeyUp.
        getWindow().getDecorView().requestFocus();
        // 蓝牙权限检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            // One request for both: a second one while the first is open would be refused.
            List<String> missing = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
            {
                missing.add(android.Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
            {
                missing.add(android.Manifest.permission.BLUETOOTH_SCAN);
            }
            if (!missing.isEmpty())
            {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
            }
        }
        title_name="RENNORIX:"+ getString(R.string.connect_state_no);
        setTitle(title_name);

        init_key_view();
        init_all_start();


    }

    /**
     * Re-checks attached controllers every time the activity returns to the foreground; through
     * updateConnectionStatus this also resets test progress.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        checkExistingJoysticks(); // 检查已连接设备
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Registers once; the device listener field doubles as the flag. A null handler means
     * callbacks arrive on the calling thread's looper.
     */
    private void registerJoystickListener()
    {
        if (deviceListener == null)
        {
            deviceListener = new InputManager.InputDeviceListener()
            {
                @Override
                public void onInputDeviceAdded(int deviceId)
                {
                    Log.d(TAG, "Device added: " + deviceId);
                    checkJoystickConnection(deviceId);
                }

                @Override
                public void onInputDeviceRemoved(int deviceId)
                {
                    Log.d(TAG, "Device removed: " + deviceId);
                    if (!hasJoystick())
                    {
                        updateConnectionStatus(false);
                    }
                }

                @Override
                public void onInputDeviceChanged(int deviceId)
                {
                }
            };
            inputManager.registerInputDeviceListener(deviceListener, null);
        }
    }

    private void unregisterJoystickListener()
    {
        if (deviceListener != null)
        {
            inputManager.unregisterInputDeviceListener(deviceListener);
            deviceListener = null;
        }
    }

    /**
     * A newly added device counts as a controller only if its sources include the gamepad bits.
     * Anything else, including an id that no longer resolves, resets the title and status unless a
     * joystick is still attached.
     */
    private void checkJoystickConnection(int deviceId)
    {
        Log.d(TAG, "Checking device: " + deviceId);
        InputDevice device = InputDevice.getDevice(deviceId);

        if (device != null && (device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
        {
            Log.d(TAG, "Joystick connected: " + device.getName());
            title_name="RENNORIX:"+device.getName();
            setTitle(title_name);
            updateConnectionStatus(true);
        }
        else if (!hasJoystick())
        {
            Log.d(TAG, "Not a joystick: " + device);
            title_name="RENNORIX:"+ getString(R.string.connect_state_no);//未连接
            setTitle(title_name);
            updateConnectionStatus(false);
        }
    }

    /**
     * Scans all input devices and reports connected on the first joystick or gamepad; with none it
     * reports disconnected.
     */
    private void checkExistingJoysticks()
    {
        int[] deviceIds = inputManager.getInputDeviceIds();
        for (int deviceId : deviceIds)
        {
            InputDevice device = InputDevice.getDevice(deviceId);
            if (isJoystickDevice(device))
            {
                Log.d(TAG, "Existing joystick found: " + device.getName());
                updateConnectionStatus(true);
                return;
            }
        }
        Log.d(TAG, "No existing joysticks found");
        updateConnectionStatus(false);
    }

    /** Whether any joystick or gamepad is still attached. */
    private boolean hasJoystick()
    {
        for (int deviceId : inputManager.getInputDeviceIds())
        {
            if (isJoystickDevice(InputDevice.getDevice(deviceId)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs every bit of the joystick or gamepad source mask, not just an overlap. The device
     * passed in must not be null.
     */
    private boolean isJoystickDevice(InputDevice device)
    {
        int sources = device.getSources();
        return ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) || ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD);
    }

    /**
     * Both branches reset the counters and flags, so test progress always restarts on a connection
     * change. The connected branch shows 0/30 and the title from getJoystickName, which may name a
     * different device than the one just checked.
     */
    private void updateConnectionStatus(final boolean isConnected)
    {
        runOnUiThread(() -> {
            if (isConnected)
            {
                check_key_count=0;
                check_key_state=0;
                Test_LT_RT_Z_Flag=0;
                check_ok_txt.setText(String.format("%s:%d/30",getString(R.string.Test_NO), check_key_count));

                // 更新标题
                title_name="RENNORIX:"+getJoystickName();
                setTitle(title_name);
            }
            else
            {
                title_name="RENNORIX:"+ getString(R.string.connect_state_no);//未连接
                setTitle(title_name);
                check_key_count=0;
                check_key_state=0;
                Test_LT_RT_Z_Flag=0;
                check_ok_txt.setText("");
            }
        });
    }

    /**
     * Returns the name of the first joystick-like device, or a fixed fallback string when none is
     * attached.
     */
    private String getJoystickName()
    {
        int[] deviceIds = inputManager.getInputDeviceIds();
        for (int id : deviceIds)
        {
            InputDevice device = InputDevice.getDevice(id);
            if (isJoystickDevice(device))
            {
                return device.getName();
            }
        }
        return "未知手柄";
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterJoystickListener();
    }
    /**
     * Exposes the held-key bitmask, where bit i set means index i (as in the C_KEY constants) is
     * held.
     */
    public int get_cur_key_state()
    {
        return key_down_state;
    }


    /**
     * Handles stick, trigger and hat motion. Events arriving within EVENT_INTERVAL of the last
     * accepted one are consumed and dropped. Only ACTION_MOVE from a device with the full joystick
     * source mask goes on. Each axis is checked for its extremes and its return to center, the
     * triggers are drawn and counted, the hat is turned into D-pad bits, and the labels and stick
     * handles are updated. It returns true so the event is consumed.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        long ms_d=System.currentTimeMillis()-lastEventTime;
        if(ms_d<EVENT_INTERVAL)
        {
            return true;
        }
        lastEventTime=System.currentTimeMillis();
        // 过滤非摇杆事件
        if (event.getAction() != MotionEvent.ACTION_MOVE)
        {
            return super.onGenericMotionEvent(event);
        }
        //帧率统计
        ave_cnt++;
        ave_dms+=ms_d;
        if(ave_cnt==10)
        {
            disp_dms=ave_dms/10;
            ave_cnt=0;
            ave_dms=0;
        }
        // 确保是游戏手柄/摇杆事件
        InputDevice device = event.getDevice();
        if (device == null || (device.getSources() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK)
        {
            return super.onGenericMotionEvent(event);
        }

        // 读取摇杆轴值，检测时取两位小数
        float Lx = event.getAxisValue(MotionEvent.AXIS_X);
        // Rounding to two decimals lets near-extreme readings count. For example, 0.996 gives
        // round(99.6) = 100, so 1.0; a reading counts as centered only when |x| < 0.005.
        float Lx_r = (float) (Math.round(Lx * 100) / 100.0);
        if(Math.abs(Lx_r)!=0)
        {
            // The _Z bit is set on any off-center reading and is cleared only by
            // updateConnectionStatus. So once armed, any later exact 0.00 records the center
            // check, which setCheck_ok_func counts only once.
            Test_LT_RT_Z_Flag |=(1<<CJ_KEY_JOYLX_Z);    //启动准备检测Z轴
        }
        if(Lx_r==-1)
        {
            setCheck_ok_func(CJ_KEY_JOYLX_D);
        }
        else if(Lx_r==1)
        {
            setCheck_ok_func(CJ_KEY_JOYLX_P);
        }
        else if(Lx_r==0&&((Test_LT_RT_Z_Flag&(1<<CJ_KEY_JOYLX_Z)))!=0)   //已经经过了非零状态 并且回到0
        {
            setCheck_ok_func(CJ_KEY_JOYLX_Z);
        }
        Log.d("FX_TEST","Lx="+Lx_r);

        float Ly = event.getAxisValue(MotionEvent.AXIS_Y);
        float Ly_r = (float) (Math.round(Ly * 100) / 100.0);
        if(Math.abs(Ly_r)!=0)
        {
            Test_LT_RT_Z_Flag |=(1<<CJ_KEY_JOYLY_Z);    //启动准备检测Z轴
        }
        if(Ly_r==-1)
        {
            setCheck_ok_func(CJ_KEY_JOYLY_D);
        }
        else if(Ly_r==1)
        {
            setCheck_ok_func(CJ_KEY_JOYLY_P);
        }
        else if(Ly_r==0&&((Test_LT_RT_Z_Flag&(1<<CJ_KEY_JOYLY_Z)))!=0)   //已经经过了非零状态 并且回到0
        {
            setCheck_ok_func(CJ_KEY_JOYLY_Z);
        }


        // AXIS_Z and AXIS_RZ are read as the right stick's X and Y.
        float Rx = event.getAxisValue(MotionEvent.AXIS_Z);
        float Rx_r = (float) (Math.round(Rx * 100) / 100.0);

        if(Math.abs(Rx_r)!=0)
        {
            Test_LT_RT_Z_Flag |=(1<<CJ_KEY_JOYRX_Z);    //启动准备检测Z轴
        }
        if(Rx_r==-1)
        {
            setCheck_ok_func(CJ_KEY_JOYRX_D);
        }
        else if(Rx_r==1)
        {
            setCheck_ok_func(CJ_KEY_JOYRX_P);
        }
        else if(Rx_r==0&&((Test_LT_RT_Z_Flag&(1<<CJ_KEY_JOYRX_Z)))!=0)   //已经经过了非零状态 并且回到0
        {
            setCheck_ok_func(CJ_KEY_JOYRX_Z);
        }

        float Ry = event.getAxisValue(MotionEvent.AXIS_RZ);
        float Ry_r = (float) (Math.round(Ry * 100) / 100.0);

        if(Math.abs(Ry_r)!=0)
        {
            Test_LT_RT_Z_Flag |=(1<<CJ_KEY_JOYRY_Z);    //启动准备检测Z轴
        }
        if(Ry_r==-1)
        {
            setCheck_ok_func(CJ_KEY_JOYRY_D);
        }
        else if(Ry_r==1)
        {
            setCheck_ok_func(CJ_KEY_JOYRY_P);
        }
        else if(Ry_r==0&&((Test_LT_RT_Z_Flag&(1<<CJ_KEY_JOYRY_Z)))!=0)   //已经经过了非零状态 并且回到0
        {
            setCheck_ok_func(CJ_KEY_JOYRY_Z);
        }

        //处理lt rt
        float LT_val=event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
        float RT_val=event.getAxisValue(MotionEvent.AXIS_RTRIGGER);

        // Some controllers report triggers on BRAKE and GAS instead; the fallback is used only
        // when both trigger axes read 0.
        if(LT_val==0&&RT_val==0)
        {
            LT_val=event.getAxisValue(MotionEvent.AXIS_BRAKE);
            RT_val=event.getAxisValue(MotionEvent.AXIS_GAS);
        }
        // LT
        cur_lt_val=LT_val;
        set_LT_val(LT_val);
        if(LT_val!=0)
        {
            // A full press is recorded only at exactly 1.0; unlike the stick axes, trigger values
            // are not rounded.
            if(LT_val==1)
            {
                setCheck_ok_func(C_KEY_LT);
            }
            key_down_state |=(1<<C_KEY_LT);
        }
        else
        {
            key_down_state &= ~(1<<C_KEY_LT);
        }

        //RT
        cur_rt_val=RT_val;
        set_RT_val(RT_val);
        Log.d("FX_TEST","LT="+cur_lt_val+" RT="+cur_rt_val);
        if(RT_val!=0)
        {

            if(RT_val==1)
            {
                setCheck_ok_func(C_KEY_RT);
            }
            key_down_state |=(1<<C_KEY_RT);
        }
        else
        {
            key_down_state &= ~(1<<C_KEY_RT);
        }



        // 读取方向键轴值
        float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        // Clears the text only on the change from a held D-pad direction to a centered hat, not on
        // every centered event.
        if(hatX==0&&hatY==0&&(key_down_state&(0xf))!=0)
        {
            KeyTextView.setText("");
        }
        // The four D-pad bits are rebuilt from the hat on every event: 1 up, 2 right, 4 down and 8
        // left, matching indices 0 to 3. A diagonal sets two bits, and the vertical text then
        // replaces the horizontal one.
        key_down_state &= ~(0xf);

        if (Math.abs(hatX) > 0.5f)
        {
            if (hatX > 0)
            {    // right
                key_down_state |=(2);
                { KeyTextView.setText(String.format("%s：BUTTON_RIGHT \n%s：%02d",getString(R.string.Key_disp),getString(R.string.Key_val),KeyEvent.KEYCODE_DPAD_RIGHT)); }

            }
            else
            {                 // left
                key_down_state |=(8);
                { KeyTextView.setText(String.format("%s：BUTTON_LEFT \n%s：%02d",getString(R.string.Key_disp),getString(R.string.Key_val),KeyEvent.KEYCODE_DPAD_LEFT));}

            }
        }
        if (Math.abs(hatY) > 0.5f)
        {
            if (hatY > 0)
            {   //down
                key_down_state |=(4);
                { KeyTextView.setText(String.format("%s：BUTTON_DOWN \n%s：%02d",getString(R.string.Key_disp),getString(R.string.Key_val),KeyEvent.KEYCODE_DPAD_DOWN)); }
            }
            else
            {              //up
                key_down_state |=(1);
                { KeyTextView.setText(String.format("%s：BUTTON_UP \n%s：%02d",getString(R.string.Key_disp),getString(R.string.Key_val),KeyEvent.KEYCODE_DPAD_UP));}
            }
        }

        //  处理手柄方向键
        for (int keyi = 0; keyi < 4; keyi++)            // up:0, right:1, down:2, left:3.
        {
            if ((key_down_state & (1 << keyi)) != 0)
            {
                if((key_down_last&(1<<keyi))==0)
                {
                    key_view_buf[keyi].setVisibility(View.VISIBLE);
                    key_down_last |=(1<<keyi);
                }

            }
            else
            {
                if((key_down_last&(1<<keyi))!=0)
                {
                    key_view_buf[keyi].setVisibility(View.GONE);
                    setCheck_ok_func(keyi);
                    key_down_last &= ~(1<<keyi);
                }
            }
        }
        //更新手柄摇杆位置
        JoyLXPosTextView.setText(String.format("X%+.2f", Lx));
        JoyLYPosTextView.setText(String.format("Y%+.2f", Ly));

        JoyRXPosTextView.setText(String.format("X%+.2f", Rx));
        JoyRYPosTextView.setText(String.format("Y%+.2f", Ry));

        // Both controllers of a pair get the position so the stick stays in sync whichever handle
        // is visible.
        joystick_down.updateHandlePosition(Lx,Ly);
        joystick.updateHandlePosition(Lx,Ly);

        joystick_down2.updateHandlePosition(Rx,Ry);
        joystick2.updateHandlePosition(Rx,Ry);

        return true;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 根据实际需求保存数据
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 根据保存的数据恢复状态
    }

    /**
     * Every key is taken as a gamepad button and consumed, so none reaches the default key
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (isGamepadButton(keyCode))
        {
            handleGamepadButton(keyCode, true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (isGamepadButton(keyCode))
        {
            handleGamepadButton(keyCode, false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean isGamepadButton(int keyCode)
    {
        // 所有按键都按手柄按键处理
        return true;
    }
    /**
     * Re-applies visible state from the stored values. It shows pressed images for held keys 0 to
     * 11, redraws nonzero triggers and swaps in the pressed handle for L3, or else R3, but never
     * both.
     */
    private void set_allkey_state()
    {

        Log.d("FX_TEST_2","allkey-cur_lt_val=: "+cur_lt_val+" cur_rt_val="+cur_rt_val+" key_down_state="+key_down_state);
        //显示其它按键
        for (int keyi = 0; keyi < 12; keyi++)            // up:0, right:1, down:2, left:3.
        {
            if ((key_down_state & (1 << keyi)) != 0)
            {
                Log.d("FX_TEST","set_allkey_state  down k="+(keyi));
                key_view_buf[keyi].setVisibility(View.VISIBLE);

            }
        }
        //LT
        if(cur_lt_val!=0)
        {
            set_LT_val(cur_lt_val);
        }

        //RT
        if(cur_rt_val!=0)
        {
            set_RT_val(cur_rt_val);
        }

        //L3  R3
        if((key_down_state&(1<<C_KEY_L3))!=0)
        {
            joystick.joy_hide();
            joystick_down.joy_show();
        }
        else if((key_down_state&(1<<C_KEY_R3))!=0)
        {
            joystick2.joy_hide();
            joystick_down2.joy_show();
        }

    }



    /**
     * Runs on the UI thread and updates the text, held-key bits, pressed images and stick handles
     * for one button event. On press, keyText drops the "KEYCODE_" prefix (8 characters); for
     * example, KEYCODE_BUTTON_A becomes "BUTTON_A" with code 96.
     */
    private void handleGamepadButton(final int keyCode, final boolean isPressed)
    {
        // 界面操作切换到主线程
         runOnUiThread(() -> {
            // 特殊处理LT/RT键的显示逻辑
            if (isPressed)
            {
                String keyText=KeyEvent.keyCodeToString(keyCode);
                if(keyText.startsWith("KEYCODE_"))
                {
                    keyText=keyText.substring(8);
                }
                // 直接处理LT/RT键状态显示
                switch (keyCode)
                {
                    //LT
                    case KeyEvent.KEYCODE_BUTTON_L2:
                        // The digital L2 line is appended only while the analog trigger is already
                        // marked held, and only once per press through HID_LT_FLAG, which
                        // set_LT_val clears on release.
                        if (((key_down_state&(1<<C_KEY_LT))!=0)&&(!HID_LT_FLAG))
                        {
                            KeyTextView.append(String.format("\nL2 = %s: %d",getString(R.string.Key_disp),keyCode));
                            HID_LT_FLAG=true;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_R2:
                        if (((key_down_state&(1<<C_KEY_RT))!=0)&&(!HID_RT_FLAG))
                        {
                            KeyTextView.append(String.format("\nR2 = %s: %d",getString(R.string.Key_disp),keyCode));
                            HID_RT_FLAG=true;
                        }
                        break;
                    default:
                        String key_disp=getString(R.string.Key_disp);
                        String key_val=getString(R.string.Key_val);
                        KeyTextView.setText(String.format("%s: %s \n%s: %02d",key_disp,keyText,key_val,keyCode));
                        break;
                }
            }
            else
            {
                KeyTextView.setText(""); // 松开时清空
            }
            //LB/RB
            int cur_key=0xff;
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BUTTON_L1:
                    cur_key=C_KEY_LB;
                    break;
                case KeyEvent.KEYCODE_BUTTON_R1:
                    cur_key=C_KEY_RB;
                    break;
            }

            //L3  R3
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BUTTON_THUMBL:
                    cur_key = C_KEY_L3;
                    break;
                case KeyEvent.KEYCODE_BUTTON_THUMBR:
                    cur_key = C_KEY_R3;
                    break;
            }
            //中间的
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                    cur_key=C_KEY_SELECT;
                    break;
                case KeyEvent.KEYCODE_BUTTON_START:
                    cur_key=C_KEY_START;
                    break;
            }
            //右边
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BUTTON_A:
                    cur_key=C_KEY_A;
                    break;
                case KeyEvent.KEYCODE_BUTTON_B:
                    cur_key=C_KEY_B;
                    break;
                case KeyEvent.KEYCODE_BUTTON_X:
                    cur_key=C_KEY_X;
                    break;
                case KeyEvent.KEYCODE_BUTTON_Y:
                    cur_key=C_KEY_Y;
                    break;
            }
            if(cur_key!=0xff)          //不是其他按键
            {
                // On press the bit is set and the pressed image is shown. For L3 or R3 the normal
                // handle is hidden and the pressed-handle controller is shown.
                if (isPressed)
                {
                    key_down_state |=(1<<cur_key);

                    if (cur_key == C_KEY_L3)
                    {
                        joystick.joy_hide();
                        joystick_down.joy_show();
                    }
                    else if (cur_key == C_KEY_R3)
                    {
                        joystick2.joy_hide();
                        joystick_down2.joy_show();
                    }

                    key_view_buf[cur_key].setVisibility(View.VISIBLE);
                }
                else
                {
                    // A release counts only if this activity saw the press, so a release without a
                    // recorded down event is ignored. The L3 and R3 handles are swapped back
                    // either way.
                    if( (key_down_state&(1<<cur_key))!=0)
                    {
                        setCheck_ok_func(cur_key);
                        key_down_state &= ~(1 << cur_key);
                        key_view_buf[cur_key].setVisibility(View.GONE);
                    }

                    if (cur_key == C_KEY_L3)
                    {
                        joystick_down.joy_hide();
                        joystick.joy_show();
                    }
                    else if (cur_key == C_KEY_R3)
                    {
                        joystick_down2.joy_hide();
                        joystick2.joy_show();
                    }
                }

            }
        });
    }




}
