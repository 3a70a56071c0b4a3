// Stand-in for com.facebook.yoga.YogaWrap (Yoga layout engine, whose Maven artifact wraps a native library).
package com.facebook.yoga;

public enum YogaWrap {
    NO_WRAP(0),
    WRAP(1),
    WRAP_REVERSE(2);

    private final int mIntValue;

    YogaWrap(int intValue) {
        mIntValue = intValue;
    }

    public int intValue() {
        return mIntValue;
    }

    public static YogaWrap fromInt(int value) {
        for (YogaWrap v : values()) {
            if (v.mIntValue == value) return v;
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
