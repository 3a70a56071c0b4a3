// One interface that the tenant has opened: its type, where it runs (sendType 1 server, 2 on device) and its model file (url, size, MD5 in secret).
package com.ixrenix.enginesdk.model;

public class InterfaceInfoResponse {
    private int interfaceType;
    private int sendType;
    private String mapFile;
    private long fileSize;
    private String secret;

    public int getInterfaceType() { return interfaceType; }
    public void setInterfaceType(int interfaceType) { this.interfaceType = interfaceType; }
    public int getSendType() { return sendType; }
    public String getMapFile() { return mapFile; }
    public void setMapFile(String mapFile) { this.mapFile = mapFile; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public String getSecret() { return secret; }
}
