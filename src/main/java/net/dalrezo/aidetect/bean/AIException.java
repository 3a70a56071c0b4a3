package net.dalrezo.aidetect.bean;

/** A failed AI request: its message and error code (10000 server, 10003 network, or the server's code). */
public class AIException extends Exception {
    private String errorMessage;
    private int errorCode;

    public AIException() {
        this("", 0);
    }

    public AIException(String errorMessage) {
        this(errorMessage, 0);
    }

    public AIException(String errorMessage, int errorCode) {
        super(errorMessage);
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
}
