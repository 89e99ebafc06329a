/*
 * Wraps the single URL string returned after an upload. It is null if never filled.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

/**
 * 文件上传成功后服务端返回的文件URL。
 */
public class UrlData {
    private String url;

    public String getUrl() {
        return url;
    }
}
