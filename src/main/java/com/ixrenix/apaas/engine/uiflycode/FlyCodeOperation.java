/*
 * Host-side services for scripts. They cover a time string, error display, unique ids, raw SQL
 * that returns rows as string maps, and delete, update, insert and insert-or-replace of objects by
 * type name with string field values.
 */
package com.ixrenix.apaas.engine.uiflycode;

import java.util.List;
import java.util.Map;

public interface FlyCodeOperation {

    String getTrueTime();

    void showJsError(String message);

    String getUniversalUniqueId();

    List<Map<String, String>> exeSql(String sql) throws Exception;

    void deleteObjects(String type, List<Map<String, String>> pkList) throws Exception;

    void updateObject(String type, Map<String, String> fieldValues) throws Exception;

    void insertObject(String type, Map<String, String> fieldValues) throws Exception;

    void insertOrReplaceObject(String type, Map<String, String> fieldValues) throws Exception;
}
