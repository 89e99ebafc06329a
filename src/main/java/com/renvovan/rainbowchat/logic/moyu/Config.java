package com.renvovan.rainbowchat.logic.moyu;

/**
 * Config
 **/
public class Config {

    //是否开放个人邮箱给他人查看
    public static boolean OPEN_PERSONAL_EMAIL_AND_RELATIVE_INFO;

}
