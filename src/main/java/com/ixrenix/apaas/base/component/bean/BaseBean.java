/*
 * Wraps one parsed JSON object, keeps it as rawValue and copies its "code" entry into a field.
 * Subclasses read their own properties through the key lookups, which supply defaults. Java
 * serialization writes code through the default mechanism and the JSON object after it as text.
 */
package com.ixrenix.apaas.base.component.bean;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;

public class BaseBean implements Serializable {
    private JsonObject rawValue;
    private String code;
    /**
     * Only code goes through defaultWriteObject. rawValue is carried separately as its JSON string
     * by writeObject and readObject, so those two methods must keep the same order.
     */
    private static final ObjectStreamField[] serialPersistentFields = {new ObjectStreamField("code", String.class)};

    public JsonObject getRawValue(){
        return this.rawValue;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(rawValue == null ? null : rawValue.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads the string written after the default fields. A null written for a missing rawValue
        // comes back as null, not as an empty object.
        String json = (String) in.readObject();
        rawValue = json == null ? null : new JsonParser().parse(json).getAsJsonObject();
    }

    public BaseBean(JsonObject jsonValue) {
        this.rawValue = jsonValue;
        // getAsString yields "" when code is absent or not a primitive, so code is never null
        // after this constructor.
        this.code = getAsString(jsonValue,"code");
    }

    protected String getJsonStr(JsonObject jsonObject, String key) {
        return getJsonString(jsonObject, key);
    }

    /**
     * A missing key gives def. With a non-null def, an empty value also gives def: {"flex":""}
     * with def "0" returns "0". A null def lets an empty value through unchanged.
     */
    protected String getJsonStr(JsonObject jsonObject, String key, String def) {
        if (jsonObject.has(key)) {
            String v = jsonObject.get(key).getAsString();
            if(def != null){
                if (TextUtils.isEmpty(v)) {
                    return def;
                }
            }
            return v;
        }
        return def;
    }

    public static String getJsonString(JsonObject jsonObject, String key) {
        // Returns null for an absent key, unlike getAsString, which returns "".
        return jsonObject.has(key) ? jsonObject.get(key).getAsString() : null;
    }


    public String getCode() {
        return code;
    }

    protected void setCode(String code) {
        this.code = code;
    }

    public String getAsString(JsonObject jsonObject,String key){
        if(jsonObject.has(key) && jsonObject.get(key).isJsonPrimitive()){
            return jsonObject.get(key).getAsString();
        }
        return "";
    }

    public JsonObject getAsObject(JsonObject jsonObject, String key){
        if(jsonObject.has(key) && jsonObject.get(key).isJsonObject()){
            return jsonObject.get(key).getAsJsonObject();
        }
        // The fresh empty object is not attached to jsonObject, so anything put into it is not
        // reflected in rawValue.
        return new JsonObject();
    }
    public JsonArray getAsArray(JsonObject jsonObject, String key){
        if(jsonObject.has(key) && jsonObject.get(key).isJsonArray()){
            return jsonObject.get(key).getAsJsonArray();
        }

        return new JsonArray();
    }
}
