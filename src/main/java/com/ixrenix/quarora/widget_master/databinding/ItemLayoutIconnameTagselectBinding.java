/*
 * Binds the item_layout_iconname_tagselect layout: a LinearLayout root holding an ImageView, two
 * TextViews and an inner LinearLayout. The inflate overloads inflate the tree and delegate to
 * bind. bind looks up iv_compare, tag_iconname, tv_tagselect and tv_tagselect_layout in that order
 * and builds the binding through the private constructor only when all four are found.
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

public final class ItemLayoutIconnameTagselectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCompare;

  /**
   * A TextView found by the tag_iconname id; the assignment in bind requires that type, or it
   * throws ClassCastException.
   */
  @NonNull
  public final TextView tagIconname;

  @NonNull
  public final TextView tvTagselect;

  @NonNull
  public final LinearLayout tvTagselectLayout;

  private ItemLayoutIconnameTagselectBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCompare, @NonNull TextView tagIconname, @NonNull TextView tvTagselect,
      @NonNull LinearLayout tvTagselectLayout) {
    this.rootView = rootView;
    this.ivCompare = ivCompare;
    this.tagIconname = tagIconname;
    this.tvTagselect = tvTagselect;
    this.tvTagselectLayout = tvTagselectLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLayoutIconnameTagselectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLayoutIconnameTagselectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the layout root is returned and given LayoutParams from parent; the
    // manual addView attaches it when requested.
    View root = inflater.inflate(R.layout.item_layout_iconname_tagselect, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLayoutIconnameTagselectBinding bind(@NonNull View rootView) {
    // Looks up each child view in turn; the first missing one is reported by its resource name.
    int id;
    // ItemLayoutIconTagselectBinding also uses the iv_compare, tv_tagselect and
    // tv_tagselect_layout ids, but each lookup here is limited to this rootView's descendants, so
    // views in the other layout are never matched.
    missingId: {
      id = R.id.iv_compare;
      ImageView ivCompare = ViewBindings.findChildViewById(rootView, id);
      if (ivCompare == null) {
        break missingId;
      }

      // If this lookup fails, id already holds R.id.tag_iconname, so the message names
      // tag_iconname even though iv_compare was found.
      id = R.id.tag_iconname;
      TextView tagIconname = ViewBindings.findChildViewById(rootView, id);
      if (tagIconname == null) {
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

      // The layout root must be a LinearLayout for this cast.
      return new ItemLayoutIconnameTagselectBinding((LinearLayout) rootView, ivCompare, tagIconname,
          tvTagselect, tvTagselectLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Failure surfaces as a NullPointerException whose message ends with the full resource name of
    // the absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
