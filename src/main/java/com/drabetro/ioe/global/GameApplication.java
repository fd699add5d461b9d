package com.drabetro.ioe.global;

import android.app.Application;
import android.content.Context;

import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.push.YZPushManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * The app's start, standing in for the game: passes the app's lifecycle to the SDK.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BCoreModuleManager.getInstance().attachBaseContext(this, base);
        YZPushManager.newInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase with placeholder options (the game's google-services values are not had here).
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder().setApplicationId("1:1000:android:0")
                    .setApiKey("AIzaPlaceholderKeyForTheStandInRun00000").setProjectId("placeholder")
                    .setGcmSenderId("1000").build());
        }
        BCoreModuleManager.getInstance().appOnCreate(this);
        YZPushManager.newInstance().onApplicationOnCreate(this);
    }
}
