/*
 * Java side of a native script engine. The native library is loaded once per process; openEngine
 * creates the native engine and stores its handle, which each later injection, script run and
 * global call passes back, so openEngine must come first. Annotated Java objects are cached by
 * script name and their annotated methods announced to native code; injectJSObjectCallback then
 * finds the cached method, converts FCValue arguments to the declared types and flattens the
 * return value. Scripts run from text or from a UTF-8 file.
 */
package com.ixrenix.apaas;

import android.text.TextUtils;

import com.ixrenix.databaseinspector.DatabaseInspector;
import com.ixrenix.resourceinspector.ResourceInspector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class FlyCodeEngine {

    private boolean isOpenEngine = false;
    private boolean isOpenInspector = false;

    /**
     * Keyed by the class annotation name; injecting another object with the same name replaces the
     * entry.
     */
    private Map<String, InjectJSObjectInfo> injectObjCache;

    public FlyCodeEngine() {
        injectObjCache = new HashMap<String, InjectJSObjectInfo>();
        loadEngineLibrary();
    }

    static private boolean isLibraryloaded = false;
    static void loadEngineLibrary() {
        if (isLibraryloaded) {
            return;
        }
        // Rechecked inside the lock so concurrent first calls load the library once.
        synchronized (FlyCodeEngine.class){
            if (isLibraryloaded) {
                return;
            }
            System.loadLibrary("UIFlyCodeEngine");
            isLibraryloaded = true;
        }
    }
    // 启动JavaScript引擎和脚本输出
    public void openEngine() {
        if (isOpenEngine) {
            return;
        }
        synchronized (this) {
            // The flag is rechecked under the lock so only one native engine is created.
            if (isOpenEngine) {
                return;
            }
            isOpenEngine = true;
            lAddress = bridgeNew(this);
        }
    }
    // 关闭JavaScript引擎和脚本输出
    public void closeEngine() {
        if (!isOpenEngine) {
            return;
        }
        synchronized (this) {
            if (!isOpenEngine) {
                return;
            }
            // The inspector is stopped before the native engine is deleted.
            closeInspector();
            isOpenEngine = false;
            bridgeDelete(lAddress);
        }
    }
    // 启动调试窗口
    public void openInspector() {
        // Ignored unless the engine is open.
        if (!isOpenEngine) {
            return;
        }
        isOpenInspector = true;
        FlyCodeInspector.shareInstance().start();
    }

    public void closeInspector() {
        if (!isOpenInspector) {
            return;
        }
        isOpenInspector = false;
        FlyCodeInspector.shareInstance().stop();
    }
    // 注入JavaScript对象
    public void injectJSObject(Object object) {
        Class objectClazz = object.getClass();

        String jsObjectName = "";
        Annotation[] annotations = objectClazz.getAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof FlyCodeAnnotation) {
                jsObjectName = ((FlyCodeAnnotation) annotation).name();
                break;
            }
        }
        // Without a non-empty class annotation name the object is not injected.
        if (TextUtils.isEmpty(jsObjectName)) {
            return;
        }

        Map<String, Method> cacheMethod = new HashMap();
        // getMethods covers only public methods, inherited ones included; methods sharing one
        // annotation name overwrite each other, last seen wins.
        Method[] methods = objectClazz.getMethods();
        for (Method method : methods) {
            Annotation[] methodAnnotations = method.getAnnotations();
            for (Annotation annotation : methodAnnotations) {
                if (annotation instanceof FlyCodeAnnotation) {
                    String methodName = ((FlyCodeAnnotation) annotation).name();
                    cacheMethod.put(methodName, method);
                    break;
                }
            }
        }

        InjectJSObjectInfo cache = new InjectJSObjectInfo(jsObjectName, object, cacheMethod);
        injectObjCache.put(jsObjectName, cache);

        Set<String> keys = cacheMethod.keySet();
        // Native code learns only the annotation names, which are also the lookup keys for the
        // callback.
        bridgeInjectJSObject(lAddress, jsObjectName, keys.toArray(new String[0]));
    }

    /**
     * Any failure, from a missing cache entry to an exception thrown by the method, is rethrown as
     * FlyCodeException with the cause's message when there is a cause. A non-null result comes
     * back as [tag ordinal, payload].
     */
    private Object[] injectJSObjectCallback(String jsObjectName, String methodName, Object[] params) throws Exception {
        Object o;
        try {
            InjectJSObjectInfo cache = injectObjCache.get(jsObjectName);
            Object obj = cache.getObjectInstance();

            Method method = cache.getMethodForName(methodName);
            o = method.invoke(obj, methodParamsFCValueToObject(params, cache.getMethodParamDataTypesForName(methodName)));

        } catch (Exception e) {
            String errorMsg = e.getMessage();

            if (e.getCause() != null) {
                errorMsg = e.getCause().getMessage();
            }
            throw new FlyCodeException(errorMsg,e.getCause());
        }

        if (o == null) {
            return null;
        }
        Object[] ret = new Object[1];
        ret[0] = o;
        return DataTypeDetector.detectedResult(ret);
    }

    private Object[] methodParamsFCValueToObject(Object[] params, DataType[] paramTypes) throws FlyCodeException {
        // Sized by the method's parameters: extra script arguments are ignored and missing ones
        // become null through a dummy, so a three-parameter method called with one argument gets
        // null for the last two.
        Object[] arr = new Object[paramTypes.length];

        for (int a = 0; a < paramTypes.length; a++) {
            if (a >= params.length) {
                FCValue emptyParam = FCValue.dummy();
                arr[a] = emptyParam.convertToObject(paramTypes[a]);
                continue;
            }

            FCValue oldParam = (FCValue)params[a];
            arr[a] = oldParam.convertToObjectThrowException(paramTypes[a]);
            // Converted arguments are disposed; one passed as FCValue is kept alive for the method
            // to use.
            if (paramTypes[a] != DataType.FCValue) {
                oldParam.dispose();
            }
        }
        return arr;
    }

    // 运行脚本(module 脚本内容 type 脚本文件名)
    public Object loadScript(String module, String type) throws FlyCodeException {
        return bridgeRunScript(lAddress, module, type);
    }

    public Object loadScript(String module) throws FlyCodeException {
        // The script name defaults to the current time in milliseconds plus ".js".
        return loadScript(module, String.format("%s.js", System.currentTimeMillis()));
    }

    /**
     * Returns null when the file is missing or reading it throws; the text is read as UTF-8 in
     * 4096-character chunks and run under the file's name.
     */
    public Object loadScriptFile(String path) throws FlyCodeException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        String script = null;
        try {
            FileInputStream fis = new FileInputStream(path);
            InputStreamReader isr = new InputStreamReader(fis, "utf-8");
            StringBuilder sb = new StringBuilder();
            char[] input = new char[4096];
            int n;
            while ((n = isr.read(input)) != -1) {
                sb.append(input, 0, n);
            }
            isr.close();
            fis.close();
            script = sb.toString();
        } catch (IOException e) {

        }
        if (script == null) {
            return null;
        }
        return loadScript(script,file.getName());
    }
    //调用全局方法
    public Object callGlobalMethod(String methodName, Object... params) throws FlyCodeException {
        Object[] detectedResult = null;
        // No parameters sends null in place of an argument array.
        if (params.length > 0) {
            detectedResult = DataTypeDetector.detectedResult(params);
        }

        return bridgeCallGlobalMethod(lAddress, methodName, detectedResult);
    }

    public Object callMethod() {
        // Unlike the other calls, passes no engine handle.
        return bridgeCallMethod();
    }

    public ResourceInspector resourceInspector() {
        return ResourceInspector.getInstance();
    }

    public DatabaseInspector databaseInspector() {
        return DatabaseInspector.getInstance();
    }

    // native引擎的地址
    private long lAddress;
    // 创建一个引擎
    private native long bridgeNew(FlyCodeEngine engine);
    private native void bridgeDelete(long lAddress);

    private native void bridgeInjectJSObject(long lAddress, String objName, String[] keys);

    private native Object bridgeRunScript(long lAddress, String module, String type);

    private native Object bridgeCallGlobalMethod(long lAddress, String filename, Object[] args);

    private native Object bridgeCallMethod();
}
