/*
 * Builds a grid menu of function items, each cell showing the item's title passed through
 * translate. setModel copies the bean's item list into dataitems, and initView reads it later.
 * That means setModel has to run before initView for any items to appear. Only the nested items of
 * the first top-level entry are shown, after items marked hidden are filtered out.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.vm.model.widget.FormFunctionMenuBean;
import com.ixrenix.apaas.widget.view.functionmenu.FormFunctionGridView;

import java.util.ArrayList;
import java.util.List;

public class FormFunctionMenuViewModel extends FormViewModel {

    @Expose
    List<FormFunctionMenuBean.FunctionItemModel> dataitems;

    @Override
    public void setModel(ControlBean bean) {
        super.setModel(bean);
        dataitems = ((FormFunctionMenuBean)bean).dataItems;
    }


    /**
     * When dataitems is null or empty, the grid is returned without ever being refreshed with
     * data.
     */
    protected FormViewBehavior initView(Context context) {
        final FormFunctionGridView viewBehavior = new FormFunctionGridView<FormFunctionMenuBean.FunctionItemModel>(context);
        viewBehavior.setDelegate(new FormFunctionGridView.Delegate<FormFunctionMenuBean.FunctionItemModel>() {
            @Override
            public void fillItemData(TextView textView, FormFunctionMenuBean.FunctionItemModel dataModel) {
                textView.setText(MultiLanguageKt.translate(dataModel.getTitle()));
            }

            @Override
            public void onItemClickEvent(FormFunctionMenuBean.FunctionItemModel dataModel, int pos) {

            }
        });
        if (dataitems != null && dataitems.size() != 0){

            List<FormFunctionMenuBean.FunctionItemModel> showModels = new ArrayList<>();

            // Only the children of the first top-level entry are used; any further top-level
            // entries are ignored.
            List<FormFunctionMenuBean.FunctionItemModel> sourceModels = this.dataitems.get(0).dataitems;
            if (sourceModels != null) {
                for (FormFunctionMenuBean.FunctionItemModel itemModel : sourceModels) {

                    String parseResult = null;
                    // hidden is evaluated as a logic expression; if that throws, parseResult stays
                    // null and the item is dropped only when hidden is literally "1".
                    try {
                        parseResult = parseLogicExpression(itemModel.hidden);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                   // Example: hidden "1" or an expression that evaluates to "true" hides the item,
                   // while "0", "false" or an empty result keeps it.
                   if (!"1".equals(itemModel.hidden) && !"true".equals(parseResult)){
                       showModels.add(itemModel);
                   }
                }
            }

            viewBehavior.refresh(new FormViewData<>(showModels));
        }
        return viewBehavior;
    }

}
