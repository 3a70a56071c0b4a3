/*
 * Builds a photo capture control's model from JSON. After copying capture, watermark and upload
 * options with their defaults, the constructor applies two overrides in order. First, attached
 * watermarks lose their style and position. Then an enabled AI switch with fake or blur checks
 * forces attached watermarks and turns off instant upload. Scene entries are re-parsed with
 * org.json through SceneItem, and tag entries become PhotoTagsData, with white text colors
 * replaced.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.bean.PhotoTagsData;
import com.ixrenix.apaas.xtai.XtaiAuth;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormPhotoBean extends ControlBean {
    public String maxNumber;
    public String minNumber;
    public String suggestNumber;
    public String source;
    public String waterMark;
    public String locationEnable;
    public String compression;
    public String blurcheck;
    //ai
    public String fakecheck;
    public String lightcheck;
    public String fixedthumbnail;
    public String buttontext;
    public String consecutive;

    public String storage;
    public String waterMarkStyle;
    public String waterMarkComposite;
    public String waterMarkPosition;
    public String waterMarkRequired;
    public String waterMarkAlbumFree;
    public String upLoadInstantly;
    
    public String camerafacing;
    
    public String allowfocaladjust;

    /**
     * Stays empty, never null, when the JSON has no "tags" key.
     */
    public List<PhotoTagsData> tags = new ArrayList<>();
    public String thumbnailSize = "200";

    public static class SceneItem {
        public String code;
        public String name;

        public SceneItem(String code,String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Parses a JSON array string of objects; optString gives "" for a missing code or name. On
         * an error the list keeps the items read before it, so a bad third element yields two
         * scenes, and malformed input yields an empty list rather than null.
         */
        public static List<SceneItem> parse(String result) {
            List<SceneItem> sceneItems = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i=0;i<jsonArray.length();i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    sceneItems.add(new SceneItem(jsonObject.optString("code"),jsonObject.optString("name")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sceneItems;
        }
    }

    /**
     * Null unless the JSON has a "scenes" array.
     */
    public List<SceneItem> scenes;

    public FormPhotoBean(JsonObject json) {
        super(json);
        this.maxNumber = getJsonStr(json, "maxnumber", "999");
        this.minNumber = getJsonStr(json, "minnumber");
        this.suggestNumber = getJsonStr(json, "suggestnumber");
        this.source = getJsonStr(json, "source");
        this.waterMark = getJsonStr(json, "watermark");
        this.locationEnable = getJsonStr(json, "locationenable");
        this.compression = getJsonStr(json, "compression");// 压缩策略
        this.blurcheck = getJsonStr(json, "blurcheck", "0");
        this.fakecheck = getJsonStr(json, "fakecheck", "0");
        this.lightcheck = getJsonStr(json, "lightcheck", "0");
        this.fixedthumbnail = getJsonStr(json, "fixedthumbnail", "0");
        this.buttontext = getJsonStr(json, "buttontext", "");
        this.consecutive = getJsonStr(json, "consecutive");//连拍

        this.storage = getJsonStr(json, "storage", "storage");
        this.waterMarkStyle = getJsonStr(json, "watermarkstyle");
        this.waterMarkComposite = getJsonStr(json, "watermarkcomposite", "blended");
        this.waterMarkPosition = getJsonStr(json, "watermarkposition");
        this.waterMarkRequired = getJsonStr(json, "watermarkrequired", "0");
        this.waterMarkAlbumFree = getJsonStr(json, "watermarkalbumfree", "0");
        this.upLoadInstantly = getJsonStr(json, "uploadinstantly", "0");
        this.thumbnailSize = getJsonStr(json, "thumbnailsize", "200");//缩略图大小
        
        this.camerafacing = getJsonStr(json, "camerafacing", "0");
        this.allowfocaladjust = getJsonStr(json, "allowfocaladjust", "0");

        if (json.has("scenes") && json.get("scenes").isJsonArray()) {
            // The Gson array is serialized with toString and handed to the org.json parser in
            // SceneItem.
            this.scenes = SceneItem.parse(json.get("scenes").toString());
        }
        // 附加水印时清空水印样式和位置
        if ("attached".equals(waterMarkComposite)) {
            this.waterMarkStyle = "";
            this.waterMarkPosition = "";
        }

        // AI 开关打开且开启了模糊度检测或防作弊检测时，关闭即时上传并使用附加水印
        if (XtaiAuth.Companion.getAI_SWITCH() && (!("0".equals(fakecheck)) || !("0".equals(blurcheck)))) {
            this.upLoadInstantly = "0";
            this.waterMarkComposite = "attached";
            // Cleared again here because the "attached" check above ran before the composite was
            // forced.
            this.waterMarkStyle = "";
            this.waterMarkPosition = "";
        }

        if (json.has("tags")) {
            JsonArray tagJson = json.get("tags").getAsJsonArray();
            for (int i = 0; i < tagJson.size(); i++) {
                JsonObject tag = tagJson.get(i).getAsJsonObject();
                String key = getJsonStr(tag, "key", "");
                String text = getJsonStr(tag, "text", "");
                String icon = getJsonStr(tag, "icon", "");
                String color = getJsonStr(tag, "color", "");
                String bgcolor = getJsonStr(tag, "bgcolor", "white");
                // Only these three exact spellings of white are replaced with the fixed color;
                // other forms such as "WHITE" or "#FfFfFf" pass through unchanged.
                if (color.equals("white") || color.equals("#FFFFFF") || color.equals("#ffffff")) {
                    color = "#1A85FF";
                }
                tags.add(new PhotoTagsData(key, text, icon, color, bgcolor));
            }
        }
    }

    /**
     * Lets callers override the JSON's maxnumber after construction; the value is stored as given,
     * without parsing.
     */
    public void setMaxNumber(String num) {
        this.maxNumber = num;
    }
}
