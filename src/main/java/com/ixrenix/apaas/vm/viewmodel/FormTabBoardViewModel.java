/*
 * Drives a tabbed board whose tabs are child view-model trees built from the bean's card beans.
 * setModel builds one delegate per card and hides cards whose function code the current account
 * lacks. The delegate list and activeIndex are handed to FormTabBoardView in initView, so setModel
 * has to precede view creation. Each delegate inflates and renders its tree into a frame when the
 * view asks for content. Property setters update the delegates and push the change to the view
 * once one exists; a tab selection in the view writes activeIndex back and fires the
 * "onvaluechange" event.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer;
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCCombinedCtrlProtocol;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.vm.model.widget.FormTabBoardBean;
import com.ixrenix.apaas.vm.model.widget.FormTabCardBean;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.tabboard.FormTabBoardView;
import com.ixrenix.apaas.widget.view.tabboard.TabBoardDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormTabBoardViewModel extends FormViewModel implements FCCombinedCtrlProtocol {

    private List<FormViewModel> models;

    /**
     * -1 means no tab has been chosen yet; getProperty reports it as 0.
     */
    private int activeIndex = -1;
    /**
     * Holds one delegate for each card that produced a view tree, and is passed to the view on
     * creation. Positions in this list are the index used by the indexed setProperty.
     */
    private List<FormTabBoardDelegate> delegates = new ArrayList<>();

    @Override
    protected FormViewBehavior initView(Context context) {
        return new FormTabBoardView<>(context, delegates, activeIndex);
    }

    @Override
    public void viewDidLoad(FormViewBehavior formViewBehavior) {
        super.viewDidLoad(formViewBehavior);
        if (formViewBehavior instanceof FormTabBoardView) {
            // The bean color is applied with index 0, and only when it is set.
            if (getModel().color != null)
                ((FormTabBoardView) formViewBehavior).setColor(getModel().color, 0);
            FormTabBoardView tab = (FormTabBoardView) formViewBehavior;
            tab.setHideDivider(getModel().hidedivider);
            tab.refreshView();
            tab.setTabSelectListener(new FormTabBoardView.TabSelectListener() {
                @Override
                public void onSelect(int activeIndex) {
                    // The selection is stored before the event fires, so handlers that read
                    // activeIndex through getProperty see the new tab.
                    FormTabBoardViewModel.this.activeIndex = activeIndex;
                    EventTriggerBean event = getEvent("onvaluechange");
                    if (event != null) {
                        execEvent2(event);
                    }
                }
            });
        }
    }


    FormTabBoardBean getModel() {
        return (FormTabBoardBean) this.model;
    }

    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
        models = parseCard();
    }

    // 当前账号不具备该功能码时返回 true
    private boolean checkFunctionCode(String functionCode) {
        // An empty code or a missing account both count as permitted, so this check never hides
        // those cards.
        if (TextUtils.isEmpty(functionCode)) return false;
        if (UserInfo.Companion.getAccountInfo() == null) return false;
        List<String> codes = Arrays.asList(UserInfo.Companion.getAccountInfo().getFunctionCodes());
        return !codes.contains(functionCode);
    }

    private List<FormViewModel> parseCard() {
        List<FormViewModel> childs = new ArrayList<>();
        List<? extends ViewBean> cardBeans = getModel().cardLayoutBeans;
        // The bean list must be non-null, and each card is cast to FormTabCardBean to read its
        // function code.
        for (ViewBean cardBean : cardBeans) {
            String functioncode = ((FormTabCardBean) cardBean).getFunctioncode();
            FormViewModel viewTree = ViewModelFactory.INSTANCE.makeViewModelTree(cardBean);
            // Cards whose tree cannot be built get no delegate, so delegate indexes can fall
            // behind card indexes. Example: if the second of three cards yields null, the third
            // card becomes delegate index 1.
            if (viewTree != null) {
                addChildView(viewTree);
                FormTabBoardDelegate delegate = new FormTabBoardDelegate(viewTree);
                delegate.functioncode = functioncode;
                // A card hidden here stays hidden, because the indexed "hidden" setter repeats
                // this check and skips such cards.
                if (checkFunctionCode(functioncode)) {
                    delegate.setHidden(true);
                }
                delegates.add(delegate);
            }

        }

        return childs;
    }

    @Override
    public void setProperty(String key, String value) {
        if ("activeIndex".equals(key)) {
            // Parsed with SafeParser, as in the indexed setter.
            activeIndex = SafeParser.safeToInt(value);
            // Without a view the index is only stored, and initView passes it on when the view is
            // created later.
            if (behavior != null)
                ((FormTabBoardView) behavior).setActiveIndex(activeIndex);
        } else if ("hidedivider".equals(key)) {
            // Only the exact string "1" hides the divider; any other value shows it.
            boolean hidedivider = "1".equals(value);
            if (behavior != null) {
                ((FormTabBoardView) behavior).setHideDivider(hidedivider);
            }
        } else {
            super.setProperty(key, value);
        }
    }


    @Override
    public void setProperty(String key, String value, int index) {
        switch (key) {
            case "hidden":
                try {
                    // The value is evaluated as a logic expression, and the tab is hidden only
                    // when the checked result is "1". Any exception, such as an index out of
                    // range, is caught and printed.
                    String result = check(parseLogicExpression(value));
                    boolean hidden = "1".equals(result);
                    FormTabBoardDelegate delegate = delegates.get(index);
                    // The permission check comes first, so a card hidden for a missing function
                    // code cannot be shown by a script.
                    if (!checkFunctionCode(delegate.functioncode)) {
                        delegate.setHidden(hidden);
                        ((FormTabBoardView) behavior).setHidden(hidden, index);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "title":
                try {
                    // Only the delegate override changes here; no view call is made for a title.
                    delegates.get(index).setTitle(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "color":
                try {
                    delegates.get(index).setColor(value);
                    if (behavior != null)
                        ((FormTabBoardView) this.behavior).setColor(value, index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "activeIndex":
            case "index":
                this.activeIndex = SafeParser.safeToInt(value);
                if (behavior != null)
                    ((FormTabBoardView) this.behavior).setActiveIndex(activeIndex);
        }
    }

    /**
     * Adapts one card's view tree to TabBoardDelegate. When set, the cale fields are overrides
     * that win over the tree's own title and hidden state.
     */
    class FormTabBoardDelegate implements TabBoardDelegate {
        FormViewModel viewTree;
        String caleTitle;
        Boolean caleHidden;
        String color;
        String functioncode;

        FormTabBoardDelegate(FormViewModel viewTree) {
            this.viewTree = viewTree;
        }

        @Override
        public String getTitle() {
            // An empty override falls back to the tree's own title, so setting "" restores it.
            return !TextUtils.isEmpty(caleTitle) ? caleTitle : viewTree.getTitle();
        }

        @Override
        public void fillContent(FrameLayout frameLayout) {

            // Needs a callback with a live activity; without one the frame is left empty.
            FormViewModelCallback callback = getFormViewModelCallback();
            if (callback == null) return;
            Activity activity = callback.getActivity();
            if (activity == null) return;
            // Inflates the dynamic-view layout attached to the frame, then renders the tree into
            // the inflated view.
            LayoutInflater.from(activity).inflate(R.layout.layout_form_dynamicview, frameLayout, true);
            FormDynamicView dynamicView = (FormDynamicView) frameLayout.findViewById(R.id.form_dynamicview);
            ViewModelRenderer.INSTANCE.render(activity, dynamicView, viewTree);
            List<FormViewModel> models = viewTree.getSubVMs();
            // Each child gets display preparation and this board's page-cache listener only after
            // rendering has run.
            for (FormViewModel model : models) {
                model.viewPrepareDisplay();
                model.setOnPageCacheNeedChangeListener(getOnPageCacheNeedChangeListener());
            }
        }

        @Override
        public boolean isHidden() {
            // A null override means no setter has run yet, so the tree's own hidden state is used.
            return caleHidden == null ? viewTree.isHidden() : caleHidden;
        }

        public void setHidden(boolean hidden) {
            this.caleHidden = hidden;
        }

        public void setColor(String color) {
            this.color = color;
        }

        @Override
        public String getColor() {
            return this.color;
        }

        public void setTitle(String title) {
            this.caleTitle = title;
        }
    }

    @Override
    public String getProperty(String key) {
        switch (key) {
            case "index":
            case "activeIndex":
                // A negative index, including the initial -1, reads as 0.
                int result = activeIndex >= 0 ? activeIndex : 0;
                return Integer.toString(result);
            case "itemCount":
                // Counts delegates, which can be fewer than the cards in the bean.
                return Integer.toString(delegates.size());
        }
        return super.getProperty(key);
    }
}
