package com.drabetro.ioe.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.OnModuleListener;

import valneren.kvmba.com.valneren.ReportSDK;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BCoreModuleManager.getInstance().init(this, moduleListener);
        ReportSDK.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BCoreModuleManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BCoreModuleManager.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BCoreModuleManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BCoreModuleManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BCoreModuleManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BCoreModuleManager.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BCoreModuleManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BCoreModuleManager.getInstance().onNewIntent(intent);
    }
}
