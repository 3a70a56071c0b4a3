/*
 * Bridges script calls on an array (list-like) control to an ArrayCtrlOperation. Each annotated
 * method turns script values such as FCValue, Map arrays and Object index arrays into lists, int
 * arrays and setter or getter wrappers, then hands them to getOperation(). A few methods build on
 * others: deleteInScope first reads the checked rows, the focused row or the row count to build
 * index paths for deleteRows, and updateListWithOperations routes each operation map by its "type"
 * key through list-based private helpers. sameCheck in its custom mode compares rows itself by
 * calling a script function against the control's current data.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.Compatibility;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueSetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter;
import com.ixrenix.apaas.engine.uiflycode.operation.ArrayCtrlOperation;
import com.ixrenix.apaas.utils.SafeParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class keeps no instance fields, so every read or change of the control goes through the
 * operation object returned by getOperation().
 */
@FlyCodeAnnotation(name = "XPEFCArrayControl")
public class ArrayCtrlImp extends UIFlyCodeObject<ArrayCtrlOperation> {
    private static final String TAG = "ArrayCtrlImp";

    public ArrayCtrlImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    /**
     * Of these values, INSERT_ROWS, INSERT_SECTIONS, RELOAD_SECTIONS and MVOE_ROWS serve as case
     * labels in updateListWithMap; the reload-rows, delete-rows and delete-sections cases there
     * match string literals instead.
     */
    private static final String RELOAD_ROWS = "reloadRow";
    private static final String RELOAD_SECTIONS = "reloadSections";
    private static final String INSERT_ROWS = "insertRows";
    private static final String INSERT_SECTIONS = "insertSections";
    private static final String DELETE_ROWS = "deleteRows";
    private static final String DELETE_SECTIONS = "deleteSections";
    private static final String MVOE_ROWS = "moveRow";


    /**
     * Copies indexPaths into an ArrayList because the operation takes a List; a null array becomes
     * an empty list rather than null, while rows go through as given and the setter map is wrapped
     * in FCArrayControlValueSetter.
     */
    @FlyCodeAnnotation(name = "reloadRows")
    public boolean reloadRows(String arrayCtrlName, Map[] rows, Map[] indexPaths, Map setter) {
        ArrayList<Map> indexPathArray = new ArrayList<>(indexPaths != null ? indexPaths.length : 0);
        if (indexPaths != null) {
            Collections.addAll(indexPathArray, indexPaths);
        }
        return getOperation().reloadRows(arrayCtrlName, rows, (List) indexPathArray, new FCArrayControlValueSetter(setter));
    }

    @FlyCodeAnnotation(name = "insertRows")
    public boolean insertRows(String arrayCtrlName, Map[] rows, Map indexPath, Map setter) {
        // A null or empty rows array returns false without calling the operation; otherwise the
        // single indexPath map is passed as is.
        if (rows == null || rows.length == 0) {
            return false;
        }
        return getOperation().insertRows(arrayCtrlName, rows, indexPath, new FCArrayControlValueSetter(setter));
    }

    // 在指定section插入多行
    @FlyCodeAnnotation(name = "insertSections")
    public boolean insertSections(String arrayCtrlName, Map[] rowDatas, int section, Map setter) {
        // Same guard as insertRows: no row data means false and no call; the section number is
        // passed unchanged.
        if (rowDatas == null || rowDatas.length == 0) {
            return false;
        }
        return getOperation().insertSections(arrayCtrlName, rowDatas, section, new FCArrayControlValueSetter(setter));
    }

    @FlyCodeAnnotation(name = "deleteRows")
    public boolean deleteRows(String arrayCtrlName, FCValue indexPaths) {
        // Compatibility.fcValue2Object must yield a List of index paths; any other result, such as
        // a map or null, skips the operation and returns false.
        Object rows = Compatibility.fcValue2Object(indexPaths);
        if (rows instanceof List) {
            return deleteRows(arrayCtrlName, (List) rows);
        }
        return false;
    }

    @FlyCodeAnnotation(name = "deleteSections")
    public boolean deleteSections(String arrayCtrlName, FCValue sections) {
        // Same conversion rule as deleteRows: only a List of sections is forwarded, anything else
        // returns false.
        Object sectionsObj = Compatibility.fcValue2Object(sections);
        if (sectionsObj instanceof List) {
            return deleteSections(arrayCtrlName, (List) sectionsObj);
        }
        return false;
    }

