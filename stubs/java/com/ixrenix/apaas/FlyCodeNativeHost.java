// Stand-in for the JS engine inside libUIFlyCodeEngine.so: the stand-in library built from
// stubs/native/UIFlyCodeEngine.c hands every native method of FlyCodeEngine and FCValue to the
// static method of the same name here, which runs the scripts on Rhino (org.mozilla:rhino).
package com.ixrenix.apaas;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class FlyCodeNativeHost {
    private static final AtomicLong ids = new AtomicLong();
    private static final Map<Long, Scriptable> scopes = new ConcurrentHashMap<>();
    /** FCValue addresses: the script value and the scope it lives in. */
    private static final Map<Long, Object[]> values = new ConcurrentHashMap<>();

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    // ---- FlyCodeEngine ----

    static long bridgeNew(Object self, Object engine) {
        Context cx = enter();
        try {
            long id = ids.incrementAndGet();
            ScriptableObject scope = cx.initStandardObjects();
            scope.associateValue("engine", engine);
            scopes.put(id, scope);
            return id;
        } finally {
            Context.exit();
        }
    }

    static void bridgeDelete(Object self, long address) {
        scopes.remove(address);
    }

    static void bridgeInjectJSObject(Object self, long address, String objName, String[] keys) throws Exception {
        Scriptable scope = scopes.get(address);
        Object engine = ((ScriptableObject) scope).getAssociatedValue("engine");
        Method callback = FlyCodeEngine.class.getDeclaredMethod("injectJSObjectCallback", String.class, String.class, Object[].class);
        callback.setAccessible(true);
        Context cx = enter();
        try {
            Scriptable obj = cx.newObject(scope);
            for (String key : keys) {
                ScriptableObject.putProperty(obj, key, new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
                        Object[] params = new Object[args.length];
                        for (int i = 0; i < args.length; i++) params[i] = FCValue.transfer(handle(args[i], scope));
                        try {
                            Object[] ret = (Object[]) callback.invoke(engine, objName, key, params);
                            return ret == null ? Undefined.instance : toJS(cx, scope, (Integer) ret[0], ret[1]);
                        } catch (InvocationTargetException e) {
                            throw Context.throwAsScriptRuntimeEx(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw Context.throwAsScriptRuntimeEx(e);
                        }
                    }
                });
            }
            ScriptableObject.putProperty(scope, objName, obj);
        } finally {
            Context.exit();
        }
    }

    static Object bridgeRunScript(Object self, long address, String script, String name) throws FlyCodeException {
        Context cx = enter();
        try {
            return toJava(scopes.get(address), cx.evaluateString(scopes.get(address), script, name, 1, null));
        } catch (RhinoException e) {
            throw new FlyCodeException(e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    static Object bridgeCallGlobalMethod(Object self, long address, String name, Object[] args) throws FlyCodeException {
        Scriptable scope = scopes.get(address);
        Object f = ScriptableObject.getProperty(scope, name);
        if (!(f instanceof Function)) throw new FlyCodeException(name + " is not a function");
        return call(scope, (Function) f, scope, args);
    }

    static Object bridgeCallMethod(Object self) {
        return null;
    }

    // ---- FCValue ----

    private static long handle(Object v, Scriptable scope) {
        long id = ids.incrementAndGet();
        values.put(id, new Object[]{v, scope});
        return id;
    }

    private static Object v(long h) {
        Object[] e = values.get(h);
        return e == null ? Undefined.instance : e[0];
    }

    static long bridgeNewFCValue(Object self) {
        return handle(Undefined.instance, null);
    }

    static void bridgeDeleteFCValue(Object self, long h) {
        values.remove(h);
    }

    static boolean is(Object self, long h, String kind) {
        Object v = v(h);
        switch (kind) {
            case "String": return v instanceof CharSequence;
            case "Boolean": return v instanceof Boolean;
            case "Number": return v instanceof Number;
            case "Object": return v instanceof Scriptable && !(v instanceof Function);
            case "Map": return v instanceof Scriptable && !(v instanceof Function) && !(v instanceof NativeArray);
            case "Array": return v instanceof NativeArray;
            case "Undefined": return v == Undefined.instance;
            case "Null": return v == null;
            case "NullOrUndefined": return v == null || v == Undefined.instance;
            default: return v instanceof Function;
        }
    }

    static Object bridgeCallObjectFunction(Object self, long h, String name, Object[] args) throws FlyCodeException {
        Scriptable obj = (Scriptable) v(h);
        Object f = ScriptableObject.getProperty(obj, name);
        if (!(f instanceof Function)) throw new FlyCodeException(name + " is not a function");
        return call((Scriptable) values.get(h)[1], (Function) f, obj, args);
    }

    static Object bridgeCallFunction(Object self, long h, Object[] args) throws FlyCodeException {
        Object f = v(h);
        if (!(f instanceof Function)) throw new FlyCodeException("not a function");
        Scriptable scope = (Scriptable) values.get(h)[1];
        return call(scope, (Function) f, scope, args);
    }

    static long bridgeGetPropertyValue(Object self, long h, String name) {
        Object o = v(h);
        Object p = o instanceof Scriptable ? ScriptableObject.getProperty((Scriptable) o, name) : Undefined.instance;
        return handle(p == Scriptable.NOT_FOUND ? Undefined.instance : p, values.containsKey(h) ? (Scriptable) values.get(h)[1] : null);
    }

    static Object bridgeConvertToObjectA(Object self, long h) {
        return toJava(values.containsKey(h) ? (Scriptable) values.get(h)[1] : null, v(h));
    }

    static Object bridgeConvertToObject(Object self, long h, int typeId) {
        Object v = v(h);
        if (v == null || v == Undefined.instance) return null;
        Object j = bridgeConvertToObjectA(self, h);
        switch (DataType.values()[typeId]) {
            case String: return Context.toString(v);
            case Int: return (int) Context.toNumber(v);
            case Long: return (long) Context.toNumber(v);
            case Double: return Context.toNumber(v);
            case Float: return (float) Context.toNumber(v);
            case Boolean: return Context.toBoolean(v);
            case Map: return j instanceof Map ? j : null;
            case Array: return j instanceof Object[] ? j : null;
            case MapArray: return j instanceof Object[] ? Arrays.copyOf((Object[]) j, ((Object[]) j).length, Map[].class) : null;
            case List: return j instanceof Object[] ? new ArrayList<>(Arrays.asList((Object[]) j)) : null;
            default: return j;
        }
    }

    // ---- conversions ----

    private static Object call(Scriptable scope, Function f, Scriptable thisObj, Object[] detected) throws FlyCodeException {
        Context cx = enter();
        try {
            Object[] args = new Object[detected == null ? 0 : detected.length / 2];
            for (int i = 0; i < args.length; i++) args[i] = toJS(cx, scope, (Integer) detected[2 * i], detected[2 * i + 1]);
            return toJava(scope, f.call(cx, scope, thisObj, args));
        } catch (RhinoException e) {
            throw new FlyCodeException(e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    /** One value as DataTypeDetector flattens it: a DataType ordinal and its payload. */
    private static Object toJS(Context cx, Scriptable scope, int type, Object v) {
        switch (DataType.values()[type]) {
            case Null: return null;
            case Map: {
                Object[] kv = (Object[]) v;
                Scriptable o = cx.newObject(scope);
                for (int i = 0; i + 2 < kv.length; i += 3) o.put((String) kv[i], o, toJS(cx, scope, (Integer) kv[i + 1], kv[i + 2]));
                return o;
            }
            case Array: {
                Object[] a = (Object[]) v;
                Object[] items = new Object[a.length / 2];
                for (int i = 0; i < items.length; i++) items[i] = toJS(cx, scope, (Integer) a[2 * i], a[2 * i + 1]);
                return cx.newArray(scope, items);
            }
            case PureMapArray: {
                Object[] a = (Object[]) v;
                String[] keys = (String[]) a[0];
                Object[] items = new Object[a.length - 1];
                for (int i = 1; i < a.length; i++) {
                    Object[] row = (Object[]) a[i];
                    Scriptable o = cx.newObject(scope);
                    for (int k = 0; k < keys.length; k++) o.put(keys[k], o, toJS(cx, scope, (Integer) row[2 * k], row[2 * k + 1]));
                    items[i - 1] = o;
                }
                return cx.newArray(scope, items);
            }
            default:
                if (v instanceof FCValue) return v(((FCValue) v).getNativeValue());
                return Context.javaToJS(v, scope);
        }
    }

    /** A script value as Java: String, Integer/Double, Boolean, Object[], Map, FCValue for functions. */
    private static Object toJava(Scriptable scope, Object v) {
        if (v == null || v == Undefined.instance || v == Scriptable.NOT_FOUND) return null;
        if (v instanceof Wrapper) return ((Wrapper) v).unwrap();
        if (v instanceof CharSequence) return v.toString();
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (Object) (int) d : (Object) d;
        }
        if (v instanceof Function) return FCValue.transfer(handle(v, scope));
        if (v instanceof NativeArray) {
            NativeArray a = (NativeArray) v;
            Object[] out = new Object[(int) a.getLength()];
            for (int i = 0; i < out.length; i++) out[i] = toJava(scope, a.get(i, a));
            return out;
        }
        if (v instanceof Scriptable) {
            Scriptable o = (Scriptable) v;
            Map<String, Object> out = new LinkedHashMap<>();
            for (Object id : o.getIds()) out.put(String.valueOf(id), toJava(scope, id instanceof Integer ? o.get((Integer) id, o) : o.get(String.valueOf(id), o)));
            return out;
        }
        return v;
    }
}
