/*
 * Holds one post from a user's own post history. Every value, including the counts, is a string,
 * and only feed_id and is_public can be changed after creation.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 个人圈子（动态历史）列表中的一条动态。
 */
public class MoCircleBean {
    private String feed_id;
    private String content;
    private String create_time;
    /**
     * The counts are strings, so a caller must parse them before doing any arithmetic.
     */
    private String comment_count;
    private String like_count;
    /** 图片、音频或视频的URL */
    private String[] file;
    /** 是否公开："1"公开，"0"私密 */
    private String is_public;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getComment_count() {
        return comment_count;
    }

    public String getLike_count() {
        return like_count;
    }

    public String[] getFile() {
        return file;
    }

    public String getIs_public() {
        return is_public;
    }

    public void setIs_public(String is_public) {
        this.is_public = is_public;
    }
}
