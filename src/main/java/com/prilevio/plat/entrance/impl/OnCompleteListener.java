package com.prilevio.plat.entrance.impl;

/**
 * Told when a platform set-up step (such as UrlUtils.initUrl) is done.
 */
public interface OnCompleteListener {
    /**
     * Gets no result; it only signals that the step has finished.
     */
    void obeyed();
}
