/*
 * Provides entry points that launch the camera, image viewer and album screens. Each launcher
 * stores the caller's listener in a public static field and then starts the target activity,
 * passing its options as Intent extras. A later call of the same kind replaces the stored
 * listener. The camera launchers first request camera and storage permission, and start an
 * activity only when permission is granted; otherwise they show a toast. compress is separate from
 * the launchers: it decodes an image file, rotates it if needed and saves it again.
 */
package com.ixrenix.quarora.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.Toast;

import androidx.core.util.Consumer;

import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.apaas.photolib.camerax.CameraActivity;
import com.ixrenix.apaas.photolib.camerax.CameraXWaterMarkOption;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.utils.PermissionRequestUtil;
import com.ixrenix.apaas.utils.SPUtils;
import com.ixrenix.quarora.album.AIMigrateAlbumIndexActivity;
import com.ixrenix.quarora.bean.AIImageUri;
import com.ixrenix.quarora.bean.AIImageUriParams;
import com.ixrenix.quarora.display.AIMigrateImageViewPagerActivity;
import com.ixrenix.quarora.interfaces.OnAIAlbumListener;
import com.ixrenix.quarora.interfaces.OnAICameraConsecutiveListener;
import com.ixrenix.quarora.interfaces.OnAICameraListener;
import com.ixrenix.quarora.interfaces.OnAIPhotoEditListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：拍照、相册、查看大图入口
 */
public class AIQuaroraPhotoService {
    /**
     * Each field holds the most recent listener of its kind, so a second call of the same kind
     * overwrites the first caller's listener.
     */
    public static OnAICameraListener onCameraListener;
    public static OnAICameraConsecutiveListener onCameraConsecutiveListener;
    public static OnAIPhotoEditListener onPhotoEditListener;
    public static OnAIAlbumListener onAlbumListener;


    /**
     * context must be an Activity, because it is cast for the permission request; any other
     * Context throws ClassCastException.
     */
    public static void camera(Context context, String filePathName, String filedir, OnAICameraListener onCameraListener) {
        AIQuaroraPhotoService.onCameraListener = onCameraListener;
        checkPermission((Activity) context, aBoolean -> {
            if (aBoolean) {
                Intent intent = null;
                // The enable_appcamera preference chooses the in-app CameraActivity; when it is
                // not enabled, the system camera screen is used.
                if (!getAppCameraValue(context)) {
                    intent = new Intent(context, SystemCameraViewActivity.class);
                } else {
                    intent = new Intent(context, CameraActivity.class);
                }
                intent.putExtra("filename", filePathName);
                intent.putExtra("filedir", filedir);
                context.startActivity(intent);
            } else {
                Toast permissionToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                permissionToast.setText(context.getResources().getString(R.string.camera_permission_not_granted));
                permissionToast.show();
            }
        });
    }


    /**
     * In consecutive-shot mode CameraActivity is always used, whatever enable_appcamera says. The
     * call passes the shot limit, the images already taken and the watermark option.
     */
    public static void camera(Context context, String fileDir, CameraXWaterMarkOption cameraXWaterMarkOption, ArrayList<AIImageUri> imageUriArrayList, int maxCount, OnAICameraConsecutiveListener onCameraConsecutiveListener) {
        AIQuaroraPhotoService.onCameraConsecutiveListener = onCameraConsecutiveListener;
        checkPermission((Activity) context, aBoolean -> {
            if (aBoolean) {
                Intent intent = new Intent(context, CameraActivity.class);
                intent.putExtra("filedir", fileDir);
                intent.putExtra("maxPhotoCount", maxCount);
                intent.putExtra("imageUriList", imageUriArrayList);
                intent.putExtra("watermark", cameraXWaterMarkOption);
                intent.putExtra("mode", 1);
                context.startActivity(intent);
            } else {
                Toast permissionToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                permissionToast.setText(context.getResources().getString(R.string.camera_permission_not_granted));
                permissionToast.show();
            }
        });
    }

    @Deprecated
    public static void camera(Context context, String filel, int index, String file, ArrayList<AIImageUri> imageUriArrayList, int maxCount, OnAICameraConsecutiveListener onCameraConsecutiveListener) {
        // index and file are ignored, and a default CameraXWaterMarkOption stands in for the
        // watermark argument.
        camera(context, filel, new CameraXWaterMarkOption(), imageUriArrayList, maxCount, onCameraConsecutiveListener);
    }

