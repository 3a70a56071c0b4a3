/*
 * Wraps the item_xt_chat_msg_selectable layout, a ConstraintLayout with a divider view and a name
 * label, in a typed holder. inflate builds the view tree and passes it to bind. bind resolves the
 * divider first and then the name, failing with a NullPointerException that names the first
 * missing id. A returned holder therefore has both fields set.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class ItemXtChatMsgSelectableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View; the holder exposes only generic View behavior for the divider.
   */
  @NonNull
  public final View xtItemDivider;

  @NonNull
  public final TextView xtItemName;

  private ItemXtChatMsgSelectableBinding(@NonNull ConstraintLayout rootView,
      @NonNull View xtItemDivider, @NonNull TextView xtItemName) {
    this.rootView = rootView;
    this.xtItemDivider = xtItemDivider;
    this.xtItemName = xtItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemXtChatMsgSelectableBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemXtChatMsgSelectableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root because attachToRoot is false. The root is attached afterwards only
    // if asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_xt_chat_msg_selectable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemXtChatMsgSelectableBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported below.
    int id;
    // If both views are missing, the divider's id is the one reported, since it is checked first.
    missingId: {
      id = R.id.xt_item_divider;
      View xtItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (xtItemDivider == null) {
        break missingId;
      }

      id = R.id.xt_item_name;
      TextView xtItemName = ViewBindings.findChildViewById(rootView, id);
      if (xtItemName == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new ItemXtChatMsgSelectableBinding((ConstraintLayout) rootView, xtItemDivider,
          xtItemName);
    }
    // Forms a message ending in, for example, ":id/xt_item_name" from the full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
