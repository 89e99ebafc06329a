/*
 * Runs lookups over a list of share-platform beans passed in by the caller. The singleton holds no
 * data, so each call scans the given list from the start and the first match wins.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_util;

import com.renvovan.rainbowchat.logic.moyu.mo_data_structure.MoShareIconBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 从分享平台列表（/api/feeds/extensionConfig返回的图标配置）中查找信息。
 */
public class MoGetInfoFromList {

    private static MoGetInfoFromList instance;

    private MoGetInfoFromList() {
    }

    /**
     * synchronized keeps two threads from creating separate instances on first use.
     */
    public static synchronized MoGetInfoFromList getInstance() {
        if (instance == null) {
            instance = new MoGetInfoFromList();
        }
        return instance;
    }

    /**
     * 平台id（即动态的extend_type）对应的图标地址，找不到返回null
     */
    public String getIconUrl(String id, List<MoShareIconBean> list) {
        for (MoShareIconBean bean : list) {
            // A bean with a null id is skipped, and a null id argument matches nothing, because
            // equals never returns true for null.
            if (bean.getId() != null && bean.getId().equals(id)) {
                return bean.getIcon();
            }
        }
        return null;
    }

    /**
     * 平台名称对应的平台id，找不到返回空串
     */
    public String getIdByKeyword(String keyword, List<MoShareIconBean> list) {
        for (MoShareIconBean bean : list) {
            if (bean.getKeyword() != null && bean.getKeyword().equals(keyword)) {
                return bean.getId();
            }
        }
        // Unlike getIconUrl, a miss here returns an empty string, so test the result for empty
        // rather than null.
        return "";
    }

    /**
     * 某一分类（"1"购物，"2"社交，"3"其它）下的平台名称，按列表顺序
     */
    public String[] getShareSecondArray(String category, List<MoShareIconBean> list) {
        List<String> keywords = new ArrayList<>();
        for (MoShareIconBean bean : list) {
            // category must not be null, since equals is called on it. Beans whose category is
            // null are skipped, and no match gives a zero-length array.
            if (category.equals(bean.getCategory())) {
                keywords.add(bean.getKeyword());
            }
        }
        return keywords.toArray(new String[0]);
    }
}
