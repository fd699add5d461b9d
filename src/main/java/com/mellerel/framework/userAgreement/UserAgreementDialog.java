/*
 * Shows the main dialog that asks the user to accept the user agreement and privacy policy before
 * the platform initialises. onCreate reports a "privacy-start" funnel event and wires the layout's
 * buttons. Accepting stores the read flags, reports "privacy-accept" and starts the real platform
 * init. Refusing opens a PACheckDialog, which can bring back a new instance of this dialog. Both
 * paths end in myDismiss, so this instance closes after either choice.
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
import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.framework.constant.PXUtils;
import com.mellerel.framework.constant.PreferenceTools;
import com.elvano.bcore.module.stat.StatsInternal;

/**
 * @desc 协议主弹窗
 */
public class UserAgreementDialog extends AlertDialog {

    private Activity mContext;
    private UserAgreementLayout mLayout;
    private PlatformCallback callback;

    private View.OnClickListener mRefuseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mContext){
                PACheckDialog dialog = new PACheckDialog(mContext);
                // PACheckDialog's constructor sets the same Activity as its owner, so it is shown
                // only while that Activity isn't finishing; this dialog closes afterwards either
                // way.
                Activity ownerActivity = dialog.getOwnerActivity();
                if (null != ownerActivity && !ownerActivity.isFinishing()){
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
            myDismiss();
        }
    };
    private View.OnClickListener mStartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Marks the agreement as read and clears "hasNewPA" before the funnel report and the
            // init call.
            PreferenceTools.saveBoolean(mContext,"isRead",true);
            PreferenceTools.saveBoolean(mContext,"hasNewPA",false);
            StatsInternal.getInstance().reportMelleRelFunnel("privacy-accept","2","同意隐私政策和用户协议", PlatformData.getInstance().getFunnelStatsData());
            // Init runs with the owning Activity; this dialog closes only after the call returns.
            PlatformHandler.getInstance().realInit(mContext);
            myDismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        RelativeLayout root = new RelativeLayout(mContext);
        // Same size rule as PACheckDialog: 690 by 540 design units in portrait and 830 by 490 in
        // landscape, scaled by PXUtils.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getPX(), getHPX());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(mLayout, lp);
        setContentView(root);
        if (null != getWindow()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Each new instance created from the refusal dialog reports this event again when it is
        // first shown.
        StatsInternal.getInstance().reportMelleRelFunnel("privacy-start","2","到达隐私政策和用户协议页面",PlatformData.getInstance().getFunnelStatsData());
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

    public UserAgreementDialog(Activity context) {
        super(context);
        // Setting the Activity as owner lets myDismiss check whether it is finishing.
        setOwnerActivity(context);
        init(context);
    }


    private void init(Activity activity) {
        mContext = activity;
        mLayout = new UserAgreementLayout(mContext);
    }

    /**
     * Closes only while showing and while the owner Activity exists and isn't finishing.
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
