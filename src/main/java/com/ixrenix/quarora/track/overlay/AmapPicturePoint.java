/*
 * Builds image-only pins: icon renders a TextView with a drawable background into a
 * BitmapDescriptor, and buildMarkerOption turns it into MarkerOptions centred on the stored
 * coordinate.
 */
package com.ixrenix.quarora.track.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;

/**
 * Description：{@link com.amap.api.maps.AMap} 图片点位坐标类
 */
public class AmapPicturePoint extends AmapAbstractPoint implements IAmapPoint {
    /**
     * The base class keeps its context private, so this class holds its own copy for creating
     * views.
     */
    private Context context;
    private BitmapDescriptor bitmapDescriptor;

    public AmapPicturePoint(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * text and textColor are ignored, so only the drawable appears in the pin.
     */
    @Override
    public IAmapPoint icon(int drawableId, String text, int textColor) {
        //  构建自定义绘制View BitmapDescriptor
        TextView view = new TextView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setBackgroundResource(drawableId);
        view.setGravity(Gravity.CENTER);
        bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        return this;
    }

    /**
     * icon must run first, or the options carry a null descriptor. Every call appends to
     * markerOptionsList, which only removeMarkerPoint clears.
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
