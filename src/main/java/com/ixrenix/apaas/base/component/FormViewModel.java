/*
 * Base view model for one form control and its subtree. setModel copies a ControlBean into fields,
 * and getView later builds the platform view once through the subclass's initView, then runs
 * viewDidLoad and viewPrepareDisplay. Controls form a tree through addChildView, and a flattened
 * descendant list is cached for lookups by code or name. Hidden, readonly and required are kept as
 * "1"/"0" strings with cached Boolean results; setHidden and visibleByShowRequireOnly remove a
 * view from its parent layout or reinsert it beside a visible sibling. Events, logic expressions
 * and the host activity all go through the FormViewModelCallback, which onDestroy drops.
 */
package com.ixrenix.apaas.base.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.yoga.YogaNode;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback;
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.context.EventContext;
import com.ixrenix.apaas.base.component.layout.FormLayoutSetting;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.CacheValueInfo;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.IFormLayout;
import com.ixrenix.apaas.base.component.view.OnPageCacheNeedChangeListener;
import com.ixrenix.apaas.base.component.view.OnTabValueChangeListener;
import com.ixrenix.apaas.base.component.view.OnValueChangeListener;
import com.ixrenix.apaas.base.component.view.PageCacheSetValueDelegate;
import com.ixrenix.apaas.base.component.view.ValidateResult;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.base.component.vm.DataVM;
import com.ixrenix.apaas.base.component.vm.FormViewType;
import com.ixrenix.apaas.base.component.vm.MemoryVM;
import com.ixrenix.apaas.base.component.vm.ViewVM;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.SafeParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Implements Cloneable so deepCopy can use Object.clone, which copies fields shallowly.
 */
public abstract class FormViewModel implements ViewVM, ViewObservable, PageCacheSetValueDelegate, Cloneable {

    private static final String TAG = "FormViewModel";
    private String mode;
    private String cacheRequestable;
    /**
     * Assigned only by setModel; getFlex, getWidth, getHeight, layoutParamConfig and getView
     * dereference it, so setModel must run before any of them.
     */
    protected ControlBean model;
    /**
     * Null until getView builds it through initView, and null again after onDestroy; most methods
     * that touch the view check it first.
     */
    public FormViewBehavior behavior;
    public ValidateResult validateResult;

    /**
     * Only used to mark yoga nodes dirty; setHidden stops after flipping visibility when it is
     * null.
     */
    public YogaLayoutS rootLayout;
    /**
     * Replaced by the node that insertView returns when the view is reinserted, and cleared when
     * the view is removed from its parent layout.
     */
    public YogaNode yogaNode;
    /**
     * The layout that visibleByShowRequireOnly removes this view from and reinserts it into;
     * setHidden finds its own layout from the parent model's view instead.
     */
    public IFormLayout parentLayout;
    /**
     * Set by the parent's addChildView; the visibility methods walk this chain upward.
     */
    private FormViewModel parentModel;
    private List<FormViewModel> childNodes = new ArrayList<>();
    /**
     * Filled on the first getSubVMs call and kept afterwards, so children added later are not seen
     * by the find and map methods.
     */
    private List<FormViewModel> subVMs = null; //cache

    private OnValueChangeListener onValueChangeListener;
    private OnTabValueChangeListener onTabValueChangeListener;
    private OnPageCacheNeedChangeListener onPageCacheNeedChangeListener;
    /**
     * Subclasses override this; visibleByShowRequireOnly acts only for Input and Picker types.
     */
    public FormViewType getFormViewType() {
        return FormViewType.None;
    }

    private ViewStyle style = ViewStyle.Normal; //默认样式
    private String title;
    private String tips;
    /**
     * 逻辑键编码，是控件的唯一标识
     */
    protected String code;
    /**
     * 国际化名称
     */
    private String name;
    /**
     * 默认值
     */
    private String value;
    /**
     * 控件类型
     */

    private String type;
    private String placeholder;
    private String flex;
    /**
     * 控件的背景色
     */
    private String bgColor;
    @Deprecated
    private Context context;

    /**
     * Guards viewPrepareDisplay so viewWillDisplay runs at most once per instance.
     */
    protected boolean isViewDisplay = false;

    public boolean isDestory = false;

    /**
     * 是否只读，0：否，1：是
     */
    @Deprecated
    protected String readonly; //1:只读,0:正常
    /**
     * Null means not yet computed; once set, isReadonly returns it and ignores the readonly
     * string.
     */
    private Boolean caleIsReadOnly = null;

    /**
     * 是否必填，0：否，1：是
     */
    @Deprecated
    protected String required; //1:必填,0:不是必填
    /**
     * Set by setRequired; when non-null it takes precedence over the required string in
     * isRequired.
     */
    private Boolean caleIsRequired = null;

    /**
     * 是否隐藏，0：否，1：是
     */
    @Deprecated
    protected String hidden;
    /**
     * Null until setHidden runs or isHidden evaluates an expression; literal "0", "1" and empty
     * values are answered without filling it.
     */
    private Boolean caleIsHidden = null; //执行一些逻辑表达式可能比较耗时 作下缓存

