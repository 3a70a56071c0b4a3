/*
 * Holds one row of an array container: the container's view model, a flat list of the control view
 * models under it, and MemoryVMs that keep named values not bound to any control. Reads look up a
 * control by code or name and fall back to a MemoryVM or a default value. Writes by name update
 * both the MemoryVM with that name and the matching control. fetchValue2 collects the row into a
 * FetchedValue of post data plus upload file infos, and the listener and callback setters spread
 * one object across every control in the row.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol;

import android.text.TextUtils;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.view.OnPageCacheNeedChangeListener;
import com.ixrenix.apaas.base.component.view.OnValueChangeListener;
import com.ixrenix.apaas.base.component.viewmodel.OnContainerValueChangeListener;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.base.component.vm.DataVM;
import com.ixrenix.apaas.base.component.vm.MemoryVM;
import com.ixrenix.apaas.base.component.vm.ViewVMKt;
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser;
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 数组容器中的一行，管理该行的控件VM和MemoryVM
 */
public abstract class ArrayContainerRowVM {

    /**
     * A random UUID created per instance, so two rows built from equal data still have distinct
     * identifiers.
     */
    private String identifier;
    protected FormViewModel containerVM;
    /**
     * The flattened controls of the container, followed by any extra view models passed to the
     * second constructor. All lookups by code or name search this list.
     */
    protected List<FormViewModel> formViewModels;
    /**
     * Named values written through updateMemoryVM; that path keeps at most one entry per name.
     */
    private List<MemoryVM> memoryVMs;

    public boolean isChecked;
    public Map<String, String> pickerControlLoadParamsMap;

    /**
     * The container is switched to list style before its view models are flattened into
     * formViewModels.
     */
    public ArrayContainerRowVM(FormViewModel containerVM) {
        memoryVMs = new ArrayList<>();
        formViewModels = new ArrayList<>();
        identifier = UUID.randomUUID().toString();
        pickerControlLoadParamsMap = new HashMap<>();
        this.containerVM = containerVM;
        containerVM.setViewStyle(ViewStyle.List);
        List<FormViewModel> subvmList = ViewModelFactory.Util.INSTANCE.flatViewModel(containerVM);
        formViewModels.addAll(subvmList);
    }
    /**
     * The extra view models are appended after the flattened container controls, so lookups search
     * the container's own controls first.
     */
    public ArrayContainerRowVM(FormViewModel containerVM,List<FormViewModel> userCtrlvm_div) {
        memoryVMs = new ArrayList<>();
        formViewModels = new ArrayList<>();
        identifier = UUID.randomUUID().toString();
        pickerControlLoadParamsMap = new HashMap<>();
        this.containerVM = containerVM;
        containerVM.setViewStyle(ViewStyle.List);
        List<FormViewModel> subvmList = ViewModelFactory.Util.INSTANCE.flatViewModel(containerVM);
        formViewModels.addAll(subvmList);
        formViewModels.addAll(userCtrlvm_div);
    }

    /**
     * Releases the container and then every view model in the flat list, including any appended
     * ones.
     */
    public void release(){
        containerVM.release();
        for (FormViewModel formViewModel : formViewModels) {
            formViewModel.release();
        }
    }

    /**
     * 获取控件的值
     *
     * */
    public Object fetchValue(String name){
        // A MemoryVM with this name wins over any control. Its null value is returned as an empty
        // string.
        MemoryVM memoryVM = firstMemoryVMByName(name);
        if (memoryVM != null) {
            return memoryVM.fetchValue() == null ? "" : memoryVM.fetchValue();
        }
        //先根据name 获取的时候取不到数据，再根据code重新进行一次获取
        Object valueWithCtrlName = fetchControlValueWithName(name,null);
        // fetchControlValueWithName returns "" rather than null when no control matches. The code
        // lookup therefore runs only when a matched control itself returns null.
        if (valueWithCtrlName == null) {
            valueWithCtrlName = fetchControlValueWithCode(name,null);
        }
        return valueWithCtrlName;
    }

