/*
 * Turns a destination into a route request for an installed map app. getMapTitleWithPackageName
 * scans every installed package and keeps a translated title for each of four known map packages,
 * and showNavigationDialog lists those titles. A tap is mapped back to its untranslated name and
 * sent to one jump method, which builds that app's URI from the coordinates and escaped name and
 * starts an activity for it. mMaterialDialog is the only shared state: it is set when a dialog is
 * built and cleared by that dialog's dismissal or by release().
 */
package com.ixrenix.apaas.lbs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.service.R;
import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance that lists installed map apps and launches route planning in the one the
 * user picks. It keeps the dialog it built until that dialog is dismissed or release() is called.
 */
public class NavigationRouter {

    /**
     * Last dialog built here; the early-return check in showNavigationDialog reads it.
     */
    private MaterialDialog mMaterialDialog;

    private boolean isAvilible(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * Collects the name of every installed package, in the order the package manager returns them,
     * with no filtering; the caller picks out the map apps.
     */
    private List<String> getMapPackageName(Context context) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        for (int i = 0; i < packageInfos.size(); i++) {
            packageNames.add(packageInfos.get(i).packageName);
        }
        return packageNames;
    }

    /**
     * Titles follow the order of the installed-package list, not a fixed order: if com.tencent.map
     * comes before com.baidu.BaiduMap there, the Tencent title is first. Each title is the
     * resource text passed through translate, the pairing that the item callback later reverses.
     */
    public List<String> getMapTitleWithPackageName(Context context) {
        List<String> packageName = getMapPackageName(context);

        List<String> titleList = new ArrayList<>();
        for (String str : packageName) {

            if ("com.baidu.BaiduMap".equals(str)) {
                titleList.add(MultiLanguageKt.translate(context.getString(R.string.baidu_map)));
            } else if ("com.autonavi.minimap".equals(str)) {
                titleList.add(MultiLanguageKt.translate(context.getString(R.string.amap_map)));
            } else if ("com.tencent.map".equals(str)) {
                titleList.add(MultiLanguageKt.translate(context.getString(R.string.qqmap_map)));
            } else if ("com.google.android.apps.maps".equals(str)) {
                titleList.add(MultiLanguageKt.translate(context.getString(R.string.googlemap_map)));
            }
        }

        // The result is therefore never empty, so the dialog always shows at least one item.
        if (titleList.isEmpty()) {
            titleList.add(MultiLanguageKt.translate(context.getString(R.string.no_package_permission)));
        }
        return titleList;
    }

    public void showNavigationDialog(final WeakReference<Context> contextRef,
                                     String title,
                                     List<String> mapTitles,
                                     final String latitude,
                                     final String longitude,
                                     final String address) {
        // Returns early when this screen's dialog is still showing or the context has been
        // collected. In every other case a new dialog is built.
        final Context context = contextRef.get();
        if ((mMaterialDialog != null && mMaterialDialog.isShowing() && mMaterialDialog.getBuilder().getContext() == context) || context == null) {
            return;
        }

        // The builder keeps this context, which the early-return check reads back through
        // getBuilder().getContext() on the next call.
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // autoDismiss(false) stops a tap from closing the dialog by itself; the item callback
        // dismisses it after the jump. The dismiss listener clears the field only while the field
        // still holds this dialog, so an older dialog that closes late does not drop a newer one.
        builder.title(title).titleGravity(GravityEnum.CENTER).titleColor(Color.parseColor("#000000"))
                .items(mapTitles).autoDismiss(false).widgetColor(Color.RED)
                .dismissListener(d -> { if (mMaterialDialog == d) mMaterialDialog = null; });
        builder.itemsCallback((dialog, view, which, text) -> {
                // Dispatch is by displayed text: a title shown translated is taken back to its
                // name first. Any other text, including the placeholder, just closes the dialog.
                String picked = text.toString();
                for (int name : new int[]{R.string.baidu_map, R.string.amap_map, R.string.qqmap_map, R.string.googlemap_map}) {
                    if (picked.equals(MultiLanguageKt.translate(view.getContext().getString(name)))) picked = view.getContext().getString(name);
                }
                // A case matches only when the untranslated resource text equals one of these
                // labels; any other text falls through to the dismiss. The Google route takes
                // coordinates only, without the address.
                switch (picked) {
                    case "百度地图":
                        jumpBaiduMap(view.getContext(), latitude, longitude, address);
                        break;
                    case "高德地图":
                        jumpAmap(view.getContext(), latitude, longitude, address);
                        break;
                    case "腾讯地图":
                        jumpQqMap(view.getContext(), latitude, longitude, address);
                        break;
                    case "谷歌地图":
                        jumpGoogle(view.getContext(), latitude, longitude);
                        break;
                }
                dialog.dismiss();
        });
        mMaterialDialog = builder.build();
        mMaterialDialog.show();
    }

