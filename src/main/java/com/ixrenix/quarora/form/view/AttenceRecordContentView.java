/*
 * Shows attendance records on two ViewPager pages, recordsSelf first and recordsBranch second,
 * under a fixed TabLayout titled from translated resource strings. The two AttenceRecordView pages
 * are created once in the constructor and kept in containerView, which the inner adapter hands out
 * directly, so pages are reused rather than rebuilt. Constant.isOnline decides once, at
 * construction, whether the content or the network-error layout is visible. refresh then toggles
 * the tab bar, the second page and the no-data layout according to which record lists are empty.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.Constant;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;

import java.util.ArrayList;
import java.util.List;

public class AttenceRecordContentView extends LinearLayout implements FormViewBehavior<AttenceEntity.AttenceContentBean> {

    private Context context;
    private ViewPager attenceViewPager;
    private AttenceViewPagerAdapter pagerAdapter;
    private TabLayout attenceTabView;
    private View contentView;
    private View netErrorLayout;
    private View noDataLayout;
    private TextView noDataText;
    private TextView netError;
    /**
     * Index 0 is the self page and index 1 the branch page; refresh and getPageTitle depend on
     * this order matching tabString.
     */
    List<AttenceRecordView> containerView = new ArrayList<>();
    List<String> tabString = new ArrayList<>();

    public AttenceRecordContentView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.attence_record_content, this, true);
        attenceViewPager = this.findViewById(R.id.attence_record_viewpager);
        attenceTabView = this.findViewById(R.id.attence_record_pager_tab_trip);
        contentView = findViewById(R.id.content_layout);
        netErrorLayout = findViewById(R.id.net_error_layout);
        noDataLayout = findViewById(R.id.no_data_layout);
        noDataText = this.findViewById(R.id.tv_nodata);
        netError = this.findViewById(R.id.textView12);
        noDataText.setText(MultiLanguageKt.translate("暂无数据"));
        attenceTabView.setTabMode(TabLayout.MODE_FIXED);
        // Tabs follow the pager's adapter, so their titles come from getPageTitle and therefore
        // from tabString.
        attenceTabView.setupWithViewPager(attenceViewPager);
        pagerAdapter = new AttenceViewPagerAdapter();
        attenceViewPager.setAdapter(pagerAdapter);
        attenceViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabString.add(MultiLanguageKt.translate(getResources().getString(R.string.attence_mine)));
        tabString.add(MultiLanguageKt.translate(getResources().getString(R.string.attence_subordinate)));
        containerView.add(new AttenceRecordView(context));
        containerView.add(new AttenceRecordView(context));
        // The pages are added after the adapter is attached, and this notify is what makes the
        // pager and the tabs pick up both of them.
        pagerAdapter.notifyDataSetChanged();
        // Checked only here; refresh never touches contentView or netErrorLayout, so a later
        // connectivity change does not swap them.
        if (Constant.isOnline) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            netErrorLayout.setVisibility(View.VISIBLE);
            String offLineStr = getResources().getString(R.string.app_net_error);
            netError.setText(MultiLanguageKt.translate(offLineStr));
        }
    }

    @Override
    public void refresh(FormViewData<AttenceEntity.AttenceContentBean> formViewData) {
        // Both pages and the no-data layout are reset first, so every refresh starts from the same
        // visibility whatever the previous data was.
        containerView.get(0).setVisibility(VISIBLE);
        containerView.get(1).setVisibility(VISIBLE);
        noDataLayout.setVisibility(GONE);

        // With no branch records, the tab bar and page 1 are hidden and only the self page remains
        // visible; the adapter count stays at 2 because containerView does not change.
        if (formViewData.getValue().recordsBranch.size() == 0) {
            attenceTabView.setVisibility(GONE);
            containerView.get(1).setVisibility(GONE);
            pagerAdapter.notifyDataSetChanged();
        } else {
            attenceTabView.setVisibility(VISIBLE);
            pagerAdapter.notifyDataSetChanged();
        }

        // Both lists empty: page 0 is hidden as well, so the inner check holds and the no-data
        // layout appears. The return skips refreshing the pages, which keep their earlier content
        // while hidden.
        if (formViewData.getValue().recordsBranch.size() == 0 && formViewData.getValue().recordsSelf.size() == 0) {
            containerView.get(0).setVisibility(GONE);
            if (containerView.get(0).getVisibility() == GONE && containerView.get(1).getVisibility() == GONE) {
                noDataLayout.setVisibility(VISIBLE);
            }
            return;
        }
        // Each page gets its own FormViewData wrapping one list, and setSearchVisibility is
        // applied to the self page only.
        containerView.get(0).refresh(new FormViewData<>(formViewData.getValue().recordsSelf));
        containerView.get(0).setSearchVisibility();
        // containerView holds both pages from the constructor, so the branch page is refreshed
        // even when its list is empty and the page is hidden.
        if (containerView.size() > 1) {
            containerView.get(1).refresh(new FormViewData<>(formViewData.getValue().recordsBranch));
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean b) {

    }

    /**
     * Hands out the prebuilt pages: instantiateItem attaches the stored view and returns it as the
     * key, isViewFromObject compares by identity, and destroyItem only detaches the view so it can
     * be reused.
     */
    private class AttenceViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return containerView.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(containerView.get(position));
        }

        @NonNull
        @Override
        public AttenceRecordView instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(containerView.get(position));
            return containerView.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabString.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

}
