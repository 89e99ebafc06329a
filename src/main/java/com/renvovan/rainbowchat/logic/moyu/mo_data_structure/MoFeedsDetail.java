/*
 * Holds the full detail of one post, with its author as a nested UserInfo and an optional shared
 * link as a nested MoShareLinkHistory. The class has only getters, so each value stays as the
 * string it was filled with.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 动态详情（moyu接口 /api/feeds/detail 返回的数据）。
 */
public class MoFeedsDetail {
    private String feed_id;
    /** 作者 */
    private UserInfo user;
    /** 类型："1"图片，"2"音频，"3"视频，其它为纯文字 */
    private String type;
    private String content;
    /** 图片、音频或视频的URL */
    private String[] file;
    /** 分享的第三方平台id */
    private String extend_type;
    /** 分享的第三方链接（标题和URL） */
    private MoShareLinkHistory extend_data;
    private String create_time;
    /**
     * Counts and flags are strings rather than numbers. Callers compare them with equals, for
     * example is_favorite against "1", and parse the counts themselves.
     */
    private String comment_count;
    private String like_count;
    /** 我是否已点赞："1"是 */
    private String is_favorite;
    /**
     * The location, city, tag and status fields are exposed as they are, with no conversion. Any
     * field that was never filled is null.
     */
    private String location;
    private String city_code;
    private String tag_id;
    private String is_feedback;
    private String offline;
    private String is_public;
    private String status;
    private String update_time;

    public String getFeed_id() {
        return feed_id;
    }

    public UserInfo getUser() {
        return user;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the stored array itself, so a change a caller makes to its elements is seen by every
     * other reader of this object.
     */
    public String[] getFile() {
        return file;
    }

    public String getExtend_type() {
        return extend_type;
    }

    public MoShareLinkHistory getExtend_data() {
        return extend_data;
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

    public String getIs_favorite() {
        return is_favorite;
    }

    public String getLocation() {
        return location;
    }

    public String getCity_code() {
        return city_code;
    }

    public String getTag_id() {
        return tag_id;
    }

    public String getIs_feedback() {
        return is_feedback;
    }

    public String getOffline() {
        return offline;
    }

    public String getIs_public() {
        return is_public;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
