/*
 * Wraps an inflated pick-list item layout and gives typed access to its root and its three child
 * views: a check box, a radio button and a name label. Both inflate overloads end in bind, which
 * looks up each child by ID and builds the holder only if all three are found.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class ItemPickListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbItemSelect;

  @NonNull
  public final RadioButton raItemSelect;

  @NonNull
  public final TextView tvItemName;

  private ItemPickListBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox cbItemSelect,
      @NonNull RadioButton raItemSelect, @NonNull TextView tvItemName) {
    this.rootView = rootView;
    this.cbItemSelect = cbItemSelect;
    this.raItemSelect = raItemSelect;
    this.tvItemName = tvItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPickListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPickListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false. If attachToParent is true, the root is then added
    // by hand, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.item_pick_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPickListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches. When a break leaves the block, id still holds the
    // first ID that was not found.
    missingId: {
      id = R.id.cb_item_select;
      CheckBox cbItemSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbItemSelect == null) {
        break missingId;
      }

      id = R.id.ra_item_select;
      RadioButton raItemSelect = ViewBindings.findChildViewById(rootView, id);
      if (raItemSelect == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      // The cast assumes the layout's root view is a ConstraintLayout.
      return new ItemPickListBinding((ConstraintLayout) rootView, cbItemSelect, raItemSelect,
          tvItemName);
    }
    // Turns the missing numeric ID into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
