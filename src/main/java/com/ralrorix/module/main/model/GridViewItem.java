/*
 * Holds the id, icon resource and title of one tile in three fields, each set once and read back
 * unchanged.
 */
package com.ralrorix.module.main.model;

/**
 * One dashboard tile. ViewUtil fills it with the set* names and GridViewAdapter reads it with the
 * get* names, so both forms work on the same fields.
 */
public class GridViewItem {

    /**
     * The int fields stay 0 and the title stays null until their setters are called.
     */
    private int mItemId;
    private int mIconResId;
    private String mItemTitle;

    public void setItemId(int itemId) {
        mItemId = itemId;
    }

    public int getItemId() {
        return mItemId;
    }

    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
    }

    public int getImageResId() {
        return mIconResId;
    }

    public void setItemTitle(String itemTitle) {
        mItemTitle = itemTitle;
    }

    public String getItemName() {
        return mItemTitle;
    }
}
