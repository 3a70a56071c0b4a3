/*
 * Holds one attachment's metadata as read from JSON, plus local transfer state that is not
 * serialized.
 */
package com.ixrenix.apaas.widget.view.attachment;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.ixrenix.apaas.base.component.util.JsonUtil;

import java.io.Serializable;

public class AttachmentValue implements Serializable {
    /**
     * Values for transferState; a new instance starts at STATE_READY.
     */
    public static final int STATE_READY = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_DOWNLOADING = 3;

    public String url;
    public String filename;
    public String type;
    public String date;
    public String filePath;
    public String fileLength;
    public String chunkSize;
    /**
     * Gson reads either key spelling into this field.
     */
    @SerializedName(value = "filesize", alternate = "fileSize")
    public String fileSize;
    public String storage;

    /**
     * transient keeps these three fields out of Java serialization, and Gson also skips transient
     * fields by default.
     */
    public transient String localPath;
    public transient int transferState = STATE_READY;
    public transient String transferMessage;

    public AttachmentValue() {

    }

    public AttachmentValue(JsonObject obj) {
        url = JsonUtil.getJsonStr(obj, "url");
        filename = JsonUtil.getJsonStr(obj, "filename");
        type = JsonUtil.getJsonStr(obj, "type");
        date = JsonUtil.getJsonStr(obj, "date");

        filePath = getCompatibleField(obj, "filepath", "filePath");
        fileLength = getCompatibleField(obj, "filelength", "fileLength");
        chunkSize = getCompatibleField(obj, "chunksize", "chunkSize");
        fileSize = getCompatibleField(obj, "filesize", "fileSize");
        storage = JsonUtil.getJsonStr(obj, "storage", "storage");
    }

    private static String getCompatibleField(JsonObject obj, String primaryKey, String fallbackKey) {
        String value = JsonUtil.getJsonStr(obj, primaryKey);
        // The lower-case key wins; the camel-case key is used only when the lower-case one is
        // missing or empty.
        return value == null || value.isEmpty() ? JsonUtil.getJsonStr(obj, fallbackKey) : value;
    }
}
