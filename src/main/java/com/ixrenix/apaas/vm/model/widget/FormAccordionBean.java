/*
 * Parses an accordion control's JSON into its spread mode, divider flag and style, plus header and
 * content view beans built from the rows object. The header bean gets default paddings from
 * parsePadding, and the content bean gets a white background when none is set. Lookups by code or
 * name search the content bean first and fall back to the header bean. overrideReadonly writes one
 * readonly flag onto the sub view models of both.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ViewBean;

public class FormAccordionBean extends FormArrayControlBean {


        /*
            spread:展开方式：一直展开-expand,只展开一个-single
             */

    public String spread;   //single:单一展开，全部展开expand
    public String hideDivider; //是否隐藏底部分割线:0显示，1隐藏
    public String style;  //列表list,表格table  默认

    public ViewBean headerBean;  //表头视图
    public ViewBean contentBean;  //内容视图

    /**
     * Any exception is logged, and fields not yet assigned stay unset. spread, hideDivider and
     * style are read before the rows block.
     */
    public FormAccordionBean(JsonObject controlJsonObj) {
        super(controlJsonObj);

        try {
            spread = getJsonStr(controlJsonObj, "spread", "single");
            hideDivider = getJsonStr(controlJsonObj, "hidedivider", "0");
            style = getJsonStr(controlJsonObj, "style", "list");
            // With no rows key, headerBean and contentBean stay null, and the lookup methods below
            // then return null.
            if (controlJsonObj.has("rows")) {
                JsonObject rowsJsonObject = controlJsonObj.getAsJsonObject("rows");
                // spread, hideDivider and style have already been read at this point.
                if (rowsJsonObject == null) return;

                if (rowsJsonObject.has("headview")) {
                    JsonObject headerObject = rowsJsonObject.get("headview").getAsJsonObject();
                    // Padding defaults are applied to the header only; the content bean keeps
                    // whatever padding its JSON gave it.
                    headerBean = parsePadding(createViewBean(headerObject, this));
                }

                if (rowsJsonObject.has("contentview")) {
                    JsonObject contentObject = rowsJsonObject.get("contentview").getAsJsonObject();
                    contentBean = createViewBean(contentObject, this);
                    // A content view with a null or empty background colour is given white.
                    if (TextUtils.isEmpty(contentBean.getBgColor())) {
                        contentBean.setBgColor("#FFFFFF");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in default paddings only where no shorthand covers a side. When padding and
     * paddingVertical are empty, a missing top or bottom becomes 12. When padding and
     * paddingHorizontal are empty, a missing left becomes 12 and a missing right becomes 40. For
     * example, a bean with only paddingVertical set ends with left 12, right 40 and no top or
     * bottom default. The bean passed in is modified and returned.
     */
    public ViewBean parsePadding(ViewBean viewBean) {
        if (TextUtils.isEmpty(viewBean.getPadding())) {
            if (TextUtils.isEmpty(viewBean.getPaddingVertical())) {
                if (TextUtils.isEmpty(viewBean.getPaddingTop())) {
                    viewBean.setPaddingTop("12");
                }
                if (TextUtils.isEmpty(viewBean.getPaddingBottom())) {
                    viewBean.setPaddingBottom("12");
                }
            }
            if (TextUtils.isEmpty(viewBean.getPaddingHorizontal())) {
                if (TextUtils.isEmpty(viewBean.getPaddingLeft())) {
                    viewBean.setPaddingLeft("12");
                }
                if (TextUtils.isEmpty(viewBean.getPaddingRight())) {
                    viewBean.setPaddingRight("40");
                }
            }
        }
        return viewBean;
    }

    @Override
    public ViewBean findModelWithCode(String code) {
        ViewBean model = null;
        if (contentBean != null) {
            model = contentBean.findModelWithCode(code);
        }
        if (model == null && headerBean != null) {
            model = headerBean.findModelWithCode(code);
        }
        return model;
    }

    @Override
    public ViewBean findModelWithName(String name) {
        ViewBean model = null;
        if (contentBean != null) {
            model = contentBean.findModelWithName(name);
        }
        if (model == null && headerBean != null) {
            model = headerBean.findModelWithName(name);
        }
        return model;
    }

    /**
     * Writes "1" or "0" to each entry of the content and header beans' subViewModels; this loop
     * does not set the flag on the two beans themselves.
     */
    public void overrideReadonly(boolean isReadonly) {
        if (contentBean != null) {
            for (ViewBean vm : contentBean.subViewModels) {
                vm.setReadonly(isReadonly ? "1" : "0");
            }
        }

        if (headerBean != null) {
            for (ViewBean vm : headerBean.subViewModels) {
                vm.setReadonly(isReadonly ? "1" : "0");
            }
        }
    }
}
