/*
 * Holds the id and title of one help-center entry, both as read-only strings.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 帮助中心列表中的一项。
 */
public class MoHelpItem {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
