package com.drabetro.ioe.global;

import android.app.Application;
import android.content.Context;

import com.elvano.bcore.base.BCoreModuleManager;

/**
 * The app's start, standing in for the game: passes the app's lifecycle to the SDK.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BCoreModuleManager.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BCoreModuleManager.getInstance().appOnCreate(this);
    }
}
