/*
 * Parses a single-line text input control's display, keyboard, validation, font and debounce
 * settings as raw strings. The validation rule falls back to empty, font size to 14, weight to
 * normal and debounce to 500. Two lazy getters derive values from these strings: getRegexNotice
 * turns the validation rule into a translated error message, and getMaxLengthNumber turns
 * maxlength into an int limit. Both compute once and cache, so changing verificationRule or
 * maxLength after the first call has no effect on them.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.SafeParser;

/**
 * 文本输入框
 */
public class FormTextInputBean extends ControlBean {
    /**
     * 标题占比
     */
    public String titleRatio;
    /**
     * 最大输入字数
     */
    public String maxLength;
    /**
     * 显示类型
     */
    public String displayType;
    /**
     * 输入框键盘输入类型(数据类型)
     */
    public String constraint;
    /**
     * 输入框中输入的值改变是否触发事件
     */
    public String onValueChanged;
    /**
     * 校验规则模板
     */
    public String verificationRule;
    /**
     * 0:明文显示 1:密文显示
     */
    public String securetExtentry;
    /**
     * 控件字体颜色
     */
    public String color;
    /**
     * 字体大小
     */
    public String fontSize;
    /**
     * 字体宽重 默认normal(normal bold)
     */
    public String fontWeight;
    /**
     * 防抖动 时间(毫秒)
     */
    public String debounceInterval;

    public FormTextInputBean(JsonObject json) {
        super(json);
        titleRatio = getJsonStr(json, "titleratio");
        maxLength = getJsonStr(json, "maxlength");
        displayType = getJsonStr(json, "displaytype");
        //输入框键盘输入类型
        constraint = getJsonStr(json, "constraint");
        onValueChanged = getJsonStr(json, "onvaluechanged");
        verificationRule = getJsonStr(json, "verificationrule", "");
        //密文显示
        securetExtentry = getJsonStr(json, "securetextentry");
        color = getJsonStr(json, "color");
        //字体大小 字体粗细 输入防抖动时间
        fontSize = getJsonStr(json, "fontsize", "14");
        fontWeight = getJsonStr(json, "fontweight", "normal");
        debounceInterval = getJsonStr(json, "debounceinterval", "500");
    }

    /**
     * Cached message; null until getRegexNotice first runs.
     */
    private String regexNotice;

    public String getRegexNotice() {
        if (regexNotice == null) {
            // Known rule names pick a specific message, e.g. mail gives the mail message; any
            // other value, including empty, gives the generic format message.
            switch (verificationRule) {
                case "id":
                    regexNotice = MultiLanguageKt.translate("身份证号不符合规范");
                    break;
                case "tels":
                    regexNotice = MultiLanguageKt.translate("短号格式不正确");
                    break;
                case "mail":
                    regexNotice = MultiLanguageKt.translate("邮箱不符合规范");
                    break;
                case "fax":
                    regexNotice = MultiLanguageKt.translate("传真格式不正确");
                    break;
                case "zipcode":
                    regexNotice = MultiLanguageKt.translate("邮编格式不正确");
                    break;
                case "qq":
                    regexNotice = MultiLanguageKt.translate("QQ号码不符合规范");
                    break;
                case "weixin":
                    regexNotice = MultiLanguageKt.translate("微信号格式不正确");
                    break;
                default:
                    regexNotice = MultiLanguageKt.translate("格式不正确");
                    break;
            }
        }
        return regexNotice;
    }

    /**
     * -1 marks a value not yet computed; once computed, the value is always positive.
     */
    private int maxLengthNumber = -1;


    public int getMaxLengthNumber() {
        if (maxLengthNumber == -1) {
            // Integer.MAX_VALUE is SafeParser's fallback, and 0 or negative limits are widened to
            // it too, so 200 gives 200 while 0 gives no limit.
            maxLengthNumber = SafeParser.safeToInt(maxLength, Integer.MAX_VALUE);
            if (maxLengthNumber <= 0) {
                maxLengthNumber = Integer.MAX_VALUE;
            }
        }
        return maxLengthNumber;
    }
}
