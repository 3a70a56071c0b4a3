/*
 * Binds a ConstraintLayout-rooted item with one image and four text views, holding each as a final
 * field set once by the private constructor. Both inflate overloads hand the new tree to bind,
 * which checks the five children in a fixed order and throws on the first absent id, so with
 * several missing only the earliest in that order is named.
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

public final class LayoutItemTimelineAttBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgAtt;

  @NonNull
  public final TextView tvLbs;

  @NonNull
  public final TextView tvRemark;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTime;

  private LayoutItemTimelineAttBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgAtt, @NonNull TextView tvLbs, @NonNull TextView tvRemark,
      @NonNull TextView tvStatus, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.imgAtt = imgAtt;
    this.tvLbs = tvLbs;
    this.tvRemark = tvRemark;
    this.tvStatus = tvStatus;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemTimelineAttBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the returned root has no container layout parameters until the
    // caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemTimelineAttBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout parameters here; attaching is done by addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_item_timeline_att, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemTimelineAttBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.img_att;
      // The generic lookup is cast on assignment, so a child with this id that is not an ImageView
      // raises ClassCastException.
      ImageView imgAtt = ViewBindings.findChildViewById(rootView, id);
      if (imgAtt == null) {
        break missingId;
      }

      id = R.id.tv_lbs;
      TextView tvLbs = ViewBindings.findChildViewById(rootView, id);
      if (tvLbs == null) {
        break missingId;
      }

      id = R.id.tv_remark;
      TextView tvRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvRemark == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new LayoutItemTimelineAttBinding((ConstraintLayout) rootView, imgAtt, tvLbs, tvRemark,
          tvStatus, tvTime);
    }
    // id holds the failed lookup; getResourceName yields its package:type/entry string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
