/*
 * Wraps the layout_cascade_view layout in a typed holder: a ConstraintLayout root with a button, a
 * content label, a TagFlowLayout, a nav image and a nested ConstraintLayout. inflate builds the
 * tree and passes it to bind, which resolves the five children in order. If one is missing, bind
 * throws a NullPointerException naming its id, so every returned holder has all references set.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.tagselect.view.TagFlowLayout;
import com.ixrenix.quarora.widget_master.R;

public final class LayoutCascadeViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cascadeBtn;

  @NonNull
  public final TextView cascadeContent;

  /**
   * A TagFlowLayout from the tagselect package; bind requires the layout to declare this exact
   * type under cascade_multi_layout.
   */
  @NonNull
  public final TagFlowLayout cascadeMultiLayout;

  @NonNull
  public final ImageView cascadeNav;

  /**
   * Found by its own id, unlike the root, so it is a separate view from rootView even though both
   * are ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout singleLayout;

  private LayoutCascadeViewBinding(@NonNull ConstraintLayout rootView, @NonNull Button cascadeBtn,
      @NonNull TextView cascadeContent, @NonNull TagFlowLayout cascadeMultiLayout,
      @NonNull ImageView cascadeNav, @NonNull ConstraintLayout singleLayout) {
    this.rootView = rootView;
    this.cascadeBtn = cascadeBtn;
    this.cascadeContent = cascadeContent;
    this.cascadeMultiLayout = cascadeMultiLayout;
    this.cascadeNav = cascadeNav;
    this.singleLayout = singleLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCascadeViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCascadeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root for bind. Attaching is left to
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_cascade_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCascadeViewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported below.
    int id;
    // Order of checks: button, content, multi layout, nav, single layout. A break keeps id at the
    // failing resource for the message after the block.
    missingId: {
      id = R.id.cascade_btn;
      Button cascadeBtn = ViewBindings.findChildViewById(rootView, id);
      if (cascadeBtn == null) {
        break missingId;
      }

      id = R.id.cascade_content;
      TextView cascadeContent = ViewBindings.findChildViewById(rootView, id);
      if (cascadeContent == null) {
        break missingId;
      }

      id = R.id.cascade_multi_layout;
      // findChildViewById is generic over the result type, so if the view under this id has
      // another class, a ClassCastException is thrown at this assignment rather than a null being
      // returned.
      TagFlowLayout cascadeMultiLayout = ViewBindings.findChildViewById(rootView, id);
      if (cascadeMultiLayout == null) {
        break missingId;
      }

      id = R.id.cascade_nav;
      ImageView cascadeNav = ViewBindings.findChildViewById(rootView, id);
      if (cascadeNav == null) {
        break missingId;
      }

      id = R.id.single_layout;
      ConstraintLayout singleLayout = ViewBindings.findChildViewById(rootView, id);
      if (singleLayout == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new LayoutCascadeViewBinding((ConstraintLayout) rootView, cascadeBtn, cascadeContent,
          cascadeMultiLayout, cascadeNav, singleLayout);
    }
    // For a missing nav image the message ends in ":id/cascade_nav".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
