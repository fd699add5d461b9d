/*
 * Shows one shared, non-cancelable loading dialog over an Activity: show creates it, or only
 * updates its text when it is already showing, and dissmiss hides it. The dialog and the Activity
 * it was last shown for live in static fields, so both calls act on the same pair.
 */
package com.elvano.bcore.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.elvano.bcore.view.layout.LoadingLayout;
import com.elvano.bcore.view.layout.ViewTools;

public class SimpleLoading extends AlertDialog{
    private LoadingLayout mLayout;
    private int mLayoutWidth;
    private static SimpleLoading  mDialog;
    private static Context mContext;

    public static void show(Context context, String text){
        // Non-Activity contexts are ignored, since the dialog is built on an Activity.
        if(!(context instanceof Activity))
            return ;
        mContext = context;
        if( mDialog !=null && mDialog.isShowing()) {
            mDialog.setText(text);
            return;
        }

        mDialog = new SimpleLoading((Activity)mContext);
        mDialog.setCancelable(false);
        mDialog.setText(text);
        // When the Activity is finishing the dialog is still built and stored but not shown.
        if(!((Activity)mContext).isFinishing())
            mDialog.show();
    }

    public static void dissmiss(){
        try {
            // Uses the context saved by the last show call, dismisses only while that Activity is
            // not finishing, and swallows any exception.
            if(!(mContext instanceof Activity))
                return ;
            Activity activity = (Activity)mContext;
            if(activity == null || activity.isFinishing())
                return ;
            if( mDialog !=null && mDialog.isShowing())
                mDialog.dismiss();
        } catch (Exception e) {

        }
    }

    private SimpleLoading(Activity activity) {
        super(activity);
        init(activity);
    }

    private void init(Activity activity) {
        mLayout = new LoadingLayout(activity);
        mLayoutWidth = ViewTools.getLayoutWidth(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
        Window window = getWindow();
        // Width is 5/6 of the ViewTools layout width in integer math, e.g. 1080 gives 5400 / 6 =
        // 900; the height wraps the content.
        window.setLayout(mLayoutWidth * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    private void setText(String text) {
        mLayout.setText(text);
    }
}
