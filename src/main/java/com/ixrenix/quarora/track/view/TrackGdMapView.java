/*
 * Shows track data on a map: one tab per template entry at the top, and a marker set and optional
 * polyline for each track bean. A card at the bottom shows the point in focus and can step left or
 * right through it. refresh receives a map of beans keyed by data key. refreshView walks the
 * template array in order, calling addMarks and addPolyline for each bean, then zoomToSpan fits
 * the camera to the collected positions. A marker click runs changeMarker, which fills
 * currentMarks, binds the card through the delegate and stores the focused marker as the card's
 * tag. The slide gesture, the arrow buttons and getCurrentMarker all read that tag.
 * setPointTemplateMap must be called before refresh or any marker click, since both read
 * pointTemplateMap. The constructor also requests a single location fix, and the first result
 * triggers zoomToSpan.
 */
package com.ixrenix.quarora.track.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener;
import com.ixrenix.apaas.lbs.location.LocErrorDesc;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.lbs.location.QuaroraMarker;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.quarora.track.bean.PointTemplate;
import com.ixrenix.quarora.track.bean.TemplateData;
import com.ixrenix.quarora.track.bean.TrackTemplateBean;
import com.ixrenix.quarora.widget_master.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The type parameters are used only by the FormViewBehavior contract; refresh casts the incoming
 * value to a map of beans keyed by data key.
 */
public class TrackGdMapView<K, V> extends TrackMapView<K, V> implements FormViewBehavior<Map<K, V>>, OnLocationResultListener {
    private TrackMapView.TrackViewDelegate delegate;
    /**
     * Same map instance that refresh received. Each bean also holds its marker list and polyline
     * once drawn, so tab clicks and clearAllPointAndLine reach the overlays through it.
     */
    private Map<String, TrackTemplateBean> templateBeanMap;//数据
    /**
     * Order of this array sets the order of the tabs and the drawing order in refreshView.
     */
    private TemplateData[] template;

    /**
     * Keyed by a bean's data key joined directly to a point's type string; addMarks and
     * changeMarker build the key the same way.
     */
    private HashMap<String,PointTemplate> pointTemplateMap;

    private TextureMapView aMapView = null;
    private AMap aMap;
    /**
     * Markers the card can step through: the point markers of the focused point's data key, in the
     * order addMarks created them.
     */
    private List<Marker> currentMarks = new ArrayList<>();
    /**
     * Positions of the point markers that were made visible, used as the bounds for zoomToSpan.
     * refreshView clears it, and so does re-adding a tab's markers.
     */
    private List<LatLng> latLngList = new ArrayList<>();
    private RelativeLayout bottomLayout;
    private BottomDynamicView bottomDynamicView;
    private TextView leftSlide;//左滑动按钮
    private TextView rightSlide;//右滑动按钮
    /**
     * Only the first location result zooms the map; later results just notify the listener.
     */
    private boolean isFirstLoc = true;
    private TrackMapView.OnLocationListener onLocationListener;
    private OnMarkerFocus onMarkerFocus;
    /**
     * Last location received. It stays null until the first result, and until then the location
     * button does nothing.
     */
    private LocationValue currentLoction;

    /**
     * Fields come from the builder before initView, because initTopLayout reads template. initMap
     * must follow initView, which finds aMapView. initLocation runs last so a result can use aMap.
     */
    public TrackGdMapView(Context context, TrackMapView.TrackViewBuilder builder) {
        super(context, builder);
        template = builder.getTemplate();
        onLocationListener = builder.onLocationListener;
        onMarkerFocus = builder.onMarkerFocus;
        delegate = builder.delegate;
        initView(context);
        initMap();
        initLocation();
    }

