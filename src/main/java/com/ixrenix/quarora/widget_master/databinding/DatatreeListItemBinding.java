/*
 * Wraps the datatree_list_item row layout: a CheckBox, an icon ImageView and a label TextView
 * under a RelativeLayout root. inflate builds the row, and bind resolves the three children in
 * order. If a child is missing, bind throws a NullPointerException with the first missing id's
 * resource name.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class DatatreeListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox cbSelectTree;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView idTreenodeLabel;

  private DatatreeListItemBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox cbSelectTree,
      @NonNull ImageView icon, @NonNull TextView idTreenodeLabel) {
    this.rootView = rootView;
    this.cbSelectTree = cbSelectTree;
    this.icon = icon;
    this.idTreenodeLabel = idTreenodeLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatatreeListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached row; the three-argument overload with the list as parent lets the root's
    // layout params be resolved against that list.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatatreeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the addView below handles it, which requires
    // parent when the flag is true.
    View root = inflater.inflate(R.layout.datatree_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatatreeListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cb_select_tree;
      CheckBox cbSelectTree = ViewBindings.findChildViewById(rootView, id);
      if (cbSelectTree == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // icon and id_treenode_label are also bound by DatatreeNavlistItemBinding, so the two row
      // layouts share these ids.
      id = R.id.id_treenode_label;
      TextView idTreenodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (idTreenodeLabel == null) {
        break missingId;
      }

      // All three children are present at this point; the root must be a RelativeLayout for the
      // cast.
      return new DatatreeListItemBinding((RelativeLayout) rootView, cbSelectTree, icon,
          idTreenodeLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
