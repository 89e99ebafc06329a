/*
 * Holds one report-reason title plus a selection flag that a list can toggle through setChoose.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 举报原因列表中的一项。
 */
public class MoComplainReason {
    private String title;
    /** 是否被选中 */
    private boolean choose;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChoose() {
        return choose;
    }

    /**
     * Changes only this item's flag.
     */
    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
