/*
 * Holds one page of comments plus the total page count as a string, which callers parse before
 * paging.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 评论列表（一页）。
 */
public class MoResponseComment {
    private MoComment[] items;
    /** 总页数 */
    private String total_page;

    public MoComment[] getItems() {
        return items;
    }

    public String getTotal_page() {
        return total_page;
    }
}
