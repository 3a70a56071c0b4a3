/*
 * Builds text-label pins. icon renders a single-line TextView over a drawable background into a
 * BitmapDescriptor, with its width capped by the constructor argument minus 40 dp.
 * buildMarkerOption then wraps the descriptor with the stored position and z-index into centred
 * MarkerOptions.
 */
package com.ixrenix.quarora.track.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.ixrenix.apaas.utils.DisplayUtil;

/**
 * Description：{@link com.amap.api.maps.AMap} 文字点坐标类
 */
public class AmapTextPoint extends AmapAbstractPoint implements IAmapPoint {
    private Context context;
    private BitmapDescriptor bitmapDescriptor;
    private int widthTextPoiont;

    public AmapTextPoint(Context context, int width) {
        super(context);
        this.context = context;
        // The cap is the given width minus 40 dp converted to pixels. If dp2px(40) gives 120 px, a
        // width of 1080 leaves 960 px, and longer labels end in an ellipsis.
        this.widthTextPoiont = width - DisplayUtil.dp2px(40.0f);
    }

    @Override
    public IAmapPoint icon(int drawableId, String text, int textColor) {
        //  构建自定义绘制View BitmapDescriptor
        TextView view = new TextView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setBackgroundResource(drawableId);
        view.setText(text);
        view.setSingleLine();
        //  控制图钉最大长度
        view.setMaxWidth(widthTextPoiont);
        //  省略号在末尾显示
        view.setEllipsize(TextUtils.TruncateAt.END);
        // textColor is a color resource id that is looked up through resources. Passing a raw ARGB
        // value instead of an id makes the lookup fail.
        view.setTextColor(context.getResources().getColor(textColor));
        view.setGravity(Gravity.CENTER);
        // fromView renders the view into the descriptor now, so later changes to the TextView do
        // not change the pin.
        bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        return this;
    }

    /**
     * This depends on icon having run first, or the descriptor is null. Each call appends another
     * entry to markerOptionsList.
     */
    @Override
    public MarkerOptions buildMarkerOption() {
        //  构建Marker覆盖物配置
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(bitmapDescriptor)
                .anchor(0.5f, 0.5f)
                .position(latLng)
                .zIndex(zIndes);
        markerOptionsList.add(markerOptions);
        return markerOptions;
    }
}
