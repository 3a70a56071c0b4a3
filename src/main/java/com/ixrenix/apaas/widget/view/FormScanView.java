/*
 * A scan-selection form view that inflates the filter_scan layout and puts a tinted scan icon into
 * it. Its value stays the initial empty string, because refresh and setReadonly do nothing and
 * result is never assigned here.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;

/**
 * 选单扫描组件
 */

public class FormScanView extends RelativeLayout implements FormViewBehavior<String> {
    private String result = "";

    public FormScanView(Context context) {
        super(context);
        initView(context);
    }

    public FormScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.filter_scan, this, true);

        ImageView iconScan = findViewById(R.id.icon_scan);

        // IconDataManager draws the icon from the name "scan" in the text2 color at size 18.
        Bitmap bitmap = IconDataManager.INSTANCE.getIcon(context, "scan", context.getResources().getColor(R.color.text2), 18);

        iconScan.setImageBitmap(bitmap);
    }

    //获取自定义控件值（统一使用FormViewData数据类型封装）
    @Override
    public FormViewData<String> getData() {
        // Wraps result, which in this class only ever holds its initial empty string.
        return new FormViewData<>(result);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh(FormViewData<String> data) {
    }

    @Override
    public void setReadonly(boolean readonly) {
    }

}
