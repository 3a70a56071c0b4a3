/*
 * Carries the outcome of one video stitching step: a status code with its message, motion and
 * display offsets, a scale ratio, a long handle, the mosaic image path and bitmap, overlap points
 * and a success count. Status comes either from an int rendered as uppercase hex or from a ready
 * string. Either path fills msg from SdkErrorEnum when the code is known.
 */
package com.ixrenix.enginesdk.model;

import android.graphics.Bitmap;

import org.opencv.core.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoStitchResult implements Serializable {
    private String status;
    private String msg;

    /**
     * These four offsets are package-private, unlike the other fields, so same-package code can
     * read or write them without the accessors.
     */
    int xspeed; //x方向位移
    int yspeed; //y方向位移
    int xshift; //x方向展示位移
    int yshift; //y方向展示位移
    private float ratio; //图片拉伸/缩放因子
    /**
     * Stored and returned as given; nothing in this class checks or releases it.
     */
    private long matObj;
    private String imgMosaicPath;
    private Bitmap bitmap;
    private List<Point> overlaps;
    private int successCount;

    public String getStatus() {
        return status;
    }

    /**
     * For example, 4100 becomes "1004" and msg takes EDGE_ENGINE_INFERENCE_ERR's description,
     * while 4106 becomes "100A". A negative int gives eight hex digits. An unmatched code leaves
     * msg as it was, so an earlier message can remain beside a new status.
     */
    public void setStatus(int status) {
        this.status = Integer.toHexString(status).toUpperCase();
        SdkErrorEnum bunApiErrorEnum = SdkErrorEnum.getByCode(this.status);
        if (bunApiErrorEnum != null) {
            this.msg = bunApiErrorEnum.getDesc();
        }
    }
    /**
     * Uses the string as given, with no hex conversion, so SDK codes such as "2007" match
     * directly. An unmatched code keeps the previous msg.
     */
    public void setErrorStatus(String status) {
        this.status = status;
        SdkErrorEnum bunApiErrorEnum = SdkErrorEnum.getByCode(this.status);
        if (bunApiErrorEnum != null) {
            this.msg = bunApiErrorEnum.getDesc();
        }
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getXspeed() {
        return xspeed;
    }

    public void setXspeed(int xspeed) {
        this.xspeed = xspeed;
    }

    public int getYspeed() {
        return yspeed;
    }

    public void setYspeed(int yspeed) {
        this.yspeed = yspeed;
    }

    public int getXshift() {
        return xshift;
    }

    public void setXshift(int xshift) {
        this.xshift = xshift;
    }

    public int getYshift() {
        return yshift;
    }

    public void setYshift(int yshift) {
        this.yshift = yshift;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
    public long getMatObj() {
        return matObj;
    }

    public void setMatObj(long matObj) {
        this.matObj = matObj;
    }

    public String getImgMosaicPath() {
        return imgMosaicPath;
    }

    public void setImgMosaicPath(String imgMosaicPath) {
        this.imgMosaicPath = imgMosaicPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Creates the list on the first add, so getOverLaps returns null until a point has been added.
     */
    public void addOverLaps(Point point) {
        if (overlaps == null) {
            overlaps = new ArrayList<>();
        }
        overlaps.add(point);
    }

    public List<Point> getOverLaps() {
        return overlaps;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    @Override
    public String toString() {
        return "VideoStitchResult{" +
                "status='" + status + '\'' +
                ", msg='" + msg + '\'' +
                ", xspeed=" + xspeed +
                ", yspeed=" + yspeed +
                ", xshift=" + xshift +
                ", yshift=" + yshift +
                '}';
    }
}
