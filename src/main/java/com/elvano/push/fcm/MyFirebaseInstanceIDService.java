/*
 * Token refresh hook for the older Firebase instance id API. It reads the new token and sends it
 * as a "SetToken" report, but only once FcmManager has a config and a user id. Otherwise the token
 * is reported later by FcmManager.bindUser.
 */
package com.elvano.push.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.elvano.push.bcore.util.HttpUtils;
import com.elvano.pushUtils.utils.LogUtils;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * token刷新时回调，重新上报token
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtils.d("refreshedToken:" + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * 用户已初始化时把token上报到后端服务器
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
       if(FcmManager.getInstance().isUserInit()) {
            HttpUtils.sendBindHttp(this, FcmManager.getInstance().mConfig, token, "2", 0);
        }
    }
}
