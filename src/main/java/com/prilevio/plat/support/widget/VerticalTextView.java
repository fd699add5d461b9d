package com.prilevio.plat.support.widget;

import android.content.Context;
import android.graphics.Canvas;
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
        // Keeps the top-left corner and swaps the frame's sizes, matching the swapped measure.
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }

    @Override
    public void draw(Canvas canvas) {
        // Shifts by the height, then rotates 90 degrees clockwise, so the unrotated content falls
        // back inside the view's bounds.
        canvas.translate(getHeight(), 0);
        canvas.rotate(90);

        // Clips to the view's own size so rotated drawing cannot spill outside it.
        canvas.clipRect(0, 0, getWidth(), getHeight());

        super.draw(canvas);
    }
}
