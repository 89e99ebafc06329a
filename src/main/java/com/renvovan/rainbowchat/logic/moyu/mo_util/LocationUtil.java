/*
 * Maps province names to codes and back, and city names to codes and back, using string-array
 * resources. Every lookup scans the arrays in order and returns an empty string when nothing
 * matches.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_util;

import android.content.Context;
import android.content.res.Resources;

import com.renvovan.rainbowchat.R;

/**
 * 城市邮编、省市邮编
 */

public class LocationUtil {
    /**
     * 通过省份来找请求码
     */
    public static String getProvinceCode(Context context, String province) {
        Resources resources = context.getResources();
        // The two arrays are parallel: the name at index i pairs with the code at index i, so they
        // must keep the same length and order.
        String[] education_array = resources.getStringArray(R.array.real_province);
        String[] education_code = resources.getStringArray(R.array.province_post_code);
        for (int i = 0; i < education_array.length; i++) {
            // Matching uses contains, so a shorter input matches the first entry that includes it.
            if (education_array[i].contains(province)) {
                return education_code[i];
            }
        }
        return "";
    }

    public static String getProvince(Context context, String provinceCode) {
        Resources resources = context.getResources();
        String[] education_array = resources.getStringArray(R.array.real_province);
        String[] education_code = resources.getStringArray(R.array.province_post_code);
        for (int i = 0; i < education_code.length; i++) {
            if (education_code[i].contains(provinceCode)) {
                return education_array[i];
            }
        }
        return "";
    }

    public static String getCityCode(Context context, String city) {
        // This single array interleaves entries: each even index holds a city name and the next
        // odd index holds its code, so a trailing unpaired element is skipped by length/2.
        String[] education_array = context.getResources().getStringArray(R.array.city_array_and_post);
        for (int i = 0; i < education_array.length / 2; i++) {
            if (education_array[i * 2].trim().equals(city.trim())) {
                return education_array[i * 2 + 1];
            }
        }
        return "";
    }

    public static String getCity(Context context, String cityCode) {
        if (cityCode == null) {
            return "";
        } else {
            if (cityCode.trim().equals(""))
                return "";
        }

        String[] education_array = context.getResources().getStringArray(R.array.city_array_and_post);
        for (int i = 0; i < education_array.length / 2; i++) {
            // Codes are compared as integers, so leading zeros and surrounding spaces do not
            // affect the match.
            if (Integer.valueOf(education_array[i * 2 + 1].trim()).intValue() == Integer.valueOf(cityCode.trim()).intValue()) {
                return education_array[i * 2];
            }
        }
        return "";
    }

}
