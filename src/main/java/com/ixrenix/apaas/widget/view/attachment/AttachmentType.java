/*
 * Maps a few MIME-style type strings to enum constants, with Unknown for anything else.
 */
package com.ixrenix.apaas.widget.view.attachment;

public enum AttachmentType {
    Png("image/png"),
    Jpg("image/jpg"),
    txt("text/txt"),
    Gif("image/gif"),
    Unknown("unknown");

    //文件类型
    public String type;

    AttachmentType(String type) {
        this.type = type;
    }

    //通过文件类型匹配对应的枚举类型
    public static AttachmentType match(String type) {
        for (AttachmentType item : AttachmentType.values()) {
            // The comparison is exact and case-sensitive, so "image/PNG" or null falls back to
            // Unknown.
            if (item.type.equals(type)) {
                return item;
            }
        }
        return Unknown;
    }
}
