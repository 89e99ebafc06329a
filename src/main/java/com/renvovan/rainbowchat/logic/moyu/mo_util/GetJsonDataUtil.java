/*
 * Reads a text file from the app's assets line by line and returns its contents as one string, for
 * callers that parse it as JSON.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * @描述 解析Json格式数据用的
 */
public class GetJsonDataUtil {

    public String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();

        try {

            /**获取assets资源管理器*/
            AssetManager assetManager = context.getAssets();

            /**通过管理器打开文件并读取*/
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {

                String line;

                // readLine strips line terminators and they are not added back, so the lines are
                // joined directly.
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }

        } catch (IOException e) {
            // On an IOException the text read so far is still returned, which may be an empty
            // string.
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }
}
