/*
 * Wraps the item_newcascade_list layout, a RelativeLayout holding a label, a CheckBox and an
 * expand image, in a typed holder. Callers either inflate the layout or pass an inflated view to
 * bind. bind checks the three ids in a fixed order and fails fast on the first one that is
 * missing.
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

public final class ItemNewcascadeListBinding implements ViewBinding {
  /**
   * The same object getRoot returns; this class never replaces it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cascadeLabel;

  @NonNull
  public final CheckBox cascadeSelectBox;

  @NonNull
  public final ImageView expandImg;

  private ItemNewcascadeListBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView cascadeLabel, @NonNull CheckBox cascadeSelectBox,
      @NonNull ImageView expandImg) {
    this.rootView = rootView;
    this.cascadeLabel = cascadeLabel;
    this.cascadeSelectBox = cascadeSelectBox;
    this.expandImg = expandImg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewcascadeListBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached view with no parent layout params; call the three-argument form to get
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewcascadeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root itself because attachToRoot is false; attaching happens only below,
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_newcascade_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewcascadeListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported below.
    int id;
    // Checks label, then select box, then expand image. If two are missing, only the first in this
    // order is reported.
    missingId: {
      id = R.id.cascade_label;
      TextView cascadeLabel = ViewBindings.findChildViewById(rootView, id);
      if (cascadeLabel == null) {
        break missingId;
      }

      id = R.id.cascade_select_box;
      CheckBox cascadeSelectBox = ViewBindings.findChildViewById(rootView, id);
      if (cascadeSelectBox == null) {
        break missingId;
      }

      id = R.id.expand_img;
      ImageView expandImg = ViewBindings.findChildViewById(rootView, id);
      if (expandImg == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or the cast throws ClassCastException.
      return new ItemNewcascadeListBinding((RelativeLayout) rootView, cascadeLabel, cascadeSelectBox,
          expandImg);
    }
    // The message carries the full resource name, for example one ending in ":id/expand_img" when
    // only the image is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
