/*
 * Wraps the item_xt_chat_msg_oper layout, a ConstraintLayout with a single LinearLayout child, in
 * a typed holder. With only one required child, bind checks it directly and needs no labeled
 * block, but it keeps the same contract: throw a NullPointerException naming the id, or return a
 * holder whose field is non-null.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class ItemXtChatMsgOperBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only child this holder resolves; other views in the layout are reached through it or
   * through getRoot.
   */
  @NonNull
  public final LinearLayout layoutXtChatRecvMsg;

  private ItemXtChatMsgOperBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutXtChatRecvMsg) {
    this.rootView = rootView;
    this.layoutXtChatRecvMsg = layoutXtChatRecvMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemXtChatMsgOperBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the inflated root is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemXtChatMsgOperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root. The addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_xt_chat_msg_oper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemXtChatMsgOperBinding bind(@NonNull View rootView) {
    // There is one lookup, so the failure branch reuses id directly, without the break pattern the
    // other holders use.
    int id = R.id.layout_xt_chat_recv_msg;
    LinearLayout layoutXtChatRecvMsg = ViewBindings.findChildViewById(rootView, id);
    if (layoutXtChatRecvMsg == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the root is not a ConstraintLayout.
    return new ItemXtChatMsgOperBinding((ConstraintLayout) rootView, layoutXtChatRecvMsg);
  }
}
