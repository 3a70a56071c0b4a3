/*
 * Syncs business-logic model definitions from the server into the bizmodel table and looks them up
 * by logic code or logic name. A sync sends the last server timestamp, kept in preferences under a
 * per-user key. It stores the returned models in one transaction, then saves the new timestamp.
 * Lookups returning BizLogicModel check an in-memory list first and add the rows they load from
 * the table, while the confjson getters always query the table. Sync and clearData both empty that
 * list.
 */
package com.ixrenix.apaas.engine.persistence.bizlogic;

import android.text.TextUtils;

import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.utils.sqlite.SQLiteValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizLogicManager implements InitDataInterface {
    private SQLiteMaster sqLiteMaster;
    /**
     * Per-user preference key, e.g. UiBizModelTimeStamp42 for user 42, so users on one device keep
     * separate sync timestamps.
     */
    private String uiBizModelSharePreKey;
    private static final String BIZ_MODEL_TIME_STAMP_KEY = "UiBizModelTimeStamp";
    private static final String TAG = "BizLogicManager";
    private BizTaskGroup taskGroup = new BizTaskGroup();
    private List<BizLogicModel> modelCache = new ArrayList<>();

    public BizLogicManager(SQLiteMaster sqLiteMaster, String userUniqueId){
        this.sqLiteMaster = sqLiteMaster;
        this.uiBizModelSharePreKey = BIZ_MODEL_TIME_STAMP_KEY + userUniqueId;
    }


    /**
     * Reports 0 and 100 around the sync. A failure skips the 100 report and passes the exception
     * to progressReportFinished, which stops the remaining modules in EnginePersistence.
     */
    @Override
    public void initData(InitDataInternalCallback callback) {
        try {
            callback.progressReport(0f, "正在为您加载数据");
            this.initData();
            callback.progressReport(100f, "正在为您加载数据");
            callback.progressReportFinished(null);
        } catch (Exception e) {
            callback.progressReportFinished(e);
        }
    }

    //拉取云端的biz数据并保存到本地
    private void initData() throws Exception {
        // Cleared before fetching so cached models are not served after the table is rewritten.
        this.modelCache.clear();
        // "0" is sent when no timestamp is stored, e.g. on the first sync or after clearData.
        String localSign = Util.getValueByKeyFromSharePreference(uiBizModelSharePreKey, "0");
        Map map = BizLogicAPIRequest.INSTANCE.requestBizModel(taskGroup, localSign).dataAsMap();
        // Models are saved before the timestamp is stored. A save that throws leaves the old
        // timestamp, so the next sync asks with it again. An empty server timestamp keeps the
        // stored one.
        saveModelToDb(map);

        String serverTime = (String) map.get("servertimestamp");
        if (!TextUtils.isEmpty(serverTime)) {
            Util.saveToSharePreference(uiBizModelSharePreKey, serverTime);
        }
    }

    private void saveModelToDb(Map map) throws Exception {
        List models = (List) map.get("models");
        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster helper) throws Exception {
                // Entries that are not maps are skipped.
                for (Object one : models) {
                    if (!(one instanceof Map)) continue;
                    Map modelItem = (Map) one;
                    Map modelItemContentValue = new HashMap<>();
                    // Each of the five fields must be a String or null. Any other type makes the
                    // cast throw, and the whole sync then fails.
                    modelItemContentValue.put("modellogiccode", (String) modelItem.get("modellogiccode"));
                    modelItemContentValue.put("modelcode", (String) modelItem.get("modelcode"));
                    modelItemContentValue.put("modellogicname", (String) modelItem.get("modellogicname"));
                    modelItemContentValue.put("confjson", (String) modelItem.get("confjson"));
                    modelItemContentValue.put("status", (String) modelItem.get("status"));
                    helper.insertOrReplace("bizmodel", modelItemContentValue);// 将云端数据保存到本地
                }
            }
        });

    }

    public void clearData(){
        // Removing the timestamp makes the next sync send "0". A failed table delete is only
        // logged.
        Util.removeSharePreference(uiBizModelSharePreKey);
        modelCache.clear();
        try{
            sqLiteMaster.delete("bizmodel");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // 转义单引号，避免拼接进SQL字符串字面量时破坏语句
    private static String escapeSql(String value){
        // e.g. it's becomes it''s. null stays null, and the callers then concatenate it as the
        // text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Always queries the table, bypassing the model cache. Returns the first row's confjson, or
     * null when nothing matches or the query throws.
     */
    public String getBizModelByLogicCode(String logicCode){
        try{
            String sql = "select confjson from bizmodel where modellogiccode = '"+escapeSql(logicCode)+"'";
            List<Map<String, Object>> queryList =  this.sqLiteMaster.select(sql);
            if (queryList.size()>0){
                Map<String, Object> queryResult = queryList.get(0);
                return SQLiteValue.INSTANCE.toString(queryResult.get("confjson"));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the code lookup, but matched on modellogicname.
     */
    public String getBizModelByLogicName(String logicName){
        try{
            String sql = "select confjson from bizmodel where modellogicname = '"+escapeSql(logicName)+"'";
            List<Map<String, Object>> queryList =  this.sqLiteMaster.select(sql);
            if (queryList.size()>0){
                Map<String, Object> queryResult = queryList.get(0);
                return SQLiteValue.INSTANCE.toString(queryResult.get("confjson"));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A linear scan of the cache runs first. On a miss the row is loaded from the table and
     * cached. Returns null when nothing matches or an error is thrown.
     */
    public BizLogicModel getBizLogicModelByName(String modelLogicName){
        try{
            for (BizLogicModel bizLogicModel : this.modelCache){
                if (bizLogicModel.getModelLogicName().equals(modelLogicName)){
                    return bizLogicModel;
                }
            }
            String sql = "select modellogiccode, modelcode, modellogicname, confjson from bizmodel where modellogicname = '"+escapeSql(modelLogicName)+"'";
            return getBizLogicModelBySQL(sql);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same cache-then-table order as the name lookup, matched on modellogiccode.
     */
    public BizLogicModel getBizLogicModelByLogicCode(String logicCode){
        try{
            for (BizLogicModel bizLogicModel : this.modelCache){
                if (bizLogicModel.getModelLogicCode().equals(logicCode)){
                    return bizLogicModel;
                }
            }
            String sql = "select modellogiccode, modelcode, modellogicname, confjson from bizmodel where modellogiccode = '"+escapeSql(logicCode)+"'";
            return getBizLogicModelBySQL(sql);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private BizLogicModel getBizLogicModelBySQL(String sql) throws Exception {
        List<BizLogicModel> list = new ArrayList<>();
        // Cursor indexes 0–3 follow the select list order that both callers write: logic code,
        // model code, logic name, confjson.
        this.sqLiteMaster.select(sql, cursor -> list.add(new BizLogicModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3))));
        if (list.size()>0){
            // Only the first row is kept and cached, so a repeat lookup for the same model is
            // answered from memory.
            this.modelCache.add(list.get(0));
            return list.get(0);
        }
        return null;
    }

}
