/*
 * Inflates or wraps the layout_track_view_tx layout and keeps typed references to its
 * RelativeLayout root and four required children, so callers never look them up by id. Both
 * inflate overloads end in bind, which resolves every child once and fails fast, naming the first
 * absent id. All fields are final and set only by the private constructor, so inflate or bind is
 * the only way to get an instance, and its references never change.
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

import com.ixrenix.quarora.widget_master.R;

public final class LayoutTrackViewTxBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout amapTrack;

  @NonNull
  public final ImageButton btnLocation;

  @NonNull
  public final LinearLayout layoutTrackTabRoom;

  @NonNull
  public final HorizontalScrollView scrollview;

  private LayoutTrackViewTxBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout amapTrack, @NonNull ImageButton btnLocation,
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
  public static LayoutTrackViewTxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTrackViewTxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated detached: a non-null parent only supplies layout params here,
    // and the add happens explicitly below, so when attachToParent is true parent must not be null
    // or addView throws.
    View root = inflater.inflate(R.layout.layout_track_view_tx, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTrackViewTxBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // Every failed lookup jumps out of this labeled block with id set and falls through to the
    // shared throw below; reaching the return means all four children were found.
    missingId: {
      RelativeLayout amapTrack = ViewBindings.findChildViewById(rootView, R.id.amap_track);
      if (amapTrack == null) {
        id = R.id.amap_track;
        break missingId;
      }
      ImageButton btnLocation = ViewBindings.findChildViewById(rootView, R.id.btn_location);
      if (btnLocation == null) {
        id = R.id.btn_location;
        break missingId;
      }
      LinearLayout layoutTrackTabRoom = ViewBindings.findChildViewById(rootView, R.id.layout_track_tab_room);
      if (layoutTrackTabRoom == null) {
        id = R.id.layout_track_tab_room;
        break missingId;
      }
      HorizontalScrollView scrollview = ViewBindings.findChildViewById(rootView, R.id.scrollview);
      if (scrollview == null) {
        id = R.id.scrollview;
        break missingId;
      }
      // The cast requires the layout's root to be a RelativeLayout; passing any other view type to
      // bind throws ClassCastException.
      return new LayoutTrackViewTxBinding((RelativeLayout) rootView, amapTrack, btnLocation,
          layoutTrackTabRoom, scrollview);
    }
    // getResourceName turns the int id into its readable package:type/entry form for the message,
    // e.g. the entry amap_track when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
