/*
 * Holds shared string keys: field names for user profile attributes and tip codes reported after
 * register and feedback actions. All are public static fields read directly, with no methods.
 */
package com.renvovan.rainbowchat.network.http;

/**
 * @class Constant
 * @function 静态变量存放(用户信息属性字段，返回信息提示等)
 */
public class Constant {
	// 用户信息属性字段
	public static String USER_INFO_NICKNAME = "nickname";
	/**
	 * The sex and blood group keys carry underscored names that differ from their constant names,
	 * so use the string value when matching data.
	 */
	public static String USER_INFO_QQ = "qq";
	public static String USER_INFO_SEX = "user_sex";
	public static String USER_INFO_BLOOD_GROUP = "blood_group";
	public static String USER_INFO_MOTTO = "motto";
	public static String USER_INFO_BIRTHDAY = "birthday";
	public static String USER_INFO_CITY_CODE = "city_code";
	public static String USER_INFO_PROVINCE_CODE = "province_code";
	public static String USER_INFO_HOMETOWN = "hometown";
	public static String USER_INFO_NET_AGE = "net_age";
	public static String USER_INFO_PROFESSION = "profession";
	
	/**
	 * Tip codes are plain strings compared by value, not localized messages.
	 */
	public static String TIP_INFO_REGISTER_SUCCESS = "REGISTER_SUCCESS";
	public static String TIP_INFO_FEEDBACK_SUCCESS = "FEED_BACK_SUCCESS";

}
