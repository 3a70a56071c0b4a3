/*
 * Gives typed access to the ConstraintLayout root of the pick_list_content layout and its three
 * required children: a FlexboxLayout, an ImageView and a TextView whose id is the same as the
 * layout's name. inflate inflates the view detached, optionally adds it to the parent, and always
 * returns through bind. bind resolves the three children in a fixed order and throws a
 * NullPointerException naming the first missing id, so a returned binding always has every field
 * filled.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrenix.quarora.widget_master.R;

public final class PickListContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FlexboxLayout flexValueContentLayout;

  @NonNull
  public final ImageView navAngle;

  @NonNull
  public final TextView pickListContent;

  private PickListContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FlexboxLayout flexValueContentLayout, @NonNull ImageView navAngle,
      @NonNull TextView pickListContent) {
    this.rootView = rootView;
    this.flexValueContentLayout = flexValueContentLayout;
    this.navAngle = navAngle;
    this.pickListContent = pickListContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickListContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PickListContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; a non-null parent only supplies layout params, and attaching
    // happens next under the caller's flag.
    View root = inflater.inflate(R.layout.pick_list_content, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickListContentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // Lookups run flexbox, image, then text; if the first two are present and the text is missing,
    // id is pick_list_content when the block is left.
    missingId: {
      FlexboxLayout flexValueContentLayout = ViewBindings.findChildViewById(rootView, R.id.flex_value_content_layout);
      if (flexValueContentLayout == null) {
        id = R.id.flex_value_content_layout;
        break missingId;
      }
      ImageView navAngle = ViewBindings.findChildViewById(rootView, R.id.nav_angle);
      if (navAngle == null) {
        id = R.id.nav_angle;
        break missingId;
      }
      TextView pickListContent = ViewBindings.findChildViewById(rootView, R.id.pick_list_content);
      if (pickListContent == null) {
        id = R.id.pick_list_content;
        break missingId;
      }
      // The cast requires the root to be a ConstraintLayout; any other type throws
      // ClassCastException.
      return new PickListContentBinding((ConstraintLayout) rootView, flexValueContentLayout,
          navAngle, pickListContent);
    }
    // The readable resource name of the first missing id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
