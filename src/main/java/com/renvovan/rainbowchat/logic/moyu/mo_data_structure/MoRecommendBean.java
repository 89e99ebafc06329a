/*
 * Holds one post in the recommended or latest feed lists: the author's summary, the content,
 * attachments, counts and flags. Everything is a string except the file array and the nested link
 * object. Because the bean is Serializable, the nested MoShareLinkHistory must be Serializable
 * too, which it is. Every field has a setter. The avatar file name and the fields from location
 * through auth_type have no getter here.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

import java.io.Serializable;

/**
 * 动态列表（推荐、最新）中的一条动态；也经Intent传给动态详情界面。
 */
public class MoRecommendBean implements Serializable {
    private String feed_id;
    /** 作者uid */
    private String user_uid;
    private String nickname;
    /** 性别："1"男，"0"女 */
    private String user_sex;
    private String user_avatar_file_name;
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
    private String comment_count;
    /**
     * like_count and is_like are separate strings, so a like toggled in the UI needs both setters
     * called for them to stay consistent.
     */
    private String like_count;
    /** 我是否已点赞："1"是 */
    private String is_like;
    private String location;
    private String city_code;
    private String tag_id;
    private String is_feedback;
    private String offline;
    private String is_public;
    private String status;
    private String update_time;
    private String level;
    private String vip;
    private String is_auth;
    private String auth_type;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getUser_uid() {
        return user_uid;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    /**
     * The avatar file name can be set but has no getter in this class.
     */
    public void setUser_avatar_file_name(String user_avatar_file_name) {
        this.user_avatar_file_name = user_avatar_file_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getFile() {
        return file;
    }

    /**
     * Stores the caller's array directly, so that same array is shared and is serialized with the
     * bean.
     */
    public void setFile(String[] file) {
        this.file = file;
    }

    public String getExtend_type() {
        return extend_type;
    }

    public void setExtend_type(String extend_type) {
        this.extend_type = extend_type;
    }

    public MoShareLinkHistory getExtend_data() {
        return extend_data;
    }

    /**
     * The link object is stored by reference and serialized along with this bean. A null value is
     * allowed and stays null after serialization.
     */
    public void setExtend_data(MoShareLinkHistory extend_data) {
        this.extend_data = extend_data;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getComment_count() {
        return comment_count;
    }

    /**
     * Counts are set as strings, so a caller that increments one must parse, add and format again,
     * for example turning "9" into "10".
     */
    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    /**
     * Returns the raw flag. Compare it with "1" using equals, since == on strings only checks
     * identity.
     */
    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public void setIs_feedback(String is_feedback) {
        this.is_feedback = is_feedback;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public void setIs_public(String is_public) {
        this.is_public = is_public;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * Level, vip and the auth fields are write-only here, but they are still serialized with the
     * bean.
     */
    public void setLevel(String level) {
        this.level = level;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setIs_auth(String is_auth) {
        this.is_auth = is_auth;
    }

    public void setAuth_type(String auth_type) {
        this.auth_type = auth_type;
    }
}
