/*
 * Holds the text of one tag added while publishing a post, plus a per-tag flag. The text stays
 * null until setTagValue is called.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 发布动态时添加的一个标签。
 */
public class PublishTag {
    private String tagValue;
    /** 是否显示删除按钮 */
    private boolean showDelete;

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
}
