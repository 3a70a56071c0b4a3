/*
 * Exposes the views of the item_group_content layout: an ImageView and two TextViews under a
 * RelativeLayout root. The static inflate overloads create the tree and delegate to bind. bind
 * resolves imageView4, tv_visit_content and tv_visit_time in that order and constructs the binding
 * only when all three exist; otherwise it throws an exception naming the absent id.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class ItemGroupContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView tvVisitContent;

  @NonNull
  public final TextView tvVisitTime;

  private ItemGroupContentBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView4,
      @NonNull TextView tvVisitContent, @NonNull TextView tvVisitTime) {
    this.rootView = rootView;
    this.imageView4 = imageView4;
    this.tvVisitContent = tvVisitContent;
    this.tvVisitTime = tvVisitTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the returned root is detached, and the caller
    // adds it to a container if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the inflater returns the RelativeLayout root itself; the attach, if
    // requested, is done by addView.
    View root = inflater.inflate(R.layout.item_group_content, parent, false);
    // A true attachToParent with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupContentBinding bind(@NonNull View rootView) {
    // Looks up each child view in turn; the first missing one is reported by its resource name.
    int id;
    // id is reassigned before each lookup, so after a break it names the view that was not found.
    // For example, a layout missing only tv_visit_time passes the first two checks and exits at
    // the third with id equal to R.id.tv_visit_time.
    missingId: {
      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.tv_visit_content;
      TextView tvVisitContent = ViewBindings.findChildViewById(rootView, id);
      if (tvVisitContent == null) {
        break missingId;
      }

      id = R.id.tv_visit_time;
      TextView tvVisitTime = ViewBindings.findChildViewById(rootView, id);
      if (tvVisitTime == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout.
      return new ItemGroupContentBinding((RelativeLayout) rootView, imageView4, tvVisitContent,
          tvVisitTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
