/*
 * Row model for a selection list: an icon drawable, a label, a top gap and right-hand text, all
 * mutable after construction.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

import android.support.annotation.DrawableRes;

public class MoCommonSelection {

    /**
     * Marked as a drawable resource ID; MoDiscoveryActivity passes it straight to
     * setImageResource.
     */
    private @DrawableRes
    int iconId;
    private String itemName;
    /**
     * Height in dp of the spacer above the row; MoDiscoveryActivity converts it with dip2px, so 10
     * gives a section gap and 1 a thin divider.
     */
    private int marginTop;
    private String rightInfo;

    public MoCommonSelection(int id, String name, int marginTop, String rightInfo) {
        this.iconId = id;
        this.itemName = name;
        this.marginTop = marginTop;
        this.rightInfo = rightInfo;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public String getRightInfo() {
        return rightInfo;
    }

    public void setRightInfo(String rightInfo) {
        this.rightInfo = rightInfo;
    }
}
