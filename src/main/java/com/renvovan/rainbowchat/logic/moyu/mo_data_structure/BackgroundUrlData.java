/*
 * Serializable holder for a single background string value, with a plain getter and setter.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

import java.io.Serializable;

public class BackgroundUrlData implements Serializable {
    String background;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
