/*
 * Wraps the item_xt_chat_msg layout, a ConstraintLayout with an avatar image and two message
 * labels, in a typed holder. Both labels are resolved and kept, so an instance holds both the sent
 * and the received label at once. inflate builds the tree and bind checks three ids in order,
 * throwing a NullPointerException that names the first one missing.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class ItemXtChatMsgBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every child field, this is final and set only by the private constructor through bind.
   */
  @NonNull
  public final ImageView icAiAvatar;

  @NonNull
  public final TextView tvXtChatRecvMsg;

  @NonNull
  public final TextView tvXtChatSendMsg;

  private ItemXtChatMsgBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icAiAvatar,
      @NonNull TextView tvXtChatRecvMsg, @NonNull TextView tvXtChatSendMsg) {
    this.rootView = rootView;
    this.icAiAvatar = icAiAvatar;
    this.tvXtChatRecvMsg = tvXtChatRecvMsg;
    this.tvXtChatSendMsg = tvXtChatSendMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemXtChatMsgBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with a null parent; use the other overload to get layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemXtChatMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the layout root, not the parent, comes back for bind.
    // Attaching then happens through addView, which fails if parent is null.
    View root = inflater.inflate(R.layout.item_xt_chat_msg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemXtChatMsgBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported below.
    int id;
    // Checks avatar, then received label, then sent label. A break keeps id at the failing
    // resource for the message below.
    missingId: {
      id = R.id.ic_ai_avatar;
      ImageView icAiAvatar = ViewBindings.findChildViewById(rootView, id);
      if (icAiAvatar == null) {
        break missingId;
      }

      id = R.id.tv_xt_chat_recv_msg;
      TextView tvXtChatRecvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvXtChatRecvMsg == null) {
        break missingId;
      }

      id = R.id.tv_xt_chat_send_msg;
      TextView tvXtChatSendMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvXtChatSendMsg == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; the cast is not checked first.
      return new ItemXtChatMsgBinding((ConstraintLayout) rootView, icAiAvatar, tvXtChatRecvMsg,
          tvXtChatSendMsg);
    }
    // For a missing sent label the message ends in ":id/tv_xt_chat_send_msg".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
