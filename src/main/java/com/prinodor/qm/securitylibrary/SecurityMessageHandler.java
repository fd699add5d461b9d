/*
 * Unpacks service replies and passes them to a PluginCallback. The no-argument Handler constructor
 * binds to the creating thread's Looper, so replies are handled on that thread. Only messages
 * whose what is 0x110 reach the callback; every message is then passed to super.handleMessage.
 */
package com.prinodor.qm.securitylibrary;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SecurityMessageHandler extends Handler {

    /**
     * Must equal the what value Security uses for its requests, which is also 0x110 (272).
     */
    private static final int MSG_SUM = 0x110;

    private static final String TAG = SecurityMessageHandler.class.getSimpleName();

    private PluginCallback mCallback;

    public SecurityMessageHandler(PluginCallback callback) {
        mCallback = callback;
        Log.i(TAG, "SecurityMessageHandler created!");
    }

    @Override
    public void handleMessage(Message msgFromServer) {
        Log.i(TAG, "handleMessage, what: " + msgFromServer.what);
        switch (msgFromServer.what) {
            case MSG_SUM:

                Bundle bundle = msgFromServer.getData();
                // Bundle.getInt returns 0 for a missing key and getByteArray returns null, so an
                // incomplete reply gives zeros and a null body.
                int cmd = bundle.getInt("cmd");
                int contextId = bundle.getInt("contextId");
                byte[] body = bundle.getByteArray("body");
                Log.i(TAG, "Received message from server, contextId: " + contextId + ", cmd: " + cmd + ", body: " + body);

                // If the handler was built with a null callback, this throws NullPointerException.
                mCallback.onSuccess(new ReadData(contextId, cmd, body));
                Log.i(TAG, "=============>31");
                break;
        }
        super.handleMessage(msgFromServer);
        Log.i(TAG, "=============>35");
    }
}
