/*
 * Gives scripts database access: inserting, updating, replacing and deleting rows described as
 * maps, and running SQL queries with named parameters, plus logging and time helpers. Each row map
 * names its table in the "__metaname" entry; the private mutators copy the map, strip that entry,
 * log the SQL text through SqlLogger and hand the rest to a FlyCodeOperation created in the
 * constructor rather than to the base class operation. query substitutes :name placeholders from
 * the configuration's "params" map and stamps the table name back onto every result row. When the
 * current thread carries a TraceParam, query and each row mutation are wrapped in a SpanProbe that
 * records inputs, SQL and outcome.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.js.flyuicode.EngineFlyCodeOperation;
import com.ixrenix.apaas.engine.monitor.SqlLogger;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.FlyCodeOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.servicese.flyeye.extension.SpanProbeKt;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode;
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FlyCodeAnnotation(name = "DBImp")
public class DBImp extends UIFlyCodeObject {

    private static final String TAG = "DBImp";
    private static final String META_NAME = "__metaname";
    /**
     * Backend for every database, id, error and time call in this class; set once in the
     * constructor.
     */
    private FlyCodeOperation flyCodeOperation;

    public DBImp(UIFlyCodeObjectCallback iUIFlyCodeObjectCallback) {
        super(iUIFlyCodeObjectCallback);
        flyCodeOperation = new EngineFlyCodeOperation();
    }

    @FlyCodeAnnotation(name = "insertMap")
    public void insertMap(Map map) throws Exception {
        insertObject(map);
    }

    @FlyCodeAnnotation(name = "insertList")
    public void insertList(Map[] maps) throws Exception {
        // A null array is a no-op; otherwise maps are inserted one at a time in array order, and
        // the first exception stops the loop and propagates after earlier maps have already been
        // handed to insertObject.
        if (null == maps) {
            return;
        }
        for (Map map : maps) {
            insertObject(map);
        }
    }

    @FlyCodeAnnotation(name = "updateMap")
    public void updateMap(Map map, List<String> networkUpdateColumns) throws Exception {
        updateObject(map);
    }

    @FlyCodeAnnotation(name = "updateList")
    public void updateList(Map[] maps, List<String> networkUpdateColumns) throws Exception {
        if (null == maps) {
            return;
        }
        for (Map map : maps) {
            updateObject(map);
        }
    }

    @FlyCodeAnnotation(name = "onlySaveMap")
    public void onlySaveMap(Map map) throws Exception {
        replaceObject(map);
    }

    @FlyCodeAnnotation(name = "saveMap")
    public void saveMap(Map map, List<String> networkUpdateColumns) throws Exception {
        replaceObject(map);
    }

    @FlyCodeAnnotation(name = "deleteMap")
    public void deleteMap(Map map) throws Exception {
        deleteObject(map);
    }

    @FlyCodeAnnotation(name = "deleteList")
    public void deleteList(Map[] maps) throws Exception {
        if (null == maps) {
            return;
        }
        for (Map map : maps) {
            deleteObject(map);
        }
    }

    @FlyCodeAnnotation(name = "query")
    public List query(Map figuration, String sql) throws Exception {

        // Null unless the thread carries a TraceParam, which is why every later span call is
        // guarded.
        SpanProbe span = getSpan("query");


        // figuration must be non-null and its "params" entry, if present, must be a HashMap, or
        // the cast throws ClassCastException.
        HashMap params = (HashMap) figuration.get("params");
        String metaName = (String) figuration.get(META_NAME);
        metaName = metaName == null ? "" : metaName;
        Gson gson = new Gson();


        // Params are serialised to JSON so that replaceNameSpaceString can tell arrays, nested
        // objects and scalar values apart.
        String jsonStr = gson.toJson(params);


        String formatSql = replaceNameSpaceString(jsonStr, sql);


        List result = new ArrayList();
        if (span != null) {
            span.setAttribute("param", figuration);
            span.setAttribute("sql", formatSql);
        }
        try {
            // Stamping each row with the query's __metaname lets a row be passed straight back to
            // saveMap, updateMap or deleteMap, which read that entry as the table name.
            result = flyCodeOperation.exeSql(formatSql);
            // 执行查询后，会对结果集进行__metaname 重写
            for (Object o : result) {
                ((Map<String, String>) o).put(META_NAME, metaName);
            }
            if (span != null) {
                span.setAttribute("result", result);
                span.setStatus(StatusCode.OK);
            }
        } catch (Exception e) {
            if (span != null) {
                SpanProbeKt.printStackTraceAndLog(span, e);
            }
            // Rethrown after the span records it, so the script still sees the failure.
            throw e;
        } finally {
            // Runs on success and failure alike, so the substituted SQL is logged even when exeSql
            // throws.
            SqlLogger.INSTANCE.log(formatSql);
            if (span != null) {
                span.end();
            }
        }
        return result;
    }

    @FlyCodeAnnotation(name = "genId")
    public String genId() {
        // Concatenation with "" turns whatever getUniversalUniqueId returns into its string form.
        return "" + flyCodeOperation.getUniversalUniqueId();
    }

    @FlyCodeAnnotation(name = "error")
    public void error(String msg) {
        Log.e(TAG, msg);
        flyCodeOperation.showJsError(msg);
    }

    @FlyCodeAnnotation(name = "logError")
    public void logError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.e(TAG, msg);
        }
    }

    @FlyCodeAnnotation(name = "getRealTime")
    public Long getRealTime() {
        // getTrueTime must return a plain decimal number, otherwise Long.parseLong throws
        // NumberFormatException.
        return Long.parseLong(flyCodeOperation.getTrueTime());
    }

    @FlyCodeAnnotation(name = "formatByTemplate")
    public String formatByTemplate(String timeStamp, String format) {
        SimpleDateFormat sdf = null;
        // A null or empty format falls back to "yyyy-MM-dd HH:mm:ss"; SimpleDateFormat formats in
        // the device's default time zone.
        if (format == null || TextUtils.isEmpty(format)) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            sdf = new SimpleDateFormat(format.toString());
        }
        // timeStamp is read as milliseconds since the epoch and must be a decimal integer string,
        // e.g. "1500" is one and a half seconds after it.
        Date date = new Date(Long.parseLong(timeStamp));
        return sdf.format(date);
    }

    @FlyCodeAnnotation(name = "logMap")
    public void logMap(Map map) {
        JsonObject jsonObject = map2JsonObject(map);
        Log.d(TAG, jsonObject.toString());
    }

    @FlyCodeAnnotation(name = "logList")
    public void logList(Map[] maps) {
        if (null == maps) {
            return;
        }
        JsonArray jsonArray = list2JsonArray(maps);
        Log.d(TAG, jsonArray.toString());
    }

    private JsonArray list2JsonArray(Map[] maps) {
        JsonArray exeToArray = new JsonArray();
        for (Map map : maps) {
            JsonObject jsonObject = map2JsonObject(map);
            exeToArray.add(jsonObject);
        }
        return exeToArray;
    }

    private JsonObject map2JsonObject(Map map) {
        JsonObject jsonObject = new JsonObject();
        Set set = (Set) map.keySet();
        for (Object o : set) {
            Log.d(TAG, "insert map : key " + (String) o + "-" + map.get(o));
            // Every value is stored as a string via "" + value, so 5 becomes "5" and a null value
            // becomes "null"; keys are cast to String, so a non-string key throws
            // ClassCastException.
            jsonObject.addProperty((String) o, "" + map.get(o));
        }
        return jsonObject;
    }

    /**
     * 命名空间填写避免覆盖，规则要求：sql中的动态参数必须为命名空间 ：
     * 正则表达式或者手写sql组合
     */
    private String replaceNameSpaceString(String jsonStr, String sql) {
        Gson gson = new GsonBuilder().create();
        // Parsing the JSON back gives the JSON kind of each parameter value, which decides how it
        // is quoted below.
        JsonObject jsonObject = gson.fromJson(jsonStr, JsonObject.class);
        for (String tempKey : jsonObject.keySet()) {
            JsonElement element = jsonObject.get(tempKey);
            if (element.isJsonArray()) {

            } else if (element.isJsonObject()) {

            } else {
                int length = jsonObject.get(tempKey).getAsString().length();
                if (length <= 12 && length > 13) {
                    Log.d(TAG, "incredible error happen - js more than 100 parameters!");
                }
            }
        }
        Map<String, String> replacements = new LinkedHashMap<>();
        for (Iterator<String> iterator = jsonObject.keySet().iterator(); iterator.hasNext(); ) {
            String tempKey = iterator.next();
            JsonElement element = jsonObject.get(tempKey);
            // An array becomes a comma-separated list of single-quoted values with embedded single
            // quotes doubled, e.g. ["a","o'k"] gives 'a','o''k'.
            if (element.isJsonArray()) {
                JsonArray arrays = element.getAsJsonArray();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < arrays.size(); i++) {
                    JsonElement jsonElement = arrays.get(i);
                    sb.append("'");
                    sb.append(jsonElement.getAsString().replace("'", "''"));
                    sb.append("'");
                    if (i != arrays.size() - 1) {
                        sb.append(",");
                    }
                }
                replacements.put(tempKey, sb.toString());
            } else if (element.isJsonObject()) {
                // Nested objects get no replacement, so a :key that refers to one is left in the
                // SQL unchanged.
                continue;
            } else {
                // Scalars are wrapped in double quotes with inner double quotes doubled, e.g. 42
                // becomes "42" and ab"c becomes "ab""c".
                String replaceName = "\"" + element.getAsString().replace("\"", "\"\"") + "\"";
                replacements.put(tempKey, replaceName);
            }
        }
        // Longer keys first, so a short key that is a prefix of a longer one does not clobber it
        List<String> keys = new ArrayList<>(replacements.keySet());
        Collections.sort(keys, (a, b) -> b.length() - a.length());
        // Single pass over the sql text, so substituted values are never scanned again
        StringBuilder out = new StringBuilder();
        int pos = 0;
        while (pos < sql.length()) {
            char c = sql.charAt(pos);
            if (c == ':') {
                String matched = null;
                for (String key : keys) {
                    // Matching is by prefix only: with keys "id" and "idx", :idx takes the idx
                    // value, but :ids with only "id" present becomes the id value followed by s; a
                    // colon followed by no known key is copied as is.
                    if (sql.startsWith(key, pos + 1)) {
                        matched = key;
                        break;
                    }
                }
                if (matched != null) {
                    out.append(replacements.get(matched));
                    // Skips the colon plus the key, e.g. 4 characters for :idx.
                    pos += matched.length() + 1;
                    continue;
                }
            }
            out.append(c);
            pos++;
        }
        sql = out.toString();
        Log.d(TAG, "execute sql - " + sql);
        return sql;
    }

    private void replaceObject(Map map) throws Exception {
        SpanProbe span = getSpan("replaceObject");

        // Working on a copy keeps the caller's map, and so the span's "param" attribute, intact
        // with its __metaname entry.
        Map data = new LinkedHashMap(map);
        //获取表名
        Object objMetaName = data.get(META_NAME);
        // A missing or non-string __metaname becomes an empty table name rather than an exception.
        String metaName = objMetaName instanceof String ? (String) objMetaName : "";
        // 去掉__metaname
        data.remove(META_NAME);


        // Only this path passes true to logInsertSql; insertObject and updateObject pass false.
        String sqlStr = SqlLogger.INSTANCE.logInsertSql(metaName, data, true);
        if (span != null) {
            span.setAttribute("param", map);
            span.setAttribute("sql", sqlStr);
        }
        try {
            // Failures are recorded on the span and rethrown, and the span is ended in finally on
            // both paths.
            flyCodeOperation.insertOrReplaceObject(metaName, data);
            if (span != null) {
                span.setStatus(StatusCode.OK);
            }
        } catch (Exception e) {
            if (span != null) {
                SpanProbeKt.printStackTraceAndLog(span, e);
            }
            throw e;
        } finally {
            if (span != null) {
                span.end();
            }
        }
    }

    /**
     * Same copy, table-name and span steps as replaceObject, ending in
     * flyCodeOperation.updateObject; the SQL recorded on the span comes from logInsertSql.
     */
    private void updateObject(Map map) throws Exception {
        SpanProbe span = getSpan("updateObject");

        Map data = new LinkedHashMap(map);
        //获取表名
        Object objMetaName = data.get(META_NAME);
        String metaName = objMetaName instanceof String ? (String) objMetaName : "";
        // 去掉__metaname
        data.remove(META_NAME);


        String insertSql = SqlLogger.INSTANCE.logInsertSql(metaName, data, false);
        if (span != null) {
            span.setAttribute("param", map);
            span.setAttribute("sql", insertSql);
        }
        try {
            flyCodeOperation.updateObject(metaName, data);
            if (span != null) {
                span.setStatus(StatusCode.OK);
            }
        } catch (Exception e) {
            if (span != null) {
                SpanProbeKt.printStackTraceAndLog(span, e);
            }

            throw e;
        } finally {
            if (span != null) {
                span.end();
            }
        }
    }

    /**
     * Same sequence as replaceObject, ending in flyCodeOperation.insertObject.
     */
    private void insertObject(Map map) throws Exception {
        SpanProbe span = getSpan("insertObject");

        Map data = new LinkedHashMap(map);
        //获取表名
        Object objMetaName = data.get(META_NAME);
        String metaName = objMetaName instanceof String ? (String) objMetaName : "";
        // 去掉__metaname
        data.remove(META_NAME);


        String insertSql = SqlLogger.INSTANCE.logInsertSql(metaName, data, false);

        if (span != null) {
            span.setAttribute("param", map);
            span.setAttribute("sql", insertSql);
        }

        //插入数据库
        try {
            flyCodeOperation.insertObject(metaName, data);

            if (span != null) {
                span.setStatus(StatusCode.OK);
            }
        } catch (Exception e) {
            if (span != null) {
                SpanProbeKt.printStackTraceAndLog(span, e);
            }
            throw e;
        } finally {
            if (span != null) {
                span.end();
            }
        }

    }

    private void deleteObject(Map map) throws Exception {
        SpanProbe span = getSpan("deleteObject");

        Map data = new LinkedHashMap(map);
        //获取表名
        Object objMetaName = data.get(META_NAME);
        String metaName = objMetaName instanceof String ? (String) objMetaName : "";
        // 去掉__metaname
        data.remove(META_NAME);
        // deleteObjects and logDeleteSql take a list of rows, so the single row is wrapped in a
        // one-element list.
        List list = new ArrayList();
        list.add(data);


        List<String> sqlStrings = SqlLogger.INSTANCE.logDeleteSql(metaName, list);
        if (span != null) {
            span.setAttribute("param", map);
            span.setAttribute("sql", sqlStrings);
        }
        try {
            flyCodeOperation.deleteObjects(metaName, list);
            if (span != null) {
                span.setStatus(StatusCode.OK);
            }
        } catch (Exception e) {
            if (span != null) {
                SpanProbeKt.printStackTraceAndLog(span, e);
            }
            throw e;
        } finally {
            if (span != null) {
                span.end();
            }
        }

    }

    private SpanProbe getSpan(String tag) {
        // The trace context comes from EscapeThread's local value; anything that is not a
        // TraceParam disables tracing for this call.
        Object local = EscapeThread.Companion.getLocalValue();
        if (!(local instanceof TraceParam)) {
            return null;
        }
        return new SpanProbe(tag, (TraceParam) local);
    }
}
