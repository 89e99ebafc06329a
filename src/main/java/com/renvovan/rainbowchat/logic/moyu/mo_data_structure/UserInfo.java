/*
 * Holds a user's profile as read-only string fields, including numeric-looking ones such as level,
 * points, coins and net_age, so callers parse or compare them as strings. There are no setters and
 * no explicit constructor. Getters return null for any field that was never filled.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 用户的个人资料（moyu接口 /api/user/profile 返回的数据；也是动态详情中的作者信息）。
 */
public class UserInfo {
    private String user_uid;
    private String nickname;
    /** 性别："1"男，"0"女 */
    private String user_sex;
    private String user_avatar_file_name;
    /**
     * phone, user_mail and qq are exposed as they are, with no format check.
     */
    private String phone;
    /** 个性签名 */
    private String user_desc;
    private String level;
    private String vip;
    private String points;
    private String coins;
    /** 认证状态："0"未认证，"1"已认证，"2"未通过 */
    private String is_auth;
    private String auth_type;
    /**
     * Province and city are kept as the codes received. No name lookup happens in this class.
     */
    private String province_code;
    private String city_code;
    private String sort;
    /** 生日（yyyy-MM-dd） */
    private String birthday;
    /**
     * constellation and zodiac each have a separate *_name field, and no code here links a code to
     * its name.
     */
    private String constellation;
    private String zodiac;
    private String constellation_name;
    private String zodiac_name;
    private String user_mail;
    private String net_age;
    private String blood_group;
    private String hometown;
    private String profession;
    private String create_time;
    private String update_time;
    private String qq;

    public String getUser_uid() {
        return user_uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public String getUser_avatar_file_name() {
        return user_avatar_file_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getUser_desc() {
        return user_desc;
    }

    public String getLevel() {
        return level;
    }

    public String getVip() {
        return vip;
    }

    public String getPoints() {
        return points;
    }

    public String getCoins() {
        return coins;
    }

    /**
     * Compare against "0", "1" or "2" with equals. Any other value, including null, is none of the
     * documented states.
     */
    public String getIs_auth() {
        return is_auth;
    }

    public String getAuth_type() {
        return auth_type;
    }

    public String getProvince_code() {
        return province_code;
    }

    public String getCity_code() {
        return city_code;
    }

    public String getSort() {
        return sort;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getZodiac() {
        return zodiac;
    }

    public String getConstellation_name() {
        return constellation_name;
    }

    public String getZodiac_name() {
        return zodiac_name;
    }

    public String getUser_mail() {
        return user_mail;
    }

    public String getNet_age() {
        return net_age;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public String getHometown() {
        return hometown;
    }

    public String getProfession() {
        return profession;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getQq() {
        return qq;
    }
}