    /**
     * 图片压缩,并且保存到新的路径
     *
     * @param localPath
     * @param targetName
     * @param targetDir
     * @param inSampleSize
     */
    public static void compress(String localPath, String targetName, String targetDir, int inSampleSize) {
        Bitmap bitmap = PhotoUtils.decodeUriAsBitmap(localPath, inSampleSize);
        // If decoding fails, the method returns silently and nothing is written.
        if (null == bitmap) {
            return;
        }
        //旋转角度
        int degree = PhotoUtils.readPictureDegree(localPath);
        // The bitmap is rotated only when a non-zero degree is read; for example, 90 turns a
        // 4000x3000 bitmap into 3000x4000, with filtering on.
        if (degree != 0) {
            Matrix m = new Matrix();
            m.postRotate(degree); //旋转x度
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }

        // The target path joins targetDir and targetName with a slash, so "/a/b" and "x.jpg" give
        // "/a/b/x.jpg".
        PhotoUtils.saveBitmap2file(bitmap, targetDir + "/" + targetName);
    }

    /**
     * 点击图片查看大图
     *
     * @param context
     */
    public static void show(Context context, List<? extends ImageUri> imageUriList, boolean readOnly, int defaultPostion, boolean canDelete, OnAIPhotoEditListener listener) {
        // The listener is stored before the viewer starts, so it is already in place when the
        // viewer opens.
        onPhotoEditListener = listener;

        Intent intent = new Intent(context, AIMigrateImageViewPagerActivity.class);

        intent.putExtra("defaultPosition", defaultPostion);
        intent.putExtra("ReadOnly", readOnly);

        // The list is wrapped in AIImageUriParams so that it travels as a single extra.
        AIImageUriParams params = new AIImageUriParams(imageUriList);
        intent.putExtra("ImageUriParams", params);

        context.startActivity(intent);
    }


    /**
     * 点击图片查看大图
     *
     * @param context
     */
    public static void show(Context context, ImageUri imageUri, boolean readOnly, boolean canDelete, OnAIPhotoEditListener listener) {

        // Wraps the single image in a one-item list and opens the viewer at position 0.
        List<ImageUri> imageUriList = new ArrayList<>();
        imageUriList.add(imageUri);

        show(context, imageUriList, readOnly, 0, canDelete, listener);
    }


    /**
     * Starts the album screen with the selection limit, the camera-entry flag and mlTexts as
     * extras.
     */
    public static void album(Context context, String[] mlTexts, boolean isShowCamera, int maxCount, OnAIAlbumListener onAlbumListener) {
        AIQuaroraPhotoService.onAlbumListener = onAlbumListener;

        Intent intent = new Intent(context, AIMigrateAlbumIndexActivity.class);
        intent.putExtra("maxLimit", maxCount);
        intent.putExtra("camera", isShowCamera);
        intent.putExtra("mlTexts", mlTexts);

        context.startActivity(intent);
    }

    public static void album(Context context, String[] mlTexts, ArrayList<ImageUri> initData, boolean isShowCamera, int maxCount, OnAIAlbumListener onAlbumListener) {
        AIQuaroraPhotoService.onAlbumListener = onAlbumListener;

        Intent intent = new Intent(context, AIMigrateAlbumIndexActivity.class);
        intent.putExtra("maxLimit", maxCount);
        intent.putExtra("camera", isShowCamera);
        intent.putExtra("mlTexts", mlTexts);
        // Unlike the overload above, this one also passes initData as the "uris" extra.
        intent.putExtra("uris",initData);

        context.startActivity(intent);
    }

    private static void checkPermission(Activity mActivity, Consumer<Boolean> consumer) {
        // A fresh request code from PermissionRequestUtil pairs this request with its callback.
        int requestCode = PermissionRequestUtil.INSTANCE.getRequestCode();
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("android.permission.CAMERA");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        PermissionRequestUtil.INSTANCE.addRequestPermission(requestCode, permissions, (isPass, strings) -> {
            // An exception thrown by the consumer is printed rather than propagated, and the
            // callback always returns true to PermissionRequestUtil.
            try {
                consumer.accept(isPass);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }).ensurePermissionGranted(requestCode, mActivity);
    }

    private static boolean getAppCameraValue(Context context) {
        // Reads enable_appcamera from the "default" preferences, with "0" as the fallback; only
        // the exact string "1" counts as enabled.
        if ("1".equals(SPUtils.getString(context, "default", "enable_appcamera", "0"))) {
            return true;
        }
        return false;
    }

}
