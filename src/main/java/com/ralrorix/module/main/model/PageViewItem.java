/*
 * Holds a single drawable resource id, which is 0 until the setter is called.
 */
package com.ralrorix.module.main.model;

/**
 * One page background of the dashboard's PagedView.
 */
public class PageViewItem {

    private int mIconResId;

    public void setmIconResId(int iconResId) {
        mIconResId = iconResId;
    }

    public int getmIconResId() {
        return mIconResId;
    }
}
