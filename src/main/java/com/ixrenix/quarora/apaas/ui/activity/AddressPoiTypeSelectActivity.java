/*
 * Lets the user pick a POI industry type and returns it through a static listener rather than an
 * activity result. The caller passes the current selection as the serializable "select" extra and
 * an optional "title", and must set ActivityInnerService.addressPoiSelectListener before starting
 * this screen. Save reads the layout's data, hands it over, clears the listener and finishes.
 */
package com.ixrenix.quarora.apaas.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.ixrenix.apaas.lbs.LocationUtil;
import com.ixrenix.apaas.lbs.PoiTypeBean;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.address.poi.AddressPoiSelectLayout;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.ActivityInnerService;

public class AddressPoiTypeSelectActivity extends NavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_poi_type_select);
        PoiTypeBean poiTypeBean = (PoiTypeBean) getIntent().getExtras().getSerializable("select");
        String title = getIntent().getExtras().getString("title");
        // An empty or absent title falls back to the built-in "select recommended industry" label.
        if(TextUtils.isEmpty(title)){
            title = "选择推荐行业";
        }
        AddressPoiSelectLayout selectLayout = findViewById(R.id.address_poi_select);
        selectLayout.refreshView(poiTypeBean);
        getNavigationBar().setTitle(title);
        getNavigationBar().setRightButton("保存");
        getNavigationBar().setRightButton(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PoiTypeBean poiTypeBean = selectLayout.getData();
                ActivityInnerService.addressPoiSelectListener.onSelect(poiTypeBean);
                // Clearing the static reference after use keeps it from holding on to the caller
                // once this selection is done.
                ActivityInnerService.addressPoiSelectListener = null;
                finish();
            }
        });
        // The device's POI type is fetched only to be logged as JSON, and the screen does not use
        // the result.
        PoiTypeBean poiTypeBean1 = LocationUtil.getPoiType(this);
        Log.e("TAG","PoiTypeBean -> \r\n "+new Gson().toJson(poiTypeBean1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
