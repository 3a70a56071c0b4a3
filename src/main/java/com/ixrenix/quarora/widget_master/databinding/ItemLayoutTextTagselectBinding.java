/*
 * Binds the item_layout_text_tagselect layout: a LinearLayout root with two ImageButtons and a
 * TextView. Both inflate paths end in bind, which resolves ib_tag_add, ib_tag_delete and
 * tv_tagselect in that order. Only when all three are present does bind create the binding through
 * the private constructor, so each public field of a returned instance is set.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class ItemLayoutTextTagselectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibTagAdd;

  @NonNull
  public final ImageButton ibTagDelete;

  @NonNull
  public final TextView tvTagselect;

  private ItemLayoutTextTagselectBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton ibTagAdd, @NonNull ImageButton ibTagDelete,
      @NonNull TextView tvTagselect) {
    this.rootView = rootView;
    this.ibTagAdd = ibTagAdd;
    this.ibTagDelete = ibTagDelete;
    this.tvTagselect = tvTagselect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLayoutTextTagselectBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLayoutTextTagselectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that it returns this layout's root rather than parent;
    // attaching is left to the addView call.
    View root = inflater.inflate(R.layout.item_layout_text_tagselect, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLayoutTextTagselectBinding bind(@NonNull View rootView) {
    // Looks up each child view in turn; the first missing one is reported by its resource name.
    int id;
    // Each found view is held in a local until the end of the block, so no binding is created from
    // a partial set. For example, a missing ib_tag_delete exits after ib_tag_add was found, and
    // the found view is simply dropped.
    missingId: {
      id = R.id.ib_tag_add;
      ImageButton ibTagAdd = ViewBindings.findChildViewById(rootView, id);
      if (ibTagAdd == null) {
        break missingId;
      }

      id = R.id.ib_tag_delete;
      ImageButton ibTagDelete = ViewBindings.findChildViewById(rootView, id);
      if (ibTagDelete == null) {
        break missingId;
      }

      id = R.id.tv_tagselect;
      TextView tvTagselect = ViewBindings.findChildViewById(rootView, id);
      if (tvTagselect == null) {
        break missingId;
      }

      // A non-LinearLayout root throws ClassCastException at this cast.
      return new ItemLayoutTextTagselectBinding((LinearLayout) rootView, ibTagAdd, ibTagDelete,
          tvTagselect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message uses the full resource name, so the exception identifies the missing view by
    // name rather than by its numeric id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
