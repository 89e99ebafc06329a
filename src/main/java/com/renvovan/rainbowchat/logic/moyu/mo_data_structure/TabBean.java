/*
 * Pairs a ResponseTag with a background flag. Both fields are public, so callers can bypass the
 * accessors, and nothing checks either value, including a null tag.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

public class TabBean {
    public ResponseTag responseTag;

    public boolean background;

    public TabBean(ResponseTag responseTag, boolean background) {
        this.responseTag = responseTag;
        this.background = background;
    }

    public ResponseTag getResponseTag() {
        return responseTag;
    }

    public void setResponseTag(ResponseTag responseTag) {
        this.responseTag = responseTag;
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }
}