    /**
     * Returns the values for the listed keys, leaving out null values. With a null or empty list
     * it returns instead every MemoryVM value, as a string.
     */
    public Map fetchValues(List<String> paramList){
        Map<String,Object> valueMap = new HashMap<>();
        if (paramList != null) {
            for (String key : paramList) {
                Object o = fetchValue(key);
                if (o != null) {
                    valueMap.put(key,o);
                }
            }
        }

        if (paramList == null || paramList.size() == 0) {
            for (MemoryVM memoryVM : memoryVMs) {
                valueMap.put(memoryVM.getName(),memoryVM.fetchStringValue());
            }
        }
        return valueMap;
    }

    /**
     * Writes the value to the MemoryVM with this name, creating one if none exists, and to the
     * control with this name when one is found.
     */
    public void updateValue(String name,Object value){
        updateMemoryVM(name, value);
        updateControlValueWithName(name,value);
    }

    /**
     * The MemoryVM is keyed by the name of the control with this code, while the control itself is
     * updated by code.
     */
    public void updateValueByCode(String code,Object value){
        String name = getControlNameByCode(code);
        updateMemoryVM(name,value);
        updateControlValueWithCode(code,value);
    }

    /**
     * Returns the name of the first sub view model whose code equals the given code. It returns an
     * empty string when the container is null or no code matches.
     */
    private String getControlNameByCode(String code) {
        String name = "";
        if (containerVM == null) {
            return name;
        }
        List<FormViewModel> formViewModels = getSubVMs();
        for (FormViewModel model :formViewModels) {
            if (code.equals(model.getCode())) {
                name = model.getName();
                break;
            }
        }

        return name;
    }

    /**
     * Does nothing unless valueMap has entries. Every entry is first written by name to memory and
     * to the control. Each setter then copies the value at its keyName to its alias in memory, and
     * to a control chosen by ctrlCode, or by ctrlName when ctrlCode is empty. Example: {"amt": 5}
     * with a setter whose keyName is "amt", alias "total" and ctrlCode "c1" sets memory "amt" and
     * "total" to 5, updates the control named "amt", and updates control "c1" with that setter.
     */
    public void updateValues2(List<SetterPropertyMixture> paramList, Map<String,Object> valueMap){
        if (valueMap != null && valueMap.size() != 0) {
            for (String name:valueMap.keySet()) {
                updateValue(name,valueMap.get(name));
            }
            if (paramList != null && paramList.size() != 0) {
                for (SetterPropertyMixture setterPropertyMixture : paramList) {
                    if (!TextUtils.isEmpty(setterPropertyMixture.getAlise())) {
                        updateMemoryVM(setterPropertyMixture.getAlise(), valueMap.get(setterPropertyMixture.getKeyName()));
                    }
                    if (!TextUtils.isEmpty(setterPropertyMixture.getCtrlCode())) {
                        updateControlValueWithCode2(setterPropertyMixture.getCtrlCode(), valueMap.get(setterPropertyMixture.getKeyName()),setterPropertyMixture);
                    } else {
                        if (!TextUtils.isEmpty(setterPropertyMixture.getCtrlName())) {
                            updateControlValueWithName2(setterPropertyMixture.getCtrlName(), valueMap.get(setterPropertyMixture.getKeyName()),setterPropertyMixture);
                        }
                    }
                }
            }
        }
    }

