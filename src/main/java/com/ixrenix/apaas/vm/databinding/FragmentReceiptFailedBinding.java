/*
 * Wraps the fragment_receipt_failed layout in one object whose public final fields give typed
 * access to twelve views under a ConstraintLayout root. Callers either inflate the layout with one
 * of the two inflate methods or pass an existing view tree to bind, and both inflate paths end in
 * bind. bind looks up each view by ID in a fixed order and throws on the first one it cannot find,
 * so any binding it returns has every field filled. The private constructor sets each field once,
 * and nothing here changes them afterwards.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.vm.R;

public final class FragmentReceiptFailedBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. bind casts the passed view to ConstraintLayout,
   * so a root of another type causes a ClassCastException and no binding is built.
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
  public final RelativeLayout failedBtnContainer;

  @NonNull
  public final ImageView imgQrcode;

  @NonNull
  public final ImageView imgWaiting;

  @NonNull
  public final RelativeLayout imgWaitingContainer;

  @NonNull
  public final RelativeLayout qrcodeContainer;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvCompany;

  @NonNull
  public final TextView tvWaiting;

  private FragmentReceiptFailedBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout amountLayout, @NonNull RelativeLayout amountQrcodeLayout,
      @NonNull Button btnHandleException, @NonNull Button btnRetry,
      @NonNull RelativeLayout failedBtnContainer, @NonNull ImageView imgQrcode,
      @NonNull ImageView imgWaiting, @NonNull RelativeLayout imgWaitingContainer,
      @NonNull RelativeLayout qrcodeContainer, @NonNull TextView tvAmount,
      @NonNull TextView tvCompany, @NonNull TextView tvWaiting) {
    this.rootView = rootView;
    this.amountLayout = amountLayout;
    this.amountQrcodeLayout = amountQrcodeLayout;
    this.btnHandleException = btnHandleException;
    this.btnRetry = btnRetry;
    this.failedBtnContainer = failedBtnContainer;
    this.imgQrcode = imgQrcode;
    this.imgWaiting = imgWaiting;
    this.imgWaitingContainer = imgWaitingContainer;
    this.qrcodeContainer = qrcodeContainer;
    this.tvAmount = tvAmount;
    this.tvCompany = tvCompany;
    this.tvWaiting = tvWaiting;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReceiptFailedBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the inflated root gets no layout parameters from a
    // parent and is not added to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReceiptFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout parameters. Attaching
    // is done by hand below because inflate returns the parent, not the layout root, when it
    // attaches, and bind needs the layout root.
    View root = inflater.inflate(R.layout.fragment_receipt_failed, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReceiptFailedBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID of the lookup
    // that returned null.
    int id;
    // Each step assigns id before it searches and leaves this block on a null result, which skips
    // the return. Later lookups are not tried, so only the first missing ID in this order is
    // reported.
    missingId: {
      id = R.id.amountLayout;
      // ViewBindings.findChildViewById calls findViewById on each child of rootView, so the root's
      // own ID is never matched. It returns null when no child subtree has the ID or rootView is
      // not a ViewGroup.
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

      id = R.id.tv_waiting;
      TextView tvWaiting = ViewBindings.findChildViewById(rootView, id);
      if (tvWaiting == null) {
        break missingId;
      }

      return new FragmentReceiptFailedBinding((ConstraintLayout) rootView, amountLayout,
          amountQrcodeLayout, btnHandleException, btnRetry, failedBtnContainer, imgQrcode,
          imgWaiting, imgWaitingContainer, qrcodeContainer, tvAmount, tvCompany, tvWaiting);
    }
    // For example, if btn_retry is absent, id still holds R.id.btn_retry here, and getResourceName
    // turns it into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a layout that lacks a required view when bind is called, instead of leaving a null
    // field to fail at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
