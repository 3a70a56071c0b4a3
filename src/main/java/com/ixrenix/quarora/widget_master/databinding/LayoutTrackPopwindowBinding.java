/*
 * Binds layout_track_popwindow, a LinearLayout root holding a FormDynamicView, to typed fields.
 * bind requires only the FormDynamicView to be found by ID. The LinearLayout field is the root
 * itself, so getRoot and formTrackMapLayout return the same object.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.quarora.widget_master.R;

public final class LayoutTrackPopwindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FormDynamicView formTrackMapDynamicview;

  @NonNull
  public final LinearLayout formTrackMapLayout;

  private LayoutTrackPopwindowBinding(@NonNull LinearLayout rootView,
      @NonNull FormDynamicView formTrackMapDynamicview,
      @NonNull LinearLayout formTrackMapLayout) {
    this.rootView = rootView;
    this.formTrackMapDynamicview = formTrackMapDynamicview;
    this.formTrackMapLayout = formTrackMapLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTrackPopwindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTrackPopwindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false yields parent-sized layout params but returns the layout root.
    // addView attaches it only if requested, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_track_popwindow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTrackPopwindowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.form_track_map_dynamicview;
      FormDynamicView formTrackMapDynamicview = ViewBindings.findChildViewById(rootView, id);
      if (formTrackMapDynamicview == null) {
        break missingId;
      }

      // formTrackMapLayout comes from a cast of the root rather than a lookup, because the child
      // search does not reach the root itself. A root of another type throws ClassCastException
      // here.
      LinearLayout formTrackMapLayout = (LinearLayout) rootView;

      return new LayoutTrackPopwindowBinding((LinearLayout) rootView, formTrackMapDynamicview,
          formTrackMapLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
