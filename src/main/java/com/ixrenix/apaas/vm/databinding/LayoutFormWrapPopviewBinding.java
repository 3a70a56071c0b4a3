/*
 * Binds the layout_form_wrap_popview layout to typed fields for a LinearLayout root and seven
 * descendants. The descendants are two LinearLayouts, an ImageView, a Button, a FormDynamicView, a
 * TextView and a RelativeLayout. The ids and field types match LayoutFormPopviewBinding; only the
 * root type differs, so code using these fields works with either holder, but getRoot returns a
 * LinearLayout here. inflate builds the tree and delegates to bind, which resolves each child once
 * or fails on the first missing one.
 */
package com.ixrenix.apaas.vm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.vm.R;

public final class LayoutFormWrapPopviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout closeLayout;

  @NonNull
  public final ImageView popviewClose;

  @NonNull
  public final Button popviewConfirm;

  @NonNull
  public final LinearLayout popviewConfirmLayout;

  @NonNull
  public final FormDynamicView popviewContent;

  @NonNull
  public final TextView popviewTitle;

  @NonNull
  public final RelativeLayout popviewTitlelayout;

  private LayoutFormWrapPopviewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout closeLayout, @NonNull ImageView popviewClose,
      @NonNull Button popviewConfirm, @NonNull LinearLayout popviewConfirmLayout,
      @NonNull FormDynamicView popviewContent, @NonNull TextView popviewTitle,
      @NonNull RelativeLayout popviewTitlelayout) {
    this.rootView = rootView;
    this.closeLayout = closeLayout;
    this.popviewClose = popviewClose;
    this.popviewConfirm = popviewConfirm;
    this.popviewConfirmLayout = popviewConfirmLayout;
    this.popviewContent = popviewContent;
    this.popviewTitle = popviewTitle;
    this.popviewTitlelayout = popviewTitlelayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFormWrapPopviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout params are dropped and the view is left unattached for
    // the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFormWrapPopviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so bind always receives the inflated root itself. Attaching
    // happens afterwards through addView, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.layout_form_wrap_popview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFormWrapPopviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Assigning id before every lookup is what lets the single exception after this block name the
    // exact view that broke the chain. For example, a layout lacking only popview_confirm exits at
    // the third check, with id equal to R.id.popview_confirm.
    missingId: {
      id = R.id.close_layout;
      LinearLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = R.id.popview_close;
      ImageView popviewClose = ViewBindings.findChildViewById(rootView, id);
      if (popviewClose == null) {
        break missingId;
      }

      id = R.id.popview_confirm;
      Button popviewConfirm = ViewBindings.findChildViewById(rootView, id);
      if (popviewConfirm == null) {
        break missingId;
      }

      id = R.id.popview_confirmLayout;
      LinearLayout popviewConfirmLayout = ViewBindings.findChildViewById(rootView, id);
      if (popviewConfirmLayout == null) {
        break missingId;
      }

      id = R.id.popview_content;
      FormDynamicView popviewContent = ViewBindings.findChildViewById(rootView, id);
      if (popviewContent == null) {
        break missingId;
      }

      id = R.id.popview_title;
      TextView popviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (popviewTitle == null) {
        break missingId;
      }

      id = R.id.popview_titlelayout;
      RelativeLayout popviewTitlelayout = ViewBindings.findChildViewById(rootView, id);
      if (popviewTitlelayout == null) {
        break missingId;
      }

      // The root must really be a LinearLayout, or this cast throws ClassCastException after all
      // seven lookups have already succeeded.
      return new LayoutFormWrapPopviewBinding((LinearLayout) rootView, closeLayout, popviewClose,
          popviewConfirm, popviewConfirmLayout, popviewContent, popviewTitle, popviewTitlelayout);
    }
    // Only reached through a break, so id is always one of the seven ids above and never left
    // unassigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
