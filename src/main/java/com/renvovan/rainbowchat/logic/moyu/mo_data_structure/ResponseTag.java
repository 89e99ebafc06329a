/*
 * Holds one popular tag's id and name, fixed at construction since the class has no setters.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 热门标签。
 */
public class ResponseTag {
    private String id;
    private String name;

    public ResponseTag(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
