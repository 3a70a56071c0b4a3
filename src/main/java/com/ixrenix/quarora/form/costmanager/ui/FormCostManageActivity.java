/*
 * Screen that lists the entries of one navigation group, chosen by the "costtype" extra, in a
 * FormCostManage view. onCreate sets the title and installs the view. If the user info is
 * complete, it then calls initData, which maps the type to a navigation code and asks
 * PageNavigation for the entries under that code and the user's position. updateData turns each
 * returned model into a CostBean and gives the whole list to the view in one call. Tapping an
 * entry then opens its page through FormCostManage.
 */
package com.ixrenix.quarora.form.costmanager.ui;

import android.os.Bundle;

import com.ixrenix.apaas.engine.bizuiengine.FormPageManager2;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.persistence.PageNavigation;
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.form.costmanager.bean.CostBean;
import com.ixrenix.quarora.form.costmanager.form.FormCostManage;

import java.util.ArrayList;
import java.util.List;

public class FormCostManageActivity extends NavigationActivity {
    private String type;
    private String pageCode;
    private FormCostManage costManageView;
    private List<PageNavigationModel> listModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String type = getIntent().getStringExtra("costtype");
        this.type = type;
        String pageCode = getIntent().getStringExtra("pageCode");
        this.pageCode = pageCode;

        // The translated type is the fallback title. It stays when no page exists for pageCode or
        // when loading the page throws.
        String title = MultiLanguageKt.translate(type);
        try {
            FormPage2 page = FormPageManager2.INSTANCE.loadPage(pageCode);
            if (page != null) {
                title = page.getTitle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getNavigationBar().setTitle(title);

        costManageView = new FormCostManage(FormCostManageActivity.this);
        setContentView(costManageView);
        // With incomplete user info the method returns before initData, so the list stays empty.
        // initData reads the position from that same user info.
        if (com.ixrenix.apaas.servicese.loginmodule.UserInfo.Companion.isIncomplete()) {
            return;
        }
        initData();
    }

    private void initData() {
        String code = "";
        // Only the four listed type strings assign a navigation code. Any other type leaves code
        // at its initial value.
        switch (type) {
            case "销量管理":
                code = "sale_manager_list";
                break;
            case "费用管理":
                code = "costlist";
                break;
            case "陈列费用":
                code = "display_cost_list";
                break;
            case "排班管理":
                code = "arrange_manager_list";
                break;
        }
        // The lookup key pairs the navigation code with the position ID from UserInfo, so the
        // entries returned depend on the user's position.
        listModels = PageNavigation.INSTANCE.getNavigationNode(new String[] {code, UserInfo.Companion.getPosition().getPositionID()});
        updateData(listModels);
    }


    private void updateData(List<PageNavigationModel> listModels) {
        List<CostBean> costList = new ArrayList<>();
        // Models are converted in the order returned. Only the title, icon string and page code
        // are copied.
        for (PageNavigationModel pageNavigationModel : listModels) {
            CostBean costBean = new CostBean();
            costBean.setTitle(pageNavigationModel.getTitle());
            costBean.setResIcon(pageNavigationModel.getIcon());
            costBean.setPageCode(pageNavigationModel.getPagecode());
            costList.add(costBean);
        }
        costManageView.updateViewData(costList);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
