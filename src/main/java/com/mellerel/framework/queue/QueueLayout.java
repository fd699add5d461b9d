/*
 * Vertical card for the queue dialog: a fixed hint line above a larger orange line whose text the
 * owner updates through refreshQueue, on a light gray rounded background.
 */
package com.mellerel.framework.queue;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellerel.framework.constant.RoundCorner;

/**
 * 排队弹窗布局: 提示文字和剩余秒数<br>
 */
public class QueueLayout extends LinearLayout {

    private final TextView mTime;

    public QueueLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Colors are ARGB, and the 0xff alpha byte makes them opaque.
        setBackground(new RoundCorner(context, 0xfff5f5f5));
        TextView tips = new TextView(context);
        tips.setText("当前排队人数较多，请耐心等待");
        tips.setTextSize(16);
        tips.setTextColor(0xff333333);
        tips.setGravity(Gravity.CENTER);
        mTime = new TextView(context);
        mTime.setTextSize(20);
        mTime.setTextColor(0xffffa145);
        mTime.setGravity(Gravity.CENTER);
        addView(tips);
        addView(mTime);
    }

    /**
     * @param refresh 剩余时间, 如"5s "
     */
    public void refreshQueue(String refresh) {
        // Shows the text exactly as given, such as "5s "; like any view update it must run on the
        // UI thread.
        mTime.setText(refresh);
    }
}
