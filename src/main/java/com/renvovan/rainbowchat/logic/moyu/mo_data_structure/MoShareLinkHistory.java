/*
 * Holds a shared link's title and URL along with ids and a selection flag. It is Serializable so
 * it can travel inside a serialized MoRecommendBean.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

import java.io.Serializable;

/**
 * 分享过的第三方链接（也用作动态的extend_data：标题和链接）。
 */
public class MoShareLinkHistory implements Serializable {
    /** 平台id */
    private String id;
    /**
     * id1 and extend_type are write-only: they have setters but no getters here.
     */
    private String id1;
    private String title;
    private String url;
    private String extend_type;
    /** 是否被选中 */
    private boolean choosed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setExtend_type(String extend_type) {
        this.extend_type = extend_type;
    }

    public boolean isChoosed() {
        return choosed;
    }

    /**
     * The selection flag is a normal field, so it is serialized too, and a copy passed through an
     * Intent keeps its checked state.
     */
    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
