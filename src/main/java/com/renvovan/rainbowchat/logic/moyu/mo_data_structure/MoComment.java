/*
 * Holds one comment under a post: who wrote it, when, and the text. All fields are strings with
 * matching setters.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 动态下的一条评论。
 */
public class MoComment {
    private String id;
    private String user_uid;
    private String nickname;
    /**
     * The avatar file name has a setter but no getter here, so it can be stored but not read back
     * through this class.
     */
    private String user_avatar_file_name;
    /**
     * The creation time is kept as the raw string, with no parsing.
     */
    private String create_time;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setUser_avatar_file_name(String user_avatar_file_name) {
        this.user_avatar_file_name = user_avatar_file_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
