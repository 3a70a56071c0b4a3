// Stand-in for com.facebook.yoga.YogaJustify (Yoga layout engine, whose Maven artifact wraps a native library).
package com.facebook.yoga;

public enum YogaJustify {
    FLEX_START(0),
    CENTER(1),
    FLEX_END(2),
    SPACE_BETWEEN(3),
    SPACE_AROUND(4),
    SPACE_EVENLY(5);

    private final int mIntValue;

    YogaJustify(int intValue) {
        mIntValue = intValue;
    }

    public int intValue() {
        return mIntValue;
    }

    public static YogaJustify fromInt(int value) {
        for (YogaJustify v : values()) {
            if (v.mIntValue == value) return v;
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
