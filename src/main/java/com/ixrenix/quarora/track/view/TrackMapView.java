/*
 * Declares the base for a track map bound to a form, together with the builder, listener and
 * delegate types used to set one up. TrackViewBuilder collects the context, a template array,
 * location and marker-focus listeners and a delegate. create then picks a concrete subclass from
 * the location type that QuaroraLBSService reports and passes the builder to its constructor. As a
 * FormViewBehavior over a map, the layout is itself the form's view, and it exposes refresh,
 * setReadonly and the lifecycle hooks onResume, onPause and onDestroy.
 */
package com.ixrenix.quarora.track.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.lbs.location.QuaroraMarker;
import com.ixrenix.quarora.track.bean.PointTemplate;
import com.ixrenix.quarora.track.bean.TemplateData;
import com.ixrenix.quarora.track.bean.TrackTemplateBean;

import java.util.HashMap;
import java.util.Map;

public class TrackMapView<K,V> extends LinearLayout implements FormViewBehavior<Map<K,V>> {

    /**
     * Callback type for location results; the builder carries one and doLocation takes one as
     * well.
     */
    public interface OnLocationListener{
        void onSuccess();
        void onFailed();
    }

    /**
     * This base constructor keeps nothing from the builder; the subclasses built in create receive
     * the same builder.
     */
    public TrackMapView(Context context,TrackViewBuilder builder) {
        super(context);
    }
    public void setTopData(Map<String, Object> data){

    }

    public void setPointTemplateMap(HashMap<String, PointTemplate> pointTemplateHashMap){

    }

    @Override
    public void refresh(FormViewData<Map<K,V>> viewData) {

    }

    @Override
    public void setReadonly(boolean isReadonly) {

    }

    @Override
    public View getView() {
        // The layout itself is the form's view, so no wrapper is created.
        return this;
    }

    /**
     * 重置轨迹地图
     */
    public void resetView(){

    }

    private void refreshView(Map<String,TrackTemplateBean> trackDataMap){

    }

    public void onResume(){

    }

    public void onPause(){

    }

    public void onDestroy(){

    }

    public void doLocation(final OnLocationListener onLocationListener){

    }

    public void clearAllPointAndLine(){

    }

    public void hintBottom(){

    }

    public interface OnMarkerFocus{
        /**
         * Marker聚焦
         *
         * @param position 对应轨迹数据的索引
         */
        void onRowTouch(int position);

        /**
         * Marker聚焦
         *
         * @param position 对应多个轨迹数据的索引
         */
        void onSessionTouch(int position);
    }

    public QuaroraMarker getCurrentMarker(){
        return null;
    }

    /**
     * 获取当前定位
     */
    public LocationValue getCurrentLocation(){
        return new LocationValue(1.0,1.0);
    }

    /**
     * 创建地图的Builder
     */
    public static class TrackViewBuilder{
        /**
         * Used only by create, to construct the chosen subclass.
         */
        private Context context;
        public OnLocationListener onLocationListener;
        public OnMarkerFocus onMarkerFocus;
        public TemplateData[] template;
        TrackViewDelegate delegate; // package-private: a public field would shadow the delegate that TrackMapViewModel hands in from its apply block

        public TrackViewBuilder(Context context){
            this.context=context;
        }
        /**
         * Package-private accessor so classes in this package can read the array passed to
         * setTemplate.
         */
        TemplateData[] getTemplate(){
            return template;
        }

        /**
         * Each setter returns the builder so calls chain, for example new
         * TrackViewBuilder(ctx).setTemplate(t).setDelegate(d).create().
         */
        public TrackViewBuilder setTemplate(TemplateData[] template){
            this.template=template;
            return this;
        }

        public TrackViewBuilder setOnLocationListener(OnLocationListener onLocationListener){
            this.onLocationListener=onLocationListener;
            return this;
        }

        public TrackViewBuilder setOnMarkerFocus(OnMarkerFocus onMarkerFocus){
            this.onMarkerFocus=onMarkerFocus;
            return this;
        }

        public TrackViewBuilder setDelegate(TrackViewDelegate trackViewDelegate){
            this.delegate=trackViewDelegate;
            return this;
        }

        /**
         * The type is compared case-sensitively: "tencent" yields TrackTxMapView, "baidu" yields
         * TrackBdMapView, and any other value, such as "Tencent", falls through to TrackGdMapView.
         * The builder itself is passed, so the subclass sees every field set so far.
         */
        public TrackMapView create(){
            if(QuaroraLBSService.INSTANCE.getCurrentLocationType().equals("tencent")){
                return new TrackTxMapView(context,this);
            } else if(QuaroraLBSService.INSTANCE.getCurrentLocationType().equals("baidu")){
                return new TrackBdMapView(context,this);
            }
            return new TrackGdMapView(context,this);

        }

    }

    /**
     * Hook for filling a BottomDynamicView with one track point and the form's view model.
     */
    public interface TrackViewDelegate{
        void onBindView(BottomDynamicView view, TrackTemplateBean.TrackPointBean trackPointBean, FormViewModel formViewModel);
    }

}
