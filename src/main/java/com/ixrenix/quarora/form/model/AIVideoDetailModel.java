/*
 * Holds a single detail string for an AI video, with no parsing of its own.
 */
package com.ixrenix.quarora.form.model;

public class AIVideoDetailModel {

    public String detail;
}
