/*
 * Wraps the item_receipt_channel layout so callers reach its RelativeLayout root, the ImageView
 * img_check and the TextView tv_channel through typed fields instead of repeated id lookups.
 * Either inflate overload builds the view tree and hands it to bind. bind resolves both children
 * once and returns a holder whose references never change. bind can also be called directly on a
 * tree that was inflated elsewhere.
 */
package com.ixrenix.apaas.vm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.vm.R;

public final class ItemReceiptChannelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgCheck;

  @NonNull
  public final TextView tvChannel;

  private ItemReceiptChannelBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgCheck,
      @NonNull TextView tvChannel) {
    this.rootView = rootView;
    this.imgCheck = imgCheck;
    this.tvChannel = tvChannel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReceiptChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReceiptChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets its layout params from it, and attaching is
    // always left to the next step. With attachToParent true, parent must be non-null, or addView
    // throws.
    View root = inflater.inflate(R.layout.item_receipt_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReceiptChannelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.img_check;
      ImageView imgCheck = ViewBindings.findChildViewById(rootView, id);
      if (imgCheck == null) {
        break missingId;
      }

      id = R.id.tv_channel;
      TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvChannel == null) {
        break missingId;
      }

      return new ItemReceiptChannelBinding((RelativeLayout) rootView, imgCheck, tvChannel);
    }
    // id still holds the lookup that failed, so the message names the first missing view.
    // img_check is checked before tv_channel, so if both are missing, img_check is the one
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
