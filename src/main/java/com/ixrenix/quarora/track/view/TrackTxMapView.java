/*
 * Draws one or more tracks on a map and lets the user step through their points. Each entry of the
 * builder's template array names a datakey. refresh stores the keyed bean map, and refreshView
 * turns each matching bean into markers with addMarks and an optional line with addPolyline, while
 * collecting positions into latLngList for zoomToSpan. A marker tap goes through changeMarker,
 * which fills currentMarks with that track's point markers, binds the bottom card through the
 * delegate and sets the arrows; swipes and arrow clicks then move along currentMarks through
 * slidedUpdate. setPointTemplateMap must be called before data arrives, because addMarks and
 * changeMarker read pointTemplateMap without a null check.
 */
package com.ixrenix.quarora.track.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.text.TextPaint;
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

import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.TencentMapOptions;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.LocationUtil;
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
import java.util.Set;

/**
 * 轨迹地图
 */
public class TrackTxMapView<K, V> extends TrackMapView<K, V> implements FormViewBehavior<Map<K, V>>, OnLocationResultListener {

  /**
   * Created and attached in initMap, and driven by the onResume, onPause and onDestroy forwards
   * below.
   */
  private MapView aMapView = null;
  private BottomDynamicView bottomDynamicView;
  private RelativeLayout bottomLayout;
  /**
   * Taken from aMapView in initMap. Every marker, line and camera move in this class goes through
   * it.
   */
  private TencentMap aMap;
  /**
   * Sets the order in which tracks are drawn, the tabs built in initTopLayout, and the counts
   * reset in resetView.
   */
  private TemplateData[] template;
  private TrackViewDelegate delegate;
  /**
   * Keyed by a bean's dataKey joined directly to a point's type, as looked up in addMarks and
   * changeMarker.
   */
  private HashMap<String, PointTemplate> pointTemplateMap;
  /**
   * Set by refresh and emptied by clearAllPointAndLine. Tab clicks and changeMarker find a track's
   * bean and markers here by datakey.
   */
  private Map<String, TrackTemplateBean> templateBeanMap;
  private List<Marker> currentMarks = new ArrayList<>(); //当前显示点位集合
  private List<LatLng> latLngList = new ArrayList<>(); //所有点位集合 缩放地图时使用
  /**
   * Lets onLocationResult move the camera only on the first fix. Later fixes just notify the
   * listener and the map.
   */
  private boolean isFirstLoc = true;
  private OnLocationListener onLocationListener;
  private OnMarkerFocus onMarkerFocus;
  private TextView leftSlide, rightSlide;
  /**
   * Stays null until the first location result. The location button asks for a new fix while it is
   * null.
   */
  private LocationValue currentLoction;
  /**
   * Handed over by the map in LocationSource.activate. onLocationResult pushes each fix through it
   * so the map draws the user's position.
   */
  private LocationSource.OnLocationChangedListener locationChangedListener;
  /**
   * Reused for every fix. Only latitude, longitude and bearing are overwritten before it is passed
   * to the map.
   */
  Location location = new Location("LongPressLocationProvider");

  /**
   * The order matters. The fields must be set before initView, because initTopLayout reads
   * template. initView must inflate the layout before initMap looks up the map container.
   * initLocation comes last, because its result handler uses aMap.
   */
  public TrackTxMapView(Context context, TrackViewBuilder builder) {
    super(context, builder);
    this.template = builder.getTemplate();
    this.onLocationListener = builder.onLocationListener;
    this.onMarkerFocus = builder.onMarkerFocus;
    this.delegate = builder.delegate;
    initView(context);
    initMap();
    initLocation();
  }

