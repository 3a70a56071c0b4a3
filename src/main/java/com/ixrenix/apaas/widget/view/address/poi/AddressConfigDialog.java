/*
 * Shows a bottom-anchored settings dialog for nearby-place search: whether to show place names,
 * and a search radius from six fixed choices. On opening it copies the current settings from
 * LocationUtil's static state into local fields. Confirm joins the checked place-type items,
 * writes all three values back to LocationUtil, saves them, notifies the listener and dismisses.
 * Cancel only dismisses, so local edits are discarded.
 */
package com.ixrenix.apaas.widget.view.address.poi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ixrenix.apaas.lbs.LocationUtil;
import com.ixrenix.apaas.lbs.PoiTypeBean;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

public class AddressConfigDialog extends Dialog {
    private OnOptionClickListener listener;
    /**
     * Working copies of the settings; they reach LocationUtil only when confirm is pressed.
     */
    private boolean isShowPoiName = false;
    private int radius = 500;
    private LinearLayout layoutConfig;
    List<PoiTypeBean>  mList = new ArrayList<>();
    private PoiTypeBean data;
    private RadioButton rb1, rb2, rb3, rb4, rb5, rb6;

    public AddressConfigDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_address_config_dialog);

        // Window attributes are applied after setContentView, and then the views are bound.
        setWindowAttributes();
        initViews();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM); // 设置对话框在底部

            window.setWindowAnimations(R.style.BottomDialogAnimation); // 设置动画

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING; // 设置输入法调整

            // 设置对话框大小
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // With both dimensions at MATCH_PARENT the dialog window fills the screen, and bottom
            // gravity anchors its content.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            window.setAttributes(lp);
        }

        // Neither the back key nor a touch outside closes the dialog, so only the cancel and
        // confirm buttons call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        //获取数据
        LocationUtil.getPoiConfig();
        isShowPoiName = LocationUtil.VIEW_POI_NAME;
        radius = LocationUtil.SEARCH_RADIUS;
        // Confirm joins the checked PoiItems of this object, but the dialog itself never changes
        // their checked flags.
        data = LocationUtil.getPoiTypeSelected(getContext());
        Switch switchPoi = findViewById(R.id.switch_poi);
        switchPoi.setChecked(isShowPoiName);
        switchPoi.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            isShowPoiName = isChecked;
        });
        TextView cancleBtn = findViewById(R.id.tv_address_config_cancel);
        TextView confirmBtn = findViewById(R.id.tv_address_config_confirm);
        rb1 = findViewById(R.id.rb_address_radius1);
        rb2 = findViewById(R.id.rb_address_radius2);
        rb3 = findViewById(R.id.rb_address_radius3);
        rb4 = findViewById(R.id.rb_address_radius4);
        rb5 = findViewById(R.id.rb_address_radius5);
        rb6 = findViewById(R.id.rb_address_radius6);
        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radius = 100;
                // Each radio handler clears all six buttons first so exactly one stays checked,
                // then keeps its own radius value.
                clearRbCheck();
                rb1.setChecked(true);
            }
        });
        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radius = 200;
                clearRbCheck();
                rb2.setChecked(true);
            }
        });
        rb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radius = 500;
                clearRbCheck();
                rb3.setChecked(true);
            }
        });
        rb4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radius = 800;
                clearRbCheck();
                rb4.setChecked(true);
            }
        });
        rb5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radius = 1000;
                clearRbCheck();
                rb5.setChecked(true);
            }
        });
        rb6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radius = 2000;
                clearRbCheck();
                rb6.setChecked(true);
            }
        });
        // Maps the stored radius to its button; any other value, for example 300, falls back to
        // 500 and rb3, replacing the radius copied earlier.
        switch (LocationUtil.SEARCH_RADIUS){
            case 100:
                radius = 100;
                rb1.setChecked(true);
                break;
            case 200:
                radius = 200;
                rb2.setChecked(true);
                break;
            case 500:
                radius = 500;
                rb3.setChecked(true);
                break;
            case 800:
                radius = 800;
                rb4.setChecked(true);
                break;
            case 1000:
                radius = 1000;
                rb5.setChecked(true);
                break;
            case 2000:
                radius = 2000;
                rb6.setChecked(true);
                break;
            default:
                radius = 500;
                rb3.setChecked(true);
                break;
        }

        layoutConfig = findViewById(R.id.layout_config);
// 确定按钮点击事件
        confirmBtn.setOnClickListener(v -> {
            StringBuilder selectPoiType = new StringBuilder();
            // Walks every group and then every item, appending the text of each checked item
            // followed by "|".
            for (PoiTypeBean.PoiTypeBeanItem parent : data.getOptions()){
                for (PoiTypeBean.PoiItem item : parent.getItems()){
                    if (item.getChecked()){
                        selectPoiType.append(item.getText() + "|");
                    }
                }
            }
            // Drops the trailing separator: checked items A and B give "A|B|" and then "A|B"; with
            // nothing checked the result is an empty string.
            String s = selectPoiType.length() > 0 ? (selectPoiType.substring(0, selectPoiType.length() - 1).toString()) : "";
            // The static fields are updated before savePoiConfig so the save sees the new values,
            // and the listener runs only after saving.
            LocationUtil.selectPoiType = s;
            LocationUtil.VIEW_POI_NAME = isShowPoiName;
            LocationUtil.SEARCH_RADIUS = radius;

            LocationUtil.savePoiConfig();
            if (listener != null) {
                listener.onOptionClick();
            }
            dismiss();
        });

// 取消按钮点击事件
        cancleBtn.setOnClickListener(v -> {
            dismiss();
        });

    }

    /**
     * Unchecks all six radius buttons so the caller can then check exactly one.
     */
    private void clearRbCheck() {
        rb1.setChecked(false);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rb4.setChecked(false);
        rb5.setChecked(false);
        rb6.setChecked(false);
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    public interface OnOptionClickListener{
        void onOptionClick();
    }


    public void setData(PoiTypeBean data){
        mList.clear();
    }
}