    @FlyCodeAnnotation(name = "moveRow")
    public boolean moveRow(String arrayCtrlName, Map fromIndexPath, Map toIndexPath) {
        // Both index-path maps go to the operation unchanged.
        return getOperation().moveRow(arrayCtrlName, fromIndexPath, toIndexPath);
    }

    @FlyCodeAnnotation(name = "reloadSections")
    public boolean reloadSections(String arrayCtrlName, FCValue sections, FCValue sectionDatas, Map setter) {
        return false;
    }

    @FlyCodeAnnotation(name = "updateItem")
    public void updateItem(FCValue value) {
    }

    @FlyCodeAnnotation(name = "updateList")
    public boolean updateList(String arrayCtrlName, Map[] rows, Map setter) {

        FCArrayControlValueSetter fcArrayControlValueSetter = new FCArrayControlValueSetter(setter);
        // The operation's outcome is not read, so this method reports true whenever the call
        // returns without throwing.
        getOperation().updateList(arrayCtrlName, rows, fcArrayControlValueSetter);
        return true;
    }

    @FlyCodeAnnotation(name = "updateListWithOperations")
    public boolean updateListWithOperations(String arrayCtrlName, Object operation) {
        // A single Map is one operation; an Object[] is a batch applied in order. In a batch,
        // entries that are not maps are skipped and the first operation that returns false stops
        // the loop, leaving earlier ones applied: for [A, "x", B] with A failing, the result is
        // false and B never runs. Any other argument type returns false.
        if (operation instanceof Map) {
            return updateListWithMap(arrayCtrlName, (Map) operation);
        } else if (operation instanceof Object[]) {
            Object[] array = (Object[]) operation;
            for (int i = 0; i < array.length; i++) {
                Object item = array[i];
                if (item instanceof Map) {
                    boolean ret = updateListWithMap(arrayCtrlName, (Map) item);
                    if (!ret) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    @FlyCodeAnnotation(name = "update")
    public boolean update(String arrayCtrlName, Map[] rows, Object[] indexes, Map setter) {
        FCArrayControlValueSetter fcArrayControlValueSetter = new FCArrayControlValueSetter(setter);
        // Row positions arrive as script values and are turned into plain ints by toIntArray
        // before the update.
        return getOperation().updateRows(arrayCtrlName, rows, toIntArray(indexes), fcArrayControlValueSetter);
    }

    @FlyCodeAnnotation(name = "appendData")
    public void appendData(String arrayCtrlName, Map[] rows, String defaultInput, Map setter) {
        // A null rows argument becomes an empty array so the operation always receives a non-null
        // array.
        if (rows == null) {
            rows = new Map[0];
        }
        FCArrayControlValueSetter fcArrayControlValueSetter = new FCArrayControlValueSetter(setter);
        getOperation().appendData(arrayCtrlName, rows, defaultInput, fcArrayControlValueSetter);
    }

    @FlyCodeAnnotation(name = "delete")
    public void delete(String arrayCtrlName, Object[] objIndexes) {
        // Index values are converted with toIntArray; null or empty input becomes an empty int
        // array.
        getOperation().delete(arrayCtrlName, toIntArray(objIndexes));
    }

    @FlyCodeAnnotation(name = "deleteInScope")
    public boolean deleteInScope(String arrayCtrlName, String scope) {
        // A null scope means "all". Each scope builds a list of index-path maps and hands it to
        // the private deleteRows; a scope that finds nothing to delete, or an unknown scope, ends
        // in false.
        if (scope == null) {
            scope = "all";
        }
        switch (scope) {
            case "checked": {//当前勾选行
                Object checkedRowIndexes = getCheckedRowsIndexPath(arrayCtrlName);
                // Only a non-empty List from the operation counts; any other result falls through
                // to false.
                if (checkedRowIndexes instanceof List && ((List) checkedRowIndexes).size() > 0) {
                    return deleteRows(arrayCtrlName, (List) checkedRowIndexes);
                }
                break;
            }
            case "focused":
            case "modified": {//当前编辑行
                Map focusRowMap = this.getFocusRowIndexPath(arrayCtrlName);
                // Both "row" and "section" must be present in the focus map; the map itself is
                // then used as the single index path.
                if (focusRowMap.containsKey("row") && focusRowMap.containsKey("section")) {
                    List indexes = new ArrayList();
                    indexes.add(focusRowMap);
                    return deleteRows(arrayCtrlName, indexes);
                }
                break;
            }
            case "all": {
                // The count must come back as a Number. For a count of 3 the loop builds {section
                // 0, row 0}, {section 0, row 1} and {section 0, row 2}; every path uses section 0.
                Object rowNumber = getRowNumber(arrayCtrlName);
                if (rowNumber instanceof Number) {
                    List indexes = new ArrayList();
                    for (int i = 0; i < ((Number) rowNumber).intValue(); i++) {
                        Map indexPath = new HashMap<>();
                        indexPath.put("section", 0);
                        indexPath.put("row", i);
                        indexes.add(indexPath);
                    }
                    // A count of zero gives an empty list, which returns false instead of calling
                    // deleteRows.
                    if (indexes.size() == 0) {
                        break;
                    }
                    return deleteRows(arrayCtrlName, indexes);
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    // 获取勾选数据
    @FlyCodeAnnotation(name = "getCheckedRowsIndexPath")
    public Object getCheckedRowsIndexPath(String arrayCtrlName) {
        return getOperation().getCheckedRowsIndexPath(arrayCtrlName);
    }

    // 获取当前行
    @FlyCodeAnnotation(name = "getFocusRowIndexPath")
    public Map getFocusRowIndexPath(String arrayCtrlName) {
        return getOperation().getArrayCtrlFocusRowIndexPath(arrayCtrlName);
    }

    @FlyCodeAnnotation(name = "getData")
    public Object getData(String arrayCtrlName, Map filer) {
        // A null filer passes null on to the operation rather than an empty getter.
        FCArrayControlValueGetter fcFilerGetter = null;
        if (filer != null) {
            fcFilerGetter = new FCArrayControlValueGetter(filer);
        }
        return getOperation().getData(arrayCtrlName, fcFilerGetter);
    }

    @FlyCodeAnnotation(name = "getInIndexes")
    public Map[] getInIndexes(String arrayCtrlName, List indexes, Map filer) {
        FCArrayControlValueGetter fcFilerGetter = new FCArrayControlValueGetter(filer);
        // Asks the operation with an empty scope string and no reload, then copies the returned
        // list into a Map array; an empty result gives a zero-length array, and each element is
        // cast to Map, so a non-map element throws ClassCastException.
        List<?> data = getOperation().getArrayContainerData(arrayCtrlName, fcFilerGetter, "", false);
        if (data.isEmpty()) {
            return new Map[0];
        }
        Map[] dataArray = new Map[data.size()];
        for (int j = 0; j < data.size(); j++) {
            dataArray[j] = (Map) data.get(j);
        }
        return dataArray;
    }

    @FlyCodeAnnotation(name = "getInScope")
    public Map[] getInScope(String arrayCtrlName, String value, Map fcFilerGetter, Boolean reload) {
        FCArrayControlValueGetter fcFilerGetter2 = new FCArrayControlValueGetter(fcFilerGetter);
        // value is passed as the scope string and a null reload counts as false; the list is
        // copied into a Map array the same way as in getInIndexes.
        List<?> data = getOperation().getArrayContainerData(arrayCtrlName, fcFilerGetter2, value, reload != null ? reload : false);
        if (data.isEmpty()) {
            return new Map[0];
        }
        Map[] dataArray = new Map[data.size()];
        for (int j = 0; j < data.size(); j++) {
            dataArray[j] = (Map) data.get(j);
        }
        return dataArray;
    }

    @FlyCodeAnnotation(name = "getIndexesInScope")
    public Object getIndexesInScope(String arrayControlName, String value) {
        return getOperation().getIndexInScope(arrayControlName, value);
    }

    @FlyCodeAnnotation(name = "getRowAtIndexes")
    public Object getRowAtIndexes(String arrayCtrlName, Object indexes) {
        // Accepts either one index or an Object[] of them; each is read through its toString text
        // with Integer.parseInt, so 2 and "2" both give 2, while text such as "2.0" throws
        // NumberFormatException.
        List<Integer> rows = new ArrayList<>();
        if (indexes instanceof Object[]) {
            for (Object indexObject : (Object[]) indexes) {
                rows.add(Integer.parseInt(indexObject.toString()));
            }
        } else {
            rows.add(Integer.parseInt(indexes.toString()));
        }
        return getOperation().getArrayRowInIndex(arrayCtrlName, rows);
    }

    @FlyCodeAnnotation(name = "sameCheck")
    public Object sameCheck(String arrayCtrlName, Map[] inputData, List uniqueFields, String otherCtrs, FCValue casefcValue) {
        // An empty or null otherCtrs falls back to "custom"; any other value is handed to the
        // operation's own sameCheck together with uniqueFields.
        if (TextUtils.isEmpty(otherCtrs)) {
            otherCtrs = "custom";
        }
        boolean custom = false;
        if ("custom".equals(otherCtrs)) {
            custom = true;
        }
        if (custom) {
            // The result map always holds the three lists, even when no comparison runs, so
            // callers get empty lists rather than missing keys.
            Map result = new HashMap();
            List sameData = new ArrayList();
            List sameIndexes = new ArrayList();
            List otherData = new ArrayList();
            result.put("sameData", sameData);
            result.put("sameIndexes", sameIndexes);
            result.put("otherData", otherData);

            // Comparison runs only when casefcValue is a script function and there is at least one
            // input row.
            if (casefcValue != null && casefcValue.isFunctionValue() && inputData != null && inputData.length > 0) {
                for (int i = 0; i < inputData.length; i++) {//遍历输入值
                    Map item = inputData[i];
                    // The control's data is fetched again for every input row, through getData
                    // with no filter.
                    List data = (List) getOperation().getData(arrayCtrlName, null);
                    if (data != null && data.size() > 0) {//遍历数据值
                        for (int j = 0; j < data.size(); j++) {
                            try {
                                Map map = (Map) data.get(j);
                                // The function is called as (inputRow, existingRow). True records
                                // the input row in sameData and the existing row's position j in
                                // sameIndexes; false records the input row in otherData, so one
                                // input row can appear several times and in both lists: one input
                                // against three existing rows that matches only row 1 yields
                                // sameData [item], sameIndexes [1], otherData [item, item].
                                // Non-Boolean results add nothing.
                                Object isSameobj = casefcValue.callFunction(new Object[]{item, map});
                                if (isSameobj instanceof Boolean) {//是否相同
                                    if ((boolean) isSameobj) {
                                        sameData.add(item);
                                        sameIndexes.add(j);
                                    } else {
                                        otherData.add(item);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return result;
        } else {
            return getOperation().sameCheck(arrayCtrlName, inputData, uniqueFields, otherCtrs);
        }
    }

    @FlyCodeAnnotation(name = "getArrayRowValue")
    public Object getArrayRowValue(String arrayCtrlName, FCValue rowValue, String dictKey) {
        // The script row value is converted to a HashMap before the lookup by dictKey.
        HashMap row = Compatibility.fcValue2HashMap(rowValue);
        return getOperation().getArrayRowValue(arrayCtrlName, row, dictKey);
    }

    @FlyCodeAnnotation(name = "getArrayRowValues")
    public Map getArrayRowValues(String arrayCtrlName, FCValue rowValue, FCValue paramsValue) {
        // A null or undefined params value asks for the row's values with a null list; otherwise
        // the converted value is cast to List, so a non-list value throws ClassCastException.
        if (paramsValue.isNullOrUndefined()) {
            HashMap row = Compatibility.fcValue2HashMap(rowValue);
            return getOperation().getArrayRowValues(arrayCtrlName, row, null);
        }
        List params = (List) Compatibility.fcValue2Object(paramsValue);
        HashMap row = Compatibility.fcValue2HashMap(rowValue);
        return getOperation().getArrayRowValues(arrayCtrlName, row, params);
    }

    @FlyCodeAnnotation(name = "setArrayRowValue")
    public void setArrayRowValue(String arrayCtrlName, Map row, String dictKey, Object dictValue) {
        // A null dictKey or row is ignored silently; a null dictValue is still passed on.
        if (dictKey == null || row == null) {
            return;
        }
        getOperation().setArrayRowValue(arrayCtrlName, row, dictKey, dictValue);
    }

    @FlyCodeAnnotation(name = "getArrayRowControlValue")
    public Object getArrayRowControlValue(String arrayCtrlName, Map row, String colCtrlCode, Map filer) {
        // Without a filer the operation gets a null getter.
        FCControlValueGetter fcFilerGetter = null;
        if (filer != null) {
            fcFilerGetter = new FCControlValueGetter(filer);
        }
        return getOperation().getArrayRowControlValue(arrayCtrlName, row, colCtrlCode, fcFilerGetter);
    }

    @FlyCodeAnnotation(name = "callControlTriggerEvent")
    public Object callControlTriggerEvent(String arrayCtrlName, Map row, String colCtrlName, String eventName) {
        return getOperation().callControlTriggerEvent(arrayCtrlName, row, colCtrlName, eventName);
    }

    @FlyCodeAnnotation(name = "setArrayRowControlValue")
    public void setArrayRowControlValue(String arrayCtrlName, Map row, String colCtrlCode, Object colValue) {
        // Same operation as setArrayRowSetterControlValue, with a null setter.
        getOperation().setArrayRowControlValue(arrayCtrlName, row, colCtrlCode, colValue, null);
    }

    @FlyCodeAnnotation(name = "setArrayRowSetterControlValue")
    public void setArrayRowSetterControlValue(String arrayCtrlName, Map row, String colCtrlCode, Object colValue, Map filer) {
        FCControlValueSetter fcFilerSetter = null;
        if (filer != null) {
            fcFilerSetter = new FCControlValueSetter(filer);
        }
        getOperation().setArrayRowControlValue(arrayCtrlName, row, colCtrlCode, colValue, fcFilerSetter);
    }

    private boolean updateListWithMap(String arrayCtrlName, Map operation) {
        // String.valueOf turns a missing "type" into the text "null", which reaches default and
        // returns false. Each handled case reads its arrays as Object[] and casts elements to Map
        // where a map is expected.
        switch (String.valueOf(operation.get("type"))) {
            case "reloadRows"://更新行
                List<Map> rowDatas1 = new ArrayList<>();
                List<Map> indexPaths1 = new ArrayList<>();

                // "rowDatas" and "indexPaths" are copied into lists for the private reloadRows,
                // and the "setter" map goes along unchanged.
                Object[] rowDatas = (Object[]) operation.get("rowDatas");

                for (Object rowData : rowDatas) {
                    rowDatas1.add((Map) rowData);
                }

                Object[] indexPaths = (Object[]) operation.get("indexPaths");

                for (Object indexPath : indexPaths) {
                    indexPaths1.add((Map) indexPath);
                }
                return reloadRows(arrayCtrlName, rowDatas1, indexPaths1, (Map) operation.get("setter"));
            // RELOAD_SECTIONS, "moveSection" and MVOE_ROWS break out of the switch and reach the
            // final return false.
            case RELOAD_SECTIONS:
                break;
            case INSERT_ROWS:
                List<Map> rowDatas4 = new ArrayList<>();
                List<Map> indexPaths4 = new ArrayList<>();

                Object[] rowDatas3 = (Object[]) operation.get("rowDatas");

                for (Object rowData : rowDatas3) {
                    rowDatas4.add((Map) rowData);
                }

                Object[] indexPaths2 = (Object[]) operation.get("indexPaths");

                for (Object indexPath : indexPaths2) {
                    indexPaths4.add((Map) indexPath);
                }

                // Only the first entry of indexPaths is used by the private insertRows.
                return insertRows(arrayCtrlName, rowDatas4, indexPaths4, (Map) operation.get("setter"));
            case INSERT_SECTIONS:
                List<Map> sectionDatas = new ArrayList<>();
                List<Object> sections = new ArrayList<>();

                Object[] sectionDatas1 = (Object[]) operation.get("sectionDatas");
                for (Object sectionData : sectionDatas1) {
                    sectionDatas.add((Map) sectionData);
                }

                Object[] sections1 = (Object[]) operation.get("sections");

                for (Object section : sections1) {
                    sections.add(section);
                }

                // Only the first entry of "sections" is read, as an int, by the private
                // insertSections.
                return insertSections(arrayCtrlName, sectionDatas, sections, (Map) operation.get("setter"));
            case "delRows":
                List<Map> indexPaths3 = new ArrayList<>();
                Object[] indexpaths = (Object[]) operation.get("indexPaths");
                for (Object indexPath : indexpaths) {
                    indexPaths3.add((Map) indexPath);
                }
                return deleteRows(arrayCtrlName, indexPaths3);
            case "delSections":
                Object[] sections2 = null;
                // "sections" must be an Object[]; if it is missing or of another type the
                // operation returns false.
                if (operation.get("sections") instanceof Object[]) {
                    sections2 = (Object[]) operation.get("sections");
                }
                if (sections2 == null) {
                    return false;
                }
                List sectionsobj = new ArrayList(sections2.length);
                Collections.addAll(sectionsobj, sections2);
                return deleteSections(arrayCtrlName, sectionsobj);
            case "moveSection":
                break;
            case MVOE_ROWS:
                break;
            default:
                return false;
        }

        return false;
    }

    //删除多行
    private boolean deleteRows(String arrayCtrlName, List<Map> indexPaths) {
        // Copies into a fresh ArrayList, so the operation receives its own list; the index-path
        // maps inside are shared with the caller.
        ArrayList<Map> indexes = new ArrayList<>(indexPaths);
        return getOperation().deleteRows(arrayCtrlName, (List) indexes);
    }

    //删除多段
    private boolean deleteSections(String arrayCtrlName, List sections) {
        return getOperation().deleteSections(arrayCtrlName, sections);
    }


    //插入多行
    private boolean insertRows(String arrayCtrlName, List<Map> rowDatas, List<Map> indexPaths, Map setter) {
        // Unlike the public insertRows, an empty row list is not rejected here. Only
        // indexPaths.get(0) is used; with no paths an empty HashMap is passed instead.
        Map[] rows = rowDatas.toArray(new Map[rowDatas.size()]);
        Map indexPath = indexPaths.size() > 0 ? indexPaths.get(0) : new HashMap();
        return getOperation().insertRows(arrayCtrlName, rows, indexPath, new FCArrayControlValueSetter(setter));
    }

    //插入多段
    private boolean insertSections(String arrayCtrlName, List<Map> rowDatas, List<?> sections, Map setter) {
        Map[] rowDatasMap = rowDatas.toArray(new Map[rowDatas.size()]);
        // The first section's text goes through SafeParser.safeToInt, so sections [2, 5] insert at
        // section 2; an empty list means section 0.
        Integer sction = sections.size() > 0 ? SafeParser.safeToInt(sections.get(0).toString()) : 0;
        return getOperation().insertSections(arrayCtrlName, rowDatasMap, sction, new FCArrayControlValueSetter(setter));
    }

    //重载多行
    private boolean reloadRows(String arrayCtrlName, List<Map> rowDatas, List<Map> indexPaths, Map setter) {
        Map[] map = rowDatas.toArray(new Map[rowDatas.size()]);
        // The index paths are copied into an ArrayList for the operation, and the rows become a
        // Map array.
        ArrayList<Map> indexPaths1 = new ArrayList<>(indexPaths);
        return getOperation().reloadRows(arrayCtrlName, map, (List) indexPaths1, new FCArrayControlValueSetter(setter));
    }

    private int[] toIntArray(Object[] intIndexes) {
        // Null or empty input gives an empty int array. Each element is turned into text and
        // parsed with SafeParser.safeToInt, so ["3", 4] becomes [3, 4].
        if (intIndexes == null || intIndexes.length == 0) {
            return new int[0];
        }
        int[] res = new int[intIndexes.length];
        for (int i = 0; i < intIndexes.length; i++) {
            res[i] = SafeParser.safeToInt(intIndexes[i].toString());
        }
        return res;
    }

    //设置列属性
    @FlyCodeAnnotation(name = "setProperty")
    public void setProperty(String arrayCtrlName, String section, String row, String property, FCValue value) {
        // The FCValue is unwrapped to a plain object; section and row stay strings for the
        // operation.
        Object valueObj = Compatibility.fcValue2Object(value);
        getOperation().setProperty(arrayCtrlName, section, row, property, valueObj);
    }

    //设置隐藏
    @FlyCodeAnnotation(name = "setHidden")
    public void setHidden(Boolean hidden, String section, String row, FCValue value) {
        // No control name is taken here; hidden, section, row and the unwrapped value go to the
        // operation as they are.
        Object valueObj = Compatibility.fcValue2Object(value);
        getOperation().setHidden(hidden, section, row, valueObj);
    }

    //设置必填
    @FlyCodeAnnotation(name = "setRequired")
    public void setRequired(Boolean required, String section, String row, FCValue value) {
        // Same shape as setHidden, with the required flag.
        Object valueObj = Compatibility.fcValue2Object(value);
        getOperation().setRequired(required, section, row, valueObj);
    }

    // 已选行个数
    @FlyCodeAnnotation(name = "getCheckedNumber")
    public int getCheckedNumber(String arrayCtrlName) {
        return getOperation().getCheckedNumber(arrayCtrlName);
    }

    //判断行是否选择
    @FlyCodeAnnotation(name = "getArrayRowIsChecked")
    public Object getArrayRowIsChecked(String arrayCtrlName, Map row) {
        return getOperation().getArrayRowIsChecked(arrayCtrlName, row);
    }

    //设置行是否选择
    @FlyCodeAnnotation(name = "setArrayRowIsChecked")
    public void setArrayRowIsChecked(String arrayCtrlName, Map rowValue, boolean isChecked) {
        getOperation().setArrayRowIsChecked(arrayCtrlName, rowValue, isChecked);
    }

    @FlyCodeAnnotation(name = "getRowNumberInSection")
    public Object getRowNumberInSection(String arrayCtrlName, FCValue sectionNameValue) {
        Object sectionName;
        // A numeric FCValue is turned into its integer text, so 1 becomes "1"; any other value is
        // unwrapped by Compatibility.fcValue2Object and passed unchanged.
        if (sectionNameValue.isNumberValue()) {
            sectionName = String.valueOf(sectionNameValue.toIntValue());
        } else {
            sectionName = Compatibility.fcValue2Object(sectionNameValue);
        }
        return getOperation().getRowNumberInSection(arrayCtrlName, sectionName);
    }

    @FlyCodeAnnotation(name = "getAllRowsIndexPath")
    public Object getAllRowsIndexPath(String arrayCtrlName) {
        return getOperation().getAllRowsIndexPath(arrayCtrlName);
    }

    @FlyCodeAnnotation(name = "getRowNumber")
    public Object getRowNumber(String arrayCtrlName) {
        // Returned as Object; deleteInScope only uses it when it is a Number.
        return getOperation().getRowNumber(arrayCtrlName);
    }

    @FlyCodeAnnotation(name = "getSectionNumber")
    public int getSectionNumber(String arrayCtrlName) {
        return getOperation().getSectionNumber(arrayCtrlName);
    }

    @FlyCodeAnnotation(name = "isArrayRowPickerControl")
    public boolean isArrayRowPickerControl(String arrayCtrlName, FCValue rowValue, String dictKey) {
        // The row FCValue is converted to a HashMap before the check.
        HashMap row = Compatibility.fcValue2HashMap(rowValue);
        return getOperation().isArrayRowPickerControl(arrayCtrlName, row, dictKey);
    }

    @FlyCodeAnnotation(name = "setArrayRowPickerControlValue")
    public void setArrayRowPickerControlValue(String arrayCtrlName, Map row, String dictKey, Map[] options, Map setterMap) {
        // The setter map is wrapped in FCPickerControlOptionSetter; the options array goes through
        // unchanged.
        FCPickerControlOptionSetter fcPickerControlOptionSetter = new FCPickerControlOptionSetter(setterMap);
        getOperation().setArrayRowPickerControlValue(arrayCtrlName, row, dictKey, options, fcPickerControlOptionSetter);
    }

    @FlyCodeAnnotation(name = "appendSerializedData")
    public void appendSerializedData(String arrayCtrlName, String jsonString, String defaultInput, Map setter) {
        // A null or empty string returns without building anything.
        if (jsonString == null || jsonString.length() == 0) {
            return;
        }
        FCArrayControlValueSetter fcArrayControlValueSetter = new FCArrayControlValueSetter(setter);
        try {
            Gson gson = new GsonBuilder().create();
            // Gson reads a JSON array into a List, turning JSON objects into maps and numbers into
            // Double. An empty array returns without appending.
            List rows = gson.fromJson(jsonString, List.class);
            if (rows.size() == 0) {
                return;
            }
            Map[] rowsArray = new Map[rows.size()];
            int i = 0;

            for (Object row : rows) {
                // Non-object entries leave a null slot while i still advances, so positions are
                // kept: [{"a":1}, 5] becomes [map, null].
                if (row instanceof Map) {
                    rowsArray[i] = (Map) row;
                }
                i++;
            }
            getOperation().appendData(arrayCtrlName, rowsArray, defaultInput, fcArrayControlValueSetter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
