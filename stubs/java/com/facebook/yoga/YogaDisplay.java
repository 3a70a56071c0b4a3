// Stand-in for com.facebook.yoga.YogaDisplay (Yoga layout engine, whose Maven artifact wraps a native library).
package com.facebook.yoga;

public enum YogaDisplay {
    FLEX(0),
    NONE(1);

    private final int mIntValue;

    YogaDisplay(int intValue) {
        mIntValue = intValue;
    }

    public int intValue() {
        return mIntValue;
    }

    public static YogaDisplay fromInt(int value) {
        for (YogaDisplay v : values()) {
            if (v.mIntValue == value) return v;
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
