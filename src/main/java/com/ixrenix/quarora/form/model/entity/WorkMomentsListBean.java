/*
 * Turns one work-moments feed entry, given as a raw key/value map, into typed fields and nested
 * objects. The constructor copies lowercase keys into string fields, using empty strings for
 * absent keys. It then parses the JSON text held in the likeobj, authorinfo, commentlist and
 * photocontent entries into likers, an author, comments and photos. Several display strings are
 * built on first request and cached in private fields. clearLikeUsersUnexpandDisplayString drops
 * only the two liker caches. setIsLike and setIsCollect change values that getRawValue returns in
 * place of the map's values.
 */
package com.ixrenix.quarora.form.model.entity;

import android.text.TextPaint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.widget.view.photo.PhotoValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 *  工作圈的数据类，可根据RawMap
 */
public class WorkMomentsListBean {
    /**
     * Kept as given so getRawValue can answer any key the constructor does not copy into a field.
     */
    private Map<String, Object> rawMap;
    private String isOwn;
    /**
     * Filled by the constructor from likeobj. The joined display strings are cached from it, so
     * changes to this list need clearLikeUsersUnexpandDisplayString before they show.
     */
    private List<WorkMomentsLikeBean> likeUsers = new ArrayList<>();
    private String createTime;
    private String wordContent;
    private String address;
    private String sourceContentId;
    private String timelineId;
    private String contentId;
    private String authorId;
    private String reprintAuthorId;
    /**
     * Filled by the constructor from photocontent. Entries parsed before a failure stay in the
     * list.
     */
    private List<PhotoValue> photos = new ArrayList<>();
    private String isCollect;
    private String dimensionId;
    private String isPreprint;
    private String isLike;
    private WorkMomentsAuthor authorInfo;
    private String publishTime;
    private String reprintDescription;
    private String publishDate;
    private String dimensionName;
    private String memberId;
    private String isowncomment;
    /**
     * Never null after construction; it is an empty list when commentlist is absent or empty.
     */
    private List<WorkMomentsCommentBean> workMomentsCommentBeanList;

    public List<WorkMomentsCommentBean> getWorkMomentsCommentBeanList() {
        return workMomentsCommentBeanList;
    }

