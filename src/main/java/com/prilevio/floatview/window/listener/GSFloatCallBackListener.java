package com.prilevio.floatview.window.listener;

/**
 * The game's hook for restoring the floating button when its activity restarts.
 */
public interface GSFloatCallBackListener {

    /**
     * Carries no data; the implementer decides what to restore.
     */
    void callBack();
}
