package com.prilevio.floatview.window.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Lays its children out evenly on a circle around its centre, the first at the top, going
 * clockwise; the circle runs through the children's centres and keeps them inside the layout.
 */
public class CircleRelativeLayout extends RelativeLayout {

    public CircleRelativeLayout(Context context) {
        super(context);
    }

    public CircleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int maxChild = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The largest side of any child sets the margin, so children of every size stay inside
            // the layout.
            maxChild = Math.max(maxChild, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        int cx = (r - l) / 2;
        int cy = (b - t) / 2;
        // Clamped at 0, so a layout smaller than its largest child puts every child on the centre.
        // Example: 300x200 with 40px children gives radius 100 - 20 = 80.
        int radius = Math.max(0, Math.min(cx, cy) - maxChild / 2);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The quarter-turn offset puts child 0 at the top; y grows downward, so a rising angle
            // goes clockwise. With no children this loop never runs, so count is never a divisor
            // of 0.
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            int x = cx + (int) Math.round(radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = cy + (int) Math.round(radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
