/*
 * Shows a message list, a contact list or both, chosen by per-user navigation settings. When the
 * tab becomes visible, onResumeLoadData reads the navigation nodes for the user's position and
 * binds only the views those nodes name. onResumeUpdateNavigationBar reads the same
 * pageNavigationModels field to build either a single title or a segmented control, whose clicks
 * switch which view is visible. Binding the message list registers three unread-message observers
 * under fixed keys, and onDestroy removes them by those keys. Contact data is loaded when the tab
 * or page is shown and recycled when it is hidden.
 */
package com.ixrenix.quarora.apaas.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixrenix.apaas.engine.message.approval.InfomationNoticeMessage;
import com.ixrenix.apaas.engine.message.approval.StorePerformanceMessage;
import com.ixrenix.apaas.engine.message.approval.WorkMessage;
import com.ixrenix.apaas.engine.message.ui.MessageListView;
import com.ixrenix.apaas.engine.persistence.PageNavigation;
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel;
import com.ixrenix.apaas.service.message.MessageUnReadCenter;
import com.ixrenix.apaas.service.message.UnreadObserveResult;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.SegmentedGroup;
import com.ixrenix.apaas.widget.lazytabview.LazyTabViewPagerFragment2;
import com.ixrenix.apaas.widget.navigationbar.NavigationBar;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.apaas.contacts.view.ContactLinearLayout;
import com.ixrenix.quarora.apaas.ui.base.SherlockStructActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class MessageFragment extends LazyTabViewPagerFragment2 {

    /**
     * Bound in onResumeLoadData, so it is null until the first visible resume, and it stays null
     * when the configured nodes contain no "消息" title.
     */
    private MessageListView messageList;
    private ContactLinearLayout contactLayout;

    /**
     * Replaced on every visible resume. Null or empty means no configured navigation, which shows
     * both views and both titles.
     */
    List<PageNavigationModel> pageNavigationModels;

    /**
     * Index of the last clicked segment, used as the default position whenever the segmented
     * control is rebuilt.
     */
    private int lastSelected = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化视图内容
        View view = inflater.inflate(R.layout.quarora_fragment_message_list, null);

        return view;
    }

    public void updateData() {
        if (contactLayout != null)
            contactLayout.getContactBeanList();
    }

    /**
     * When true, only the message list is bound and only one title is shown, so no segmented
     * control is built.
     */
    boolean isMessageListPage = false;

    /**
     * Page 1 loads contact data and any other page releases it. Nothing happens before
     * contactLayout is bound.
     */
    public void onPageSelected(int position) {
        if (contactLayout == null)
            return;
        switch (position) {
            case 1:
                contactLayout.getContactBeanList();
                break;
            default:
                contactLayout.recycleData();
                break;
        }
    }

    /**
     * 通知此页面是否是显示状态
     */
    public void onContactShow(boolean show) {
        if (show) {
            if (contactLayout != null)
                contactLayout.getContactBeanList();
        } else {
            if (contactLayout != null)
                contactLayout.recycleData();
        }
    }

    /**
     * 获取当前用户是否有内容配置导航
     */

    private List<PageNavigationModel> getSegmentPages() {
        // Stays null if the lookup throws, and callers treat null the same as an empty
        // configuration.
        List<PageNavigationModel> navigationModelList = null;
        try {
            try {
                // The lookup key is the fixed node "messagecontacts" followed by the current
                // user's position ID.
                navigationModelList = PageNavigation.INSTANCE.getNavigationNode(new String[]{"messagecontacts", UserInfo.Companion.getPosition().getPositionID()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return navigationModelList;
    }

    @Override
    public void onResumeLoadData(boolean isVisibleOnScreen) {
        // All lookups and binding are skipped while the tab is not on screen.
        if (!isVisibleOnScreen)
            return;

        View view = getView();
        pageNavigationModels = getSegmentPages();
        if (isMessageListPage) {
            //具体页面(无多外观页面跳转)
            messageList = view.findViewById(R.id.messege_list);
        } else if (pageNavigationModels == null || pageNavigationModels.size() == 0) {
            //应用层模式
            contactLayout = view.findViewById(R.id.contact_list);
            messageList = view.findViewById(R.id.messege_list);
        } else {
            //管理员后台配置模式
            for (PageNavigationModel model : pageNavigationModels) {
                // Titles are matched against these literal strings; a node with any other title
                // binds no view.
                if (model.getTitle().equals("消息")) {
                    messageList = view.findViewById(R.id.messege_list);
                } else if (model.getTitle().equals("通讯录")) {
                    contactLayout = view.findViewById(R.id.contact_list);
                }
            }
        }

        if (contactLayout != null) {
            contactLayout.getContactBeanList();
            // With exactly one configured node the contact view is made visible here; with two,
            // visibility is left to the segment selection.
            if (pageNavigationModels != null && pageNavigationModels.size() == 1) {
                //仅通讯录时显示出来
                contactLayout.setVisibility(View.VISIBLE);
            }
        }
        if (messageList != null) {
            messageList.setVisibility(View.VISIBLE);
            // Runs on each visible resume, so observers are registered again under the same three
            // keys.
            initMessageViewData(messageList);
        }
    }

    public void initMessageViewData(MessageListView messageList) {
        // Each observer refreshes the list when unread counts change for its group of message
        // types. These keys must match the ones removed in onDestroy.
        MessageUnReadCenter.INSTANCE.addObserver("messageFragmentList-work", WorkMessage.msgTypes, new Function1<UnreadObserveResult, Unit>() {
            @Override
            public Unit invoke(UnreadObserveResult unreadObserveResult) {
                messageList.refreshMessage();
                return null;
            }
        });
        MessageUnReadCenter.INSTANCE.addObserver("messageFragmentList-info", InfomationNoticeMessage.msgTypes, new Function1<UnreadObserveResult, Unit>() {
            @Override
            public Unit invoke(UnreadObserveResult unreadObserveResult) {
                messageList.refreshMessage();
                return null;
            }
        });
        MessageUnReadCenter.INSTANCE.addObserver("messageFragmentList-store", StorePerformanceMessage.msgTypes, new Function1<UnreadObserveResult, Unit>() {
            @Override
            public Unit invoke(UnreadObserveResult unreadObserveResult) {
                messageList.refreshMessage();
                return null;
            }
        });
        // Initial data is loaded after the observers are in place.
        messageList.initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters by the same three keys used in initMessageViewData.
        MessageUnReadCenter.INSTANCE.removeObserver(new String[]{"messageFragmentList-work", "messageFragmentList-info", "messageFragmentList-store"});
    }

    @Override
    public void onResumeUpdateNavigationBar() {
        NavigationBar navigationBar = getNavigationBar();
        if (navigationBar == null) {
            return;
        }
        navigationBar.getNavLeftBtn().setVisibility(View.VISIBLE);
        navigationBar.setHiddenRightButton(true);
        navigationBar.getNavLeftExt().setVisibility(View.GONE);
        List<String> listTitles = new ArrayList<>();
        // The branches mirror onResumeLoadData, so the titles match the bound views. For example,
        // nodes titled "消息" and "通讯录" give two titles and a segmented control.
        if (isMessageListPage) {
            /** 某个指定标题 */
            listTitles.add(MultiLanguageKt.translate(getResources().getString(R.string.message)));
        } else if (pageNavigationModels == null || pageNavigationModels.size() == 0) {
            //如果用户无配置导航分组，则全部显示
            listTitles.add(MultiLanguageKt.translate(getResources().getString(R.string.message)));
            listTitles.add(MultiLanguageKt.translate(getResources().getString(R.string.contacts)));
        } else {
            for (PageNavigationModel model : pageNavigationModels) {
                if (model.getTitle().equals("消息")) {
                    listTitles.add(MultiLanguageKt.translate(getResources().getString(R.string.message)));
                } else if (model.getTitle().equals("通讯录")) {
                    listTitles.add(MultiLanguageKt.translate(getResources().getString(R.string.contacts)));
                }
            }
        }
        // A single title is shown as plain text; any other count builds a segmented control.
        if (listTitles.size() == 1) {
            navigationBar.setTitle(listTitles.get(0));
        } else {
            SegmentedGroup segmentsNav = new SegmentedGroup(getActivity());
            segmentsNav.setTitles(listTitles);
            segmentsNav.setDefaultPosition(lastSelected);
            segmentsNav.setOnSegmentClickListener(new SegmentedGroup.OnSelectedListener() {
                @Override
                public void onSelected(String title, int position) {
                    // Stored before dispatch so a later rebuild of the bar reselects this segment.
                    lastSelected = position;
                    onSegmentSelected(title, position);
                }
            });
            navigationBar.setNavCenterView(segmentsNav);
        }
    }

    /**
     * 监听标题栏的变化，切换消息与通讯录的显示
     */
    protected void onSegmentSelected(String title, int position) {
        // Only positions 0 and 1 are handled, and both do the same thing. Visibility depends on
        // whether the title text contains "消息" or "通讯录", so the title must contain one of them.
        if (position == 0) {
            if (messageList != null)
                messageList.setVisibility(title.contains("消息") ? View.VISIBLE : View.GONE);
            if (contactLayout != null)
                contactLayout.setVisibility(title.contains("通讯录") ? View.VISIBLE : View.GONE);
        } else if (position == 1) {
            if (messageList != null)
                messageList.setVisibility(title.contains("消息") ? View.VISIBLE : View.GONE);
            if (contactLayout != null)
                contactLayout.setVisibility(title.contains("通讯录") ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 切换到通讯录
     */
    public void switchToContact() {
        // Uses the translated contacts string at position 1. It neither changes lastSelected nor
        // moves the segmented control's selection.
        String str = MultiLanguageKt.translate(getResources().getString(R.string.contacts));
        onSegmentSelected(str, 1);
    }

    private NavigationBar getNavigationBar() {
        FragmentActivity activity = getActivity();
        // Returns null for any other host activity, and onResumeUpdateNavigationBar then leaves
        // the bar untouched.
        if (activity instanceof SherlockStructActivity) {
            SherlockStructActivity baseActivity = (SherlockStructActivity) activity;
            return baseActivity.getNavigationBar();
        }
        return null;
    }

    public MessageListView getMessageList() {
        return messageList;
    }


    @Override
    public void onSelectedResume() {
        // Selecting the tab loads contact data.
        onContactShow(true);
    }

    @Override
    public void onSelectedPause() {
        // Leaving the tab recycles contact data.
        onContactShow(false);
    }

    /**
     * Takes effect only if set before the next onResumeLoadData and onResumeUpdateNavigationBar.
     */
    public void setMessageListPage(boolean messageListPage) {
        isMessageListPage = messageListPage;
    }
}
