package com.ixrenix.apaas.app.enceladus.service.location.record;

/**
 * greenDAO entity of table LBS_UPLOAD_DATA (LbsUploadDataDao): one batch of location records
 * waiting for upload; status true once uploaded.
 */
public class LbsUploadData {
    private Long id;
    private String mbcode;
    private String content;
    private Long generateTime;
    private boolean status;

    public LbsUploadData(Long id, String mbcode, String content, Long generateTime, boolean status) {
        this.id = id;
        this.mbcode = mbcode;
        this.content = content;
        this.generateTime = generateTime;
        this.status = status;
    }

    public LbsUploadData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMbcode() {
        return mbcode;
    }

    public void setMbcode(String mbcode) {
        this.mbcode = mbcode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getGenerateTime() {
        return generateTime;
    }

    public void setGenerateTime(Long generateTime) {
        this.generateTime = generateTime;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
