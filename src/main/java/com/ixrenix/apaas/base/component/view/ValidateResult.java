/*
 * Pairs a pass or fail flag with a message; right() builds a passing result with an empty message.
 */
package com.ixrenix.apaas.base.component.view;

/**
 * 验证结果
 */
public class ValidateResult {

    private boolean result;
    private String message;

    public ValidateResult(boolean result, String message) {
        this.message = message;
        this.result = result;
    }

    public boolean isTrue() {
        return result;
    }

    public String getMessage() {
        return message;
    }


    public static ValidateResult right() {
      return new ValidateResult(true, "");
    }
}
