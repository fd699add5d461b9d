package com.prilevio.floatview.window.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.prilevio.floatview.window.listener.FloatViewMoveListener;

/**
 * The floating button. While it may move, a drag beyond the touch slop is reported to the move
 * listener step by step (and is no click); lifting the finger reports the end of the move with the
 * nearer screen edge. While it may not move (menu open) touches are only clicks.
 */
public class FloatImageView extends ImageView {

    /**
     * Must be set before a drag ends: at 0 every end reports edge 0.
     */
    private int sceenWidth;
    private int sceenHeight;
    private FloatViewMoveListener moveListener;
    private boolean canMove = true;
    private boolean moving;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Scaled for screen density, so the same finger movement counts as a drag on every device.
     */
    private final int touchSlop;

    public FloatImageView(Context context) {
        this(context, null);
    }

    public FloatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSceenWidth(int sceenWidth) {
        this.sceenWidth = sceenWidth;
    }

    public void setSceenHeight(int sceenHeight) {
        this.sceenHeight = sceenHeight;
    }

    public void setOnEfunMoveListener(FloatViewMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void allowMove(boolean canMove) {
        this.canMove = canMove;
    }

    private int nearerEdge(float x) {
        return x < sceenWidth / 2f ? 0 : sceenWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the menu open, touches go straight to ImageView, so taps still reach its click
        // listener.
        if (!canMove) {
            return super.onTouchEvent(event);
        }
        // Raw screen coordinates, because the view itself moves during the drag and view-relative
        // ones would shift under the finger.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moving = false;
                // lastX and lastY start at the down point, so the first reported step includes the
                // distance moved inside the slop.
                downX = lastX = x;
                downY = lastY = y;
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // While the finger stays within the slop on both axes, the touch may still become
                // a click.
                if (!moving && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                    return super.onTouchEvent(event);
                }
                if (!moving) {
                    moving = true;
                    // Cancelling once, on the first step past the slop, keeps the later UP from
                    // firing a click.
                    cancelPress(event);
                }
                moveListener.move(this, (int) (x - lastX), (int) (y - lastY), false);
                lastX = x;
                lastY = y;
                // The drag is consumed, so the base class never sees these moves.
                return true;
            case MotionEvent.ACTION_UP:
                if (!moving) {
                    return super.onTouchEvent(event);
                }
                moving = false;
                // The edge is chosen by the finger's x, not the view's position.
                moveListener.move(this, nearerEdge(x), (int) (y - lastY), true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture leaves no drag in progress for the next DOWN.
                moving = false;
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    /** A drag is no click: the press that began it is cancelled. */
    private void cancelPress(MotionEvent event) {
        // The cancel goes to a copy so the caller's event is left unchanged; the copy is recycled
        // because obtained events come from a pool.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
