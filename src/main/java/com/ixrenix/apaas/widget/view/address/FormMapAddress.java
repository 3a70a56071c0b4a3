/*
 * A full-screen map address picker keeps a map, a centre pin and a paged list of nearby points of
 * interest in step, and reports the chosen location to a callback on confirm. refresh stores the
 * supplied value, gets a device fix through the location service, then seeds the list with a base
 * row and runs a page-1 point search around it. A long press, a search around the map centre, a
 * picked suggestion or a closed config dialog each clear the list, put a new base row at index 0
 * and search again. Results are appended after that row with duplicates removed. Selecting a row
 * or marker copies that row's point into locationValue, which the route and confirm buttons use.
 */
package com.ixrenix.apaas.widget.view.address;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.LocationUtil;
import com.ixrenix.apaas.lbs.NavigationRouter;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.listener.OnMapCameraChangeFinish;
import com.ixrenix.apaas.lbs.listener.OnMapLongClickListener;
import com.ixrenix.apaas.lbs.listener.OnMarkerClickListener;
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener;
import com.ixrenix.apaas.lbs.location.LocationPoiValue;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.lbs.location.SmartLatLng;
import com.ixrenix.apaas.lbs.location.QuaroraMarker;
import com.ixrenix.apaas.lbs.map.MoveToBounds;
import com.ixrenix.apaas.lbs.map.MoveToVisible;
import com.ixrenix.apaas.lbs.map.QuaroraMapView;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.util.RemoveDuplicateUtil;
import com.ixrenix.apaas.widget.view.FormBaseEditText;
import com.ixrenix.apaas.widget.view.FormListView;
import com.ixrenix.apaas.widget.view.address.poi.AddressConfigDialog;
import com.ixrenix.apaas.widget.view.address.poi.AddressTipSearchDialog;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FormMapAddress extends LinearLayout implements FormViewBehavior<LocationValue> {
    private QuaroraMapView viewMap;
    private FormListView<LocationPoiValue> listPoi;
    private ImageView iv_pin; //固定在屏幕中心的位置
    private FormBaseEditText editContent;
    private RelativeLayout layoutPoiListExpand;
    private CardView layoutSearchRegion; //兴趣点搜索位置按钮
    private FormMapAddressCallback addressCallback;
    private LinearLayout layoutBack;
    private TextView tvAddressConfirm;
    private LinearLayout layoutConfig, layoutSearch;

    /**
     * Paging state for the point search. poiTotalPage is taken from each result, and
     * poiCurrentPage is reset to 1 by each new search and raised by load-more. Page 1 results
     * replace the markers; later pages add to them.
     */
    private int poiTotalPage = 1; //兴趣点总页数
    private int poiCurrentPage = 1; //当前的兴趣点页数
    int selectPosition = -1;

    private boolean isInit = true; //是否首次进入

    /**
     * This is the selected location: either the row point set by poiClickData or a search centre.
     * The confirm button passes this object to the callback, and the route icon navigates to it.
     */
    private LocationValue locationValue; //存储定位到的数据
    /**
     * Latest device fix. It is null until a location callback delivers one; when non-null it is
     * the origin for row distances and the reference for the current-location label.
     */
    private LocationValue currentLocationValue; //定位数据
    private LinearLayout reLocBtn;  //重新定位按钮
    /**
     * Last camera resting point, written when a camera move finishes. It is null before the first
     * move, and a centre search then falls back to locationValue.
     */
    private SmartLatLng centerLatLng; //搜索“位置周围”时，地图中心

    public FormMapAddress(Context context) {
        super(context);
        initMapView(context);
    }

    public FormMapAddress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMapView(context);
    }


    /**
     * Inflates the layout, looks up the views and wires the listeners. The map starts hidden and
     * only becomes visible once initLocationValue runs after a device fix.
     */
    public void initMapView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_addresswindow_view, this, true);

        iv_pin = this.findViewById(R.id.iv_pin);
        layoutPoiListExpand = this.findViewById(R.id.layout_poi_up);
        layoutSearchRegion = this.findViewById(R.id.address_search_region);
        layoutBack = this.findViewById(R.id.address_back);
        tvAddressConfirm = this.findViewById(R.id.tv_address_confirm);
        layoutSearch = this.findViewById(R.id.address_search);
        layoutConfig = this.findViewById(R.id.address_config);
        ImageView ivBack = this.findViewById(R.id.iv_address_back);
        ImageView ivSearch = this.findViewById(R.id.iv_search);
        ImageView ivConfig = this.findViewById(R.id.iv_config);
        ivBack.setImageBitmap(IconDataManager.INSTANCE.getIcon(context,"chevron-left-l",Color.BLACK, 16));
        ivSearch.setImageBitmap(IconDataManager.INSTANCE.getIcon(context,"search", Color.BLACK, 16));
        ivConfig.setImageBitmap(IconDataManager.INSTANCE.getIcon(context,"config", Color.BLACK, 16));

        editContent = this.findViewById(R.id.address_window_content);
        editContent.setEms(16);

        viewMap = this.findViewById(R.id.address_window_mapview);
        viewMap.isAddress(true);
        viewMap.setOnMapLongClickListener(new OnMapLongClickListener() {
            // A long press restarts the search at the pressed point. The list and paging are
            // reset, the point becomes row 0 and is drawn at once, and the point search runs only
            // after any missing address parts are filled.
            @Override
            public void onLongClick(View view, LocationValue lng) {
                viewMap.clearMarkers();
                List<LocationPoiValue> filterListPoi = new ArrayList<>();
                listPoi.refresh(new FormViewData<>(filterListPoi));
                poiTotalPage = 1;
                poiCurrentPage = 1;

                LocationPoiValue baseLoc = new LocationPoiValue();
                baseLoc.setPoint(lng);
                baseLoc.setTitle(lng.getPoiname());
                baseLoc.setTypeCode(lng.getPoitypecode());
                baseLoc.setRange(LocationUtil.SEARCH_RADIUS);
                viewMap.showBaseLoc(baseLoc);
                List<LocationPoiValue> listPois = new ArrayList<>();
                listPois.add(baseLoc);
                listPoi.append(new FormViewData<>(listPois));

                //缺少省份信息时，先通过逆地理编码补全地址信息
                if (TextUtils.isEmpty(lng.getProvince())) {
                    // Only empty fields take the geocoded value. Province and city are written
                    // before district, so an existing district has the final province and city
                    // text stripped out of it.
                    QuaroraLBSService.INSTANCE.getGeoInfo(getContext().getApplicationContext(), lng.getLatitude(), lng.getLongitude(), geoInfo -> {
                        lng.setAddress(TextUtils.isEmpty(lng.getAddress()) ? geoInfo.getAddress() : lng.getAddress());
                        lng.setCity(TextUtils.isEmpty(lng.getCity()) ? geoInfo.getCity() : lng.getCity());
                        lng.setCityCode(TextUtils.isEmpty(lng.getCityCode()) ? geoInfo.getCityCode() : lng.getCityCode());
                        lng.setCountry(TextUtils.isEmpty(lng.getCountry()) ? geoInfo.getCountry() : lng.getCountry());
                        lng.setDetailaddr(TextUtils.isEmpty(lng.getDetailaddr()) ? geoInfo.getDetailaddr() : lng.getDetailaddr());
                        lng.setPoiname(TextUtils.isEmpty(lng.getPoiname()) ? geoInfo.getPoiname() : lng.getPoiname());
                        lng.setProvince(TextUtils.isEmpty(lng.getProvince()) ? geoInfo.getProvince() : lng.getProvince());
                        lng.setDistrict(TextUtils.isEmpty(lng.getDistrict()) ? geoInfo.getDistrict() : lng.getDistrict().replace(lng.getProvince(), "").replace(lng.getCity(), ""));
                        // The base marker is drawn again after the fields are filled.
                        // locationValue is assigned only here, so a confirm pressed before the
                        // lookup returns still reports the earlier value.
                        viewMap.showBaseLoc(baseLoc);
                        doLocationPoiSearch(lng);
                        locationValue = lng;
                    });
                } else {
                    viewMap.showBaseLoc(baseLoc);
                    doLocationPoiSearch(lng);
                    locationValue = lng;
                }
            }
        });

        //点击marker时选中列表中对应的兴趣点
        viewMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            // Maps a tapped marker to its list row by comparing coordinates with each row point,
            // and the first match wins. The current-location marker and markers with no matching
            // row return false. Otherwise the marker is highlighted, the row is selected and
            // scrolled to the top, and true is returned.
            @Override
            public boolean onMarkerClick(QuaroraMarker marker) {
                if (marker.getObject().equals("currentLocation")) {
                    return false;
                }
                List<LocationPoiValue> data = listPoi.getData().getValue();
                int targetPos = -1;
                for (int i = 0; i < data.size(); i++) {
                    LocationPoiValue impl = data.get(i);
                    if (marker.isEqual(impl.getPoint().getLatitude(), impl.getPoint().getLongitude())) {
                        targetPos = i;
                        break;
                    }
                }
                if (targetPos == -1) {
                    return false;
                }
                viewMap.highlightMarker(marker);
                poiClickData(data.get(targetPos), targetPos);
                ((LinearLayoutManager) listPoi.getLayoutManager()).scrollToPositionWithOffset(targetPos, 0);
                return true;
            }
        });

        viewMap.setOnMapCameraChangeListener(new OnMapCameraChangeFinish() {
            // On the first camera movement after the search-region button was hidden, the button
            // and centre pin reappear so the user can search around the new centre. doPoiSearch
            // hides both again when a first page arrives.
            @Override
            public void onCameraChange(double lat, double lng) {
                if (layoutSearchRegion.getVisibility() == View.GONE) {
                    isInit = false;
                    layoutSearchRegion.setVisibility(View.VISIBLE);
                    iv_pin.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMapCameraChangeFinish(double lat, double lng) {
                centerLatLng = new SmartLatLng(lat, lng);
            }
        });

        //搜索或者显示选定的marker时，其他的marker不显示
        layoutSearchRegion.setOnClickListener(new OnClickListener() {
            // Searches around the current map centre, or around locationValue if the camera has
            // not yet settled. The centre is reverse-geocoded first, and that result replaces
            // locationValue before the list is rebuilt.
            @Override
            public void onClick(View view) {
                layoutSearchRegion.setVisibility(GONE);
                iv_pin.setVisibility(GONE);
                final SmartLatLng searchCenter = centerLatLng != null ? centerLatLng : new SmartLatLng(locationValue.getLatitude(), locationValue.getLongitude());
                QuaroraLBSService.INSTANCE.getGeoInfo(getContext().getApplicationContext(), searchCenter.getLatitude(), searchCenter.getLongitude(), locationValue -> {
                    FormMapAddress.this.locationValue = locationValue;
                    viewMap.clearMarkers();
                    List<LocationPoiValue> filterListPoi = new ArrayList<>();
                    listPoi.refresh(new FormViewData<>(filterListPoi));
                    poiTotalPage = 1;
                    poiCurrentPage = 1;
                    // The base row is labelled as the current location when the centre equals the
                    // device fix exactly or getDistanceBetweenTwoPoints returns 0 for them. With
                    // no device fix, range is -1 and the label stays off.
                    Boolean isCurrentLocation = currentLocationValue != null && searchCenter.getLatitude() == currentLocationValue.getLatitude() && searchCenter.getLongitude() == currentLocationValue.getLongitude();
                    int range = currentLocationValue == null ? -1 : LocationUtil.getDistanceBetweenTwoPoints(searchCenter.getLatitude(), searchCenter.getLongitude(), currentLocationValue.getLatitude(), currentLocationValue.getLongitude());
                    if (isCurrentLocation || range == 0) {
                        isCurrentLocation = true;
                    }
                    String locationName = locationValue.getPoiname();
                    LocationPoiValue baseLoc = new LocationPoiValue();
                    baseLoc.setPoint(locationValue);
                    baseLoc.setTitle(locationName);
                            baseLoc.setTypeCode("");
                    baseLoc.setCurrentLocation(isCurrentLocation);
                    baseLoc.setRange(LocationUtil.SEARCH_RADIUS);
                    viewMap.showBaseLoc(baseLoc);
                    List<LocationPoiValue> listPois = new ArrayList<>();
                    listPois.add(baseLoc);
                    listPoi.append(new FormViewData<>(listPois));

                    doLocationPoiSearch(locationValue);
                });
            }
        });

        reLocBtn = this.findViewById(R.id.address_relocation_btn);
        reLocBtn.setOnClickListener(new OnClickListener() {
            // Requests a new device fix and moves the camera to it at zoom 18.
            // currentLocationValue is overwritten even with null, and later row distances then
            // fall back to the cached location.
            @Override
            public void onClick(View view) {
                LbsOption option = new LbsOption().setScene("地址");
                QuaroraLBSService.INSTANCE.doLocation(getContext(), option, currentLocationValue -> {
                    FormMapAddress.this.currentLocationValue = currentLocationValue;
                    if (currentLocationValue == null) return;
                    viewMap.moveToLocation(currentLocationValue, 18f);
                });
            }
        });

        listPoi = this.findViewById(R.id.address_window_poilistview);
        listPoi.setDivide(false);
        listPoi.setDelegate(new FormListView.FormListViewDelegate<LocationPoiValue>() {
            @Override
            public void fillItemView(LinearLayout layout) {
                LayoutInflater.from(layout.getContext()).inflate(R.layout.item_address_poi, layout);
            }

            @Override
            public void renderItemView(LinearLayout layout, int position) {
            }

            // Binds one row. Row views are reused, so the check mark, route icon and tint are set
            // for the focused row and explicitly cleared for every other row.
            @Override
            public void fillItemData(View itemView, LinearLayout layout, LocationPoiValue d, int position) {
                ImageView iv_address_poi_select = layout.findViewById(R.id.iv_address_poi_select);
                TextView tv_address_poi_count = layout.findViewById(R.id.itemview_address_poicount);
                TextView tv_address_poi_title = layout.findViewById(R.id.itemview_address_poititle);
                TextView tv_address_poi_detail = layout.findViewById(R.id.itemview_address_poidetail);
                TextView tv_address_poi_guidelines = layout.findViewById(R.id.itemview_address_guidelines);
                ImageView iv_address_poi_guide = layout.findViewById(R.id.itemview_address_goto);
                iv_address_poi_guide.setImageBitmap(IconDataManager.INSTANCE.getIcon(getContext(), "guide", Color.BLACK, 16));

                tv_address_poi_detail.setMaxLines(2);
                if (listPoi.getFocusPosition() == position) {
                    iv_address_poi_select.setVisibility(View.VISIBLE);
                    iv_address_poi_guide.setVisibility(View.VISIBLE);
                    itemView.setBackgroundColor(Color.argb(40, 65, 122, 231));
                } else {
                    iv_address_poi_select.setVisibility(View.GONE);
                    iv_address_poi_guide.setVisibility(GONE);
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                }

                tv_address_poi_title.setText(d.getTitle());

                String distance;

                //如果连续定位，distance可能不会变化 （待处理）
                if (TextUtils.isEmpty(d.getDistance())) {
                    // Distance is computed once per row and cached on it with setDistance. It is
                    // measured from currentLocationValue when known, else from the cached fix.
                    // Below 1000 it shows in metres, e.g. 999m; from 1000 up it shows kilometres
                    // with one decimal, e.g. 1530 gives 1.53, formatted as 1.5km.
                    LocationValue locationCache = QuaroraLBSService.INSTANCE.getLocationCache(context, new LbsOption());
                    double mLatitude = locationCache.getLatitude();
                    double mLongitude = locationCache.getLongitude();
                    if (currentLocationValue != null) {
                        mLatitude = currentLocationValue.getLatitude();
                        mLongitude = currentLocationValue.getLongitude();
                    }
                    int i = LocationUtil.getDistanceBetweenTwoPoints(d.getPoint().getLatitude(), d.getPoint().getLongitude(), mLatitude, mLongitude);
                    distance = i + "m";
                    if (i >= 1000) {
                        distance = (new DecimalFormat("#.#").format(i / 1000f)) + "km";
                    }
                    d.setDistance(distance);

                    tv_address_poi_detail.setText(distance + " | " + d.getPoint().getAddress());
                } else {
                    distance = d.getDistance();
                    tv_address_poi_detail.setText(distance + " | " + d.getPoint().getAddress());

                }

                // Row 0 is the base row of the current search. It is titled as a location followed
                // by its name, and its distance is dropped when it is the device location.
                if (position == 0) {
                    String poiTitle = "";
                    if (!TextUtils.isEmpty(d.getTitle())) {
                        poiTitle = " | " + d.getTitle();
                    }
                    if (d.isCurrentLocation()) {
                        tv_address_poi_title.setText("当前位置" + poiTitle);
                        tv_address_poi_detail.setText(d.getPoint().getAddress());
                    } else {
                        tv_address_poi_title.setText("位置" + poiTitle);
                        tv_address_poi_detail.setText(distance + " | " + d.getPoint().getAddress());
                    }
                }

                tv_address_poi_guidelines.setText(MultiLanguageKt.translate("路线"));

                iv_address_poi_guide.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The route target is locationValue, the current selection, not this row's
                        // data; the icon is shown only on the focused row. The destination name
                        // falls back from point name to detail address to full address.
                        if (locationValue != null) {
                            List<String> installedMap = new ArrayList<>();
                            installedMap = NavigationRouter.getInstance().getMapTitleWithPackageName(getContext());

                            String locationName = locationValue.getPoiname();
                            if (TextUtils.isEmpty(locationName)) {
                                locationName = locationValue.getDetailaddr();
                            }
                            if (TextUtils.isEmpty(locationName)) {
                                locationName = locationValue.getAddress();
                            }

                            NavigationRouter.getInstance().showNavigationDialog(new WeakReference<>(view.getContext()), MultiLanguageKt.translate(getContext().getString(R.string.navigation_select)), installedMap, String.valueOf(locationValue.getLatitude()), String.valueOf(locationValue.getLongitude()), locationName);
                        } else {
                            Snackbar.make(view, MultiLanguageKt.translate("目前没有选定目标地址，无法导航"), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // Always false; check state is driven by setCheckPosition calls instead.
            @Override
            public boolean updateIsCheck(LocationPoiValue item, int position) {
                return false;
            }

            @Override
            public void onItemClickEvent(LocationPoiValue d, int position) {
                viewMap.highlightMarker(d.getPoint(), new MoveToVisible(0f));
                poiClickData(d, position);
            }
        });
        listPoi.setOnLoadMoreListener(new FormListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the last reported page has been loaded, the list is told to stop; otherwise
                // the next page is fetched around the search centre held in row 0.
                if (poiCurrentPage >= poiTotalPage) {
                    listPoi.loadMoreComplete();
                } else {
                    poiCurrentPage++;
                    // getItem(0) is the base row, so later pages use the same centre as page 1.
                    // This relies on each reset path here putting the base row first.
                    doPoiSearch(listPoi.getItem(0).getPoint());
                }
            }
        });
        listPoi.setLoadingMoreEnabled(true);

        viewMap.setVisibility(GONE);  //初始设置不可见

        // Closes the host activity without reporting anything. getContext() is cast to Activity,
        // so this view must be created with an activity context.
        layoutBack.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                Activity activity = (Activity)getContext();
                if(null != activity && !activity.isDestroyed() && !activity.isFinishing()){
                    activity.finish();
                }
            }
        });

        // Reports locationValue, which is null when neither a fix nor a selection exists, and then
        // closes the activity.
        tvAddressConfirm.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (addressCallback != null) {
                    addressCallback.onAddressChange(locationValue);
                }
                Activity activity = (Activity)getContext();
                if(null != activity && !activity.isDestroyed() && !activity.isFinishing()){
                    activity.finish();
                }
            }
        });

        // Opens the tip search dialog. Choosing a suggestion resets the list and paging and
        // searches around it as the new base row. locationValue is not set here; poiClickData sets
        // it when the first page arrives.
        layoutSearch.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                AddressTipSearchDialog tipDialog = new AddressTipSearchDialog(getContext());
                tipDialog.setOnOptionClickListener(new AddressTipSearchDialog.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(LocationValue location) {
                        viewMap.clearMarkers();
                        List<LocationPoiValue> filterListPoi = new ArrayList<>();
                        listPoi.refresh(new FormViewData<>(filterListPoi));
                        poiTotalPage = 1;
                        poiCurrentPage = 1;

                        LocationPoiValue baseLoc = new LocationPoiValue();
                        baseLoc.setPoint(location);
                        baseLoc.setTitle(location.getPoiname());
                        baseLoc.setTypeCode(location.getPoitypecode());
                        baseLoc.setRange(LocationUtil.SEARCH_RADIUS);
                        viewMap.showBaseLoc(baseLoc);
                        List<LocationPoiValue> listPois = new ArrayList<>();
                        listPois.add(baseLoc);
                        listPoi.append(new FormViewData<>(listPois));

                        doLocationPoiSearch(location);
                    }
                });
                // The dialog receives the live device fix, or the cached fix when none has arrived
                // yet.
                tipDialog.setCurrentLocationValue(currentLocationValue==null? QuaroraLBSService.INSTANCE.getLocationCache(context, new LbsOption()) : currentLocationValue);
                tipDialog.show();
            }
        });

        layoutConfig.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // After the config dialog reports a change, the search reruns from page 1 around
                // the existing base row, keeping row 0 and dropping the other rows. An empty list
                // has no centre, so nothing happens.
                AddressConfigDialog configDialog = new AddressConfigDialog(getContext());
                configDialog.setOnOptionClickListener(new AddressConfigDialog.OnOptionClickListener() {
                    @Override
                    public void onOptionClick() {
                        if (listPoi.getData().getValue().isEmpty()) return;
                        LocationPoiValue baseLoc = listPoi.getData().getValue().get(0);
                        List<LocationPoiValue> filterListPoi = new ArrayList<>();
                        listPoi.refresh(new FormViewData<>(filterListPoi));
                        poiTotalPage = 1;
                        poiCurrentPage = 1;
                        List<LocationPoiValue> listPois = new ArrayList<>();
                        listPois.add(baseLoc);
                        listPoi.append(new FormViewData<>(listPois));
                        doLocationPoiSearch(baseLoc.getPoint());
                    }
                });
                configDialog.show();
            }
        });

        ImageView ivPoiExpand = this.findViewById(R.id.iv_poi_expand);
        // Toggles the list between weighted height and a fixed height of the root height minus
        // 225dp, and swaps the arrow icon. The map refit is posted 200 ms later so it runs after
        // the new size is laid out.
        final ConstraintLayout layoutRoot = this.findViewById(R.id.address_root);
        layoutPoiListExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listPoi.getLayoutParams();
                if (layoutParams.weight == 1) {
                    layoutParams.weight = 0;
                    layoutParams.height = layoutRoot.getHeight() - DisplayUtil.dp2px(225);
                    ivPoiExpand.setImageResource(R.drawable.icon_arrow_down_black);
                } else {
                    layoutParams.weight = 1;
                    layoutParams.height = 0;
                    ivPoiExpand.setImageResource(R.drawable.icon_arrow_up_black);
                }
                listPoi.setLayoutParams(layoutParams);
                listPoi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewMap.animateNewLatLngBoundsRect();
                    }
                }, 200);
            }
        });
    }

    /**
     * Delegates to doPoiSearch with the current page, which each caller here resets to 1
     * beforehand.
     */
    private void doLocationPoiSearch(LocationValue loc) {
        doPoiSearch(loc);
    }

    /**
     * Fetches page poiCurrentPage around loc with an empty keyword, then appends only results not
     * already in the list.
     */
    private void doPoiSearch(LocationValue loc) {
        QuaroraLBSService.INSTANCE.doPoiSearch(getContext(), poiCurrentPage, "", loc, new OnPoiSearchListener() {
            @Override
            public void onResult(List<LocationPoiValue> listPoi, int pages) {
                poiTotalPage = pages;
                List<LocationPoiValue> data = FormMapAddress.this.listPoi.getData().getValue();
                List<LocationPoiValue> listTmp = RemoveDuplicateUtil.INSTANCE.removeDuplicatePoi(data, listPoi);
                FormMapAddress.this.listPoi.append(new FormViewData<>(listTmp));
                FormMapAddress.this.listPoi.setVisibility(VISIBLE);

                if (FormMapAddress.this.listPoi.getData().getValue().size() > 1) {
                    FormMapAddress.this.listPoi.setDivide(true);
                } else {
                    FormMapAddress.this.listPoi.setDivide(false);
                }

                // For page 1, the markers are replaced, the search button and pin are hidden, and
                // row 0 is selected through poiClickData, so locationValue becomes the search
                // centre. Later pages only add markers.
                MoveToBounds bounds = new MoveToBounds();
                bounds.setFirstHigh(poiCurrentPage == 1);
                FormMapAddress.this.listPoi.loadMoreComplete();
                if (poiCurrentPage == 1) {
                    layoutSearchRegion.setVisibility(GONE); //搜索或者显示选定的marker的瞬间，其他的marker不显示
                    iv_pin.setVisibility(GONE);
                    viewMap.setMarkers(FormMapAddress.this.listPoi.getData().getValue(), bounds);
                    FormMapAddress.this.listPoi.setFocusPosition(0);
                    FormMapAddress.this.listPoi.setCheckPosition(0, true);
                    poiClickData(FormMapAddress.this.listPoi.getItem(0), 0);
                } else {
                    viewMap.addMarkers(FormMapAddress.this.listPoi.getData().getValue(), bounds);
                }
            }

            @Override
            public void onFailed(String error) {
                List<LocationPoiValue> filterListPoi = new ArrayList<>();
                listPoi.setVisibility(GONE);
                listPoi.refresh(new FormViewData<>(filterListPoi));
                listPoi.loadMoreComplete();
            }
        });
    }


    /**
     * Makes a row the selection. locationValue becomes the row's own point object, so later edits
     * through locationValue also change that row. The list is then redrawn, and the row is focused
     * and checked.
     */
    private void poiClickData(LocationPoiValue d, int position) {
        // 把该数据设置在locationValue中
        
        LocationValue loc = d.getPoint();
        locationValue = loc;
        String poiname = loc.getPoiname();
        locationValue.setPoiname(poiname);
        locationValue.setPoiid(loc.getPoiid());
        locationValue.setPoitypename(loc.getPoitypename());
        locationValue.setPoitypecode(loc.getPoitypecode());

        listPoi.refreshList();
        listPoi.setFocusPosition(position);
        listPoi.setCheckPosition(position, true);
        selectPosition = position;
        // When the province is missing, the point is completed by reverse geocoding. The callback
        // writes into the captured point, not the field, so a newer selection is not overwritten.
        // District has the province and city text removed, and detail address is the address minus
        // province, city and district. Street is the detail address minus the point name.
        if (TextUtils.isEmpty(locationValue.getProvince())) {
            final LocationValue locationValue = loc;
            QuaroraLBSService.INSTANCE.getGeoInfo(getContext().getApplicationContext(), locationValue.getLatitude(), locationValue.getLongitude(), geoInfo -> {
                locationValue.setCity(TextUtils.isEmpty(locationValue.getCity()) ? geoInfo.getCity() : locationValue.getCity());
                locationValue.setCountry(TextUtils.isEmpty(locationValue.getCountry()) ? geoInfo.getCountry() : locationValue.getCountry());
                locationValue.setProvince(TextUtils.isEmpty(locationValue.getProvince()) ? geoInfo.getProvince() : locationValue.getProvince());
                locationValue.setDistrict(TextUtils.isEmpty(locationValue.getDistrict()) ? geoInfo.getDistrict() : locationValue.getDistrict().replace(locationValue.getProvince(), "").replace(locationValue.getCity(), ""));
                locationValue.setDetailaddr(TextUtils.isEmpty(locationValue.getDetailaddr()) ? locationValue.getAddress().replace(locationValue.getProvince(), "").replace(locationValue.getCity(), "").replace(locationValue.getDistrict(), "") : locationValue.getDetailaddr());
                locationValue.setStreet(d.getPoint().getDetailaddr().replace(loc.getPoiname(), ""));
                locationValue.setNumber("");
            });
        }
        // A fixed default country is set immediately when the field is empty. If the geocode
        // callback runs after this line, its country is not used, because the field is no longer
        // empty.
        locationValue.setCountry(TextUtils.isEmpty(locationValue.getCountry()) ? "中国" : locationValue.getCountry());
    }

    /**
     * For a value that is not address-only, the list is reset to a base row and a page-1 search
     * starts. The base marker is shown in both cases.
     */
    private void initValue(boolean hasSetValue) {
        if (!locationValue.isAddressOnly()) {
            initLocationValue(locationValue, hasSetValue);
            doLocationPoiSearch(locationValue);
        }
        LocationPoiValue baseLoc = new LocationPoiValue();
        baseLoc.setPoint(locationValue);
        baseLoc.setRange(LocationUtil.SEARCH_RADIUS);
        viewMap.showBaseLoc(baseLoc);
    }

    /**
     * Hides the keyboard, clears and shows the map, and makes the list a single base row.
     * currentLocationValue must be non-null, which locateAndSearch ensures before calling
     * initValue.
     */
    private void initLocationValue(LocationValue location, boolean hasSetValue) {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editContent.getWindowToken(), 0);
        viewMap.clear();
        viewMap.setVisibility(VISIBLE);  //设置可见
        Boolean isCurrentLocation = location.getLatitude() == currentLocationValue.getLatitude() && location.getLongitude() == currentLocationValue.getLongitude();

        int range = LocationUtil.getDistanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(), currentLocationValue.getLatitude(), currentLocationValue.getLongitude());

        // The base row is labelled as the current location when it matches the fix exactly or lies
        // 0 m from it. A caller-supplied value is never labelled this way.
        if (isCurrentLocation || range == 0) {
            isCurrentLocation = true;
        }
        if (hasSetValue) {
            isCurrentLocation = false;
        }

        LocationPoiValue baseLoc = new LocationPoiValue();
        baseLoc.setPoint(location);
        baseLoc.setTitle(location.getPoiname());
        baseLoc.setTypeCode("");
        baseLoc.setCurrentLocation(isCurrentLocation);
        baseLoc.setRange(LocationUtil.SEARCH_RADIUS);
        List<LocationPoiValue> listPoi = new ArrayList<>();
        listPoi.add(baseLoc);
        this.listPoi.refresh(new FormViewData<>(listPoi));

    }

    /**
     * Always gets a fresh fix first. Without a preset value, the fix becomes locationValue. A null
     * fix stops here and leaves the map hidden, which also keeps initLocationValue from reading a
     * null fix.
     */
    private void locateAndSearch(boolean hasSetValue) {
        LbsOption option = new LbsOption().setScene("地址");
        QuaroraLBSService.INSTANCE.doLocation(getContext(), option, currentLocationValue -> {
            FormMapAddress.this.currentLocationValue = currentLocationValue;
            if (!hasSetValue) locationValue = currentLocationValue;
            if(currentLocationValue == null) return;
            initValue(hasSetValue);
        });
    }

    @Override
    public void refresh(FormViewData<LocationValue> formViewData) {
        locationValue = formViewData.getValue();
        locateAndSearch(locationValue == null ? false : !locationValue.isAddressOnly());
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The host's lifecycle callbacks are forwarded to the map view. onDestroy also stops the
     * location service and releases the navigation router, both of which are shared instances.
     */
    public void onResume() {
        viewMap.onResume();
    }

    public void onPause() {
        viewMap.onPause();
    }

    public void onDestroy() {
        viewMap.onDestroy();
        QuaroraLBSService.INSTANCE.stop();
        NavigationRouter.getInstance().release();
    }

    public void onLowMemory() {
        viewMap.onLowMemory();
    }

    /**
     * The callback receives locationValue when confirm is pressed.
     */
    public void setAddressCallback(FormMapAddressCallback addressCallback) {
        this.addressCallback = addressCallback;
    }
}
