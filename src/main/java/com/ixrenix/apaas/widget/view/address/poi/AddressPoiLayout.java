/*
 * Shows a read-only summary of the selected nearby-place types, one row per group that has a
 * checked item, with an edit link that forwards clicks to a listener. The selection comes from
 * LocationUtil when the view is built and can be replaced through refreshView, which rebuilds the
 * text rows handed to the adapter.
 */
package com.ixrenix.apaas.widget.view.address.poi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.lbs.LocationUtil;
import com.ixrenix.apaas.lbs.PoiTypeBean;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;

import java.util.ArrayList;
import java.util.List;

public class AddressPoiLayout extends LinearLayout {

    private Context mContext;
    private TextView tvTitle;
    private RecyclerView recyclerView;
    private AddressPoiSelectAdapter mPoiAdapter;
    private TextView tvEdit;
    private AddressPoiEditListener mListener;
    private PoiTypeBean poiTypeSelected;

    public void setEditListener(AddressPoiEditListener listener){
        this.mListener = listener;
    }

    public AddressPoiLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.layout_address_poi, this, true);
        tvTitle = findViewById(R.id.tv_address_poi_title);
        recyclerView = findViewById(R.id.rv_address_poi_select);
        mPoiAdapter = new AddressPoiSelectAdapter(mContext);
        // The layout manager refuses vertical scrolling, so the RecyclerView never scrolls its
        // rows itself.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mPoiAdapter);
        tvEdit = findViewById(R.id.tv_poi_edit);
        Bitmap bitmap = IconDataManager.INSTANCE.getIcon(mContext, "chevron-right",  mContext.getResources().getColor( R.color.primary),14);
        Drawable drawable = new BitmapDrawable(getResources(),bitmap);
        // setCompoundDrawables draws nothing without bounds, so they are set from the bitmap's own
        // size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvEdit.setCompoundDrawables(null,null,drawable,null);
        tvEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null){
                    mListener.onClickEdit();
                }
            }
        });
        // Loads the stored selection so the summary is filled as soon as the view is inflated.
        poiTypeSelected = LocationUtil.getPoiTypeSelected(mContext);
        refreshView(poiTypeSelected);
    }
    /**
     * Read-only mode hides the edit link, so the edit listener cannot fire.
     */
    public void setReadonly(boolean readonly) {

        if (readonly){
            tvEdit.setVisibility(GONE);
        }else {
            tvEdit.setVisibility(VISIBLE);
        }
    }
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)){
            // A null or empty title falls back to the default label.
            tvTitle.setText("搜索类型");
        }else{
            tvTitle.setText(title);
        }
    }

    public PoiTypeBean getValue() {

        // Returns the same object last passed to refreshView, not a copy.
        return poiTypeSelected;
    }

    /**
     * Builds one string per group, for example group "Food" with "Cafe" and "Bar" checked gives
     * "Food:Cafe，Bar".
     */
    public void refreshView(PoiTypeBean data) {
        poiTypeSelected = data;
        List<String> poiTypeStr = new ArrayList<>();
        for (int i = 0; i < data.getOptions().size(); i++) {
            PoiTypeBean.PoiTypeBeanItem item = data.getOptions().get(i);
            StringBuilder poiName = new StringBuilder();

            for (PoiTypeBean.PoiItem poiItem : item.getItems()) {
                if(poiItem.getChecked()){
                    poiName.append(poiItem.getText() + "，");
                }
            }

            // Groups with no checked item produce no row, and the substring removes the trailing
            // full-width comma.
            if(poiName.length()> 0){
                poiTypeStr.add( item.getText() + ":" + poiName.toString().substring(0,poiName.length() - 1));
            }

        }
        mPoiAdapter.setData(poiTypeStr);
    }

    public interface AddressPoiEditListener{
        void onClickEdit();
    }
}
