/*
 * Builds the configuration of an AI photo-capture form control from its JSON node. The constructor
 * reads each lowercase key into a public String field, on top of whatever the ControlBean
 * superclass parses from the same node. Most values are stored exactly as read. Only detectType
 * and aicompress get a fallback when their value is empty.
 */
package com.ixrenix.quarora.form.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class AIPhotoBean extends ControlBean {
    public String maxNumber;//允许上传数量
    public String source;//图片来源方式
    public String waterMark;//显示水印
    public String locationEnable;//位置同步
    public String compression;//图片压缩
    public String consecutive;//连拍
    public String rule;
    public String storage;//存储目录

    // 为拍摄过程中显示的内容配置
    public String waterMarkStyle;//水印样式 title 标题 title_content 标题和内容
    public String waterMarkComposite;//水印类型
    public String watermarkposition;//拍摄页预览水印位置
    public String fakeDetect;//二次拍摄检测
    public String detectType;//识别类型
    public String htmlOpenType;
    public String offlineDetect;//离线检测
    public String pricedetect;//是否识别价格
    public String nonBlockingTips;//拍摄后端识别提示语
    public  String aicompress;//后端识别压缩设置

    public AIPhotoBean(JsonObject json) {
        super(json);
        maxNumber = getJsonStr(json,"maxnumber");
        source = getJsonStr(json,"source");
        waterMark = getJsonStr(json,"watermark");
        locationEnable = getJsonStr(json,"locationenable");
        compression = getJsonStr(json,"compression");
        consecutive = getJsonStr(json,"consecutive");
        storage = getJsonStr(json,"storage");
        waterMarkStyle = getJsonStr(json,"watermarkstyle");
        waterMarkComposite = getJsonStr(json,"watermarkcomposite");
        watermarkposition = getJsonStr(json,"watermarkposition");
        // An empty or missing detection type becomes "1". The key is read twice: once for the
        // emptiness test and once for the value.
        detectType = TextUtils.isEmpty(getJsonStr(json, "detecttype")) ? "1" : getJsonStr(json, "detecttype");
        fakeDetect = getJsonStr(json,"fakedetect");
        htmlOpenType = getJsonStr(json,"htmlopentype");
        offlineDetect = getJsonStr(json,"offlinedetect");
        pricedetect = getJsonStr(json,"pricedetect");
        nonBlockingTips=getJsonStr(json,"nonblockingtips");
        // TextUtils.isEmpty treats both null and "" as empty, so an absent or blank back-end
        // compression setting ends up as "0".
        aicompress = TextUtils.isEmpty(getJsonStr(json,"aicompress")) ? "0" : getJsonStr(json,"aicompress");
    }
}
