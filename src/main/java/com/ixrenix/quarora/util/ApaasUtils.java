package com.ixrenix.quarora.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.TipDialog;

/**
 * 应用通用工具：资源文字、提示、距离、图片信息、进度框
 */
public class ApaasUtils {
    private static ProgressDialog progressDialog;

    public static String getResourcesString(int resId) {
        return ApplicationContext.context.getString(resId);
    }

    public static void showSnackMsg(String msg, Activity activity) {
        TipDialog.Companion.showSnackMsg(msg, activity);
    }

    /**
     * 两个经纬度之间的距离（米）
     */
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * 6378137.0;
    }

    /**
     * 图片字段的值：[{"source":文件名,"datetime":时间,"storage":存储}]
     */
    public static String constructPicInfo(String source, String datetime, String storage) {
        JsonObject json = new JsonObject();
        json.addProperty("source", source);
        json.addProperty("datetime", datetime);
        json.addProperty("storage", storage);
        JsonArray array = new JsonArray();
        array.add(json);
        return array.toString();
    }

    public static void showProgressDialog(Context context, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
