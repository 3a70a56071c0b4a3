/*
 * Exposes the views of layout_regionn_organstruct_view as two pairs, each a LinearLayout container
 * and a ListView, under a LinearLayout root. Callers get a holder from inflate, or from bind when
 * the view tree already exists. Both routes share bind's checks, which require all four IDs below
 * the root. The fields are final, so a rebuilt view tree needs a new bind call to be reached.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class LayoutRegionnOrganstructViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llLeftContent;

  @NonNull
  public final LinearLayout llRightContent;

  @NonNull
  public final ListView lvLeft;

  @NonNull
  public final ListView lvRight;

  private LayoutRegionnOrganstructViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llLeftContent, @NonNull LinearLayout llRightContent,
      @NonNull ListView lvLeft, @NonNull ListView lvRight) {
    this.rootView = rootView;
    this.llLeftContent = llLeftContent;
    this.llRightContent = llRightContent;
    this.lvLeft = lvLeft;
    this.lvRight = lvRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRegionnOrganstructViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a parent
    // until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRegionnOrganstructViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_regionn_organstruct_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRegionnOrganstructViewBinding bind(@NonNull View rootView) {
    // Lookups run in the order left content, right content, left list, right list. If more than
    // one view is missing, the exception names only the earliest in that order.
    int id;
    missingId: {
      id = R.id.ll_left_content;
      LinearLayout llLeftContent = ViewBindings.findChildViewById(rootView, id);
      if (llLeftContent == null) {
        break missingId;
      }

      id = R.id.ll_right_content;
      LinearLayout llRightContent = ViewBindings.findChildViewById(rootView, id);
      if (llRightContent == null) {
        break missingId;
      }

      id = R.id.lv_left;
      ListView lvLeft = ViewBindings.findChildViewById(rootView, id);
      if (lvLeft == null) {
        break missingId;
      }

      id = R.id.lv_right;
      ListView lvRight = ViewBindings.findChildViewById(rootView, id);
      if (lvRight == null) {
        break missingId;
      }

      return new LayoutRegionnOrganstructViewBinding((LinearLayout) rootView, llLeftContent,
          llRightContent, lvLeft, lvRight);
    }
    // Reached only by a break, with id still set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
