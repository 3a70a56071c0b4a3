/*
 * Shows the person entries (type "1") from the host RecipientActivity's recipient list as a
 * pinyin-sorted list, with a search box, a select-all checkbox and a first-letter side bar.
 * onAttach takes the full node list and the selection list from the activity, then initContentView
 * builds the views and loads the list. When a row changes, the adapter calls back into
 * notifyContactSelect, which refills the selection list from the activity and forwards it to the
 * registered IContactSelectedDataListener. A non-empty searchlist means a search result is on
 * screen, and the select-all state is then measured against it instead of the full person list.
 */
package ixrenix.quarora.workreports.recipient.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrenix.apaas.widget.view.QuaroraBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.NodePinyinComparator;
import ixrenix.quarora.workreports.recipient.adapter.RecipientContactListAdapter;
import ixrenix.quarora.workreports.recipient.interfaces.IContactSelectedDataListener;
import ixrenix.quarora.workreports.recipient.interfaces.ISelectedUpdateListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;
import ixrenix.quarora.workreports.recipient.view.FirstAlphaBar;

/**
 * @package: ixrenix.quarora.workreports.recipient.activity
 */

public class RecipientContactFragment extends QuaroraBaseFragment implements ISelectedUpdateListener {
    private EditText searchView;
    private CheckBox selectAllView;
    private FirstAlphaBar firstAlphaBar;
    private SwipeRefreshLayout swipeReLayout;
    private ListView contactsListView;
    private RecipientContactListAdapter contactListAdapter;
    /**
     * Every node the activity holds, including non-person ones; cancelSelectNodes and the search
     * loop walk this list, not only the people.
     */
    private List<Node<RecipientBean>> recipientBeanList;
    /**
     * Only type "1" nodes in pinyin order, rebuilt by getContactBeanList; shown whenever the
     * search text is empty.
     */
    private List<Node<RecipientBean>> newContactlist;
    /**
     * Selected nodes; notifyContactSelect clears and refills this same list object in place, so
     * whoever handed it over sees the change.
     */
    private List<Node<RecipientBean>> contactSelectList;
    /**
     * Current search hits; checkSelectNodes, notifyContactSelect and refreshView read an empty
     * list as "full list on screen".
     */
    private List<Node<RecipientBean>> searchlist = new ArrayList<>();
    /**
     * One map per shown node with keys "firstalpha" and "name", rebuilt on every call to
     * setContactsList2FirstAlphaBar.
     */
    private ArrayList<Map<String, String>> mark_list;// 名字首个字母
    private IContactSelectedDataListener iContactSelectedDataListener;
    private NodePinyinComparator comparator;
    /**
     * Handed to the adapter in init, so setUserInfo has to run before the view is created or the
     * adapter receives nulls.
     */
    private String token;
    private String tenantCode;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contactsLayout = inflater.inflate(R.layout.fragment_contact, null);
        // init must run first because initData fills the adapter and checkbox that init creates.
        init(contactsLayout);
        initData();
        return contactsLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to be a RecipientActivity, or this cast throws ClassCastException.
        recipientBeanList = ((RecipientActivity) getActivity()).getAllRecipient();
        contactSelectList = ((RecipientActivity) getActivity()).getSelectNodes();
    }

    private void init(View contactsLayout) {
        searchView = (EditText) contactsLayout.findViewById(R.id.contact_namesearch);
        selectAllView = (CheckBox) contactsLayout.findViewById(R.id.selected_all);
        firstAlphaBar = (FirstAlphaBar) contactsLayout.findViewById(R.id.alpha);
        swipeReLayout = (SwipeRefreshLayout) contactsLayout.findViewById(R.id.contacts_refresh);
        contactsListView = (ListView) contactsLayout.findViewById(R.id.contacts_listview);

        contactListAdapter = new RecipientContactListAdapter(getContext());
        contactListAdapter.setUserInfo(token,tenantCode);
        contactsListView.setAdapter(contactListAdapter);

        firstAlphaBar.init(contactsLayout);
        firstAlphaBar.setListView(contactsListView);
        firstAlphaBar.setVisibility(View.VISIBLE);

        swipeReLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_purple);
        // Pull-to-refresh only redraws the current adapter data and stops the spinner at once;
        // nothing is reloaded.
        swipeReLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                contactListAdapter.notifyDataSetChanged();
                swipeReLayout.setRefreshing(false);
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Each edit posts its own run 500 ms later on the current thread's looper, and
                // earlier posts are not cancelled, so fast typing triggers one run per keystroke.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(s)) {
                            searchlist.clear();
                            // Select-all starts out checked and is cleared below as soon as one
                            // hit is found unselected, or when there are no hits.
                            changeSelect(true);
                            for (Node<RecipientBean> node : recipientBeanList) {
                                // A case-sensitive substring match on name, then on station; the
                                // else-if adds a node that matches both only once. For example,
                                // "Li" matches the name "Li Wei".
                                if (node.getData().getName() != null && node.getData().getName().contains(s)) {
                                    searchlist.add(node);
                                } else if (node.getData().getStation() != null && node.getData().getStation().contains(s)) {
                                    searchlist.add(node);
                                }
                            }

                            refreshContactView(searchlist, contactSelectList);
                            setContactsList2FirstAlphaBar(searchlist);
                            if (!searchlist.isEmpty()) {
                                for (Node<RecipientBean> node : searchlist) {
                                    if (!node.getData().isSelectStatus()) {
                                        changeSelect(false);
                                        break;
                                    }
                                }
                            } else {
                                changeSelect(false);
                            }

                        } else {
                            searchlist.clear();
                            // Restores the full list; select-all is checked only when the
                            // selection count equals the person count.
                            changeSelect(newContactlist.size() == contactSelectList.size() ? true : false);
                            refreshContactView(newContactlist, contactSelectList);
                            setContactsList2FirstAlphaBar(newContactlist);
                        }
                    }
                }, 500);
            }
        });

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected flag, not its checked flag, records the toggle state;
                // changeSelect keeps the two in step.
                if (selectAllView.isSelected()) {
                    selectAllView.setSelected(false);
                    cancelSelectNodes();//取消全选
                } else {
                    selectAllView.setSelected(true);
                    checkSelectNodes();//全选
                }
            }
        });
    }

    /**
     * Re-registers this fragment as the adapter's selection listener on every refresh, so row taps
     * reach notifyContactSelect.
     */
    public void refreshContactView(List<Node<RecipientBean>> node, List<Node<RecipientBean>> select) {
        contactListAdapter.setContactlist(node);
        contactListAdapter.setSelectedlist(select);
        contactListAdapter.setSelectedUpdateListener(this);
        contactListAdapter.notifyDataSetChanged();
    }

    public void setUserInfo(String token,String tenantCode) {
        this.token = token;
        this.tenantCode = tenantCode;
    }

    private void initData() {
        getContactBeanList();
    }


    /**
     * 设置右侧栏的首个字母映射
     */
    public void setContactsList2FirstAlphaBar(List<Node<RecipientBean>> newContactlist) {
        // Reuses one list so that the side bar's index is replaced, not appended to.
        if (mark_list == null) {
            mark_list = new ArrayList<Map<String, String>>();
        } else {
            mark_list.clear();
        }

        for (Node<RecipientBean> node : newContactlist) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("firstalpha", node.getData().getFirstApha());
            map.put("name", node.getName());
            mark_list.add(map);
        }

        // The side bar receives the shown list itself along with the letter index, so both must
        // describe the same rows.
        firstAlphaBar.setNewContactlist(newContactlist);
        firstAlphaBar.setAlphaIndexer(mark_list);
    }

    /**
     * 获取联系人数据
     */
    private void getContactBeanList() {
        newContactlist = new ArrayList<>();
        for (Node<RecipientBean> node : recipientBeanList) {
            // Only type "1" (person) nodes go into the contact list; a node with a null type would
            // throw here.
            if (node.getData().getType().equals("1")) {
                newContactlist.add(node);
            }
        }

        comparator = new NodePinyinComparator();
        Collections.sort(newContactlist, comparator);

        refreshContactView(newContactlist, contactSelectList);
        setContactsList2FirstAlphaBar(newContactlist);
        // For example, 12 people with 12 selected leaves select-all checked, and 11 selected
        // leaves it unchecked.
        changeSelect(newContactlist.size() == contactSelectList.size() ? true : false);
    }

    /**
     * Sets both the checked state, which is drawn, and the selected state, which the click handler
     * reads.
     */
    public void changeSelect(boolean isSelect) {
        selectAllView.setChecked(isSelect);
        selectAllView.setSelected(isSelect);
    }

    /**
     * 反选nodes全部节点
     */
    public void cancelSelectNodes() {
        // Clears the flag on every node, including ones hidden by a search, then empties the
        // adapter's selection list in place. That now-empty list is passed to notifyContactSelect,
        // which also empties contactSelectList.
        for (Node<RecipientBean> bean : recipientBeanList) {
            bean.getData().setSelectStatus(false);
        }
        contactListAdapter.getSelectedlist().clear();

        contactListAdapter.notifyDataSetChanged();
        notifyContactSelect(contactListAdapter.getSelectedlist());
        changeSelect(false);

    }

    /**
     * 全选nodes全部节点
     */
    public void checkSelectNodes() {
        // Flags every row the adapter currently shows, then hands that same row list to the
        // adapter as its selection, so selection equals what is on screen.
        for (Node<RecipientBean> bean : contactListAdapter.getContactlist()) {
            bean.getData().setSelectStatus(true);
        }
        refreshContactView(searchlist.isEmpty() ? newContactlist : searchlist, contactListAdapter.getContactlist());
        notifyContactSelect(contactListAdapter.getSelectedlist());
    }

    @Override
    public void notifyContactSelect(List<Node<RecipientBean>> selectNodes) {
        // Creates a list if the activity gave none, so a selection can still be recorded.
        if (contactSelectList == null)
            contactSelectList = new ArrayList<>();
        contactSelectList.clear();
        contactSelectList.addAll(selectNodes);
        if (iContactSelectedDataListener != null)
            iContactSelectedDataListener.notifyContactDataSelect(selectNodes);

        // Like getContactBeanList's check, but against the search hits while a search is active.
        if (searchlist.isEmpty()) {
            changeSelect(newContactlist.size() == selectNodes.size() ? true : false);
        } else {
            changeSelect(searchlist.size() == selectNodes.size() ? true : false);
        }
    }

    @Override
    public void notifyUpdateMultiSelect() {
    }

    public void setIContactSelectedDataListener(IContactSelectedDataListener iContactSelectedDataListener) {
        this.iContactSelectedDataListener = iContactSelectedDataListener;
    }

    /**
     * Marks shown rows whose userid matches any incoming node, by a nested scan. A null or empty
     * list changes nothing at all, not even the checkbox.
     */
    public void refreshView(List<Node<RecipientBean>> nodes) {
        if (nodes != null && nodes.size() > 0) {
            for (Node<RecipientBean> node : nodes) {
                for (Node<RecipientBean> newnode : contactListAdapter.getContactlist()) {
                    if (node.getData().getUserid().equals(newnode.getData().getUserid())) {
                        newnode.getData().setSelectStatus(true);
                    }
                }
            }
            // The adapter's selection becomes the caller's list, which can hold nodes that are not
            // currently on screen.
            contactListAdapter.setSelectedlist(nodes);
            contactListAdapter.notifyDataSetChanged();

            // For example, with 3 search hits and 3 incoming nodes, select-all is checked.
            if (searchlist.isEmpty()) {
                changeSelect(newContactlist.size() == nodes.size() ? true : false);
            } else {
                changeSelect(searchlist.size() == nodes.size() ? true : false);
            }

        }
    }
}
