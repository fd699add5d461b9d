/*
 * Checks, under Robolectric's native graphics, that VerticalTextView lays out and draws its text
 * turned a quarter turn. It sits beside a plain TextView with the same text and size in a 400 by
 * 400 row. Its measured size must be the plain view's size with width and height swapped. The ink
 * drawn in its column must run taller than the column is wide and stay inside its measured height.
 */
package com.prilevio.plat.support.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.ioe.global.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerticalTextViewTest {

    @Test
    public void showsItsWholeTextTurnedInTheSlotALayoutGivesIt() {
        // A started activity supplies the theme and resources, so both views measure their text
        // the same way the app would.
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Support").build();
        VerticalTextView view = new VerticalTextView(activity, attrs);
        TextView plain = new TextView(activity, attrs);
        LinearLayout row = new LinearLayout(activity);
        // Both views get the same size and colour, so the plain one gives the unturned reference
        // for the same text.
        for (TextView each : new TextView[]{view, plain}) {
            each.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            each.setTextColor(Color.BLACK);
            row.addView(each);
        }
        // EXACTLY 400 on both axes fixes the row's size, and the horizontal LinearLayout places
        // the vertical view first, at x 0.
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // A white background means any non-white pixel counts as drawn text.
        bitmap.eraseColor(Color.WHITE);
        row.draw(new Canvas(bitmap));

        // The turned slot is the plain text's box with its sides swapped.
        int slotWidth = plain.getMeasuredHeight();
        int slotHeight = plain.getMeasuredWidth();
        assertEquals(slotWidth, view.getMeasuredWidth());
        assertEquals(slotHeight, view.getMeasuredHeight());
        int top = -1;
        int bottom = -1;
        // Only columns 0 to slotWidth-1 are scanned, which is the vertical view's slot, and the
        // first and last rows holding ink are recorded.
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < slotWidth; x++) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    top = top < 0 ? y : top;
                    bottom = y;
                }
            }
        }
        // Ink spanning more rows than the slot is wide shows the text runs downward. With no ink
        // at all, top and bottom stay -1 and both checks fail.
        assertTrue("ink from " + top + " to " + bottom, bottom - top > slotWidth);
        assertTrue("ink from " + top + " to " + bottom, top >= 0 && bottom < slotHeight);
    }
}
