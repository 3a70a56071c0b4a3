/*
 * Implements FlyCodeOperation by forwarding each call to a process-wide singleton: ServiceID for
 * unique ids, TrueTimeService for the time, and OfflineData for local SQL queries and object
 * writes. No state is kept here, and exceptions thrown by OfflineData reach the caller unchanged.
 */
package com.ixrenix.apaas.engine.js.flyuicode;

import com.ixrenix.apaas.engine.persistence.OfflineData;
import com.ixrenix.apaas.engine.persistence.ServiceID;
import com.ixrenix.apaas.engine.uiflycode.FlyCodeOperation;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;

import java.util.List;
import java.util.Map;

public class EngineFlyCodeOperation implements FlyCodeOperation {
    @Override
    public String getUniversalUniqueId() {
        return ServiceID.INSTANCE.getID();
    }

    @Override
    public String getTrueTime() {
        return TrueTimeService.getTrueTime();
    }

    @Override
    public List<Map<String, String>> exeSql(String sql) throws Exception {
        return OfflineData.INSTANCE.execSelectSQL(sql);
    }

    /**
     * Unlike insertObject and updateObject, which map to the OfflineData methods of the same name,
     * this one goes to insertOrReplaceObject.
     */
    @Override
    public void insertOrReplaceObject(String formID, Map<String, String> valuesMap) throws Exception {
        OfflineData.INSTANCE.insertOrReplaceObject(formID, valuesMap);
    }

    @Override
    public void updateObject(String formID, Map<String, String> valuesMap) throws Exception {
        OfflineData.INSTANCE.updateObject(formID, valuesMap);
    }

    @Override
    public void insertObject(String formID, Map<String, String> valuesMap) throws Exception {
        OfflineData.INSTANCE.insertObject(formID, valuesMap);
    }

    /**
     * All condition maps go to OfflineData.deleteObject for the given form id in one call.
     */
    @Override
    public void deleteObjects(String formID, List<Map<String, String>> conditions) throws Exception {
        OfflineData.INSTANCE.deleteObject(formID, conditions);
    }

    @Override
    public void showJsError(String errorMsg) {

    }
}
