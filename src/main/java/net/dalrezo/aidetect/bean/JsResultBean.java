package net.dalrezo.aidetect.bean;

/**
 * The review page's answer (review/sfa.html): whether the detection result is accepted, and why not.
 */
public class JsResultBean {
    private boolean result;
    private String reason;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
