package com.prilevio.plat.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilevio.plat.support.callback.OnEfunItemClickListener;
import com.prilevio.sdk.R;

/**
 * A row of five stars; a lit star is a selected ImageView. createdStarBar makes them tappable
 * (tapping star n lights stars 1..n and tells the listener its position), createdStarBarWidthGrey
 * shows a fixed grade with the remaining stars grey.
 */
public class RatingBarView extends LinearLayout {

    public static final int STARS = 5;

    public RatingBarView(Context context) {
        super(context);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Five grey stars; with a listener each star can be tapped, with null they only show.
     */
    public void createdStarBar(final OnEfunItemClickListener listener) {
        // Rebuilding the stars also drops the click listeners of any earlier call.
        createdStarBarWidthGrey(0);
        if (listener == null) {
            return;
        }
        for (int i = 0; i < STARS; i++) {
            // Copied into a final so each click listener keeps its own star.
            final int position = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lights stars 1..n. For example, tapping the third star (position 2) lights
                    // three and reports 2.
                    light(position + 1);
                    listener.onItemClick(position);
                }
            });
        }
    }

    /** The first count stars lit, the rest grey, none tappable. */
    public void createdStarBarWidthGrey(int count) {
        // Old stars are removed so a repeated call leaves five stars, not ten.
        removeAllViews();
        for (int i = 0; i < STARS; i++) {
            ImageView star = new ImageView(getContext());
            star.setImageResource(R.drawable.efun_pd_cs_star);
            addView(star);
        }
        light(count);
    }

    private void light(int count) {
        for (int i = 0; i < getChildCount(); i++) {
            // A count of 0 or less lights none; 5 or more lights all.
            getChildAt(i).setSelected(i < count);
        }
    }
}
