/*
 * Shows a vertical list of cost entries inside a form and opens the form page named by an entry
 * when it is tapped. The constructor builds the RecyclerView and adapter once and gives the
 * adapter the same list object that is later refilled. refresh and updateViewData replace that
 * list's contents in place and notify the adapter, so the adapter is never recreated. Taps come
 * back through the adapter's ItemClickListener and go to FormPageActivityEntry with the entry's
 * page code.
 */
package com.ixrenix.quarora.form.costmanager.form;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.quarora.form.costmanager.bean.CostBean;
import com.ixrenix.quarora.form.costmanager.decoration.SpaceItemDecoration;
import com.ixrenix.quarora.form.costmanager.view.ExpenseManageAdapter;

import java.util.ArrayList;
import java.util.List;

public class FormCostManage extends LinearLayout implements FormViewBehavior<List<CostBean>> {
    private RecyclerView mRecyclerView;
    private Context mContext;
    private ExpenseManageAdapter mExpenseManageAdapter;
    /**
     * The adapter uses this list as its backing list. It must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<CostBean> mCostLists;

    public FormCostManage(Context context) {
        this(context, null);
    }

    public FormCostManage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormCostManage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setContentView();
    }

    private void setContentView() {

        mRecyclerView = new RecyclerView(mContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new SpaceItemDecoration(0);
        mRecyclerView.addItemDecoration(itemDecoration);
        mCostLists = new ArrayList<>();
        mExpenseManageAdapter = new ExpenseManageAdapter(mContext, mCostLists);
        mExpenseManageAdapter.setItemClickListener(new ExpenseManageAdapter.ItemClickListener() {

            @Override
            public void itemClick(CostBean data) {
                // An entry without a page code only writes a verbose log line and opens nothing.
                if (TextUtils.isEmpty(data.getPageCode())) {
                    Log.v(FormCostManage.class.getSimpleName(), "page code is null or empty!");
                    return;
                }
                try {
                    // The view's context must be an Activity for this cast to work, and
                    // FormCostManageActivity creates the view with itself. Any failure to start
                    // the page is printed and swallowed.
                    FormPageActivityEntry.INSTANCE.start((Activity) getContext(), data.getPageCode(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        mRecyclerView.setAdapter(mExpenseManageAdapter);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setOrientation(VERTICAL);
        addView(mRecyclerView, layoutParams);
    }

    public void updateViewData(List<CostBean> costNodes) {
        if (mExpenseManageAdapter != null) {
            // clear and addAll keep the list instance the adapter holds, and the full notify then
            // rebinds every row.
            mCostLists.clear();
            mCostLists.addAll(costNodes);
            // The cache size equals the item count, so every row view can stay cached off screen
            // while scrolling.
            mRecyclerView.setItemViewCacheSize(mCostLists.size());
            mExpenseManageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refresh(FormViewData<List<CostBean>> formViewData) {
        // Updates from the form engine take the same path as direct calls from the activity.
        updateViewData(formViewData.getValue());
    }

    @Override
    public void setReadonly(boolean isRead) {

    }

    @Override
    public View getView() {
        return this;
    }
}
