package com.prilevio.floatview.window.bean;

/**
 * The kinds of floating-menu entries; a {@link FloatItemBean}'s item type is one of these names.
 */
public enum MenuItemTpye {
    /**
     * Item types are these names as strings, so renaming a constant makes the old type string no
     * longer match it.
     */
    cs, fhide, person, newsandactivity, fb, video, game, gif
}
