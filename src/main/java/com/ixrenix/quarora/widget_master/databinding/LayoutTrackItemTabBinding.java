/*
 * Binds layout_track_item_tab, a FrameLayout holding an icon ImageView plus count and title
 * TextViews, into one holder with final public fields. Both inflate overloads funnel into bind.
 * bind resolves the three IDs in a fixed order and stops at the first one absent, so a partly
 * built holder never exists.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class LayoutTrackItemTabBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imgTopIcon;

  @NonNull
  public final TextView tvTopCount;

  @NonNull
  public final TextView tvTopTitle;

  private LayoutTrackItemTabBinding(@NonNull FrameLayout rootView, @NonNull ImageView imgTopIcon,
      @NonNull TextView tvTopCount, @NonNull TextView tvTopTitle) {
    this.rootView = rootView;
    this.imgTopIcon = imgTopIcon;
    this.tvTopCount = tvTopCount;
    this.tvTopTitle = tvTopTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTrackItemTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTrackItemTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params while false keeps the return value on the tab
    // root. The manual addView then attaches it only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_track_item_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTrackItemTabBinding bind(@NonNull View rootView) {
    // The labelled block lets each failed lookup jump straight to the shared error path with id
    // still set. For example, if img_top_icon is found and tv_top_count is not, the block breaks
    // before tv_top_title is tried, and the message names tv_top_count.
    int id;
    missingId: {
      id = R.id.img_top_icon;
      ImageView imgTopIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgTopIcon == null) {
        break missingId;
      }

      id = R.id.tv_top_count;
      TextView tvTopCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTopCount == null) {
        break missingId;
      }

      id = R.id.tv_top_title;
      TextView tvTopTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTopTitle == null) {
        break missingId;
      }

      return new LayoutTrackItemTabBinding((FrameLayout) rootView, imgTopIcon, tvTopCount,
          tvTopTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
