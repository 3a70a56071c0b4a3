// Stand-in for HMS Scan Kit com.huawei.hms.ml.scan.HmsScan (one decoded code).
package com.huawei.hms.ml.scan;

public class HmsScan {
    public String originalValue;
    public String showResult;

    public HmsScan(String value) {
        originalValue = value;
        showResult = value;
    }

    public String getOriginalValue() { return originalValue; }

    public String getShowResult() { return showResult; }
}
