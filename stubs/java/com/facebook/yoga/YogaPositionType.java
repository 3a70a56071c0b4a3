// Stand-in for com.facebook.yoga.YogaPositionType (Yoga layout engine, whose Maven artifact wraps a native library).
package com.facebook.yoga;

public enum YogaPositionType {
    RELATIVE(0),
    ABSOLUTE(1);

    private final int mIntValue;

    YogaPositionType(int intValue) {
        mIntValue = intValue;
    }

    public int intValue() {
        return mIntValue;
    }

    public static YogaPositionType fromInt(int value) {
        for (YogaPositionType v : values()) {
            if (v.mIntValue == value) return v;
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
