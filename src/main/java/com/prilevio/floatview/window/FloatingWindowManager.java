/*
 * Shows a draggable floating button over an activity, plus a circular menu of configurable items,
 * both added directly to the activity's WindowManager as sub-windows. initFloatingView sizes
 * everything from the screen via initParams, builds the button layout with a red-dot badge,
 * attaches the tap and drag listeners, and starts a timer that polls a server for the badge state.
 * Dragging changes one shared LayoutParams object, which is clamped to the screen and, in
 * landscape, pushed past a display notch. Taps add or remove the menu window. setFloatItems must
 * supply items before a menu can exist, and windowManagerFinish tears everything down and drops
 * the singleton.
 */
package com.prilevio.floatview.window;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.core.base.http.HttpRequest;
import com.core.base.utils.PL;
import com.core.base.utils.ResUtil;
import com.core.base.utils.SPUtil;
import com.core.base.utils.SStringUtil;
import com.core.base.utils.ScreenHelper;
import com.eee.screenutil.INotchScreen;
import com.eee.screenutil.NotchScreenManager;
import com.prilevio.floatview.window.bean.FloatItemBean;
import com.prilevio.floatview.window.bean.MenuItemTpye;
import com.prilevio.floatview.window.listener.FloatItemClickListener;
import com.prilevio.floatview.window.listener.FloatViewMoveListener;
import com.prilevio.floatview.window.listener.GSFloatCallBackListener;
import com.prilevio.floatview.window.view.CircleRelativeLayout;
import com.prilevio.floatview.window.view.FloatImageView;
import com.prilevio.plat.entrance.PlatformManager;
import com.prilevio.plat.http.request.PlatBaseRequest;
import com.prilevio.plat.support.widget.EEEBaseRelativeLayout;
import com.prilevio.plat.utils.UrlUtils;
import com.prilevio.sdk.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FloatingWindowManager {
    /**
     * Button size in pixels, set by initParams to 1.2 times logoSize; zero until then.
     */
    private int floatBtn_width = 0;
    private int floatBtn_height = 0;
    int screenWidth = 0;
    int screenHeight = 0;
    WindowManager mWindowManager = null;
    /**
     * One params object shared by init, drag and notch code; each position change edits it in
     * place and then calls updateViewLayout.
     */
    WindowManager.LayoutParams mWindowParamsForFloatBtn = null;
    RelativeLayout.LayoutParams floatBtnLayoutParams;
    private boolean floatItemInShow = false;
    private ScreenHelper screenHelper;
    private int navigationBarHeight;
    private boolean isFullWindows = false;
    private boolean isHasNavigationBar = false;
    private int logoSize;
    private int statusBarHeight;
    private EEEBaseRelativeLayout floatLayout;
    private FloatImageView floatBtn;
    /**
     * Created by getInstance and set back to null by windowManagerFinish, so a later getInstance
     * returns a fresh manager that can be initialised again.
     */
    private static FloatingWindowManager instance;
    private ArrayList<FloatItemBean> menuItemBeans;
    public Context context;
    public Activity activity;
    private FloatItemClickListener floatItemClickListener;
    RelativeLayout menuViewLayout;
    private GSFloatCallBackListener floatCallback;
    //增加刘海屏判断的处理
    private INotchScreen.NotchScreenInfo notchInfo;

    /**
     * True only while menuViewLayout is attached to mWindowManager; setMenuLayoutHide checks it so
     * it never removes a view that was not added.
     */
    private boolean menuViewLayoutIsAddToWm;

    private FloatingWindowManager() {
    }

    /**
     * Returns the shared manager, creating it on the first call or after windowManagerFinish
     * cleared it.
     */
    public static FloatingWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatingWindowManager();
        }
        return instance;
    }

    private Button redPointButton;

    /**
     * Preference file through which SPUtil stores the RedPoitVisibility flag across launches.
     */
    public static final String plat_file_name = "gs_plat_xaa.xml";//文件名称

    /**
     * Runs on the UI thread because requestRedPoint calls it from the Timer thread. VISIBLE shows
     * the dot and stores "true". Any other value shows the dot only if "true" is still stored, so
     * a dot reported once stays until the user taps the button, which clears the flag first. Does
     * nothing before initFloatingView sets activity.
     */
    public void setRedPoitiVsibility(final int visibility) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visibility == View.VISIBLE) {
                        redPointButton.setVisibility(View.VISIBLE);
                        SPUtil.saveSimpleInfo(activity, plat_file_name, "RedPoitVisibility", "true");
                    } else {
                        if ("true".equals(SPUtil.getSimpleString(activity, plat_file_name, "RedPoitVisibility"))) {
                            redPointButton.setVisibility(View.VISIBLE);
                        } else {
                            redPointButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * 初始化自定义 window manager
     */
    public void initFloatingView(Activity activityContext, int moveX, int moveY, FloatItemClickListener floatItemClickListener) {
        // context and activity are refreshed on every call, but the rest runs once: a non-null
        // mWindowManager means the views are already attached.
        context = activityContext;
        activity = activityContext;
        if (mWindowManager != null) {
            return;
        }
        this.floatItemClickListener = floatItemClickListener;
        mWindowManager = activityContext.getWindowManager();
        // 根据屏幕 比例 计算 对应尺寸
        initParams();

        floatLayout = new EEEBaseRelativeLayout(context);
        floatBtnLayoutParams = new RelativeLayout.LayoutParams(floatBtn_width, floatBtn_height);
        floatBtnLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        floatBtn = new FloatImageView(context);
        floatBtn.setClickable(true);
        floatBtn.setSceenWidth(screenWidth);
        floatBtn.setSceenHeight(screenHeight);
        setListener();
        floatBtn.setImageResource(R.drawable.float_hide_left_icon);
        // 设置 浮点按钮 位置 和 尺寸

        mWindowParamsForFloatBtn = getCricleButtonParams(moveX - floatBtn_width / 2, moveY);
        // Builds the menu now only if setFloatItems already supplied items; otherwise the tap
        // handler tries again later.
        popWindowInit(activity);
        floatLayout.addView(floatBtn, floatBtnLayoutParams);
        // Created before the GONE call below, which restores the stored badge state: the dot still
        // shows if an earlier poll stored "true".
        redPointButton = new Button(activity);
        redPointButton.setBackgroundResource(R.drawable.eee_plat_circle_pont);

        setRedPoitiVsibility(View.GONE);
        // The badge is a fixed 20x20 px circle centred over the button, added after it so it draws
        // on top.
        RelativeLayout.LayoutParams redPLayoutParams = new RelativeLayout.LayoutParams(20, 20);
        redPLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        redPointButton.setLayoutParams(redPLayoutParams);
        floatLayout.addView(redPointButton);

        // Attached only after the listeners, icon and badge are in place; the drag code later
        // updates this same view with the same params.
        mWindowManager.addView(floatLayout, mWindowParamsForFloatBtn);

        // The notch lookup comes after addView because its callback may call updateViewLayout,
        // which needs the view attached.
        getNotchInfo();

        // Cancels any leftover timer so only one polling thread exists.
        if(redPointReqTimer!=null){
            redPointReqTimer.cancel();
            redPointReqTimer = null;
        }
        redPointReqTimer = new Timer();
        // The first poll runs after 20 s (1000*20 ms), then every 600000 ms, on the Timer's
        // background thread. Each exception is caught so it does not end the schedule.
        redPointReqTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    requestRedPoint();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000 * 20, 1000 * 60 * 10);//10分钟请求一次
    }

    /**
     * Asks NotchScreenManager for cut-out data and stores it in notchInfo for the drag code. Only
     * in landscape with a notch does the callback move the button off the notch and reapply the
     * layout. The null checks cover a callback that arrives before the params or layout exist.
     */
    private void getNotchInfo() {
        NotchScreenManager.getInstance().getNotchInfo(activity, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                notchInfo = notchScreenInfo;
                if (notchInfo != null && notchInfo.hasNotch &&!screenHelper.isPortrait()) {
                    initInNotch();
                    if (floatLayout != null && mWindowParamsForFloatBtn != null) {
                        mWindowManager.updateViewLayout(floatLayout, mWindowParamsForFloatBtn);
                    }
                }
            }
        });
    }

    /**
     * Wires the two gestures of floatBtn: a tap toggles the menu and clears the badge, and a drag
     * reported through FloatViewMoveListener moves the window.
     */
    private void setListener() {

        floatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PL.d("floatBtn.setOnClickListener");
                // Only a hint: the toast shows, but the toggle still goes ahead, and item taps
                // without a listener are ignored.
                if (floatItemClickListener == null) {
                    Toast.makeText(context, "please call setPopItemClickListener method first!", Toast.LENGTH_SHORT).show();
                }
                // The menu may be missing if items were set after init; build it now, and give up
                // if there are still none.
                if (menuViewLayout == null) {
                    popWindowInit(activity);
                }
                if (menuViewLayout == null) {
                    return;
                }

                // Visibility decides the toggle; the show and hide helpers change it together with
                // menuViewLayoutIsAddToWm.
                if (menuViewLayout.getVisibility() == View.VISIBLE) {
                    setFloatBtnHide();
                } else {
                    setFloatBtnVisible();
                }

                // Clears the stored flag before the GONE call so the dot really hides instead of
                // being restored from storage.
                SPUtil.saveSimpleInfo(activity, plat_file_name, "RedPoitVisibility", "");
                setRedPoitiVsibility(View.GONE);
            }
        });
        floatBtn.setOnEfunMoveListener(new FloatViewMoveListener() {

            // True between gestures; the first move event of a new drag sees it set and swaps the
            // icon to the full logo once.
            boolean hasEndMove = true;

            @Override
            public void move(FloatImageView imageView, int lastX, int lastY, boolean isEndMove) {
                PL.d("isEndMove = " + isEndMove + ",imageview end move x=:" + lastX + "  y=" + lastY);
                if (isEndMove) {
                    hasEndMove = true;
                    // The end of a portrait drag snaps the button half off the chosen side; e.g.
                    // width 129 and lastX 1080 give x = 1080 - 64 = 1016.
                    if (screenHelper.isPortrait()) {
                        if (lastX == 0) {
                            floatBtn.setImageResource(R.drawable.float_hide_left_icon);
                            mWindowParamsForFloatBtn.x = -floatBtnLayoutParams.width / 2;
                        } else {
                            floatBtn.setImageResource(R.drawable.float_hide_right_icon);
                            mWindowParamsForFloatBtn.x = lastX - floatBtnLayoutParams.width / 2;
                        }
                    } else {
                        // Landscape always snaps to the left: start at x 0, push right past a
                        // notch covering that spot, then subtract half the width so the button
                        // hides halfway. E.g. a 100 px notch and width 129 give 0 + 100 - 64 = 36.
                        floatBtn.setImageResource(R.drawable.float_hide_left_icon);
                        mWindowParamsForFloatBtn.x = 0;
                        if (notchInfo != null && notchInfo.hasNotch) {
                           updateWindowParamsInNotchNotInit();
                        }
                        mWindowParamsForFloatBtn.x = mWindowParamsForFloatBtn.x - floatBtnLayoutParams.width / 2;
                    }

                } else {
                    if (hasEndMove) {
                        floatBtn.setImageResource(R.drawable.efun_function_logo_icon);
                    }
                    hasEndMove = false;
                    mWindowParamsForFloatBtn.x = mWindowParamsForFloatBtn.x + lastX;
                }
                // y is always treated as an offset, including on the end event.
                mWindowParamsForFloatBtn.y = mWindowParamsForFloatBtn.y + lastY;
                //todo 需要对刘海屏进行位置处理
                if (screenHelper.isPortrait()) {
                    if (mWindowParamsForFloatBtn.x >= screenWidth - floatBtnLayoutParams.width / 2) {
                        mWindowParamsForFloatBtn.x = screenWidth - floatBtnLayoutParams.width / 2;
                    }
                    if (mWindowParamsForFloatBtn.x < -floatBtnLayoutParams.width / 2) {
                        mWindowParamsForFloatBtn.x = -floatBtnLayoutParams.width / 2;
                    }
                    if (mWindowParamsForFloatBtn.y >= (screenHeight - navigationBarHeight)) {
                        mWindowParamsForFloatBtn.y = screenHeight - navigationBarHeight;
                    }
                    if (mWindowParamsForFloatBtn.y <= statusBarHeight) {
                        mWindowParamsForFloatBtn.y = statusBarHeight;
                    }
                } else {
                    if (mWindowParamsForFloatBtn.x >= screenWidth - floatBtnLayoutParams.width / 2) {
                        mWindowParamsForFloatBtn.x = screenWidth - floatBtnLayoutParams.width / 2;
                    }
                    if (mWindowParamsForFloatBtn.x < -floatBtnLayoutParams.width / 2) {
                        mWindowParamsForFloatBtn.x = -floatBtnLayoutParams.width / 2;
                    }
                    if (mWindowParamsForFloatBtn.y > screenHeight - floatBtnLayoutParams.height) {
                        mWindowParamsForFloatBtn.y = screenHeight - floatBtnLayoutParams.height;
                    }
                    if (mWindowParamsForFloatBtn.y <= statusBarHeight) {
                        mWindowParamsForFloatBtn.y = statusBarHeight;
                    }
                }
                PL.d("mWindowParamsForFloatBtn:x=" + mWindowParamsForFloatBtn.x + "-- mWindowParamsForFloatBtn:y=" + mWindowParamsForFloatBtn.y);
                // Applies the edited shared params; floatLayout must already be attached.
                mWindowManager.updateViewLayout(floatLayout, mWindowParamsForFloatBtn);
            }
        });
    }

    /**
     * 刘海屏动态计算位置
     */
    private void initInNotch() {
        // A negative x (button half hidden) is tested as 0, so a notch at the left edge still
        // matches.
        int x = mWindowParamsForFloatBtn.x;
        if(x>=0){
            x = mWindowParamsForFloatBtn.x ;
        }else{
            x = 0;
        }
        if(notchInfo==null){
            return;
        }
        // A notch matches when it spans the band from 30% to 70% of the button height and contains
        // x; e.g. y 100 and height 129 need rect.top <= 190.3 and rect.bottom >= 138.7. The first
        // match shifts x right by the notch width and stops, so overlapping notches never add
        // twice.
        for (int i = 0;i<notchInfo.notchRects.size();i++){
            Rect rect = notchInfo.notchRects.get(i);
            if (((float)mWindowParamsForFloatBtn.y + floatBtnLayoutParams.height*0.7)>=rect.top
                    && ((float)mWindowParamsForFloatBtn.y + floatBtnLayoutParams.height*0.3) <= rect.bottom
                    &&  x >= rect.left && x <= rect.right) {
                mWindowParamsForFloatBtn.x = mWindowParamsForFloatBtn.x + rect.width();
                return;
            }
        }
    }

    /**
     * 刘海屏动态计算位置
     */
    private void updateWindowParamsInNotchNotInit() {
        // Refreshes notchInfo through the callback; the check below uses whatever the field holds
        // when it runs.
        NotchScreenManager.getInstance().getNotchInfo(activity, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                notchInfo = notchScreenInfo;
            }
        });

        if(notchInfo==null){
            return;
        }
        // Same 30%-70% band test as initInNotch, but on the raw x, which the landscape drag caller
        // has just set to 0.
        for (int i = 0;i<notchInfo.notchRects.size();i++){
            Rect rect = notchInfo.notchRects.get(i);

            if (((float)mWindowParamsForFloatBtn.y + floatBtnLayoutParams.height*0.7)>=rect.top
                    && ((float)mWindowParamsForFloatBtn.y + floatBtnLayoutParams.height*0.3) <= rect.bottom
                    &&  mWindowParamsForFloatBtn.x >= rect.left && mWindowParamsForFloatBtn.x <= rect.right) {
                mWindowParamsForFloatBtn.x = mWindowParamsForFloatBtn.x + rect.width();
                return;
            }
        }
    }


    /**
     * Opening the menu locks the button in place and dims it to 60% opacity.
     */
    public void setFloatBtnVisible() {
        floatBtn.allowMove(false);
        floatBtn.setAlpha(0.6f);
        setMenuLayoutVisible();
    }

    /**
     * Closing restores full opacity and dragging.
     */
    public void setFloatBtnHide() {
        floatBtn.allowMove(true);
        floatBtn.setAlpha(1f);
        setMenuLayoutHide();
    }

    /**
     * Adds a new window on each call, so it must only follow a hide; the tap handler ensures this
     * by checking VISIBLE first.
     */
    private void setMenuLayoutVisible() {
        mWindowManager.addView(menuViewLayout, getWindowMangerParamsForMenuLayout());
        menuViewLayout.setVisibility(View.VISIBLE);
        menuViewLayoutIsAddToWm = true;
    }

    /**
     * Can be called repeatedly; the flag stops a second call from removing a detached view.
     */
    private void setMenuLayoutHide() {
        menuViewLayout.setVisibility(View.GONE);
        if (mWindowManager != null) {
            if (menuViewLayoutIsAddToWm) {
                // Immediate removal lets popWindowInit or the next tap re-add or replace the view
                // straight away.
                mWindowManager.removeViewImmediate(menuViewLayout);
            }
        }
        menuViewLayoutIsAddToWm = false;
    }

    /**
     * 圆形按钮的 LayoutParams
     */
    private WindowManager.LayoutParams getCricleButtonParams(int x, int y) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = x;
        params.y = y;
        // Gravity.Left|Gravity.Top
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, which
        // all the clamp arithmetic assumes.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // A sub-window type ties this window to the activity's window token.
        params.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        // NO_LIMITS lets x go negative to half-hide the button; NOT_TOUCH_MODAL and NOT_FOCUSABLE
        // pass outside touches and key focus to the activity.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        return params;
    }

    /***
     * 放射型
     *
     * @param activity
     */
    private void popWindowInit(Activity activity) {
        // With no items the menu stays null, and a button tap does nothing further.
        if (menuItemBeans == null || menuItemBeans.isEmpty()) {
            return;
        }
        // Detaches an earlier menu before replacing it, so a rebuild leaves no stray window.
        if (menuViewLayout != null) {
            setMenuLayoutHide();
        }
        context.getResources().getDimensionPixelSize(R.dimen.gs_float_layout_size);
        // Inflated without a parent because it becomes a window root through addView.
        menuViewLayout  = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.gs_float_menu_layout,null);
        menuViewLayout.setVisibility(View.GONE);
        Button button = menuViewLayout.findViewById(R.id.circle_center_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFloatBtnHide();
            }
        });
        CircleRelativeLayout circleLayout = menuViewLayout.findViewById(R.id.circle_layout);
        // Each item gets a type-based background, an optional remote icon and a label, all added
        // to the circular container in list order.
        for (int i = 0; i < menuItemBeans.size(); i++) {
            final FloatItemBean oneItemBean = menuItemBeans.get(i);
            View layout = activity.getLayoutInflater().inflate(R.layout.gs_float_item, null);
            ImageView iv = layout.findViewById(R.id.gs_float_item_icon);
            TextView tv = layout.findViewById(R.id.gs_float_item_lable);
            // Types not listed fall back to pf_tw_button_logo_newsandactivity.
            if (MenuItemTpye.cs.name().equals(oneItemBean.getItemType())) {
                iv.setBackgroundResource(R.drawable.gs_float_item_bg_cs);
            } else if (oneItemBean.getItemType().equals(MenuItemTpye.fhide.name())) {
                iv.setBackgroundResource(R.drawable.gs_float_item_bg_hide);
            } else if (oneItemBean.getItemType().equals(MenuItemTpye.person.name())) {
                iv.setBackgroundResource(R.drawable.gs_float_item_bg_persion);
            } else if (oneItemBean.getItemType().equals(MenuItemTpye.newsandactivity.name())) {
                iv.setBackgroundResource(R.drawable.pf_tw_button_logo_newsandactivity);
            } else if (oneItemBean.getItemType().equals(MenuItemTpye.fb.name())) {
                iv.setBackgroundResource(R.drawable.pf_tw_button_logo_fb);
            } else if (oneItemBean.getItemType().equals(MenuItemTpye.video.name())) {
                iv.setBackgroundResource(R.drawable.gs_float_item_bg_video);
            } else if (oneItemBean.getItemType().equals(MenuItemTpye.game.name())) {
                iv.setBackgroundResource(R.drawable.gs_float_item_bg_game);
            } else if (oneItemBean.getItemType().equals(MenuItemTpye.gif.name())) {
                iv.setBackgroundResource(R.drawable.gs_float_item_bg_gif);
            } else {
                iv.setBackgroundResource(R.drawable.pf_tw_button_logo_newsandactivity);
            }
            // Glide loads the URL into the image itself, drawn over the type background, with the
            // fallback drawable as placeholder and error image.
            if (SStringUtil.isNotEmpty(oneItemBean.getIconUrl())) {
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.pf_tw_button_logo_newsandactivity)
                        .error(R.drawable.pf_tw_button_logo_newsandactivity)
                        .priority(Priority.HIGH)
                        .centerInside();
                Glide.with(activity).load(oneItemBean.getIconUrl()).apply(requestOptions).into(iv);
            }
            tv.setText(oneItemBean.getItemName());
            // Icon and label forward the same bean; the listener field is read at tap time.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (floatItemClickListener != null) {
                        floatItemClickListener.itemClicked(oneItemBean);
                    }
                }
            });
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (floatItemClickListener != null) {
                        floatItemClickListener.itemClicked(oneItemBean);
                    }
                }
            });
            circleLayout.addView(layout);
        }
    }

    @NonNull
    private WindowManager.LayoutParams getWindowMangerParamsForMenuLayout() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.CENTER;
        params.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        return params;
    }

    public void windowManagerStop() {
    }

    /**
     * Cancels polling, detaches both windows, drops the items and clears the singleton inside one
     * catch, so an exception silently skips the remaining steps.
     */
    public void windowManagerFinish() {
        PL.d("========windowManagerFinish====");
        try {
            if (redPointReqTimer != null) {
                redPointReqTimer.cancel();
                redPointReqTimer = null;
            }
            if (null != mWindowManager) {
                // 移除  自定义 View
                if (floatLayout != null) {
                    mWindowManager.removeViewImmediate(floatLayout);
                }
                // With no items set, no menu was ever made.
                if (menuViewLayout != null) {
                    setMenuLayoutHide();
                }
                if (menuItemBeans != null) {
                    menuItemBeans.clear();
                    menuItemBeans = null;
                }

            }
            // Clearing the singleton lets a new initFloatingView run fully, since this object
            // keeps its non-null mWindowManager.
            if (null != instance) {
                instance = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * The context argument is ignored; this only forwards to the callback set by
     * setFloatCallBackListener, if one is set.
     */
    public void windowManagerRestart(Context context) {
        if (null != floatCallback) {
            floatCallback.callBack();
        }
    }

    public void setFloatCallBackListener(GSFloatCallBackListener floatCallback) {
        this.floatCallback = floatCallback;
    }

    /**
     * Reads the platform's navigation_bar_height dimension; this is the resource size whether or
     * not a bar is shown, and 0 when the resource is absent.
     */
    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        PL.d("Navi height:" + height);
        return height;
    }

    /**
     * Finds the internal status_bar_height resource id by reflection on
     * com.android.internal.R$dimen, then converts it to pixels. Any reflection failure leaves 0,
     * which lets the drag clamp move the button to the very top.
     */
    private static int getStatusHeight(Context context) {
        int statusHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = null;
            if (c != null) {
                o = c.newInstance();
            }
            int height = 0;
            if (o != null) {
                height = Integer.parseInt(c.getField("status_bar_height")
                        .get(o).toString());
            }
            if (height != 0) {
                statusHeight = context.getResources().getDimensionPixelSize(
                        height);
            }
        } catch (Exception e) {
            PL.d("Status height is not get!");
        }

        PL.d("Status height" + statusHeight);
        return statusHeight;
    }

    /**
     * Looks up the named animation at runtime through ResUtil and plays it on the button; the
     * listener's callbacks are empty.
     */
    private void addGoLeftAnimation(Context context) {
        int resourceId = ResUtil.findAnimIdByName(context,
                "efun_pd_exit_go");
        Animation animation = AnimationUtils.loadAnimation(context,
                resourceId);
        animation.setAnimationListener(new GoAnimationListener());
        floatBtn.startAnimation(animation);

    }

    /**
     * Same as addGoLeftAnimation but with the efun_pd_exit_back animation.
     */
    private void addBackLeftAnimation(Context context) {
        int resourceId = ResUtil.findAnimIdByName(context,
                "efun_pd_exit_back");
        Animation animation = AnimationUtils.loadAnimation(context,
                resourceId);
        animation.setAnimationListener(new BackAnimationListener());
        floatBtn.startAnimation(animation);
    }

    private class GoAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private class BackAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Replaces the listener used by the toast check and by item taps; menus already built read the
     * field when tapped, so they see the change.
     */
    public void setPopItemClickListener(FloatItemClickListener floatItemClickListener) {
        this.floatItemClickListener = floatItemClickListener;
    }

    /**
     * Stores the list by reference without rebuilding. Call before initFloatingView, or the menu
     * is built on the first tap. windowManagerFinish clears this same list object.
     */
    public void setFloatItems(ArrayList<FloatItemBean> menuItemBeans) {
        this.menuItemBeans = menuItemBeans;
    }

    /**
     * Must run before any view is sized. logoSize is 10% of the width in portrait and of the
     * height in landscape, and the button is 1.2 times that, truncated; e.g. 1080 gives 108, then
     * (int) 129.6 = 129.
     */
    public void initParams() {
        screenHelper = new ScreenHelper(activity);
        screenWidth = screenHelper.getScreenWidth();
        screenHeight = screenHelper.getScreenHeight();
        navigationBarHeight = getNavigationBarHeight(activity);
        statusBarHeight = getStatusHeight(activity);
        if (screenHelper.isPortrait()) {
            logoSize = (int) (screenWidth * 0.1);
        } else {
            logoSize = (int) (screenHeight * 0.1);
        }
        floatBtn_width = (int) (1.2 * logoSize);
        floatBtn_height = (int) (1.2 * logoSize);
    }


    /**
     * Polling timer, cancelled before each reschedule in initFloatingView and cancelled again in
     * windowManagerFinish.
     */
    java.util.Timer redPointReqTimer;
    int i = 0;

    /**
     * Called from the Timer thread. Posts the request fields to the platform URL plus
     * getNewRedDot.app. Code "1000" shows the dot; any other code takes the GONE path, which keeps
     * a stored dot; an empty reply changes nothing. Exceptions, such as a JSON parse error, pass
     * up to the TimerTask's catch.
     */
    public void requestRedPoint() throws Exception {
        PlatBaseRequest platBaseRequest = new PlatBaseRequest(activity);
        String url = UrlUtils.checkUrl(PlatformManager.getInstance().getUrlData().getPlatUrl()) + "getNewRedDot.app";
        String result = HttpRequest.post(url, platBaseRequest.fieldValueToMap());
        if (SStringUtil.isNotEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            String codeStr = jsonObject.optString("code");
            if ("1000".equals(codeStr)) {
                setRedPoitiVsibility(View.VISIBLE);
            } else {
                setRedPoitiVsibility(View.GONE);
            }
        }
    }
}
