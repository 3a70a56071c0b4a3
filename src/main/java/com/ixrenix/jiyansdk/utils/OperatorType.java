package com.ixrenix.jiyansdk.utils;

/** The carrier of the SIM card. */
public enum OperatorType {
    UNKNOW, NOSIM, CMCC, CUCC, CTCC;

    public static String getString(OperatorType type) {
        return type == null ? UNKNOW.name() : type.name();
    }
}
