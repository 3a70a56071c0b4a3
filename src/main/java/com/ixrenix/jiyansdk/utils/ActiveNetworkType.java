package com.ixrenix.jiyansdk.utils;

/** The networks in use: none known, Wi-Fi, mobile data, or both. */
public enum ActiveNetworkType {
    UNKNOW, WIFI, MOBILE, MOBILEWIFI
}
