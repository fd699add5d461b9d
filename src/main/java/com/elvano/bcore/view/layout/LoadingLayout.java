/*
 * Horizontal loading row with a spinner followed by a text label on a light grey background;
 * setText changes the label.
 */
package com.elvano.bcore.view.layout;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中布局: 转圈和文字<br>
 */
public class LoadingLayout extends LinearLayout {

    private final TextView mText;

    public LoadingLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xfff5f5f5);
        // 16dp converted to pixels, e.g. 48 on a density-3 screen; used for the outer padding and
        // for the gap before the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        addView(new ProgressBar(context));
        mText = new TextView(context);
        mText.setTextSize(16);
        mText.setTextColor(0xff333333);
        mText.setPadding(pad, 0, 0, 0);
        addView(mText);
    }

    public void setText(String text) {
        mText.setText(text);
    }
}
