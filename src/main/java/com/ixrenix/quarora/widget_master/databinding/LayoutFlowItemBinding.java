/*
 * Wraps a layout whose root is itself the single Button, so the root and btnTag fields refer to
 * the same view. bind does no child lookup; it only checks for null and casts.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixrenix.quarora.widget_master.R;

public final class LayoutFlowItemBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button btnTag;

  private LayoutFlowItemBinding(@NonNull Button rootView, @NonNull Button btnTag) {
    this.rootView = rootView;
    this.btnTag = btnTag;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFlowItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFlowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_flow_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFlowItemBinding bind(@NonNull View rootView) {
    // Explicit check despite the annotation: a null root fails here with the message rootView
    // rather than later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a Button; any other view type raises ClassCastException.
    Button btnTag = (Button) rootView;

    return new LayoutFlowItemBinding((Button) rootView, btnTag);
  }
}
