/*
 * Holds one Java object exposed to script, together with its methods keyed by name, and works out
 * on demand which DataType each method returns and takes. The return-type and parameter-type
 * lookups share one pattern: create the cache map on first use, return a stored entry if the name
 * was seen before, otherwise reflect on the Method, classify each Class through getDataType and
 * store the result. Because entries are stored per name, the reflection and string matching for a
 * method happen only once.
 */
package com.ixrenix.apaas;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class InjectJSObjectInfo {
    private String objectName;
    private Object objectInstance;
    private Map<String, Method> methodInfos;
    
    /**
     * Both caches start null and are created by the first lookup that needs them, and are then
     * filled one method name at a time.
     */
    private Map<String, DataType> methodRetDataTypes;
    private Map<String, DataType[]> methodParamDataTypes;
    
    InjectJSObjectInfo(String name, Object object, Map<String, Method> methods) {
        objectName = name;
        objectInstance = object;
        methodInfos = methods;
    }
    
    Object getObjectInstance() {
        return objectInstance;
    }
    
    Method getMethodForName(String name) {
        return methodInfos.get(name);
    }
    
    DataType getMethodRetDataTypeForName(String name) {
        if (methodRetDataTypes == null) {
            methodRetDataTypes = new HashMap<>();
        }
        DataType dataType = methodRetDataTypes.get(name);
        if (dataType != null) return dataType;
        Method method = getMethodForName(name);
        // The name must be a key of methodInfos; for any other name method is null and this call
        // throws NullPointerException before anything is cached.
        dataType = getDataType(method.getReturnType());
        methodRetDataTypes.put(name, dataType);
        return dataType;
    }
    
    DataType[] getMethodParamDataTypesForName(String name) {
        if (methodParamDataTypes == null) {
            methodParamDataTypes = new HashMap<>();
        }
        DataType[] types = methodParamDataTypes.get(name);
        // The stored array itself is returned, not a copy, so a caller that writes into it changes
        // what later lookups for the same name return.
        if (types != null) return types;
        Method method = getMethodForName(name);
        Class<?>[] classes = method.getParameterTypes();
        int len = Array.getLength(classes);
        types = new DataType[len];
        for (int i = 0; i < classes.length; i++) {
            types[i] = getDataType(classes[i]);
        }
        methodParamDataTypes.put(name, types);
        return types;
    }
    
    /**
     * Classifies by exact class-name string, so primitives and their wrappers share a value:
     * int.class ("int") and Integer.class ("java.lang.Integer") both give Int. Subtypes not named
     * here, such as "java.util.LinkedHashMap", fall through to Unknown.
     */
    private DataType getDataType(Class<?> clazz) {
        String typeName = clazz.getName();
        if (typeName.equals("java.lang.Object")) {
            return DataType.Object;
        } else if ((typeName.equals("void")) || (typeName.equals("java.lang.Void"))) {
            return DataType.Void;
        } else if ((typeName.equals("int")) || (typeName.equals("java.lang.Integer"))) {
            return DataType.Int;
        } else if ((typeName.equals("long")) || (typeName.equals("java.lang.Long"))) {
            return DataType.Long;
        } else if ((typeName.equals("float")) || (typeName.equals("java.lang.Float"))) {
            return DataType.Float;
        } else if ((typeName.equals("double")) || (typeName.equals("java.lang.Double"))) {
            return DataType.Double;
        } else if ((typeName.equals("boolean")) || (typeName.equals("java.lang.Boolean"))) {
            return DataType.Boolean;
        } else if (typeName.equals("java.lang.String")) {
            return DataType.String;
        } else if (typeName.equals("java.util.Map") ||
                   typeName.equals("java.util.HashMap")) {
            return DataType.Map;
        } else if (typeName.substring(0, 1).equals("[")) {
            if (typeName.equals("[Ljava.util.Map;")) {
                return DataType.MapArray;
            } else {
                return DataType.Array;
            }
        } else if (typeName.equals("java.util.List") ||
                   typeName.equals("java.util.ArrayList")) {
            return DataType.List;
        } else if (typeName.equals("com.ixrenix.apaas.FCValue")) {
            return DataType.FCValue;
        } else {
            return DataType.Unknown;
        }
    }
}
