package com.prilevio.plat.support.Video.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing around the items of a grid: half the horizontal space on each side of an item and the
 * vertical space below it, in pixels.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each side gets half, so two neighbours together leave the full space. For example, 20
        // gives 10 + 10 between columns. Integer division drops an odd pixel: 21 gives 10 each.
        outRect.set(horizontalSpace / 2, 0, horizontalSpace / 2, verticalSpace);
    }
}
