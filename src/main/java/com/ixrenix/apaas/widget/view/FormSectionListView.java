/*
 * A white RelativeLayout that stacks a vertical RecyclerView under a full-size placeholder. It
 * uses a SectionListAdapter and a StickyLinearLayoutManager whose header positions come from the
 * SectionCallBack. setSectionCallBack must be called before notifyDataSetChanged, which reads the
 * callback's item count so the placeholder shows only when there are no items, then refreshes the
 * adapter and tells the ViewObservable the height may have changed.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.PlaceholderType;
import com.ixrenix.apaas.section.adapter.SectionListAdapter;
import com.ixrenix.apaas.section.listener.SectionCallBack;
import com.ixrenix.apaas.section.stickyheaders.AdapterDataProvider;
import com.ixrenix.apaas.section.stickyheaders.StickyHeaderModel;
import com.ixrenix.apaas.section.stickyheaders.StickyLinearLayoutManager;
import com.ixrenix.apaas.sectionlist.SectionItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FormSectionListView<E> extends RelativeLayout implements FormViewBehavior<List<E>> {

    private ViewObservable viewObservable;
    private SectionListAdapter sectionAdapter;
    private ArrayPlaceholderView placeholder;

    public FormSectionListView(Context context, boolean canLoadMore, boolean isScrolling) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);

        RecyclerView recyclerView = new RecyclerView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(lp);
        addView(recyclerView);

        placeholder = new ArrayPlaceholderView(context);
        addView(placeholder, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        sectionAdapter = new SectionListAdapter(context);


        StickyLinearLayoutManager linearLayoutManager = new StickyLinearLayoutManager(context, new AdapterDataProvider() {
            @Override
            public List<Object> getAdapterData() {

                // With no callback set yet, the provider returns null.
                if (sectionCallBack == null) {
                    return null;
                }

                // Builds one entry per adapter position: view type 1 becomes a StickyHeaderModel
                // marker that the layout manager pins as a header, and every other type becomes a
                // plain Object, so types 1,0,0,1 give header, plain, plain, header.
                List<Object> datas = new ArrayList<>();
                for (int i = 0; i < sectionCallBack.getItemCount(); i++) {
                    if (1 == sectionCallBack.getItemViewType(i)) {
                        datas.add(new StickyHeaderModel() {
                        });
                    } else {
                        datas.add(new Object());
                    }
                }
                return datas;
            }
        });
        linearLayoutManager.setOrientation(androidx.recyclerview.widget.RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addItemDecoration(new SectionItemDecoration(context, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(sectionAdapter);

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public FormViewData<List<E>> getData() {
        return null;
    }

    @Override
    public void refresh(FormViewData<List<E>> data) {

    }

    @Override
    public void setReadonly(boolean readonly) {

    }


    /**
     * Changes only the placeholder's style; notifyDataSetChanged still decides whether it is
     * visible.
     */
    public void emptyPlaceHolder() {
        placeholder.setPlaceholderType(PlaceholderType.Empty);
    }

    public void notifyDataSetChanged() {
        // The placeholder is added after the RecyclerView and so covers it when the item count is
        // 0.
        placeholder.setVisibility(sectionCallBack.getItemCount() > 0 ? GONE : VISIBLE);
        sectionAdapter.notifyDataSetChanged();
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }


    /**
     * Shared by the adapter and the sticky-header provider.
     */
    private SectionCallBack sectionCallBack;

    public void setSectionCallBack(SectionCallBack listener) {
        // The provider reads this field each time it is asked, so the callback can be set after
        // initView has finished.
        sectionCallBack = listener;
        sectionAdapter.setOnSectionCallBack(sectionCallBack);
    }


}
