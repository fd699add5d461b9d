package com.prilevio.floatview.window.listener;

import com.prilevio.floatview.window.view.FloatImageView;

/**
 * Told how the floating button is dragged: while the drag lasts, lastX and lastY are the step
 * since the last report; at its end (isEndMove) lastX is the nearer screen edge (0 or the screen
 * width) and lastY the last step.
 */
public interface FloatViewMoveListener {

    /**
     * lastX and lastY are whole pixels, truncated toward zero from float screen coordinates.
     */
    void move(FloatImageView imageView, int lastX, int lastY, boolean isEndMove);
}