    /**
     * Parses strJson as a JSON array and converts each element to clazz with Gson. Any exception,
     * such as text that is not an array, is printed. The method then returns the elements
     * converted so far, so the result is never null but may be partial or empty.
     */
    public static <T> List<T>  getObjectList(String strJson, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try {
            Gson mGson = new Gson();
            JsonArray Jarray = JsonParser.parseString(strJson).getAsJsonArray();
            for(JsonElement obj : Jarray){
                T cse = mGson.fromJson(obj , clazz);
                list.add(cse);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public Map<String, Object> getRawMap() {
        return rawMap;
    }

    public String getIsowncomment() {
        return isowncomment;
    }

    public void setIsowncomment(String isowncomment) {
        this.isowncomment = isowncomment;
    }

    public String getIsOwn() {
        return isOwn;
    }

    public List<WorkMomentsLikeBean> getLikeUsers() {
        return likeUsers;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getWordContent() {
        return wordContent;
    }

    public String getAddress() {
        return address;
    }

    public String getSourceContentId() {
        return sourceContentId;
    }

    public String getTimelineId() {
        return timelineId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getReprintAuthorId() {
        return reprintAuthorId;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public List<PhotoValue> getPhotos() {
        return photos;
    }

    public String getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(String dimensionId) {
        this.dimensionId = dimensionId;
    }

    public String getIsPreprint() {
        return isPreprint;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public WorkMomentsAuthor getAuthorInfo() {
        return authorInfo;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getReprintDescription() {
        return reprintDescription;
    }

    public String getPublishDate() {
        return publishDate;
    }

    /**
     * Reads publishTime as epoch milliseconds and formats it with the device's default locale and
     * time zone. Non-numeric or empty input makes parseLong throw, which caches "". The result is
     * computed once and never reset.
     */
    public String publishDateFormatString() {
        if (publishDateFormatString == null) {
            try {
                long longTime = Long.parseLong(publishTime);
                Date date = new Date(longTime);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                publishDateFormatString = simpleDateFormat.format(date);
            } catch (Exception e) {
                publishDateFormatString = "";
            }
        }
        return publishDateFormatString;
    }

    /**
     * Null means not computed yet; "" means parsing failed.
     */
    private String publishDateFormatString;

    /**
     * Treats the address field as JSON object text and extracts its "address" member. For example,
     * {"address":"X"} gives "X". Empty input makes Gson return null, and text that is not a JSON
     * object throws; both cases cache "".
     */
    public String getRealAddress() {
        if (realAddress == null) {
            try {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(this.address, JsonObject.class);
                if (jsonObject == null) {
                    this.realAddress = "";
                } else {
                    this.realAddress = jsonObject.has("address") ? jsonObject.get("address").getAsString() : "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.realAddress = "";
            }
        }
        return realAddress;
    }

    private String realAddress;

    /**
     * Joins every liker's member name with the "、" separator, in list order. An empty name still
     * gets its separator, so names A, "", B give "A、、B". An empty list gives "".
     */
    public String getLikeUsersDisplayString() {
        if (likeUsersDisplayString == null) {
            likeUsersDisplayString = "";
            for (int i = 0; i < likeUsers.size(); i++) {
                if (i != 0) {
                    likeUsersDisplayString += "、";
                }
                WorkMomentsLikeBean likeModel = likeUsers.get(i);
                String likeMembername = "";
                if (!TextUtils.isEmpty(likeModel.getMemberName())) {
                    likeMembername = likeModel.getMemberName();
                }
                likeUsersDisplayString += likeMembername;
            }
        }
        return likeUsersDisplayString;
    }

    private String likeUsersDisplayString;

    /**
     * Returns "" without caching when maxLine is zero or less. Otherwise it compares the measured
     * width of the full liker string against a budget of maxLine times two. If the text fits, the
     * full string is returned. If not, the method estimates how many characters fit and cuts the
     * string, leaving room for a suffix that ends with the liker count. The result is cached, so
     * later calls with another paint or maxLine return the first result until the caches are
     * cleared.
     */
    public String getLikeUsersUnexpandString(TextPaint textPaint, int maxLine) {
        if (maxLine <= 0) {
            return "";
        }
        if (likeUsersUnexpandDisplayString == null) {
            float fullWidth = textPaint.measureText(getLikeUsersDisplayString());
            float expandedWidth = maxLine * 2;
            if (fullWidth <= expandedWidth) {
                likeUsersUnexpandDisplayString = getLikeUsersDisplayString();
            } else {
                // For example, maxLine 300 gives a budget of 600. With a character width of 15,
                // max is 40. Five likers give an 8-character suffix, so end is min(32, display
                // length), and a 50-character list becomes 32 characters plus the suffix.
                int max = (int) Math.floor(expandedWidth / getSingleCharWidth(textPaint));
                String suffix = "...等" + getLikeUsers().size() + "人点赞";
                // The clamp at 0 covers a budget smaller than the suffix. The clamp at the string
                // length keeps substring in range.
                int end = Math.min(Math.max(0, max - suffix.length()), getLikeUsersDisplayString().length());
                likeUsersUnexpandDisplayString = getLikeUsersDisplayString().substring(0, end) + suffix;
            }
        }
        return likeUsersUnexpandDisplayString;
    }

    /**
     * Also resets the joined-names cache, because the truncated string is derived from it.
     */
    public void clearLikeUsersUnexpandDisplayString() {
        this.likeUsersUnexpandDisplayString = null;
        this.likeUsersDisplayString = null;
    }

    /**
     * Measures one wide CJK character and uses it as the per-character width estimate for
     * truncation.
     */
    private float getSingleCharWidth(TextPaint textPaint) {
        String text = "国";
        return textPaint.measureText(text);
    }

    private String likeUsersUnexpandDisplayString;

    public void setIsExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public boolean getIsExpand() {
        return isExpand;
    }

    /**
     * View state only; it is not read from the map and defaults to collapsed.
     */
    private boolean isExpand = false;

    public String getDimensionName() {
        return dimensionName;
    }

    public String getMemberId() {
        return memberId;
    }

    /**
     * Builds "name(position/org)" from authorInfo. Null parts are left out, but the brackets and
     * slash stay: name Li, null position, org Sales give "Li(/Sales)". authorInfo stays null when
     * authorinfo is absent or fails to parse. The value is cached and never reset.
     */
    public String getUserName() {
        if (userName == null) {
            String userNameText = "";
            if (authorInfo.getMemberName() != null) userNameText += authorInfo.getMemberName();
            userNameText += "(";
            if (authorInfo.getPostionName() != null) userNameText += authorInfo.getPostionName();
            userNameText += "/";
            if (authorInfo.getOrgName() != null) userNameText += authorInfo.getOrgName();
            userNameText += ")";
            userName = userNameText;
        }
        return userName;
    }

    private String userName;

    /**
     * iscollect and islike are answered from fields, so setIsCollect and setIsLike are reflected
     * here. Other keys are read from rawMap and cast to String, and "" is returned when the key is
     * absent.
     */
    public String getRawValue(String key) {
        if (key != null && key.equals("iscollect")) {
            return this.isCollect;
        }
        if (key != null && key.equals("islike")) {
            return this.isLike;
        }
        return this.rawMap.containsKey(key) ? (String) this.rawMap.get(key) : "";
    }

    /**
     * Only isown and timelineid map a present-but-null value to "". The other scalar keys call
     * toString on whatever value is present.
     */
    public WorkMomentsListBean(Map<String, Object> rawMap) {
        this.rawMap = rawMap;
        isOwn = rawMap.containsKey("isown") ? (rawMap.get("isown") == null ? "" : rawMap.get("isown").toString()) : "";
        createTime = rawMap.containsKey("createtime") ? rawMap.get("createtime").toString() : "";
        wordContent = rawMap.containsKey("wordcontent") ? rawMap.get("wordcontent").toString() : "";
        address = rawMap.containsKey("address") ? rawMap.get("address").toString() : "";
        sourceContentId = rawMap.containsKey("sourcecontentid") ? rawMap.get("sourcecontentid").toString() : "";
        timelineId = rawMap.containsKey("timelineid") ? (rawMap.get("timelineid") == null ? "" : rawMap.get("timelineid").toString()) : "";
        contentId = rawMap.containsKey("contentid") ? rawMap.get("contentid").toString() : "";
        authorId = rawMap.containsKey("authorid") ? rawMap.get("authorid").toString() : "";
        reprintAuthorId = rawMap.containsKey("reprintauthorid") ? rawMap.get("reprintauthorid").toString() : "";
        isCollect = rawMap.containsKey("iscollect") ? rawMap.get("iscollect").toString() : "";
        dimensionId = rawMap.containsKey("dimensionid") ? rawMap.get("dimensionid").toString() : "";
        isPreprint = rawMap.containsKey("ispreprint") ? rawMap.get("ispreprint").toString() : "";
        isLike = rawMap.containsKey("islike") ? rawMap.get("islike").toString() : "";
        publishTime = rawMap.containsKey("publishtime") ? rawMap.get("publishtime").toString() : "";
        reprintDescription = rawMap.containsKey("reprintdescription") ? rawMap.get("reprintdescription").toString() : "";
        publishDate = rawMap.containsKey("publishdate") ? rawMap.get("publishdate").toString() : "";
        dimensionName = rawMap.containsKey("dimensionname") ? rawMap.get("dimensionname").toString() : "";
        memberId = rawMap.containsKey("memberid") ? rawMap.get("memberid").toString() : "";
        isowncomment = rawMap.containsKey("isowncomment") ? rawMap.get("isowncomment").toString() : "";

        // Each JSON section is parsed in its own try block, so a failure in likers, author or
        // photos does not stop the later sections. likeobj must be a JSON array of objects; each
        // object becomes one liker.
        try {
            String likeobjStr = rawMap.containsKey("likeobj") ? rawMap.get("likeobj").toString() : "";
            if (likeobjStr.length() > 0) {
                Gson gson = new Gson();
                Map[] likeArray = gson.fromJson(likeobjStr, Map[].class);
                if (likeArray != null) {
                    for (Map likeMap : likeArray) {
                        WorkMomentsLikeBean likeModel = new WorkMomentsLikeBean(likeMap);
                        likeUsers.add(likeModel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // authorinfo is JSON object text. It is parsed into an untyped map and wrapped in the
            // inner author class.
            String authorinfoStr = rawMap.containsKey("authorinfo") ? rawMap.get("authorinfo").toString() : "";
            if (authorinfoStr.length() > 0) {
                Gson gson = new Gson();
                Map authorMap = gson.fromJson(authorinfoStr, Map.class);
                WorkMomentsAuthor authorModel = new WorkMomentsAuthor(authorMap);
                this.authorInfo = authorModel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Not wrapped in try, because getObjectList catches its own errors.
        String commentlistStr = rawMap.containsKey("commentlist") ? rawMap.get("commentlist").toString() : "";
        if (!TextUtils.isEmpty(commentlistStr)) {
            workMomentsCommentBeanList = getObjectList(commentlistStr, WorkMomentsCommentBean.class);
        }else {
            workMomentsCommentBeanList = new ArrayList<>();
        }

        try {
            // photocontent is a JSON array of objects. An absent key gives "", for which Gson
            // returns null, so no photos are added.
            String photoContentStr = rawMap.containsKey("photocontent") ? rawMap.get("photocontent").toString() : "";
            Gson gson = new Gson();
            JsonArray array = gson.fromJson(photoContentStr, JsonArray.class);
            if (array != null) {
                for (JsonElement obj : array) {
                    JsonObject jsonObject = (JsonObject) obj;
                    String source = jsonObject.has("source") ? jsonObject.get("source").getAsString() : "";
                    String date = jsonObject.has("datetime") ? jsonObject.get("datetime").getAsString() : "";
                    String waterMark = jsonObject.has("watermark") ? jsonObject.get("watermark").getAsString() : "";
                    PhotoValue photoModel = new PhotoValue();
                    // source is used both as the file name and as the HTTP URL of the photo.
                    photoModel.getImageUri().fileName = source;
                    // A watermark is attached only when it is non-empty. It then sets the
                    // description and the "attached" composite mode.
                    if (!TextUtils.isEmpty(waterMark)) {
                        photoModel.getImageUri().waterMark.waterMarkDes = waterMark;
                        photoModel.getImageUri().waterMark.waterMarkComposite = "attached";
                    }
                    if (!TextUtils.isEmpty(date)) {
                        photoModel.getImageUri().createtime = date;
                    }
                    photoModel.getImageUri().httpUrl = source;
                    this.photos.add(photoModel);
                }
            }
        } catch (Exception e) {
            System.out.println("工作圈photocontent字段解析失败");
        }
    }

    /**
     * True only when isOwn is exactly "1".
     */
    public boolean canDelete() {
        return !TextUtils.isEmpty(this.isOwn) && this.isOwn.equals("1");
    }

    /**
     * Non-static inner class, so each instance belongs to a WorkMomentsListBean. Its string fields
     * default to "" when a key is absent.
     */
    public class WorkMomentsAuthor {

        public WorkMomentsAuthor(Map<String, Object> authorMap) {
            String headportrait = authorMap.containsKey("headportrait") ? authorMap.get("headportrait").toString() : "";
            this.headPortrait = headportrait;
            this.memberName = authorMap.containsKey("membername") ? authorMap.get("membername").toString() : "";
            this.postionName = authorMap.containsKey("postionname") ? authorMap.get("postionname").toString() : "";
            this.orgName = authorMap.containsKey("orgname") ? authorMap.get("orgname").toString() : "";

            // headportrait is JSON array text. Only its first element is used to build headerIcon,
            // which stays null for an empty array or a parse failure.
            try {
                Gson gson = new Gson();
                JsonArray array = gson.fromJson(headportrait, JsonArray.class);
                if (array != null && array.size() > 0) {
                    JsonObject jsonObject = (JsonObject) array.get(0);
                    String source = jsonObject.has("source") ? jsonObject.get("source").getAsString() : "";
                    String date = jsonObject.has("datetime") ? jsonObject.get("datetime").getAsString() : "";
                    PhotoValue photoModel = new PhotoValue();
                    photoModel.getImageUri().fileName = source;
                    if (!TextUtils.isEmpty(date)) {
                        photoModel.getImageUri().createtime = date;
                    }
                    photoModel.getImageUri().httpUrl = source;
                    this.headerIcon = photoModel;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        public String getHeadPortrait() {
            return headPortrait;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getPostionName() {
            return postionName;
        }

        public String getOrgName() {
            return orgName;
        }

        public PhotoValue getHeaderIcon() {
            return headerIcon;
        }

        private String headPortrait;
        private String memberName;
        private String postionName;
        private String orgName;
        private PhotoValue headerIcon;

    }

    /**
     * Built from one likeobj entry. The map comes from Gson's untyped parsing, so each value is
     * converted with toString.
     */
    public class WorkMomentsLikeBean {
        WorkMomentsLikeBean(Map<String, Object> likeMap) {
            this.headPortrait = likeMap.containsKey("headportrait") ? likeMap.get("headportrait").toString() : "";
            this.memberName = likeMap.containsKey("membername") ? likeMap.get("membername").toString() : "";
            this.postionName = likeMap.containsKey("postionname") ? likeMap.get("postionname").toString() : "";
            this.likembId = likeMap.containsKey("likembid") ? likeMap.get("likembid").toString() : "";
        }

        /**
         * Leaves every field null, unlike the map constructor, which uses "" for absent keys.
         */
        WorkMomentsLikeBean() {
        }
        public String getHeadPortrait() {
            return headPortrait;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getPostionName() {
            return postionName;
        }

        public String getLikembId() {
            return likembId;
        }

        private String headPortrait;
        private String memberName;
        private String postionName;
        private String likembId;

    }
}
