/*
 * Serializable bean describing one roster user: login history, profile fields, gender, and online
 * and live state. It has no logic; every field is set through its setter after the no-argument
 * constructor, so any field never set stays null for strings and false or 0 for the primitives.
 * Accessor names keep the fields' underscores (getUser_uid, getMo_city), so bean tools that derive
 * property names from accessors see those exact names. With no declared serialVersionUID, adding,
 * removing or retyping a field changes the computed ID, and earlier serialized copies can no
 * longer be read back.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

import java.io.Serializable;

public class MoRosterElementEntity implements Serializable {

    /**
     * Both login fields are kept as raw strings; nothing here parses or checks the IP or time
     * format.
     */
    private String latest_login_ip;
    private String latest_login_time;
    /**
     * Numeric code whose meanings this class does not define; it is 0 when never set.
     */
    private int liveStatus;
    /**
     * Gender is held twice, as this flag and as the user_sex string; the class does not keep them
     * in step, so each setter changes only its own field.
     */
    private boolean man;
    /**
     * Counts and scores are strings too, so callers must parse them and handle null or non-numeric
     * text.
     */
    private String maxFriend;
    private String mo_birthday;
    private String mo_city;
    private String mo_province;
    private String mo_score;
    private String nickname;
    /**
     * Stays false until setOnline is called.
     */
    private boolean online;
    private String register_time;
    private String userAvatarFileName;
    private String userDesc;
    private String userType;
    private String user_mail;
    private String user_sex;
    private String user_uid;
    private String whatsUp;

    public MoRosterElementEntity() {
    }

    public String getLatest_login_ip() {
        return this.latest_login_ip;
    }

    public void setLatest_login_ip(String latest_login_ip) {
        this.latest_login_ip = latest_login_ip;
    }

    public String getLatest_login_time() {
        return this.latest_login_time;
    }

    public void setLatest_login_time(String latest_login_time) {
        this.latest_login_time = latest_login_time;
    }

    public int getLiveStatus() {
        return this.liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public boolean isMan() {
        return this.man;
    }

    public void setMan(boolean man) {
        this.man = man;
    }

    public String getMaxFriend() {
        return this.maxFriend;
    }

    public void setMaxFriend(String maxFriend) {
        this.maxFriend = maxFriend;
    }

    public String getMo_birthday() {
        return this.mo_birthday;
    }

    public void setMo_birthday(String mo_birthday) {
        this.mo_birthday = mo_birthday;
    }

    public String getMo_city() {
        return this.mo_city;
    }

    public void setMo_city(String mo_city) {
        this.mo_city = mo_city;
    }

    public String getMo_province() {
        return this.mo_province;
    }

    public void setMo_province(String mo_province) {
        this.mo_province = mo_province;
    }

    public String getMo_score() {
        return this.mo_score;
    }

    public void setMo_score(String mo_score) {
        this.mo_score = mo_score;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isOnline() {
        return this.online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getRegister_time() {
        return this.register_time;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    public String getUserAvatarFileName() {
        return this.userAvatarFileName;
    }

    public void setUserAvatarFileName(String userAvatarFileName) {
        this.userAvatarFileName = userAvatarFileName;
    }

    public String getUserDesc() {
        return this.userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public String getUserType() {
        return this.userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUser_mail() {
        return this.user_mail;
    }

    public void setUser_mail(String user_mail) {
        this.user_mail = user_mail;
    }

    public String getUser_sex() {
        return this.user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getUser_uid() {
        return this.user_uid;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }

    public String getWhatsUp() {
        return this.whatsUp;
    }

    public void setWhatsUp(String whatsUp) {
        this.whatsUp = whatsUp;
    }
}
