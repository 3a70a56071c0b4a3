package com.ixrenix.resourceinspector;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class ResourceInspector{
    String rootPath = "";
    /**
     * A single shared instance whose rootPath is set once through setDirPath and then read by the
     * static getters.
     */
    static ResourceInspector inspector = new ResourceInspector();

    public static ResourceInspector getInstance(){
        return inspector;
    }

    public static ResourceInfo[] getResourcesInfo(){
        return getInstance().findResourcePaths();
    }

    public static String getResourceContent(String path, String mime, boolean isBinary){
        return getInstance().decodeResourceContent(path, mime, isBinary);
    }

    public void setDirPath(String path){
        // Example: "/data/user/0/app/files" is stored as "/data/data/app/files". Only the first
        // occurrence is replaced.
        if (path.startsWith("/data/user/0/")){
            rootPath = path.replaceFirst("/data/user/0/","/data/data/");
        }else {
            rootPath = path;
        }
    }

    ResourceInfo[] findResourcePaths(){
        File rootFile = new File(this.rootPath);
        String[] names = rootFile.list();
        // list() gives null when the root does not exist or is not a directory, so an empty array
        // is returned.
        if (names == null) {
            names = new String[0];
        }
        ResourceInfo[] infos = new ResourceInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String url = "file://" + rootPath + "/" + name;
            infos[i] = new ResourceInfo(url);
        }
        return infos;
    }

    String decodeResourceContent(String path, String mime, boolean isBinary){
        try {
            // 去掉 "file://" 前缀
            String filePath = path.substring(7);
            File file = new File(filePath);
            InputStream fis = new FileInputStream(file);
            byte[] bytes;
            try {
                // The buffer is sized from available() and filled with a single read.
                bytes = new byte[fis.available()];
                fis.read(bytes);
            } finally {
                fis.close();
            }
            if (isBinary){
                return Base64.encodeToString(bytes, Base64.NO_WRAP);
            }else {
                if (mime.equals("application/json")) {
                    // Only non-binary JSON is parsed and printed with a 4-space indent.
                    JSONObject obj = new JSONObject(new String(bytes));
                    return obj.toString(4);//多行
                }else {
                    return new String(bytes);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, invalid JSON or a path shorter than 7
            // characters, gives an empty string.
            return "";
        }
    }
}
