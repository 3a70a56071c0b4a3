/*
 * Contract for an item in a send queue. An item exposes a label, a reference id, a send time and
 * editable content, and it can be sent, which returns a SendMessageResult, or cancelled. Status
 * maps integer codes to queue states.
 */
package com.ixrenix.apaas.sendqueue;

public interface ISendQueueModel {

    String getLabel();

    String getRefrenceId();

    long getSendtime();

    String getContent();

    void setContent(String content);

    SendMessageResult sendMessage();

    void cancel();

    enum Status {
        Waiting(0, "待发送"),
        Sending(1, "发送中"),
        Success(2, "发送成功"),
        Failed(3, "发送失败");

        public int code;
        public String message;

        Status(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Unknown codes fall back to Waiting; for example, match(7) returns Waiting.
         */
        public static Status match(int code) {
            for (Status status : values()) {
                if (code == status.code) {
                    return status;
                }
            }
            return Waiting;
        }

        /**
         * Returns the label for a code, or an empty string when no status matches.
         */
        public static String getMessage(int code) {
            for (Status status : values()) {
                if (code == status.code)
                    return status.message;
            }
            return "";
        }
    }
}