    /**
     * Inflates the layout, wires the card's slide gesture, the two arrow buttons and the location
     * button, then builds the tabs.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_track_view, this);
        aMapView = findViewById(R.id.amap_track);
        bottomLayout = findViewById(R.id.bottom_layout_rl);
        leftSlide = findViewById(R.id.left_slide);
        rightSlide = findViewById(R.id.right_slide);
        bottomDynamicView = findViewById(R.id.form_track_map_dynamicview);
        // isUp steps to the previous marker (index - 1) and the other direction steps to the next.
        // For example, with 4 markers and index 2 in focus, an up slide moves to index 1, and the
        // size >= 3 branch shows both arrows because 1 is neither first nor last.
        bottomDynamicView.setOnSlideListener(new BottomDynamicView.OnSlideListener() {
            @Override
            public void onSlide(boolean isUp) {
                // currentMarks is empty until the first marker click with a form model, so there
                // is no card to step from.
                if (currentMarks.isEmpty()) return;
                Marker curr_Mark = (Marker) bottomDynamicView.getTag();
                // indexOf returns -1 when the tagged marker is not in the list. An up slide then
                // does nothing, and a down slide moves to index 0.
                int position = currentMarks.indexOf(curr_Mark);
                if (isUp) {   //向左滑动
                    if (position > 0) {
                        // The card flips about its Y axis, from 180 to 360 degrees when moving
                        // back and from 180 to 0 when moving forward.
                        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(bottomDynamicView,
                                "rotationY", 180, 360);
                        mAnimator.setDuration(1000);
                        mAnimator.start();

                        Marker topMark = currentMarks.get(position - 1);
                        slidedUpdate(curr_Mark, topMark);

                        // Arrow visibility is recomputed for the new index: the left arrow is
                        // hidden on the first marker and the right arrow on the last.
                        if (currentMarks.size() >= 3) {
                            if (position - 1 <= 0) {
                                leftSlide.setVisibility(GONE);
                                rightSlide.setVisibility(VISIBLE);
                            } else if (position - 1 >= currentMarks.size() - 1) {
                                leftSlide.setVisibility(VISIBLE);
                                rightSlide.setVisibility(GONE);
                            } else {
                                leftSlide.setVisibility(VISIBLE);
                                rightSlide.setVisibility(VISIBLE);
                            }
                        } else if (currentMarks.size() == 2) {
                            if (position - 1 == 0) {
                                leftSlide.setVisibility(GONE);
                                rightSlide.setVisibility(VISIBLE);
                            }
                            if (position - 1 == 1) {
                                leftSlide.setVisibility(VISIBLE);
                                rightSlide.setVisibility(GONE);
                            }
                        } else if (currentMarks.size() == 1) {
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(GONE);
                        } else {
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(GONE);
                        }
                    }
                } else {    //向右滑动
                    // Only steps forward while the focused index is below the last one.
                    if (position < currentMarks.size() - 1) {//没有到末尾
                        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(bottomDynamicView,
                                "rotationY", 180, 0);
                        mAnimator.setDuration(1000);
                        mAnimator.start();

                        Marker topMark = currentMarks.get(position + 1);
                        slidedUpdate(curr_Mark, topMark);

                        if (currentMarks.size() >= 3) {
                            if (position + 1 <= 0) {
                                leftSlide.setVisibility(GONE);
                                rightSlide.setVisibility(VISIBLE);
                            } else if (position + 1 >= currentMarks.size() - 1) {
                                leftSlide.setVisibility(VISIBLE);
                                rightSlide.setVisibility(GONE);
                            } else {
                                leftSlide.setVisibility(VISIBLE);
                                rightSlide.setVisibility(VISIBLE);
                            }
                        } else if (currentMarks.size() == 2) {
                            if (position + 1 == 0) {
                                leftSlide.setVisibility(GONE);
                                rightSlide.setVisibility(VISIBLE);
                            }
                            if (position + 1 == 1) {
                                leftSlide.setVisibility(VISIBLE);
                                rightSlide.setVisibility(GONE);
                            }
                        } else if (currentMarks.size() == 1) {
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(GONE);
                        } else {
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(GONE);
                        }
                    }
                }


            }
        });
        // Performs the same step to index - 1 as an up slide, including the flip and the arrow
        // update.
        leftSlide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMarks.isEmpty()) return;
                Marker curr_Mark = (Marker) bottomDynamicView.getTag();
                int position = currentMarks.indexOf(curr_Mark);
                if (position > 0) {
                    ObjectAnimator mAnimator = ObjectAnimator.ofFloat(bottomDynamicView,
                            "rotationY", 180, 360);
                    mAnimator.setDuration(1000);
                    mAnimator.start();
                    Marker topMark = currentMarks.get(position - 1);
                    slidedUpdate(curr_Mark, topMark);
                    if (currentMarks.size() >= 3) {
                        if (position - 1 <= 0) {
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(VISIBLE);
                        } else if (position - 1 >= currentMarks.size() - 1) {
                            leftSlide.setVisibility(VISIBLE);
                            rightSlide.setVisibility(GONE);
                        } else {
                            leftSlide.setVisibility(VISIBLE);
                            rightSlide.setVisibility(VISIBLE);
                        }
                    } else if (currentMarks.size() == 2) {
                        if (position - 1 == 0) {
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(VISIBLE);
                        }
                        if (position - 1 == 1) {
                            leftSlide.setVisibility(VISIBLE);
                            rightSlide.setVisibility(GONE);
                        }
                    } else if (currentMarks.size() == 1) {
                        leftSlide.setVisibility(GONE);
                        rightSlide.setVisibility(GONE);
                    } else {
                        leftSlide.setVisibility(GONE);
                        rightSlide.setVisibility(GONE);
                    }
                }
            }
        });
        // Steps to index + 1 without a bound check of its own. changeMarker and the slide handlers
        // hide this button whenever the focused marker is last in currentMarks.
        rightSlide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMarks.isEmpty()) return;
                Marker curr_Mark = (Marker) bottomDynamicView.getTag();
                int position = currentMarks.indexOf(curr_Mark);

                {
                    ObjectAnimator mAnimator = ObjectAnimator.ofFloat(bottomDynamicView,
                            "rotationY", 180, 0);
                    mAnimator.setDuration(1000);
                    mAnimator.start();

                    Marker topMark = currentMarks.get(position + 1);
                    slidedUpdate(curr_Mark, topMark);
                    if (currentMarks.size() >= 3) {
                        if (position + 1 <= 0) {
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(VISIBLE);
                        } else if (position + 1 >= currentMarks.size() - 1) {
                            leftSlide.setVisibility(VISIBLE);
                            rightSlide.setVisibility(GONE);
                        } else {
                            leftSlide.setVisibility(VISIBLE);
                            rightSlide.setVisibility(VISIBLE);
                        }
                    } else if (currentMarks.size() == 2) {
                        if (position + 1 == 0) {
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(VISIBLE);
                        }
                        if (position + 1 == 1) {
                            leftSlide.setVisibility(VISIBLE);
                            rightSlide.setVisibility(GONE);
                        }
                    } else if (currentMarks.size() == 1) {
                        leftSlide.setVisibility(GONE);
                        rightSlide.setVisibility(GONE);
                    } else {
                        leftSlide.setVisibility(GONE);
                        rightSlide.setVisibility(GONE);
                    }
                }
            }
        });
        // Recenters on the last location at zoom 20, with tilt and bearing reset to 0.
        ImageButton btn_location = (ImageButton) findViewById(R.id.btn_location);
        btn_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentLoction != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(currentLoction.getLatitude(), currentLoction.getLongitude()), 20, 0, 0));
                    aMap.moveCamera(cameraUpdate); //地图移向目标位置
                }
            }
        });
        // Tabs are built after the card wiring, once template has been set by the constructor.
        initTopLayout();
    }

    /**
     * Moves focus to topMark. It closes the old info window, lets changeMarker rebuild the card
     * and tag, pans to the new marker at the current zoom, and raises it above overlapping
     * markers.
     */
    private void slidedUpdate(Marker curr_Mark, Marker topMark) {
        // A target without an attached object, such as a start or end marker, is ignored; the
        // slide list holds only point markers, so navigation never lands on one.
        if (topMark.getObject() == null) return;
        curr_Mark.hideInfoWindow();
        changeMarker(topMark);
        // Reuses the current zoom so stepping through points pans without zooming; tilt and
        // bearing go back to 0.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(topMark.getPosition(), aMap.getCameraPosition().zoom, 0, 0));
        aMap.moveCamera(update);
        topMark.setToTop();
    }

