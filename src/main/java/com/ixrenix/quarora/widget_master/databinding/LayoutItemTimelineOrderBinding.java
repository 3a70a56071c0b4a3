/*
 * Binds an item with a Guideline and six text views under a ConstraintLayout. The shared path is
 * inflate, then bind, which looks up all seven children in a fixed order and throws naming the
 * first absent id; the Guideline is required the same as the visible views. Fields are final and
 * assigned only in the private constructor.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class LayoutItemTimelineOrderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView tvCustomer;

  @NonNull
  public final TextView tvOrderNum;

  @NonNull
  public final TextView tvOrderNumUnit;

  @NonNull
  public final TextView tvOrderSum;

  @NonNull
  public final TextView tvOrderSumUnit;

  @NonNull
  public final TextView tvTime;

  private LayoutItemTimelineOrderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull TextView tvCustomer, @NonNull TextView tvOrderNum,
      @NonNull TextView tvOrderNumUnit, @NonNull TextView tvOrderSum,
      @NonNull TextView tvOrderSumUnit, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.tvCustomer = tvCustomer;
    this.tvOrderNum = tvOrderNum;
    this.tvOrderNumUnit = tvOrderNumUnit;
    this.tvOrderSum = tvOrderSum;
    this.tvOrderSumUnit = tvOrderSumUnit;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemTimelineOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root carries no container layout parameters and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemTimelineOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using parent only for layout parameters defers attachment to addView below, which fails on a
    // null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_item_timeline_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemTimelineOrderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.guideline;
      // A Guideline is a View in the tree, so it must be present under its id like the text views;
      // a missing one aborts the whole binding.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.tv_customer;
      TextView tvCustomer = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomer == null) {
        break missingId;
      }

      id = R.id.tv_order_num;
      TextView tvOrderNum = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderNum == null) {
        break missingId;
      }

      id = R.id.tv_order_num_unit;
      TextView tvOrderNumUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderNumUnit == null) {
        break missingId;
      }

      // Each value view is looked up separately from its unit view, so a layout with one but not
      // the other still fails.
      id = R.id.tv_order_sum;
      TextView tvOrderSum = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderSum == null) {
        break missingId;
      }

      id = R.id.tv_order_sum_unit;
      TextView tvOrderSumUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderSumUnit == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Built only after all seven lookups succeed; the root must be a ConstraintLayout for the
      // cast.
      return new LayoutItemTimelineOrderBinding((ConstraintLayout) rootView, guideline, tvCustomer,
          tvOrderNum, tvOrderNumUnit, tvOrderSum, tvOrderSumUnit, tvTime);
    }
    // id is left at the failed lookup and getResourceName gives its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
