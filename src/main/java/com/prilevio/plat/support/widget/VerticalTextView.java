package com.prilevio.plat.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView drawn turned a quarter turn, so its text reads top to bottom.
 */
public class VerticalTextView extends AppCompatTextView{
    boolean topDown;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getGravity();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height specs are swapped for measuring, then the result is swapped back, so a
        // 100x30 text is reported as 30x100.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Keeps the top-left corner and swaps the frame's sizes back to the unturned text's, then
        // turns the view itself a quarter turn clockwise about that corner and shifts it right by
        // its new height, so the turned text fills the slot the layout gave it. A parent clips a
        // child after the child's own turn, so none of the text is cut off.
        boolean changed = super.setFrame(l, t, l + (b - t), t + (r - l));
        setPivotX(0);
        setPivotY(0);
        setRotation(90);
        setTranslationX(getHeight());
        return changed;
    }
}
