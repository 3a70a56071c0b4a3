/*
 * Holds rich-text editor data. The body, the images and a variable-source list arrive through Gson
 * under their @Expose names, with the list read from "varsourcemap". The unexposed fields
 * (variable source, screenshot, webview images and timestamps) are set only through setters. The
 * lookup methods walk the variable-source list to turn an object key and a field label into an
 * object name and field name.
 */
package com.ixrenix.apaas.widget.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixrenix.apaas.photolib.core.ImageUri;

import java.util.ArrayList;
import java.util.List;

public class RichTextEditorVMData {
    @Expose
    private String body;
    @Expose
    private List<Image> images;
    public class Image{
        public String src;
        public String pixel;
        public String ref;
        public String alt;
    }
    @Expose
    @SerializedName("varsourcemap")
    private List<VarSourceMap> varSourceMapList;
    /**
     * One "varsourcemap" entry: an object's label, type and name plus its fields.
     */
    public class VarSourceMap{
        public   String objlabel;
        public String objtype;
        public String objname;
        public List<Field> fields;

    }
    public class Field{
        public String label;
        public String type;
        public String name;
    }
    /**
     * Lookup result pairing an entry's objname with the matched field's name.
     */
    public class Custom{
        public String objname;
        public String  fieldname;
    }
    private String varsource;
    private ImageUri screenShotUri;
    private List<WebviewImageUri> imageUris=new ArrayList<WebviewImageUri>();//富文本编辑器webview中的图片列表
    private String lastGenScreenShotTime;//富文本截图时间
    private String lastDataUpdateTime;//富文本上次数据更新时间
    public String getBody(){
        return body;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Scans entries in order for an objtype equal to varObjType, then scans their fields for a
     * label equal to varFieldLabel, and returns the first hit as a new Custom. E.g. type "A" with
     * objname "a1" and a field labelled "Name" and named "n" gives a1/n. A type match with no
     * matching field is passed over and the scan goes on. A null or empty list, or no hit, gives
     * null; varObjType must be non-null.
     */
    public Custom getCustom(String varObjType,String varFieldLabel){
        if (varSourceMapList==null||varSourceMapList.size()<=0){
            return null;
        }
        for (VarSourceMap sourceMap : varSourceMapList) {
            if (varObjType.equals(sourceMap.objtype)){
                if (sourceMap.fields!=null&& sourceMap.fields.size()>0){
                    for (Field field : sourceMap.fields) {
                        if (varFieldLabel.equals(field.label)){
                            Custom custom = new Custom();
                            custom.objname = sourceMap.objname;
                            custom.fieldname = field.name;
                            return custom;
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * Same search as getCustom but keyed by objlabel instead of objtype; a null varObjLabel
     * returns null, while varFieldLabel must be non-null.
     */
    public Custom getCustomArray(String varObjLabel,String varFieldLabel){
        if (varObjLabel==null) return null;
        if (varSourceMapList==null||varSourceMapList.size()<=0){
            return null;
        }
        for (VarSourceMap sourceMap : varSourceMapList) {
            if (varObjLabel.equals(sourceMap.objlabel)){
                if (sourceMap.fields!=null&& sourceMap.fields.size()>0){
                    for (Field field : sourceMap.fields) {
                        if (varFieldLabel.equals(field.label)){
                            Custom custom = new Custom();
                            custom.objname = sourceMap.objname;
                            custom.fieldname = field.name;
                            return custom;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose objlabel equals ObjLabel, with all its fields; ObjLabel must
     * be non-null.
     */
    public VarSourceMap getSourcMapByObjLabel(String ObjLabel){
        if (varSourceMapList==null||varSourceMapList.size()<=0){
            return null;
        }
        for (VarSourceMap sourceMap : varSourceMapList) {
            if (ObjLabel.equals(sourceMap.objlabel)){
                return sourceMap;
            }
        }
        return null;
    }

    public void setVarsource(String varsource) {
        this.varsource = varsource;
    }

    public String getVarsource() {
        // A null varsource is returned as "".
        return TextUtils.isEmpty(varsource)?"":varsource;
    }

    public void setScreenShotUri(ImageUri screenShotUri) {
        this.screenShotUri = screenShotUri;
    }

    public ImageUri getScreenShotUri() {
        return screenShotUri;
    }

    public void setImageUris(List<WebviewImageUri> imageUris) {
        this.imageUris = imageUris;
    }

    public List<WebviewImageUri> getImageUris() {
        return imageUris;
    }

    public void setLastGenScreenShotTime(String lastGenScreenShotTime) {
        this.lastGenScreenShotTime = lastGenScreenShotTime;
    }

    public String getLastGenScreenShotTime() {
        return lastGenScreenShotTime;
    }

    public void setLastDataUpdateTime(String lastDataUpdateTime) {
        this.lastDataUpdateTime = lastDataUpdateTime;
    }

    public String getLastDataUpdateTime() {
        return lastDataUpdateTime;
    }
}
