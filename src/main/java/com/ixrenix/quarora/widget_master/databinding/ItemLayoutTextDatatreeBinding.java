/*
 * Holds the two child views of the item_layout_text_datatree layout, an ImageView with id
 * iv_node_del and a TextView with id tv_node_text, plus the LinearLayout root. inflate builds the
 * tree and passes its root to bind. bind finds both children and then calls the private
 * constructor, or throws when either is absent.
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

import com.ixrenix.quarora.widget_master.R;

public final class ItemLayoutTextDatatreeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivNodeDel;

  @NonNull
  public final TextView tvNodeText;

  private ItemLayoutTextDatatreeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivNodeDel, @NonNull TextView tvNodeText) {
    this.rootView = rootView;
    this.ivNodeDel = ivNodeDel;
    this.tvNodeText = tvNodeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLayoutTextDatatreeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the caller receives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLayoutTextDatatreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root; parent, when given, only shapes the
    // root's LayoutParams.
    View root = inflater.inflate(R.layout.item_layout_text_datatree, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLayoutTextDatatreeBinding bind(@NonNull View rootView) {
    // Looks up each child view in turn; the first missing one is reported by its resource name.
    int id;
    // iv_node_del is tried first, so if both ids are absent the message names iv_node_del.
    missingId: {
      id = R.id.iv_node_del;
      ImageView ivNodeDel = ViewBindings.findChildViewById(rootView, id);
      if (ivNodeDel == null) {
        break missingId;
      }

      id = R.id.tv_node_text;
      TextView tvNodeText = ViewBindings.findChildViewById(rootView, id);
      if (tvNodeText == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other class throws ClassCastException here.
      return new ItemLayoutTextDatatreeBinding((LinearLayout) rootView, ivNodeDel, tvNodeText);
    }
    // getResourceName maps the failing id back to its package:id/entry string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
