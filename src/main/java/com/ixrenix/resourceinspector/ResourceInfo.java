/*
 * Wraps a file URL and works out its MIME type once, when constructed, from the path's extension
 * through the platform MimeTypeMap, forcing fixed types for js, json and txt.
 */
package com.ixrenix.resourceinspector;

import android.webkit.MimeTypeMap;

public class ResourceInfo {
    String path;//路径
    String mime = "";

    public ResourceInfo(String path) {
        this.path = path;
        mime = getMimeType(path);
    }

    public String getPath(){
        return path;
    }
    public String getMime() {
        return mime;
    }

    private static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);

        if (!extension.isEmpty()) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(extension);
            // The switch runs after the map lookup, so "a.js" always gives "text/javascript".
            // Other extensions return the map's answer, which can be null.
            switch (extension) {
                case "js":
                    return "text/javascript";
                case "json":
                    return "application/json";
                case "txt":
                    return "text/plain";
            }
            return type;
        }
        return "";
    }

}
