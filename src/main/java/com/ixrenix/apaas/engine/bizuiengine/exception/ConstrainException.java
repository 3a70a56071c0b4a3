/*
 * Checked exception that collects validation messages for one form id; addErrorMessage returns
 * this so calls can be chained, and the form name is set separately after construction.
 */
package com.ixrenix.apaas.engine.bizuiengine.exception;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ConstrainException extends Exception {


    private String formid;

    List<String> errorMessage = new ArrayList<>();

    private String formName;

    public ConstrainException(String formid) {
        this.formid = formid;
    }

    public ConstrainException addErrorMessage(String errorMessage) {
        // A null or empty message is replaced by a fixed default text, so the list never holds
        // empty entries.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "校验错误";
        }
        this.errorMessage.add(errorMessage);
        return this;
    }


    public List<String> getErrorMessage() {
        return errorMessage;
    }

    public String getFormid() {
        return formid;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }
}
