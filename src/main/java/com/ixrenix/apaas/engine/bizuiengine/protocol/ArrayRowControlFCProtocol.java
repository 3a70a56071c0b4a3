/*
 * Default methods that let script code read and change one row of an array control, addressed by
 * an index-path map. Each method first builds a FormIndexPath from the map. If the path is unknown
 * or its row is not below the size of getTotalRowVMs(), the method returns a neutral result such
 * as "", null, false or an empty map, or does nothing. Otherwise it acts on that row's view model,
 * or on the first control in the row that firstVMByName finds by name. Control-level calls act
 * only when that control implements the matching protocol.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol;

import android.util.Log;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture;
import com.ixrenix.apaas.engine.form.model.FormIndexPath;
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ArrayRowControlFCProtocol extends ArrayControlBaseProtocol {

    /**
     * Gives "" when the path is unknown, the row is out of range, or the stored value is null.
     */
    default Object getArrayRowValue(Map index, String name) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();

        FormIndexPath path = new FormIndexPath(index);
        Object result = "";
        if (path.isUnKnowIndexPath()) {
            return result;
        }

        if (path.row < rowVMs.size()) {
            Object value = rowVMs.get(path.row).fetchValue(name);
            if (value != null) {
                result = value;
            }
        }

        return result;
    }

    /**
     * Reads several values at once through fetchValues; an invalid path gives a new empty map.
     */
    default Map getArrayRowValues(Map index, List<String> names) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();

        FormIndexPath path = new FormIndexPath(index);

        if (path.isUnKnowIndexPath()) {
            return new HashMap<>();
        }

        if (path.row < rowVMs.size()) {
            return rowVMs.get(path.row).fetchValues(names);
        }

        return new HashMap<>();
    }

    /**
     * A row past the end is not created; the write is dropped.
     */
    default void setArrayRowValue(Map index, String name, Object value) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();

        FormIndexPath path = new FormIndexPath(index);
        if (path.isUnKnowIndexPath()) {
            return;
        }

        if (path.row < rowVMs.size()) {
            rowVMs.get(path.row).updateValue(name, value);
        }
    }

    /**
     * The index is cast to Map, so a non-Map argument throws ClassCastException.
     */
    default boolean getArrayRowIsChecked(Object index) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();

        FormIndexPath path = new FormIndexPath((Map) index);
        if (path.isUnKnowIndexPath()) {
            return false;
        }

        if (path.row < rowVMs.size()) {
            return rowVMs.get(path.row).isChecked;
        }

        return false;
    }

    /**
     * Only the row's isChecked flag changes; a null row view model is skipped.
     */
    default void setArrayRowIsChecked(Object index, boolean check) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();

        FormIndexPath path = new FormIndexPath((Map) index);
        if (path.isUnKnowIndexPath()) {
            return;
        }

        if (path.row < rowVMs.size()) {
            ArrayContainerRowVM rowVM = rowVMs.get(path.row);
            if (rowVM != null) {
                rowVM.isChecked = check;
            }
        }
    }

    /**
     * True only when the first control with this name in the row is a PickerProtocol.
     */
    default boolean isArrayRowPickerControl(Map index, String controlName) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();

        FormIndexPath path = new FormIndexPath(index);
        if (path.isUnKnowIndexPath()) {
            return false;
        }

        if (path.row < rowVMs.size()) {
            FormViewModel vm = rowVMs.get(path.row).firstVMByName(controlName);
            if (vm instanceof PickerProtocol) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }


    /**
     * The setter is wrapped in a SetterMixture and the option rows in an UpdateValue, then both
     * are passed to updateOption2. Controls that are not pickers are left as they are.
     */
    default void setArrayRowPickerControlValueByName(Map index, String controlName, Map[] rows, FCPickerControlOptionSetter setter) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();

        FormIndexPath path = new FormIndexPath(index);
        if (path.isUnKnowIndexPath()) {
            return;
        }

        if (path.row < rowVMs.size()) {
            FormViewModel controlVM = rowVMs.get(path.row).firstVMByName(controlName);
            if (controlVM instanceof PickerProtocol) {
                ((PickerProtocol) controlVM).updateOption2(new SetterMixture(setter), new UpdateValue(rows));
            }
        }

    }

    /**
     * With a setter, the control must also implement FCControlProtocol, because the
     * SimpleValueProtocol control is cast to it. Without a setter, updateValue is called with null
     * options.
     */
    default void setArrayRowControlValueByName(Map index, String controlName, Object value, FCSetter setter) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();

        FormIndexPath path = new FormIndexPath(index);
        if (path.isUnKnowIndexPath()) {
            return;
        }

        if (path.row < rowVMs.size()) {
            FormViewModel controlVM = rowVMs.get(path.row).firstVMByName(controlName);
            if (controlVM instanceof SimpleValueProtocol) {
                if (setter != null) {
                    ((FCControlProtocol) controlVM).updateControlValue(value, setter);
                } else {
                    ((SimpleValueProtocol) controlVM).updateValue(value, null);
                }

            }
        }
    }

    /**
     * The event is passed on only to controls that implement FCControlProtocol.
     */
    default void callArrayRowControlTriggerEvent(Map index, String controlName, String trriggerEvent) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();

        FormIndexPath path = new FormIndexPath(index);
        if (path.isUnKnowIndexPath()) {
            return;
        }

        if (path.row < rowVMs.size()) {
            FormViewModel controlVM = rowVMs.get(path.row).firstVMByName(controlName);
            if (controlVM instanceof FCControlProtocol) {
                ((FCControlProtocol) controlVM).callControlTriggerEvent(trriggerEvent);
            }
        }
    }

    /**
     * Reads with a null getter mixture. A miss gives "", where the overload below gives null.
     */
    default Object getArrayRowControlValueByName(Map index, String controlName) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();

        FormIndexPath path = new FormIndexPath(index);
        if (path.isUnKnowIndexPath()) {
            return "";
        }

        if (path.row < rowVMs.size()) {
            FormViewModel controlVM = rowVMs.get(path.row).firstVMByName(controlName);
            if (controlVM instanceof SimpleValueProtocol) {
                return ((SimpleValueProtocol) controlVM).fetchValue(null);
            }
        }

        return "";
    }


    /**
     * A null getter is passed on as a null mixture. Unlike the other methods, this one tolerates a
     * null row view model. Each step is logged under the tag "ArrayFlyTest", and any miss returns
     * null.
     */
    default Object getArrayRowControlValueByName(Map index, String controlName, FCControlValueGetter getter) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();

        FormIndexPath path = new FormIndexPath(index);
        if (path.isUnKnowIndexPath()) {
            return null;
        }

        if (path.row < rowVMs.size()) {
            ArrayContainerRowVM rowVM = rowVMs.get(path.row);
            Log.d("ArrayFlyTest", "getRow:" + path.row + " size:" + rowVMs.size());
            if (rowVM == null) {
                Log.d("ArrayFlyTest", "getRow" + path.row + " failed : null");
            }
            FormViewModel controlVM = rowVM == null ? null : rowVM.firstVMByName(controlName);
            if(controlVM != null){
                Log.d("ArrayFlyTest", "getArrayRowControlValueByName: success" + controlName + " " + controlVM.getCode());
            }else{
                Log.d("ArrayFlyTest", "getArrayRowControlValueByName: failed" + controlName + " null");
            }
            if (controlVM != null && controlVM instanceof SimpleValueProtocol) {
                GetterPropertyMixture mixture = null;
                if(getter != null){
                    mixture = new GetterPropertyMixture(getter);
                }
                Object value = ((SimpleValueProtocol) controlVM).fetchValue(mixture);
                Log.d("ArrayFlyTest", "getArrayRowControlValueByName:" + controlName + " has value " + value);
                return value;
            }
        }
        Log.d("ArrayFlyTest", "getArrayRowControlValueByName:" + controlName + " null");
        return null;
    }


    /**
     * The value is set as a string under propertyName. A missing control is ignored.
     */
    default void setArrayRowCtrlProperty(String value, String propertyName, Map indexPath, String name) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();
        FormIndexPath path = new FormIndexPath(indexPath);
        if (path.isUnKnowIndexPath()) {
            return;
        }

        if (path.row < rowVMs.size()) {
            FormViewModel controlVM = rowVMs.get(path.row).firstVMByName(name);

            if (controlVM == null) {
                return;
            }
            controlVM.setProperty(propertyName, value);
        }
    }

    default void setArrayRowsCtrlHidden(Boolean hidden, String name, Object indexPath) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();
        FormIndexPath path = new FormIndexPath((Map) indexPath);
        if (path.isUnKnowIndexPath()) {
            return;
        }

        if (path.row < rowVMs.size()) {
            FormViewModel controlVM = rowVMs.get(path.row).firstVMByName(name);

            if (controlVM != null) {
                // Hidden is stored as the string "1" or "0". A null Boolean throws
                // NullPointerException when unboxed.
                String controlPropery = hidden ? "1" : "0";
                controlVM.setProperty("hidden", controlPropery);
            }
        }
    }

    /**
     * A missing control reads as not hidden, the same as a visible one.
     */
    default boolean getArrayRowCtrlHidden(String name, Map indexPath) {
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();
        FormIndexPath path = new FormIndexPath(indexPath);
        if (path.isUnKnowIndexPath()) {
            return false;
        }

        if (path.row < rowVMs.size()) {
            FormViewModel controlVM = rowVMs.get(path.row).firstVMByName(name);

            if (controlVM != null) {
                return controlVM.isHidden();
            }
        }

        return false;
    }

    /**
     * A missing control reads as not readonly.
     */
    default boolean getArrayRowCtrlReadonly(String name,Map indexPath){
        List<ArrayContainerRowVM> rowVMs = getTotalRowVMs();
        FormIndexPath path = new FormIndexPath(indexPath);
        if (path.isUnKnowIndexPath()) {
            return false;
        }

        if (path.row < rowVMs.size()) {
            FormViewModel controlVM = rowVMs.get(path.row).firstVMByName(name);

            if (controlVM != null) {
                return controlVM.isReadonly();
            }
        }

        return false;
    }

}
