/*
 * Serializable holder for a single user uid string, kept under its snake_case name with matching
 * accessors.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

import java.io.Serializable;

public class MoRegisterResponse implements Serializable {
    String user_uid;

    public String getUser_uid() {
        return user_uid;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }
}
