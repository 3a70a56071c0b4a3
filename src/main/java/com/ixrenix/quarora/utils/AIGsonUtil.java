/*
 * Converts between JSON text and Java objects with Gson: it checks whether text is valid JSON,
 * serializes objects, and binds JSON to objects, lists and maps. It can also cut out one named
 * member of a top-level JSON object and bind only that member. The gsonXxx methods use one shared
 * static Gson and return whatever Gson produces. The parser methods build a fresh JsonParser and
 * Gson for each call. They throw RuntimeException on empty text, on a JSON null or on the wrong
 * shape. The tag overloads first call getNoteJsonString to get the member's JSON text, then pass
 * it to the matching untagged parser.
 */
package com.ixrenix.quarora.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 1.列表<1>数组和字符串
 * 2.map
 * 3.json
 * 4.note节点
 */
public class AIGsonUtil {
    /**
     * Shared by the gsonXxx methods; a Gson instance is thread-safe, so this one instance can
     * serve every caller.
     */
    private static Gson gson = new Gson();

    /**
     * The private constructor leaves only the static methods usable.
     */
    private AIGsonUtil() {
    }

    public static boolean isJsonObject(String gsonStr) {
        return isGoodGson(gsonStr, JsonObject.class);
    }

    public static boolean isJsonArray(String gsonStr) {
        return isGoodGson(gsonStr, JsonArray.class);
    }


