/*
 * Shows a point-of-interest (POI) type inside an inflated AddressPoiLayout and lets the user
 * change it on another screen. Tapping edit builds a new select listener and opens
 * AddressPoiTypeSelectActivity through ActivityInnerService, passing the current value and
 * optionsTitle. When a type comes back, the layout is redrawn and the optional callback is told.
 * refresh, setReadonly and setTitle pass straight through to the same layout, so setOptionsTitle
 * has to be called before the user taps edit for the picker to receive a title.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.lbs.PoiTypeBean;
import com.ixrenix.apaas.widget.view.address.poi.AddressPoiLayout;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.apaas.ui.activity.AddressPoiTypeSelectActivity;

public class AddressPoiTypeConfigView extends LinearLayout implements FormViewBehavior<PoiTypeBean> {

    private Context context;
    private AddressPoiLayout layoutPoi;
    private String title;
    private String optionsTitle;
    private AddressPoiTypeConfigCallBack callBack;
    /**
     * Holds the latest select listener handed to the picker; each edit tap replaces it with a new
     * one.
     */
    private ActivityInnerService.AddressPoiSelectListener addressPoiSelectListener;

    public AddressPoiTypeConfigView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.widget_address_poitype_config, this, true);
        layoutPoi = this.findViewById(R.id.layout_address_poi);
        layoutPoi.setEditListener(new AddressPoiLayout.AddressPoiEditListener() {
            @Override
            public void onClickEdit() {
                addressPoiSelectListener = new ActivityInnerService.AddressPoiSelectListener() {
                    @Override
                    public void onSelect(PoiTypeBean poiTypeBean) {
                        // The layout is updated first, then the callback receives the same bean;
                        // with no callback set, the choice is only shown and not reported.
                        layoutPoi.refreshView(poiTypeBean);
                        if (callBack != null) {
                            callBack.onDataCallBack(poiTypeBean);
                        }
                    }
                };
                // layoutPoi.getValue() hands the picker the type currently shown; optionsTitle
                // stays null until setOptionsTitle has been called.
                ActivityInnerService.startPoiTypeActivity(context, AddressPoiTypeSelectActivity.class, addressPoiSelectListener, layoutPoi.getValue(), optionsTitle);
            }
        });
    }

    @Override
    public void refresh(FormViewData<PoiTypeBean> data) {
        // Only the value of the form data is used, and a refresh overwrites any type the user
        // picked without calling the callback.
        layoutPoi.refreshView(data.getValue());
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean readonly) {
        layoutPoi.setReadonly(readonly);
    }

    public void setTitle(String title) {
        this.title = title;
        layoutPoi.setTitle(title);
    }

    public void setOptionsTitle(String optionsTitle) {
        this.optionsTitle = optionsTitle;
    }

    public void setCallBack(AddressPoiTypeConfigCallBack callBack) {
        this.callBack = callBack;
    }

    public interface AddressPoiTypeConfigCallBack {
        void onDataCallBack(PoiTypeBean poiTypeBean);
    }
}
