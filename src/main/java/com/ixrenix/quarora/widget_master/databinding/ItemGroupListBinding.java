/*
 * Holds the four child views of the item_group_list layout, an inner LinearLayout and three
 * TextViews, together with its LinearLayout root. Callers either inflate the layout through this
 * class or pass an already inflated root to bind. Both paths end in bind, which resolves
 * inner_item_layout, tv_visit_date, tv_visit_long_time and tv_visit_name in that order and builds
 * the binding only if none of them is absent.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class ItemGroupListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id below the root, so it is a separate LinearLayout from rootView; an id placed on
   * the root itself would not be found by findChildViewById, which searches only the root's
   * children.
   */
  @NonNull
  public final LinearLayout innerItemLayout;

  @NonNull
  public final TextView tvVisitDate;

  @NonNull
  public final TextView tvVisitLongTime;

  @NonNull
  public final TextView tvVisitName;

  private ItemGroupListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout innerItemLayout, @NonNull TextView tvVisitDate,
      @NonNull TextView tvVisitLongTime, @NonNull TextView tvVisitName) {
    this.rootView = rootView;
    this.innerItemLayout = innerItemLayout;
    this.tvVisitDate = tvVisitDate;
    this.tvVisitLongTime = tvVisitLongTime;
    this.tvVisitName = tvVisitName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for LayoutParams; attach false keeps the returned view equal to the
    // layout root.
    View root = inflater.inflate(R.layout.item_group_list, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupListBinding bind(@NonNull View rootView) {
    // Looks up each child view in turn; the first missing one is reported by its resource name.
    int id;
    // Checks run in the order shown. For example, if tv_visit_date and tv_visit_name are both
    // absent, the lookup stops at tv_visit_date, and that is the name in the message;
    // tv_visit_name is never searched for.
    missingId: {
      id = R.id.inner_item_layout;
      LinearLayout innerItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerItemLayout == null) {
        break missingId;
      }

      id = R.id.tv_visit_date;
      TextView tvVisitDate = ViewBindings.findChildViewById(rootView, id);
      if (tvVisitDate == null) {
        break missingId;
      }

      id = R.id.tv_visit_long_time;
      TextView tvVisitLongTime = ViewBindings.findChildViewById(rootView, id);
      if (tvVisitLongTime == null) {
        break missingId;
      }

      id = R.id.tv_visit_name;
      TextView tvVisitName = ViewBindings.findChildViewById(rootView, id);
      if (tvVisitName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemGroupListBinding((LinearLayout) rootView, innerItemLayout, tvVisitDate,
          tvVisitLongTime, tvVisitName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the failing int id back into its package:id/entry name for the
    // message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
