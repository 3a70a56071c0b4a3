/*
 * Screen for picking approval persons from a list read from ApprovalCache, in single or
 * multi-select mode chosen by the pick mode value and the join-node flag. Row toggles flow from
 * the adapter into selectMap, which keeps chosen persons across searches. Pressing Enter filters
 * names on a background thread and rebuilds the adapter over the matches. The finish button reads
 * the current adapter's result array, maps its true positions back to the list being shown, and
 * returns the member ids as a comma-separated string. The cache entry is cleared when the screen
 * is destroyed for good.
 */
package com.ixrenix.apaas.engine.approval.ui.selectperson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.cache.ApprovalCache;
import com.ixrenix.apaas.engine.approval.model.person.Person;
import com.ixrenix.apaas.engine.approval.model.person.PersonDescri;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersonSelectActivity extends NavigationActivity {

    private PersonDescri personDescri;

    /**
     * Chosen persons keyed by member id, in selection order; in single-select mode it holds at
     * most one entry. Only query reads it, to put chosen persons first in search results.
     */
    private LinkedHashMap<String, Person> selectMap = new LinkedHashMap<>();

    private EditText editText;
    private Button sureButton;
    private RecyclerView mainList;
    private LinearLayout btnContainer;
    private LinearLayout emptyLayout;

    private List<Person> listData;
    private List<Person> searchData; // 搜索的数据
    private String queryStr; // 搜索的字符串

    /**
     * Rebuilt by refreshView whenever it gets non-empty data; its result positions index the list
     * it was built from.
     */
    SelectionAdapter adapter;

    // 是否是多选
    private boolean isMultiSelect;
    /**
     * True while search results are shown; it tells startSubmitActivity to map positions into
     * searchData instead of listData.
     */
    private boolean isSearchData;

    public static final String PERSION_DESCRI = "PERSION_DESCRI";
    public static final String PERSON_SELECTED = "person_selected";
    public static final String PREVIOUS_ACTIVITY = "previous_activity";

    /**
     * Passed to setResult in place of a standard result constant.
     */
    public static final int SELECT_RESULT_CODE = 666;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_select_person);

        searchData = new ArrayList<>();

        mainList = findViewById(R.id.selection_list);
        sureButton = findViewById(R.id.sure_button);
        btnContainer = findViewById(R.id.btnContainer);
        emptyLayout = findViewById(R.id.empty_layout);
        mainList.setLayoutManager(getLinearLayoutManager());
        mainList.setHasFixedSize(true);
        // The intent's JSON is parsed, but the cached descriptor assigned on the next line
        // replaces it.
        String json = getIntent().getStringExtra(PERSION_DESCRI);
        personDescri = new Gson().fromJson(json, PersonDescri.class);
        // 此处是获取的人员数据从本地缓存动态添加进来的
        personDescri = ApprovalCache.INSTANCE.getPersonDescri();
        if (personDescri != null) {
            listData = personDescri.getPersons();
        }
        boolean isJoinNode = personDescri.isJoinNode();
        String pickStr = personDescri.getPickStr();

        // Pick mode "2" or a join node gives multi-select; otherwise only one person can be chosen
        // at a time. The same rule is repeated in refreshView.
        if (!TextUtils.isEmpty(pickStr) && "2".equals(pickStr)) {
            adapter = new MultipleAdapter(listData);
            isMultiSelect = true;
        } else {
            if (isJoinNode) {
                adapter = new MultipleAdapter(listData);
                isMultiSelect = true;
            } else {
                adapter = new SingleAdapter(listData);
                isMultiSelect = false;
            }
        }

        adapter.setPersonSelectListener(personSelectListener);
        mainList.setAdapter(adapter);
        sureButton.setText(MultiLanguageKt.translate(getResources().getString(R.string.approval_set_person_finish)));
        sureButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                startSubmitActivity();
            }
        });

        editText = findViewById(R.id.formview_searchbar_edt);
        // 添加文本改变事件
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only records the text; filtering waits for Enter.
                queryStr = s.toString();
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking for ACTION_DOWN runs the search once per key press, not again on
                // release.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    queryStr = editText.getText().toString();
                    query(queryStr);

                    // 收起键盘
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    // Consuming the event keeps Enter from reaching the EditText.
                    return true;
                }
                return false;
            }
        });
        getNavigationBar().setTitle(MultiLanguageKt.translate(getResources().getString(R.string.select_approval_person)));
    }

    /**
     * 从人员列表中筛选数据
     */
    private void query(String queryStr) {
        isSearchData = true;
        List<Person> found = new ArrayList<>();
        emptyLayout.setVisibility(View.GONE);

        // An empty query restores the full list and turns search mode off.
        if (TextUtils.isEmpty(queryStr)) {
            isSearchData = false;
            refreshView(listData);
            return;
        }

        // The progress dialog opened here is closed on the main thread once filtering ends.
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));
        // Copied so the worker thread reads a snapshot while selectMap may still change on the
        // main thread.
        Map<String, Person> selected = new LinkedHashMap<>(selectMap);
        Dispatcher.Companion.thread(() -> {
            // With no source data the result stays empty, and refreshView then shows the empty
            // layout.
            if (listData != null && listData.size() > 0) {
                // 将选中的放在列表的最前面
                for (Map.Entry<String, Person> personEntry : selected.entrySet()) {
                    found.add(personEntry.getValue());
                }

                // 遍历所有数据
                for (Person person : listData) {
                    // Case-sensitive substring match on the member name; for example, query "An"
                    // matches "Anna" but not "anna".
                    if (person.getMemberName() != null && person.getMemberName().contains(queryStr)) {
                        // Chosen persons were already added first, so skipping them here avoids
                        // duplicates; they stay at the top even when their names don't match.
                        if (!selected.containsKey(person.getMemberId())) {
                            // 选中的已经放在最前面，避免重复添加
                            found.add(person);
                        }
                    }
                }
            }

            // searchData and the views are changed only on the main thread.
            Dispatcher.Companion.main(() -> {
                ProgressDialog.Continue.INSTANCE.close();
                searchData = found;
                refreshView(searchData);
                return null;
            });
            return null;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the cached descriptor across rotation so the recreated activity can read it again
        // in onCreate.
        if (!isChangingConfigurations()) {
            ApprovalCache.INSTANCE.setPersonDescri(null);
        }
    }

    private void refreshView(List<Person> data) {
        // The new adapter takes each row's checked state from the person's flag, so persons chosen
        // earlier show as checked.
        if (data != null && data.size() > 0) {
            mainList.setVisibility(View.VISIBLE);
            btnContainer.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            boolean isJoinNode = personDescri.isJoinNode();
            String pickStr = personDescri.getPickStr();

            if (!TextUtils.isEmpty(pickStr) && "2".equals(pickStr)) {
                adapter = new MultipleAdapter(data);
            } else {
                if (isJoinNode) {
                    adapter = new MultipleAdapter(data);
                } else {
                    adapter = new SingleAdapter(data);
                }
            }
            adapter.setPersonSelectListener(personSelectListener);
            mainList.setAdapter(adapter);
        } else {
            // Empty data hides the list but leaves the previous adapter in place.
            mainList.setVisibility(View.GONE);
            btnContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 监听点击事件
     */
    private SelectionAdapter.PersonSelectListener personSelectListener = new SelectionAdapter.PersonSelectListener() {
        @Override
        public void onPersonSelected(Person person, boolean isSelected) {
            if (isSelected) {
                if (!isMultiSelect) {// 单选的时候只允许有一个人
                    selectMap.clear();
                }
                selectMap.put(person.getMemberId(), person);
            } else {
                selectMap.remove(person.getMemberId());
            }
        }
    };

    private LinearLayoutManager getLinearLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * 将选择的人员id返回给上一个页面
     */
    private void startSubmitActivity() {
        // Positions in this array index whichever list the current adapter was built from:
        // searchData while searching, listData otherwise.
        SparseBooleanArray handleResultArray = adapter.getHandleResultArray();
        String selectIds = "";

        // get(i) looks up by key, which matches the index here because both adapters seed keys 0
        // to n-1 in their constructors.
        for (int i = 0; i < handleResultArray.size(); i++) {

            boolean isSelected = handleResultArray.get(i);
            if (isSelected) {
                if (isSearchData && searchData != null && searchData.size() > 0) {
                    try {
                        // An index beyond searchData is caught and skipped, so the rest of the ids
                        // are still collected.
                        Person memberBean = searchData.get(i);
                        selectIds += memberBean.getMemberId() + ",";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Person person = listData.get(i);
                    selectIds += person.getMemberId() + ",";
                }
            }
        }

        // Drops the trailing comma; for example, ids a and b build "a,b," and become "a,b".
        if (selectIds.length() > 0) {
            selectIds = selectIds.substring(0, selectIds.length() - 1);
        }

        // With nothing selected, the user gets a prompt and the screen stays open.
        if (TextUtils.isEmpty(selectIds)) {
            showTip("提示", MultiLanguageKt.translate(getResources().getString(R.string.please_select)));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(PERSON_SELECTED, selectIds);
        setResult(SELECT_RESULT_CODE, intent);
        finishActivity();
    }
}
