/*
 * Wraps one page of help entries as an array, which is null if never filled.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 帮助中心列表（一页）。
 */
public class MoHelpResponse {
    private MoHelpItem[] items;

    public MoHelpItem[] getItems() {
        return items;
    }
}