    /**
     * 判断是否能转化为指定类型
     * @param gsonStr
     * @return
     */
    public static boolean isGoodGson(String gsonStr, Class target) {
        // Null or empty text is rejected without any parsing.
        if (TextUtils.isEmpty(gsonStr)) {
            return false;
        }
        try {
            // This succeeds only if the whole string parses into target; for example "[1,2]"
            // passes for JsonArray but fails for JsonObject, and on failure the stack trace is
            // printed before false is returned.
            new Gson().fromJson(gsonStr, target);
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * 描述：bean转成json.
     *
     * @param object
     * @return
     */
    public static String gsonString(Object object) {
        String gsonString = null;
        if (gson != null) {
            // Gson writes a null object as the text "null", whereas toJsonString throws on null.
            gsonString = gson.toJson(object);
        }
        return gsonString;
    }

    /**
     * 描述：json转成bean.
     *
     * @param gsonString
     * @param cls
     * @return
     */
    public static <T> T gsonToBean(String gsonString, Class<T> cls) {
        T t = null;
        if (gson != null) {
            // Malformed JSON throws Gson's exception to the caller, while null or empty text makes
            // Gson return null.
            t = gson.fromJson(gsonString, cls);
        }
        return t;
    }

    /**
     * 描述：json转成list<>.
     *
     * @param gsonString
     * @return
     */
    public static <T> List<T> gsonToList(String gsonString, Class<T> cls) {
        List<T> list = null;
        if (gson != null) {
            // getParameterized keeps cls at runtime, so with cls Foo the text [{"a":1}] yields Foo
            // instances rather than maps.
            list = gson.fromJson(gsonString, TypeToken.getParameterized(List.class, cls).getType());
        }
        return list;
    }

    public static <T> List<T> getObjectList(String json, Class<T> cls) {
        List<T> list = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // Any parse or binding failure is printed and swallowed, and the list keeps the
            // elements bound before the failure; non-array input therefore returns an empty list.
            for (JsonElement elem : new JsonParser().parse(json).getAsJsonArray()) {
                list.add(gson.fromJson(elem, cls));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Binds each element the same way as getObjectList, but every exception reaches the caller.
     */
    public static <T> List<T> jsonToList(String jsonStr, Class<T> cls) {
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        for (JsonElement element : new JsonParser().parse(jsonStr).getAsJsonArray()) {
            list.add(gson.fromJson(element, cls));
        }
        return list;
    }

    /**
     * 描述：json转成list<map<>>.
     *
     * @param gsonString
     * @return
     */
    public static <T> List<Map<String, T>> gsonToListMaps(String gsonString) {
        List<Map<String, T>> list = null;
        if (gson != null) {
            // T is erased inside this anonymous TypeToken, so Gson reads the map values in its
            // untyped forms, for example numbers as Double and nested objects as maps.
            list = gson.fromJson(gsonString,
                    new TypeToken<List<Map<String, T>>>() {
                    }.getType());
        }
        return list;
    }

    /**
     * 描述：json转成map<>.
     *
     * @param gsonString
     * @return
     */
    public static <T> Map<String, T> gsonToMaps(String gsonString) {
        Map<String, T> map = null;
        if (gson != null) {
            // T is erased here too, so the values come back in Gson's untyped forms.
            map = gson.fromJson(gsonString, new TypeToken<Map<String, T>>() {
            }.getType());
        }
        return map;
    }

    /**
     * 提取json中的note节点
     *
     * @throws RuntimeException
     */
    public static String getNoteJsonString(String jsonStr, String tag) {
        if (TextUtils.isEmpty(jsonStr)) {
            throw new RuntimeException("json字符串");
        }
        if (TextUtils.isEmpty(tag)) {
            throw new RuntimeException("note标签不能为空");
        }
        JsonElement jsonElement = new JsonParser().parse(jsonStr);
        if (jsonElement.isJsonNull()) {
            throw new RuntimeException("得到的jsonElement对象为空");
        }
        // The top-level JSON must be an object; otherwise getAsJsonObject throws
        // IllegalStateException.
        JsonObject obj = jsonElement.getAsJsonObject();
        JsonElement result = obj.get(tag);
        // Returns the member re-serialized as JSON text; for example, tag "data" on {"data":[1,2]}
        // gives "[1,2]".
        return result.toString();
    }

    /**
     * Chains getNoteJsonString with the untagged parser, so the checks and exceptions of both
     * apply.
     */
    public static <T> List<T> parserJsonToArrayBeans(String fileString, String tag, Class<T> cls) {
        String note = getNoteJsonString(fileString, tag);
        return parserJsonToArrayBeans(note, cls);
    }


    /**
     * 解析一个数组对象集合
     */
    public static <T> List<T> parserJsonToArrayBeans(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            throw new RuntimeException("json字符串为空");
        }
        JsonElement jsonElement = new JsonParser().parse(json);
        if (jsonElement.isJsonNull()) {
            throw new RuntimeException("得到的jsonElement对象为空");
        }
        // A top-level object such as {"a":1} is rejected here, because only an array is bound
        // element by element.
        if (!jsonElement.isJsonArray()) {
            throw new RuntimeException("json字符不是一个数组对象集合");
        }
        JsonArray array = jsonElement.getAsJsonArray();
        List<T> beans = new ArrayList<>();
        for (JsonElement element : array) {
            // Each array element is bound to cls on its own, in array order.
            T t = new Gson().fromJson(element, cls);
            beans.add(t);
        }
        return beans;
    }


    /**
     * 解析一个对象
     */
    public static <T> T parserJsonToArrayBean(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            throw new RuntimeException("json字符串为空");
        }
        JsonElement jsonElement = new JsonParser().parse(json);
        if (jsonElement.isJsonNull()) {
            throw new RuntimeException("json字符串为空");
        }
        // Arrays and primitives are rejected, so only a JSON object reaches Gson binding.
        if (!jsonElement.isJsonObject()) {
            throw new RuntimeException("json不是一个对象");
        }
        return new Gson().fromJson(jsonElement, cls);
    }

    /**
     * 解析指定节点内的数据
     */
    public static <T> T parserJsonToArrayBean(String json, String tag, Class<T> cls) {
        // For example, {"user":{"id":1}} with tag "user" binds {"id":1} to cls.
        String note = getNoteJsonString(json, tag);
        return parserJsonToArrayBean(note, cls);
    }

    public static String toJsonString(Object mTempEntity) {
        // Null is rejected here, whereas gsonString returns the text "null".
        if (mTempEntity == null) {
            throw new RuntimeException("对象不能为空");
        }
        return new Gson().toJson(mTempEntity);
    }


}
