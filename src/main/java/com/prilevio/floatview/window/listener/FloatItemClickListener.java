package com.prilevio.floatview.window.listener;

import com.prilevio.floatview.window.bean.FloatItemBean;

/**
 * Told which floating-menu entry the player tapped.
 */
public interface FloatItemClickListener {

    /**
     * Receives the whole bean of the tapped entry: type, label and icon URL.
     */
    void itemClicked(FloatItemBean itemBean);
}
