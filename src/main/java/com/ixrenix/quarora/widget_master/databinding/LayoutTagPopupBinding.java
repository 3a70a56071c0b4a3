/*
 * Wraps layout_tag_popup, a LinearLayout holding a single TextView tv_tip_show, so callers reach
 * the text view without their own lookup. inflate creates the views, and bind checks the one child
 * before building the holder.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class LayoutTagPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTipShow;

  private LayoutTagPopupBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTipShow) {
    this.rootView = rootView;
    this.tvTipShow = tvTipShow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTagPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTagPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while false keeps the returned view as the layout root.
    // addView attaches it only on request, and a null parent with true fails there.
    View root = inflater.inflate(R.layout.layout_tag_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTagPopupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_tip_show;
      TextView tvTipShow = ViewBindings.findChildViewById(rootView, id);
      if (tvTipShow == null) {
        break missingId;
      }

      return new LayoutTagPopupBinding((LinearLayout) rootView, tvTipShow);
    }
    // Only a missing tv_tip_show leads here. Its ID is converted to the resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