    /**
     * 跳转到百度
     *
     * @param context: 上下文 lat：纬度 lng：经度 address：地址详情
     */
    private void jumpBaiduMap(Context context, String lat, String lng, String address) {
        Intent i1 = new Intent();
        // Example: lat 31.2, lng 121.5 and address A&B give
        // destination=latlng:31.2,121.5|name:A%26B, followed by the fixed coord_type and mode and
        // this app's package as src. startActivity is not wrapped here, so a failure to start
        // leaves this method and the item callback.
        i1.setData(Uri
                .parse("baidumap://map/direction?destination=latlng:"
                                + lat + "," + lng
                                + "|name:" + encodeParam(address)
                                + "&coord_type=gcj02&mode=driving&src=" + context.getPackageName())
        );
        context.startActivity(i1);
    }

    /**
     * 跳转到高德
     *
     * @param context: 上下文 lat：纬度 lng：经度 address：地址详情
     */
    private void jumpAmap(Context context, String lat, String lng, String address) {
        try {
            // Intent.getIntent parses the string; on URISyntaxException the trace is printed and
            // no activity starts. The VIEW action and DEFAULT category are set after parsing.
            Intent intent = Intent.getIntent("amapuri://route/plan?dlat=" + lat
                    + "&dlon=" + lng
                    + "&dname=" + encodeParam(address)
                    + "&dev=0&m=0");
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            context.startActivity(intent);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到腾讯
     *
     * @param context: 上下文 lat：纬度 lng：经度 address：地址详情
     */
    private void jumpQqMap(Context context, String lat, String lng, String address) {
        try {
            // The destination name goes in to and the coordinates go in tocoord as lat,lng; a
            // parse failure is printed and nothing starts.
            Intent intent = Intent.getIntent("qqmap://map/routeplan?type=drive" + "&to=" + encodeParam(address) + "&tocoord=" + lat + "," + lng);
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到谷歌
     *
     * @param context: 上下文 lat：纬度 lgn：经度
     */
    private void jumpGoogle(Context context, String lat, String lgn) {
        try {
            // setPackage limits the VIEW intent to Google Maps; any exception, including one from
            // startActivity, is logged and swallowed.
            Uri gmmIntentUri = Uri.parse(
                    "google.navigation:q=" + lat + "," + lgn);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            context.startActivity(mapIntent);
        } catch (Exception e) {
            Log.e("intent", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The holder class is initialised on the first call here, so the single instance is created
     * lazily, and JVM class initialisation makes that thread-safe.
     */
    public static NavigationRouter getInstance() {
        return NavigationRouterFactory.INSTANCE;
    }

    private static class NavigationRouterFactory {
        private static final NavigationRouter INSTANCE = new NavigationRouter();
    }

    public void release() {
        // Only forgets the reference: a dialog still showing stays on screen, and its later
        // dismissal finds the field already null.
        mMaterialDialog = null;
    }

    /** Escapes only the characters that end a query parameter or start a fragment. */
    private static String encodeParam(String value) {
        // % is replaced first so that the %26 and %23 added next are not escaped again. Example:
        // 50% A&B#2 becomes 50%25 A%26B%232.
        return value == null ? null : value.replace("%", "%25").replace("&", "%26").replace("#", "%23");
    }
}
