/*
 * Wraps the activity_cascade_struct layout. The inflate overloads build the view tree and pass its
 * root to bind. bind finds the required RecyclerView below the root and keeps both in final
 * fields.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class ActivityCascadeStructBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView cascadeRecyclerview;

  private ActivityCascadeStructBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView cascadeRecyclerview) {
    this.rootView = rootView;
    this.cascadeRecyclerview = cascadeRecyclerview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCascadeStructBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCascadeStructBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView puts attachment under this method's own flag,
    // so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_cascade_struct, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCascadeStructBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores id before its lookup, so breaking out leaves id on the missing view, which
    // the code below the block names in the exception.
    missingId: {
      id = R.id.cascade_recyclerview;
      RecyclerView cascadeRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (cascadeRecyclerview == null) {
        break missingId;
      }

      // The cast holds only if the layout's root is a LinearLayout.
      return new ActivityCascadeStructBinding((LinearLayout) rootView, cascadeRecyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
