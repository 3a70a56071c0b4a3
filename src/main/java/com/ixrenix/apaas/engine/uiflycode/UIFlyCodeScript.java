/*
 * Reads the JavaScript sources that loadUIFlyCode feeds to the engine: three bundled asset files
 * and the script field of a stored JSON file. Each loader catches its own errors and prints them
 * instead of throwing. The asset loaders return null when the file cannot be read, whereas the
 * global loader returns "".
 */
package com.ixrenix.apaas.engine.uiflycode;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.engine.persistence.uiform.StorePathKt;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.InputStreamUtilKt;

import java.io.IOException;
import java.io.InputStream;

class UIFlyCodeScript {

    /***
     * 加载assets 里面的 flycode js 脚本
     *
     * **/
    static String loadAssetsFlyCode() {
        String result = null;
        try {
            // Only IOException is caught here, so the result stays null if the asset is missing.
            InputStream inputStream = ApplicationContext.Companion.getContext().getAssets().open("flycode.js");
            result = InputStreamUtilKt.transformToString(inputStream);
        } catch (IOException exp) {
            exp.printStackTrace();
        }
        return result;
    }

    /***
     * 加载全局 UIFlyCode 文件中的脚本
     *
     * **/
    static String loadGlobalUIFlyCode() {
        // Expects JSON shaped as {"pageinfo": {"script": "..."}}. An unreadable file, a missing
        // level or a null script element all fall into the catch and leave the result as "".
        String result = "";
        try {
            String data = FileUtil.readFile(StorePathKt.uiFlyCodeFilePath());
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
            JsonObject pageinfo = jsonObject.getAsJsonObject("pageinfo");
            JsonElement script = pageinfo.get("script");
            result = script.getAsString();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return result;
    }

    /***
     * 业务脚本表达式 合集 加载assets 里面的逻辑表达式 js 脚本
     *
     * **/
    static String loadLogicExpressionUIFlyCode() {
        String result = null;
        try {
            InputStream inputStream = ApplicationContext.Companion.getContext().getAssets().open("LogicalExpression.js");
            result = InputStreamUtilKt.transformToString(inputStream);
        } catch (IOException exp) {
            exp.printStackTrace();
        }
        return result;
    }

    static String loadAssetsMomentJS() {
        String result = null;
        try {
            // Same pattern as the other asset loaders: a missing moment.js yields null rather than
            // an exception.
            InputStream inputStream = ApplicationContext.Companion.getContext().getAssets().open("moment.js");
            result = InputStreamUtilKt.transformToString(inputStream);
        } catch (IOException exp) {
            exp.printStackTrace();
        }
        return result;
    }
}
