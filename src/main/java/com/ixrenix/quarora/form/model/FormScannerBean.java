/*
 * Reads a scanner control's settings and its option list. The flags get string defaults: "1" for
 * continuous, momentary, showresult and uniquecheck, and "0" for autolinkurl, scantype,
 * displaymode and forbidalbumscan. Each element of "options" becomes a ScannerOptionValue built
 * from its key and text.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.quarora.form.model.scanner.ScannerOptionValue;

import java.util.ArrayList;
import java.util.List;

public class FormScannerBean extends ControlBean {

    public String continuous;
    public String momentary;

    public String showresult;
    public  String uniquecheck;
    public String autoLinkUrl;
    public String scanType;//扫码方式
    public String displaymode;//展示样式
    public String forbidalbumscan;//是否允许相册扫码 0允许 1不允许
    /**
     * Initialized empty, so a node without "options" yields an empty list rather than null.
     */
    public List<ScannerOptionValue> options = new ArrayList<ScannerOptionValue>();
    public FormScannerBean(JsonObject json) {
        super(json);
        continuous = getJsonStr(json,"continuous","1");
        momentary = getJsonStr(json,"momentary","1");
        showresult = getJsonStr(json,"showresult","1");
        uniquecheck = getJsonStr(json,"uniquecheck","1");
        autoLinkUrl = getJsonStr(json, "autolinkurl", "0");
        scanType = getJsonStr(json, "scantype", "0");
        displaymode = getJsonStr(json, "displaymode", "0");
        forbidalbumscan = getJsonStr(json, "forbidalbumscan", "0");
        if (json.has("options")) {
            JsonArray array = json.get("options").getAsJsonArray();
            // Options are added in array order. Each element must be a JSON object; otherwise
            // getAsJsonObject throws and the constructor fails.
            for (int i = 0; i < array.size(); i++) {
                JsonObject object = array.get(i).getAsJsonObject();
                String key = getJsonStr(object, "key");
                String text = getJsonStr(object, "text");
                options.add(new ScannerOptionValue(key, text));
            }
        }

    }

}
