/*
 * Holds a photo widget's model data and converts between shapes: a JSON object read key by key, an
 * ImageUri from the photo library (directly or through a PhotoValue), and outgoing forms, namely a
 * PhotoValue from toPhotoValue and flat maps from toMap and toValueMap. The blur, fake, scene and
 * gallery fields are filled only through setters and are read only by toValueMap, where they
 * decide which extra keys it emits. albumFree is kept as a string and counts as set only when it
 * equals "1".
 */
package com.ixrenix.apaas.widget.bean;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.util.JsonUtil;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.widget.view.photo.PhotoValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:照片组件modelData数据<br>
 *
 */

public class PhotoViewModelData {

    private String title = "";
    private String source = "";
    private String datetime = "";
    private String sourcePath = "";
    private String watermark = "";
    /**
     * Set to "1" or "0" only when built from an ImageUri whose albumFree is non-null; otherwise it
     * keeps the JSON value or "".
     */
    private String albumFree = "";
    public LocationValue locationValue = null;
    /**
     * The "storage" default survives only a null ImageUri; the JSON constructor replaces it with
     * the lookup result, whose fallback is "".
     */
    public String storage = "storage";
    private List<String> tags = new ArrayList<>();
    private String isTrick = "";
    private String isBlur = "";
    private String isFake = "";
    private String aiStatus = "";
    private boolean fromScene = false;
    private boolean fromSceneBlur = false;
    private boolean fromSceneFake = false;
    private boolean fromGallery = false;
    private String buttonText = "";
    private JsonArray scenes = new JsonArray();

    public PhotoViewModelData(JsonObject jsonObject) {
        title = JsonUtil.getJsonStr(jsonObject, "title", "");
        source = JsonUtil.getJsonStr(jsonObject, "source", "");
        sourcePath = JsonUtil.getJsonStr(jsonObject, "sourcepath", "");
        watermark = JsonUtil.getJsonStr(jsonObject, "watermark", "");
        albumFree = JsonUtil.getJsonStr(jsonObject, "albumfree", "");
        storage = JsonUtil.getJsonStr(jsonObject, "storage", "");
        tags = parseStr(jsonObject);
        datetime = JsonUtil.getJsonStr(jsonObject, "datetime", "");
        // The lowercase "datetime" key wins; the camel-case "dateTime" is used only when the
        // former is empty, e.g. {"dateTime":"x"} gives datetime "x".
        String dateTime = JsonUtil.getJsonStr(jsonObject, "dateTime", "");
        if (TextUtils.isEmpty(datetime) && !TextUtils.isEmpty(dateTime)) {
            datetime = dateTime;
        }
        locationValue = parseLocationValue(jsonObject);
    }

    /**
     * Copies file name, time, storage, path, trick flag, watermark and location from the ImageUri;
     * a null argument leaves every field at its default. Title, tags and the blur, fake and scene
     * flags are not taken from it.
     */
    public PhotoViewModelData(ImageUri imageUri) {
        if (imageUri != null) {
            source = imageUri.fileName;
            datetime = imageUri.createtime;
            storage = imageUri.stroges;
            sourcePath = imageUri.localPath;
            isTrick = imageUri.isTrick;
            watermark = TextUtils.isEmpty(imageUri.waterMark.waterMarkDes) ? "" : imageUri.waterMark.waterMarkDes;
            // A null Boolean leaves albumFree as "", which isAlbumFree reads as false.
            if (imageUri.waterMark.albumFree != null) {
                albumFree = imageUri.waterMark.albumFree ? "1" : "0";
            }
            locationValue = imageUri.locationValue;
        }
    }

    /**
     * photoValue itself must be non-null; a null getImageUri() result is handled by the delegated
     * constructor.
     */
    public PhotoViewModelData(PhotoValue photoValue) {
        this(photoValue.getImageUri());
    }

    /**
     * Returns null only when both coordinates parse to 0 and the address is empty; e.g. latitude 0
     * with longitude 12.5 still yields a location.
     */
    private LocationValue parseLocationValue(JsonObject jsonObject) {
        double latitude = parseDouble(jsonObject, "latitude");
        double longitude = parseDouble(jsonObject, "longitude");
        String address = JsonUtil.getJsonStr(jsonObject, "address", "");
        if (latitude != 0 || longitude != 0 || !TextUtils.isEmpty(address)) {
            return new LocationValue(latitude, longitude, address);
        }
        return null;
    }

