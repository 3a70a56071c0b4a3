/*
 * Starts a code scan after asking for the permissions it needs. The caller's context must be an
 * Activity. With openType "1", the scan goes through ScanCapture.open after camera and
 * external-storage permissions are granted. Any other openType goes through ScanCapture.openOrigin
 * after camera permission alone. Each path gets a fresh request code from PermissionRequestUtil,
 * registers a callback under it, then calls ensurePermissionGranted. The callback opens the
 * scanner if permission is granted, or shows a toast if it is denied.
 */
package com.ixrenix.scancode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.extra.ScanCapture;
import com.google.zxing.extra.ScanCaptureResultDelegate;
import com.ixrenix.apaas.utils.PermissionRequestUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanCode {

    /**
     * Uses scanType "0" when none is given.
     */
    public static void open(Context context, String openType, final ScanCaptureResultDelegate scanCaptureResultDelegate) {
        open(context, openType, "0", scanCaptureResultDelegate);
    }

    public static void open(Context context, String openType, String scanType, final ScanCaptureResultDelegate scanCaptureResultDelegate) {

        // Only the exact string "1" picks openHW. A null openType throws NullPointerException
        // here.
        if (openType.equals("1")) {
            openHW(context, scanType, scanCaptureResultDelegate);
        } else {
            openOrigin(context, scanType, scanCaptureResultDelegate);
        }
    }

    /**
     * Wraps the single region in a one-element list. A region of "nfc" therefore takes the
     * no-permission branch of the list overload.
     */
    public static void open(Context context, String openType, String scanType, boolean enableOCR, boolean isBackLight, boolean enableShowScanRange, String scanRegion, final ScanCaptureResultDelegate scanCaptureResultDelegate) {

        open(context, openType, scanType, enableOCR, isBackLight, enableShowScanRange, Collections.singletonList(scanRegion), scanCaptureResultDelegate);
    }

    /**
     * The extra options (OCR, back light, scan-range display, regions) only take effect when
     * openType is "1". In every other case they are dropped and openOrigin runs with scanType
     * alone.
     */
    public static void open(Context context, String openType, String scanType, boolean enableOCR, boolean isBackLight, boolean enableShowScanRange, List<String> scanRegion, final ScanCaptureResultDelegate scanCaptureResultDelegate) {

        if (openType.equals("1")) {
            try {
                // A region list of exactly ["nfc"] opens the scanner straight away, with no
                // permission request and no Activity cast.
                if (scanRegion.size() == 1 && scanRegion.contains("nfc") ) {
                    ScanCapture.open(context, scanType, enableOCR, isBackLight, enableShowScanRange,scanRegion, scanCaptureResultDelegate);
                }else {
                    // Each call gets its own request code, so the callback registered next is
                    // matched to this request only.
                    int requestCode = PermissionRequestUtil.INSTANCE.getRequestCode();
                    List<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    permissions.add(Manifest.permission.CAMERA);
                    // The lambda captures the caller's arguments and runs later, when the
                    // permission result arrives.
                    PermissionRequestUtil.INSTANCE.addRequestPermission(requestCode, permissions, (isGranted, map) -> {
                        if (isGranted) {
                            ScanCapture.open(context, scanType, enableOCR, isBackLight, enableShowScanRange, scanRegion, scanCaptureResultDelegate);
                        } else {
                            Toast.makeText(context, "相机或本地存储权限未开启，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }).ensurePermissionGranted(requestCode, (Activity) context);
                }
            } catch (ClassCastException e) {
                Log.d("ScanCode", e.getMessage());
            }
        } else {
            openOrigin(context, scanType, scanCaptureResultDelegate);
        }
    }

    /**
     * Uses scanType "0" when none is given.
     */
    public static void openHW(Context context, final ScanCaptureResultDelegate scanCaptureResultDelegate) {
        openHW(context, "0", scanCaptureResultDelegate);
    }

    /**
     * Asks for external storage together with the camera before opening the scanner.
     */
    public static void openHW(Context context, String scanType, final ScanCaptureResultDelegate scanCaptureResultDelegate) {
        try {
            int requestCode = PermissionRequestUtil.INSTANCE.getRequestCode();
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.CAMERA);
            PermissionRequestUtil.INSTANCE.addRequestPermission(requestCode, permissions, (isGranted, map) -> {
                if (isGranted) {
                    ScanCapture.open(context, scanType, scanCaptureResultDelegate);
                } else {
                    Toast.makeText(context, "相机或本地存储权限未开启，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                }
                return true;
            }).ensurePermissionGranted(requestCode, (Activity) context);
        } catch (ClassCastException e) {
            Log.d("ScanCode", e.getMessage());
        }
    }

    public static void openOrigin(Context context, final ScanCaptureResultDelegate scanCaptureResultDelegate) {
        openOrigin(context, "0", scanCaptureResultDelegate);
    }

    /**
     * Asks only for the camera permission. The denial toast refers to the camera alone.
     */
    public static void openOrigin(Context context, String scanType, final ScanCaptureResultDelegate scanCaptureResultDelegate) {
        try {
            int requestCode = PermissionRequestUtil.INSTANCE.getRequestCode();
            PermissionRequestUtil.INSTANCE.addRequestPermission(requestCode, Manifest.permission.CAMERA, (isGranted, map) -> {
                if (isGranted) {
                    ScanCapture.openOrigin(context, scanType, scanCaptureResultDelegate);
                } else {
                    Toast.makeText(context, "相机已被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                }
                return true;
            }).ensurePermissionGranted(requestCode, (Activity) context);
        } catch (ClassCastException e) {
            Log.d("ScanCode", e.getMessage());
        }
    }
}
