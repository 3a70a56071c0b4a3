package com.ixrenix.enginesdk.model;

public class VideoResult {
    private long mat;
    private String status;
    private String msg = "";
    private String imgPath;

    public String getStatus() {
        return status;
    }

    /**
     * Stores the int as uppercase hex, e.g. 4100 -> "1004" (EDGE_ENGINE_INFERENCE_ERR) and 4106 ->
     * "100A"; a negative int gives eight hex digits. An unknown code leaves msg as "".
     */
    public void setStatus(int status) {
        String hexStatus = Integer.toHexString(status).toUpperCase();
        this.status = hexStatus;
        SdkErrorEnum bunApiErrorEnum = SdkErrorEnum.getByCode(this.status);
        if (bunApiErrorEnum != null) {
            this.msg = bunApiErrorEnum.getDesc();
        }
    }

    public String getMsg() {
        return msg;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public long getMat() {
        return mat;
    }

    public void setMat(long mat) {
    }
}
