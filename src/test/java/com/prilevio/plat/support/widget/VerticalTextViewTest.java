package com.prilevio.plat.support.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.ioe.global.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerticalTextViewTest {

    /** Writes down the turns and the text drawn on it, in order. */
    private static class RecordingCanvas extends Canvas {
        final List<String> ops = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void translate(float dx, float dy) {
            ops.add("translate " + dx + " " + dy);
            super.translate(dx, dy);
        }

        @Override
        public void rotate(float degrees) {
            ops.add("rotate " + degrees);
            super.rotate(degrees);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            ops.add("text " + text.subSequence(start, end));
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            ops.add("text " + text.substring(start, end));
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            ops.add("text " + new String(text, index, count));
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                                float x, float y, boolean isRtl, Paint paint) {
            ops.add("text " + text.subSequence(start, end));
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                                float x, float y, boolean isRtl, Paint paint) {
            ops.add("text " + new String(text, index, count));
        }
    }

    @Test
    public void drawsItsTextTurnedAQuarterTurnInTheTextsSwappedSize() {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Customer service").build();
        VerticalTextView view = new VerticalTextView(activity, attrs);
        TextView plain = new TextView(activity, attrs);
        for (TextView each : new TextView[]{view, plain}) {
            activity.addContentView(each, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(plain.getMeasuredWidth(), view.getMeasuredHeight());
        assertEquals(plain.getMeasuredHeight(), view.getMeasuredWidth());
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        assertEquals("translate " + (float) view.getHeight() + " 0.0", canvas.ops.get(0));
        assertEquals("rotate 90.0", canvas.ops.get(1));
        assertTrue(canvas.ops.toString(), canvas.ops.contains("text Customer service"));
    }
}
