/*
 * Builds a horizontal pair of text buttons on a light grey strip: a grey left button and an orange
 * right button, each backed by rounded-corner drawables. The constructor builds both TextViews
 * once, so the setters for text, listeners, visibility and selected state can be called any time
 * after construction.
 */
package com.mellerel.framework.constant.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellerel.bcore.platform.internal.common.tools.LayoutUtils;
import com.mellerel.framework.constant.DrawableUtils;
import com.mellerel.framework.constant.RoundCorner;

public class SmallBtnLayout extends LinearLayout{
    private TextView mLeftButton;
    private TextView mRightButton;
    public SmallBtnLayout(Context context) {
        super(context);
        init(context);
    }
    private void init(Context context) {
        // Both drawables given to the selector are the same grey, so the left button looks the
        // same in every state the selector covers.
        Drawable btnLeftDra = DrawableUtils.newSelector(new RoundCorner(context, 0xffe1e4e6), new RoundCorner(context, 0xffe1e4e6));
        mLeftButton = createButton(context, btnLeftDra,0);
        Drawable shapeNormal = new RoundCorner(context, 0xffffa145);
        Drawable shapeSelected = new RoundCorner(context, 0xffffa145);
        Drawable btnRightDra = DrawableUtils.newSelector(shapeNormal, shapeSelected, null, new RoundCorner(context,0xffffa145));
        // The 30 dp left margin on the right button is the gap between the pair; the left button
        // gets no margin.
        mRightButton = createButton(context, btnRightDra, LayoutUtils.dip2px(context,30));
        addView(mLeftButton);
        addView(mRightButton);
        setBackgroundColor(0xfff5f5f5);
        setOrientation(HORIZONTAL);
    }

    private TextView createButton(Context context, Drawable dra,int leftMargin) {
        TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);

        button.setBackgroundDrawable(dra);
        button.getPaint().setFakeBoldText(true);
        button.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 makes the buttons split the row equally, less the margin; hiding
        // one with GONE lets the other fill the row.
        LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT,1);
        if (0 < leftMargin) {
            params.leftMargin = leftMargin;
        }
        button.setLayoutParams(params);
        return button;
    }
    public void setLeftText(String text) {
        mLeftButton.setText(text);
    }

    public void setLeftButtonListener(OnClickListener l) {
        mLeftButton.setOnClickListener(l);
    }

    public void setRightText(String text) {
        mRightButton.setText(text);
    }

    public void setRightButtonListener(OnClickListener l) {
        mRightButton.setOnClickListener(l);
    }
    public void setVisible(boolean leftVisible, boolean rightVisible) {
        mLeftButton.setVisibility(leftVisible ? View.VISIBLE : View.GONE);
        mRightButton.setVisibility(rightVisible ? View.VISIBLE : View.GONE);
    }
    /**
     * Only sets the selected state, which the selector drawables can style; click listeners still
     * fire whatever is passed here.
     */
    public void setClickable(boolean leftClickle, boolean rightClickle) {
        mLeftButton.setSelected(leftClickle);
        mRightButton.setSelected(rightClickle);
    }
}
