package com.ixrenix.apaas.vm.scene.receipt;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the QR-code request's answer; the success flag is set by the client.
 */
public class ReceiptQrcodeResponse {

    @SerializedName("receipt_id")
    private String receiptId;
    @SerializedName("receipt_url")
    private String receiptUrl;

    private boolean isSuccess;

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public String getReceiptUrl() {
        return receiptUrl;
    }

    public void setReceiptUrl(String receiptUrl) {
        this.receiptUrl = receiptUrl;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
