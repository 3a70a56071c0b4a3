package com.ixrenix.apaas.vm.scene.receipt;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the pay-code request's answer; the success flag is set by the client.
 */
public class ReceiptWithCodeResponse {

    @SerializedName("receipt_id")
    private String receiptId;
    @SerializedName("receipt_status_info")
    private String receiptStatusInfo;

    private boolean isSuccess;

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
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
