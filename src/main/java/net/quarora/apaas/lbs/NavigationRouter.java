/*
 * Shows a list dialog of navigation apps and, on selection, starts navigation to a given latitude,
 * longitude and address in the chosen app. If that app is not installed, it sends the user to its
 * market page instead. The single instance from getInstance keeps at most one dialog reference in
 * mMaterialDialog, which the dismiss listener clears. Each jump method first checks installation
 * by scanning the installed package list and then builds an app-specific URI intent, logging
 * errors or showing a toast.
 */
package net.quarora.apaas.lbs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * des: 导航选择，可跳转百度地图、高德地图或谷歌地图进行导航
 */
public class NavigationRouter {

    /**
     * Dialog currently on screen, or null; checked so a second dialog is not stacked while one is
     * showing.
     */
    private MaterialDialog mMaterialDialog;

    public void showNavigationDialog(WeakReference<Context> contextWeakReference, String title, List target, final String latitude, final String longitude, final String address) {
        // Does nothing if a dialog is already showing or the context has been collected.
        if ((mMaterialDialog == null || !mMaterialDialog.isShowing()) && contextWeakReference.get() != null) {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(contextWeakReference.get());
            builder.title(title);
            builder.titleGravity(GravityEnum.CENTER);
            builder.titleColor(Color.parseColor("#000000"));
            // Item order must match the switch below: index 0 opens the Baidu app, 1 the AMap app
            // and 2 Google Maps; any further item only closes the dialog.
            builder.items(target);
            // Auto-dismiss is off, so the dialog stays up until the selection callback calls
            // dismiss itself after launching the app.
            builder.autoDismiss(false);
            builder.widgetColor(Color.RED);
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the field only when the dismissed dialog is still the stored one, so
                    // an older dialog closing cannot drop the reference to a newer one.
                    if (mMaterialDialog == dialog) {
                        mMaterialDialog = null;
                    }
                }
            });

            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    switch (which) {
                        //百度地图
                        case 0:
                            // The clicked view's context is used for launching, not the weak
                            // reference passed in.
                            jumpBaiduMap(view.getContext(), latitude, longitude, address);
                            break;
                        //高德地图
                        case 1:
                            jumpAmap(view.getContext(), latitude, longitude, address);
                            break;
                        //谷歌地图
                        case 2:
                            jumpGoogle(view.getContext(), latitude, longitude);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            });
            mMaterialDialog = builder.build();
            mMaterialDialog.show();
        }
    }

    /**
     * 判断是否安装了指定包名的应用
     */
    private boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<>();
        //从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            // A null package list leaves the name list empty, so the check returns false.
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    //百度地图
    private void jumpBaiduMap(Context context, String latitude, String longitude,
                              String address) {
        if (isAvilible(context, "com.baidu.BaiduMap")) {
            try {
                Intent intent_map = Intent.getIntent("intent://map/direction?destination=latlng:" + latitude + "," + longitude + "|name:" + Uri.encode(address) + "&mode=driving&region=北京&src=新疆和田#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                context.startActivity(intent_map); // 启动调用
            } catch (URISyntaxException e) {
                Log.e("intent", e.getMessage());
            }
        } else {//未安装,转到下载
            try {
                Toast.makeText(context, MultiLanguageKt.translate(context.getString(R.string.baidu_map_not_install)) , Toast.LENGTH_LONG).show();
                Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "no activity", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    //高德地图
    private void jumpAmap(Context context, String latitude, String longitude, String address) {
        if (isAvilible(context, "com.autonavi.minimap")) {
            try {
                // The androidamap navi URI takes the address as poiname and the coordinates as lat
                // and lon.
                Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=amap&poiname=" + Uri.encode(address) + "&lat=" + latitude + "&lon=" + longitude + "&dev=0");
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {//未安装
            //market为路径，id为包名
            //显示手机上所有的market商店
            try {
                Toast.makeText(context, MultiLanguageKt.translate(context.getString(R.string.amap_map_not_install)) , Toast.LENGTH_LONG).show();
                Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "no activity", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    //谷歌地图
    private void jumpGoogle(Context context, String latitude, String longitude) {
        if (isAvilible(context, "com.google.android.apps.maps")) {
            try {
                // Google navigation takes the destination as a latitude,longitude pair, and
                // setPackage below restricts the intent to the com.google.android.apps.maps
                // package.
                String url = "google.navigation:q=" + latitude + "," + longitude;
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.google.android.apps.maps");
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e("intent", e.getMessage());
                e.printStackTrace();
            }
        } else {//未安装
            //market为路径，id为包名
            //显示手机上所有的market商店
            try {
                // Unlike the other two branches, this message is a fixed string that is not passed
                // through MultiLanguageKt.translate.
                Toast.makeText(context, "您尚未安装谷歌地图", Toast.LENGTH_LONG).show();
                Uri uri = Uri.parse("market://details?id=com.google.android.apps.maps");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "no activity", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the one instance held by NavigationRouterFactory, which is created when that holder
     * class is first loaded; the JVM does this once and thread-safely.
     */
    public static NavigationRouter getInstance() {
        return NavigationRouterFactory.INSTANCE;
    }


    private static class NavigationRouterFactory {
        private static final NavigationRouter INSTANCE = new NavigationRouter();

    }


}
