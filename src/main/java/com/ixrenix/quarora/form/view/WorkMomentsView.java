/*
 * Shows tabbed pages of work-moment feeds, one scrolling list per tab, with all data and actions
 * handled by a single owner callback. The pager adapter asks the callback for the tab count, each
 * tab's identifier and its title. It then builds or reuses a WorkMomentsListView cached under that
 * identifier. Each list's adapter and refresh callbacks capture the identifier, so every row event
 * reaches the owner tagged with the tab it came from. The owner steers single pages afterwards by
 * identifier through the notify, delete, refresh-stop and no-more methods.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.adapter.WorkMomentsListAdapter;
import com.ixrenix.quarora.form.model.entity.WorkMomentsListBean;

import java.util.HashMap;
import java.util.Map;

public class WorkMomentsView extends LinearLayout implements FormViewBehavior {

    private Context context;

    /**
     * Cache of pages by identifier. Entries are added when a page is first built and never
     * removed, so the same list view is reused when the pager rebuilds that tab.
     */
    private Map<String, WorkMomentsListView> contentViewMap = new HashMap<>();
    private WorkMomentsViewPagerAdapter adapter;

    private WorkMomentsViewCallBack callBack;

    /**
     * Passed into each list adapter when its page is built; a page already cached keeps the codes
     * it was built with.
     */
    private String deleteFunctionCode;
    private String commentFunctionCode;
    private String deleterecordcode;

    TabLayout mainTab;

    /**
     * Call before the tabs are first populated; otherwise the first pages' adapters are built with
     * null codes.
     */
    public void setFunctionCode(String deleteFunctionCode, String commentFunctionCode, String deleteRecordFunctionCode) {
        this.deleteFunctionCode = deleteFunctionCode;
        this.commentFunctionCode = commentFunctionCode;
        this.deleterecordcode = deleteRecordFunctionCode;
    }

    public void setCallBack(WorkMomentsViewCallBack callBack) {
        this.callBack = callBack;
    }

    public WorkMomentsView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_work_moments, WorkMomentsView.this, true);

        mainTab = findViewById(R.id.work_moments_tab);
        ViewPager viewPager = findViewById(R.id.work_moments_view_pager);
        ImageButton settingButton = findViewById(R.id.work_moments_setting_button);

        adapter = new WorkMomentsViewPagerAdapter();

        // Links the tab strip to the pager so the tabs follow the pager's pages and take their
        // labels from getPageTitle.
        mainTab.setupWithViewPager(viewPager);

        viewPager.setAdapter(adapter);

        // Only a new selection reaches the owner, as the tab index; tapping the current tab again
        // does nothing.
        mainTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (callBack == null) return;
                callBack.onTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        settingButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (callBack == null) return;
                callBack.onClickedSetting();
            }
        });

    }

    /**
     * Since getItemPosition always answers POSITION_NONE, this rebuilds every page and rereads the
     * tab count and titles. Cached lists are put back instead of new ones being created.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when no page with this identifier has been built yet, and the same holds for
     * the per-identifier methods below.
     */
    public void notifyDataSetChanged(String identifier) {
        WorkMomentsListView view = contentViewMap.get(identifier);
        if (view != null) {
            view.notifyDataSetChanged();
        }
    }

    public void notifyItemChanged(String identifier, int position){
        WorkMomentsListView view = contentViewMap.get(identifier);
        if (view != null) {
            view.notifyItemChanged(position);
        }
    }


    public void deleteItem(String identifier, int position) {
        WorkMomentsListView view = contentViewMap.get(identifier);
        if (view != null) {
            view.deleteItem(position);
        }
    }

    public void stopHeaderRefresh(String identifier) {
        WorkMomentsListView view = contentViewMap.get(identifier);
        if (view != null) {
            view.stopHeaderRefresh();
        }
    }

    public void stopFooterRefresh(String identifier) {
        WorkMomentsListView view = contentViewMap.get(identifier);
        if (view != null) {
            view.stopFooterRefresh();
        }
    }

    public void setNoMore(String identifier, boolean noMore) {
        WorkMomentsListView view = contentViewMap.get(identifier);
        if (view != null) {
            view.setNoMore(noMore);
        }
    }

    /**
     * Scrollable mode suits many tabs; fixed mode splits the width among them.
     */
    public void setTabScrollable(boolean scrollable) {
        mainTab.setTabMode(scrollable ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
    }

    /**
     * An index outside the tab range makes getTabAt return null and is ignored; with 3 tabs,
     * position 5 leaves the selection as it is.
     */
    public void setDefaultTab(int position) {
        if (mainTab.getTabAt(position) != null) {
            mainTab.getTabAt(position).select();
        }
    }

    /**
     * Builds a page at most once per identifier. Every callback created here closes over the
     * identifier, so row positions from the list are always sent to the owner paired with their
     * tab.
     */
    private WorkMomentsListView getContentViewWithIdentifier(String identifier) {
        if (contentViewMap.containsKey(identifier)) {
            return contentViewMap.get(identifier);
        }

        // Function codes are read at this moment; later setFunctionCode calls do not reach this
        // adapter.
        WorkMomentsListAdapter listAdapter = new WorkMomentsListAdapter(context, identifier, deleteFunctionCode, commentFunctionCode, deleterecordcode);
        listAdapter.setCallBack(new WorkMomentsListAdapter.WorkMomentsListCallBack() {

            @Override
            public int getItemCount() {
                // With no owner the list shows zero rows, so getDataBean's null fallback is not
                // reached through normal binding.
                return callBack != null ? callBack.getItemCount(identifier) : 0;
            }

            @Override
            public WorkMomentsListBean getDataBean(int position) {
                return callBack != null ? callBack.getDataBean(position, identifier) : null;
            }


            @Override
            public void onClickedDeleteButton(int position) {
                if (callBack == null) return;
                callBack.onClickedDeleteButton(position, identifier);
            }

            @Override
            public void onClickedImage(int position, int imagePosition) {
                if (callBack == null) return;
                callBack.onClickedImage(position, imagePosition, identifier);
            }

            // The identifier is inserted between position and flag to match the owner interface's
            // parameter order.
            @Override
            public void onClickedLikeButton(int position, boolean hasDategoodcode) {
                if (callBack == null) return;
                callBack.onClickedLikeButton(position, identifier, hasDategoodcode);
            }

            @Override
            public void onClickedCommentButton(int position, boolean isReply, String dateno) {
                if (callBack == null) return;
                callBack.onClickedCommentButton(position, identifier, isReply, dateno);
            }

            @Override
            public void onClickedDeleteCommentButton(int position, String dateno) {
                if (callBack == null) return;
                callBack.onClickedDeleteCommentButton(position, identifier, dateno);
            }

            // Only the record number is passed on, with no position or identifier, because the
            // owner needs nothing else to open the detail.
            @Override
            public void onClickedOpenCommentDetail(String dateno) {
                if (callBack == null) return;
                callBack.onClickedOpenCommentDetail(dateno);
            }

            @Override
            public void onClickedCollectButton(int position, boolean hasCollect) {
                if (callBack == null) return;
                callBack.onClickedCollectButton(position, identifier, hasCollect);
            }

            @Override
            public void onClickedLikeUsers(int position) {
                if (callBack == null) return;
                callBack.onClickedLikeUsers(position, identifier);
            }

        });

        WorkMomentsListView view = new WorkMomentsListView(context, listAdapter);
        view.setCallBack(new WorkMomentsListView.WorkMomentsListViewCallBack() {
            @Override
            public void onHeaderRefresh() {
                if (callBack == null) return;
                callBack.onHeaderRefresh(identifier);
            }

            @Override
            public void onFooterRefresh() {
                if (callBack == null) return;
                callBack.onFooterRefresh(identifier);
            }
        });
        // Cached before returning so a second request for this identifier, such as after a full
        // rebuild, reuses this view.
        contentViewMap.put(identifier, view);
        return view;
    }

    public interface WorkMomentsViewCallBack {

        public int getTabCount();

        public int getItemCount(String identifier);

        public String getIdentifierInPosition(int position);

        public String getTabTitleInPosition(int position);

        public WorkMomentsListBean getDataBean(int position, String identifier);

        public void onHeaderRefresh(String identifier);

        public void onFooterRefresh(String identifier);

        public void onTabSelected(int position);

        public void onClickedSetting();

        public void onClickedDeleteButton(int position, String identifier);

        public void onClickedImage(int position, int imagePosition, String identifier);

        public void onClickedLikeButton(int position, String identifier, boolean hasDategoodcode);

        public void onClickedCommentButton(int position, String identifier, boolean isReply, String dateno);

        public void onClickedDeleteCommentButton(int position, String identifier, String dateno);

        public void onClickedOpenCommentDetail(String dateno);

        public void onClickedCollectButton(int position, String identifier, boolean hasCollect);
        public void onClickedLikeUsers(int position, String identifier);
    }

    /**
     * Pages are list views and not fragments; instantiateItem returns the view itself, which
     * isViewFromObject compares against.
     */
    private class WorkMomentsViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return callBack != null ? callBack.getTabCount() : 0;
        }

        @Override
        public LinearLayout instantiateItem(ViewGroup container, int position) {

            // With no owner getCount is zero, so the empty identifier is only a guard and pages
            // are not normally built with it.
            String identifier = callBack != null ? callBack.getIdentifierInPosition(position) : "";
            LinearLayout contentView = getContentViewWithIdentifier(identifier);

            // A cached page can still be attached from an earlier pass, and a view with a parent
            // cannot be added again, so it is detached first.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            if (container != null) {
                container.addView(contentView);
            }
            return contentView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return callBack != null ? callBack.getTabTitleInPosition(position) : "";
        }

        /**
         * Removes the page from the pager only; it stays in contentViewMap and is reused next
         * time.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Marks every page as changed so any notifyDataSetChanged call rebuilds all tabs, even
         * when the identifiers did not move.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    @Override
    public View getView() {
        return this;
    }

    /**
     * Form data is ignored here; the view is filled only through the owner callback and the notify
     * methods.
     */
    @Override
    public void refresh(FormViewData formViewData) {

    }

    @Override
    public void setReadonly(boolean isReadonly) {

    }
}
