/*
 * Shows a second-step dialog after the user refuses the agreement, asking them to confirm. The
 * left button records the refusal, reports a failed init result with code -1 through
 * PlatformCallback, and closes the dialog. The right button opens a fresh UserAgreementDialog on
 * the same Activity and closes this one, so the two dialogs hand off to each other. onCreate
 * fetches the callback and attaches both listeners; it runs on the first show, before any button
 * can be pressed.
 */
package com.mellerel.framework.userAgreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.framework.constant.PXUtils;
import com.mellerel.framework.constant.PreferenceTools;

/**
 * @desc 协议二次确认弹窗
 */
public class PACheckDialog extends AlertDialog {

    private Activity mContext;
    private PACheckLayout mLayout;
    private PlatformCallback callback;

    private View.OnClickListener mRefuseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the "isRead" flag, which the accept path in UserAgreementDialog sets to true.
            PreferenceTools.saveBoolean(mContext,"isRead",false);
            callback.initResult("拒绝隐私协议，初始化失败",-1);
            myDismiss();

        }
    };
    private View.OnClickListener mStartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mContext){
                UserAgreementDialog dialog = new UserAgreementDialog(mContext);
                // The new dialog's constructor calls setOwnerActivity with the same Activity, so
                // the new dialog is shown only while that Activity isn't finishing.
                Activity ownerActivity = dialog.getOwnerActivity();
                if (null != ownerActivity && !ownerActivity.isFinishing()){
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
            // Runs whether or not the new dialog was shown.
            myDismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        RelativeLayout root = new RelativeLayout(mContext);
        // Sizes come from PXUtils: in portrait on a 1080 by 2400 screen, 1080 * 690 / 750 = 993 px
        // wide and 2400 * 540 / 1600 = 810 px high.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getPX(), getHPX());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(mLayout, lp);
        setContentView(root);
        if (null != getWindow()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        callback = PlatformCallback.getInstance();
        mLayout.setOnLeftButtonListener(mRefuseListener);
        mLayout.setOnRightButtonListener(mStartListener);
    }
    private int getHPX() {
        return PXUtils.getLayoutH(mContext);
    }

    private int getPX() {
        return PXUtils.getLayoutW(mContext);
    }


    public PACheckDialog(Activity context) {
        super(context);
        setOwnerActivity(context);
        init(context);
    }


    private void init(Activity activity) {
        mContext = activity;
        mLayout = new PACheckLayout(mContext);
    }

    /**
     * Skips the dismiss when the dialog isn't showing or its owner Activity is missing or
     * finishing.
     */
    private void myDismiss() {
        if(isShowing()){
            Activity ownerActivity = getOwnerActivity();
            if (null != ownerActivity && !ownerActivity.isFinishing()){
                dismiss();
            }
        }
    }

}
