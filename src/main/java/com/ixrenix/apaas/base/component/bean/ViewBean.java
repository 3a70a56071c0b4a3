/*
 * Turns one JSON node of a page description into a view model: layout, spacing, style and form
 * attributes are read as strings, and the "content" array becomes a tree of child models. Each
 * child's class is looked up by its "type" in WidgetRegister and built by reflection. Afterwards
 * mode, readonly, titlePosition, hideTitle and titleWidth flow from parent to child wherever the
 * child leaves them empty. The setters for these, plus setHidden, push a new value down through
 * descendants that have none. A flattened list of all descendants is cached for lookups by name or
 * code.
 */
package com.ixrenix.apaas.base.component.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.service.WidgetRegister;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ViewBean extends BaseBean {
    // region 字段
    public List<ViewBean> subViewModels = new ArrayList<>();

    /**
     * Built lazily by getSpreadAllSubModels and never rebuilt; it holds every descendant but not
     * this bean.
     */
    private List<ViewBean> spreadAllSubModels;

    private String flex;

    private String flexGrow;

    private String flexShrink;

    private String flexBasis;

    private String width;

    private String height;

    private String maxWidth;

    private String maxHeight;

    private String minWidth;

    private String minHeight;

    private String margin;

    private String marginLeft;

    private String marginRight;

    private String marginTop;

    private String marginBottom;

    private String marginVertical;

    private String marginHorizontal;

    private String padding;

    private String paddingLeft;

    private String paddingRight;

    private String paddingTop;

    private String paddingBottom;

    private String paddingVertical;

    private String paddingHorizontal;

    private String title;

    private String tips;

    private String name;

    private String type;

    private String value;

    private String mode;

    private String titleWidth;

    private String titlePosition;

    private String hideTitle;

    private String hidden;

    private String readonly;
    /**
     * Keeps readonly exactly as written in this node's JSON. Unlike readonly, it is never changed
     * by inheritance from the parent or by setReadonly, so callers can tell an explicit value from
     * an inherited one.
     */
    private final String rawReadonly;

    private String required;

    private String bgColor;
    private String backgroundColor;

    private String span;

    private String placeholder;

    private String cacheRequestable;

    private String alignitems;

    private String alignself;

    // endregion

    public ViewBean(JsonObject jsonObject) {
        super(jsonObject);
        // BaseBean stores "" when code is missing, so this gives every view a unique non-empty
        // code that findModelWithCode can match.
        if (TextUtils.isEmpty(this.getCode())) {
            String random = UUID.randomUUID().toString();
            this.setCode(random);
        }
        // region 字段解析
        this.flex = this.getJsonStr(jsonObject, "flex", "0");
        // Keys read without a default stay null when absent, while those read with "" become empty
        // strings. flex falls back to "0" when it is missing or empty.
        this.flexGrow = this.getJsonStr(jsonObject, "flexgrow");
        this.flexShrink = this.getJsonStr(jsonObject, "flexshrink");
        this.flexBasis = this.getJsonStr(jsonObject, "flexbasis");
        this.width = this.getJsonStr(jsonObject, "width");
        this.height = this.getJsonStr(jsonObject, "height");
        this.maxWidth = this.getJsonStr(jsonObject, "maxwidth");
        this.maxHeight = this.getJsonStr(jsonObject, "maxheight");
        this.minWidth = this.getJsonStr(jsonObject, "minwidth");
        this.minHeight = this.getJsonStr(jsonObject, "minheight");
        this.margin = this.getJsonStr(jsonObject, "margin");
        this.marginLeft = this.getJsonStr(jsonObject, "marginleft");
        this.marginRight = this.getJsonStr(jsonObject, "marginright");
        this.marginTop = this.getJsonStr(jsonObject, "margintop");
        this.marginBottom = this.getJsonStr(jsonObject, "marginbottom");
        this.marginVertical = this.getJsonStr(jsonObject, "marginvertical");
        this.marginHorizontal = this.getJsonStr(jsonObject, "marginhorizontal");
        this.padding = this.getJsonStr(jsonObject, "padding");
        this.paddingLeft = this.getJsonStr(jsonObject, "paddingleft");
        this.paddingRight = this.getJsonStr(jsonObject, "paddingright");
        this.paddingTop = this.getJsonStr(jsonObject, "paddingtop");
        this.paddingBottom = this.getJsonStr(jsonObject, "paddingbottom");
        this.paddingVertical = this.getJsonStr(jsonObject, "paddingvertical");
        this.paddingHorizontal = this.getJsonStr(jsonObject, "paddinghorizontal");
        this.title = this.getJsonStr(jsonObject, "title", "");
        this.tips = this.getJsonStr(jsonObject, "tips", "");
        this.name = this.getJsonStr(jsonObject, "name", "");
        this.type = this.getJsonStr(jsonObject, "type", "");
        this.value = this.getJsonStr(jsonObject, "value");
        this.mode = this.getJsonStr(jsonObject, "mode", "");
        this.titleWidth = this.getJsonStr(jsonObject, "titlewidth", "");
        this.titlePosition = this.getJsonStr(jsonObject, "titleposition", "");
        this.hideTitle = this.getJsonStr(jsonObject, "hidetitle", "");
        this.hidden = this.getJsonStr(jsonObject, "hidden", "");
        this.readonly = this.getJsonStr(jsonObject, "readonly", "");
        this.rawReadonly = this.getJsonStr(jsonObject, "readonly", "");
        this.required = this.getJsonStr(jsonObject, "required", "");
        this.bgColor = this.getJsonStr(jsonObject, "bgcolor", "");
        this.backgroundColor = this.getJsonStr(jsonObject, "backgroundcolor", "");
        this.span = this.getJsonStr(jsonObject, "span", "");
        this.placeholder = this.getJsonStr(jsonObject, "placeholder");
        this.cacheRequestable = this.getJsonStr(jsonObject, "cacherequestable");
        this.alignitems = this.getJsonStr(jsonObject, "alignitems");
        this.alignself = this.getJsonStr(jsonObject, "alignself");
        // endregion


        try {
            // Children are parsed only after all of this node's fields are set, because createBean
            // copies inherited values from this parent as each child is made.
            JsonArray subArray = null;
            // A "content" value that is not an array throws here and is caught below, leaving no
            // children.
            if(jsonObject.has("content")){
                subArray = jsonObject.get("content").getAsJsonArray();
            }

            if (subArray != null && subArray.size() > 0) {
                for (JsonElement element : subArray) {
                    JsonObject subJson = element.getAsJsonObject();
                    // Goes through createViewBean rather than createBean, so a subclass can
                    // override how its children are built. A null result, from a missing or
                    // unknown type, skips that element.
                    ViewBean subBean = createViewBean(subJson, this);
                    if (subBean == null) {
                        continue;
                    }
                    this.subViewModels.add(subBean);
                }
            }
        } catch (Exception e) {
            // Any failure, including a non-object element or a reflection error, ends the loop.
            // Children added before it are kept, later ones are dropped, and construction still
            // succeeds.
            e.printStackTrace();
        }
    }

    // region Service

    public ViewBean createViewBean(JsonObject jsonObject, ViewBean parentModel) throws Exception {
        // Instance hook for creating children; by default it is the same as createBean.
        return createBean(jsonObject, parentModel);
    }


    /**
     * Returns null for a null node, an empty type, or a type WidgetRegister does not know.
     * Otherwise it builds the registered class through its constructor that takes a JsonObject,
     * printing and rethrowing any reflection or constructor error.
     */
    public static ViewBean createBean(JsonObject jsonObject, ViewBean parentModel) throws Exception {
        if (jsonObject == null) {
            return null;
        }
        try {
            String type = getJsonString(jsonObject, "type");
            if (TextUtils.isEmpty(type)) {
                Log.e("ViewBean","ViewBean解析失败，type为空");
                return null;
            }

            String classPath = WidgetRegister.INSTANCE.getModelClass(type);
            if (classPath == null) {
                return null;
            }
            Class<?> clazz = Class.forName(classPath);
            @SuppressWarnings("unchecked")
            Constructor<ViewBean> constructor = (Constructor<ViewBean>)clazz.getDeclaredConstructor(JsonObject.class);

            // Lets widget model classes keep that constructor non-public.
            constructor.setAccessible(true);
            // The child's own constructor runs fully first, so its subtree already exists when
            // inherited values are pushed down into it.
            ViewBean subModel = constructor.newInstance(jsonObject);
            if (parentModel != null) {
                // Example: parent mode "edit" and child mode "" lead to setMode("edit") on the
                // child, which in turn fills every descendant whose mode is empty.
                implicitExtendsProperty(subModel, parentModel);
            }
            return subModel;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same as createBean, but failures are printed and give null instead of an exception.
     */
    public static ViewBean createBeanNoException(JsonObject jsonObject, ViewBean parentModel) {
        try {
            return createBean(jsonObject, parentModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only empty child values are filled, and only from non-empty parent values. hidden is not
     * inherited here, so it spreads down only through setHidden.
     */
    private static void implicitExtendsProperty(ViewBean subModel, ViewBean parentModel) {
        if (parentModel == null || subModel == null) return;

        if (TextUtils.isEmpty(subModel.mode)) {
            if (!TextUtils.isEmpty(parentModel.mode)) {
                subModel.setMode(parentModel.mode);
            }
        }
        if (TextUtils.isEmpty(subModel.readonly)) {
            if (!TextUtils.isEmpty(parentModel.readonly)) {
                subModel.setReadonly(parentModel.readonly);
            }
        }
        if (TextUtils.isEmpty(subModel.titlePosition)) {
            if (!TextUtils.isEmpty(parentModel.titlePosition)) {
                subModel.setTitlePosition(parentModel.titlePosition);
            }
        }
        if (TextUtils.isEmpty(subModel.hideTitle)) {
            if (!TextUtils.isEmpty(parentModel.hideTitle)) {
                subModel.setHideTitle(parentModel.hideTitle);
            }
        }
        if (TextUtils.isEmpty(subModel.titleWidth)) {
            if (!TextUtils.isEmpty(parentModel.titleWidth)) {
                subModel.setTitleWidth(parentModel.titleWidth);
            }
        }
    }


    /**
     * Lists all direct children first, then each child's descendants in turn. A root with
     * A(A1(A1x), A2) and B gives [A, B, A1, A2, A1x]. The bean passed in is not included.
     */
    private List<ViewBean> recursionSubViewModels(ViewBean viewModel) {
        List<ViewBean> results = new ArrayList<>(viewModel.subViewModels);
        for (ViewBean subModel : viewModel.subViewModels) {
            // A leaf child adds nothing beyond itself, and it is already in results.
            if (subModel.subViewModels.size() == 0) {
                continue;
            }
            List<ViewBean> subResult = recursionSubViewModels(subModel);
            results.addAll(subResult);
        }
        return results;
    }

    public List<ViewBean> getSpreadAllSubModels() {
        if (this.spreadAllSubModels == null) {
            this.spreadAllSubModels = this.recursionSubViewModels(this);
        }
        return spreadAllSubModels;
    }

    /**
     * Returns the first descendant, in the flattened order, whose name equals the argument. Empty
     * input or no match gives null, and the bean itself is never checked.
     */
    public ViewBean findModelWithName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        List<ViewBean> subModels = this.getSpreadAllSubModels();
        for (ViewBean viewModel : subModels) {
            if (!TextUtils.isEmpty(viewModel.getName()) && viewModel.getName().equals(name)) {
                return viewModel;
            }
        }
        return null;
    }

    /**
     * Same search by code. Every ViewBean gets a non-empty code, so each descendant takes part.
     */
    public ViewBean findModelWithCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        List<ViewBean> subModels = this.getSpreadAllSubModels();
        for (ViewBean viewModel : subModels) {
            if (!TextUtils.isEmpty(viewModel.getCode()) && viewModel.getCode().equals(code)) {
                return viewModel;
            }
        }
        return null;
    }
    // endregion

    // region Getter/Setter

    public String getFlex() {
        return this.flex;
    }

    public void setFlex(String flex) {
        this.flex = flex;
    }

    public String getFlexGrow() {
        return this.flexGrow;
    }

    public String getFlexShrink() {
        return this.flexShrink;
    }

    public String getFlexBasis() {
        return this.flexBasis;
    }

    public String getWidth() {
        return this.width;
    }

    public String getHeight() {
        return height;
    }

    public String getMaxWidth() {
        return this.maxWidth;
    }

    public String getMaxHeight() {
        return this.maxHeight;
    }

    public String getMinWidth() {
        return this.minWidth;
    }

    public String getMinHeight() {
        return this.minHeight;
    }

    public String getMargin() {
        return margin;
    }

    public String getMarginLeft() {
        return marginLeft;
    }

    public String getMarginRight() {
        return marginRight;
    }

    public String getMarginTop() {
        return marginTop;
    }

    public String getMarginBottom() {
        return marginBottom;
    }

    public String getMarginVertical() {
        return marginVertical;
    }

    public String getMarginHorizontal() {
        return marginHorizontal;
    }

    public String getPadding() {
        return padding;
    }

    public String getPaddingLeft() {
        return paddingLeft;
    }

    public String getPaddingRight() {
        return paddingRight;
    }

    public String getPaddingTop() {
        return paddingTop;
    }

    public String getPaddingBottom() {
        return paddingBottom;
    }

    public String getPaddingVertical() {
        return paddingVertical;
    }

    public String getPaddingHorizontal() {
        return paddingHorizontal;
    }

    public String getTitle() {
        return this.title;
    }

    public void setViewBeanTitle(String title) {
        this.title = title;
    }

    public String getTips() {
        return this.tips;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public String getMode() {
        return this.mode;
    }

    public String getSpan() {
        return span;
    }


    /**
     * Sets the four sides as decimal strings: (8, 0, 8, 0) gives "8", "0", "8", "0". padding,
     * paddingVertical and paddingHorizontal keep their values.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = String.valueOf(left);
        this.paddingTop = String.valueOf(top);
        this.paddingRight = String.valueOf(right);
        this.paddingBottom = String.valueOf(bottom);
    }

    public void setPaddingLeft(String s) {
        this.paddingLeft = s;
    }

    public void setPaddingRight(String s) {
        this.paddingRight = s;
    }

    public void setPaddingTop(String s) {
        this.paddingTop = s;
    }

    public void setPaddingBottom(String s) {
        this.paddingBottom = s;
    }

    /**
     * Unlike the other cascading setters, this one pushes the value to children with an empty mode
     * even when the new mode is itself empty. Each child then recurses into its own children.
     */
    public void setMode(String mode) {
        this.mode = mode;

        if (this.subViewModels.size() == 0) return;

        for (ViewBean subModel : this.subViewModels) {
            if (!TextUtils.isEmpty(subModel.mode)) continue;
            subModel.setMode(mode);
        }
    }

    public String getHidden() {
        return hidden;
    }

    /**
     * Children with their own non-empty hidden keep it. The rest, and recursively their
     * descendants, take the new value only when it is non-empty.
     */
    public void setHidden(String hidden) {
        this.hidden = hidden;
        for (ViewBean subModel : this.subViewModels) {
            if (!TextUtils.isEmpty(subModel.hidden)) continue;
            if (!TextUtils.isEmpty(this.hidden)) {
                subModel.setHidden(this.hidden);
            }
        }
    }

    public String getReadonly() {
        return readonly;
    }

    /**
     * Same cascade as setHidden; rawReadonly is left unchanged.
     */
    public void setReadonly(String readonly) {
        this.readonly = readonly;
        for (ViewBean subModel : this.subViewModels) {
            if (!TextUtils.isEmpty(subModel.readonly)) continue;
            if (!TextUtils.isEmpty(this.readonly)) {
                subModel.setReadonly(this.readonly);
            }
        }
    }

    public String getRawReadonly(){
        return this.rawReadonly;
    }

    public String getRequired() {
        return required;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getCacheRequestable() {
        return cacheRequestable;
    }

    /**
     * bgcolor wins over backgroundcolor. Both default to "", so the result is "" when neither is
     * set.
     */
    public String getActualBackGroundColor() {
        if (TextUtils.isEmpty(bgColor)) {
            return backgroundColor;
        }
        return bgColor;
    }


    /**
     * Changes only this field; the bean's class and its raw JSON keep the type they were built
     * with.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getAlignself(){
        return this.alignself;
    }

    public String getAlignitems(){
        return this.alignitems;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTitleWidth() {
        return titleWidth;
    }

    /**
     * Same cascade as setHidden, applied to titleWidth.
     */
    public void setTitleWidth(String titleWidth) {
        this.titleWidth = titleWidth;
        for (ViewBean subModel : this.subViewModels) {
            if (!TextUtils.isEmpty(subModel.titleWidth)) continue;
            if (!TextUtils.isEmpty(this.titleWidth)) {
                subModel.setTitleWidth(this.titleWidth);
            }
        }
    }

    public String getHideTitle() {
        return hideTitle;
    }

    /**
     * Same cascade as setHidden, applied to hideTitle.
     */
    public void setHideTitle(String hideTitle) {
        this.hideTitle = hideTitle;
        for (ViewBean subModel : this.subViewModels) {
            if (!TextUtils.isEmpty(subModel.hideTitle)) continue;
            if (!TextUtils.isEmpty(this.hideTitle)) {
                subModel.setHideTitle(this.hideTitle);
            }
        }
    }

    public String getTitlePosition() {
        return titlePosition;
    }

    /**
     * Same cascade as setHidden, applied to titlePosition.
     */
    public void setTitlePosition(String titlePosition) {
        this.titlePosition = titlePosition;
        for (ViewBean subModel : this.subViewModels) {
            if (!TextUtils.isEmpty(subModel.titlePosition)) continue;
            if (!TextUtils.isEmpty(this.titlePosition)) {
                subModel.setTitlePosition(this.titlePosition);
            }
        }
    }

    // endregion
}
