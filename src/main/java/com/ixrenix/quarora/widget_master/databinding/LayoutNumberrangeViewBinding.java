/*
 * Gives typed access to the views of layout_numberrange_view: two FormBaseEditText inputs with a
 * TextView between them, a LinearLayout input area, a unit TextView and the ConstraintLayout root.
 * Both inflate overloads build the tree and end in bind. bind looks each child up by ID in a fixed
 * order and either returns a fully filled holder or throws. The root is exposed twice, through
 * getRoot and through numberinputrangeRoot, and both give the same object.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.widget.view.FormBaseEditText;
import com.ixrenix.quarora.widget_master.R;

public final class LayoutNumberrangeViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FormBaseEditText formviewNumberrangeContent;

  @NonNull
  public final FormBaseEditText formviewNumberrangeContent1;

  @NonNull
  public final TextView icNumberRangeSplit;

  @NonNull
  public final LinearLayout layoutInputArea;

  @NonNull
  public final TextView numberUnit;

  @NonNull
  public final ConstraintLayout numberinputrangeRoot;

  private LayoutNumberrangeViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull FormBaseEditText formviewNumberrangeContent,
      @NonNull FormBaseEditText formviewNumberrangeContent1, @NonNull TextView icNumberRangeSplit,
      @NonNull LinearLayout layoutInputArea, @NonNull TextView numberUnit,
      @NonNull ConstraintLayout numberinputrangeRoot) {
    this.rootView = rootView;
    this.formviewNumberrangeContent = formviewNumberrangeContent;
    this.formviewNumberrangeContent1 = formviewNumberrangeContent1;
    this.icNumberRangeSplit = icNumberRangeSplit;
    this.layoutInputArea = layoutInputArea;
    this.numberUnit = numberUnit;
    this.numberinputrangeRoot = numberinputrangeRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNumberrangeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNumberrangeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent, but with false, gives the root layout params sized for that parent
    // while still returning the root itself. addView then attaches it only when asked.
    View root = inflater.inflate(R.layout.layout_numberrange_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNumberrangeViewBinding bind(@NonNull View rootView) {
    // id always holds the ID of the most recent lookup. A break therefore reports the first view
    // not found, in the order content, content1, split, input area, unit. For example, if both
    // unit and split are missing, only split is named.
    int id;
    missingId: {
      id = R.id.formview_numberrange_content;
      FormBaseEditText formviewNumberrangeContent = ViewBindings.findChildViewById(rootView, id);
      if (formviewNumberrangeContent == null) {
        break missingId;
      }

      id = R.id.formview_numberrange_content1;
      FormBaseEditText formviewNumberrangeContent1 = ViewBindings.findChildViewById(rootView, id);
      if (formviewNumberrangeContent1 == null) {
        break missingId;
      }

      id = R.id.ic_number_range_split;
      TextView icNumberRangeSplit = ViewBindings.findChildViewById(rootView, id);
      if (icNumberRangeSplit == null) {
        break missingId;
      }

      id = R.id.layout_input_area;
      LinearLayout layoutInputArea = ViewBindings.findChildViewById(rootView, id);
      if (layoutInputArea == null) {
        break missingId;
      }

      id = R.id.number_unit;
      TextView numberUnit = ViewBindings.findChildViewById(rootView, id);
      if (numberUnit == null) {
        break missingId;
      }

      // The root is not searched for, because the child lookup only covers its descendants.
      // Instead the view passed in is cast. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout numberinputrangeRoot = (ConstraintLayout) rootView;

      return new LayoutNumberrangeViewBinding((ConstraintLayout) rootView,
          formviewNumberrangeContent, formviewNumberrangeContent1, icNumberRangeSplit,
          layoutInputArea, numberUnit, numberinputrangeRoot);
    }
    // Reached only through a break. The message carries the resource name of the missing ID, not
    // its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
