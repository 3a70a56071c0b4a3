/*
 * Converts engine FCValue values into JSON text and into plain Java strings, lists and maps.
 * toJSONString picks an encoding from the value's kind. fcValue2HashMap and fcValue2Object then
 * parse that text back with Gson into a JsonObject or JsonElement. jsonObject2HashMap flattens one
 * level into string values, and jsonElement2Object walks the tree recursively. Both helpers turn a
 * JSON null into an empty string rather than a Java null.
 */
package com.ixrenix.apaas.engine.uiflycode;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.FCValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Compatibility {

    /**
     * Strings are returned raw, not quoted. Booleans become "1" or "0". Every number goes through
     * double, so an integer 3 comes out as "3.0". Any kind not matched here yields "".
     */
    private static String toJSONString(FCValue value) {
        if (value.isStringValue()) {
            return value.toStringValue();
        }
        if (value.isBooleanValue()) {
            return value.toBooleanValue() ? "1" : "0";
        }
        if (value.isNumberValue()) {
            return String.valueOf(value.toDoubleValue());
        }
        if (value.isArrayValue()) {
            Object[] objs = value.toArayValue();
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Without this setting Gson throws IllegalArgumentException on NaN or Infinity inside
            // an array or map; with it they are written out as NaN and Infinity.
            gsonBuilder.serializeSpecialFloatingPointValues();
            Gson gson = gsonBuilder.create();
            return gson.toJson(objs);
        }
        if (value.isMapValue()) {
            Map mapData = value.toMapValue();
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.serializeSpecialFloatingPointValues();
            Gson gson = gsonBuilder.create();
            return gson.toJson(mapData);
        }
        return "";
    }

    /**
     * Non-FCValue input goes through a default Gson, so a Java null yields the text "null" and NaN
     * or Infinity would throw.
     */
    public static String toJSONString(Object value) {
        if (value instanceof FCValue) {
            final FCValue fcValue = (FCValue) value;
            return toJSONString(fcValue);
        } else {
            Gson gson = new Gson();
            return gson.toJson(value);
        }
    }

    /**
     * Only a map-kind value serializes to a JSON object here. Its nested objects and arrays end up
     * as their compact JSON text in the returned map.
     */
    public static HashMap<String, String> fcValue2HashMap(FCValue fcValue) {
        String json = toJSONString(fcValue);
        Gson gson = new GsonBuilder().create();
        return jsonObject2HashMap(gson.fromJson(json, JsonObject.class));
    }

    /**
     * Flattens one level: null becomes "", a nested object or array becomes its JSON text, and a
     * primitive becomes getAsString. For example, a number parsed from "2.0" stays "2.0".
     */
    public static HashMap<String, String> jsonObject2HashMap(JsonObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> jsonElementEntry : jsonObject.entrySet()) {
            String key = jsonElementEntry.getKey();
            JsonElement element = jsonElementEntry.getValue();
            if (element.isJsonNull()) {
                map.put(key, "");
                continue;
            }

            if (element.isJsonObject()) {
                String value = element.getAsJsonObject().toString();
                if (key.equals("__pageindex") && value.equals("")) {
                    value = "0";
                }

                map.put(key, value);
                continue;
            }

            if(element.isJsonArray()) {
                String value = element.getAsJsonArray().toString();
                if (key.equals("__pageindex") && value.equals("")) {
                    value = "0";
                }

                map.put(key, value);
                continue;
            }

            String value = element.getAsString();
            // An empty string under the key __pageindex is stored as "0"; any other key keeps ""
            // as is.
            if (key.equals("__pageindex") && value.equals("")) {
                value = "0";
            }

            map.put(key, value);
        }
        return map;
    }

    /**
     * Null, undefined and string values return early without any JSON round trip. Text that is
     * empty or exactly "[null]" (an array holding only null) also maps to "". Example: boolean
     * true serializes to "1", parses as the number primitive 1, and comes back as the string "1".
     */
    public static Object fcValue2Object(FCValue fcValue) {
        if ((fcValue == null) || (fcValue.isNullOrUndefined())) {
            return "";
        }
        if (fcValue.isStringValue()) {
            return fcValue.toStringValue();
        }
        String json = toJSONString(fcValue);
        if (TextUtils.isEmpty(json) || "[null]".equals(json)) {
            return "";
        }
        Gson gson = new GsonBuilder().create();
        JsonElement jsonElement = gson.fromJson(json, JsonElement.class);
        return jsonElement2Object(gson, jsonElement);
    }

    /**
     * Arrays become ArrayLists in element order, and objects become HashMaps, which lose key
     * order. Null becomes "". Every other primitive becomes a string via getAsString, so 2.5 comes
     * back as "2.5" and true as "true".
     */
    public static Object jsonElement2Object(Gson gson, JsonElement jsonElement) {
        if (jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            List<Object> list = new ArrayList<>();
            for (JsonElement t : jsonArray) {
                Object element = jsonElement2Object(gson, t);
                list.add(element);
            }
            return list;
        } else if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            Map<String, Object> hashMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> jsonElementEntry : jsonObject.entrySet()) {
                hashMap.put(jsonElementEntry.getKey(), jsonElement2Object(gson, jsonElementEntry.getValue()));
            }
            return hashMap;
        } else {
            if (jsonElement.isJsonNull()) {
                return "";
            }
            return jsonElement.getAsString();
        }
    }
}
