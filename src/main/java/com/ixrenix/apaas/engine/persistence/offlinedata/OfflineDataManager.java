/*
 * Keeps an on-device SQLite store of offline object data and decides once per calendar day whether
 * to load it. initData reads a load timestamp from shared preferences under a per-id key, hands
 * the load to OfflineDataManagerKt.initOfflineData when needed, and relays its progress to the
 * caller's callback. clearData removes both timestamps, then drops the object tables listed in
 * offlineobjectlist and the views named after them. The remaining methods wrap SQLiteMaster for
 * raw SQL, inserts, updates, deletes and table metadata. The batch variants run all their map
 * entries inside a single execTransaction call.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.extension.SpanProbeKt;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.DateFormat;
import com.ixrenix.apaas.utils.DateUtilKt;
import com.ixrenix.apaas.utils.sqlite.ModifyTableType;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.utils.sqlite.SQLiteTableKt;
import com.ixrenix.apaas.utils.sqlite.SQLiteValue;
import com.ixrenix.apaas.utils.sqlite.SQLiteViewKt;
import com.ixrenix.apaas.utils.sqlite.TableColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OfflineDataManager implements InitDataInterface {
    SQLiteMaster sqLiteMaster;
    /**
     * Shared-preference key for the last object load time; the constructor appends the given id,
     * so each id keeps its own timestamp.
     */
    String offlineObjectSharePreKey;
    /**
     * Key used instead of offlineObjectSharePreKey when the last logged-in enterprise has
     * offlinebgload set.
     */
    String offlineLoginGateSharePreKey;
    BizTaskGroup taskGroup = new BizTaskGroup();
    /**
     * Object code whose offlineobjectlist row and table clearData leaves in place.
     */
    final static String plRegionCode = "829602839767532631";

    public OfflineDataManager(SQLiteMaster sqLiteMaster, String papaasId) {
        this.sqLiteMaster = sqLiteMaster;
        this.offlineObjectSharePreKey = "OfflineObjectTimeStamp" + papaasId;
        this.offlineLoginGateSharePreKey = "OfflineLoginGateTimeStamp" + papaasId;
    }

    /**
     * Returns false when no last-login record exists; otherwise the record's offlinebgload flag,
     * which initData uses to choose its timestamp key.
     */
    boolean isOfflineBgLoad() {
        LastLoginEntHistory entInfo = UserInfoDB.getLastLoginEntInfo();

        return entInfo != null && entInfo.offlinebgload;
    }

    @Override
    public void initData(InitDataInternalCallback initDataCallback) {
        // The span is pushed as thread-local so work traced during the load nests under it; the
        // finally block pops and ends it on every exit path, including exceptions.
        SpanProbe probe = SpanProbeKt.makeThreadLocalSpan(FlyEye.INSTANCE, "initData");
        if (probe != null) {
            SpanProbeKt.pushThreadLocal(probe);
        }
        try {
            initDataCallback.progressReport(0f,"正在为您加载数据");
            boolean isOfflineBgLoad = isOfflineBgLoad();
            String timeStampKey =
                    isOfflineBgLoad ?
                            offlineLoginGateSharePreKey : offlineObjectSharePreKey;
            // A missing value reads as "0", which isNeedInitOrUpdate treats as never loaded.
            String timestamp = Util.getValueByKeyFromSharePreference(timeStampKey,"0");
            boolean needInitOrUpdate = isNeedInitOrUpdate(timestamp);
            // true when no load timestamp has been saved yet
            boolean noTimestamp = timestamp == null || timestamp.equals("") || timestamp.equals("0");
            if (probe != null) {
                probe.setAttribute("isNeedInitOrUpdate", needInitOrUpdate);
            }
            if (needInitOrUpdate) {
                // noTimestamp is passed to the loader as-is. The lambda reports progress as 100 /
                // (taskNum * 2), which gives 12.5 when taskNum is 4, or 100 when taskNum is 0. It
                // signals completion once progressValue reaches taskNum.
                OfflineEnvJudge.ReadScope scope = OfflineDataManagerKt.initOfflineData(this, noTimestamp, false, (progressValue, taskNum) -> {
                    initDataCallback.progressReport(taskNum != 0 ? (1f / (taskNum * 2)) * 100f : 100f,"正在为您加载数据");
                    if (progressValue >= taskNum) {
                        initDataCallback.progressReportFinished(null);
                    }
                    return null;
                });
                // Written only after initOfflineData returns, so an exception thrown by it keeps
                // the old value and the next call loads again.
                Util.saveToSharePreference(timeStampKey, TrueTimeService.getTrueTime());
                // In background-load mode the object key is stamped too only when the returned
                // scope is FULL, so isNeedUpdate, which reads only that key, keeps returning true
                // after a narrower read.
                if(isOfflineBgLoad && scope == OfflineEnvJudge.ReadScope.FULL){
                    Util.saveToSharePreference(offlineObjectSharePreKey, TrueTimeService.getTrueTime());
                }
            } else {
                // Already loaded today: report full progress and finish with no error.
                initDataCallback.progressReport(100f,"正在为您加载数据");
                initDataCallback.progressReportFinished(null);
            }
        } catch (Exception e) {
            // Any failure, from reading preferences through the load, is handed to the callback
            // instead of propagating to the caller.
            initDataCallback.progressReportFinished(e);
        } finally {
            if (probe != null) {
                SpanProbeKt.popThreadLocal(probe);
                probe.end();
            }
        }
    }

    /**
     * 判断是否需要初始化或更新
     *
     * @return 为空或者不等于今天——true 否则false
     */
    private boolean isNeedInitOrUpdate(String timestamp) {
        // Compares calendar days only, by formatting both values with DateFormat.yMd: a timestamp
        // from earlier today returns false, one from yesterday returns true.
        if (timestamp == null || timestamp.equals("") || timestamp.equals("0")) {
            return true;
        }
        try {
            String timestampDay = DateUtilKt.formatTimestamp(timestamp, DateFormat.yMd);
            String currentDay = DateUtilKt.formatTimestamp(TrueTimeService.getTrueTime(), DateFormat.yMd);
            return !timestampDay.equals(currentDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Unlike initData, this always reads the object key, whatever the background-load flag says.
     */
    public boolean isNeedUpdate() {
        String timestamp = Util.getValueByKeyFromSharePreference(offlineObjectSharePreKey,"0");
        // TextUtils.isEmpty also covers null, so this matches the empty check inside
        // isNeedInitOrUpdate.
        if (TextUtils.isEmpty(timestamp) || timestamp.equals("0")) {
            return true;
        }
        return isNeedInitOrUpdate(timestamp);
    }

     /**
      * Both timestamps are removed before the table cleanup, so even if the cleanup fails the next
      * initData treats the data as never loaded.
      */
     public void clearData(){
        Util.removeSharePreference(offlineObjectSharePreKey);
        Util.removeSharePreference(offlineLoginGateSharePreKey);

            try {
                // Collects the code and table name of every listed object except plRegionCode's;
                // if none are found, the method returns without dropping anything.
                String sql = String.format("select objectcode, tablename from offlineobjectlist where objectcode <> '%s'", plRegionCode);

                List<Pair<String, String>> objectTables = new ArrayList<>();
                sqLiteMaster.select(sql, new SQLiteMaster.SelectCallback() {

                    @Override
                    public void currentRow(Cursor cursor) throws Exception {
                        String objectcode = cursor.getString(0);
                        String tablename = cursor.getString(1);

                        objectTables.add(new Pair(objectcode, tablename));
                    }
                });
                if(objectTables.size() <= 0) {
                    return;
                }
                // A view is kept for dropping only when its name equals one of the collected table
                // names; the loop runs over a copy so removing entries from views does not disturb
                // it.
                List<Map<String, String>> views = (List) SQLiteViewKt.listViews(sqLiteMaster, null);
                List<Map<String, String>> views_filtered = new ArrayList<Map<String, String>>(views);
                for(Map<String, String> view: views_filtered) {
                    boolean found = false;
                    for(Pair<String, String> objectTable: objectTables) {
                        if (view.get("name").equals(objectTable.second)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        views.remove(view);
                    }
                }
                // Views are dropped before their tables, and each table's offlineobjectlist row is
                // deleted together with the table, all inside one transaction callback.
                sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
                    @Override
                    public void exec(SQLiteMaster sqliteMaster) throws Exception {
                        for(Map<String, String> view: views) {
                            SQLiteViewKt.dropView(sqLiteMaster, SQLiteValue.INSTANCE.toString(view.get("name")));
                        }
                        for(Pair<String, String> objectTable: objectTables) {
                            sqLiteMaster.delete("offlineobjectlist", String.format("objectcode = '%s'", objectTable.first));
                            sqLiteMaster.dropTable(objectTable.second);
                        }
                    }
                });
            } catch (Exception e) {
                // Errors from the cleanup are only printed and do not reach the caller.
                e.printStackTrace();
            }
    }

    /**
     * Every value is converted with SQLiteValue.toString, and row order is kept; each row becomes
     * a HashMap, so column order within a row is not.
     */
    public List<Map<String,String>> execSelectSQL(String sql) throws Exception {
        List<Map<String, Object>> rows = sqLiteMaster.select(sql);
        List<Map<String,String>> res = new ArrayList<>();
        
        for(Map<String, Object> row: rows) {
            Map<String,String> rowStr = new HashMap<>();
            res.add(rowStr);
            Iterator it = row.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String,Object> entry = (Map.Entry<String, Object>) it.next();
                rowStr.put(entry.getKey(), SQLiteValue.INSTANCE.toString(entry.getValue()));
            }
        }

        return  res;
    }

    public void execSQL(String sql) throws Exception {
        sqLiteMaster.execSQL(sql);
    }

    /**
     * Statements run in list order inside one execTransaction call.
     */
    public void execSQLs(List<String> sqls) throws Exception {
        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqliteMaster) throws Exception {
                for(String sql: sqls) {
                    sqLiteMaster.execSQL(sql);
                }
            }
        });
    }

    /**
     * objectCode is used directly as the table name; column names come from the map keys.
     */
    public void insertOrReplaceObject(String objectCode, Map<String, String> value) throws Exception {
        sqLiteMaster.insertOrReplace(objectCode, value);
    }

    /**
     * Entries are applied in the iteration order of the given map.
     */
    public void insertOrReplaceObjects(Map<String/* objectcode*/, Map<String, String>> objectValues) throws Exception {
        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqliteMaster) throws Exception {
                Iterator<Map.Entry<String, Map<String, String>>> itObjects = objectValues.entrySet().iterator();
                while (itObjects.hasNext()) {
                    Map.Entry<String, Map<String, String>> entry = itObjects.next();
                    insertOrReplaceObject(entry.getKey(), entry.getValue());
                }
            }
        });
    }

    public void insertObject(String objectCode, Map<String, String> value) throws Exception {
        sqLiteMaster.insert(objectCode, value);
    }

    public void insertObjects(Map<String/* objectcode*/, Map<String, String>> objectValues) throws Exception {
        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqliteMaster) throws Exception {
                Iterator<Map.Entry<String, Map<String, String>>> itObjects = objectValues.entrySet().iterator();
                while (itObjects.hasNext()) {
                    Map.Entry<String, Map<String, String>> entry = itObjects.next();
                    insertObject(entry.getKey(), entry.getValue());
                }
            }
        });
    }

    public void updateObject(String objectCode, Map<String, String> value) throws Exception {
        // Builds the WHERE condition from primary-key columns that have a non-empty value in the
        // map: for a key column id and value {id: "7", name: "a"} the condition is {id: "7"}.
        List<TableColumn> columns = SQLiteTableKt.getTableColumnsInfo(sqLiteMaster, objectCode);
        Map<String,String> primaryCondition  = new HashMap<>();
        for(TableColumn column: columns) {
            if (column.isPrimaryKey()) {
                String columnVal = value.get(column.getName());
                if (!TextUtils.isEmpty(columnVal)) {
                    primaryCondition.put(column.getName(), columnVal);
                }
            }
        }
        // Throws when no key value was supplied, so an update is never issued without a key
        // condition.
        if(primaryCondition.isEmpty()){
            throw new Exception("update 表 " + objectCode + " 主键为空");
        }

        // The whole map is passed as the columns to set, so key values are written back unchanged
        // alongside the other fields.
        sqLiteMaster.update(objectCode, value, primaryCondition);
    }

    public void updateObjects(Map<String/* objectcode*/, Map<String, String>> objectValues) throws Exception {
        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqliteMaster) throws Exception {
                Iterator<Map.Entry<String, Map<String, String>>> itObjects = objectValues.entrySet().iterator();
                while (itObjects.hasNext()) {
                    Map.Entry<String, Map<String, String>> entry = itObjects.next();
                    updateObject(entry.getKey(), entry.getValue());
                }
            }
        });
    }

    /**
     * Each condition map issues its own delete against the same table; an empty list deletes
     * nothing.
     */
    public void deleteObjects(String objectCode, List<Map<String, String>> condition) throws Exception {
        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqliteMaster) throws Exception {
                for (Map<String, String> cond : condition) {
                    sqLiteMaster.delete(objectCode, cond);
                }
            }
        });
    }

    /**
     * Keys are table names, so each table receives exactly one delete condition per call.
     */
    public void deleteObjects(Map<String/* objectcode*/, Map<String, String>> objectConditons)  throws Exception {
        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqliteMaster) throws Exception {
                Iterator<Map.Entry<String, Map<String, String>>> it = objectConditons.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Map<String, String>> entry = it.next();
                    sqLiteMaster.delete(entry.getKey(), entry.getValue());
                }
            }

        });
    }

    /**
     * Failures are printed and yield an empty list.
     */
    public List<TableColumn> getColumnsInfo(String tableName) {
            try {
                return SQLiteTableKt.getTableColumnsInfo(sqLiteMaster, tableName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        return new ArrayList<>();
    }

    /**
     * Failures are printed and reported as false.
     */
    public boolean isTableExist(String tableName){
        try {
            return SQLiteTableKt.isTableExist(sqLiteMaster, tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses ModifyTableType.CREATE; failures are printed and reported as false.
     */
    public boolean createTable(String tableName,TableColumn[] columns) {
        try {
            return SQLiteTableKt.modifyTable(sqLiteMaster, tableName, columns, ModifyTableType.CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
