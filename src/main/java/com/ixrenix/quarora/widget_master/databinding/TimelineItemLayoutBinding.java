/*
 * Binds the timeline_item_layout layout, whose root is a FormTimeLineItemView, and exposes eight
 * required children: an ImageView, two plain Views, two more TextViews besides the name, a
 * LinearLayout container and a FormDynamicView. inflate inflates the view detached, adds it to the
 * parent only on request, and always returns through bind. bind looks the children up in a fixed
 * order and, on the first one missing, throws a NullPointerException carrying that id's resource
 * name, so a returned binding has every field non-null. Fields are final and set once in the
 * private constructor.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.quarora.timeline.view.FormTimeLineItemView;
import com.ixrenix.quarora.widget_master.R;

public final class TimelineItemLayoutBinding implements ViewBinding {
  /**
   * Typed as FormTimeLineItemView so that getRoot returns the custom root without a cast at the
   * call site.
   */
  @NonNull
  private final FormTimeLineItemView rootView;

  @NonNull
  public final ImageView iconLine;

  /**
   * Held as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View lineItemMiddle;

  @NonNull
  public final TextView lineItemName;

  @NonNull
  public final View lineItemTop;

  @NonNull
  public final LinearLayout timeLineContain;

  @NonNull
  public final FormDynamicView timelineDynamicviewLayout;

  @NonNull
  public final TextView tvLineDistance;

  @NonNull
  public final TextView tvLineDistanceName;

  private TimelineItemLayoutBinding(@NonNull FormTimeLineItemView rootView,
      @NonNull ImageView iconLine, @NonNull View lineItemMiddle, @NonNull TextView lineItemName,
      @NonNull View lineItemTop, @NonNull LinearLayout timeLineContain,
      @NonNull FormDynamicView timelineDynamicviewLayout, @NonNull TextView tvLineDistance,
      @NonNull TextView tvLineDistanceName) {
    this.rootView = rootView;
    this.iconLine = iconLine;
    this.lineItemMiddle = lineItemMiddle;
    this.lineItemName = lineItemName;
    this.lineItemTop = lineItemTop;
    this.timeLineContain = timeLineContain;
    this.timelineDynamicviewLayout = timelineDynamicviewLayout;
    this.tvLineDistance = tvLineDistance;
    this.tvLineDistanceName = tvLineDistanceName;
  }

  @Override
  @NonNull
  public FormTimeLineItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimelineItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; a non-null parent only supplies layout params, and the explicit add below
    // needs parent non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.timeline_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelineItemLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // Order is icon, middle line, name, top line, container, dynamic view, then the two distance
    // texts; with several absent, only the earliest in this order is reported.
    missingId: {
      ImageView iconLine = ViewBindings.findChildViewById(rootView, R.id.icon_line);
      if (iconLine == null) {
        id = R.id.icon_line;
        break missingId;
      }
      // findChildViewById is generic, so the declared variable type decides the cast; a child of
      // an unexpected type throws ClassCastException here rather than returning null.
      View lineItemMiddle = ViewBindings.findChildViewById(rootView, R.id.line_item_middle);
      if (lineItemMiddle == null) {
        id = R.id.line_item_middle;
        break missingId;
      }
      TextView lineItemName = ViewBindings.findChildViewById(rootView, R.id.line_item_name);
      if (lineItemName == null) {
        id = R.id.line_item_name;
        break missingId;
      }
      View lineItemTop = ViewBindings.findChildViewById(rootView, R.id.line_item_top);
      if (lineItemTop == null) {
        id = R.id.line_item_top;
        break missingId;
      }
      LinearLayout timeLineContain = ViewBindings.findChildViewById(rootView, R.id.time_line_contain);
      if (timeLineContain == null) {
        id = R.id.time_line_contain;
        break missingId;
      }
      FormDynamicView timelineDynamicviewLayout = ViewBindings.findChildViewById(rootView, R.id.timeline_dynamicview_layout);
      if (timelineDynamicviewLayout == null) {
        id = R.id.timeline_dynamicview_layout;
        break missingId;
      }
      TextView tvLineDistance = ViewBindings.findChildViewById(rootView, R.id.tv_line_distance);
      if (tvLineDistance == null) {
        id = R.id.tv_line_distance;
        break missingId;
      }
      TextView tvLineDistanceName = ViewBindings.findChildViewById(rootView, R.id.tv_line_distance_name);
      if (tvLineDistanceName == null) {
        id = R.id.tv_line_distance_name;
        break missingId;
      }
      // The cast requires the root to be a FormTimeLineItemView; any other root type makes bind
      // throw ClassCastException.
      return new TimelineItemLayoutBinding((FormTimeLineItemView) rootView, iconLine,
          lineItemMiddle, lineItemName, lineItemTop, timeLineContain, timelineDynamicviewLayout,
          tvLineDistance, tvLineDistanceName);
    }
    // The int id is turned into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
