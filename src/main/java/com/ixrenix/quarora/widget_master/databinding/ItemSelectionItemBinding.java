/*
 * Wraps the item_selection_item layout, whose RelativeLayout root holds a CheckBox, an expand
 * icon, a LinearLayout content area and a name label, in a typed holder. The inflate overloads
 * build the tree and pass it to bind. bind resolves the four children in order and throws a
 * NullPointerException naming the first id it cannot find. A holder therefore always has all four
 * references set.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class ItemSelectionItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox cbItemSelect;

  @NonNull
  public final ImageView ivItemExpand;

  /**
   * A container child; views added to it at run time are not tracked by this holder.
   */
  @NonNull
  public final LinearLayout llItemContent;

  @NonNull
  public final TextView tvItemName;

  private ItemSelectionItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox cbItemSelect, @NonNull ImageView ivItemExpand,
      @NonNull LinearLayout llItemContent, @NonNull TextView tvItemName) {
    this.rootView = rootView;
    this.cbItemSelect = cbItemSelect;
    this.ivItemExpand = ivItemExpand;
    this.llItemContent = llItemContent;
    this.tvItemName = tvItemName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is returned standalone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the return value equal to the layout root; the optional addView
    // afterwards attaches it. attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.item_selection_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectionItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported below.
    int id;
    // The lookups run in declaration order. id always holds the resource being checked, so a break
    // leaves the failing id for the message built after the block.
    missingId: {
      id = R.id.cb_item_select;
      CheckBox cbItemSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbItemSelect == null) {
        break missingId;
      }

      id = R.id.iv_item_expand;
      ImageView ivItemExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivItemExpand == null) {
        break missingId;
      }

      id = R.id.ll_item_content;
      LinearLayout llItemContent = ViewBindings.findChildViewById(rootView, id);
      if (llItemContent == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      // The root has to be a RelativeLayout, since the cast is not guarded.
      return new ItemSelectionItemBinding((RelativeLayout) rootView, cbItemSelect, ivItemExpand,
          llItemContent, tvItemName);
    }
    // getResourceName can itself throw Resources.NotFoundException if the id is not in the view's
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
