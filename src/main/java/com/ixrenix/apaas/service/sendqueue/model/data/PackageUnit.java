/*
 * Value object for a package submission: image descriptors, an array of content items and a title.
 * It is built through the constructor, the static create or the Builder. Gson serializes it using
 * the field names as JSON keys, and PackageSubmitSQModel stores and restores it that way. Renaming
 * a field therefore breaks previously stored content.
 */
package com.ixrenix.apaas.service.sendqueue.model.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

@Deprecated
public class PackageUnit {

    private JsonArray contentImages;

    private JsonArray concreteContent;

    private String title;

    public PackageUnit(JsonArray contentImages, JsonArray concreteContent, String title) {
        this.contentImages = contentImages;
        this.concreteContent = concreteContent;
        this.title = title;
    }


    public JsonObject toJsonObject() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    /**
     * Instance method, so a PackageUnit is needed to call it. It uses the same field-name keys
     * that toJsonObject writes.
     */
    public PackageUnit create(String content) {
        return new Gson().fromJson(content, PackageUnit.class);
    }

    /**
     * 通过 builder 构造
     */
    public static class Builder {

        /**
         * The builder defaults the title to "", while the constructor keeps whatever title is
         * passed, even null.
         */
        String title = "";

        JsonArray images;

        JsonArray content;

        /**
         * Package-private, so outside code obtains a builder through builder().
         */
        Builder() {
        }

        /**
         * Replaces rather than appends, despite the name; a second call overwrites the first
         * array.
         */
        public Builder addContent(JsonArray content) {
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


        /**
         * Images and content may still be null here, and the send model skips null images but
         * calls toString on content.
         */
        public PackageUnit build() {
            return PackageUnit.create(images,content,title);
        }

    }

    public static Builder builder() {
        return new Builder();
    }


    public JsonArray getContentImages() {
        return contentImages;
    }

    public JsonArray getConcreteContent() {
        return concreteContent;
    }

    public String getTitle() {
        return title;
    }

    public static PackageUnit create(JsonArray contentImages, JsonArray concreteContent, String title) {
        return new PackageUnit(contentImages,concreteContent,title);
    }
}
