/*
 * Plain holder for one display rule of a table column: the column index and column id it applies
 * to, the rule text, a color value and a decimal-digit setting. Every field is a String with a
 * getter and setter, and none is validated or defaulted, so an unset field reads back as null.
 */
package com.ixrenix.apaas.widget.table.model;

public class Rules {
    //规则对应列index
    private String index;
    //规则
    private String rule;
    //颜色值
    private String color;

    /**
     * Decimal digits are stored as text, not as a number, so any numeric use needs a parse that
     * can fail on empty or non-numeric input.
     */
    private String decimaldigits;
    //列id
    private String columnitemcode;

    public void setIndex(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getRule() {
        return rule;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setDecimaldigits(String decimaldigits) {
        this.decimaldigits = decimaldigits;
    }

    public String getDecimaldigits() {
        return decimaldigits;
    }

    public void setColumnitemcode(String columnitemcode) {
        this.columnitemcode = columnitemcode;
    }

    public String getColumnitemcode() {
        return columnitemcode;
    }
}
