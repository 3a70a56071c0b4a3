/*
 * Value object for a single dynamic form submission: two header codes that pick the remote model,
 * an optional image array, the form JSON, a title and optional trace attributes.
 * SingleSubmitSQModel serializes it with Gson into its persisted content and parses it back on
 * restore. The field names are therefore the stored JSON keys. The Builder takes both codes up
 * front and fills the rest, defaulting the title to "".
 */
package com.ixrenix.apaas.service.sendqueue.model.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

@Deprecated
public class SingleUnit {
    String headerModelCode;
    String headerLogicCode;
    JsonObject concreteContent;
    JsonArray contentImages;
    String title;
    /**
     * A raw Map. After a Gson round trip it comes back as Gson's own map type, with numbers read
     * as Double. The trace attributes on a restored model may therefore differ in type from the
     * originals.
     */
    Map traceParam;


    /**
     * Parameter order puts images before content. Callers passing two nulls or swapped values get
     * no compile-time help, since the types differ only by JsonArray and JsonObject.
     */
    public SingleUnit(String headerModelCode, String headerLogicCode,JsonArray contentImages,JsonObject concreteContent,String title,Map traceParam) {
        this.headerModelCode = headerModelCode;
        this.headerLogicCode = headerLogicCode;
        this.concreteContent = concreteContent;
        this.contentImages = contentImages;
        this.title = title;
        this.traceParam = traceParam;
    }

    public JsonObject toJsonObject() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    /**
     * Instance method that ignores this, and returns a new unit parsed from the field-name keys.
     */
    public SingleUnit createFromJson(String content) {
        return new Gson().fromJson(content, SingleUnit.class);
    }



    public static Builder builder(String headerModelCode, String headerLogicCode) {
        return new Builder(headerModelCode,headerLogicCode);
    }

    public JsonArray getContentImages() {
        return contentImages;
    }

    public JsonObject getConcreteContent() {
        return concreteContent;
    }

    public String getHeaderModelCode() {
        return headerModelCode;
    }

    public String getTitle() {
        return title;
    }

    public String getHeaderLogicCode() {
        return headerLogicCode;
    }

    public Map getTraceParam() {
        return traceParam;
    }

    /**
     * Builder创建
     */
    public static class Builder {
        String modelCode;
        String logicCode;
        JsonObject content;

        /**
         * Defaults to "" so getLabel returns an empty label rather than null when no title is set.
         */
        String title = "";

        JsonArray images;

        Map traceParam;

        /**
         * Package-private; external callers must use SingleUnit.builder, which makes both codes
         * mandatory arguments.
         */
        Builder(String modelCode, String logicCode) {
            this.modelCode = modelCode;
            this.logicCode = logicCode;
        }

        /**
         * Overwrites any earlier content, and so does addImages.
         */
        public Builder addContent(JsonObject content) {
            this.content = content;
            return this;
        }

        public Builder addImages(JsonArray images) {
            this.images = images;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTrace(Map traceParam) {
            this.traceParam = traceParam;
            return this;
        }


        /**
         * Does no validation. A null content reaches the submit call as is, while null images are
         * skipped by the send model.
         */
        public SingleUnit build() {
            return SingleUnit.create(modelCode,logicCode,images,content,title,traceParam);
        }

    }

    /**
     * Same parameter order as the constructor, images then content, to which it delegates
     * unchanged.
     */
    public static SingleUnit create(String modelCode, String logicCode, JsonArray images, JsonObject content,
                                    String title,Map traceParam) {
        return new SingleUnit(modelCode,logicCode,images,content,title,traceParam);
    }
}
