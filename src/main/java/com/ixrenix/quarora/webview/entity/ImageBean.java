package com.ixrenix.quarora.webview.entity;

/**
 * 页面内容中的图片：文件 id 与地址
 */
public class ImageBean {
    private final String id;
    private final String url;

    public ImageBean(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() { return id; }

    public String getUrl() { return url; }
}
