/*
 * Default methods that expose an array control's rows to script code. Rows are addressed as
 * index-path maps whose section is always 0 and whose row is a position in getTotalRowVMs(). The
 * read methods count rows or checked rows, list index paths, and find incoming rows that match
 * existing rows. The write methods either replace the whole list through
 * ArrayControlProtocol.updateValue with a paging model, or update chosen rows in place through
 * each row view model. Section and row insert, delete and move return false unless an implementer
 * overrides them.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.viewmodel.PagingModel;
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture;
import com.ixrenix.apaas.engine.form.model.FormIndexPath;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter;
import com.ixrenix.apaas.utils.SafeParserKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ArrayControlFCProtocol extends ArrayControlBaseProtocol {

    /**
     * The focus path points into the current row list. When that list differs in size from the
     * total list, the focused view model is looked up again by position in the total list.
     * Example: 3 current rows, 10 total, focus row 2; current[2] sits at total index 7, giving
     * {section 0, row 7}. If the view model is not in the total list, indexOf gives -1. A focus
     * row past the end of the current list is returned unchanged.
     */
    default Map getFocusRowIndexPath() {
        List<ArrayContainerRowVM> totalVMs = getTotalRowVMs();
        List<ArrayContainerRowVM> curVMs = getCurrentRowVMs();

        FormIndexPath focusIndex = getFocusFormIndexPath();
        if (curVMs.size() != totalVMs.size() && curVMs.size() > focusIndex.row){
            ArrayContainerRowVM vm = curVMs.get(focusIndex.row);
            return new FormIndexPath(0, totalVMs.indexOf(vm)).convertToMap();
        } else {
            return focusIndex.convertToMap();
        }
    }

    default int getSectionNumber() {
        return 0;
    }

    /**
     * Only the String "0" counts as the single section; any other value, including the Integer 0,
     * gives 0 rows.
     */
    default Object getRowNumberInSection(Object index) {
        if (index instanceof String && index.equals("0")) {
            return getRowNumber();
        } else {
            return 0;
        }
    }

    /**
     * Counts the total rows, not the current row list used by getFocusRowIndexPath.
     */
    default Object getRowNumber() {
        return getTotalRowVMs().size();
    }

    default int getCheckedNumber() {
        int count = 0;
        for (ArrayContainerRowVM rowVM : getTotalRowVMs()) {
            if (rowVM.isChecked) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds one path per total row in order, so n rows give rows 0 to n-1; no rows gives an empty
     * list.
     */
    default Object getAllRowsIndexPath() {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();
        List motherList = new ArrayList();
        for (int i = 0; i < rowVMs.size(); i++) {
            FormIndexPath indexPath = new FormIndexPath(0, i);
            motherList.add(indexPath.convertToMap());
        }
        return motherList;
    }

    /**
     * Builds the path maps by hand with the keys "section" and "row", not through convertToMap.
     * The row is the position in the total list.
     */
    default Object getCheckedRowsIndexPath() {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();
        List totalPath = new ArrayList();
        for (int i = 0; i < rowVMs.size(); i++) {
            ArrayContainerRowVM vm = rowVMs.get(i);
            if (vm.isChecked) {
                Map indexItemPath = new HashMap();
                indexItemPath.put("section", 0);
                indexItemPath.put("row", i);
                totalPath.add(indexItemPath);
            }
        }

        return totalPath;
    }

    /**
     * Each element is cast to int, so a non-Integer element throws ClassCastException. Indexes at
     * or past the total row count are dropped; order and duplicates are kept. An implementer that
     * is not a FormViewModel gets an empty list.
     */
    default Object getArrayControlInIndex(List indexes) {
        if (!(this instanceof FormViewModel)) {
            return new ArrayList();
        }

        List indexesValue = new ArrayList();

        List<ArrayContainerRowVM> rowVMS = getTotalRowVMs();

        for (Object index : indexes) {
            if ((int) index < rowVMS.size()) {
                Map itemIndex = new HashMap();
                itemIndex.put("section", 0);
                itemIndex.put("row", (int) index);

                indexesValue.add(itemIndex);
            }
        }

        return indexesValue;
    }

    /**
     * The value comes from fetchControlValue(getter) only when the implementer is also an
     * FCControlProtocol. A Map becomes a one-element list and a List's items are appended. Any
     * other result, including null, gives an empty list.
     */
    default List<Map> getArrayControlData(FCArrayControlValueGetter getter, String controlName, boolean fetchMode) {
        if (!(this instanceof FormViewModel)) {
            return new ArrayList<>();
        }

        List<Map> focusValue = new ArrayList<Map>();
        if (this instanceof FCControlProtocol) {
            FCControlProtocol control = (FCControlProtocol) this;
            Object curValue = control.fetchControlValue(getter);
            if (curValue instanceof Map) {
                focusValue.add((Map) curValue);
            }
            if (curValue instanceof List) {
                List valueList = (List) curValue;
                focusValue.addAll(valueList);
            }
        }
        return focusValue;
    }

    /**
     * The result always holds three lists. sameData holds the incoming rows that match some row
     * view model, sameIndexes holds the first matching view model index for each of them, and
     * otherData holds the rest. An unknown mode leaves all three empty.
     */
    default Object sameCheck(Map[] rows, List checkFields, String sameCheckMode) {
        Map sameCheckResult = new HashMap();

        List<Map> sameData = new ArrayList<>();
        List<Integer> sameIndexes = new ArrayList<>();
        List<Map> otherData = new ArrayList<>();
        sameCheckResult.put("sameData", sameData);
        sameCheckResult.put("sameIndexes", sameIndexes);
        sameCheckResult.put("otherData", otherData);

        if (rows == null || rows.length == 0) {
            return sameCheckResult;
        }

        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();
        if (rowVMs == null || rowVMs.size() == 0) {
            // With no row view models, otherData is replaced by the rows array itself, not by a
            // List.
            sameCheckResult.put("otherData", rows);
            return sameCheckResult;
        }

        if ("and".equals(sameCheckMode)) {
            //每一条都在比较范围内的列表中寻找相同之处
            for (int i = 0; i < rows.length; i++) {
                Map checkRow = rows[i];
                for (int j = 0; j < rowVMs.size(); j++) {
                    if (checkFields == null || checkFields.size() == 0) {
                        // The field list is taken from the first row's keys and is then reused for
                        // every later row. Example: rows [{a:1,b:2},{a:3,c:4}] with no checkFields
                        // compare both rows on a and b.
                        checkFields = new ArrayList(checkRow.keySet());
                    }
                    boolean isSometime = true;
                    for (Object check : checkFields) {
                        Object checkLeft = checkRow.get(check);
                        Object checkRight = rowVMs.get(j).fetchValue((String) check);
                        // Values are compared through toString, so Integer 1 matches "1". A null
                        // on either side is never a match, and every field must match.
                        if (checkRight == null || checkLeft == null || !checkLeft.toString().equals(checkRight.toString())) {
                            isSometime = false;
                            break;
                        }
                    }

                    if (isSometime) {
                        // contains uses Map equality, so a later row with the same content is not
                        // added again and gets no index. The otherData pass also leaves it out.
                        if (!sameData.contains(checkRow)) {
                            sameData.add(checkRow);
                            sameIndexes.add(j);
                        }
                        break;
                    }
                }
            }

            // Rows without a match keep their input order here.
            for (int i = 0; i < rows.length; i++) {
                Map checkRow = rows[i];
                if (!sameData.contains(checkRow)) {
                    otherData.add(checkRow);
                }
            }
        } else if ("or".equals(sameCheckMode)) {
            for (int i = 0; i < rows.length; i++) {
                Map checkRow = rows[i];
                tagLable:
                for (int j = 0; j < rowVMs.size(); j++) {
                    if (checkFields == null || checkFields.size() == 0) {
                        checkFields = new ArrayList(checkRow.keySet());
                    }
                    for (Object check : checkFields) {
                        Object checkLeft = checkRow.get(check);
                        Object checkRight = rowVMs.get(j).fetchValue((String) check);
                        // In "or" mode a single equal, non-null field is enough.
                        if (checkRight != null && checkLeft != null && checkLeft.toString().equals(checkRight.toString())) {
                            if (!sameData.contains(checkRow)) {
                                sameData.add(checkRow);
                                sameIndexes.add(j);
                            }
                            // The labeled break leaves both the field loop and the view model loop
                            // at the first hit.
                            break tagLable;
                        }
                    }
                }
            }

            for (int i = 0; i < rows.length; i++) {
                Map checkRow = rows[i];
                if (!sameData.contains(checkRow)) {
                    otherData.add(checkRow);
                }
            }
        }
        return sameCheckResult;
    }

    default void updateList(Map[] rows, FCArrayControlValueSetter value) {
        // Each paging value defaults to 0 when it is null or cannot be parsed.
        PagingModel pagingModel = new PagingModel(value.getPageIndex() != null ? SafeParserKt.safeToInt(value.getPageIndex(),0) : 0, value.getPageSize() != null ? SafeParserKt.safeToInt(value.getPageSize(),0) : 0, value.getItemCount() != null ? SafeParserKt.safeToInt(value.getItemCount(),0) : 0);
        SetterMixture setterMixture = new SetterMixture(value);
        UpdateValue updateValue = new UpdateValue(rows);
        List<Map<String, Object>> values = updateValue.convertToList();
        if (this instanceof ArrayControlProtocol) {
            // A null converted list becomes an empty list before it reaches updateValue.
            // Implementers that are not ArrayControlProtocol ignore the call.
            if (values == null) {
                values = new ArrayList<>();
            }
            ((ArrayControlProtocol) this).updateValue(setterMixture, values, pagingModel);
        }
    }

    /**
     * rows[k] is paired with indexes[k]. realIndex advances even when an index is out of range or
     * its view model is null, so the pairing stays aligned. Example: indexes [5,1] with 3 rows
     * skips rows[0] and writes rows[1] to row 1. Returns true whenever the lengths match, even if
     * no row changed.
     */
    default boolean updateRowsData(Map[] rows, int[] indexes, FCArrayControlValueSetter value) {
        if (rows == null || indexes == null || rows.length != indexes.length) {
            return false;
        } else {
            SetterMixture mixture = new SetterMixture(value);
            int realIndex = 0;
            for (int i : indexes) {
                if (i < getTotalRowVMs().size()) {
                    ArrayContainerRowVM rowVM = getTotalRowVMs().get(i);
                    if (rowVM != null) {
                        rowVM.updateValues2(mixture.getProperties(), rows[realIndex]);
                    }
                }
                realIndex++;

            }
            return true;
        }
    }

    default boolean reloadRows(Map[] rows, List<Map> indexPathes, FCArrayControlValueSetter value) {
        if (rows == null || indexPathes == null || rows.length != indexPathes.size()) {
            return false;
        } else {
            // The section of each path is ignored; only its row number is passed on.
            int[] indexes = new int[rows.length];
            int index = 0;
            for (Map path : indexPathes) {
                FormIndexPath indexPath = new FormIndexPath(path);
                indexes[index] = indexPath.row;
                index++;
            }
            return updateRowsData(rows, indexes, value);
        }
    }

    /**
     * The default returns false and nothing changes.
     */
    default boolean insertSections(Map[] sections, int atIndex, FCArrayControlValueSetter value) {
        return false;
    }

    default boolean deleteSections(List atIndexes) {
        return false;
    }

    default boolean insertRows(Map[] rows, Map indexPath, FCArrayControlValueSetter value) {
        return false;
    }

    default boolean deleteRows(List<Map> indexPathes) {
        return false;
    }

    default boolean moveRow(Map fromRowIndex, Map row) {
        return false;
    }

    /**
     * The default gives null.
     */
    default Object getIndexesInScope(String callBack) {
        return null;
    }

}
