package com.prilevio.plat.support.callback;

/**
 * Told which item (by position) was tapped.
 */
public interface OnEfunItemClickListener {
    /**
     * Positions are zero-based; RatingBarView reports 0 for the first star.
     */
    void onItemClick(int position);
}
