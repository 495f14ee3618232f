package com.lanretia.hia;

import android.graphics.drawable.Drawable;

/**
 * One quick-count menu entry: a title and its icon.
 */
public class menuItemQuickcount {
    private String title;
    private Drawable icon;

    public menuItemQuickcount(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