    /**
     * A missing key, a JSON null, or a value getAsDouble rejects all give 0, so a stored 0 cannot
     * be told apart from an absent one.
     */
    private double parseDouble(JsonObject jsonObject, String key) {
        try {
            if (jsonObject != null && jsonObject.has(key) && !jsonObject.get(key).isJsonNull()) {
                return jsonObject.get(key).getAsDouble();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Elements read before an exception are kept and the rest are dropped, e.g. when "tags" is not
     * an array or an element is rejected by getAsString.
     */
    private List<String> parseStr(JsonObject jsonObject) {
        List<String> strList = new ArrayList<>();
        try {
            if (jsonObject != null && jsonObject.has("tags")) {
                JsonArray jsonArray = jsonObject.get("tags").getAsJsonArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    strList.add(jsonArray.get(i).getAsString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strList;
    }

    public PhotoValue toPhotoValue() {
        ImageUri imageUri = new ImageUri();
        imageUri.fileName = source;
        imageUri.createtime = getCreateTime();
        // The same source string fills both fileName and httpUrl.
        imageUri.httpUrl = source;
        imageUri.stroges = storage;
        imageUri.localPath = sourcePath;
        imageUri.waterMark.waterMarkDes = TextUtils.isEmpty(watermark) ? "" : watermark;
        // An albumFree of "1" clears any watermark, and the ImageUri's albumFree is then derived
        // from whether the final watermark is empty: watermark "ABC" with "0" gives false, with
        // "1" gives an empty watermark and true; an empty watermark always gives true.
        if ("1".equals(albumFree)) {
            imageUri.waterMark.waterMarkDes = "";
        }
        imageUri.waterMark.albumFree = TextUtils.isEmpty(imageUri.waterMark.waterMarkDes);
        imageUri.locationValue = locationValue;
        return new PhotoValue(imageUri);
    }

    /**
     * Emits exactly four keys; unlike toValueMap it ignores albumFree when deciding whether to
     * blank the watermark.
     */
    public Map<String, String> toMap(boolean isShowWaterMark) {
        Map<String, String> map = new HashMap<>();
        map.put("source", source);
        map.put("datetime", datetime);
        String waterMarkTxt = isShowWaterMark ? watermark : "";
        map.put("watermark", waterMarkTxt);
        map.put("storage", storage);
        return map;
    }

    /**
     * The title comes from fileName and the location from value, not from the title and
     * locationValue fields.
     */
    public Map<String, Object> toValueMap(boolean isShowWaterMark, String fileName, LocationValue value, boolean isShowBlur, boolean isShowFake) {
        Map<String, Object> map = new HashMap<>();
        map.put("title", fileName);
        map.put("source", source);
        map.put("datetime", datetime);
        String waterMarkTxt = isShowWaterMark && !isAlbumFree() ? watermark : "";
        map.put("watermark", waterMarkTxt);
        map.put("storage", storage);
        String latitude = "";
        String longitude = "";
        String address = "";
        // A null value yields empty strings for all three location keys; otherwise doubles become
        // text by concatenation, e.g. 31.2 becomes "31.2".
        if (value != null) {
            latitude = value.getLatitude() + "";
            longitude = value.getLongitude() + "";
            address = value.getAddress();
        }
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        map.put("address", address);
        // Gallery origin forces both flags off; otherwise scene origin replaces the caller's flags
        // with the scene ones; only when neither is set do the arguments apply. E.g. fromGallery
        // with isShowBlur true emits no "isblur" key.
        if (fromGallery) {
            isShowBlur = false;
            isShowFake = false;
        } else if (fromScene) {
            isShowBlur = fromSceneBlur;
            isShowFake = fromSceneFake;
        }
        if (isShowBlur) {
            map.put("isblur", isBlur);
        }
        if (isShowFake) {
            map.put("isfake", isFake);
        }
        // Tags and scenes are added only when non-empty, so a missing key means an empty value.
        if (tags != null && !tags.isEmpty()) {
            map.put("tags", tags);
        }

        if(!scenes.isEmpty()){
            map.put("scenes", scenes);
        }
        return map;
    }

    /**
     * 照片标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 修改modelData中的title
     */
    public void setValueTitle(String fileName) {
        this.title = fileName;
    }

    /**
     * 照片名称(fileName)
     */
    public String getSource() {
        return source;
    }

    /**
     * 照片本地路径
     */
    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * 照片拍照时间
     */
    public String getCreateTime() {
        return datetime;
    }

    public String isTrick() {
        return isTrick;
    }

    /**
     * 照片水印
     */
    public String getWatermark() {
        // A null watermark is returned as "".
        return TextUtils.isEmpty(watermark) ? "" : watermark;
    }

    /**
     * 是否使用相册选择照片的标记
     */
    public boolean isAlbumFree() {
        // Only the exact string "1" counts; "", "0" or null give false.
        return "1".equals(albumFree);
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * A null list is accepted; toValueMap skips null tags.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getIsBlur() {
        return isBlur;
    }

    public void setIsBlur(String isBlur) {
        this.isBlur = isBlur;
    }

    public String getIsFake() {
        return isFake;
    }

    public void setIsFake(String isFake) {
        this.isFake = isFake;
    }

    public String getAiStatus() {
        return aiStatus;
    }

    public void setAiStatus(String aiStatus) {
        this.aiStatus = aiStatus;
    }

    public boolean isFromScene() {
        return fromScene;
    }

    public void setFromScene(boolean fromScene) {
        this.fromScene = fromScene;
    }

    public boolean isFromGallery() {
        return fromGallery;
    }

    public void setFromGallery(boolean fromGallery) {
        this.fromGallery = fromGallery;
    }

    public boolean isFromSceneBlur() {
        return fromSceneBlur;
    }

    public void setFromSceneBlur(boolean fromSceneBlur) {
        this.fromSceneBlur = fromSceneBlur;
    }

    public boolean isFromSceneFake() {
        return fromSceneFake;
    }

    public void setFromSceneFake(boolean fromSceneFake) {
        this.fromSceneFake = fromSceneFake;
    }

    public JsonArray getScenes() {
        return scenes;
    }

    public void setScenes(JsonArray scenes) {
        this.scenes = scenes;
    }
}
