/*
 * Wraps the bound service's binder in a Messenger and lets callers send before the binding is up.
 * send, onServiceConnected and onServiceDisconnected are all synchronized on the connection. A
 * message is therefore either sent directly or queued before the connect flush runs, never lost
 * between the two. Queued messages go out in the order they were added. After a disconnect, new
 * messages queue again until the next connect.
 */
package com.prinodor.qm.securitylibrary;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SecurityServiceConnection implements ServiceConnection {

    private static final String TAG = SecurityServiceConnection.class.getSimpleName();


    private Messenger mMessenger;

    /**
     * Package-private and volatile, since it is read from whatever thread calls
     * SendSecurityMessage.
     */
    volatile boolean mIsConnected = false;

    /** Messages sent while not connected, sent on the next connect. */
    private final List<Message> mPending = new ArrayList<>();

    public boolean isConnected() {
        return mIsConnected;
    }

    public Messenger getMessenger() {
        return mMessenger;
    }

    synchronized void send(Message msg) throws RemoteException {
        if (mIsConnected) {
            // A RemoteException here propagates to the caller. The message is not queued.
            mMessenger.send(msg);
        } else {
            mPending.add(msg);
        }
    }


    @Override
    public synchronized void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d(TAG, "onServiceConnected");
        mMessenger = new Messenger(iBinder);
        mIsConnected = (mMessenger != null);
        if (mIsConnected) {
            Log.d(TAG, "connected!");
            // A send that fails is logged and the loop continues with the rest. The list is
            // cleared afterwards in every case, so failed messages are not retried.
            for (Message msg : mPending) {
                try {
                    mMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mPending.clear();
        } else {
            Log.d(TAG, "connected failed!");
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName componentName) {
        // Clearing the Messenger and flag makes later send calls queue their messages instead of
        // using the dead binder.
        mMessenger = null;
        mIsConnected = false;
        Log.d(TAG, "disconnected!");
    }
}
