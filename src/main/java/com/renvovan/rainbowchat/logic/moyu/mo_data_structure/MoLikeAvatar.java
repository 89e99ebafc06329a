/*
 * Pairs a liker's uid with their avatar file name. SDAvatarListLayout checks the file name and
 * builds the image URL from the uid.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 动态点赞用户列表中的一项。
 */
public class MoLikeAvatar {
    private String user_uid;
    private String user_avatar_file_name;

    public String getUser_uid() {
        return user_uid;
    }

    public String getUser_avatar_file_name() {
        return user_avatar_file_name;
    }
}
