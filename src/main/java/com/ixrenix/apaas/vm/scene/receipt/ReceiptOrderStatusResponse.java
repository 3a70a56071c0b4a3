/*
 * Holds a receipt status and its info text, filled by Gson. @SerializedName maps the JSON keys
 * receipt_status and receipt_status_info onto the two string fields. isSuccess has no annotation,
 * so it is matched by its own field name.
 */
package com.ixrenix.apaas.vm.scene.receipt;

import com.google.gson.annotations.SerializedName;

public class ReceiptOrderStatusResponse {

    @SerializedName("receipt_status")
    private String receiptStatus;
    @SerializedName("receipt_status_info")
    private String receiptStatusInfo;

    /**
     * Gson reads and writes fields directly, so the JSON key here is "isSuccess", whatever the
     * setter is called.
     */
    private boolean isSuccess;

    public String getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(String receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public String getReceiptStatusInfo() {
        return receiptStatusInfo;
    }

    public void setReceiptStatusInfo(String receiptStatusInfo) {
        this.receiptStatusInfo = receiptStatusInfo;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