    //获取表单数据，注意先从控件中获取，如果没有再从MemoryVM中获取
    public FetchedValue fetchValue2(List<GetterPropertyMixture> paramList){
        //storage:fileId保存和上传
        Map<String,Object> postData = new HashMap<String, Object>();
        // Files are collected from every matched control that implements FileTakerProtocol, in the
        // order the controls are visited.
        List<UploadFileInfo> fileInfos = new ArrayList<UploadFileInfo>();
        //指定了获取特定字段时
        if (paramList != null && paramList.size() > 0) {
            // Each listed property is looked up by ctrlCode first and then by ctrlName. When both
            // are empty, the lookup goes straight to memory.
            for (GetterPropertyMixture propertyMixture : paramList) {
                String keyName = propertyMixture.getKeyName();
                if (TextUtils.isEmpty(keyName)) {//从控件中获取的时候，是必须要指定key的，无KEY的代表只是为了副作用，不需要获取数据
                    continue;//跳过keyName为null的GetterPropertyMixture
                }
                String ctrCode = propertyMixture.getCtrlCode();
                String findBy = propertyMixture.getCtrlName();
                FormViewModel formViewModel = null;
                if (!TextUtils.isEmpty(ctrCode)) {
                    formViewModel = firstVMByCode(ctrCode);
                } else if (!TextUtils.isEmpty(findBy)){
                    formViewModel =  firstVMByName(findBy);
                }
                if (formViewModel != null) {
                    // A matched control that does not implement SimpleValueProtocol still
                    // contributes its key, with an empty value.
                    String newValue = "";
                    if(formViewModel instanceof SimpleValueProtocol) {
                        newValue = ((SimpleValueProtocol) formViewModel).fetchValue(propertyMixture);
                    }
                    if (formViewModel instanceof FileTakerProtocol) {
                        fileInfos.addAll(((FileTakerProtocol) formViewModel).fetchUploadFileInfo());
                    }
                    if (newValue == null) {
                        newValue = "";
                    }
                    postData.put(propertyMixture.getKeyName(),newValue);
                    //重复的name,取其中一个控件的值
                } else {
                    //当控件name和code都不存在时，从memoryVM中取值
                    MemoryVM memoryVM = firstMemoryVMByName(propertyMixture.getKeyName());
                    // With no control and no MemoryVM, the property's default value is used. A
                    // logic-expression default is evaluated through the container's callback, and
                    // a failed evaluation yields an empty string.
                    if (memoryVM == null) {
                        String defaultValue = propertyMixture.getDefaultValue();
                        if(LogicExpressionParser.isLogicExpression(defaultValue)){
                            try {
                                defaultValue = containerVM.getFormViewModelCallback().parseLogicExpression(defaultValue);
                            }catch (Exception e){
                                e.printStackTrace();
                                defaultValue="";
                            }
                        }
                        postData.put(propertyMixture.getKeyName(), defaultValue);
                    } else {
                        postData.put(propertyMixture.getKeyName(), memoryVM.fetchStringValue());
                    }
                }
            }
        } else {
            // With no properties listed, memory values go in first and control values after them,
            // so a control whose key matches a memory name overwrites that memory value.
            for (MemoryVM memoryVM : memoryVMs) {
                postData.put(memoryVM.getName(),memoryVM.fetchStringValue());
            }
            //没有指定特定字段，取所有控件
            for (FormViewModel formViewModel : getRowVMs()) {
                // The control's name is used as its key, and its code is used when the name is
                // empty; a control with neither is skipped.
                String key = "";
                if (TextUtils.isEmpty(formViewModel.getName())) {
                    key = formViewModel.getCode();
                } else {
                    key = formViewModel.getName();
                }

                String value = "";
                if(formViewModel instanceof  SimpleValueProtocol) {
                    value = ((SimpleValueProtocol) formViewModel).fetchValue(null);
                }
                if (formViewModel instanceof FileTakerProtocol) {
                    fileInfos.addAll(((FileTakerProtocol) formViewModel).fetchUploadFileInfo());
                }
                //key非空且value不为null时加到postData
                if (!TextUtils.isEmpty(key) && value != null) {
                    postData.put(key, value);
                }
            }
        }
        FetchedValue fetchedValue = new FetchedValue(postData,fileInfos);
        return fetchedValue;
    }

    /**
     * Does nothing when no control has this name; setPropertyWithCode below does the same for
     * codes.
     */
    public void setPropertyWithName(String name,String propertyName,String propertyValue){
        FormViewModel formViewModel = firstVMByName(name);
        if (formViewModel != null) {
            formViewModel.setProperty(propertyName,propertyValue);
        }
    }

