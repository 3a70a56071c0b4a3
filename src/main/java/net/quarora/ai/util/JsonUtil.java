/*
 * Wraps one shared Jackson ObjectMapper to turn JSON text into maps or typed objects, and objects
 * back into JSON. The mapper is configured once, at class load, to ignore JSON fields that the
 * target class lacks, and every method uses it.
 */
package net.quarora.ai.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class JsonUtil {
    private static ObjectMapper mapper = new ObjectMapper();

    static {
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * 将JSON数据解析成Map<String, Object>
     */
    public static Map<String, Object> jsonToMap(String in) {
        try {
            // Parses the same way as toMapValObj, but failures here are wrapped in an unchecked
            // RuntimeException.
            return mapper.readValue(in, new TypeReference<Map<String, Object>>() {
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 将JSON数据解析成Map<String, String>
     */
    public static Map<String, String> toMap(String content) throws Exception {
        // Every value must bind to a String; nested objects or arrays make readValue throw.
        return mapper.readValue(content, new TypeReference<Map<String, String>>() {
        });
    }

    /**
     * 将JSON数据解析成Map<String, Object>
     */
    public static Map<String, Object> toMapValObj(String content) throws Exception {
        return mapper.readValue(content, new TypeReference<Map<String, Object>>() {
        });
    }

    /**
     * 将JSON串转换成对象
     */
    public static <T> T deserialize(String src, Class<T> type) throws Exception {
        if (src == null) {
            throw new IllegalArgumentException("src should not be null");
        }
        // Trimmed input of exactly "{}" yields null, so " {} " returns null, while "{ }" is passed
        // to Jackson and becomes an object.
        if ("{}".equals(src.trim())) {
            return null;
        }

        return mapper.readValue(src, type);
    }

    /**
     * 将对象转换成JSON格式
     */
    public static String serialize(Object obj) throws IllegalArgumentException, JsonProcessingException {
        // Null is rejected rather than written as the JSON text null.
        if (obj == null) {
            throw new IllegalArgumentException("obj should not be null");
        }
        return mapper.writeValueAsString(obj);
    }
}
