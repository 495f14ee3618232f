package com.lanretia.hia.Object;

import android.graphics.drawable.Drawable;

/**
 * One grid entry: the title shown under the icon, and the tag that decides what a tap opens.
 */
public class ItemMenu {
    private String title, tag;
    private Drawable icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
