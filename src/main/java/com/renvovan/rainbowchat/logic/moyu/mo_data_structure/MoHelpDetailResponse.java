/*
 * Holds one help article's title and its body, which is HTML rather than plain text.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 帮助详情。
 */
public class MoHelpDetailResponse {
    private String title;
    /** 内容（HTML） */
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
