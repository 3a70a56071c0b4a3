/*
 * Hosts one AttenceContentView page per attendance period in a ViewPager, with tabs titled by each
 * period's time arrangement. refresh builds the pages; when isCallBack is set it releases the old
 * pages, keeps the selected index unless the list shrank, and installs a new adapter. A page
 * switch pauses the old page and then resumes or starts detection on the new one, asking the
 * callback for records unless records are hidden. Commit, link and address events from pages pass
 * through to AttenceViewCallback. The title, watermark and callback setters must run before
 * refresh, since their values are copied into pages only there.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.Constant;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.form.model.entity.AddressGrounp;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;

import java.util.ArrayList;
import java.util.List;

public class AttenceView extends LinearLayout implements FormViewBehavior<List<AttenceEntity>>,ActivityInnerService.AttenceCommitListener {
    /**
     * tabString and containerView are index-aligned with entityList: position i holds the title
     * and page of period i, and the adapter reads both.
     */
    List<String> tabString = new ArrayList<>();
    List<AttenceContentView> containerView = new ArrayList<>();
    private List<AttenceEntity> entityList;
    /**
     * Page count from the previous refresh; used to reset the selection when the new list is
     * shorter.
     */
    private int backUpentityList;
    private String signInTitle;
    private String signOffTitle;
    private Boolean isShowTabIfOneRow = false;
    private Boolean recordHidden = false;
    private Boolean checkWaterMark = false;
    /**
     * Index of the page treated as active by pause and resume; set on page selection and possibly
     * reset in refresh.
     */
    private int currentPagePos = 0;
    private Context context;
    private AttenceViewCallback attenceViewCallback;
    private ViewPager attenceViewPager;
    private TabLayout attenceTabView;
    private AttenceViewPagerAdapter pagerAdapter;
    private View contentView;
    private View netErrorLayout;
    private Button reloadBtn;
    private TextView netError;
    /**
     * Location from the last loadAddress call, passed to every page by updateAddress.
     */
    String firstlat;
    String firstlot;
    String firstAddress;
    private ImageUri imgUri;
    private AttenceContentView.CallBack callBack;
    /**
     * When true, refresh takes the rebuild path that releases old pages and replaces the adapter.
     */
    private boolean isCallBack = false;

    public boolean isCallBack() {
        return isCallBack;
    }

    public void setCallBack(boolean callBack) {
        isCallBack = callBack;
    }

    public AttenceView(Context context, AttenceViewCallback callback) {
        super(context);
        this.context = context;
        this.attenceViewCallback = callback;
        LayoutInflater.from(context).inflate(R.layout.widget_attence, this, true);
        contentView = findViewById(R.id.content_layout);
        netErrorLayout = findViewById(R.id.net_error_layout);
        netError = findViewById(R.id.textView11);
        attenceViewPager = findViewById(R.id.attence_viewpager);
        attenceTabView = findViewById(R.id.attence_pager_tab_trip);
        reloadBtn = findViewById(R.id.reload_page_btn);

        // Tab titles come from the adapter's getPageTitle, that is, from tabString.
        attenceTabView.setupWithViewPager(attenceViewPager);
        pagerAdapter = new AttenceViewPagerAdapter();
        attenceViewPager.setAdapter(pagerAdapter);
        attenceViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pauses the previously active page before switching; reselecting the same index
                // skips the pause.
                if (i != currentPagePos) {
                    containerView.get(currentPagePos).pause();
                    currentPagePos = i;
                }
                // An already loaded page is resumed and data is requested with isSetListener
                // false; a fresh page starts detection and requests with true.
                if (containerView.get(i).hasLoaded) {
                    if (!recordHidden) {
                        callback.onLoadData(entityList.get(i), i, false);
                    }
                    containerView.get(i).resume();
                } else {
                    if (!recordHidden) {
                        callback.onLoadData(entityList.get(i), i, true);
                    }
                    containerView.get(i).startDetect();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Offline state is checked once here and again on each reload tap; reloadPage is requested
        // only when online.
        checkNetworkAvailable();
        reloadBtn.setOnClickListener((v)->{
            checkNetworkAvailable();
            if(Constant.isOnline) {
                attenceViewCallback.reloadPage();
            }
        });
    }

    /**
     * The error layout shows only when offline and records are not hidden; at construction
     * recordHidden is still false, so being offline then always shows it.
     */
    private void checkNetworkAvailable() {
        if(!Constant.isOnline && !getRecordHidden()) {
            contentView.setVisibility(GONE);
            netErrorLayout.setVisibility(VISIBLE);
            netError.setText(getResources().getString(R.string.app_net_error));

        } else {
            netErrorLayout.setVisibility(GONE);
            contentView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void refresh(FormViewData<List<AttenceEntity>> data) {
        this.entityList = data.getValue();

        // 考勤时段数量一屏显示不下，转换成可滚动的tab组件
        if(entityList.size() <= 3){
            attenceTabView.setTabMode(TabLayout.MODE_FIXED);
        }else{
            attenceTabView.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // The tab strip is hidden for a single period unless isShowTabIfOneRow is set; only the
        // rebuild path shows it again, and only for more than one period.
        if(entityList.size() == 1 && !isShowTabIfOneRow) {
            attenceTabView.setVisibility(GONE);
        }
        if(!isCallBack()) {
            // First build: entityList must be non-empty, because page 0 is loaded and starts
            // detection at the end.
            backUpentityList = entityList.size();
            tabString.clear();
            containerView.clear();
            for (int i = 0; i < entityList.size(); i++) {
                AttenceEntity data1 = entityList.get(i);
                tabString.add(data1.getTimearrangement());
                AttenceContentView contentView = new AttenceContentView(context, data1, this);
                contentView.setSignInTitle(signInTitle);
                contentView.setSignOffTitle(signOffTitle);
                contentView.setCheckWaterMark(checkWaterMark);
                contentView.setCallBack(callBack);
                containerView.add(contentView);
            }
            // This path keeps the existing adapter and only notifies it of the new pages.
            pagerAdapter.notifyDataSetChanged();
            if (!recordHidden) {
                attenceViewCallback.onLoadData(entityList.get(0), 0, true);
            }
            containerView.get(0).startDetect();
        } else {

            // For example, on page 2 of 3 when 2 periods arrive, the selection resets to 0; if the
            // count stays or grows, the index is kept.
            if(entityList.size() < backUpentityList) {
                currentPagePos = 0;
            }
            backUpentityList = entityList.size();

            tabString.clear();
            // Every old page is released before it is discarded.
            for (AttenceContentView view : containerView) {
                view.release();
            }
            containerView.clear();

            if(entityList.size() > 1) {
                attenceTabView.setVisibility(VISIBLE);
            }

            for (int i = 0; i < entityList.size(); i++) {
                AttenceEntity data1 = entityList.get(i);
                tabString.add(data1.getTimearrangement());
                AttenceContentView contentView = new AttenceContentView(context, data1, this);
                contentView.setSignInTitle(signInTitle);
                contentView.setSignOffTitle(signOffTitle);
                contentView.setCheckWaterMark(checkWaterMark);
                contentView.setCallBack(callBack);
                containerView.add(contentView);
            }
            // A new adapter makes the ViewPager drop its old page views, since getItemPosition
            // keeps the default, which does not report pages as changed.
            pagerAdapter = new AttenceViewPagerAdapter();
            attenceViewPager.setAdapter(pagerAdapter);
            attenceViewPager.setCurrentItem(currentPagePos);
            pagerAdapter.notifyDataSetChanged();
            if (!recordHidden) {
                // Only page 0 requests data here; for any other index this method makes no
                // onLoadData call.
                if(currentPagePos == 0) {
                    attenceViewCallback.onLoadData(entityList.get(currentPagePos), currentPagePos, true);
                }
            }
            // currentPagePos is valid here: it was reset when the list shrank, and otherwise it is
            // below the old count, which is not above the new one.
            containerView.get(currentPagePos).startDetect();
        }
    }

    public interface AttenceViewCallback {
        void onAttenceCommit(AttenceEntity.AttenceBean bean);

        void onLoadData(AttenceEntity data, int pos, boolean isSetListener);

        void reloadPage();
        void linktoPage();
        void loadAddress();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean readOnly) {
    }

    /**
     * pos indexes containerView, the same index that was passed to onLoadData.
     */
    public void refresh(int pos, List<AttenceEntity.PeriodRecord> records) {
        containerView.get(pos).refresh(records);
    }

    /**
     * Pushes the grouped address and the stored first location to every page; containerView must
     * be at least as long as entityList.
     */
    public void updateAddress(AddressGrounp addressGrounp){
        for (int tabIndex=0;tabIndex<entityList.size(); tabIndex++){
            containerView.get(tabIndex).updateAttenceAddress(addressGrounp,firstlat,firstlot,firstAddress);
        }
    }

    /**
     * Page commits arrive as Object and are cast to AttenceBean before forwarding.
     */
    @Override
    public void onAttenceCommit(Object bean) {
        attenceViewCallback.onAttenceCommit((AttenceEntity.AttenceBean) bean);
    }

    @Override
    public void linktoPage() {
        attenceViewCallback.linktoPage();
    }

    @Override
    public void loadAddress(String firstlat, String firstlot, String firstAddress) {
        this.firstlat = firstlat;
        this.firstlot = firstlot;
        this.firstAddress = firstAddress;
        for (AttenceEntity attenceEntity:entityList){
            attenceEntity.setCurLatitude(firstlat);
            attenceEntity.setCurLongitude(firstlot);
        }
        attenceViewCallback.loadAddress();
    }


    public void setRecordHidden(Boolean recordHidden) {
        this.recordHidden = recordHidden;
    }

    public void setCheckWaterMark(Boolean checkWaterMark) {
        this.checkWaterMark = checkWaterMark;
    }

    public void setCallBack(AttenceContentView.CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Serves the prebuilt views in containerView: instantiateItem adds a page, and destroyItem
     * releases and removes it.
     */
    private class AttenceViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return containerView.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions past the current page list are ignored.
            if (position > containerView.size() - 1) {
                return;
            }
            containerView.get(position).release();
            container.removeView(containerView.get(position));
        }

        @Override
        public AttenceContentView instantiateItem(ViewGroup container, int position) {
            container.addView(containerView.get(position));
            return containerView.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabString.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, since instantiateItem returns the view itself.
            return view == object;
        }
    }

    public Boolean getRecordHidden() {
        return recordHidden;
    }

    public void resume() {
        // Bounds-checked, so this does nothing before refresh has built any pages.
        if (containerView.size() > 0 && currentPagePos < containerView.size()) {
            containerView.get(currentPagePos).resume();
        }
    }

    public void pause() {
        if (containerView.size() > 0 && currentPagePos < containerView.size()) {
            containerView.get(currentPagePos).pause();
        }
    }

    /**
     * Releases every page but keeps them in the list.
     */
    public void release() {
        if (containerView.size() > 0) {
            for (AttenceContentView view : containerView) {
                view.release();
            }
        }
    }

    public void setSignInTitle(String signInTitle) {
        this.signInTitle = signInTitle;
    }

    public void setSignOffTitle(String signOffTitle) {
        this.signOffTitle = signOffTitle;
    }

    public void setIsShowTabIfOneRow(Boolean isShowTabIfOneRow) {
        this.isShowTabIfOneRow = isShowTabIfOneRow;
    }
}
