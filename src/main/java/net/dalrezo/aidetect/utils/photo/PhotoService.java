/*
 * Launches the app's photo, video-recording, live-detection and stitched or scene camera screens
 * behind a runtime permission request, and builds per-app folders for captured photos and videos.
 * Each open or start method first stores the caller's callback in a public static field, then asks
 * Permissions for the needed permissions. The anonymous handler starts the target activity with
 * Intent extras when CAMERA is granted. When CAMERA or WRITE_EXTERNAL_STORAGE is denied, it nulls
 * that same static field and shows a toast. Each callback kind has one static slot, so a newer
 * call replaces any earlier callback of that kind.
 */
package net.dalrezo.aidetect.utils.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;

import net.dalrezo.aidetect.interfaces.CameraCallback;
import net.dalrezo.aidetect.interfaces.CameraListCallback;
import net.dalrezo.aidetect.interfaces.CameraMixListCallback;
import net.dalrezo.aidetect.interfaces.RecorderActivityFinish;
import net.dalrezo.aidetect.interfaces.SceneCameraCallback;
import net.dalrezo.aidetect.ui.camera.MixCameraActivity;
import net.dalrezo.aidetect.ui.camera.MixCameraXActivity;
import net.dalrezo.aidetect.ui.camera.SceneCameraActivity;
import net.dalrezo.aidetect.ui.ndk.DetectActivity;
import net.dalrezo.aidetect.ui.video.RecorderVideoActivity;
import net.dalrezo.aidetect.utils.SPUtils;
import net.dalrezo.aidetect.utils.photo.camera.SystemCameraViewActivity;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.CustomCameraActivity;
import net.dalrezo.aidetect.utils.photo.util.permissions.PermissionPublisher;
import net.dalrezo.aidetect.utils.photo.util.permissions.Permissions;

public class PhotoService {

    // ********************* 拍照相关接口
    public static CameraCallback cameraCallback;
    /**
     * Set by openVideo before its permission request, and set back to null if camera or storage
     * permission is denied.
     */
    public static RecorderActivityFinish recorderActivityFinish;
    /**
     * Set by startMixCameraActivity before its permission request, and cleared on a camera or
     * storage denial.
     */
    public static CameraMixListCallback cameraMixListCallback;
    /**
     * Set by openCameras before its permission request, and cleared on a camera or storage denial.
     */
    public static CameraListCallback cameraListCallback;

