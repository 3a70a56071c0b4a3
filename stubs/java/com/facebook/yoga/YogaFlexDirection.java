// Stand-in for com.facebook.yoga.YogaFlexDirection (Yoga layout engine, whose Maven artifact wraps a native library).
package com.facebook.yoga;

public enum YogaFlexDirection {
    COLUMN(0),
    COLUMN_REVERSE(1),
    ROW(2),
    ROW_REVERSE(3);

    private final int mIntValue;

    YogaFlexDirection(int intValue) {
        mIntValue = intValue;
    }

    public int intValue() {
        return mIntValue;
    }

    public static YogaFlexDirection fromInt(int value) {
        for (YogaFlexDirection v : values()) {
            if (v.mIntValue == value) return v;
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
