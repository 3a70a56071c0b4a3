/*
 * Wraps the datatree_navlist_item row: an icon, a label, a select icon and a LinearLayout content
 * area under a RelativeLayout root. It shares the icon and id_treenode_label ids with the
 * datatree_list_item binding, but has a select ImageView where that one has a CheckBox. bind
 * resolves the four children in order and builds the binding only when all exist.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class DatatreeNavlistItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView idTreenodeLabel;

  @NonNull
  public final ImageView ivSelectIcon;

  @NonNull
  public final LinearLayout llItemContent;

  private DatatreeNavlistItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull TextView idTreenodeLabel, @NonNull ImageView ivSelectIcon,
      @NonNull LinearLayout llItemContent) {
    this.rootView = rootView;
    this.icon = icon;
    this.idTreenodeLabel = idTreenodeLabel;
    this.ivSelectIcon = ivSelectIcon;
    this.llItemContent = llItemContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatatreeNavlistItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from its XML layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatatreeNavlistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only uses parent for layout params. Attaching is left to the addView call, so
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.datatree_navlist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatatreeNavlistItemBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is icon, label, select icon, content; on the first null the block is left
    // with id on that view.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.id_treenode_label;
      TextView idTreenodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (idTreenodeLabel == null) {
        break missingId;
      }

      id = R.id.iv_select_icon;
      ImageView ivSelectIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectIcon == null) {
        break missingId;
      }

      id = R.id.ll_item_content;
      LinearLayout llItemContent = ViewBindings.findChildViewById(rootView, id);
      if (llItemContent == null) {
        break missingId;
      }

      return new DatatreeNavlistItemBinding((RelativeLayout) rootView, icon, idTreenodeLabel,
          ivSelectIcon, llItemContent);
    }
    // getResourceName turns the int id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
