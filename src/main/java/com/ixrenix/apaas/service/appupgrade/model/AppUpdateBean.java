/*
 * Holds app update metadata as private strings, including version, download URL and MD5 checksum.
 */
package com.ixrenix.apaas.service.appupgrade.model;

public class AppUpdateBean {
    private String sdk;
    private String md5;
    private String url;
    private String description;
    private String forceupdate;
    private String versioncode;
    private String versionname;
}