    public void setPropertyWithCode(String code,String propertyName,String propertyValue){
        FormViewModel formViewModel = firstVMByCode(code);
        if (formViewModel != null) {
            formViewModel.setProperty(propertyName,propertyValue);
        }
    }

    /**
     * These four update helpers ignore a missing control or one that does not implement
     * SimpleValueProtocol. The "2" variants pass the setter mixture through; the others pass null.
     */
    public void updateControlValueWithName(String name,Object value){
        FormViewModel formViewModel = firstVMByName(name);
        if (formViewModel instanceof  SimpleValueProtocol) {
            ((SimpleValueProtocol) formViewModel).updateValue(value,null);
        }
    }

    public void updateControlValueWithCode2(String code, Object value, SetterPropertyMixture paramList){
        FormViewModel formViewModel = firstVMByCode(code);
        if (formViewModel instanceof SimpleValueProtocol) {
            ((SimpleValueProtocol) formViewModel).updateValue(value,paramList);
        }
    }

    public void updateControlValueWithName2(String name, Object value, SetterPropertyMixture paramList){
        FormViewModel formViewModel = firstVMByName(name);
        if (formViewModel instanceof SimpleValueProtocol) {
            ((SimpleValueProtocol) formViewModel).updateValue(value,paramList);
        }
    }

    public void updateControlValueWithCode(String code,Object value){
        FormViewModel formViewModel = firstVMByCode(code);
        if (formViewModel instanceof SimpleValueProtocol) {
            ((SimpleValueProtocol) formViewModel).updateValue(value,null);
        }
    }

    /**
     * Returns "" when no control matches or it does not implement SimpleValueProtocol. It can
     * return null only when the control's own fetchValue does.
     */
    public Object fetchControlValueWithName(String name, GetterPropertyMixture paramList){
        FormViewModel formViewModel = firstVMByName(name);
        if (formViewModel instanceof  SimpleValueProtocol) {
            return ((SimpleValueProtocol) formViewModel).fetchValue(paramList);
        }
        return "";
    }

    public Object fetchControlValueWithCode(String code, GetterPropertyMixture paramList){
        FormViewModel formViewModel = firstVMByCode(code);
        if( formViewModel instanceof  SimpleValueProtocol){
            return ((SimpleValueProtocol) formViewModel).fetchValue(paramList);
        }
        return "";
    }

    public FormViewModel getRowVM(){
        return containerVM;
    }

    /**
     * Returns a copy, so callers may change the list without affecting the row. getSubVMs below
     * returns the live list.
     */
    public List<FormViewModel> getRowVMs(){
        ArrayList<FormViewModel> list = new ArrayList<>(formViewModels);
        return list;
    }

    /**
     * Updates the first MemoryVM with this name, or appends a new one, so names stay unique
     * through this path.
     */
    private void updateMemoryVM(String name ,Object value){
        MemoryVM firstMemoryVM = firstMemoryVMByName(name);
        if (firstMemoryVM == null) {
            MemoryVM newMemoryVM = new MemoryVM(name,value);
            memoryVMs.add(newMemoryVM);
        } else {
            firstMemoryVM.updateValue(value);
        }
    }

    public FormViewModel firstVMByCode(String code){
        return (FormViewModel) ViewVMKt.firstViewVM(formViewModels,code);
    }

    public FormViewModel firstVMByName(String name){
        return (FormViewModel) ViewVMKt.firstViewVMForName(formViewModels,name);
    }

    public MemoryVM firstMemoryVMByName(String name){
        //重复的name只取第一个
        for (MemoryVM memoryVM : memoryVMs) {
            if (name.equals(memoryVM.getName())) {
                return memoryVM;
            }
        }
        return null;
    }

    /**
     * Applies the readonly flag to every view model in the flat list, including appended ones. It
     * does nothing when the container is null.
     */
    public void setRowVMReadonly(boolean ready) {
        if (containerVM == null) {
            return;
        }
        List<FormViewModel> formViewModels = getSubVMs();
        for (FormViewModel model: formViewModels) {
            model.setReadonly(ready);
        }
    }

