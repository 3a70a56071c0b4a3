/*
 * Shows the recipients currently marked selected in a list with an alphabet index bar and a search
 * box that matches name or station. getContactBeanList takes the nodes from
 * ConfirmReipientManager.getSelectNodes and keeps those with selectStatus true. It sorts them with
 * NodePinyinComparator and sends the same sorted list to both the list adapter and FirstAlphaBar.
 * In editable mode, the OK button reports the adapter's selected list to the manager's listener,
 * while the back button marks every displayed node selected again before closing. With the
 * isOnleyRead extra set, no OK button is added and back closes without changing any node.
 */
package ixrenix.quarora.workreports.recipient.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.NodePinyinComparator;
import ixrenix.quarora.workreports.recipient.adapter.ConfirmRecipientListAdapter;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;
import ixrenix.quarora.workreports.recipient.view.FirstAlphaBar;
import ixrenix.quarora.workreports.view.ConfirmReipientManager;

public class ConfirmRecipientActivity extends NavigationActivity {

    private String token;
    private String tenantCode;

    private EditText searchView;
    private ListView contactsListView;

    private FirstAlphaBar firstAlphaBar;
    private ArrayList<Map<String,String>> mark_list;
    private ConfirmRecipientListAdapter contactListAdapter;
    /**
     * Holds every node from the manager, selected or not. The search filters over this full list,
     * not only the displayed one.
     */
    private List<Node<RecipientBean>> recipientBeanList = new ArrayList<>();//所有人员对象集合
    private List<Node<RecipientBean>> newContactlist;//经过排序的人员对象集合
    private NodePinyinComparator comparator;
    private List<Node<RecipientBean>> contactSelectList;//已经选择的人员对象集合
    /**
     * Read from the isOnleyRead intent extra. When true there is no OK button, and the back button
     * leaves selection flags untouched.
     */
    private boolean isOnleyRead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_confirm_recipient);

        RelativeLayout recipientRoot = findViewById(R.id.recipient_root);
        navigationBar.setTitle(MultiLanguageKt.translate("已选择人员"));


        isOnleyRead = getIntent().getBooleanExtra("isOnleyRead",false);
        if(!isOnleyRead) {
            TextView tvOk = new TextView(this);
            tvOk.setText("确定");
            tvOk.setTextColor(Color.WHITE);
            tvOk.setTextSize(16);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the adapter's selection list to the manager's listener, then closes.
                    // On this path, nodes unticked in the list are not marked selected again.
                    ConfirmReipientManager.INSTANCE.getConfirmRecipientListener().onRecipientSelect(contactListAdapter.getSelectedlist());
                    finish();
                }
            });
            navigationBar.setRightMenuView(tvOk);
        }
        navigationBar.setLeftButton(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Leaving by back in editable mode sets selectStatus back to true on each
                // displayed node, so any unticking done on this screen does not persist.
                if(!isOnleyRead){
                    for (Node<RecipientBean> node : newContactlist) {
                        if(!node.getData().isSelectStatus()) {
                            node.getData().setSelectStatus(true);
                        }
                    }
                }
                finish();
            }
        });
        token = getIntent().getStringExtra("token");
        tenantCode = getIntent().getStringExtra("tenantCode");
        searchView = findViewById(R.id.contact_namesearch);
        firstAlphaBar = findViewById(R.id.alpha);

        contactsListView = findViewById(R.id.contacts_listview);
        // The adapter receives the read-only flag, plus the token and tenant code from the intent
        // extras.
        contactListAdapter = new ConfirmRecipientListAdapter(ConfirmRecipientActivity.this,isOnleyRead);
        contactListAdapter.setUserInfo(token, tenantCode);

        contactsListView.setAdapter(contactListAdapter);
        contactsListView.setDivider(null);
        // The bar attaches to the root layout and scrolls contactsListView. Its data is set later
        // by setContactsList2FirstAlphaBar.
        firstAlphaBar.init(recipientRoot);
        firstAlphaBar.setListView(contactsListView);
        firstAlphaBar.setVisibility(View.VISIBLE);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {

                // The filter runs 500 ms after each edit, on a Handler bound to the calling
                // thread's looper. Every edit posts its own run, and all of them read the same
                // Editable, so each one filters on the text present when it runs.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!TextUtils.isEmpty(s)) {
                            List<Node<RecipientBean>> searchBeans = new ArrayList<>();
                            // A node matches when its name contains the text, or failing that when
                            // its station does. Each node is added at most once and keeps its
                            // order from recipientBeanList.
                            for (Node<RecipientBean> node : recipientBeanList) {
                                if (node.getData().getName() != null && node.getData().getName().contains(s)) {
                                    searchBeans.add(node);
                                } else if (node.getData().getStation() != null && node.getData().getStation().contains(s)) {
                                    searchBeans.add(node);
                                }
                            }
                            refreshContactView(searchBeans, contactSelectList);
                            setContactsList2FirstAlphaBar(searchBeans);
                        } else {
                            // An empty box restores the sorted list of selected nodes.
                            refreshContactView(newContactlist, contactSelectList);
                            setContactsList2FirstAlphaBar(newContactlist);
                        }
                    }
                }, 500);

            }
        });
        getContactBeanList();
    }

    private void getContactBeanList(){
        // newContactlist is a new list, so sorting it leaves the order of the manager's list
        // unchanged.
        recipientBeanList = ConfirmReipientManager.INSTANCE.getSelectNodes();
        newContactlist = new ArrayList<>();
        for (Node<RecipientBean> bean : recipientBeanList) {
            if (bean.getData().isSelectStatus()) {
                newContactlist.add(bean);
            }
        }
        comparator = new NodePinyinComparator();
        // Sorting comes first so that the list and the letter index built from it share this
        // order.
        Collections.sort(newContactlist, comparator);
        // The sorted list is passed as both the contents and the selection, so every shown node
        // starts in the selection list.
        refreshContactView(newContactlist, newContactlist);
        setContactsList2FirstAlphaBar(newContactlist);
    }


    /**
     * 传递给FirstAlphaBar要显示的数据
     * @param ContactList 排列好的正确顺序的联系人列表
     *
     */

    public void setContactsList2FirstAlphaBar(List<Node<RecipientBean>> ContactList) {
        // mark_list is created once and cleared on later calls, so the bar keeps receiving the
        // same list object with fresh entries.
        if (mark_list == null) {
            mark_list = new ArrayList<>();
        } else {
            mark_list.clear();
        }

        for (Node<RecipientBean> bean : ContactList) {
            // Adds one map per contact, in the order given, holding its first-letter key under
            // "firstalpha" and its node name under "name".
            Map<String, String> item = new HashMap<String, String>();
            item.put("firstalpha", bean.getData().getFirstApha());
            item.put("name", bean.getName());
            mark_list.add(item);
        }

        firstAlphaBar.setNewContactlist(ContactList);
        firstAlphaBar.setAlphaIndexer(mark_list);
    }

    /**
     *
     * @param contactSelectlist 已经选择的人员对象
     */
    public void refreshContactView(List<Node<RecipientBean>> contactList, List<Node<RecipientBean>> contactSelectlist) {
        // Contents and selection are both replaced before notifyDataSetChanged, so the redraw sees
        // them together.
        contactListAdapter.setContactlist(contactList);
        contactListAdapter.setSelectedlist(contactSelectlist);
        contactListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClickLeftButton() {
        super.onClickLeftButton();
        finish();
    }

}
