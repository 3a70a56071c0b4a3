/*
 * Binds the layout_webview_content_item layout, whose LinearLayout root is also the only exposed
 * view, so bind does no child lookup at all and only checks and casts the root. Both inflate
 * overloads inflate the view detached, attach it on request, and delegate to bind.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixrenix.quarora.widget_master.R;

public final class LayoutWebviewContentItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llContent;

  private LayoutWebviewContentItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llContent) {
    this.rootView = rootView;
    this.llContent = llContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebviewContentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebviewContentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_webview_content_item, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebviewContentItemBinding bind(@NonNull View rootView) {
    // The annotation does not stop Java callers from passing null, so the argument is checked here
    // and the message names it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // llContent is the very same object as the root, so getRoot() and llContent always refer to
    // one view, and changes through either show in both.
    LinearLayout llContent = (LinearLayout) rootView;

    return new LayoutWebviewContentItemBinding((LinearLayout) rootView, llContent);
  }
}
