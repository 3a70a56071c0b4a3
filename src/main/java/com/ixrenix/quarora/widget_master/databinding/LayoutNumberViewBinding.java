/*
 * Binds a ConstraintLayout-rooted layout with a LinearLayout, two images, a FormBaseEditText and a
 * text view. inflate passes the tree to bind, which resolves the five children in order and throws
 * naming the first missing id, so the fields are never partly null. The private constructor sets
 * them once.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.widget.view.FormBaseEditText;
import com.ixrenix.quarora.widget_master.R;

public final class LayoutNumberViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layoutInputArea;

  @NonNull
  public final ImageView numberAdd;

  @NonNull
  public final FormBaseEditText numberContent;

  @NonNull
  public final ImageView numberDelete;

  @NonNull
  public final TextView numberUnit;

  private LayoutNumberViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutInputArea, @NonNull ImageView numberAdd,
      @NonNull FormBaseEditText numberContent, @NonNull ImageView numberDelete,
      @NonNull TextView numberUnit) {
    this.rootView = rootView;
    this.layoutInputArea = layoutInputArea;
    this.numberAdd = numberAdd;
    this.numberContent = numberContent;
    this.numberDelete = numberDelete;
    this.numberUnit = numberUnit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view bind received, so it is the root under which all the fields above were
    // found.
    return rootView;
  }

  @NonNull
  public static LayoutNumberViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must attach getRoot() and supply placement.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNumberViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent provides layout parameters only; addView below does the attaching and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_number_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNumberViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.layout_input_area;
      LinearLayout layoutInputArea = ViewBindings.findChildViewById(rootView, id);
      if (layoutInputArea == null) {
        break missingId;
      }

      id = R.id.number_add;
      ImageView numberAdd = ViewBindings.findChildViewById(rootView, id);
      if (numberAdd == null) {
        break missingId;
      }

      id = R.id.number_content;
      // The lookup result is cast on assignment, so the view under number_content must be a
      // FormBaseEditText or a subclass; a plain EditText fails with ClassCastException.
      FormBaseEditText numberContent = ViewBindings.findChildViewById(rootView, id);
      if (numberContent == null) {
        break missingId;
      }

      id = R.id.number_delete;
      ImageView numberDelete = ViewBindings.findChildViewById(rootView, id);
      if (numberDelete == null) {
        break missingId;
      }

      id = R.id.number_unit;
      TextView numberUnit = ViewBindings.findChildViewById(rootView, id);
      if (numberUnit == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast additionally requires a
      // ConstraintLayout root.
      return new LayoutNumberViewBinding((ConstraintLayout) rootView, layoutInputArea, numberAdd,
          numberContent, numberDelete, numberUnit);
    }
    // id still holds the failed lookup; getResourceName turns it into package:type/entry form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
