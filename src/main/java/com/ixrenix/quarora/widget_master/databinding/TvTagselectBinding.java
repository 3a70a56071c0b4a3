/*
 * Wraps the tv_tagselect layout, whose entire content is one TextView root, so there are no
 * children to look up and bind only checks and casts the root.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixrenix.quarora.widget_master.R;

public final class TvTagselectBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private TvTagselectBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TvTagselectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TvTagselectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout params; attaching is explicit below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.tv_tagselect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TvTagselectBinding bind(@NonNull View rootView) {
    // Checked explicitly because the annotation does not stop Java callers from passing null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires the root to be a TextView; any other view type throws ClassCastException.
    return new TvTagselectBinding((TextView) rootView);
  }
}
