/*
 * Binds a ConstraintLayout item containing a LinearLayout and two text views, keeping each as a
 * final field. inflate hands the tree to bind, which resolves the three children in order and
 * throws naming the first missing id.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class LayoutItemTimelineVisitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layoutDetail;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvTitle;

  private LayoutItemTimelineVisitBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutDetail, @NonNull TextView tvAddress, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.layoutDetail = layoutDetail;
    this.tvAddress = tvAddress;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemTimelineVisitBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemTimelineVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent gives layout parameters but attachment is left to addView below, which requires
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_item_timeline_visit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemTimelineVisitBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.layout_detail;
      // layoutDetail must be a LinearLayout; a child of another type under this id fails with
      // ClassCastException on assignment.
      LinearLayout layoutDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetail == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a different root type fails here after every
      // lookup has passed.
      return new LayoutItemTimelineVisitBinding((ConstraintLayout) rootView, layoutDetail,
          tvAddress, tvTitle);
    }
    // getResourceName renders the failed id as package:type/entry for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
