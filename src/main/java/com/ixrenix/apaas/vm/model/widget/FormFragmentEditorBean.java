/*
 * Models a repeatable fragment editor. The constructor reads count limits, add, delete and clear
 * modes, and style from the JSON, then builds one content layout from the "fragment" child, or
 * from "item" when "fragment" is absent. A private FragmentModel reads the mode, title key and
 * fallback delete flag from the same child. Code, name and event lookups fall through to that
 * content layout, and setting readonly also pushes the state to its direct children.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.utils.SafeParser;

public class FormFragmentEditorBean extends FormArrayControlBean {

    public String initNumber = "1";
    public String cleanable = "0";
    public String addMode = "auto";
    public String deleteMode = "auto";
    public String cleanMode = "auto";//清空功能模式
    public String addTitle = "";

    private FragmentModel fragmentModel;
    public String deletable = null;
    public String style = "list";
    public String fragmentShape = "rect";

    public String hidedivider = "";//是否隐藏分割线

    public int upperLimit = 20;//最大个数
    public int lowerLimit = 0;//最小个数

    public ViewBean contentBean;

    public FormFragmentEditorBean(JsonObject json) {
        super(json);

        // These assignments overwrite the field initializers; initNumber and cleanable keep "1"
        // and "0" only when their keys are absent.
        initNumber = json.has("initnumber") ? getJsonStr(json, "initnumber") : "1";
        cleanable = json.has("cleanable") ? getJsonStr(json, "cleanable") : "0";
        addTitle = getJsonStr(json, "addtitle", "");
        addMode = getJsonStr(json, "addmode", "auto");
        deleteMode = getJsonStr(json, "deletemode", "auto");
        style = getJsonStr(json, "style", "list");
        hidedivider = getJsonStr(json, "hidedivider", "");
        fragmentShape = getJsonStr(json, "shape", "rect");
        cleanMode = getJsonStr(json, "cleanmode", "auto");

        // 20 is passed as the fallback for upperlimit; a parsed "0" is widened below, so
        // {"upperlimit":"0"} gives Integer.MAX_VALUE.
        upperLimit = SafeParser.safeToInt(getJsonStr(json, "upperlimit"), 20);
        lowerLimit = SafeParser.safeToInt(getJsonStr(json, "lowerlimit"));
        // 0 表示不限制个数
        if (upperLimit == 0) {
            upperLimit = Integer.MAX_VALUE;
        }
        fragmentModel = new FragmentModel(json);

        // The assignment inside the test stores the raw value first. When it is empty, the
        // fragment's own deletable is used, and "1" when that is empty too. For example, top-level
        // absent and fragment "0" gives "0"; both absent gives "1".
        if (TextUtils.isEmpty(deletable = getJsonStr(json, "deletable"))) {
            deletable = !TextUtils.isEmpty(fragmentModel.deletable) ? fragmentModel.deletable : "1";
        }

        try {
            JsonElement elem = json.get(json.has("fragment") ? "fragment" : "item");
            if (elem != null) {
                JsonObject itemObj = elem.getAsJsonObject();
                // Forces the child to be built as a layout. This writes into the caller's JSON
                // tree, since getAsJsonObject returns the same object rather than a copy.
                itemObj.addProperty("type", "layout");
                contentBean = createViewBean(itemObj, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void overrideReadonly(boolean readOnly){
        if (contentBean != null) {
            // Only the content layout's direct children get the flag: "1" when readOnly is true,
            // "0" otherwise.
            for (ViewBean bean : contentBean.subViewModels) {
                bean.setReadonly(readOnly ? "1" : "0");
            }
        }
    }

    @Override
    public String getMode() {
        return fragmentModel != null ? fragmentModel.getMode() : "plain";
    }

    public String getTitleKey() {
        return fragmentModel != null ? fragmentModel.titleKey : "";
    }

    public boolean deletable() {
        return "1".equals(deletable);
    }

    @Override
    public EventTriggerBean getEventWithTrigger(String trigger) {
        // This bean's own events are searched first, so a trigger defined both here and on the
        // content layout resolves to this bean's event; within a list, the first match wins.
        for (EventTriggerBean event : eventList) {
            if (event.getTrigger().equals(trigger)) {
                return event;
            }
        }
        if (contentBean == null || !(contentBean instanceof ControlBean))
            return null;

        for (EventTriggerBean event : ((ControlBean) contentBean).eventList) {
            if (event.getTrigger().equals(trigger)) {
                return event;
            }
        }
        return null;
    }

    @Override
    public void setReadonly(String e) {
        // Any value other than "1", including null, makes overrideReadonly set the children to
        // "0".
        super.setReadonly(e);
        overrideReadonly("1".equals(e));//若是外部手动设置为禁用，则需要覆盖所有后代的可用状态属性
    }

    @Override
    public ViewBean findModelWithCode(String code) {
        // Searches only through the content layout, and returns null when it was never built.
        return contentBean != null ? contentBean.findModelWithCode(code) : null;
    }

    @Override
    public ViewBean findModelWithName(String name) {
        return contentBean != null ? contentBean.findModelWithName(name) : null;
    }

    private class FragmentModel {
        String mode = "";
        String primaryKey = "";
        String titleKey = "";
        String deletable = null;

        FragmentModel(JsonObject json) {
            JsonElement element = json.get(json.has("fragment") ? "fragment" : "item");
            if (element == null) {
                return;
            }
            JsonObject fragment = element.getAsJsonObject();
            if (fragment != null) {
                // mode is read from the outer json, not from the fragment, yet it is set only when
                // a fragment or item child exists; getMode maps the empty default to "plain".
                mode = json.has("mode") ? getJsonStr(json, "mode") : "";
                primaryKey = fragment.has("primarykey") ? getJsonStr(fragment, "primarykey") : "";
                titleKey = fragment.has("titlekey") ? getJsonStr(fragment, "titlekey") : "";
                deletable = getJsonStr(fragment, "deletable");
            }
        }

        public String getMode() {
            return mode.length() > 0 ? mode : "plain";
        }
    }

}
