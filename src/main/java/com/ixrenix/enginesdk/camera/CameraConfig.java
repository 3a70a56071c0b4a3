/*
 * Carries capture settings for photos, recorded video, frame sampling and the stitching preview,
 * plus an output directory. The no-argument constructor keeps the defaults declared on the fields.
 * The Builder constructor copies every builder field across, including ones never set, which hold
 * false, 0 or null there. Builder().build() therefore gives FLASH_MODE null, IMG_QUALITY 0 and
 * IS_ANGLE_DETECT null. The settings are public and mutable, and getOutDirPath is the only getter
 * with side effects.
 */
package com.ixrenix.enginesdk.camera;

import android.text.TextUtils;

import com.ixrenix.enginesdk.manager.AISdkConfig;

import java.io.File;

public class CameraConfig {
    /**
     * Boxed, so isAngelDetect returns null when a Builder never called isAngleDetect, and unboxing
     * that null throws a NullPointerException.
     */
    public Boolean IS_ANGLE_DETECT = false;
    public boolean CAMERA_FACING = false;
    public String FLASH_MODE = "off";        // auto;on;off;torch
    public int IMG_QUALITY = 50;
    public int VIDEO_QUALITY = 6;
    public int VIDEO_TIME = 60;
    public int VIDEO_QUANTITY = 1;
    public int FRAME_INTERVAL = 3;
    public boolean MOSAIC_SHOW_PREVIEW = true; // true-yes;false-no
    public boolean IS_WIDE_ANGEL = true;//是否首次打开默认使用广角
    /**
     * Private, unlike the other settings, so it is read only through getOutDirPath, which may fill
     * it in.
     */
    private String OUT_DIR_PATH = "";

    public CameraConfig() {
    }

    public CameraConfig(Builder builder) {
        this.IS_ANGLE_DETECT = builder.IS_ANGLE_DETECT;
        this.CAMERA_FACING = builder.CAMERA_FACING;
        this.FLASH_MODE = builder.FLASH_MODE;
        this.IMG_QUALITY = builder.IMG_QUALITY;
        this.VIDEO_QUALITY = builder.VIDEO_QUALITY;
        this.VIDEO_TIME = builder.VIDEO_TIME;
        this.VIDEO_QUANTITY = builder.VIDEO_QUANTITY;
        this.FRAME_INTERVAL = builder.FRAME_INTERVAL;
        this.MOSAIC_SHOW_PREVIEW = builder.MOSAIC_SHOW_PREVIEW;
        this.OUT_DIR_PATH = builder.OUT_DIR_PATH;
        this.IS_WIDE_ANGEL = builder.IS_WIDE_ANGEL;
    }

    public Boolean isAngelDetect() {
        return IS_ANGLE_DETECT;
    }

    public boolean getCameraFacing() { // 设置的摄像头，后置、前置
        return CAMERA_FACING;
    }

    public String getFlashMode() { // 闪光灯模式默认off，auto;on;off;torch
        return FLASH_MODE;
    }

    public int getImgQuality() {    // 拍照图片分辨率等级
        return IMG_QUALITY;
    }

    public int getVideoQuality() {   // 录制视频分辨率等级
        return VIDEO_QUALITY;
    }

    public int getVideoTime() {      // 录制视频时长
        return VIDEO_TIME;
    }

    public int getVideoQuantity() {  // 录制视频个数
        return VIDEO_QUANTITY;
    }

    public int getFrameInterval() { // 录制视频取帧间隔
        return FRAME_INTERVAL;
    }

    public boolean isMosaicShowPreview() { //视频拼接预览页面是否显示
        return MOSAIC_SHOW_PREVIEW;
    }

    public String getOutDirPath() { //输出目录，为空时使用媒体目录，并确保目录存在
        if (TextUtils.isEmpty(OUT_DIR_PATH)) {
            // The media directory is written back into the field, so later calls keep returning it
            // even if the SDK's media directory changes.
            OUT_DIR_PATH = AISdkConfig.getMediaDir();
        }
        File file = new File(OUT_DIR_PATH);
        // Reading the path creates the directory and its parents if missing; when creation fails
        // the returned path can still be absent.
        if (!file.exists()) {
            file.mkdirs();
        }

        return OUT_DIR_PATH;
    }

    public static final class Builder {
        private Boolean IS_ANGLE_DETECT;
        private boolean CAMERA_FACING;
        private String FLASH_MODE;// auto;on;off;torch
        private int IMG_QUALITY;
        private int VIDEO_QUALITY;
        private int VIDEO_TIME;
        private int VIDEO_QUANTITY;
        private int FRAME_INTERVAL;
        private boolean MOSAIC_SHOW_PREVIEW; // true-yes;false-no
        private boolean IS_WIDE_ANGEL;//是否首次打开默认使用广角

        private String OUT_DIR_PATH;


        public Builder isAngleDetect(Boolean isAngleDetect) {
            this.IS_ANGLE_DETECT = isAngleDetect;
            return this;
        }

        public Builder cameraFacing(boolean cameraFacing) {
            this.CAMERA_FACING = cameraFacing;
            return this;
        }

        public Builder flashMode(String flashMode) {
            this.FLASH_MODE = flashMode;
            return this;
        }

        public Builder imgQuality(int imgQuality) {
            this.IMG_QUALITY = imgQuality;
            return this;
        }

        public Builder videoQuality(int videoQuality) {
            this.VIDEO_QUALITY = videoQuality;
            return this;
        }

        public Builder videoTime(int videoTime) {
            this.VIDEO_TIME = videoTime;
            return this;
        }

        public Builder videoQuantity(int videoQuantity) {
            this.VIDEO_QUANTITY = videoQuantity;
            return this;
        }

        public Builder frameInterval(int frameInterval) {
            this.FRAME_INTERVAL = frameInterval;
            return this;
        }

        public Builder mosaicPreview(boolean mosaicPreview) {
            this.MOSAIC_SHOW_PREVIEW = mosaicPreview;
            return this;
        }

        public Builder outDirPath(String outDirPath) {
            this.OUT_DIR_PATH = outDirPath;
            return this;
        }

        public Builder isFirstWideAngel(boolean isFirstWideAngel) {
            this.IS_WIDE_ANGEL = isFirstWideAngel;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public CameraConfig build() {
            return new CameraConfig(this);
        }
    }
}
