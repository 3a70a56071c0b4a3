/*
 * Turns the layout_numberrange_calliper_view layout into a holder of typed references. inflate
 * creates the views, then bind checks that a DoubleSliderSeekBar with ID seekBar exists below the
 * root and wraps the root and the seek bar together. The root must be a ConstraintLayout, or the
 * cast in bind throws ClassCastException.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget.DoubleSliderSeekBar;
import com.ixrenix.quarora.widget_master.R;

public final class LayoutNumberrangeCalliperViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DoubleSliderSeekBar seekBar;

  private LayoutNumberrangeCalliperViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull DoubleSliderSeekBar seekBar) {
    this.rootView = rootView;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNumberrangeCalliperViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNumberrangeCalliperViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for it. Passing false makes
    // inflate return the layout's own root rather than the parent, so bind always receives the
    // right view. Attaching is then done by hand below.
    View root = inflater.inflate(R.layout.layout_numberrange_calliper_view, parent, false);
    // Passing true with a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNumberrangeCalliperViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.seekBar;
      DoubleSliderSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      return new LayoutNumberrangeCalliperViewBinding((ConstraintLayout) rootView, seekBar);
    }
    // Reached only when the seek bar is absent. The int ID is turned into its full resource name
    // so the message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
