/*
 * Binds the group_list_view layout, whose FrameLayout root contains a SwipeRefreshLayout and a
 * RecyclerView. inflate produces the tree and calls bind, which checks both children in a fixed
 * order. Only a complete lookup reaches the private constructor, so callers get non-null
 * swipeLayout and visitGroupList fields.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class GroupListViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  @NonNull
  public final RecyclerView visitGroupList;

  private GroupListViewBinding(@NonNull FrameLayout rootView,
      @NonNull SwipeRefreshLayout swipeLayout, @NonNull RecyclerView visitGroupList) {
    this.rootView = rootView;
    this.swipeLayout = swipeLayout;
    this.visitGroupList = visitGroupList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams for the root; passing false keeps the returned view the
    // layout root, which bind expects.
    View root = inflater.inflate(R.layout.group_list_view, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupListViewBinding bind(@NonNull View rootView) {
    // Looks up each child view in turn; the first missing one is reported by its resource name.
    int id;
    // swipeLayout is checked before visit_group_list, so a layout lacking both reports the
    // swipeLayout id.
    missingId: {
      id = R.id.swipeLayout;
      SwipeRefreshLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.visit_group_list;
      // findChildViewById searches each child of rootView recursively, so the RecyclerView is
      // found at any depth below the root, for example nested inside the SwipeRefreshLayout.
      RecyclerView visitGroupList = ViewBindings.findChildViewById(rootView, id);
      if (visitGroupList == null) {
        break missingId;
      }

      // A FrameLayout root is required here; any other class throws ClassCastException.
      return new GroupListViewBinding((FrameLayout) rootView, swipeLayout, visitGroupList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException rather than an inflation error, and its message
    // carries the full resource name of the missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
