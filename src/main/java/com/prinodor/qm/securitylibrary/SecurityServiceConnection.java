package com.prinodor.qm.securitylibrary;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

public class SecurityServiceConnection implements ServiceConnection {

    private static final String TAG = SecurityServiceConnection.class.getSimpleName();


    private Messenger mMessenger;

    /**
     * Package-private and not volatile, yet it is read from whatever thread calls
     * SendSecurityMessage.
     */
    boolean mIsConnected = false;

    public boolean isConnected() {
        return mIsConnected;
    }

    public Messenger getMessenger() {
        return mMessenger;
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d(TAG, "onServiceConnected");
        // The Messenger constructor never returns null, so after this line a connect callback
        // always reports connected.
        mMessenger = new Messenger(iBinder);
        mIsConnected = (mMessenger != null);
        if (mIsConnected) {
            Log.d(TAG, "connected!");
        } else {
            Log.d(TAG, "connected failed!");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Clearing both fields makes later sends bind again instead of posting to a dead binder.
        mMessenger = null;
        mIsConnected = false;
        Log.d(TAG, "disconnected!");
    }
}
