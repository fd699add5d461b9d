package com.prilevio.plat.support.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The platform's base RelativeLayout; the floating button's window holds one.
 */
public class EEEBaseRelativeLayout extends RelativeLayout {

    /**
     * This is the only constructor, so the layout is built in code; XML inflation needs an
     * AttributeSet constructor.
     */
    public EEEBaseRelativeLayout(Context context) {
        super(context);
    }
}
