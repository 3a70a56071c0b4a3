/*
 * Binds the item_layout_icon_tagselect layout: a LinearLayout root with a RelativeLayout, two
 * ImageViews, a TextView and an inner LinearLayout. inflate creates the tree and passes its root
 * to bind. bind resolves the five ids in a fixed order and stops at the first one that is absent.
 * Only a full set of lookups reaches the private constructor, so every public field of a returned
 * instance is non-null.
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

public final class ItemLayoutIconTagselectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found below the root by id; its type must be RelativeLayout for the assignment in bind to
   * succeed.
   */
  @NonNull
  public final RelativeLayout iconLayout;

  @NonNull
  public final ImageView ivCompare;

  @NonNull
  public final ImageView tagIcon;

  @NonNull
  public final TextView tvTagselect;

  /**
   * Declared as a LinearLayout. findChildViewById returns an unchecked generic type, so if the
   * view under tv_tagselect_layout is of another class, the assignment in bind throws
   * ClassCastException rather than returning null.
   */
  @NonNull
  public final LinearLayout tvTagselectLayout;

  private ItemLayoutIconTagselectBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout iconLayout, @NonNull ImageView ivCompare, @NonNull ImageView tagIcon,
      @NonNull TextView tvTagselect, @NonNull LinearLayout tvTagselectLayout) {
    this.rootView = rootView;
    this.iconLayout = iconLayout;
    this.ivCompare = ivCompare;
    this.tagIcon = tagIcon;
    this.tvTagselect = tvTagselect;
    this.tvTagselectLayout = tvTagselectLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLayoutIconTagselectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLayoutIconTagselectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; parent contributes only
    // LayoutParams.
    View root = inflater.inflate(R.layout.item_layout_icon_tagselect, parent, false);
    // A null parent with attachToParent true fails here with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLayoutIconTagselectBinding bind(@NonNull View rootView) {
    // Looks up each child view in turn; the first missing one is reported by its resource name.
    int id;
    // Lookup order is iconLayout, iv_compare, tag_icon, tv_tagselect, tv_tagselect_layout. If, for
    // example, both tag_icon and tv_tagselect_layout are absent, the block exits at the third
    // check with id equal to R.id.tag_icon.
    missingId: {
      id = R.id.iconLayout;
      RelativeLayout iconLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconLayout == null) {
        break missingId;
      }

      id = R.id.iv_compare;
      ImageView ivCompare = ViewBindings.findChildViewById(rootView, id);
      if (ivCompare == null) {
        break missingId;
      }

      id = R.id.tag_icon;
      ImageView tagIcon = ViewBindings.findChildViewById(rootView, id);
      if (tagIcon == null) {
        break missingId;
      }

      id = R.id.tv_tagselect;
      TextView tvTagselect = ViewBindings.findChildViewById(rootView, id);
      if (tvTagselect == null) {
        break missingId;
      }

      id = R.id.tv_tagselect_layout;
      LinearLayout tvTagselectLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvTagselectLayout == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout.
      return new ItemLayoutIconTagselectBinding((LinearLayout) rootView, iconLayout, ivCompare,
          tagIcon, tvTagselect, tvTagselectLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown NullPointerException names the missing view in the package:id/entry form produced
    // by getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