  private void initView(Context context) {
    // The layout is inflated into this view and attached to it, so the findViewById calls below
    // and elsewhere search this view's own children.
    View view = LayoutInflater.from(context).inflate(R.layout.layout_track_view_tx, this);
    bottomLayout = view.findViewById(R.id.bottom_layout_rl);
    leftSlide = view.findViewById(R.id.left_slide);
    rightSlide = view.findViewById(R.id.right_slide);
    bottomDynamicView = view.findViewById(R.id.form_track_map_dynamicview);
    // bottomDynamicView's tag holds the marker whose card is shown. Its index in currentMarks
    // picks the neighbour, and a swipe only moves if that neighbour exists.
    bottomDynamicView.setOnSlideListener(new BottomDynamicView.OnSlideListener() {
      @Override
      public void onSlide(boolean left) {
        if (currentMarks.isEmpty()) return;
        Marker current = (Marker) bottomDynamicView.getTag();
        int index = currentMarks.indexOf(current);
        if (left && index > 0) {
          View item = bottomDynamicView;
          // Flips the card about its vertical axis over one second. A left move turns it 180 to
          // 360 degrees and a right move turns it 180 to 0.
          ObjectAnimator animator = ObjectAnimator.ofFloat(item, "rotationY", 180, 360);
          animator.setDuration(1000);
          animator.start();
          Marker target = currentMarks.get(index - 1);
          slidedUpdate(current, target);

          // The arrows follow the new index. For example, with four markers and index 2 a left
          // move lands on 1, so both arrows show; a right move lands on 3, the last, so only the
          // left arrow shows.
          if (currentMarks.size() >= 3) {
            if (index - 1 <= 0) {
              leftSlide.setVisibility(GONE);
              rightSlide.setVisibility(VISIBLE);
            } else if (index - 1 >= currentMarks.size() - 1) {
              leftSlide.setVisibility(VISIBLE);
              rightSlide.setVisibility(GONE);
            } else {
              leftSlide.setVisibility(VISIBLE);
              rightSlide.setVisibility(VISIBLE);
            }
          } else if (currentMarks.size() == 2) {
            if (index - 1 == 0) {
              leftSlide.setVisibility(GONE);
              rightSlide.setVisibility(VISIBLE);
            }
            if (index - 1 == 1) {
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
        } else if (!left && index < currentMarks.size() - 1) {
          View item = bottomDynamicView;
          ObjectAnimator animator = ObjectAnimator.ofFloat(item, "rotationY", 180, 0);
          animator.setDuration(1000);
          animator.start();
          Marker target = currentMarks.get(index + 1);
          slidedUpdate(current, target);

          if (currentMarks.size() >= 3) {
            if (index + 1 <= 0) {
              leftSlide.setVisibility(GONE);
              rightSlide.setVisibility(VISIBLE);
            } else if (index + 1 >= currentMarks.size() - 1) {
              leftSlide.setVisibility(VISIBLE);
              rightSlide.setVisibility(GONE);
            } else {
              leftSlide.setVisibility(VISIBLE);
              rightSlide.setVisibility(VISIBLE);
            }
          } else if (currentMarks.size() == 2) {
            if (index + 1 == 0) {
              leftSlide.setVisibility(GONE);
              rightSlide.setVisibility(VISIBLE);
            }
            if (index + 1 == 1) {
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
    // Does the same as a left swipe: it checks index > 0, flips the card, moves to the previous
    // marker and updates the arrows.
    leftSlide.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (currentMarks.isEmpty()) return;
        //向左切换
        Marker current = (Marker) bottomDynamicView.getTag();
        int index = currentMarks.indexOf(current);
        if (index > 0) {
          View item = bottomDynamicView;
          ObjectAnimator animator = ObjectAnimator.ofFloat(item, "rotationY", 180, 360);
          animator.setDuration(1000);
          animator.start();
          Marker target = currentMarks.get(index - 1);
          slidedUpdate(current, target);

          if (currentMarks.size() >= 3) {
            if (index - 1 <= 0) {
              leftSlide.setVisibility(GONE);
              rightSlide.setVisibility(VISIBLE);
            } else if (index - 1 >= currentMarks.size() - 1) {
              leftSlide.setVisibility(VISIBLE);
              rightSlide.setVisibility(GONE);
            } else {
              leftSlide.setVisibility(VISIBLE);
              rightSlide.setVisibility(VISIBLE);
            }
          } else if (currentMarks.size() == 2) {
            if (index - 1 == 0) {
              leftSlide.setVisibility(GONE);
              rightSlide.setVisibility(VISIBLE);
            }
            if (index - 1 == 1) {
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
    // Moves to the next marker in currentMarks with the opposite flip, then sets the arrows from
    // index + 1 by the same size rules.
    rightSlide.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        //向右切换
        if (currentMarks.isEmpty()) return;
        Marker current = (Marker) bottomDynamicView.getTag();
        int index = currentMarks.indexOf(current);
        View item = bottomDynamicView;
        ObjectAnimator animator = ObjectAnimator.ofFloat(item, "rotationY", 180, 0);
        animator.setDuration(1000);
        animator.start();
        Marker target = currentMarks.get(index + 1);
        slidedUpdate(current, target);

        if (currentMarks.size() >= 3) {
          if (index + 1 <= 0) {
            leftSlide.setVisibility(GONE);
            rightSlide.setVisibility(VISIBLE);
          } else if (index + 1 >= currentMarks.size() - 1) {
            leftSlide.setVisibility(VISIBLE);
            rightSlide.setVisibility(GONE);
          } else {
            leftSlide.setVisibility(VISIBLE);
            rightSlide.setVisibility(VISIBLE);
          }
        } else if (currentMarks.size() == 2) {
          if (index + 1 == 0) {
            leftSlide.setVisibility(GONE);
            rightSlide.setVisibility(VISIBLE);
          }
          if (index + 1 == 1) {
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
    });
    ImageButton btnLocation = view.findViewById(R.id.btn_location);
    // Without a fix yet it starts a new one-shot request. Otherwise it jumps straight to the known
    // position at zoom 20, with no tilt and no bearing.
    btnLocation.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (currentLoction == null) {
          initLocation();
        } else {
          CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(currentLoction.getLatitude(), currentLoction.getLongitude()), 20f, 0f, 0f));
          aMap.moveCamera(cameraUpdate);
        }
      }
    });
    initTopLayout();
  }

  /**
   * A target without a tag, such as a start or end marker, is ignored. currentMarks holds only
   * tagged markers, so sliding never reaches one.
   */
  private void slidedUpdate(Marker current, Marker target) {
    // The old info window is hidden before changeMarker shows the target's window, so that only
    // one is open.
    if (target.getTag() == null) return;
    current.hideInfoWindow();
    changeMarker(target);
    // Keeps the current zoom while centring on the target and resets tilt and bearing to zero.
    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(target.getPosition(), aMap.getCameraPosition().zoom, 0f, 0f));
    aMap.moveCamera(cameraUpdate);
    target.setOnTop();
  }

  /**
   * Builds one tab per template entry unless its tophidden is "1". Each tab is half the screen
   * wide, so two fit across. A tab is tagged with its datakey, and its count text is tagged with
   * its title so that setTopCount can find it.
   */
  private void initTopLayout() {
    if (template != null && template.length > 0) {
      LinearLayout layoutRoot = findViewById(R.id.layout_track_tab_room);
      for (TemplateData templateData : template) {
        if (templateData.getTophidden() != null && templateData.getTophidden().equals("1")) {
          continue;
        }
        String viewKey = templateData.getDatakey();
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_track_item_tab, layoutRoot, false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(getScreenWidth(getContext()) / 2, ViewGroup.LayoutParams.MATCH_PARENT));
        itemView.setTag(viewKey);
        ImageView topIcon = itemView.findViewById(R.id.img_top_icon);
        topIcon.setImageResource(getLineIconID(templateData.getIcon()));
        TextView title = itemView.findViewById(R.id.tv_top_title);
        title.setText(templateData.getTitle());
        TextView count = itemView.findViewById(R.id.tv_top_count);
        // Every count starts at zero. setTopData and resetView later rewrite it through
        // setTopCount.
        count.setText(": 0" + MultiLanguageKt.translate("家"));
        count.setTag(templateData.getTitle());
        itemView.setSelected(true);
        itemView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // A click toggles the tab's track. If the track has markers on the map, they and the
            // line are removed and the tab is deselected. If it has none, they are drawn again.
            if (templateBeanMap == null) return;
            String tag = (String) v.getTag();
            TrackTemplateBean bean = templateBeanMap.get(tag);
            if (bean == null || bean.getTrackPoints() == null || bean.getTrackPoints().isEmpty()) {
              return;
            }
            List<Marker> markers = bean.getMarkerList();
            if (markers != null && markers.size() > 0) {
              for (Marker marker : markers) {
                // If the removed markers include the one on the card, the card is hidden so it
                // doesn't show a point that is gone.
                Marker current = (Marker) bottomDynamicView.getTag();
                if (current != null && current.equals(marker)) {
                  bottomLayout.setVisibility(GONE);
                }
                marker.remove();
              }
              Polyline polyline = (Polyline) bean.getPolyline();
              if (polyline != null) polyline.remove();
              // Emptying the list makes the next click on this tab take the redraw branch.
              markers.clear();
              v.setSelected(false);
            } else {
              v.setSelected(true);
              // latLngList is cleared first, so afterwards it holds only this track's points.
              latLngList.clear();
              addMarks(bean);
              // The line is drawn again following the template's linehidden and line type.
              if (TextUtils.isEmpty(templateData.getLinehidden()) || templateData.getLinehidden().equals("0")) {
                addPolyline(bean, templateData.getNavilinetype());
              }
            }
          }
        });
        layoutRoot.addView(itemView);
      }
    }
  }

  /**
   * Fits the camera to every collected point with 50 px padding. The bounds are built at once but
   * applied one second later on the map view's queue, so later changes to latLngList don't change
   * that move.
   */
  public void zoomToSpan() {
    if (latLngList == null || latLngList.size() <= 0) return;
    if (aMap == null) {
      return;
    }
    LatLngBounds bounds = getLatLngBounds(latLngList);
    aMapView.postDelayed(() -> {
      aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }, 1000);
  }

  private LatLngBounds getLatLngBounds(List<LatLng> latLngList) {
    // Every point is included, so the bounds are the smallest box that holds all of them.
    LatLngBounds.Builder b = LatLngBounds.builder();
    for (int i = 0; i < latLngList.size(); i++) {
      b.include(latLngList.get(i));
    }
    return b.build();
  }

  private void initMap() {
    // The map view is made in code with the map key from LocationUtil and placed inside the
    // layout's container.
    RelativeLayout amapLayout = findViewById(R.id.amap_track);
    TencentMapOptions option = new TencentMapOptions();
    option.setMapKey(LocationUtil.key);
    aMapView = new MapView(getContext(), option);
    amapLayout.addView(aMapView);
    // The map view is resumed as soon as it is created, so it draws without waiting for the host's
    // onResume.
    aMapView.onResume();
    aMap = aMapView.getMap();
    // Info windows for markers come from InfoPopupWindow, which shows the title changeMarker sets.
    aMap.setInfoWindowAdapter(new InfoPopupWindow(getContext()));

    // The accuracy circle around the user's position gets zero stroke width and a fully
    // transparent stroke colour.
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    myLocationStyle.strokeWidth(0);
    myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
    aMap.setMyLocationStyle(myLocationStyle);
    aMap.setMyLocationEnabled(true);
    // The map shows the user's position through this source. activate stores the map's listener,
    // and deactivate does nothing, so the listener stays stored.
    aMap.setLocationSource(new LocationSource() {
      @Override
      public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
      }

      @Override
      public void deactivate() {

      }
    });
    UiSettings settings = aMap.getUiSettings();
    settings.setZoomControlsEnabled(false);
    settings.setCompassEnabled(true);
    initMapClickEvent();
    // The starting zoom before any track or location is known. zoomToSpan and onLocationResult may
    // change it later.
    aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
  }

