// One file to download for an interface: file name, model name, url, target folder, type, MD5, sizes and state (0 downloading, 1 done, -1 failed).
package com.ixrenix.enginesdk.model;

public class InterfaceDownInfo {
    private String name;
    private String modelName;
    private String url;
    private String dir;
    private int type;
    private String secret;
    private long fileSize;
    private long downSize;
    private int downStatus;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getModelName() { return modelName; }
    public void setModelName(String modelName) { this.modelName = modelName; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDir() { return dir; }
    public void setDir(String dir) { this.dir = dir; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getSecret() { return secret; }
    public void setSecret(String secret) { this.secret = secret; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public long getDownSize() { return downSize; }
    public void setDownSize(long downSize) { this.downSize = downSize; }
    public int getDownStatus() { return downStatus; }
    public void setDownStatus(int downStatus) { this.downStatus = downStatus; }
}
