/*
 * Draws track groups on a BaiduMap and lets the user step through their points. Each group in the
 * refreshed form data becomes point markers with numbered icons, optional start and end markers,
 * and an optional polyline, and a row of top tabs hides or restores each group. Tapping a point
 * marker shows its info window, binds the bottom card through the delegate, and fills currentMarks
 * with that group's point markers, which card swipes and the arrow buttons page through. The
 * bottomDynamicView tag holds the focused Marker and is read by the click, slide, tab and
 * getCurrentMarker code. setPointTemplateMap must run before refresh, because addMarks and
 * changeMarker read pointTemplateMap without a null check.
 */
package com.ixrenix.quarora.track.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventCallback;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindowAdapter;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.QuaroraLBSType;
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
import java.util.List;
import java.util.Map;

/**
 * The unchecked warnings come from casting the generic form value to Map<String,
 * TrackTemplateBean> and the bean's marker list to List<Marker>.
 */
@SuppressWarnings(value = {"unchecked", "deprecation"})
public class TrackBdMapView<K, V> extends TrackMapView<K, V> implements FormViewBehavior<Map<K, V>>, OnLocationResultListener {

    // Hosts aMap. Its lifecycle is forwarded from onResume, onPause and onDestroy, so the host
    // must call those.
    private MapView aMapView = null;
    private BaiduMap aMap;
    // The latest fix, or null until the first onLocationResult. Until then the location button and
    // the orientation callback do nothing.
    private LocationValue currentLoction;
    // The point markers of the group last focused by changeMarker, in that group's marker-list
    // order. Paging indices are positions in this list.
    private List<Marker> currentMarks = new ArrayList<>();
    // Positions of the point markers added since the last clear. zoomToSpan and zoomToAllPoints
    // fit the camera to these.
    private List<LatLng> latLngList = new ArrayList<>();
    private RelativeLayout bottomLayout;
    private BottomDynamicView bottomDynamicView;
    // Ensures only the first fix moves the camera to fit the points.
    private boolean isFirstLoc = true;
    // The azimuth from the previous orientation event. It is compared against each new event.
    private double lastX;
    private float mCurrentDirection;
    private TextView leftSlide;
    private TextView rightSlide;
    // Keyed by a group data key joined directly to a point type. For example, data key "a" and
    // type "1" look up "a1".
    private HashMap<String, PointTemplate> pointTemplateMap;
    // The same map instance that refresh receives. clearAllPointAndLine empties it, which also
    // empties the caller's map.
    private Map<String, TrackTemplateBean> templateBeanMap;
    // Tab and drawing definitions from the builder. refreshView draws groups in this array's
    // order.
    private TemplateData[] template;
    private TrackViewDelegate delegate;
    private OnLocationListener onLocationListener;
    private OnMarkerFocus onMarkerFocus;
    private SensorManager sensorManager;
    private SensorEventCallback eventListener;

    // Setup order matters. initView builds the card and tab views, initMap creates aMap, and only
    // then is location requested, so aMap is set before any location callback uses it.
    public TrackBdMapView(Context context, TrackViewBuilder builder) {
        super(context, builder);
        this.template = builder.getTemplate();
        this.onLocationListener = builder.onLocationListener;
        this.onMarkerFocus = builder.onMarkerFocus;
        this.delegate = builder.delegate;
        initView(context);
        initMap();
        initLocation();
    }