    /**
     * Prefers the app-specific external Pictures directory and falls back to the internal cache
     * directory when getExternalFilesDir returns null or a directory that does not exist. For a
     * package a.b with external storage present, the result is
     * <externalFilesDir>/Pictures/a.b/TakePhoto.
     */
    public static String getCachePath(Context context){
        String path;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && dir.exists()){
            path = dir.getAbsolutePath() + "/" +context.getPackageName()+"/TakePhoto";
        }else{
            path = context.getCacheDir()+"/" + context.getPackageName() +"/TakePhoto";
        }
        File file = new File(path);
        // Creates the whole directory tree when it is absent. The path string is returned whether
        // or not mkdirs reports success.
        if(!file.exists()){
            file.mkdirs();
        }
        return path;
    }
    /**
     * Uses the same lookup and fallback as getCachePath, but ends in TakeVideo, so photo and video
     * files sit in sibling folders under the same package-named directory.
     */
    public static String getVideoCachePath(Context context) {
        String path;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && dir.exists()) {
            path = dir.getAbsolutePath() + "/" + context.getPackageName() + "/TakeVideo";
        } else {
            path = context.getCacheDir() + "/" + context.getPackageName() + "/TakeVideo";
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }
    /**
     * 开放静态方法调用相机
     *
     * @param activity 当前activity
     * @param isCustomCamera 是否使用自定义相机
     */
    public static void openCamera(final Activity activity, final boolean isCustomCamera, final String fileName,
                                  final boolean isShowRedStroke, final CameraCallback CameraCallback) {
        // The callback is stored before the asynchronous permission result so it is already in
        // place when the camera screen starts. A second call replaces it.
        cameraCallback = CameraCallback;
        // 存储图片位置的路径
        final String fileDir = getCachePath(activity);
        checkPermission(activity, new PermissionPublisher.CompletionCallback() {
            @Override
            public void handler(String permission, boolean isGranted, boolean isNeverAsk) {
                // The handler is matched by permission name. Only the CAMERA grant launches a
                // screen, and the storage branch only reacts to a denial.
                if (permission.equals(android.Manifest.permission.CAMERA)) {
                    if (isGranted) {
                        Intent intent;
                        // isShowRedStroke is only passed to the custom camera. The system-camera
                        // screen gets just the file name and directory.
                        if (isCustomCamera) {
                            intent = new Intent(activity, CustomCameraActivity.class);
                            intent.putExtra("isShowRedStroke", isShowRedStroke);
                        } else {
                            intent = new Intent(activity, SystemCameraViewActivity.class);
                        }
                        intent.putExtra("fileName", fileName);
                        intent.putExtra("fileDir", fileDir);
                        activity.startActivity(intent);
                    } else  {
                        // Clearing the static slot on denial keeps a stale callback from lingering
                        // for the next caller.
                        cameraCallback = null;
                        Toast.makeText(activity, "相机已被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                    }
                } else if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // A storage grant needs no action, because the launch is tied to the CAMERA
                    // branch alone.
                    if (!isGranted) {
                        cameraCallback = null;
                        Toast.makeText(activity, "文件读写以被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 录制视频
     *
     * @param activity 当前activity
     * @param maxduration 录制最长时间
     */
    public static void openVideo(final Activity activity, final String maxduration, final RecorderActivityFinish recorderActivityFinish){
        // This assigns the static field explicitly because the parameter shadows the field name.
        PhotoService.recorderActivityFinish=recorderActivityFinish;
        // RECORD_AUDIO is requested as well, but the handler below has no branch for it, so its
        // outcome neither blocks the launch nor clears the callback.
        checkVideoPermission(activity, new PermissionPublisher.CompletionCallback() {
            @Override
            public void handler(String permission, boolean isGranted, boolean isNeverAsk) {
                if (permission.equals(android.Manifest.permission.CAMERA)) {
                    if (isGranted) {
                        Intent intent=new Intent(activity, RecorderVideoActivity.class);
                        // maxduration is put as a String extra, so the receiver must read it as a
                        // String, not as a number.
                        intent.putExtra("maxduration",maxduration);
                        activity.startActivity(intent);
                    } else  {
                        PhotoService.recorderActivityFinish = null;
                        Toast.makeText(activity, "相机已被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                    }
                } else if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!isGranted) {
                        PhotoService.recorderActivityFinish = null;
                        Toast.makeText(activity, "文件读写以被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 开启实时检测界面
     *
     * @param activity 当前activity
     */

    public static void openCameras(final Activity activity,final CameraListCallback cameraListCallback) {

        // This is stored before the permission request and cleared below if camera or storage
        // access is refused.
        PhotoService.cameraListCallback = cameraListCallback;

        // This uses the photo permission set, with no audio request.
        checkPermission(activity, new PermissionPublisher.CompletionCallback() {
            @Override
            public void handler(String permission, boolean isGranted, boolean isNeverAsk) {
                if (permission.equals(android.Manifest.permission.CAMERA)) {
                    if (isGranted) {
                        Intent intent;
                        // The detection screen is started with no extras.
                        intent = new Intent(activity, DetectActivity.class);
                        activity.startActivity(intent);
                    } else  {
                        PhotoService.cameraListCallback = null;
                        Toast.makeText(activity, "相机已被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                    }
                } else if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!isGranted) {
                        PhotoService.cameraListCallback = null;
                        Toast.makeText(activity, "文件读写以被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    // 开启拼接拍摄相机界面
    public static void startMixCameraActivity(Activity activity, int mixCameraSelectType,
                                              int quantitySingle, int quantitySplice,
                                              int detectTypeLineSensitivity, double arearateScale,
                                              boolean fuzzyTest,
                                              boolean shakeTest,
                                              int detectType,
                                              String guideURL,
                                              int resolution_quality,
                                              boolean useCameraX,
                                              final CameraMixListCallback cameraMixListCallback) {

        // This is stored before the permission request and nulled on any camera or storage denial
        // in the handler.
        PhotoService.cameraMixListCallback = cameraMixListCallback;
        checkPermission(activity, new PermissionPublisher.CompletionCallback() {
            @Override
            public void handler(String permission, boolean isGranted, boolean isNeverAsk) {
                if (permission.equals(android.Manifest.permission.CAMERA)) {
                    if (isGranted) {
                        Intent intent = new Intent();

                        // useCameraX picks between the two mix-camera activities. Both receive the
                        // same extras.
                        if(useCameraX) {
                            intent.setClass(activity, MixCameraXActivity.class);
                        } else  {
                            intent.setClass(activity, MixCameraActivity.class);
                        }

                        intent.putExtra("mix_camera_select_type", mixCameraSelectType);

                        // A quantity of 0 means no extra is sent. The receiver then sees the key
                        // as absent and uses its own default, rather than receiving 0.
                        if (quantitySingle != 0) {
                            intent.putExtra("mix_camera_photo_quantity_single", quantitySingle);
                        }

                        if (quantitySplice != 0) {
                            intent.putExtra("mix_camera_photo_quantity_splice", quantitySplice);
                        }

                        // fuzzyTest is written to shared preferences instead of the Intent. When
                        // USER_FUZZY_TEST is true, the stored value is kept and the argument is
                        // ignored.
                        if(!SPUtils.getInstance(activity).getBoolean("USER_FUZZY_TEST", false)) {
                            SPUtils.getInstance(activity).put("fuzzyTest", fuzzyTest);
                        }

                        // This follows the same rule as fuzzyTest: USER_SHAKE_TEST being true
                        // keeps the stored shakeTest value.
                        if(!SPUtils.getInstance(activity).getBoolean("USER_SHAKE_TEST", false)) {
                            SPUtils.getInstance(activity).put("shakeTest", shakeTest);
                        }

                        // The extra keys, including mix_camera_photo_gudie_url as spelled, must
                        // match exactly what the launched activity reads.
                        intent.putExtra("mix_camera_photo_detect_type_line_sensitivity",detectTypeLineSensitivity );
                        intent.putExtra("mix_camera_photo_hook_detect",detectType);
                        intent.putExtra("mix_camera_photo_arearate_scale",arearateScale);
                        intent.putExtra("mix_camera_photo_gudie_url",guideURL);
                        intent.putExtra("mix_camera_photo_resolution_quality", resolution_quality);

                        // setFlags replaces any earlier flags. SINGLE_TOP reuses an instance
                        // already at the top of the task, so a repeat call delivers the new extras
                        // through onNewIntent instead of stacking a second screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent);
                    } else  {
                        PhotoService.cameraMixListCallback = null;
                        Toast.makeText(activity, "相机已被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                    }
                } else if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!isGranted) {
                        PhotoService.cameraMixListCallback = null;
                        Toast.makeText(activity, "文件读写以被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    // 开启场景拍摄相机界面
    public static void startSceneCameraActivity(Activity activity, int mixCameraSelectType,
                                                int quantitySingle, int quantitySplice,
                                                int detectTypeLineSensitivity, double arearateScale,
                                                boolean fuzzyTest,
                                                boolean shakeTest,
                                                int detectType,
                                                String guideURL,
                                                final SceneCameraCallback sceneCameraCallback) {

        // The scene callback is kept in the static field declared at the end of the class, and
        // cleared on a denial like the others.
        PhotoService.sceneCameraCallback = sceneCameraCallback;
        checkPermission(activity, new PermissionPublisher.CompletionCallback() {
            @Override
            public void handler(String permission, boolean isGranted, boolean isNeverAsk) {
                if (permission.equals(android.Manifest.permission.CAMERA)) {
                    if (isGranted) {
                        Intent intent = new Intent(activity, SceneCameraActivity.class);
                        // The select type is always sent as 1. The mixCameraSelectType argument is
                        // not read in this method.
                        intent.putExtra("mix_camera_select_type", 1);
                        if (quantitySingle != 0) {
                            intent.putExtra("mix_camera_photo_quantity_single", quantitySingle);
                        }

                        if (quantitySplice != 0) {
                            intent.putExtra("mix_camera_photo_quantity_splice", quantitySplice);
                        }

                        // Test flags go to shared preferences under the same keys and override
                        // rules as in startMixCameraActivity.
                        if(!SPUtils.getInstance(activity).getBoolean("USER_FUZZY_TEST", false)) {
                            SPUtils.getInstance(activity).put("fuzzyTest", fuzzyTest);
                        }

                        if(!SPUtils.getInstance(activity).getBoolean("USER_SHAKE_TEST", false)) {
                            SPUtils.getInstance(activity).put("shakeTest", shakeTest);
                        }

                        intent.putExtra("mix_camera_photo_detect_type_line_sensitivity",detectTypeLineSensitivity );
                        intent.putExtra("mix_camera_photo_hook_detect",detectType);
                        intent.putExtra("mix_camera_photo_arearate_scale",arearateScale);
                        // Unlike the mix camera, no resolution quality extra is sent here.
                        intent.putExtra("mix_camera_photo_gudie_url",guideURL);

                        // This is the same single-top launch as the mix camera, so repeat calls
                        // reuse a scene screen already on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        activity.startActivity(intent);
                    } else  {
                        PhotoService.sceneCameraCallback = null;
                        Toast.makeText(activity, "相机已被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                    }
                } else if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!isGranted) {
                        PhotoService.sceneCameraCallback = null;
                        Toast.makeText(activity, "文件读写以被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 检查拍照权限的工具方法
     */
    private static void checkPermission(Activity activity, PermissionPublisher.CompletionCallback callback) {
        // This requests CAMERA and WRITE_EXTERNAL_STORAGE together and passes each result to the
        // given handler by permission name.
        Permissions permissions = new Permissions(activity);
        permissions.request(new String[]{android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, callback);
    }

    /**
     * 检查视频录制权限的工具方法
     */
    private static void checkVideoPermission(Activity activity, PermissionPublisher.CompletionCallback callback) {
        // This is the same as checkPermission plus RECORD_AUDIO, for video capture.
        Permissions permissions = new Permissions(activity);
        permissions.request(new String[]{android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO}, callback);
    }

    /**
     * 前往应用详情
     */
    public static void gotoAppDetailIntent(Activity activity, int requestCode) {
        Intent appDetailIntent = new Intent();
        appDetailIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme with this app's package name opens the system details page for this
        // app specifically.
        appDetailIntent.setData(Uri.parse("package:" + activity.getPackageName()));
        // The page is started for a result, so the caller's onActivityResult receives requestCode
        // when the user returns from settings.
        activity.startActivityForResult(appDetailIntent, requestCode);
    }

    /**
     * 相机回调
     */
    public static SceneCameraCallback sceneCameraCallback;
}
