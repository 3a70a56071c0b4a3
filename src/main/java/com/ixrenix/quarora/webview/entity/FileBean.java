package com.ixrenix.quarora.webview.entity;

/**
 * 已下载到本地的页面图片：文件 id 与本地路径
 */
public class FileBean {
    private final String id;
    private final String path;

    public FileBean(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() { return id; }

    public String getPath() { return path; }
}
