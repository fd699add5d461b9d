/*
 * Gates platform initialization behind the user agreement. init reads two flags from the framework
 * preferences: when the agreement has been read and no new one is pending it calls realInit at
 * once; otherwise it shows a dialog that back and outside touches cannot dismiss. realInit tells
 * the other modules that the agreement is accepted and then reports init success through
 * PlatformCallback.
 */
package com.mellerel.bcore.platform;

import android.app.Activity;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.module.config.ConfigHandler;
import com.mellerel.framework.constant.PreferenceTools;
import com.mellerel.framework.userAgreement.UserAgreementDialog;

/**
 * 平台初始化: 未同意隐私协议(或协议有更新)时先弹协议, 同意后realInit<br>
 */
public class PlatformHandler {

    private static final PlatformHandler mInstance = new PlatformHandler();

    public static PlatformHandler getInstance() {
        return mInstance;
    }

    /**
     * 已读且没有新协议时直接realInit, 否则弹出协议弹窗
     */
    public void init(Activity activity) {
        // Both flags default to false, so a first launch shows the dialog; isRead true with
        // hasNewPA true shows it as well.
        if (PreferenceTools.getBoolean(activity, "isRead", false)
                && !PreferenceTools.getBoolean(activity, "hasNewPA", false)) {
            realInit(activity);
            // Returns so that the dialog is not shown after realInit.
            return;
        }
        // This path does not call realInit from this method; it has to be reached after the user
        // agrees in the dialog.
        UserAgreementDialog dialog = new UserAgreementDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 同意协议后: 通知各模块checkPAStatus(code 1), 并回调游戏初始化成功
     */
    public void realInit(Activity activity) {
        BCoreLog.d("platform realInit");
        // The modules are notified before the game hears of init success.
        BCoreModuleManager.getInstance().onInnModuleCallback(PlatformModule.getInstance().getModuleName(),
                "checkPAStatus", "{\"code\":1}");
        PlatformCallback.getInstance().initResult("init success", 1);
    }

    /**
     * 登录SDK的id(配置login_sdk_id), 没有时为空串
     */
    public String getLoginSdkId() {
        // The empty string is the default when login_sdk_id is not configured.
        return ConfigHandler.getInstance().getConfigInfo("login_sdk_id", "");
    }
}
