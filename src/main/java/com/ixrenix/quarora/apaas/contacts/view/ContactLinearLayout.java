/*
 * Shows the phone contact list with a search box and an A–Z side bar. getContactBeanList loads
 * contacts on a worker thread through Dispatcher and keeps only beans whose type is "1". It then
 * sorts them with NodePinyinComparator and, back on the main thread, passes them to the adapter
 * and to FirstAlphaBar as a list of first-letter maps. Typing in the search box filters that
 * loaded list 300 ms later. Clearing the box restores the full list and shows the organisation
 * entry again.
 */
package com.ixrenix.quarora.apaas.contacts.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.apaas.contacts.ContactsDataGenerator;
import com.ixrenix.quarora.apaas.contacts.NodePinyinComparator;
import com.ixrenix.quarora.apaas.contacts.activity.ContactOrganStructActivity;
import com.ixrenix.quarora.apaas.contacts.adapter.ContactsRecycleAdapter;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录布局
 */

public class ContactLinearLayout extends LinearLayout {
    private FirstAlphaBar firstAlphaBar;
    private ContactsRecycleAdapter mContactsAdapter;
    private NodePinyinComparator comparator;
    private Context mContext;
    /**
     * The full loaded list. Every search filters from it, getContactBeanList replaces it with a
     * new list, and recycleData empties it in place.
     */
    private List<ContactBean> newContactlist = new ArrayList<>();
    //首字母列表
    private ArrayList<Map<String, String>> mark_list;
    private ProgressBar progressBar;
    /**
     * The adapter is created before initView because initView attaches it to the RecyclerView.
     */
    public ContactLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mContactsAdapter = new ContactsRecycleAdapter(mContext);
        initView();
    }

    private void initView() {
        // Inflating with this layout as root and attaching to it lets the findViewById calls below
        // find the children.
        LayoutInflater.from(mContext).inflate(R.layout.layout_contacts, this, true);
        EditText editText = findViewById(R.id.search);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_search);
        // setCompoundDrawables draws with the drawable's current bounds, so a 14dp square is set
        // first or the icon would have no size.
        drawable.setBounds(0, 0, DisplayUtil.dp2px(14f), DisplayUtil.dp2px(14f));
        editText.setCompoundDrawables(drawable, null, null, null);
        firstAlphaBar = findViewById(R.id.alpha);
        final RelativeLayout enter_org = findViewById(R.id.enter_org);
        RecyclerView contacts_listview = findViewById(R.id.contacts_listview);
        contacts_listview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        TextView tv_group = findViewById(R.id.tv_group);
        tv_group.setText(MultiLanguageKt.translate("企业组织架构"));
        progressBar = findViewById(R.id.progressbar);
        // The bar is given this layout so it can find the fast_position popup inside it; this must
        // happen before any touch reaches the bar.
        firstAlphaBar.init(this);
        contacts_listview.setAdapter(mContactsAdapter);
        firstAlphaBar.setListView(contacts_listview);
        firstAlphaBar.setVisibility(VISIBLE);
        enter_org.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ContactOrganStructActivity.class);
                mContext.startActivity(intent);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

                // Each keystroke posts its own runnable and earlier ones are not cancelled. Each
                // runnable filters against s as it stands when it runs, not as it was when typed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (!TextUtils.isEmpty(s)) {
                            List<ContactBean> contactList = new ArrayList<>();
                            for (ContactBean bean : newContactlist) {
                                // A bean is kept if the text occurs anywhere in its name, phone
                                // number or full name, using a case-sensitive substring test. For
                                // example, "13" keeps any number containing 13.
                                if (bean.getBeanName().contains(s)
                                        || (bean.getPhonenumber() != null && bean.getPhonenumber().contains(s))
                                        || (bean.getFullname() != null && bean.getFullname().contains(s))) {
                                    contactList.add(bean);
                                }
                            }
                            // The organisation entry is hidden only while a search term is
                            // present.
                            enter_org.setVisibility(GONE);
                            refreshContactView(contactList);
                            // The side bar is rebuilt from the filtered rows, so a letter tap
                            // scrolls within what is shown.
                            setContactsList2FirstAlphaBar(contactList);
                        } else {
                            enter_org.setVisibility(VISIBLE);
                            refreshContactView(newContactlist);
                            setContactsList2FirstAlphaBar(newContactlist);
                        }
                    }
                }, 300);
            }
        });
    }

    /**
     * All list changes in this class, including search, loading and recycleData, reach the adapter
     * through this method or the same adapter setter.
     */
    public void refreshContactView(List<ContactBean> contactList) {
        mContactsAdapter.setContactlist(contactList);

    }

    /**
     * 将联系人列表传给FirstAlphaBar
     *
     * @param contactList
     */
    public void setContactsList2FirstAlphaBar(List<ContactBean> contactList) {
        // The same ArrayList is reused, and FirstAlphaBar keeps this reference through
        // setAlphaIndexer. Clearing and refilling it therefore also changes what the bar searches.
        if (mark_list == null) {
            mark_list = new ArrayList<>();
        } else {
            mark_list.clear();
        }
        for (ContactBean bean : contactList) {
            Map<String, String> hashmap = new HashMap<String, String>();
            // Entry i mirrors row i of the list given to the adapter, so an index found in these
            // maps can be used directly as a scroll position.
            hashmap.put("firstalpha", bean.getFirstAlpha());
            hashmap.put("name", bean.getBeanName());
            mark_list.add(hashmap);
        }
        firstAlphaBar.setNewContactlist(contactList);
        firstAlphaBar.setAlphaIndexer(mark_list);
    }


    /**
     * Loading runs off the main thread and the view updates run on the main thread. Both lambdas
     * return null only to satisfy the callback's return type.
     */
    public void getContactBeanList(){
        progressBar.setVisibility(VISIBLE);

        Dispatcher.Companion.thread(()->{
            List<ContactBean> beans = ContactsDataGenerator.getContactData();
            Dispatcher.Companion.main(()->{
                // The progress bar is hidden whatever the result. When nothing comes back, the
                // previous list and view stay as they were.
                progressBar.setVisibility(GONE);

                if (beans != null && beans.size() > 0) {
                    newContactlist = new ArrayList<>();
                    for (ContactBean b : beans) {
                        if (b.getType().equals("1")) {
                            newContactlist.add(b);
                        }
                    }
                    comparator = new NodePinyinComparator();
                    // Sorting before the adapter and the letter index are built keeps each
                    // letter's rows together. getMinDistancePosition relies on this to jump to the
                    // first row of a letter.
                    Collections.sort(newContactlist, comparator);
                    refreshContactView(newContactlist);
                    setContactsList2FirstAlphaBar(newContactlist);
                }
                return null;
            });
            return null;
        });

    }

    /**
     * The list is emptied in place. The side bar's letter index keeps its last contents until
     * setContactsList2FirstAlphaBar runs again.
     */
    public void recycleData(){
        newContactlist.clear();
        mContactsAdapter.setContactlist(newContactlist);
    }
}
