/*
 * Wraps the bottom_layout_view layout, whose RelativeLayout root is also exposed as
 * bottomLayoutRl, together with a BottomDynamicView and two TextViews. inflate creates the tree,
 * and bind resolves the three children in order. If one is missing, bind throws with the first
 * missing id's resource name.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.track.view.BottomDynamicView;
import com.ixrenix.quarora.widget_master.R;

public final class BottomLayoutViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView: bind assigns the root to it instead of looking it up.
   */
  @NonNull
  public final RelativeLayout bottomLayoutRl;

  @NonNull
  public final BottomDynamicView formTrackMapDynamicview;

  @NonNull
  public final TextView leftSlide;

  @NonNull
  public final TextView rightSlide;

  private BottomLayoutViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomLayoutRl, @NonNull BottomDynamicView formTrackMapDynamicview,
      @NonNull TextView leftSlide, @NonNull TextView rightSlide) {
    this.rootView = rootView;
    this.bottomLayoutRl = bottomLayoutRl;
    this.formTrackMapDynamicview = formTrackMapDynamicview;
    this.leftSlide = leftSlide;
    this.rightSlide = rightSlide;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomLayoutViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomLayoutViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_layout_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomLayoutViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken straight from the root rather than searched for; findChildViewById looks only below
      // the root, so it could not return the root itself.
      RelativeLayout bottomLayoutRl = (RelativeLayout) rootView;

      // Lookups go dynamic view, left slide, right slide. id always names the last one tried,
      // which is the one reported if the block is left early.
      id = R.id.form_track_map_dynamicview;
      BottomDynamicView formTrackMapDynamicview = ViewBindings.findChildViewById(rootView, id);
      if (formTrackMapDynamicview == null) {
        break missingId;
      }

      id = R.id.left_slide;
      TextView leftSlide = ViewBindings.findChildViewById(rootView, id);
      if (leftSlide == null) {
        break missingId;
      }

      id = R.id.right_slide;
      TextView rightSlide = ViewBindings.findChildViewById(rootView, id);
      if (rightSlide == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as bottomLayoutRl, after all three
      // child lookups have succeeded.
      return new BottomLayoutViewBinding((RelativeLayout) rootView, bottomLayoutRl,
          formTrackMapDynamicview, leftSlide, rightSlide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
