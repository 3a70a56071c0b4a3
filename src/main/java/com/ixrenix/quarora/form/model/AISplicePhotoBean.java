/*
 * Reads the configuration of an AI photo control that adds shooting quantities, a recognition-area
 * ratio, a guide image, an async tip and blur, shake and hook checks. Most numeric options are
 * kept only when the raw string is non-empty and StringUtil.isNum accepts it; otherwise a fixed
 * default replaces it. The defaults are non-null literals, so every field given a fallback here
 * ends up non-null. Plain switches such as source, watermark and compression are stored as read.
 */
package com.ixrenix.quarora.form.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.utils.StringUtil;

public class AISplicePhotoBean extends ControlBean {
    public String maxNumber;//允许上传数量
    public String source;//图片来源方式
    public String waterMark;//显示水印
    public String locationEnable;//位置同步
    public String compression;//图片压缩
    public String aicompress;//后端识别压缩设置
    public String consecutive;//连拍
    public String rule;
    public String storage;//存储目录

    // 为拍摄过程中显示的内容配置
    public String waterMarkStyle;//水印样式 title 标题 title_content 标题和内容
    public String waterMarkComposite;//水印类型
    public String watermarkposition;//拍摄页预览水印位置

    public String fakeDetect;//二次拍摄
    public String detectType;//识别类型
    public String cameraOpenType;//拍摄方式
    public String singleQuantity;//单次拍摄数量
    public String spliceQuantity;//单次识别最大支持数量
    public String cameraObliqueType;
    public String pricedetect;//脚本识别值判断
    public String skudetect;//sku过程数据
    public String arearateScale;//识别框占图片
    public String guideURL;//引导图地址
    public String asyncTip;//后端识别提示语
    /**
     * 识别算法
     */
    public String fuzzyCheck;
    public String shakeCheck;
    public String hookCheck;

    public AISplicePhotoBean(JsonObject json) {
        super(json);
        // Each guarded field follows the same pattern: the value is used only if it is non-empty
        // and accepted by StringUtil.isNum, else the literal default applies. For example, an
        // empty "maxnumber" yields "1".
        maxNumber = !TextUtils.isEmpty(getJsonStr(json, "maxnumber")) && StringUtil.isNum(getJsonStr(json, "maxnumber")) ? getJsonStr(json, "maxnumber") : "1";
        source = getJsonStr(json, "source");
        waterMark = getJsonStr(json, "watermark");
        locationEnable = getJsonStr(json, "locationenable");
        compression = getJsonStr(json, "compression");
        aicompress = !TextUtils.isEmpty(getJsonStr(json, "aicompress")) && StringUtil.isNum(getJsonStr(json, "aicompress")) ? getJsonStr(json, "aicompress") : "0";
        consecutive = getJsonStr(json, "consecutive");
        // A missing or empty storage directory falls back to the literal "storage". No numeric
        // check applies here.
        storage = !TextUtils.isEmpty(getJsonStr(json, "storage")) ? getJsonStr(json, "storage") : "storage";
        waterMarkStyle = getJsonStr(json, "watermarkstyle");
        waterMarkComposite = getJsonStr(json, "watermarkcomposite");
        watermarkposition = getJsonStr(json, "watermarkposition");
        // Unlike in AIPhotoBean, an unusable detection type becomes an empty string rather than
        // "1".
        detectType = !TextUtils.isEmpty(getJsonStr(json, "detecttype")) && StringUtil.isNum(getJsonStr(json, "detecttype")) ? getJsonStr(json, "detecttype") : "";
        fakeDetect = !TextUtils.isEmpty(getJsonStr(json, "fakedetect")) && StringUtil.isNum(getJsonStr(json, "fakedetect")) ? getJsonStr(json, "fakedetect") : "0";

        // The opening type, single-shot count and splice count default to "2", "30" and "30"
        // respectively when missing or not numeric.
        cameraOpenType = !TextUtils.isEmpty(getJsonStr(json, "cameraopentype")) && StringUtil.isNum(getJsonStr(json, "cameraopentype")) ? getJsonStr(json, "cameraopentype") : "2";
        singleQuantity = !TextUtils.isEmpty(getJsonStr(json, "singlequantity")) && StringUtil.isNum(getJsonStr(json, "singlequantity")) ? getJsonStr(json, "singlequantity") : "30";
        spliceQuantity = !TextUtils.isEmpty(getJsonStr(json, "splicequantity")) && StringUtil.isNum(getJsonStr(json, "splicequantity")) ? getJsonStr(json, "splicequantity") : "30";

        // Defaults to "2" when missing or not accepted by StringUtil.isNum.
        cameraObliqueType = !TextUtils.isEmpty(getJsonStr(json, "cameraobliqueType")) && StringUtil.isNum(getJsonStr(json, "cameraobliqueType")) ? getJsonStr(json, "cameraobliqueType") : "2";
        pricedetect = getJsonStr(json, "pricedetect");
        // The recognition-area ratio defaults to "0.3" when empty. Unlike the counts above, it is
        // not checked with StringUtil.isNum, so any non-empty text is kept.
        arearateScale = TextUtils.isEmpty(getJsonStr(json, "arearatescale")) ? "0.3" : getJsonStr(json, "arearatescale");
        skudetect = getJsonStr(json, "skudetect");
        guideURL = TextUtils.isEmpty(getJsonStr(json, "guideurl")) ? "" : getJsonStr(json, "guideurl");
        // Presence of the key decides the tip. A present asynctip is kept, with an empty value
        // stored as "". An absent key installs the built-in default hint text instead.
        if (json.has("asynctip")) {
            asyncTip = !TextUtils.isEmpty(getJsonStr(json, "asynctip")) ? getJsonStr(json, "asynctip") : "";
        } else {
            asyncTip = "(取消则提交后识别)";
        }
        // The blur check defaults to "1", while the shake and hook checks below default to "0",
        // each when missing or not numeric.
        fuzzyCheck = !TextUtils.isEmpty(getJsonStr(json, "fuzzycheck")) && StringUtil.isNum(getJsonStr(json, "fuzzycheck")) ? getJsonStr(json, "fuzzycheck") : "1";
        shakeCheck = !TextUtils.isEmpty(getJsonStr(json, "shakecheck")) && StringUtil.isNum(getJsonStr(json, "shakecheck")) ? getJsonStr(json, "shakecheck") : "0";
        hookCheck = !TextUtils.isEmpty(getJsonStr(json, "hookcheck")) && StringUtil.isNum(getJsonStr(json, "hookcheck")) ? getJsonStr(json, "hookcheck") : "0";
    }
}
