/*
 * Holds one swipe card's position, photo URL and display name, all fixed at construction.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 滑动卡片（遇见）中的一张卡片。
 * <p>
 * 卡片上只显示照片和名字，其余资料（性别、年龄、身高、体重、城市等）不保存。
 */
public class MoMeetBean {
    /** 卡片序号 */
    private int position;
    /** 照片URL */
    private String url;
    private String name;

    /**
     * Callers must still pass every profile argument, but only the first three are kept. The
     * position is stored as given, with no range check.
     */
    public MoMeetBean(int position, String url, String name, int sex, int vip, int age, int height, int weight, String city, int online) {
        this.position = position;
        this.url = url;
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
