/*
 * Shows a modal queue-waiting dialog with a random countdown and closes it when the countdown
 * ends. Calling shows starts a fresh countdown, whose ticks write the remaining seconds into the
 * QueueLayout, and then shows the dialog. onFinish calls dissmiss, which closes the dialog only
 * while the owning Activity is alive. The layout is created in the constructor and placed in a
 * centred fixed-size box in onCreate, so ticks can refresh it before the first show.
 */
package com.mellerel.framework.queue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.mellerel.bcore.platform.internal.common.tools.LayoutUtils;

import java.util.Random;

/**
 * @desc 排队弹窗
 */
public class QueueUtil extends AlertDialog {

    private QueueLayout mLayout;
    private Context mContext;
    private QueueUtil mDialog;
    private CountDownTimer mTimer;

    public void shows() {
        // mDialog is always this instance, so a new countdown starts only when the dialog isn't
        // already showing; show is called either way.
        if (mDialog == null || !mDialog.isShowing()) {
            //定义排队时间长短
            int seconds = new Random().nextInt(15) + 4;
            // A new countdown replaces the one of an earlier showing.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new CountDownTimer(seconds * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {//计数过程
                    // Adding one rounds up: with 8400 ms left the label reads "9s ".
                    String refresh = (millisUntilFinished / 1000 + 1) + "s ";
                    mLayout.refreshQueue(refresh);
                }

                @Override
                public void onFinish() {//计时完成
                    dissmiss();
                }
            }.start();
        }

        mDialog.show();
    }

    public void dissmiss() {
        try {
            // Skips the dismiss when the context is not an Activity or the Activity is finishing;
            // any exception while closing is swallowed.
            if (!(mContext instanceof Activity)) return;
            if (!((Activity) mContext).isFinishing() && null != mDialog && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception ignored) {

        }
    }

    public QueueUtil(Activity context) {
        super(context);
        init(context);
    }


    private void init(Activity activity) {
        mContext = activity;
        mDialog = this;
        mLayout = new QueueLayout(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because a window feature can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        RelativeLayout root = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutUtils.dip2px(mContext, 278), LayoutUtils.dip2px(mContext, 170));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(mLayout, lp);
        setContentView(root);
        if (null != getWindow()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With a transparent full-screen window, only the 278 by 170 dp box is drawn, centred.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
