/*
 * Full-screen dialog with a transparent background that shows an agreement page inside a WebLayout
 * when no app can open it. show() must run before the layout is used: onCreate builds mLayout,
 * sets up the window and wires the layout's close action to myDismiss. showMe then chooses the
 * address for a link type with the same rules as UserAgreementLayout.openBrowser and hands it to
 * the layout to load.
 */
package com.mellerel.framework.userAgreement.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.framework.constant.PXUtils;
import com.elvano.bcore.base.BCoreLog;

public class WebDialog extends AlertDialog {

    private WebLayout mLayout;
    /**
     * Same values as the type constants in UserAgreementLayout, which passes them to showMe.
     */
    private int SERVICES = 1;
    private int PRIVACY = 2;
    private int CHILD = 3;
    private int OTHER = 4;
    private int PERSONAL = 5;
    private Activity mActivity;

    public WebDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
        // The owner activity is what myDismiss and the caller in UserAgreementLayout check before
        // dismissing or showing.
        this.setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before the content is set, since a window feature can't be requested once
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mLayout = new WebLayout(mActivity);
        setContentView(mLayout);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置背景透明
        // The window fills the screen, and the transparent background leaves the visible area to
        // WebLayout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // From Android 9 in landscape, content extends into the short-edge display cutout and the
        // status bar is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && PXUtils.getOrientation(mActivity) == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏状态栏
        }
        // Close taps go through myDismiss instead of dismiss so its showing and owner checks
        // apply.
        mLayout.setonCloseClickListener(mCloseListener);
    }

    private View.OnClickListener mCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            myDismiss();
        }
    };

    public void showMe(int type) {
        // On the first call, show() triggers onCreate, which creates mLayout; that is why show()
        // comes before the null check below.
        show();
        if (mLayout != null) {
            if (mActivity != null) {
                String url = "";
                if (type == SERVICES) {
                    mLayout.setTitle("");
                    // Same address choice as in openBrowser; keep the two in step when pages or
                    // ids change.
                    url = "376".equals(PlatformData.getInstance().getStatsData().get("game_id")) ? "https://m.studio.example/about/services.html?noheader=100&cid=m_bs_service" : "https://m.studio.example/about/services.html?noheader=1";
                } else if (type == PRIVACY) {
                    mLayout.setTitle("");
                    String loginSdkId = PlatformHandler.getInstance().getLoginSdkId();
                    String gameId = (String) PlatformData.getInstance().getStatsData().get("game_id");
                    if ("376".equals(gameId)) {
                        url = "https://m.studio.example/about/privacy.html?noheader=100&cid=m_bs_privacy";
                    } else if ("0010015".equals(loginSdkId) || "0010238".equals(loginSdkId)) {
                        url = "https://m.studio.example/about/privacy.html?noheader=1&cid=" + gameId + "_0";
                    } else {
                        url = "https://m.studio.example/about/privacy.html?noheader=1&cid=" + gameId + "_1";
                    }
                } else if (type == CHILD) {
                    mLayout.setTitle("");
                    url = "https://m.studio.example/about/child.html?noheader=1";
                } else if (type == OTHER) {
                    mLayout.setTitle("");
                    url = "https://m.studio.example/about/sdk.html?noheader=1";
                } else if (type == PERSONAL) {
                    mLayout.setTitle("");
                    url = "https://m.studio.example/about/personal.html?noheader=1";
                }
                // The chosen address is logged under the PRIVACY label for every type.
                BCoreLog.d("PRIVACY=" + url);
                //加载链接
                mLayout.setUrl(url);
            }

        }
    }

    private void myDismiss() {
        //窗口存在时取消
        if (isShowing()) {
            Activity activity = getOwnerActivity();
            if (activity != null && !activity.isFinishing()) {
                dismiss();
            }
        }

    }
}
