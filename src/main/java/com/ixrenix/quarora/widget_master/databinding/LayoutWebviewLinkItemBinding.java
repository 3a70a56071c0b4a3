/*
 * Wraps the layout_webview_link_item layout, a ConstraintLayout root holding one required
 * TextView, tvLink. Both inflate overloads inflate the view detached, attach it on request, and
 * delegate to bind, which finds tvLink and throws a NullPointerException naming its id when it is
 * absent.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class LayoutWebviewLinkItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvLink;

  private LayoutWebviewLinkItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvLink) {
    this.rootView = rootView;
    this.tvLink = tvLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebviewLinkItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebviewLinkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout params here; the attach happens explicitly below, and
    // attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.layout_webview_link_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebviewLinkItemBinding bind(@NonNull View rootView) {
    // The required child is looked up; its id is reported if missing.
    int id;
    // With a single child, the labeled block has just one exit: the break skips the return and
    // falls to the throw with id set to tv_link.
    missingId: {
      TextView tvLink = ViewBindings.findChildViewById(rootView, R.id.tv_link);
      if (tvLink == null) {
        id = R.id.tv_link;
        break missingId;
      }
      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new LayoutWebviewLinkItemBinding((ConstraintLayout) rootView, tvLink);
    }
    // The message holds the resource name of the missing id, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