    private void initView(final Context context) {
        // The layout is inflated into this view itself, so the findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.layout_track_view_bd, this);
        bottomLayout = findViewById(R.id.bottom_layout_rl);
        leftSlide = findViewById(R.id.left_slide);
        rightSlide = findViewById(R.id.right_slide);
        bottomDynamicView = findViewById(R.id.form_track_map_dynamicview);
        // A left-to-right swipe moves to the previous marker in currentMarks, any other swipe
        // moves to the next one, and the arrows are then updated for the new index. For example,
        // with 4 markers and focus on index 1, a left-to-right swipe focuses index 0, hides the
        // left arrow and shows the right one.
        bottomDynamicView.setOnSlideListener(new BottomDynamicView.OnSlideListener() {
            @Override
            public void onSlide(boolean leftToRight) {
                // Nothing has been focused yet, so there is nothing to page through.
                if (currentMarks.isEmpty()) {
                    return;
                }
                // indexOf returns -1 when the tag is not in currentMarks, and the bound checks
                // below use that index.
                Marker current = (Marker) bottomDynamicView.getTag();
                int currentIndex = currentMarks.indexOf(current);
                Marker target = null;
                if (leftToRight) {
                    if (currentIndex > 0) {
                        // Turns the card from 180 to 360 degrees around its vertical axis over
                        // 1000 ms as the previous point appears.
                        final ObjectAnimator animator = ObjectAnimator.ofFloat(bottomDynamicView, "rotationY", 180f, 360f);
                        animator.setDuration(1000);
                        animator.start();
                        target = currentMarks.get(currentIndex - 1);
                        slidedUpdate(current, target);
                        // The same arrow rules as changeMarker, applied to the new index: the
                        // first marker hides the left arrow, the last hides the right, and a
                        // middle one shows both.
                        if (currentMarks.size() >= 3) {
                            if (currentIndex - 1 <= 0) {
                                leftSlide.setVisibility(View.GONE);
                                rightSlide.setVisibility(View.VISIBLE);
                            } else if (currentIndex - 1 >= currentMarks.size() - 1) {
                                leftSlide.setVisibility(View.VISIBLE);
                                rightSlide.setVisibility(View.GONE);
                            } else {
                                leftSlide.setVisibility(View.VISIBLE);
                                rightSlide.setVisibility(View.VISIBLE);
                            }
                        } else if (currentMarks.size() == 2) {
                            if (currentIndex - 1 == 0) {
                                leftSlide.setVisibility(View.GONE);
                                rightSlide.setVisibility(View.VISIBLE);
                            }
                            if (currentIndex - 1 == 1) {
                                leftSlide.setVisibility(View.VISIBLE);
                                rightSlide.setVisibility(View.GONE);
                            }
                        } else if (currentMarks.size() == 1) {
                            leftSlide.setVisibility(View.GONE);
                            rightSlide.setVisibility(View.GONE);
                        } else {
                            leftSlide.setVisibility(View.GONE);
                            rightSlide.setVisibility(View.GONE);
                        }

                    }
                } else {
                    if (currentIndex < currentMarks.size() - 1) {
                        // Turns the card from 180 back to 0 degrees, the opposite direction to the
                        // previous-point turn.
                        final ObjectAnimator animator = ObjectAnimator.ofFloat(bottomDynamicView, "rotationY", 180f, 0f);
                        animator.setDuration(1000);
                        animator.start();
                        target = currentMarks.get(currentIndex + 1);
                        slidedUpdate(current, target);
                        // The arrow rules from changeMarker, applied to currentIndex + 1.
                        if (currentMarks.size() >= 3) {
                            if (currentIndex + 1 <= 0) {
                                leftSlide.setVisibility(View.GONE);
                                rightSlide.setVisibility(View.VISIBLE);
                            } else if (currentIndex + 1 >= currentMarks.size() - 1) {
                                leftSlide.setVisibility(View.VISIBLE);
                                rightSlide.setVisibility(View.GONE);
                            } else {
                                leftSlide.setVisibility(View.VISIBLE);
                                rightSlide.setVisibility(View.VISIBLE);
                            }
                        } else if (currentMarks.size() == 2) {
                            if (currentIndex + 1 == 0) {
                                leftSlide.setVisibility(View.GONE);
                                rightSlide.setVisibility(View.VISIBLE);
                            }
                            if (currentIndex + 1 == 1) {
                                leftSlide.setVisibility(View.VISIBLE);
                                rightSlide.setVisibility(View.GONE);
                            }
                        } else if (currentMarks.size() == 1) {
                            leftSlide.setVisibility(View.GONE);
                            rightSlide.setVisibility(View.GONE);
                        } else {
                            leftSlide.setVisibility(View.GONE);
                            rightSlide.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // The left arrow does the same as a left-to-right swipe: step back one marker when one
        // exists.
        leftSlide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMarks.isEmpty()) {
                    return;
                }
                Marker current = (Marker) bottomDynamicView.getTag();
                int currentIndex = currentMarks.indexOf(current);
                Marker target = null;
                if (currentIndex > 0) {
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(bottomDynamicView, "rotationY", 180f, 360f);
                    animator.setDuration(1000);
                    animator.start();
                    target = currentMarks.get(currentIndex - 1);
                    slidedUpdate(current, target);
                    if (currentMarks.size() >= 3) {
                        if (currentIndex - 1 <= 0) {
                            leftSlide.setVisibility(View.GONE);
                            rightSlide.setVisibility(View.VISIBLE);
                        } else if (currentIndex - 1 >= currentMarks.size() - 1) {
                            leftSlide.setVisibility(View.VISIBLE);
                            rightSlide.setVisibility(View.GONE);
                        }else {
                            leftSlide.setVisibility(View.VISIBLE);
                            rightSlide.setVisibility(View.VISIBLE);
                        }
                    } else if (currentMarks.size() == 2) {
                        if (currentIndex - 1 == 0) {
                            leftSlide.setVisibility(View.GONE);
                            rightSlide.setVisibility(View.VISIBLE);
                        }
                        if (currentIndex - 1 == 1) {
                            leftSlide.setVisibility(View.VISIBLE);
                            rightSlide.setVisibility(View.GONE);
                        }
                    } else if (currentMarks.size() == 1) {
                        leftSlide.setVisibility(View.GONE);
                        rightSlide.setVisibility(View.GONE);
                    } else {
                        leftSlide.setVisibility(View.GONE);
                        rightSlide.setVisibility(View.GONE);
                    }

                }
            }
        });
        // The right arrow steps forward one marker. currentIndex + 1 is used without a bound
        // check, so this relies on the arrow being GONE while the last marker is focused.
        rightSlide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMarks.isEmpty()) {
                    return;
                }
                Marker current = (Marker) bottomDynamicView.getTag();
                int currentIndex = currentMarks.indexOf(current);
                Marker target = null;
                final ObjectAnimator animator = ObjectAnimator.ofFloat(bottomDynamicView, "rotationY", 180f, 0f);
                animator.setDuration(1000);
                animator.start();
                target = currentMarks.get(currentIndex + 1);
                slidedUpdate(current, target);
                // Updates the arrows for the new index. For example, with 3 markers and a move to
                // index 2, the left arrow is shown and the right is hidden.
                if (currentMarks.size() >= 3) {
                    if (currentIndex + 1 <= 0) {
                        leftSlide.setVisibility(View.GONE);
                        rightSlide.setVisibility(View.VISIBLE);
                    } else if (currentIndex + 1 >= currentMarks.size() - 1) {
                        leftSlide.setVisibility(View.VISIBLE);
                        rightSlide.setVisibility(View.GONE);
                    }else {
                        leftSlide.setVisibility(View.VISIBLE);
                        rightSlide.setVisibility(View.VISIBLE);
                    }
                } else if (currentMarks.size() == 2) {
                    if (currentIndex + 1 == 0) {
                        leftSlide.setVisibility(View.GONE);
                        rightSlide.setVisibility(View.VISIBLE);
                    }
                    if (currentIndex + 1 == 1) {
                        leftSlide.setVisibility(View.VISIBLE);
                        rightSlide.setVisibility(View.GONE);
                    }
                } else if (currentMarks.size() == 1) {
                    leftSlide.setVisibility(View.GONE);
                    rightSlide.setVisibility(View.GONE);
                } else {
                    leftSlide.setVisibility(View.GONE);
                    rightSlide.setVisibility(View.GONE);
                }
            }
        });
        // Re-centres the map on the latest fix at zoom 18. A tap before the first fix is ignored.
        ImageButton btnLocation = findViewById(R.id.btn_location);
        btnLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLoction == null) {
                    return;
                }
                MapStatus.Builder builder = new MapStatus.Builder();
                // 设置地图中心点以及缩放级别
                builder.zoom(18);
                // 定位的中心点经纬度
                builder.target(new LatLng(currentLoction.getLatitude(), currentLoction.getLongitude()));
                // 以动画方式更新地图状态
                aMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        });
        // Runs last because it reads template, which the constructor assigned before calling
        // initView.
        initTopLayout();
    }

    // Start and end markers have no bundle and are left out of currentMarks, so sliding never
    // reaches one; a target without a bundle returns here. Otherwise changeMarker resets the tag and
    // currentMarks, and setToTop draws the target above overlapping markers.
    private void slidedUpdate(Marker current, Marker target) {
        final Bundle bundle = target.getExtraInfo();
        if (bundle == null) {
            return;
        }
        final TrackTemplateBean.TrackPointBean pointBean = (TrackTemplateBean.TrackPointBean) bundle.get("tag");
        if (pointBean == null) {
            return;
        }
        // The old marker's info window is closed before changeMarker opens the target's, so only
        // one is visible.
        current.hideInfoWindow();
        changeMarker(target);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(18);
        builder.target(target.getPosition());
        aMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        target.setToTop();
    }

    // Adds one tab per template entry unless tophidden is "1". Each tab's tag is its data key, and
    // its count view's tag is the title, so setTopCount can find it with findViewWithTag. A click
    // on a tab whose group has markers removes that group's markers and polyline and deselects the
    // tab. A click when the list is empty redraws the group and selects the tab.
    private void initTopLayout() {
        if (template == null || template.length <= 0) {
            return;
        }
        final LinearLayout linearLayout = findViewById(R.id.layout_track_tab_room);
        for (final TemplateData templateData : template) {
            String tophidden = templateData.getTophidden();
            if (tophidden != null && tophidden.equals("1")) {
                continue;
            }
            final String key = templateData.getDatakey();
            final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_track_item_tab, linearLayout, false);
            // Each tab is half the screen width. For example, a 1080 px display gives 540 px tabs,
            // so two tabs span the width.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getScreenWidth(getContext()) / 2, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(params);
            rootView.setTag(key);
            ImageView img_top_icon = rootView.findViewById(R.id.img_top_icon);
            img_top_icon.setImageResource(getLineIconID(templateData.getIcon()));
            TextView tv_top_title = rootView.findViewById(R.id.tv_top_title);
            tv_top_title.setText(templateData.getTitle());
            TextView tv_top_count = rootView.findViewById(R.id.tv_top_count);
            tv_top_count.setText(": " + 0 + MultiLanguageKt.translate("家"));
            // findViewWithTag returns the first view whose tag matches, so tabs with the same
            // title share one count target.
            tv_top_count.setTag(templateData.getTitle());
            // Starts selected because refreshView draws every group present in the data.
            rootView.setSelected(true);
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tab clicks do nothing until refresh has supplied data, or after
                    // clearAllPointAndLine has emptied the map.
                    if (templateBeanMap == null) {
                        return;
                    }
                    String key = (String) v.getTag();
                    TrackTemplateBean trackTemplateBean = templateBeanMap.get(key);
                    if (trackTemplateBean != null && trackTemplateBean.getTrackPoints() != null && !trackTemplateBean.getTrackPoints().isEmpty()) {
                        List<Marker> markList = trackTemplateBean.getMarkerList();
                        if (markList != null && markList.size() > 0) {
                            for (Marker marker : markList) {
                                Marker current = (Marker) bottomDynamicView.getTag();
                                if (current != null) {
                                    // The card is hidden when the focused marker belongs to the
                                    // group being removed, so it never describes a marker that is
                                    // gone.
                                    if (current.equals(marker)) {
                                        bottomLayout.setVisibility(View.GONE);
                                    }
                                }
                                marker.remove();
                            }
                            Polyline polyline = (Polyline) trackTemplateBean.getPolyline();
                            if (polyline != null) {
                                polyline.remove();
                            }
                            // Emptying the bean's own list makes the next click on this tab take
                            // the redraw branch.
                            markList.clear();
                            rootView.setSelected(false);
                        } else {
                            rootView.setSelected(true);
                            // After this, latLngList holds only this group's points. The camera is
                            // not refit here.
                            latLngList.clear();
                            addMarks(trackTemplateBean);
                            // The line is drawn only when linehidden is empty or "0", the same
                            // test refreshView uses.
                            if (TextUtils.isEmpty(templateData.getLinehidden()) || templateData.getLinehidden().equals("0")) {
                                addPolyline(trackTemplateBean, templateData.getNavilinetype());
                            }
                        }
                    }
                }
            });
            linearLayout.addView(rootView);
        }
    }

    // Width in pixels from the current display metrics.
    private int getScreenWidth(final Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * 缩放到经纬度范围
     */
    public void zoomToSpan() {
        // An empty point list leaves the camera where it is.
        if (latLngList == null || latLngList.size() <= 0) {
            return;
        }
        if (aMap == null) return;
        LatLngBounds bounds = getLatLngBounds(latLngList);
        // The bounds are computed now, and the camera animates to them 1000 ms later.
        aMapView.postDelayed(() -> aMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds)), 1000);
    }

    // Builds the smallest box containing every point. Callers pass a non-empty list.
    private LatLngBounds getLatLngBounds(List<LatLng> pointList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < pointList.size(); i++) {
            LatLng p = pointList.get(i);
            builder.include(p);
        }
        LatLngBounds bounds = builder.build();
        return bounds;
    }

    // Sets up the map view: no zoom buttons, custom info windows, my-location layer, zoom gestures
    // and compass, a start at zoom 17, and an orientation sensor listener when the device has that
    // sensor.
    private void initMap() {
        aMapView = findViewById(R.id.amap_track);
        aMapView.showZoomControls(false);
        aMap = aMapView.getMap();
        aMap.setInfoWindowAdapter(new InfoPopupWindow(getContext()));
        aMap.setMyLocationEnabled(true);
        //UiSettings控制地图UI，设置地图的一些属性
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setCompassEnabled(true);
        //初始化我的位置图层
        final MyLocationConfiguration locationConfiguration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        aMap.setMyLocationConfigeration(locationConfiguration);
        initMapClickEvent();
        //调整地图缩放级别
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(17);
        MapStatus mapStatus = builder.build();
        aMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

        //监听方向传感器，用其方位角更新定位方向
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without this sensor. In that case no listener
        // is registered, and only the fix bearing sets the direction.
        Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (orientation != null) {
            // The orientation azimuth is used as the location direction. It is pushed only when
            // it moves by more than 1.0 from the previous event and a fix exists. lastX is updated
            // on every event, so a slow drift such as 0.0, 0.6, 1.2 never crosses the threshold.
            eventListener = new SensorEventCallback() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // DATA_X is the first value of the event, which for this sensor type is the
                    // azimuth.
                    double x = event.values[SensorManager.DATA_X];
                    if (currentLoction != null && Math.abs(x - lastX) > 1.0f) {
                        mCurrentDirection = (float) x;
                        MyLocationData locData = new MyLocationData.Builder()
                                .accuracy(currentLoction.getAccuracy())
                                .direction(mCurrentDirection)
                                .latitude(currentLoction.getLatitude())
                                .longitude(currentLoction.getLongitude()).build();
                        aMap.setMyLocationData(locData);
                    }
                    lastX = x;
                }
            };
            sensorManager.registerListener(eventListener, orientation, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    // Requests location with consecutive mode off. This view receives the outcome in
    // onLocationResult or onLbsFailedWithDetail.
    private void initLocation() {
        LbsOption bdLbsOption = new LbsOption(QuaroraLBSType.TLBS)
                .setConsecutiveMode(false)
                .setScene("轨迹");
        QuaroraLBSService.INSTANCE.doLocation(getContext(), bdLbsOption, this);
    }

    // Replaces the listener and requests again. isFirstLoc is not reset, so later fixes only
    // notify the listener and do not refit the camera.
    @Override
    public void doLocation(OnLocationListener onLocationListener) {
        this.onLocationListener = onLocationListener;
        initLocation();
    }

    // A tap on empty map hides the card and the focused info window. The tag stays, so
    // getCurrentMarker still returns the last focused marker.
    private void initMapClickEvent() {
        aMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                bottomLayout.setVisibility(View.GONE);
                Marker current = (Marker) bottomDynamicView.getTag();
                if (current != null) {
                    current.hideInfoWindow();
                }
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });
        aMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Start and end markers have no extra info, so changeMarker ignores taps on them.
                // The click is still reported as handled.
                changeMarker(marker);
                return true;
            }
        });
    }

    // Focuses a point marker. It sets the Snippet text the info window reads and opens the window.
    // When the point's template has a form model, it rebuilds currentMarks, binds the card, stores
    // the marker as the tag, shows the card and sets the arrows. The session and row focus
    // callbacks then run even without a model. Point markers are created only when their key has a
    // template in addMarks, so the lookup finds one unless pointTemplateMap was replaced.
    private void changeMarker(Marker marker) {
        final Bundle bundle = marker.getExtraInfo();
        if (bundle == null) {
            return;
        }
        final TrackTemplateBean.TrackPointBean pointBean = (TrackTemplateBean.TrackPointBean) bundle.get("tag");
        if (pointBean == null) {
            return;
        }
        // Snippet must be in the bundle before showInfoWindow, because InfoPopupWindow reads it to
        // build the window text.
        bundle.putString("Snippet", converStringByMobileWidth(pointBean.getCustomerName(), getContext()));
        marker.setTitle(converStringByMobileWidth(pointBean.getCustomerName(), getContext()));
        marker.setExtraInfo(bundle);
        marker.showInfoWindow();
        final FormViewModel formViewModel = pointTemplateMap.get(pointBean.getDataKey() + pointBean.getType()).getFormViewModel();
        if (formViewModel != null) {
            currentMarks.clear();
            // currentMarks becomes the point markers of the focused point's group; start and end
            // markers carry no extra info and are left out of paging.
            for (Marker groupMarker : (List<Marker>) templateBeanMap.get(pointBean.getDataKey()).getMarkerList()) {
                if (groupMarker.getExtraInfo() != null) {
                    currentMarks.add(groupMarker);
                }
            }
            bottomDynamicView.setMatchContent(true);
            if (delegate != null) {
                delegate.onBindView(bottomDynamicView, pointBean, formViewModel);
            }
            // The tag is set after binding. The slide, tab and getCurrentMarker code read it as
            // the focused marker.
            bottomDynamicView.setTag(marker);
            bottomLayout.setVisibility(View.VISIBLE);
            // Uses the same arrow rules as paging. For example, with 3 markers and index 2, the
            // left arrow is visible and the right is gone.
            int currentIndex = currentMarks.indexOf(marker);
            if (currentMarks.size() >= 3) {
                if (currentIndex<=0){
                    leftSlide.setVisibility(GONE);
                    rightSlide.setVisibility(VISIBLE);
                }else if (currentIndex>=currentMarks.size()-1){
                    leftSlide.setVisibility(VISIBLE);
                    rightSlide.setVisibility(GONE);
                }else {
                    leftSlide.setVisibility(VISIBLE);
                    rightSlide.setVisibility(VISIBLE);
                }
            } else if (currentMarks.size() == 2) {
                if (currentIndex == 0) {
                    leftSlide.setVisibility(GONE);
                    rightSlide.setVisibility(VISIBLE);
                }
                if (currentIndex == 1) {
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
        if (onMarkerFocus != null) {
            onMarkerFocus.onSessionTouch(pointBean.getSession());
            onMarkerFocus.onRowTouch(pointBean.getRow());
        }
    }

    // Shortens a name to fit the screen width, measured at text size 15. The cut point is width ×
    // (characters − 1) / measured width. For example, a 1080 px screen and 21 characters measuring
    // 1440 px give 1080 × 20 / 1440 = 15, so the result is the first 15 characters plus "…". Text
    // that fits, including an empty string, is returned unchanged.
    private String converStringByMobileWidth(String value, Context context) {
        int width = this.getResources().getDisplayMetrics().widthPixels;
        TextView tv = new TextView(context);
        tv.setTextSize(15);
        int textWidth = (int) tv.getPaint().measureText(value);
        int length = value.length() - 1;
        if (textWidth > width) {
            int subIndex = (width * length) / textWidth;
            if (length > subIndex) {
                return value.substring(0, subIndex) + "…";
            }
        }
        return value;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public void refresh(FormViewData<Map<K, V>> formViewData) {
        Map<K, V> formData = formViewData.getValue();
        templateBeanMap = (Map<String, TrackTemplateBean>) formData;
        refreshView(templateBeanMap);
    }

    // Draws groups in template order, skipping data keys with no bean, then fits the camera to
    // every point collected. latLngList is cleared before the early returns, so empty data also
    // leaves it empty.
    private void refreshView(Map<String, TrackTemplateBean> templateBeanMap) {
        latLngList.clear();
        if (templateBeanMap == null || templateBeanMap.size() == 0) {
            return;
        }
        if (template == null || template.length == 0) {
            return;
        }
        for (TemplateData templateData : template) {
            TrackTemplateBean templateBean = templateBeanMap.get(templateData.getDatakey());
            if (templateBean == null) {
                continue;
            }
            addMarks(templateBean);
            if (TextUtils.isEmpty(templateData.getLinehidden()) || templateData.getLinehidden().equals("0")) {
                addPolyline(templateBean, templateData.getNavilinetype());
            }
        }
        zoomToSpan();
    }

    @Override
    public void resetView() {
        bottomLayout.setVisibility(View.GONE);
        if (template != null && template.length > 0) {
            for (TemplateData templateData : template) {
                setTopCount(templateData.getTitle(), "0");
            }
        }
    }

    @Override
    public void hintBottom() {
        bottomLayout.setVisibility(View.GONE);
    }

    @Override
    public void setTopData(Map<String, Object> topDatas) {
        if (topDatas.isEmpty()) {
            return;
        }
        for (TemplateData data : template) {
            String key = getContainsKey(data.getDatakey(), topDatas);
            if (key != null) {
                setTopCount(data.getTitle(), (String) topDatas.get(key));
            }
        }
    }

    // Substring match in the map's iteration order. For a HashMap, that order decides which key
    // wins when several contain the data key. Returns null when none does.
    private String getContainsKey(String key, Map<String, Object> dataMap) {
        String result = null;
        for (String dataKey : dataMap.keySet()) {
            if (dataKey.contains(key)) {
                result = dataKey;
                break;
            }
        }
        return result;
    }

    // The count view is found by the title tag set in initTopLayout. A null count throws inside
    // convertNum; the exception is caught and the old text stays.
    private void setTopCount(String title, String count) {
        try {
            TextView tv_top_count = (TextView) findViewWithTag(title);
            if (tv_top_count != null) {
                tv_top_count.setText(": " + convertNum(count) + MultiLanguageKt.translate("家"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearAllPointAndLine() {
        // A group's polyline is removed whether or not the group still has markers. The map is
        // emptied afterwards.
        if (templateBeanMap == null||templateBeanMap.isEmpty()){
            return;
        }
        for (Map.Entry<String, TrackTemplateBean> trackTemplateBeanEntry : templateBeanMap.entrySet()) {
            TrackTemplateBean templateBean = trackTemplateBeanEntry.getValue();
            final List<Marker> markerList = templateBean.getMarkerList();
            if (markerList != null && !markerList.isEmpty()) {
                for (Marker marker : markerList) {
                    marker.remove();
                }
            }
            Polyline polyline = (Polyline) templateBean.getPolyline();
            if (polyline != null) {
                polyline.remove();
            }
        }
        // Emptying the map makes later tab clicks find no bean, so they do nothing until the next
        // refresh.
        templateBeanMap.clear();
    }

    // Creates a point marker for each track point that has coordinates and a point template with
    // an icon. A point's own icon id overrides the template icon. Each point marker carries its
    // bean under "tag" and adds its position to latLngList. Start and end markers get no bundle,
    // which keeps them out of focusing and paging. The new list replaces the bean's marker list.
    private void addMarks(TrackTemplateBean templateBean) {
        final List<TrackTemplateBean.TrackPointBean> trackPoints = templateBean.getTrackPoints();
        if (trackPoints == null || trackPoints.isEmpty()) {
            return;
        }
        List<Marker> markerList = new ArrayList<>(trackPoints.size());
        for (TrackTemplateBean.TrackPointBean pointBean : trackPoints) {
            if (pointBean.getLatLng() == null) continue;
            MarkerOptions markerOptions = new MarkerOptions();
            // Point markers use z-index 1, so they draw above the start and end markers at z-index
            // 0.
            markerOptions.zIndex(1);
            markerOptions.perspective(true);
            markerOptions.position(new LatLng(pointBean.getLatLng().latitude, pointBean.getLatLng().longitude));
            final PointTemplate pointTemplate = pointTemplateMap.get(templateBean.getDataKey() + pointBean.getType());
            if (pointTemplate == null || TextUtils.isEmpty(pointTemplate.getPointIcon())) {
                continue;
            }
            String pointIcon = TextUtils.isEmpty(pointBean.getPointIcon()) ? pointTemplate.getPointIcon() : getPointIconById(pointBean.getPointIcon());
            markerOptions.icon(getMarkIconId(pointTemplate.isAttendance(), pointIcon, templateBean.getColor(), pointBean.getSeq()));
            Marker marker = (Marker) aMap.addOverlay(markerOptions);
            Bundle bundle = new Bundle();
            bundle.putSerializable("tag", pointBean);

            marker.setExtraInfo(bundle);
            markerList.add(marker);

            latLngList.add(new LatLng(pointBean.getLatLng().latitude, pointBean.getLatLng().longitude));

        }
        int startIconID = getBorderIconID(templateBean.getStartIcon());
        int endIconID = getBorderIconID(templateBean.getEndIcon());
        // The start marker sits on the first track point even when that point was skipped above
        // for lacking a template.
        if (startIconID != -1 && trackPoints.get(0).getLatLng() != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.zIndex(0);
            markerOptions.perspective(true);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.position(new LatLng(trackPoints.get(0).getLatLng().latitude, trackPoints.get(0).getLatLng().longitude));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(startIconID));
            Marker marker = (Marker) aMap.addOverlay(markerOptions);
            markerList.add(marker);
        }
        // The size check keeps an end marker off a one-point track, where it would sit on the
        // start marker.
        if (endIconID != -1 && trackPoints.size() > 1 && trackPoints.get(trackPoints.size() - 1).getLatLng() != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.perspective(true);
            markerOptions.zIndex(0);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.position(new LatLng(trackPoints.get(trackPoints.size() - 1).getLatLng().latitude, trackPoints.get(trackPoints.size() - 1).getLatLng().longitude));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(endIconID));
            Marker marker = (Marker) aMap.addOverlay(markerOptions);
            markerList.add(marker);
        }
        templateBean.setMarkerList(markerList);
    }

    // Renders the marker icon from a 33 × 47 dp text view with the point drawable as background.
    // The sequence number is drawn in the group colour unless the template marks attendance.
    // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
    private BitmapDescriptor getMarkIconId(final boolean isAttend, String pointIcon, String color, String number) {
        LinearLayout root = new LinearLayout(getContext());
        final TextView view = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dp2px(33), DisplayUtil.dp2px(47));
        view.setLayoutParams(params);
        view.setPadding(0, DisplayUtil.dp2px(6), 0, 0);

        view.setBackgroundResource(getPointIconID(pointIcon));
        if (!isAttend && !TextUtils.isEmpty(number)) {
            view.setText(convertNum(number));
        }
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(view);
        return BitmapDescriptorFactory.fromView(root);
    }

    // Drops everything from the first dot and maps an empty string to "0". For example, "3.5"
    // gives "3", "" gives "0", and ".5" gives "".
    private String convertNum(String number) {
        String result = null;
        if (number.contains(".")) {
            result = number.substring(0, number.indexOf("."));
        } else {
            result = "".equals(number) ? "0" : number;
        }
        return result;
    }

    // Draws a line through the points that have coordinates, and only when at least two do. A
    // "walk" type gets width 16 and the default colour; any other or blank type gets width 14 in
    // the group colour. The polyline is stored on the bean so the tab toggle and
    // clearAllPointAndLine can remove it.
    private void addPolyline(TrackTemplateBean templateBean, String naviLineType) {
        final List<TrackTemplateBean.TrackPointBean> trackPoints = templateBean.getTrackPoints();
        if (trackPoints == null || trackPoints.size() < 2) {
            return;
        }
        List<LatLng> pointList = new ArrayList<>(trackPoints.size());
        for (TrackTemplateBean.TrackPointBean pointBean : trackPoints) {
            if (pointBean.getLatLng() == null) continue;
            pointList.add(new LatLng(pointBean.getLatLng().latitude, pointBean.getLatLng().longitude));
        }
        if (pointList.size() < 2) {
            return;
        }
        Polyline polyline;
        if (StringUtil.isNotBlank(naviLineType)) {
            if (naviLineType.equals("walk")) {
                polyline = (Polyline) aMap.addOverlay(new PolylineOptions().points(pointList).width(16));
            } else {
                polyline = (Polyline) aMap.addOverlay(new PolylineOptions().points(pointList).width(14).color(Color.parseColor(templateBean.getColor())));
            }
        } else {
            polyline = (Polyline) aMap.addOverlay(new PolylineOptions().points(pointList).width(14).color(Color.parseColor(templateBean.getColor())));
        }
        templateBean.setPolyline(polyline);
    }


    // Fits the camera to the current fix plus every point. It is called only from onLocationResult
    // after currentLoction is set. When points exist, the zoomToSpan call that follows replaces
    // this view 1000 ms later with points-only bounds.
    private void zoomToAllPoints() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(currentLoction.getLatitude(), currentLoction.getLongitude()));
        for (LatLng latLng : latLngList) {
            builder.include(latLng);
        }
        aMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    // getIdentifier returns 0 for an unknown drawable name, so unknown names fall back to
    // lineicon_orange.
    private int getLineIconID(String iconName) {
        int resId = getResources().getIdentifier(iconName, "drawable", getContext().getPackageName());
        if (resId == 0) {
            resId = R.drawable.lineicon_orange;
        }
        return resId;
    }

    // Resolves a point background by name with the same lineicon_orange fallback.
    private int getPointIconID(String iconName) {
        int resId = getResources().getIdentifier(iconName, "drawable", getContext().getPackageName());
        if (resId == 0) {
            resId = R.drawable.lineicon_orange;
        }
        return resId;
    }

    // Only these two names map to drawables. Any other name gives -1, and addMarks then skips that
    // border marker.
    private int getBorderIconID(String iconName) {
        int resId = -1;
        switch (iconName) {
            case "pointicon_start":
                resId = R.drawable.pointicon_start;
                break;
            case "pointicon_end":
                resId = R.drawable.pointicon_end;
                break;
        }
        return resId;
    }

    // "1", "2" and "3" select named drawables. Any other id falls back to point_red.
    private String getPointIconById(String id) {
        String iconName = "point_red";
        switch (id) {
            case "1":
                iconName = "point_yellow";
                break;
            case "2":
                iconName = "point_blue";
                break;
            case "3":
                iconName = "point_blue_gray";
                break;
        }
        return iconName;
    }

    @Override
    public void setPointTemplateMap(HashMap<String, PointTemplate> pointTemplateMap) {
        this.pointTemplateMap = pointTemplateMap;
    }

    @Override
    public void onLocationScan(boolean succ) {

    }

    @Override
    public void onLocationStart() {

    }

    @Override
    public void onLocationResult(LocationValue locationValue) {
        this.currentLoction = locationValue;
        if (isFirstLoc) {
            zoomToAllPoints();
            zoomToSpan();
            isFirstLoc = false;
            if (onLocationListener != null) {
                onLocationListener.onSuccess();
            }
        } else {
            if (onLocationListener != null) {
                onLocationListener.onSuccess();
            }
        }
        // The bearing from the fix sets the direction here; later, orientation events can
        // overwrite it.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(locationValue.getAccuracy())
                .direction(locationValue.getBearing())
                .latitude(locationValue.getLatitude())
                .longitude(locationValue.getLongitude()).build();
        aMap.setMyLocationData(locData);
    }

    @Override
    public void onLbsFailedWithDetail(LocErrorDesc locErrorDesc, String s) {
        if (onLocationListener!=null){
            onLocationListener.onFailed();
        }
    }

    @Override
    public LocationValue getCurrentLocation() {
        return currentLoction;
    }

    @Override
    public QuaroraMarker getCurrentMarker() {
        if (bottomDynamicView.getTag()==null){
            return null;
        }
        Marker currentMarker = (Marker) bottomDynamicView.getTag();
        return new QuaroraMarker(currentMarker.getExtraInfo().get("tag"),currentMarker.getPosition().latitude,currentMarker.getPosition().longitude);
    }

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
        if (sensorManager != null && eventListener != null) {
            sensorManager.unregisterListener(eventListener);
        }
        aMapView.onDestroy();
    }

    @Override
    public View getView() {
        return this;
    }

    // Replaces the delegate that changeMarker uses to bind the bottom card.
    public void setDelegate(TrackViewDelegate delegate) {
        this.delegate = delegate;
    }

    // Builds each info window as a centred dark text on the icon_infowinow background, using the
    // marker's Snippet text. changeMarker stores Snippet before opening the window.
    private static class InfoPopupWindow implements InfoWindowAdapter {

        private Context context;

        public InfoPopupWindow(Context context) {
            this.context = context;
        }

        @Override
        public View getInfoWindowView(Marker marker) {
            LinearLayout root = new LinearLayout(context);
            root.setGravity(Gravity.CENTER);
            root.setBackgroundResource(R.drawable.icon_infowinow);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            root.setLayoutParams(params);

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView view = new TextView(context);
            view.setLayoutParams(params);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.parseColor("#040404"));
            view.setText(marker.getExtraInfo().get("Snippet").toString());
            root.addView(view);
            return root;
        }

        @Override
        public InfoWindow getInfoWindow(Marker marker) {
            // Returns null here. The window content comes from getInfoWindowView.
            return null;
        }

        @Override
        public int getInfoWindowViewYOffset() {
            return 0;
        }
    }
}