    /**
     * Adds one tab for each template entry whose tophidden is not "1". Each tab is tagged with its
     * data key, and its count text is tagged with its title so setTopCount can find it later.
     */
    private void initTopLayout() {
        if (template == null || template.length <= 0) {
            return;
        }
        LinearLayout mGroupView = (LinearLayout) findViewById(R.id.layout_track_tab_room);
        for (TemplateData templateData : template) {
            // A null tophidden, or any value other than "1", shows the tab.
            if (templateData.getTophidden() == null || !templateData.getTophidden().equals("1")) {
                String datakey = templateData.getDatakey();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                ViewGroup topLayout = (ViewGroup) inflater.inflate(R.layout.layout_track_item_tab, mGroupView, false);
                // Each tab is half the screen width in pixels, so two tabs fill one screen width.
                topLayout.setLayoutParams(new ViewGroup.LayoutParams(getScreenWidth(getContext()) / 2, ViewGroup.LayoutParams.MATCH_PARENT));
                topLayout.setTag(datakey);
                ImageView mIcon = topLayout.findViewById(R.id.img_top_icon);
                mIcon.setImageResource(getLineIconID(templateData.getIcon()));
                TextView mTitle = topLayout.findViewById(R.id.tv_top_title);
                mTitle.setText(templateData.getTitle());
                TextView mCount = topLayout.findViewById(R.id.tv_top_count);
                // Counts start at 0 until setTopData or resetView sets them.
                mCount.setText(": " + 0 + MultiLanguageKt.translate("家"));
                mCount.setTag(templateData.getTitle());
                // Tabs start selected because refreshView draws every bean.
                topLayout.setSelected(true);
                // Toggles this tab's overlays. If the bean currently has markers, they are
                // destroyed, its line is removed and the tab is deselected. Otherwise markers and
                // the line are drawn again and the tab is selected.
                topLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (templateBeanMap == null) return;
                        String key = (String) view.getTag();
                        TrackTemplateBean templateBean = templateBeanMap.get(key);
                        // Nothing to toggle when the bean is missing or has no points.
                        if (templateBean == null || templateBean.getTrackPoints() == null || templateBean.getTrackPoints().isEmpty()) {
                            return;
                        }
                        //移除轨迹上的点标记
                        List<Marker> markers = templateBean.getMarkerList();
                        if (markers != null && markers.size() > 0) {
                            Iterator<Marker> markerIterator = markers.iterator();
                            while (markerIterator.hasNext()) {
                                Marker marker = markerIterator.next();
                                // If the card is showing one of the markers being destroyed, the
                                // card is hidden first.
                                Marker currMark = (Marker) bottomDynamicView.getTag();
                                if (currMark != null && currMark.equals(marker)) {
                                    bottomLayout.setVisibility(GONE);
                                }
                                marker.destroy();
                            }
                            //移除轨迹线
                            Polyline polyline = (Polyline) templateBean.getPolyline();
                            if (polyline != null) {
                                polyline.remove();
                            }
                            // Emptying the bean's list is what sends the next click into the
                            // redraw branch; the selected flag is not read.
                            markers.clear();
                            topLayout.setSelected(false);
                        } else {
                            topLayout.setSelected(true);
                            // After the redraw, latLngList holds only this bean's positions.
                            latLngList.clear();
                            addMarks(templateBean);
                            // The line is drawn when linehidden is empty or "0", the same rule
                            // refreshView uses.
                            if (TextUtils.isEmpty(templateData.getLinehidden()) || templateData.getLinehidden().equals("0")) {
                                addPolyline(templateBean, templateData.getNavilinetype());
                            }
                        }
                    }
                });
                mGroupView.addView(topLayout);
            }
        }

    }

    /**
     * Fits the camera to every position in latLngList with 50 px padding. It does nothing when the
     * list is empty or the map is not set.
     */
    public void zoomToSpan() {
        if (latLngList == null || latLngList.size() <= 0) {
            return;
        }
        if (aMap == null)
            return;
        final LatLngBounds bounds = getLatLngBounds(latLngList);
        // The bounds are built before the 1000 ms delay, so points added during the delay are not
        // included.
        aMapView.postDelayed(() -> aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50)), 1000);
    }

    /**
     * Grows a bounds box to include each point. For example, (30,120) and (31,121) give a
     * south-west corner of (30,120) and a north-east corner of (31,121).
     */
    private LatLngBounds getLatLngBounds(List<LatLng> latLngList) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < latLngList.size(); i++) {
            b.include(latLngList.get(i));
        }
        return b.build();
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // onCreate with no saved state and an immediate onResume make the map usable at once.
        // Later lifecycle calls arrive through onResume, onPause and onDestroy.
        aMapView.onCreate(null);
        aMapView.onResume();
        aMap = aMapView.getMap();
        aMap.setInfoWindowAdapter(new InfoPopupWindow(getContext()));

        MyLocationStyle myLocationStyle =  new MyLocationStyle();
        // 10*60*1000 is 600000 ms, that is ten minutes.
        myLocationStyle.interval(10*60*1000);//设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        // A zero-width stroke and fully transparent fills hide the accuracy circle, leaving only
        // the location icon.
        myLocationStyle.strokeWidth(0f);//设置圆形的边框粗细
        myLocationStyle.strokeColor(Color.argb(0,0,0,0));//设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));//设置圆形的填充颜色
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
        // Needs aMap, which is assigned above.
        initMapClickEvent();
        // Starting zoom is 17; zoomToSpan replaces it once there are points.
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(17);
        aMap.moveCamera(zoom); //地图移向目标位置
    }

    /**
     * Asks once for a location, with consecutive mode off. Results come back to this view through
     * onLocationResult or onLbsFailedWithDetail.
     */
    private void initLocation() {
        LbsOption lbsOption = new LbsOption().setConsecutiveMode(false).setScene("轨迹");
        QuaroraLBSService.INSTANCE.doLocation(getContext(), lbsOption, this);
    }

    /**
     * Replaces the listener and asks for a new location. isFirstLoc stays false after the first
     * result, so this call does not zoom again.
     */
    @Override
    public void doLocation(OnLocationListener listener) {
        onLocationListener = listener;
        initLocation();
    }

    /**
     * 监听地图点击和标记点击
     */
    private void initMapClickEvent() {
        // A tap on the map hides the card and the info window. The card's tag is kept, so
        // getCurrentMarker still returns the last focused marker.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                bottomLayout.setVisibility(GONE);
                Marker currMark = (Marker) bottomDynamicView.getTag();
                if (currMark != null) {
                    currMark.hideInfoWindow();
                }
            }
        });

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, so the map's default marker-click handling
                // does not also run.
                changeMarker(marker);
                return true;
            }
        });
    }

    /**
     * Focuses a marker. It sets the info-window text to the shortened name and, when the point's
     * template has a form model, rebuilds currentMarks, binds the card, tags it with the marker
     * and sets the arrows. Focus callbacks fire in every case where the marker carries a point.
     */
    private void changeMarker(Marker marker) {
        TrackTemplateBean.TrackPointBean trackPointBean = (TrackTemplateBean.TrackPointBean) marker.getObject();
        // Start, end and hidden markers carry no point object, so clicks on them do nothing.
        if (trackPointBean == null) {
            return;
        }
        marker.setTitle(converStringByMobileWidth(trackPointBean.getCustomerName(), getContext()));
        marker.setSnippet(converStringByMobileWidth(trackPointBean.getCustomerName(), getContext()));
        marker.showInfoWindow();

        // Key is data key plus type; for example, data key "visit" with type "2" gives "visit2".
        PointTemplate pointTemplate = pointTemplateMap.get(trackPointBean.getDataKey() + trackPointBean.getType());

        // addMarks gives a point object only to markers whose template was found under this same
        // key, so the lookup matches as long as pointTemplateMap has not been replaced since.
        FormViewModel formViewModel = pointTemplate.getFormViewModel();

        // Without a form model, only the info window and the focus callbacks are updated; the card
        // and currentMarks are left as they were.
        if (formViewModel != null) {
            // The slide list becomes the point markers of this point's data key, in the order
            // addMarks built them. The trailing start and end markers are left out.
            currentMarks.clear();
            TrackTemplateBean trackTemplateBean = templateBeanMap.get(trackPointBean.getDataKey());
            for (Marker trackMarker : (List<Marker>) trackTemplateBean.getMarkerList()) {
                if (trackMarker.getObject() != null) currentMarks.add(trackMarker);
            }
            bottomDynamicView.setMatchContent(true);
            if(delegate != null){
                delegate.onBindView(bottomDynamicView, trackPointBean, formViewModel);
            }
            // This tag is the shared focus state read by the slide gesture, the arrows, the map
            // tap and getCurrentMarker.
            bottomDynamicView.setTag(marker);
            bottomLayout.setVisibility(VISIBLE);
            // Example: with 5 markers, index 0 hides the left arrow, index 4 hides the right
            // arrow, and index 2 shows both.
            int position = currentMarks.indexOf(marker);
            if (currentMarks.size() >= 3) {
                if (position <= 0) {
                    leftSlide.setVisibility(GONE);
                    rightSlide.setVisibility(VISIBLE);
                } else if (position >= currentMarks.size() - 1) {
                    leftSlide.setVisibility(VISIBLE);
                    rightSlide.setVisibility(GONE);
                } else {
                    leftSlide.setVisibility(VISIBLE);
                    rightSlide.setVisibility(VISIBLE);
                }
            } else if (currentMarks.size() == 2) {
                if (position == 0) {
                    leftSlide.setVisibility(GONE);
                    rightSlide.setVisibility(VISIBLE);
                }
                if (position == 1) {
                    leftSlide.setVisibility(VISIBLE);
                    rightSlide.setVisibility(GONE);
                }
            } else if (currentMarks.size() == 1) {
                leftSlide.setVisibility(GONE);
                rightSlide.setVisibility(GONE);
            } else {
                leftSlide.setVisibility(GONE);
                rightSlide.setVisibility(GONE);
            }
        }

        // Reports the point's session and row to the listener whether or not a card was shown.
        if (onMarkerFocus != null) {
            onMarkerFocus.onSessionTouch(trackPointBean.getSession());
            onMarkerFocus.onRowTouch(trackPointBean.getRow());
        }
    }


    /**
     * Draws the info bubble. Because getInfoWindow always returns a view, the window's contents
     * are not built through getInfoContents.
     */
    private static class InfoPopupWindow implements AMap.InfoWindowAdapter {
        private Context context;

        public InfoPopupWindow(Context context) {
            this.context = context;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            //填充图片
            LinearLayout bubbleLl = new LinearLayout(context);
            bubbleLl.setGravity(Gravity.CENTER);
            bubbleLl.setBackgroundResource(R.drawable.icon_infowinow);
            bubbleLl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //填充文案
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView titleTv = new TextView(context);
            titleTv.setLayoutParams(mParams);
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setTextColor(Color.parseColor("#040404"));
            // Shows the snippet, which changeMarker sets to the shortened customer name.
            titleTv.setText(marker.getSnippet());
            bubbleLl.addView(titleTv);

            return bubbleLl;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * Shortens a message that would be wider than the screen when drawn at text size 15. The cut
     * point is scaled by the ratio of screen width to measured width, using integer math. Example:
     * screen width 1080, 20 characters measuring 1500 px, gives index 19 and a cut at 1080*19/1500
     * = 13, so 13 characters plus an ellipsis are kept. An empty message measures 0 and is
     * returned unchanged.
     */
    private String converStringByMobileWidth(String message, Context context) {
        int mobileWidth = getResources().getDisplayMetrics().widthPixels;
        TextView test_Tv = new TextView(context);
        test_Tv.setTextSize(15);
        TextPaint testPaint = test_Tv.getPaint();
        int len = (int) testPaint.measureText(message);
        int index = message.length()-1;
        if (len > mobileWidth) {
            int snipIndex = mobileWidth * index / len;
            if (index > snipIndex) {
                message = message.substring(0, snipIndex) + "…";
            }
        }
        return message;
    }

    /**
     * The cast assumes the form value maps data keys to TrackTemplateBean. Existing overlays are
     * not removed here; clearAllPointAndLine does that.
     */
    @Override
    public void refresh(FormViewData<Map<K, V>> formData) {
        templateBeanMap = (Map<String, TrackTemplateBean>) formData.getValue();
        refreshView(templateBeanMap);
    }

    private void refreshView(Map<String, TrackTemplateBean> mapData) {
        // Cleared before the early returns, so an empty refresh leaves zoomToSpan with nothing to
        // fit.
        latLngList.clear();
        if (mapData == null || mapData.size() == 0) return;
        if (template == null || template.length == 0) return;
        for (TemplateData templateData : template) {
            // Beans under keys that no template entry names are never drawn.
            TrackTemplateBean templateBean = (TrackTemplateBean) (mapData.get(templateData.getDatakey()));
            if (templateBean == null) continue;
            addMarks(templateBean);
            if (TextUtils.isEmpty(templateData.getLinehidden()) || templateData.getLinehidden().equals("0")) {
                addPolyline(templateBean, ((TemplateData) templateData).getNavilinetype());
            }
        }
        zoomToSpan();
    }

    /**
     * No read-only mode; the flag is ignored.
     */
    @Override
    public void setReadonly(boolean readonly) {

    }

    /**
     * Hides the card and sets every tab count back to 0. Markers and lines are left on the map.
     */
    @Override
    public void resetView() {
        bottomLayout.setVisibility(GONE);
        if (template != null && template.length > 0) {
            for (TemplateData templateData : template) {
                String title = templateData.getTitle();
                String total = "0";
                setTopCount(title, total);
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Hides only the card; the focused marker stays as the card's tag.
     */
    @Override
    public void hintBottom() {
        bottomLayout.setVisibility(GONE);
    }

    /**
     * For each template entry, reads the count under the first map key that contains the entry's
     * data key. The map must not be null, and each matched value must be a String for the cast to
     * succeed.
     */
    @Override
    public void setTopData(Map<String, Object> originMap) {
        if (!originMap.isEmpty()) {
            for (TemplateData templateData : template) {
                String title = templateData.getTitle();
                String key = templateData.getDatakey();
                key = getContainsKey(key, originMap);
                if (key != null) {
                    String total = (String) originMap.get(key);
                    setTopCount(title, total);
                }
            }
        }
    }

    /**
     * Matching is by substring: the data key "order" would match "order_total" and also
     * "preorder". When several keys match, map iteration order decides which one is returned.
     */
    private String getContainsKey(String key, Map<String, Object> originMap) {
        Iterator<String> keys = originMap.keySet().iterator();
        while (keys.hasNext()) {
            String next = keys.next();
            if (next.contains(key)) {
                return next;
            }
        }
        return null;
    }

    /**
     * Finds the count view by its title tag and writes the whole-number part of the total. Any
     * exception, such as a null total reaching convertNum, is printed and the count is left as it
     * was.
     */
    private void setTopCount(String title, String total) {
        try {
            TextView mCount = findViewWithTag(title);
            if (mCount != null) {
                total = convertNum(total);
                mCount.setText(": " + total + MultiLanguageKt.translate("家"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys every bean's markers and removes its line, then empties templateBeanMap. A bean's
     * line is removed whether or not it has markers. After this, tab clicks return early until
     * refresh supplies new data.
     */
    @Override
    public void clearAllPointAndLine() {
        //移除轨迹上的点标记
        if (templateBeanMap != null && !templateBeanMap.isEmpty()) {
            Set<Map.Entry<String, TrackTemplateBean>> set = templateBeanMap.entrySet();
            Iterator<Map.Entry<String, TrackTemplateBean>> iterator = set.iterator();
            while (iterator.hasNext()) {
                TrackTemplateBean templateBean = iterator.next().getValue();
                List<Marker> markers = templateBean.getMarkerList();
                if (markers != null && !markers.isEmpty()) {
                    Iterator<Marker> markerIterator = markers.iterator();
                    while (markerIterator.hasNext()) {
                        Marker marker = markerIterator.next();
                        marker.destroy();
                    }
                }
                //移除轨迹线
                Polyline polyline = (Polyline) templateBean.getPolyline();
                if (polyline != null) {
                    polyline.remove();
                }
            }
            // Because this map is the instance refresh received, clearing it also empties the form
            // value object.
            templateBeanMap.clear();
        }
    }

    /**
     * Creates one marker for each point that has a position. A point whose template exists with a
     * non-empty icon gets a visible icon marker that carries the point and is added to the bean's
     * list and to latLngList. Any other point gets a hidden marker that is kept in no list, so it
     * joins neither the slide list nor the bounds.
     */
    private void addMarks(TrackTemplateBean bean) {
        List<TrackTemplateBean.TrackPointBean> points = bean.getTrackPoints();
        if (points != null && !points.isEmpty()) {
            List<Marker> markers = new ArrayList<>(points.size());
            for (TrackTemplateBean.TrackPointBean point : points) {
                if (point.getLatLng() == null) continue;
                MarkerOptions markOptions = new MarkerOptions();
                // Point markers use z-index 1, so they draw above the start and end markers at 0.
                markOptions.zIndex(1);
                markOptions.position(point.getLatLng());

                PointTemplate pointTemplate = pointTemplateMap.get(bean.getDataKey()+point.getType());
                if(pointTemplate != null && !TextUtils.isEmpty(pointTemplate.getPointIcon()))
                {

                    // A point's own icon code takes precedence and is mapped through
                    // getPointIconById; otherwise the template's icon name is used.
                    String pointIcon = TextUtils.isEmpty(point.getPointIcon())?pointTemplate.getPointIcon():getPointIconById(point.getPointIcon());
                    BitmapDescriptor markerIconId = getMarkIconId(pointTemplate.isAttendance(), pointIcon, bean.getColor(), point.getSeq());
                    markOptions.icon(markerIconId);
                    Marker marker = aMap.addMarker(markOptions);
                    marker.setObject(point);
                    markers.add(marker);
                    latLngList.add(point.getLatLng());
                }else{
                    Marker marker = aMap.addMarker(markOptions);
                    marker.setVisible(false);
                }
            }
            // A switch on a String needs non-null start and end icon names; any unrecognised name
            // yields -1 and no marker.
            int startIconID = getBorderIconID(bean.getStartIcon());
            int endIconID = getBorderIconID(bean.getEndIcon());
            if (startIconID != -1){//路线起点图标
                MarkerOptions startOptions = new MarkerOptions();
                startOptions.zIndex(0);
                startOptions.anchor(0.5f, 0.5f);
                startOptions.position(points.get(0).getLatLng());
                startOptions.icon(BitmapDescriptorFactory.fromResource(startIconID));
                // Added to the same list as the point markers but without setObject, so the slide
                // list leaves it out.
                Marker marker = aMap.addMarker(startOptions);
                markers.add(marker);
            }

            // The end marker needs at least two points, so a track with one point shows only the
            // start icon.
            if (endIconID != -1 && points.size() > 1) {//路线终点图标
                MarkerOptions startOptions = new MarkerOptions();
                startOptions.zIndex(0);
                startOptions.anchor(0.5f, 0.5f);
                startOptions.position(points.get(points.size() - 1).getLatLng());
                startOptions.icon(BitmapDescriptorFactory.fromResource(endIconID));
                Marker marker = aMap.addMarker(startOptions);
                markers.add(marker);
            }
            // Replaces the bean's list. Tab toggles, changeMarker and clearAllPointAndLine all
            // work from this list.
            bean.setMarkerList(markers);
        }
    }


    //------获取拼接的marker图标
    private BitmapDescriptor getMarkIconId(boolean isAttendance, String iconName, String color, String string) {
        // Renders a 33x47 dp TextView into a marker bitmap, using the named drawable as background
        // and the point's sequence number as text. The color string must be one Color.parseColor
        // accepts, or it throws.
        TextView pointTextView = new TextView(getContext());
        pointTextView.setLayoutParams(new LinearLayout.LayoutParams(
                DisplayUtil.dp2px(33), DisplayUtil.dp2px(47)));

        pointTextView.setPadding(0, DisplayUtil.dp2px(6), 0, 0);
        pointTextView.setBackgroundResource(getPointIconID(iconName));

        // Attendance points, and points with no sequence, are drawn without a number.
        if (isAttendance || TextUtils.isEmpty(string)) {
            //打卡
        } else {
            string = convertNum(string);
            pointTextView.setText(string);
        }
        pointTextView.setTextColor(Color.parseColor(color));

        pointTextView.setTextSize(14);
        pointTextView.setSingleLine();
        pointTextView.setEllipsize(TextUtils.TruncateAt.END);
        pointTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        return BitmapDescriptorFactory.fromView(pointTextView);
    }

    /**
     * Keeps the text before the first dot and turns an empty string into "0". For example, "12.5"
     * gives "12", "7" stays "7", and ".5" gives an empty string.
     */
    private String convertNum(String string) {
        if (string.contains(".")) {
            return string.substring(0, string.indexOf("."));
        } else if ("".equals(string)) {
            return "0";
        }
        return string;
    }

    private void addPolyline(TrackTemplateBean bean, String type) {
        List<TrackTemplateBean.TrackPointBean> points = bean.getTrackPoints();
        // The size check counts every point, including those with no position that are skipped
        // below.
        if (points == null || points.size() < 2) {
            return;
        }
        List<LatLng> latLngList = new ArrayList<>(points.size());
        for (TrackTemplateBean.TrackPointBean point : points) {
            if (point.getLatLng() == null) continue;
            latLngList.add(point.getLatLng());
        }
        Polyline polyline = null;
        if (StringUtil.isNotBlank(type) && type.equals("walk")) {
            //地图上添加纹理线覆盖物
            polyline = aMap.addPolyline(new PolylineOptions().addAll(latLngList)
                    .width(16)
                    .geodesic(false)
                    .setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.line_texture))
                    .setUseTexture(true)
            );
        } else {//画实线
            polyline = aMap.addPolyline(new PolylineOptions().
                    addAll(latLngList).width(14).
                    geodesic(false).color(Color.parseColor(bean.getColor())));
        }
        bean.setPolyline(polyline);
    }

    /**
     * Fits the camera to the current location plus every track position with 100 px padding.
     * currentLoction must be set first.
     */
    private void zoomToAllPoints() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(new LatLng(currentLoction.getLatitude(), currentLoction.getLongitude()));
        for (LatLng point : latLngList) {
            b.include(point);
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 100));
    }

    /**
     * Replaces the delegate taken from the builder; it takes effect at the next card bind.
     */
    public void setDelegate(TrackViewDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onLocationStart() {

    }

    @Override
    public void onLocationScan(boolean scan) {

    }

    /**
     * Stores each fix. Only the first one fits the camera to the track span, which includes no
     * location point; every fix notifies the listener.
     */
    @Override
    public void onLocationResult(LocationValue loc) {
        currentLoction = loc;
        if (isFirstLoc) {
            zoomToSpan();
            isFirstLoc = false;
            if (onLocationListener != null)
                onLocationListener.onSuccess();
        } else {
            if (onLocationListener != null)
                onLocationListener.onSuccess();
        }
    }

    /**
     * Failure leaves currentLoction unchanged and only notifies the listener.
     */
    @Override
    public void onLbsFailedWithDetail(LocErrorDesc errorDesc, String s) {
        if (onLocationListener != null)
            onLocationListener.onFailed();
    }

    private int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    /**
     * Looks up a drawable by name in the app package. getIdentifier returns 0 when no such
     * drawable exists, and lineicon_orange is used instead.
     */
    private int getLineIconID(String str) {
        int iconID = getResources().getIdentifier(str, "drawable", getContext().getPackageName());
        if (iconID == 0) {
            iconID = R.drawable.lineicon_orange;
        }
        return iconID;
    }

    /**
     * Same lookup and same fallback as the tab icons, applied to marker backgrounds.
     */
    private int getPointIconID(String str) {
        int iconID = getResources().getIdentifier(str, "drawable", getContext().getPackageName());
        if (iconID == 0) {
            iconID = R.drawable.lineicon_orange;
        }
        return iconID;
    }

    /**
     * 获取切图名称
     */
    private String getPointIconById(String pointIcon){
        // Codes "1", "2" and "3" select the yellow, blue and blue-gray images; any other code
        // falls back to red.
        switch (pointIcon){
            case "1":
                pointIcon = "point_yellow";
                break;
            case "2":
                pointIcon = "point_blue";
                break;
            case "3":
                pointIcon = "point_blue_gray";
                break;
            default:
                pointIcon = "point_red";
                break;
        }
        return pointIcon;
    }

    /**
     * 起点终点图标
     *
     * @param str 图标名称
     * @return 图标id
     */
    private int getBorderIconID(String str) {
        // -1 marks a name that has no border icon, and addMarks then skips that marker.
        int iconID;
        switch (str) {
            case "pointicon_start":
                iconID = R.drawable.pointicon_start;
                break;
            case "pointicon_end":
                iconID = R.drawable.pointicon_end;
                break;
            default:
                iconID = -1;
                break;
        }
        return iconID;
    }

    /**
     * Null until the first location result arrives.
     */
    @Override
    public LocationValue getCurrentLocation() {
        return currentLoction;
    }

    /**
     * Builds a new QuaroraMarker from the focused marker's point object and position. It still
     * returns the last focus after a map tap has hidden the card.
     */
    @Override
    public QuaroraMarker getCurrentMarker() {
        if (bottomDynamicView.getTag() == null){
            return null;
        }
        Marker currMark = (Marker) bottomDynamicView.getTag();
        return new QuaroraMarker(currMark.getObject(),currMark.getPosition().latitude,currMark.getPosition().longitude);
    }

    /**
     * The host must forward lifecycle calls here, because initMap has already called onCreate and
     * onResume on the map view.
     */
    @Override
    public void onResume() {
        aMapView.onResume();
    }

    @Override
    public void onPause() {
        aMapView.onPause();
    }

    @Override
    public void onDestroy() {
        aMapView.onDestroy();
    }

    /**
     * Must be called before refresh and before any marker click, since addMarks and changeMarker
     * read this map without a null check.
     */
    @Override
    public void setPointTemplateMap(HashMap<String,PointTemplate> map){
        this.pointTemplateMap = map;
    }
}
