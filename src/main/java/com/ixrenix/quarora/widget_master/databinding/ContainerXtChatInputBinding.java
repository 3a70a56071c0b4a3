/*
 * Wraps the container_xt_chat_input layout under a ConstraintLayout root, exposing two ImageViews,
 * a Button and a FrameLayout. inflate builds the tree, and bind finds the four children under the
 * root in declaration order. bind builds the binding only when every child is present; otherwise
 * it throws with the resource name of the first missing id.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class ContainerXtChatInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icXtChatAdd;

  @NonNull
  public final ImageView icXtChatCamera;

  /**
   * A Button, unlike the two ImageView fields with the same ic_ prefix. findChildViewById returns
   * it through a generic cast, so the view in the layout must really be a Button.
   */
  @NonNull
  public final Button icXtChatSend;

  @NonNull
  public final FrameLayout layoutAddArea;

  private ContainerXtChatInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icXtChatAdd, @NonNull ImageView icXtChatCamera,
      @NonNull Button icXtChatSend, @NonNull FrameLayout layoutAddArea) {
    this.rootView = rootView;
    this.icXtChatAdd = icXtChatAdd;
    this.icXtChatCamera = icXtChatCamera;
    this.icXtChatSend = icXtChatSend;
    this.layoutAddArea = layoutAddArea;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContainerXtChatInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContainerXtChatInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the flag below decides whether parent gets the root, and parent must be
    // non-null when the flag is true.
    View root = inflater.inflate(R.layout.container_xt_chat_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContainerXtChatInputBinding bind(@NonNull View rootView) {
    int id;
    // Each assignment to id precedes its lookup, so on a break id is the first absent view of add,
    // camera, send and add area.
    missingId: {
      id = R.id.ic_xt_chat_add;
      ImageView icXtChatAdd = ViewBindings.findChildViewById(rootView, id);
      if (icXtChatAdd == null) {
        break missingId;
      }

      id = R.id.ic_xt_chat_camera;
      ImageView icXtChatCamera = ViewBindings.findChildViewById(rootView, id);
      if (icXtChatCamera == null) {
        break missingId;
      }

      id = R.id.ic_xt_chat_send;
      Button icXtChatSend = ViewBindings.findChildViewById(rootView, id);
      if (icXtChatSend == null) {
        break missingId;
      }

      id = R.id.layout_add_area;
      FrameLayout layoutAddArea = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddArea == null) {
        break missingId;
      }

      return new ContainerXtChatInputBinding((ConstraintLayout) rootView, icXtChatAdd,
          icXtChatCamera, icXtChatSend, layoutAddArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
