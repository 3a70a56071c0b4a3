package com.ixrenix.apaas.engine.persistence.multilanguage.Internal;

/**
 * The supported languages; the int value is the position in the language picker and toString()
 * is the column name in pl_language.
 */
public enum MLanguages {
    CHINESE(0, "chinese"),
    TRADCHINESE(1, "tradchinese"),
    ENGLISH(2, "english"),
    OTHER(3, "other");

    private final int intValue;
    private final String column;

    MLanguages(int intValue, String column) {
        this.intValue = intValue;
        this.column = column;
    }

    public int getIntValue() {
        return intValue;
    }

    @Override
    public String toString() {
        return column;
    }
}
