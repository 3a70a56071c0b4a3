package com.ixrenix.apaas.widget.bean;

/** A file shown in a web page: the page element's id and the file's local path. */
public class WebviewFileBean {
    private String id;
    private String path;

    public WebviewFileBean(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