  private void initLocation() {
    // Asks for a single fix, not continuous updates. The result or the failure is delivered back
    // to this view's onLocationResult or onLbsFailedWithDetail.
    LbsOption lbsOptions = new LbsOption(QuaroraLBSType.TLBS).setConsecutiveMode(false).setScene("轨迹");
    QuaroraLBSService.INSTANCE.doLocation(getContext(), lbsOptions, this);
  }

  @Override
  public void doLocation(OnLocationListener listener) {
    // The new listener replaces the one from the builder, so only it hears about the result of
    // this request.
    this.onLocationListener = listener;
    initLocation();
  }

  private void initMapClickEvent() {
    aMap.setOnMapClickListener(new TencentMap.OnMapClickListener() {
      @Override
      public void onMapClick(LatLng latLng) {
        bottomLayout.setVisibility(GONE);
        Marker current = (Marker) bottomDynamicView.getTag();
        if (current != null) current.hideInfoWindow();
      }
    });
    aMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
      // Returning true marks the click as handled, so only changeMarker reacts to it.
      @Override
      public boolean onMarkerClick(Marker marker) {
        changeMarker(marker);
        return true;
      }
    });
  }

  private void changeMarker(Marker marker) {
    // The tag is the point bean set in addMarks. Start, end and hidden markers have no tag, so
    // they stop here.
    TrackTemplateBean.TrackPointBean trackPointBean = (TrackTemplateBean.TrackPointBean) marker.getTag();
    if (trackPointBean == null) return;
    // The title is shortened to the screen width, because InfoPopupWindow shows it in a single
    // text view.
    marker.setTitle(converStringByMobileWidth(trackPointBean.getCustomerName(), getContext()));
    marker.showInfoWindow();
    // This lookup can't miss for a tagged marker, because addMarks tags a marker only when the
    // same key found a template.
    PointTemplate pointTemplate = pointTemplateMap.get(trackPointBean.getDataKey() + trackPointBean.getType());
    FormViewModel viewModel = pointTemplate.getFormViewModel();
    if (viewModel != null) {
      // currentMarks is replaced with the point markers of this marker's track, so sliding stays
      // inside one track. The tagless start and end markers are left out.
      currentMarks.clear();
      for (Marker trackMarker : (List<Marker>) templateBeanMap.get(trackPointBean.getDataKey()).getMarkerList()) {
        if (trackMarker.getTag() != null) currentMarks.add(trackMarker);
      }
      bottomDynamicView.setMatchContent(true);
      if (delegate != null) {
        delegate.onBindView(bottomDynamicView, trackPointBean, viewModel);
      }
      bottomDynamicView.setTag(marker);
      bottomLayout.setVisibility(VISIBLE);
      // The arrows are set from the marker's position in the rebuilt list: none for a single
      // marker, one arrow at either end, and both in between.
      int index = currentMarks.indexOf(marker);
      if (currentMarks.size() >= 3) {
        if (index <= 0) {
          leftSlide.setVisibility(GONE);
          rightSlide.setVisibility(VISIBLE);
        } else if (index >= currentMarks.size() - 1) {
          leftSlide.setVisibility(VISIBLE);
          rightSlide.setVisibility(GONE);
        } else {
          leftSlide.setVisibility(VISIBLE);
          rightSlide.setVisibility(VISIBLE);
        }
      } else if (currentMarks.size() == 2) {
        if (index == 0) {
          leftSlide.setVisibility(GONE);
          rightSlide.setVisibility(VISIBLE);
        }
        if (index == 1) {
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
    // The focus callback gets the point's session and row even when the point template has no view
    // model and no card is shown.
    if (onMarkerFocus != null) {
      onMarkerFocus.onSessionTouch(trackPointBean.getSession());
      onMarkerFocus.onRowTouch(trackPointBean.getRow());
    }
  }

  /**
   * Measures the text with a new TextView's paint at size 15. If it is wider than the screen, it
   * keeps about width × (length − 1) / textWidth characters and adds an ellipsis. For example, a
   * screen 1080 px wide and 20 characters measuring 1800 px gives 1080 × 19 / 1800 = 11, so 11
   * characters plus "…".
   */
  private String converStringByMobileWidth(String tile, Context context) {
    //获取屏幕宽度
    DisplayMetrics dm = getResources().getDisplayMetrics();
    int widthPixels = dm.widthPixels;
    TextView textView = new TextView(context);
    textView.setTextSize(15);
    TextPaint paint = textView.getPaint();
    int fontWidth = (int) paint.measureText(tile);
    int maxNum = tile.length() - 1;
    int maxWidth = (int) (widthPixels);
    if (fontWidth > widthPixels) {
      String formatTitle;
      int t = maxWidth * maxNum / fontWidth;
      if (maxNum > t) {
        formatTitle = tile.substring(0, t) + "…";
        tile = formatTitle;
      }
    }
    return tile;
  }

  @Override
  public void refresh(FormViewData<Map<K, V>> data) {
    // An unchecked cast: the form value must map datakeys to track beans. It is kept so that tabs,
    // changeMarker and clearAllPointAndLine can reach the beans.
    templateBeanMap = (Map<String, TrackTemplateBean>) data.getValue();
    refreshView(templateBeanMap);
  }

  private void refreshView(Map<String, TrackTemplateBean> data) {
    // Cleared before the early return, so an empty refresh also leaves nothing for zoomToSpan to
    // fit.
    latLngList.clear();
    if (data == null || data.size() == 0 || template == null || template.length == 0) {
      return;
    }
    for (TemplateData templateData : template) {
      // A template whose datakey is missing from data is skipped.
      TrackTemplateBean templateBean = data.get(templateData.getDatakey());
      if (templateBean == null) continue;
      addMarks(templateBean);
      // A line is drawn when linehidden is empty or "0". Any other value leaves only the markers.
      if (TextUtils.isEmpty(templateData.getLinehidden()) || templateData.getLinehidden().equals("0")) {
        addPolyline(templateBean, templateData.getNavilinetype());
      }
    }
    // The camera fits all points drawn in this pass, through zoomToSpan's one-second delay.
    zoomToSpan();
  }

  @Override
  public void resetView() {
    bottomLayout.setVisibility(GONE);
    if (template != null && template.length > 0) {
      for (TemplateData templateData : template) {
        setTopCount(templateData.getTitle(), "0");
      }
    }
  }

  @Override
  public void hintBottom() {
    bottomLayout.setVisibility(GONE);
  }

  @Override
  public void setTopData(Map<String, Object> data) {
    if (data.isEmpty()) return;
    for (TemplateData templateData : template) {
      String key = getContainsKey(templateData.getDatakey(), data);
      if (key != null) {
        String value = (String) data.get(key);
        setTopCount(templateData.getTitle(), value);
      }
    }
  }

  private String getContainsKey(String key, Map<String, Object> data) {
    Set<String> keys = data.keySet();
    for (String item : keys) {
      // This is a substring match, not equality. When several keys contain the datakey, the set's
      // iteration order decides which one is used.
      if (item.contains(key)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Finds the count text by the title tag set in initTopLayout and writes the number without its
   * decimal part. Any failure, such as a non-TextView with the same tag, is caught and printed.
   */
  private void setTopCount(String title, String count) {
    try {
      View view = findViewWithTag(title);
      if (view != null) {
        TextView textView = (TextView) view;
        textView.setText(": " + convertNum(count) + MultiLanguageKt.translate("家"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void clearAllPointAndLine() {
    if (templateBeanMap == null || templateBeanMap.isEmpty()) return;
    Set<Map.Entry<String, TrackTemplateBean>> entrySet = templateBeanMap.entrySet();
    for (Map.Entry<String, TrackTemplateBean> entry : entrySet) {
      TrackTemplateBean trackTemplateBean = entry.getValue();
      List<Marker> markers = trackTemplateBean.getMarkerList();
      // The polyline, if any, is removed even when the bean has no markers.
      if (markers != null) {
        for (Marker marker : markers) {
          marker.remove();
        }
      }
      Polyline polyline = (Polyline) trackTemplateBean.getPolyline();
      if (polyline != null) {
        polyline.remove();
      }
    }
    templateBeanMap.clear();
  }

  /**
   * Each point with a position becomes a marker at z-index 1. It is tagged with its bean and added
   * to markerList and latLngList only when its point template has an icon. Otherwise the marker is
   * added hidden and untagged and is not kept in markerList.
   */
  private void addMarks(TrackTemplateBean beans) {
    List<TrackTemplateBean.TrackPointBean> trackPoints = beans.getTrackPoints();
    if (trackPoints == null || trackPoints.isEmpty()) return;
    List<Marker> markerList = new ArrayList<>(trackPoints.size());
    for (TrackTemplateBean.TrackPointBean bean : trackPoints) {
      if (bean.getLatLng() == null) continue;
      MarkerOptions markerOption = new MarkerOptions();
      markerOption.zIndex(1.0f);
      markerOption.position(new LatLng(bean.getLatLng().latitude, bean.getLatLng().longitude));
      PointTemplate pointTemplate = pointTemplateMap.get(beans.getDataKey() + bean.getType());
      if (pointTemplate != null && !TextUtils.isEmpty(pointTemplate.getPointIcon())) {
        // A point's own icon code is mapped by getPointIconById and takes precedence over the
        // template's icon name.
        String iconId = TextUtils.isEmpty(bean.getPointIcon()) ? pointTemplate.getPointIcon() : getPointIconById(bean.getPointIcon());
        markerOption.icon(getMarkIconId(pointTemplate.isAttendance(), iconId, beans.getColor(), bean.getSeq()));
        Marker marker = aMap.addMarker(markerOption);
        marker.setTag(bean);
        markerList.add(marker);
        latLngList.add(new LatLng(bean.getLatLng().latitude, bean.getLatLng().longitude));
      } else {
        Marker marker = aMap.addMarker(markerOption);
        marker.setVisible(false);
      }
    }
    // Start and end markers sit at z-index 0, below the points, with a centred anchor and no tag.
    // They are appended after the point markers, so they go with the track when a tab removes it.
    int startID = getBorderIconID(beans.getStartIcon());
    int endID = getBorderIconID(beans.getEndIcon());
    if (startID != -1 && trackPoints.get(0).getLatLng() != null) {
      MarkerOptions markerOption = new MarkerOptions();
      markerOption.zIndex(0.0f);
      markerOption.anchor(0.5f, 0.5f);
      // Uses the first point's position and is skipped when it has none. The end marker is added
      // only with two or more points, so a single point never gets both icons.
      markerOption.position(new LatLng(trackPoints.get(0).getLatLng().latitude, trackPoints.get(0).getLatLng().longitude));
      markerOption.icon(BitmapDescriptorFactory.fromResource(startID));
      markerList.add(aMap.addMarker(markerOption));
    }
    if (endID != -1) {
      if (trackPoints.size() > 1 && trackPoints.get(trackPoints.size() - 1).getLatLng() != null) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.zIndex(0.0f);
        markerOption.anchor(0.5f, 0.5f);
        markerOption.position(new LatLng(trackPoints.get(trackPoints.size() - 1).getLatLng().latitude, trackPoints.get(trackPoints.size() - 1).getLatLng().longitude));
        markerOption.icon(BitmapDescriptorFactory.fromResource(endID));
        markerList.add(aMap.addMarker(markerOption));
      }
    }
    // Replaces any earlier list on the bean. The tab toggle and clearAllPointAndLine remove only
    // what this list holds.
    beans.setMarkerList(markerList);
  }

  /**
   * Renders a 33×47 dp text view, with the icon drawable as background and the sequence number in
   * the track's colour, into a marker bitmap. Color.parseColor throws IllegalArgumentException for
   * a colour string it can't parse.
   */
  private BitmapDescriptor getMarkIconId(boolean isSign, String iconID, String color, String count) {
    LinearLayout rootLayout = new LinearLayout(getContext());
    TextView tagTextview = new TextView(getContext());
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dp2px(33), DisplayUtil.dp2px(47));
    tagTextview.setLayoutParams(layoutParams);
    tagTextview.setPadding(0, DisplayUtil.dp2px(6), 0, 0);
    tagTextview.setBackgroundResource(getPointIconID(iconID));
    // 签到点不显示序号
    if (!isSign && !TextUtils.isEmpty(count)) {
      tagTextview.setText("" + convertNum(count));
    }
    tagTextview.setTextColor(Color.parseColor(color));
    tagTextview.setTextSize(14);
    tagTextview.setGravity(Gravity.CENTER_HORIZONTAL);
    rootLayout.addView(tagTextview);
    return BitmapDescriptorFactory.fromView(rootLayout);
  }

  /**
   * Cuts off everything from the first dot and turns an empty string into "0". For example, "12.0"
   * becomes "12". count must not be null.
   */
  private String convertNum(String count) {
    if (count.contains(".")) {
      return count.substring(0, count.indexOf("."));
    } else if ("".equals(count)) {
      return "0";
    } else {
      return count;
    }
  }

  /**
   * Needs at least two points in the bean. Points without a position are skipped, but they count
   * toward that minimum. A "walk" line is 16 wide in the default colour; any other type is 14 wide
   * in the bean's colour.
   */
  private void addPolyline(TrackTemplateBean beans, String type) {
    List<TrackTemplateBean.TrackPointBean> trackPoints = beans.getTrackPoints();
    if (trackPoints == null || trackPoints.size() < 2) return;
    List<LatLng> latLngs = new ArrayList<>(trackPoints.size());
    for (TrackTemplateBean.TrackPointBean bean : trackPoints) {
      if (bean.getLatLng() == null) continue;
      LatLng latLng = new LatLng(bean.getLatLng().latitude, bean.getLatLng().longitude);
      latLngs.add(latLng);
    }
    Polyline polyline;
    if (StringUtil.isNotBlank(type) && type.equals("walk")) {
      polyline = aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(16));
    } else {
      polyline = aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(14).color(Color.parseColor(beans.getColor())));
    }
    beans.setPolyline(polyline);
  }

  /**
   * Fits the camera, with 100 px padding, to the current location together with all collected
   * points. currentLoction must be set before calling.
   */
  private void zoomToAllPoints() {
    LatLngBounds.Builder latLngBounds = LatLngBounds.builder();
    latLngBounds.include(new LatLng(currentLoction.getLatitude(), currentLoction.getLongitude()));
    for (LatLng latLng : latLngList) {
      latLngBounds.include(latLng);
    }
    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 100));
  }

  private int getScreenWidth(Context context) {
    // The screen width in pixels, used to make each top tab half the screen wide.
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  @Override
  public void setPointTemplateMap(HashMap<String, PointTemplate> pointTemplateMap) {
    this.pointTemplateMap = pointTemplateMap;
  }

  @Override
  public void onLocationResult(LocationValue locationValue) {
    this.currentLoction = locationValue;
    if (isFirstLoc) {
      zoomToSpan();
      isFirstLoc = false;
      if (onLocationListener != null) onLocationListener.onSuccess();
      CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(locationValue.getLatitude(), locationValue.getLongitude()), 18));
      aMap.animateCamera(cameraUpdate);
    } else {
      if (onLocationListener != null) onLocationListener.onSuccess();
    }
    // The fix is forwarded only after the map has called activate. Otherwise the map shows no
    // position marker for it.
    if (locationChangedListener != null) {
      location.setLatitude(locationValue.getLatitude());
      location.setLongitude(locationValue.getLongitude());
      location.setBearing(locationValue.getBearing());
      locationChangedListener.onLocationChanged(location);
    }
  }

  @Override
  public void onLbsFailedWithDetail(LocErrorDesc locErrorDesc, String s) {
    if (onLocationListener != null) onLocationListener.onFailed();
  }

  /**
   * 根据图标名称 获取连线图标ID
   *
   * @param name drawable 图标名称
   * @return 图标ID，找不到时返回默认连线图标
   */
  private int getLineIconID(String name) {
    Resources resources = getResources();
    // getIdentifier returns 0 when no drawable has that name, and the check below uses that.
    int id = resources.getIdentifier(name, "drawable", getContext().getPackageName());
    if (id == 0) {
      return R.drawable.lineicon_orange;
    }
    return id;
  }

  /**
   * Turns a drawable name into a resource id for a point marker's background. Unknown names get
   * the same orange line icon that getLineIconID falls back to.
   */
  private int getPointIconID(String name) {
    Resources resources = getResources();
    int id = resources.getIdentifier(name, "drawable", getContext().getPackageName());
    if (id == 0) {
      return R.drawable.lineicon_orange;
    }
    return id;
  }

  /**
   * 获取地图点位ICON图片
   *
   * @param iconid 图标ID
   * @return 图标名称 1=黄 2=蓝 3=蓝灰 其余=红
   */
  private String getPointIconById(String iconid) {
    String icon = "point_red";
    switch (iconid) {
      case "1":
        icon = "point_yellow";
        break;
      case "2":
        icon = "point_blue";
        break;
      case "3":
        icon = "point_blue_gray";
        break;
    }
    return icon;
  }

  /**
   * 根据图标名字 获取border图标ID
   *
   * @param name drawable 图标名称
   * @return 起点/终点图标ID，不匹配时返回-1
   */
  private int getBorderIconID(String name) {
    // name must not be null, because a switch on a null String throws NullPointerException.
    switch (name) {
      case "pointicon_start":
        return R.drawable.pointicon_start;
      case "pointicon_end":
        return R.drawable.pointicon_end;
      default:
        return -1;
    }
  }

  @Override
  public LocationValue getCurrentLocation() {
    return currentLoction;
  }

  @Override
  public QuaroraMarker getCurrentMarker() {
    Object obj = bottomDynamicView.getTag();
    if (obj == null) return null;
    Marker currentMarker = (Marker) bottomDynamicView.getTag();
    return new QuaroraMarker(currentMarker.getTag(), currentMarker.getPosition().latitude, currentMarker.getPosition().longitude);
  }

  public void setDelegate(TrackViewDelegate delegate) {
    this.delegate = delegate;
  }

  public void resume() {}

  @Override
  public void onResume() {
    // Forwards the host's lifecycle to the map view. initMap has already called onResume once when
    // it made the view.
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

  @Override
  public void onLocationStart() {}

  @Override
  public void onLocationScan(boolean state) {
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public void setReadonly(boolean readonly) {

  }

  /**
   * Builds a full custom info window from the marker's title. That title is set in changeMarker,
   * shortened to the screen width.
   */
  private static class InfoPopupWindow implements TencentMap.InfoWindowAdapter {

    private Context context;

    public InfoPopupWindow(Context context) {
      this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
      LinearLayout rootLayout = new LinearLayout(context);
      rootLayout.setGravity(Gravity.CENTER);
      //设置背景图片
      rootLayout.setBackgroundResource(R.drawable.icon_infowinow);
      LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      rootLayout.setLayoutParams(rootParams);
      LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      TextView textView = new TextView(context);
      textView.setLayoutParams(textLayoutParams);
      textView.setGravity(Gravity.CENTER);
      textView.setTextColor(Color.parseColor("#040404"));
      textView.setText(marker.getTitle());
      rootLayout.addView(textView);
      return rootLayout;
    }

    @Override
    public View getInfoContents(Marker marker) {
      return null;
    }
  }
}