    protected String formId;

    private List<EventTriggerBean> eventList;

    /**
     * Called by getView right after initView, so the behavior exists when the background color is
     * applied.
     */
    public void viewDidLoad(FormViewBehavior formViewBehavior) {
        if (!bgColor.isEmpty()) {
            setBackgroundColor(bgColor);
        }
    }

    /**
     * Final so the once-only guard cannot be bypassed; the flag is set after viewWillDisplay
     * returns.
     */
    public final void viewPrepareDisplay() {
        if (isViewDisplay) { //如果即将显示，就不重复执行
            return;
        }
        viewWillDisplay();
        isViewDisplay = true;
    }

    protected void viewWillDisplay() {

    }

    public FormViewModel getParentModel() {
        return parentModel;
    }

    /**
     * Must run before getView and before any layout or property call, since it fills every field
     * they read.
     */
    public void setModel(ControlBean model) {
        this.model = model;
        this.title = model.getTitle();
        this.tips = model.getTips();
        this.name = model.getName();
        this.placeholder = model.getPlaceholder();
        this.type = model.getType();
        this.bgColor = model.getActualBackGroundColor();
        this.value = model.getValue();
        this.mode = model.getMode();
        this.cacheRequestable = model.getCacheRequestable();
        eventList = model.eventList;
        // A control with no code gets a random UUID, so it still has a key for findViewModelByCode
        // and the code map; the UUID differs every time setModel runs.
        this.code = TextUtils.isEmpty(model.getCode()) ? UUID.randomUUID().toString() : model.getCode();

        // Empty flags default to "0", so isHidden, isRequired and the readonly path start from a
        // known literal instead of null.
        this.hidden = TextUtils.isEmpty(model.getHidden()) ? "0" : model.getHidden();
        this.readonly = TextUtils.isEmpty(model.getReadonly()) ? "0" : model.getReadonly();
        this.required = TextUtils.isEmpty(model.getRequired()) ? "0" : model.getRequired();
        this.flex = TextUtils.isEmpty(model.getFlex()) ? "0" : model.getFlex();
    }

    public ControlBean getCtrlBean() {
        return model;
    }

    /**
     * Only a missing key yields null; a key that is present is always converted with getAsString.
     */
    protected String getJsonStr(JsonObject jsonObject, String name) {
        return jsonObject.has(name) ? jsonObject.get(name).getAsString() : null;
    }

    /**
     * Same lookup, but a missing key yields the given fallback instead of null.
     */
    protected String getJsonStr(JsonObject jsonObject, String name, String defaule) {
        return jsonObject.has(name) ? jsonObject.get(name).getAsString() : defaule;
    }

    /**
     * Builds fresh params through the createLayoutParam hook, and FormLayoutSetting writes each
     * model dimension into them. Flex, width and height come through overridable getters; the
     * other values are read from the model directly. The params object is returned, not the
     * setting.
     */
    public YogaLayoutS.LayoutParams layoutParamConfig(Context context) {
        YogaLayoutS.LayoutParams params = createLayoutParam();
        FormLayoutSetting formLayoutSetting = new FormLayoutSetting(params, context);
        formLayoutSetting.setFlex(getFlex());
        formLayoutSetting.setFlexGrow(this.model.getFlexGrow());
        formLayoutSetting.setFlexShrink(this.model.getFlexShrink());
        formLayoutSetting.setFlexBasis(this.model.getFlexBasis());
        formLayoutSetting.setWidth(this.getWidth());
        formLayoutSetting.setHeight(this.getHeight());
        formLayoutSetting.setMinWidth(this.model.getMinWidth());
        formLayoutSetting.setMinHeight(this.model.getMinHeight());
        formLayoutSetting.setMaxWidth(this.model.getMaxWidth());
        formLayoutSetting.setMaxHeight(this.model.getMaxHeight());
        formLayoutSetting.setMargin(this.model.getMargin());
        formLayoutSetting.setMarginLeft(this.model.getMarginLeft());
        formLayoutSetting.setMarginRight(this.model.getMarginRight());
        formLayoutSetting.setMarginTop(this.model.getMarginTop());
        formLayoutSetting.setMarginBottom(this.model.getMarginBottom());
        formLayoutSetting.setMarginVertical(this.model.getMarginVertical());
        formLayoutSetting.setMarginHorizontal(this.model.getMarginHorizontal());
        //设置padding属性
        formLayoutSetting.setPadding(this.model.getPadding());
        formLayoutSetting.setPaddingLeft(this.model.getPaddingLeft());
        formLayoutSetting.setPaddingRight(this.model.getPaddingRight());
        formLayoutSetting.setPaddingTop(this.model.getPaddingTop());
        formLayoutSetting.setPaddingBottom(this.model.getPaddingBottom());
        formLayoutSetting.setPaddingVertical(this.model.getPaddingVertical());
        formLayoutSetting.setPaddingHorizontal(this.model.getPaddingHorizontal());
        formLayoutSetting.setAlignself(this.model.getAlignself());
        return params;
    }

