/*
 * Describes one shareable platform. MoGetInfoFromList searches lists of these by id, keyword and
 * category to find icon URLs, ids and platform names.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 可分享的第三方平台（图标配置）。
 */
public class MoShareIconBean {
    /** 平台id（即动态的extend_type） */
    private String id;
    /** 平台名称 */
    private String keyword;
    /** 图标URL */
    private String icon;
    /** 分类："1"购物，"2"社交，"3"其它 */
    private String category;

    public String getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategory() {
        return category;
    }
}
