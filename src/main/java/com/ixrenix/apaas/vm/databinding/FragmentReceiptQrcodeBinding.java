/*
 * Wraps the fragment_receipt_qrcode layout in one object with eighteen public final view fields
 * under a ConstraintLayout root. bind fills seventeen of them by ID lookup in a fixed order. The
 * eighteenth, receiptQrcodeFragment, is the root itself, so it is not looked up. Both inflate
 * methods build the tree and then go through bind, which throws on the first missing view. A
 * returned binding therefore never has a null field, and its fields keep the same views for its
 * whole life.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.vm.R;

public final class FragmentReceiptQrcodeBinding implements ViewBinding {
  /**
   * Private, and returned by getRoot. It holds the same object as receiptQrcodeFragment, since
   * bind passes the one cast rootView for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout amountLayout;

  @NonNull
  public final RelativeLayout amountQrcodeLayout;

  @NonNull
  public final Button btnHandleException;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final RelativeLayout channelSelectLayout;

  @NonNull
  public final RelativeLayout failedBtnContainer;

  @NonNull
  public final ImageView imgQrcode;

  @NonNull
  public final ImageView imgWaiting;

  @NonNull
  public final RelativeLayout imgWaitingContainer;

  @NonNull
  public final RelativeLayout qrcodeContainer;

  /**
   * Public handle on the root view. It is identical to what getRoot returns, so changes made
   * through either one affect the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout receiptQrcodeFragment;

  @NonNull
  public final RelativeLayout rlMoreChannel;

  /**
   * Only the reference is held here. Nothing in this class sets an adapter or a layout manager on
   * it.
   */
  @NonNull
  public final RecyclerView rvChannels;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvCompany;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvSelectChannel;

  @NonNull
  public final TextView tvWaiting;

  /**
   * Takes every view already resolved. Only bind calls this, after all seventeen lookups have
   * succeeded.
   */
  private FragmentReceiptQrcodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout amountLayout, @NonNull RelativeLayout amountQrcodeLayout,
      @NonNull Button btnHandleException, @NonNull Button btnRetry,
      @NonNull RelativeLayout channelSelectLayout, @NonNull RelativeLayout failedBtnContainer,
      @NonNull ImageView imgQrcode, @NonNull ImageView imgWaiting,
      @NonNull RelativeLayout imgWaitingContainer, @NonNull RelativeLayout qrcodeContainer,
      @NonNull ConstraintLayout receiptQrcodeFragment, @NonNull RelativeLayout rlMoreChannel,
      @NonNull RecyclerView rvChannels, @NonNull TextView tvAmount, @NonNull TextView tvCompany,
      @NonNull TextView tvDescription, @NonNull TextView tvSelectChannel,
      @NonNull TextView tvWaiting) {
    this.rootView = rootView;
    this.amountLayout = amountLayout;
    this.amountQrcodeLayout = amountQrcodeLayout;
    this.btnHandleException = btnHandleException;
    this.btnRetry = btnRetry;
    this.channelSelectLayout = channelSelectLayout;
    this.failedBtnContainer = failedBtnContainer;
    this.imgQrcode = imgQrcode;
    this.imgWaiting = imgWaiting;
    this.imgWaitingContainer = imgWaitingContainer;
    this.qrcodeContainer = qrcodeContainer;
    this.receiptQrcodeFragment = receiptQrcodeFragment;
    this.rlMoreChannel = rlMoreChannel;
    this.rvChannels = rvChannels;
    this.tvAmount = tvAmount;
    this.tvCompany = tvCompany;
    this.tvDescription = tvDescription;
    this.tvSelectChannel = tvSelectChannel;
    this.tvWaiting = tvWaiting;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReceiptQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout parameters and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReceiptQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching is wanted. With true, inflate would
    // return the parent, and bind would then search the wrong tree and cast the parent to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_receipt_qrcode, parent, false);
    // A true attachToParent with a null parent fails at addView, so callers who attach must supply
    // a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReceiptQrcodeBinding bind(@NonNull View rootView) {
    // Keeps the ID of the lookup in progress, so the code after the block knows which view was
    // missing.
    int id;
    // A null result from any lookup breaks to the end of this block. Views found before it are
    // dropped, and the rest are not searched.
    missingId: {
      id = R.id.amountLayout;
      // The search covers the children of rootView and their subtrees, not rootView itself. That
      // is why the root is handled by a cast below rather than by a lookup.
      LinearLayout amountLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountLayout == null) {
        break missingId;
      }

      id = R.id.amountQrcodeLayout;
      RelativeLayout amountQrcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountQrcodeLayout == null) {
        break missingId;
      }

      id = R.id.btn_handle_exception;
      Button btnHandleException = ViewBindings.findChildViewById(rootView, id);
      if (btnHandleException == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.channelSelectLayout;
      RelativeLayout channelSelectLayout = ViewBindings.findChildViewById(rootView, id);
      if (channelSelectLayout == null) {
        break missingId;
      }

      id = R.id.failed_btn_container;
      RelativeLayout failedBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (failedBtnContainer == null) {
        break missingId;
      }

      id = R.id.img_qrcode;
      ImageView imgQrcode = ViewBindings.findChildViewById(rootView, id);
      if (imgQrcode == null) {
        break missingId;
      }

      id = R.id.img_waiting;
      ImageView imgWaiting = ViewBindings.findChildViewById(rootView, id);
      if (imgWaiting == null) {
        break missingId;
      }

      id = R.id.img_waiting_container;
      RelativeLayout imgWaitingContainer = ViewBindings.findChildViewById(rootView, id);
      if (imgWaitingContainer == null) {
        break missingId;
      }

      id = R.id.qrcode_container;
      RelativeLayout qrcodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeContainer == null) {
        break missingId;
      }

      // The root is used directly because findChildViewById never matches rootView itself. A root
      // that is not a ConstraintLayout throws ClassCastException here, partway through the
      // lookups.
      ConstraintLayout receiptQrcodeFragment = (ConstraintLayout) rootView;

      id = R.id.rl_moreChannel;
      RelativeLayout rlMoreChannel = ViewBindings.findChildViewById(rootView, id);
      if (rlMoreChannel == null) {
        break missingId;
      }

      id = R.id.rv_channels;
      RecyclerView rvChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvChannels == null) {
        break missingId;
      }

      id = R.id.tv_amount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tv_company;
      TextView tvCompany = ViewBindings.findChildViewById(rootView, id);
      if (tvCompany == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_select_channel;
      TextView tvSelectChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectChannel == null) {
        break missingId;
      }

      id = R.id.tv_waiting;
      TextView tvWaiting = ViewBindings.findChildViewById(rootView, id);
      if (tvWaiting == null) {
        break missingId;
      }

      // This is reached only when all seventeen lookups succeed. The cast root is passed twice, as
      // rootView and as receiptQrcodeFragment.
      return new FragmentReceiptQrcodeBinding((ConstraintLayout) rootView, amountLayout,
          amountQrcodeLayout, btnHandleException, btnRetry, channelSelectLayout, failedBtnContainer,
          imgQrcode, imgWaiting, imgWaitingContainer, qrcodeContainer, receiptQrcodeFragment,
          rlMoreChannel, rvChannels, tvAmount, tvCompany, tvDescription, tvSelectChannel, tvWaiting);
    }
    // For example, if rv_channels is missing, id still holds R.id.rv_channels, and the message
    // names that resource in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view when bind is called, instead of leaving a null field to fail at
    // first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
