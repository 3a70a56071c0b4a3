/*
 * Presents the full list of nearby-place type groups with a search box that filters it as the user
 * types. The unfiltered source is poiType, loaded from LocationUtil at construction and replaced
 * by refreshView. Every filter builds a new option list from poiType and hands it to the adapter.
 * The back and confirm buttons each notify the listener, then clear the query, restore the full
 * list and hide the keyboard.
 */
package com.ixrenix.apaas.widget.view.address.poi;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.lbs.LocationUtil;
import com.ixrenix.apaas.lbs.PoiTypeBean;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;

public class AddressPoiSelectLayout extends LinearLayout {

    private Context mContext;
    private EditText editText;
    private AddressPoiAdapter mPoiAdapter;
    private RelativeLayout layoutTop;
    private AddressPoiSelectListener mListener;
    private PoiTypeBean poiType;

    public void setOnListener(AddressPoiSelectListener listener){
        this.mListener = listener;
    }

    public AddressPoiSelectLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.layout_address_poi_select, this, true);
        TextView okBtn = findViewById(R.id.tv_address_poitype_confirm);
        layoutTop = findViewById(R.id.layout_address_poi_select_top);
        editText = findViewById(R.id.et_address_poi_select);
        RecyclerView recyclerView = findViewById(R.id.rv_address_poi_select_all);
        TextView close = findViewById(R.id.tv_back);
        mPoiAdapter = new AddressPoiAdapter(getContext());
        // poiType is the unfiltered source that both the search and the reset paths read from.
        poiType = LocationUtil.getPoiTypeSelected(mContext);
        mPoiAdapter.setData(poiType.getOptions());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mPoiAdapter);
        close.setOnClickListener(new OnSafeClickListener(){
            @Override
            public void onSafeClick(View v){
                if (mListener != null){
                    mListener.onClickBack();
                }

                // Clearing the text already fires afterTextChanged with an empty string, which
                // resets the list; the explicit setData repeats that reset.
                editText.setText("");
                mPoiAdapter.setData(poiType.getOptions());
                hideInput();
            }
        });
        okBtn.setOnClickListener(new OnSafeClickListener(){
            @Override
            public void onSafeClick(View v){
                if (mListener != null){
                    // The listener is notified before the query is cleared, while the filtered
                    // list is still showing.
                    mListener.onClickConfirm();
                }
                editText.setText("");
                mPoiAdapter.setData(poiType.getOptions());
                hideInput();
            }
        });

        // 设置搜索内容变化的监听器
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no op
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // An empty query restores the full, unfiltered option list.
                if(TextUtils.isEmpty(str)){
                    mPoiAdapter.setData(poiType.getOptions());
                }else {
                    PoiTypeBean filterType = new PoiTypeBean();
                    ArrayList<PoiTypeBean.PoiTypeBeanItem> searchRsType = new ArrayList<>();
                    filterType.setOptions(searchRsType);

                    for (PoiTypeBean.PoiTypeBeanItem item : poiType.getOptions()) {
                        // Matching uses String.contains, so it is case-sensitive and matches a
                        // substring anywhere in the text.
                        boolean group = item.getText().contains(str);
                        PoiTypeBean.PoiTypeBeanItem rsGroup = new PoiTypeBean.PoiTypeBeanItem();
                        if(group){
                            // A group whose own name matches is added as the same object, with all
                            // of its children.
                            searchRsType.add(item);
                        }else{

                            // Otherwise a new group copies the text, id, key and parentid, while
                            // the matching children are shared objects, not copies.
                            rsGroup.setText(item.getText());
                            rsGroup.setId(item.getId());
                            rsGroup.setKey(item.getKey());
                            rsGroup.setParentid(item.getParentid());
                            ArrayList<PoiTypeBean.PoiItem> poiList = new ArrayList<>();
                            for (PoiTypeBean.PoiItem child : item.getItems()){
                                if (child.getText().contains(str)){
                                    poiList.add(child);
                                }
                            }
                            // The copy is added only if a child matched: query "af" against group
                            // "Food" with "Cafe" and "Bar" keeps a Food group holding only Cafe.
                            if (poiList.size() > 0){
                                rsGroup.setItems(poiList);
                                searchRsType.add(rsGroup);
                            }

                        }
                    }
                    mPoiAdapter.setData(filterType.getOptions());
                }
            }
        });
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the window token of the search field.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void setTopVisibility(boolean visible) {

        if (visible){
            layoutTop.setVisibility(View.VISIBLE);
        }else{
            layoutTop.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the source and shows all of its options, whatever text is in the search box.
     */
    public void refreshView(PoiTypeBean data) {
        this.poiType = data;
        mPoiAdapter.setData(data.getOptions());
    }

    public PoiTypeBean getData(){
        return poiType;
    }

    public interface AddressPoiSelectListener{
        void onClickConfirm();
        void onClickBack();
    }
}
