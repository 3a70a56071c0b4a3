/*
 * Binds layout_track_view_bd, a RelativeLayout holding a MapView, a location ImageButton, a
 * LinearLayout tab container and a HorizontalScrollView, to final fields. Its shape matches
 * LayoutTrackViewBinding field for field, and it uses the same ID names. The difference is that
 * amapTrack is a MapView rather than a TextureMapView, so the two holders are not interchangeable.
 * inflate always ends in bind, which rejects the tree if any of the four views is absent.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.mapapi.map.MapView;
import com.ixrenix.quarora.widget_master.R;

public final class LayoutTrackViewBdBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MapView amapTrack;

  @NonNull
  public final ImageButton btnLocation;

  @NonNull
  public final LinearLayout layoutTrackTabRoom;

  @NonNull
  public final HorizontalScrollView scrollview;

  private LayoutTrackViewBdBinding(@NonNull RelativeLayout rootView, @NonNull MapView amapTrack,
      @NonNull ImageButton btnLocation, @NonNull LinearLayout layoutTrackTabRoom,
      @NonNull HorizontalScrollView scrollview) {
    this.rootView = rootView;
    this.amapTrack = amapTrack;
    this.btnLocation = btnLocation;
    this.layoutTrackTabRoom = layoutTrackTabRoom;
    this.scrollview = scrollview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTrackViewBdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTrackViewBdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but false gives layout params for that parent and still returns
    // this layout's root. Attaching then happens through addView only when asked.
    View root = inflater.inflate(R.layout.layout_track_view_bd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTrackViewBdBinding bind(@NonNull View rootView) {
    // The search order is map, button, tab container, scroll view. The first view missing in that
    // order is the one reported.
    int id;
    missingId: {
      id = R.id.amap_track;
      MapView amapTrack = ViewBindings.findChildViewById(rootView, id);
      if (amapTrack == null) {
        break missingId;
      }

      id = R.id.btn_location;
      ImageButton btnLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnLocation == null) {
        break missingId;
      }

      id = R.id.layout_track_tab_room;
      LinearLayout layoutTrackTabRoom = ViewBindings.findChildViewById(rootView, id);
      if (layoutTrackTabRoom == null) {
        break missingId;
      }

      id = R.id.scrollview;
      HorizontalScrollView scrollview = ViewBindings.findChildViewById(rootView, id);
      if (scrollview == null) {
        break missingId;
      }

      // All four children were found. A root that is not a RelativeLayout still throws
      // ClassCastException at this cast.
      return new LayoutTrackViewBdBinding((RelativeLayout) rootView, amapTrack, btnLocation,
          layoutTrackTabRoom, scrollview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
