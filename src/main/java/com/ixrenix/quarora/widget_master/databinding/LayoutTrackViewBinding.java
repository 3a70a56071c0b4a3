/*
 * Binds layout_track_view to typed fields: a TextureMapView, a location ImageButton, a
 * LinearLayout tab container and a HorizontalScrollView, all below a RelativeLayout root. inflate
 * builds the tree and bind resolves each ID once. After that, the holder only hands out the stored
 * references. If amap_track is found but is not a TextureMapView, the null checks do not catch it.
 * The assignment fails with ClassCastException instead of reaching the missing-ID error.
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

import com.amap.api.maps.TextureMapView;
import com.ixrenix.quarora.widget_master.R;

public final class LayoutTrackViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextureMapView amapTrack;

  @NonNull
  public final ImageButton btnLocation;

  @NonNull
  public final LinearLayout layoutTrackTabRoom;

  @NonNull
  public final HorizontalScrollView scrollview;

  private LayoutTrackViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextureMapView amapTrack, @NonNull ImageButton btnLocation,
      @NonNull LinearLayout layoutTrackTabRoom, @NonNull HorizontalScrollView scrollview) {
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
  public static LayoutTrackViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTrackViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and false makes inflate return the RelativeLayout
    // root. addView attaches it afterwards when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_track_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTrackViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.amap_track;
      TextureMapView amapTrack = ViewBindings.findChildViewById(rootView, id);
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

      return new LayoutTrackViewBinding((RelativeLayout) rootView, amapTrack, btnLocation,
          layoutTrackTabRoom, scrollview);
    }
    // Reached only through a break. id names the first of the four lookups that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