    /**
     * 创建LayoutParams供子 ViewModel 覆盖，定制自己的 LayoutParams
     */
    public YogaLayoutS.LayoutParams createLayoutParam() {
        return new YogaLayoutS.LayoutParams();
    }



    @Override
    public void setCacheValue(CacheValueInfo pageCacheValueInfo) {
        // The passed cache info is not read; the call only re-fires the control's own value-change
        // event, and does nothing when none is defined.
        if (model.getOnValueChangeEvent() == null) return;

        execEvent2(model.getOnValueChangeEvent());
    }

    public void onViewHeightChange() {
        // Height changes only matter to yoga, so the root layout is simply asked to re-measure its
        // children.
        markYogaDirty();
    }

    public void markYogaDirty() {
        // Without a root layout there is nothing to re-measure.
        if (rootLayout != null) {
            rootLayout.markChildNodesDirty();
        }
    }

    private FormViewModelCallback formViewModelCallback = null;

    public void setFormViewModelCallback(FormViewModelCallback formViewModelCallback) {
        this.formViewModelCallback = formViewModelCallback;
    }

    public FormViewModelCallback getFormViewModelCallback() {
        return formViewModelCallback;
    }

    public void setRequired(String required) {
        // check turns "true" and "1" into required and anything else into not required; for
        // example "yes" becomes "0", giving false.
        this.caleIsRequired = check(required).equals("1");
        // Rewrites the string field so it agrees with the cached Boolean.
        this.required = this.caleIsRequired ? "1" : "0";
        // The behavior is only updated once the view exists; before that the cached value is
        // applied later through isRequired.
        if (behavior != null) {
            behavior.setRequired(caleIsRequired);
        }
    }

    public boolean isRequired() {
        // Unlike isReadonly, the uncached path compares the raw string with "1" and never
        // evaluates an expression.
        if (this.caleIsRequired != null) {
            return this.caleIsRequired;
        }
        return "1".equals(required);
    }

    public void setReadonly(boolean isReadonly) {
        // Delegates so both overloads share one normalization and the same propagation to
        // children.
        setReadonly(isReadonly ? "1" : "0");
    }

    public void setReadonly(String readonly) {
        // Caches the normalized result, so later isReadonly calls skip expression evaluation.
        this.caleIsReadOnly = check(readonly).equals("1");
        this.readonly = this.caleIsReadOnly ? "1" : "0";
        if (behavior != null) {
            behavior.setReadonly(caleIsReadOnly);
        }
        // Runs even when the behavior is null, so child models are updated before any views exist.
        readonlyDidChange();
    }

    public void readonlyDidChange() {
        // Only children whose ControlBean has no readonly of their own inherit the parent's value.
        // Because each child's setReadonly calls its own readonlyDidChange, the value passes down
        // the whole run of inheriting descendants, while a child with an explicit value stops it.
        for (FormViewModel formViewModel : childNodes) {
            if (TextUtils.isEmpty(formViewModel.getCtrlBean().getRawReadonly())) {
                formViewModel.setReadonly(isReadonly());
            }
        }
    }

    public void setOriginTitle(String title){
        this.title = title;
    }