    /**
     * Children of "groupphoto" controls are given the callback too, in addition to the container
     * and each flat list entry.
     */
    public void resetCallback(FormViewModelCallback callback) {
        if (containerVM != null) {
            containerVM.setFormViewModelCallback(callback);
        }

        List<FormViewModel> subVMs = getSubVMs();
        for (FormViewModel formViewModel:subVMs) {
            formViewModel.setFormViewModelCallback(callback);
            if ("groupphoto".equals(formViewModel.getType())) {
                List<FormViewModel> childs = formViewModel.getChildNodes();
                if (childs != null) {
                    for (FormViewModel formViewModel1 : childs)
                        formViewModel1.setFormViewModelCallback(callback);
                }
            }
        }
    }

    public String getIdentifier(){
        return this.identifier;
    }

    /**
     * Returns the container's code-to-view-model map, or null when there is no container.
     */
    public Map<String, FormViewModel> getRowVMChild() {
        if (containerVM != null) {
            return containerVM.getSubViewModelCodeMap();
        }
        return null;
    }

    public List<FormViewModel> getSubVMs() {
        return formViewModels;
    }

    /**
     * Returns the first MemoryVM that has this name and also satisfies the match mode, so a later
     * entry with the same name can match when an earlier one does not. An empty ruleValue or an
     * unknown mode never matches. Example: ruleValue "ok" with mode "contain" matches a stored
     * "not ok".
     */
    public MemoryVM firstMemoryVMByNameAndValue(String name ,String ruleValue,String matchMode){
        //有重复的name时返回第一个匹配的
        for (MemoryVM memoryVM : memoryVMs) {
            if (name.equals(memoryVM.getName())) {
                if ("equal".equals(matchMode) && !TextUtils.isEmpty(ruleValue) && ruleValue.equals(memoryVM.fetchStringValue())) {
                    return memoryVM;
                } else if ("contain".equals(matchMode) && !TextUtils.isEmpty(ruleValue) && memoryVM.fetchStringValue().contains(ruleValue)) {
                    return memoryVM;
                } else if ("unequal".equals(matchMode) && !TextUtils.isEmpty(ruleValue) && !ruleValue.equals(memoryVM.fetchStringValue())) {
                    return memoryVM;
                }
            }
        }

        return null;
    }

    /**
     * Contains memory values only, as strings; control values are not included.
     */
    public Map<String,Object> getRowDataMap(){
        Map<String,Object> rowDataMap = new HashMap<>();
        for (MemoryVM memoryVM:memoryVMs) {
            rowDataMap.put(memoryVM.getName(),memoryVM.fetchStringValue());
        }

        return rowDataMap;
    }

    /**
     * Lists the memory values first and then the control view models, all typed as DataVM.
     */
    public List<DataVM> getRowDataMap2(){
        List<DataVM> rowDataMap = new ArrayList<>();
        rowDataMap.addAll(memoryVMs);
        rowDataMap.addAll(formViewModels);

        return rowDataMap;
    }

    /**
     * Each control gets its own wrapper that captures that control. The wrapper ignores the
     * ctrlName it is given and reports the control's code instead.
     */
    public void setOnValueChangeListener(OnContainerValueChangeListener onValueChangeListener) {
        for (FormViewModel viewModel : formViewModels) {
            viewModel.setOnValueChangeListener(new OnValueChangeListener() {
                @Override
                public void onValueChange(Object value, String ctrlName) {
                    //控件值改变时以控件code回调
                    onValueChangeListener.onCtrlValueChange(viewModel.getCode(), value);
                }
            });
        }
    }

    /**
     * All controls in the flat list share the same listener instance.
     */
    public void setOnPageCacheNeedChangeListener(OnPageCacheNeedChangeListener pageCacheNeedChangeListener) {
        for (FormViewModel viewModel : formViewModels) {
            viewModel.setOnPageCacheNeedChangeListener(pageCacheNeedChangeListener);
        }
    }
}
