/*
 * Carries the id the server assigns to a newly posted comment, kept as a string.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 发表评论成功后服务端返回的数据。
 */
public class MoAddCommentResponse {
    /** 新评论的id */
    private String id;

    public String getId() {
        return id;
    }
}
