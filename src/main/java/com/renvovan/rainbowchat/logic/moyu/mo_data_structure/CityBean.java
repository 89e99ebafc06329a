/*
 * Holds one province name with the list of its city names, and gives the picker library the
 * province name through IPickerViewData so each province shows as one row.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_data_structure;

import com.bigkoo.pickerview.IPickerViewData;

import java.util.List;

/**
 * 省份及其下属城市（assets/city.json 中的一项），用于省市选择器。
 */
public class CityBean implements IPickerViewData {
    /** 省份名称 */
    private String name;
    /** 城市名称列表 */
    private List<String> city_list;

    /**
     * 选择器中显示的文字：省份名称。
     */
    public String getPickerViewText() {
        return name;
    }

    public List<String> getCity_list() {
        return city_list;
    }
}