    public boolean isReadonly() {
        // A cached value wins, so an earlier setReadonly overrides the string set by setModel.
        if (caleIsReadOnly != null) {
            return this.caleIsReadOnly;
        }
        try {
            // The uncached path passes the string through the callback's expression evaluator and
            // then check; the result is not cached, so it is evaluated again on each call.
            return "1".equals(check(parseLogicExpression(readonly)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any evaluation failure counts as not readonly.
            return false;
        }
    }

    /**
     * 控制 是否因为 是必输为空而显示
     *
     * @param visible
     */
    public void visibleByShowRequireOnly(boolean visible) {

        // Only input and picker controls are shown or hidden by this switch; every other type
        // returns at once.
        if (getFormViewType() != FormViewType.Input  && getFormViewType() != FormViewType.Picker) {
            return;
        }
        // A control under a hidden ancestor, or inside a filter or popview container, is left
        // alone so this cannot override the container's own visibility.
        if (isHiddenInTree() || isInFilterorPopView()){  //如果这个组件所在的树上有隐藏的父节点，就不需要进行以下操作
            return;
        }
        // Required controls always stay visible whatever the flag says.
        if (isRequired()) { // 如果是必输输入框， 则始终显示
            return;
        }
        if (behavior == null)
            return;

        View loRoot = behavior.getView();  //target

        loRoot.setVisibility(visible ? View.VISIBLE : View.GONE); // 最后根据类型设置显示或者隐藏

        // A gone view is taken out of the parent layout and its yoga node dropped, so layout no
        // longer measures it.
        if (loRoot.getVisibility() == View.GONE) { // 需要进行删除
            parentLayout.deleteView(loRoot);
            yogaNode = null;
            return;
        }
        // Prevents inserting the same view twice when it is made visible again.
        if (parentLayout.isContainView(loRoot)) { // 已在布局中，无需重复插入
            return;
        }

        FormViewModel fvm = this.getParentModel();
        if (fvm == null) {
            return;
        }
        List<FormViewModel> viewModels = fvm.getChildNodes();
        // The position is taken within the filtered sibling list, not the raw child list; if this
        // model is not in that list, index is -1 and only the forward search runs.
        List<FormViewModel> filter = ViewModelFactory.Filter.INSTANCE.filterViewModel(viewModels);
        int index = filter.indexOf(this);

        // First looks backward for the nearest earlier sibling already in the layout, then
        // forward. For example, with filtered siblings A, B, C, D, this model at C, and B not in
        // the layout, A is chosen; if neither A nor B is present, D is chosen.
        View sibling = null;  //查找要兄弟节点， 校验 他们是不是在 parentLayout里渲染显示的
        for (int i = index - 1; i >= 0; i--) {
            View v = filter.get(i).getBehavior().getView();
            if (v != null && parentLayout.isContainView(v)) {
                sibling = v;
                break;
            }
        }

        if (sibling == null) {
            for (int i = index + 1; i < filter.size(); i++) {
                View v = filter.get(i).getBehavior().getView();
                if (v != null && parentLayout.isContainView(v)) {
                    sibling = v;
                    break;
                }
            }
        }

        // The params are rebuilt from the model on every reinsert, so layout changes made to the
        // model since the last insert take effect.
        YogaLayoutS.LayoutParams layoutParam = layoutParamConfig(parentLayout.getLayoutContext());
        // 第一个位置按索引插入，其余插到兄弟节点旁
        if (index == 0) {
            yogaNode = parentLayout.insertView(loRoot, index, layoutParam);
        } else {
            yogaNode = parentLayout.insertView(loRoot, sibling, layoutParam);
        }

    }

    private boolean isHiddenInTree(){
        // Checks this node first, then each ancestor; isHidden may evaluate and cache an
        // expression on each node it visits.
        if (isHidden()) return true;
        FormViewModel parentVM = this.parentModel;
        while (parentVM != null) {
            if (parentVM.isHidden()) return true;
            parentVM = parentVM.parentModel;
        }
        return false;
    }

    private boolean isInFilterorPopView() {   // 如果在filter 或 popView 里面就不显示
        FormViewModel parentVM = this.parentModel;
        while (parentVM != null) {
            // Matches the type strings "filter" and "popview" exactly, including case.
            if (Objects.equals(parentVM.type, "filter") || Objects.equals(parentVM.type, "popview")) {
                return true;
            }
            parentVM = parentVM.parentModel;
        }
        return false;
    }

    public void setHidden(String hidden) {
        try {
            // The value is evaluated as a logic expression, then normalized; the result is cached
            // even when no view exists yet, so later isHidden calls return it.
            this.caleIsHidden = check(parseLogicExpression(hidden)).equals("1"); // 计算出布尔结果
        } catch (Exception e) {
            e.printStackTrace();
            // On an evaluation error the old cached value and the view stay as they were.
            return;
        }
        if (behavior == null || behavior.getView() == null)
            return;
        View targetView = behavior.getView();
        // Saved so a call that does not change the visibility can skip the relayout below.
        int formerVisibility = targetView.getVisibility();
        targetView.setVisibility(this.caleIsHidden ? View.GONE : View.VISIBLE);
        // Without a root layout only the visibility flag changes; the view is neither removed nor
        // reinserted.
        if (rootLayout == null) //当前没有视图，直接回退
            return;

        // This local variable shadows the field and is taken from the parent model's view, used
        // only when that view is itself an IFormLayout.
        IFormLayout parentLayout = null;
        if (getParentModel() != null && getParentModel().behavior != null && getParentModel().behavior.getView() instanceof IFormLayout) {
            parentLayout = (IFormLayout)getParentModel().behavior.getView();
        }

        if (parentLayout == null) return; //没有父布局的节点，就不进行计算

        // Visibility did not change, so the layout already matches and nothing is removed or
        // inserted.
        if (formerVisibility == targetView.getVisibility()){
            return; //如果前后状态没有发生变化，就回退
        }

        // Hiding removes the view from the layout entirely rather than leaving a gone child for
        // yoga to measure.
        if (targetView.getVisibility() == View.GONE) { // 需要进行删除
            parentLayout.deleteView(targetView);
            yogaNode = null;
        }
        else {
            FormViewModel fvm = this.getParentModel();
            if (fvm == null) {
                return;
            }
            List<FormViewModel> viewModels = fvm.getChildNodes();
            List<FormViewModel> filter = ViewModelFactory.Filter.INSTANCE.filterViewModel(viewModels);
            // Same filtered-sibling search as visibleByShowRequireOnly: nearest earlier sibling
            // present in the layout, else nearest later one.
            int index = filter.indexOf(this);

            View sibling = null;  //查找要兄弟节点， 校验 他们是不是在 parentLayout里渲染显示的
            for (int i = index - 1; i >= 0; i--) {
                View v = filter.get(i).getBehavior().getView();
                if (v != null && parentLayout.isContainView(v)) {
                    sibling = v;
                    break;
                }
            }
            if (sibling == null) {
                for (int i = index + 1; i < filter.size(); i++) {
                    View v = filter.get(i).getBehavior().getView();
                    if (v != null && parentLayout.isContainView(v)) {
                        sibling = v;
                        break;
                    }
                }
            }
            //这里需要对索引作一个特殊处理
            YogaLayoutS.LayoutParams layoutParam = layoutParamConfig(parentLayout.getLayoutContext());
            // Index 0 goes in by position; any other index goes next to the found sibling.
            if (index == 0) {
                yogaNode = parentLayout.insertView(targetView, index, layoutParam);
            } else {
                yogaNode = parentLayout.insertView(targetView, sibling, layoutParam);
            }
        }
        // Runs after either a removal or an insertion so yoga recomputes the layout.
        rootLayout.markChildNodesDirty();
    }

    public boolean isHidden() {
        // The cached result from setHidden or an earlier evaluation takes priority over the
        // string.
        if (this.caleIsHidden != null) {
            return this.caleIsHidden;
        }
        // Literal flags are answered directly and not cached, so a later change to the string is
        // still seen.
        if (hidden.equals("1")) {
            return true;
        }
        if (hidden.equals("0") || hidden.equals("")) {
            return false;
        }
        try {
            // Any other string is treated as an expression; a successful result is cached, while a
            // failure returns false uncached and is retried on the next call.
            this.caleIsHidden = check(parseLogicExpression(hidden)).equals("1");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return this.caleIsHidden;
    }

    public String getProperty(String propertyName) {

        // The key must be non-null, since a switch on a null String throws NullPointerException;
        // keys are matched exactly in lower case.
        switch (propertyName) {
            case "hidden":
                // 是否隐藏
                return isHidden() ? "1" : "0";
            case "readonly":
                // 是否只读
                return isReadonly() ? "1" : "0";
            case "required":
                // 是否必填
                return isRequired() ? "1" : "0";
            case "title":
                return title;
            case "code":
                return code;
            case "placeholder":
                return placeholder;
            case "value":
                return value;
            case "name":
                return name;
            case "type":
                return type;
            // Both spellings return the same stored color string.
            case "bgcolor":
            case "backgroundcolor":
                return bgColor;
            case "mode":
                return mode;
            case "cacherequestable":
                return cacheRequestable;
            default:
                Log.e("getProperty", "can not find the property : " + propertyName);
        }

        // Unknown keys are logged and give null.
        return null;
    }

    public void setProperty(String propertyName, String value) {
        // Only hidden, readonly, required, bgcolor and placeholder can be set; "backgroundcolor"
        // is accepted by getProperty but not here, and other keys are only logged.
        switch (propertyName) {
            case "hidden":
                // 是否隐藏
                setHidden(check(value));
                break;
            case "readonly":
                // 是否只读
                setReadonly(check((value)));
                break;
            case "required":
                // 是否必填
                setRequired(check((value)));
                break;
            case "bgcolor":
                setBackgroundColor(value);
                break;
            case "placeholder":
                setPlaceholder(value);
                break;
            default:
                Log.e("setProperty", "can not find the property : " + propertyName);
        }
    }

    protected String check(String value) {
        // The match is case-sensitive, so "TRUE" becomes "0"; null and every value other than
        // "true", "1" and "0" become "0", while "1" and "0" pass through unchanged.
        if ("true".equals(value)) {
            value = "1";
        } else if ("false".equals(value) || (!"1".equals(value) && !"0".equals(value))) {  //不是1和 0 的情况下 设置成 0
            value = "0";
        }
        return value;
    }

    public View getView(Context context) {
        // The context is stored on every call, but the view is built only on the first call while
        // behavior is null.
        this.context = context;
        if (behavior == null) {
            // Order matters: initView creates the behavior, viewDidLoad applies the background to
            // it, then viewPrepareDisplay runs the display hook.
            behavior = initView(context);
            viewDidLoad(behavior);
            if (behavior != null)
                behavior.getView();
            viewPrepareDisplay();
            if (behavior.getView() != null) {
                // The control type string is exposed as the view's content description.
                behavior.getView().setContentDescription(this.model.getType());
            }
        }
        // Later calls return the view that already exists.
        return behavior != null ? behavior.getView() : null;
    }

    /**
     * 按控件定义的padding设置视图内边距
     */
    private void applyPaddingToView(View v) {
        // Does nothing without a view or model, or when the model defines no padding at all; sides
        // the model leaves empty keep the view's current padding.
        if (v != null && this.model != null) {
            if (!TextUtils.isEmpty(model.getPadding()) ||
                    !TextUtils.isEmpty(model.getPaddingLeft()) ||
                    !TextUtils.isEmpty(model.getPaddingRight()) ||
                    !TextUtils.isEmpty(model.getPaddingTop()) ||
                    !TextUtils.isEmpty(model.getPaddingBottom()) ||
                    !TextUtils.isEmpty(model.getPaddingVertical()) ||
                    !TextUtils.isEmpty(model.getPaddingHorizontal())
            ) {
                int left = v.getPaddingLeft();
                int top = v.getPaddingTop();
                int right = v.getPaddingRight();
                int bottom = v.getPaddingBottom();

                // Precedence runs from general to specific: the uniform padding first, then
                // horizontal and vertical, then single sides. For example, padding "8" with
                // paddingLeft "4" gives 4dp on the left and 8dp on the other sides, each converted
                // to pixels.
                if (!TextUtils.isEmpty(model.getPadding())) {
                    left = top = right = bottom = DisplayUtil.dp2px(SafeParser.safeToFloat(model.getPadding()));
                }

                if (!TextUtils.isEmpty(model.getPaddingHorizontal())) {
                    right = left = DisplayUtil.dp2px(SafeParser.safeToFloat(model.getPaddingHorizontal()));
                }

                if (!TextUtils.isEmpty(model.getPaddingVertical())) {
                    top = bottom = DisplayUtil.dp2px(SafeParser.safeToFloat(model.getPaddingVertical()));
                }

                if (!TextUtils.isEmpty(model.getPaddingLeft())) {
                    left = DisplayUtil.dp2px(SafeParser.safeToFloat(model.getPaddingLeft()));
                }

                if (!TextUtils.isEmpty(model.getPaddingTop())) {
                    top = DisplayUtil.dp2px(SafeParser.safeToFloat(model.getPaddingTop()));
                }

                if (!TextUtils.isEmpty(model.getPaddingRight())) {
                    right = DisplayUtil.dp2px(SafeParser.safeToFloat(model.getPaddingRight()));
                }

                if (!TextUtils.isEmpty(model.getPaddingBottom())) {
                    bottom = DisplayUtil.dp2px(SafeParser.safeToFloat(model.getPaddingBottom()));
                }
                v.setPadding(left, top, right, bottom);
            }
        }
    }

    /**
     * Subclasses build the control here; getView calls it once and caches the returned behavior.
     */
    protected abstract FormViewBehavior initView(Context context);

    public FlexboxLayout.LayoutParams getFlexParams() {
        // Flexbox placement defaults to wrap-content in both directions.
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return layoutParams;
    }

    public List<FormViewModel> getChildNodes() {
        return childNodes;
    }

    public void addChildView(FormViewModel viewModel) {
        // A null child is ignored; the same child can be added twice, since nothing checks for
        // duplicates.
        if (viewModel == null) {
            return;
        }
        // The parent link is set before the add, so the visibility and readonly logic can walk
        // upward from the child.
        viewModel.parentModel = this;
        childNodes.add(viewModel);
    }

    public void addChildViews(List<FormViewModel> formViewModels) {
        if (formViewModels == null) {
            return;
        }

        for (FormViewModel model : formViewModels) {
            addChildView(model);
        }
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    public OnValueChangeListener getOnValueChangeListener() {
        return onValueChangeListener;
    }

    public void setOnTabValueChangeListener(OnTabValueChangeListener onTabValueChangeListener) {
        this.onTabValueChangeListener = onTabValueChangeListener;
    }

    public OnTabValueChangeListener getOnTabValueChangeListener() {
        return onTabValueChangeListener;
    }

    public void setOnPageCacheNeedChangeListener(OnPageCacheNeedChangeListener onPageCacheNeedChangeListener) {
        // Filter-style controls refuse the listener; because the style is checked at call time,
        // setViewStyle must run before this setter for the refusal to apply.
        if (ViewStyle.Filter == style) return; // 过滤区不能监听页签缓存
        this.onPageCacheNeedChangeListener = onPageCacheNeedChangeListener;
    }

    public OnPageCacheNeedChangeListener getOnPageCacheNeedChangeListener() {
        return onPageCacheNeedChangeListener;
    }

    /**
     * 设置控件展现样式
     */
    public void setViewStyle(ViewStyle style) {
        this.style = style;
    }

    /**
     * 获取控件展现样式
     */
    public ViewStyle getViewStyle() {
        return style;
    }

    public String getDefaultValue() {
        // Null or empty becomes an empty string.
        return TextUtils.isEmpty(value) ? "" : value;
    }

    public List<EventTriggerBean> getEventSet() {
        return eventList;
    }

    public void setEventList(List<EventTriggerBean> eventList) {
        this.eventList = eventList;
    }

    public void execOnLoad2() {
        execOnLoad2(null, null);
    }

    /**
     * 首次需要执行onload
     */
    public void execOnLoad2(List<? extends DataVM> applicationParams, EventCompletionCallback onCompleteListener) {
        // When no onload event exists or no callback is set, nothing runs and the completion
        // callback is never invoked.
        EventTriggerBean event = getEvent("onload");
        execEvent2(event, applicationParams, null, onCompleteListener);
    }

    public void execEvent(String trigger) {
        // The onload trigger is sent through execOnLoad2 without application params; every other
        // trigger is looked up in the event list.
        if ("onload".equals(trigger)) {
            execOnLoad2();
        } else {
            execEvent2(getEvent(trigger));
        }
    }

    public void execEvent2(EventTriggerBean event) {
        execEvent2(event, null, null, null);
    }

    public void execEvent2(EventTriggerBean event, EventCompletionCallback onCompleteListener) {
        execEvent2(event, null, null, onCompleteListener);
    }

    protected void execEvent2(EventTriggerBean event, List<DataVM> applicationParams, EventCompletionCallback onCompleteListener) {
        execEvent2(event, applicationParams, null, onCompleteListener);
    }

    protected void execAnotherViewModelEvent2(String pageCacheKey, String eventHandleId) {
        // Builds a bare context that carries only the handler id, with the page cache key used as
        // the trigger control code; no completion callback is passed.
        if (formViewModelCallback != null && !TextUtils.isEmpty(eventHandleId)) {
            EventContext ctx = new EventContext();
            ctx.setHandlerID(eventHandleId);
            ctx.setTriggerCtrlCode(pageCacheKey);

            formViewModelCallback.execEvent(ctx, null);
        }
    }

    protected void execEvent2(EventTriggerBean event, List<? extends DataVM> applicationPageCacheDataVMS,
                              Map<String, Object> conditionParams,
                              final EventCompletionCallback onCompleteListener) {
        // Both early returns leave the completion listener uncalled, so callers must not rely on
        // it firing.
        if (formViewModelCallback == null) {
            return;
        }

        // An event missing its trigger or handler is ignored.
        if (event == null || TextUtils.isEmpty(event.getTrigger()) || TextUtils.isEmpty(event.getHandler())) return;

        EventContext ctx = new EventContext(event);

        // 添加触发控件标识
        List<MemoryVM> eventSend = new ArrayList<>();
        // The trigger control's code and name are added first; the name falls back to the code
        // when empty.
        eventSend.add(new MemoryVM("__eventTriggerControlCode", getCode()));
        eventSend.add(new MemoryVM("__eventTriggerControlName", getName()));
        ctx.addParams(eventSend);

        // Page cache data is appended after the trigger identity entries.
        if (applicationPageCacheDataVMS != null) {
            ctx.addParams(applicationPageCacheDataVMS); // 添加页签缓存数据
        }

        // The listener is wrapped so an exception it throws is printed rather than passed back
        // into the callback.
        formViewModelCallback.execEvent(ctx, new EventCompletionCallback() {
            @Override
            public void handler(boolean bool) {
                if (onCompleteListener != null) {
                    try {
                        onCompleteListener.handler(bool);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public EventTriggerBean getEvent(String trigger) {
        // Returns the first event in list order whose trigger matches; an empty trigger or a
        // missing list gives null.
        if (!TextUtils.isEmpty(trigger) && eventList != null) {
            for (EventTriggerBean eventModel : eventList) {
                if (trigger.equals(eventModel.getTrigger())) {
                    if (!TextUtils.isEmpty(eventModel.getTrigger())) {
                        return eventModel;
                    }
                }
            }
        }
        return null;
    }

    // 解析表达式

    public String parseLogicExpression(String logicStr) throws Exception {
        // Without a callback the result is an empty string, which check then turns into "0".
        if (getFormViewModelCallback() != null) {
            return getFormViewModelCallback().parseLogicExpression(logicStr);
        }
        return "";
    }

    // 添加一个不抛出异常的方法 业务中可以直接用
    public String parseLogicExpressionNoException(String logicStr) {
        // Null or empty input is returned as given.
        if (TextUtils.isEmpty(logicStr)) {
            return logicStr;
        }
        try {
            if (getFormViewModelCallback() != null) {
                return getFormViewModelCallback().parseLogicExpression(logicStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure or without a callback the input comes back unchanged, unlike
        // parseLogicExpression, which returns an empty string.
        return logicStr;
    }

    public final void onDestroy() {
        // release runs first so subclasses can still reach the behavior and context before they
        // are cleared.
        release();
        isDestory = true;
        formViewModelCallback = null;
        behavior = null;
        context = null;
    }

    public void release() {
    }
    public void onViewDataChange(FormViewData viewDataBean) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public boolean onVMBackPressed() {
        return false;
    }

    public FormViewModel findViewModelByCode(String code) {
        // Searches only descendants through getSubVMs, never this model itself, and returns the
        // first match in that list's order.
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        FormViewModel res = null;
        for (FormViewModel viewModel : getSubVMs()) {
            if (!TextUtils.isEmpty(viewModel.getCode())) {
                if (viewModel.getCode().equals(code)) {
                    res = viewModel;
                    break;
                }
            }
        }
        return res;
    }


    public FormViewModel findViewModelByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        FormViewModel res = null;

        for (FormViewModel viewModel : getSubVMs()) {
            // getName falls back to the code, so a control with no name can be matched by passing
            // its code.
            if (!TextUtils.isEmpty(viewModel.getName())) {
                if (viewModel.getName().equals(name)) {
                    res = viewModel;
                    break;
                }
            }
        }

        return res;
    }

    public Map<String, FormViewModel> getSubViewModelCodeMap() {
        Map<String, FormViewModel> map = new HashMap<>();
        for (FormViewModel viewModel : getSubVMs()) {

            // On duplicate codes a later entry in getSubVMs order replaces an earlier one, whereas
            // findViewModelByCode keeps the first.
            if (!TextUtils.isEmpty(viewModel.getCode())) {

                map.put(viewModel.getCode(), viewModel);
            }

        }
        return map;
    }

    public Map<String, FormViewModel> getSubViewModelNameMap() {
        Map<String, FormViewModel> map = new HashMap<>();
        for (FormViewModel viewModel : getSubVMs()) {

            // Keys come from getName, so unnamed controls are keyed by their code, and later
            // duplicates overwrite earlier ones.
            if (!TextUtils.isEmpty(viewModel.getName())) {

                map.put(viewModel.getName(), viewModel);
            }

        }
        return map;
    }

    public List<FormViewModel> getSubVMs() {
        // Built once and reused afterwards.
        if (subVMs == null) {

            subVMs = recursionSubVMs(this);
        }
        return subVMs;
    }

    private List<FormViewModel> recursionSubVMs(FormViewModel fvm) {

        // Each level's direct children are added before their descendants. For example, children A
        // and B, where A has A1 and A1 has A1x, and B has B1, give A, B, A1, A1x, B1.
        List<FormViewModel> subVms = new ArrayList<>();

        if (fvm.childNodes != null) {
            subVms.addAll(fvm.childNodes);
            for (FormViewModel child : fvm.childNodes) {
                if (child.childNodes != null && child.childNodes.size() > 0) {
                    subVms.addAll(recursionSubVMs(child));
                }
            }
        }
        return subVms;
    }

    public void setBehavior(FormViewBehavior behavior) {
        this.behavior = behavior;
    }

    public FormViewBehavior getBehavior() {
        return behavior;
    }

    public String getFlex() {
        // Reads the ControlBean directly, not the defaulted flex field that setModel stores.
        return this.model.getFlex();
    }

    public String getTitle() {
        // Empty titles become an empty string without translation; others are passed through
        // MultiLanguageKt.translate.
        return TextUtils.isEmpty(title) ? "" : MultiLanguageKt.translate(title);
    }

    public String getTips() {
        return TextUtils.isEmpty(tips) ? "" : MultiLanguageKt.translate(tips);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        // An empty name falls back to the code, so event parameters and name lookups always get a
        // value.
        return TextUtils.isEmpty(name) ? code : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWidth() {
        return this.model.getWidth();
    }

    public String getHeight() {
        return this.model.getHeight();
    }

    public String getPlaceholder() {
        return TextUtils.isEmpty(placeholder) ? "" : MultiLanguageKt.translate(placeholder);
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBackGroundColor() {
        return bgColor;
    }

    public void setBackgroundColor(String colorStr) {
        // The string is stored even before the view exists, so viewDidLoad can apply it later.
        this.bgColor = colorStr;
        if (behavior != null) {
            try {
                View targetView = behavior.getView();
                // When the current background is a plain color, that color is passed to
                // ColorUtil.parseColor along with the new string.
                if (targetView.getBackground() instanceof ColorDrawable) {
                    targetView.setBackgroundColor(ColorUtil.parseColor(colorStr,
                            ((ColorDrawable) targetView.getBackground()).getColor()));
                } else {
                    targetView.setBackgroundColor(ColorUtil.parseColor(colorStr));
                }
            } catch (Exception e) {
                // Errors from parsing or from the view are printed and swallowed, leaving the
                // stored string updated.
                e.printStackTrace();
            }

        }

    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getCacheRequestable() {
        return cacheRequestable;
    }

    public void setCacheRequestable(String cacheRequestable) {
        this.cacheRequestable = cacheRequestable;
    }

    /**
     * @description 优先返回当前承载的activity，没有时返回保存的context；只需要activity的时候使用 getActivity()
     */
    @Deprecated
    public Context getContext() {
        // The activity from the callback is preferred; after onDestroy both the callback and the
        // stored context are null, so this returns null.
        if (getActivity() != null) {
            return getActivity();
        }
        return context;
    }

    /**
     * @description 内置的， 如果需要使用activity就使用这个
     */
    public Activity getActivity() {
        if (getFormViewModelCallback() != null) {
            // Returns null when no callback is set, including after onDestroy.
            return getFormViewModelCallback().getActivity();
        }
        return null;
    }


    public ControlBean getControlBean() {
        return this.model;
    }


    public FormViewModel deepCopy() {
        try {
            // Object.clone copies fields shallowly, so the copy shares the child list, model,
            // behavior and listeners with the original.
            Object obj = this.clone();
            return (FormViewModel) obj;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
