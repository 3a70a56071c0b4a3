/*
 * Wraps the activity_pick_list layout around its single PickListView. inflate creates the views,
 * and bind checks that the PickListView exists under the root before building the binding.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.picklist.view.PickListView;
import com.ixrenix.quarora.widget_master.R;

public final class ActivityPickListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PickListView pickListView;

  private ActivityPickListBinding(@NonNull LinearLayout rootView,
      @NonNull PickListView pickListView) {
    this.rootView = rootView;
    this.pickListView = pickListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPickListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached tree with no parent container; the caller adds getRoot to a view
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPickListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pick_list, parent, false);
    // Attachment is done here rather than by the inflater, so the inflated root is returned either
    // way, and parent must be set when the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPickListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pick_list_view;
      PickListView pickListView = ViewBindings.findChildViewById(rootView, id);
      if (pickListView == null) {
        break missingId;
      }

      // Reaching this line means the lookup succeeded; a root that is not a LinearLayout fails the
      // cast.
      return new ActivityPickListBinding((LinearLayout) rootView, pickListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
