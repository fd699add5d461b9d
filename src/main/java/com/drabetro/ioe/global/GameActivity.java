package com.drabetro.ioe.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.push.YZPushManager;
import com.elvano.push.bcore.config.YZRequestConfig;
import com.elvano.push.bcore.listener.YZPushListener;

/**
 * The launcher activity, standing in for the game: inits the SDK, passes it the activity's
 * lifecycle and logs what the SDK hands back.
 */
public class GameActivity extends Activity {

    public static final String TAG = "Game";

    private final OnModuleListener moduleListener = new OnModuleListener() {
        @Override
        public void onModuleResult(String moduleName, String funcName, String result) {
            Log.i(TAG, "module result " + moduleName + "." + funcName + ": " + result);
        }
    };

    private final YZPushListener pushListener = new YZPushListener() {
        @Override
        public void onResult(String functionName, String res) {
            Log.i(TAG, "push result " + functionName + ": " + res);
        }
    };

    private final YZPushManager push = YZPushManager.newInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BCoreModuleManager.getInstance().init(this, moduleListener);
        YZRequestConfig pushConfig = new YZRequestConfig();
        pushConfig.setAppid("10086");
        pushConfig.setAppkey("game-push-key");
        pushConfig.setGameid("1001");
        pushConfig.setmListener(pushListener);
        push.init(this, pushConfig);
        push.initLocal(this, pushListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BCoreModuleManager.getInstance().onStart();
        push.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BCoreModuleManager.getInstance().onRestart();
        push.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BCoreModuleManager.getInstance().onResume();
        push.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BCoreModuleManager.getInstance().onPause();
        push.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BCoreModuleManager.getInstance().onStop();
        push.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BCoreModuleManager.getInstance().onDestroy();
        push.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BCoreModuleManager.getInstance().onActivityResult(requestCode, resultCode, data);
        push.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BCoreModuleManager.getInstance().onNewIntent(intent);
        push.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        push.onSaveInstanceState(outState);
    }
}
