package com.prinodor.qm.securitylibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.prinodor.qm.security_messenger_core.SecurityServiceHelper;

public class Security {

    private static final String TAG = Security.class.getSimpleName();

    private static SecurityServiceConnection mConn;
    private static Intent mIntentToBindService;

    private static final int MSG_SUM = 0x110;

    /**
     * Binds lazily on first use; a message sent before the connection is up goes out once it
     * connects. If the service package is missing, nothing binds and the message is silently
     * dropped.
     */
    public static void SendSecurityMessage(Activity curActivity,PluginCallback callback, int contextId, int cmd, String name, byte[] body) {
        if (mConn == null || !mConn.isConnected()) {
            bindServiceInvoked(curActivity,callback);
            // The connect callback runs on the main thread, so waiting there would only hold it up.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    //这里是因为 bindService以后，服务端启动需要时间，这里暂停100毫秒
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i(TAG, "packageName = " + curActivity.getPackageName());
        Log.i(TAG, "send");
        try {
            Message msgFromClient = android.os.Message.obtain(null, MSG_SUM);
            Bundle bundle = new Bundle();
            bundle.putInt("contextId", contextId);
            bundle.putInt("cmd", cmd);
            bundle.putString("name", name);
            bundle.putByteArray("body", body);
            msgFromClient.setData(bundle);

            // The reply to this message goes to the callback passed with it.
            msgFromClient.replyTo = new Messenger(new SecurityMessageHandler(callback));
            // mConn stays null when the security service is not installed
            boolean connected = mConn != null && mConn.isConnected();
            Log.i(TAG, "send message to server, connected: " + connected);
            if (mConn != null) {
                mConn.send(msgFromClient);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void SendSecurityMessage(Activity curActivity,PluginCallback callback, int contextId, int cmd, byte[] body) {
        // An empty name marks a command-only message.
        SendSecurityMessage(curActivity, callback,contextId, cmd, "", body);
    }

    public static void SendSecurityMessage(Activity curActivity,PluginCallback callback, int contextId, String name, byte[] body) {
        // A cmd of -1 marks a name-only message.
        SendSecurityMessage(curActivity, callback,contextId, -1, name, body);
    }


    @SuppressLint("WrongConstant")
    private static void bindServiceInvoked(Activity activity,PluginCallback callback) {
        // Throws NullPointerException when activity is null.
        boolean isInstalled = SecurityServiceHelper.isSecurityServicePackageInstalled(activity);

        //安装了才绑定
        if (isInstalled) {
            // Connection and intent are static and created once, so they are shared by every later
            // call.
            if (mConn == null) {
                mConn = new SecurityServiceConnection();
            }
            if (mIntentToBindService == null) {
                mIntentToBindService = SecurityServiceHelper.createIntentToBindService(activity);
            }
            // bindService is called again on every send made while the connection is down, always
            // with the same connection object. The binding is the application's, so it outlives
            // the activity that made it.
            activity.getApplicationContext().bindService(mIntentToBindService, mConn, Context.BIND_AUTO_CREATE);
            Log.i(TAG, "bindService invoked !");
        }
    }

}
