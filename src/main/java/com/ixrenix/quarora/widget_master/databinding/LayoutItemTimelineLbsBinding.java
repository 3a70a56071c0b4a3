/*
 * Binds a ConstraintLayout item with an image and two text views. inflate produces the tree and
 * passes it to bind, which resolves the children in order and either returns the binding or throws
 * with the name of the first missing id.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class LayoutItemTimelineLbsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icLbsMark;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvTime;

  private LayoutItemTimelineLbsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icLbsMark, @NonNull TextView tvLocation, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.icLbsMark = icLbsMark;
    this.tvLocation = tvLocation;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemTimelineLbsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without parent layout parameters; the caller attaches getRoot()
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemTimelineLbsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout parameters while attachment waits for addView below, which needs a
    // non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.layout_item_timeline_lbs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemTimelineLbsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.ic_lbs_mark;
      ImageView icLbsMark = ViewBindings.findChildViewById(rootView, id);
      if (icLbsMark == null) {
        break missingId;
      }

      id = R.id.tv_location;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      // tv_time is also used by other item layouts; findChildViewById searches only under this
      // root, so those views do not interfere.
      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Cast requires a ConstraintLayout root.
      return new LayoutItemTimelineLbsBinding((ConstraintLayout) rootView, icLbsMark, tvLocation,
          tvTime);
    }
    // getResourceName turns the failed id into package:type/entry form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
