/*
 * Wraps the fragment_receipt_scan layout in one object with thirteen public final view fields, one
 * of them a ZXingView. bind finds twelve of them by ID in a fixed order and takes
 * receiptScanFragment as the root itself. The inflate methods create the tree and pass its root to
 * bind, and bind throws on the first ID it cannot find. Every field of a returned binding is
 * therefore non-null, and none of them is reassigned.
 */
package com.ixrenix.apaas.vm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixrenix.apaas.vm.scene.receipt.utils.zxing.ZXingView;

public final class FragmentReceiptScanBinding implements ViewBinding {
  /**
   * Returned by getRoot, and the same object as receiptScanFragment.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout amountLayout;

  @NonNull
  public final RelativeLayout amountQrcodeLayout;

  @NonNull
  public final TextView flashLightTv;

  @NonNull
  public final ImageView imgQrcode;

  @NonNull
  public final ImageView imgWaiting;

  @NonNull
  public final RelativeLayout imgWaitingContainer;

  @NonNull
  public final RelativeLayout qrcodeContainer;

  /**
   * Not a separate child: bind passes the cast root here, so this equals getRoot().
   */
  @NonNull
  public final ConstraintLayout receiptScanFragment;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvCompany;

  @NonNull
  public final TextView tvWaiting;

  @NonNull
  public final ConstraintLayout zxingLayout;

  /**
   * Typed as the custom ZXingView. This class only stores the reference and calls nothing on it.
   */
  @NonNull
  public final ZXingView zxingview;

  /**
   * Private, so a binding comes only from bind, which checks every lookup first.
   */
  private FragmentReceiptScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout amountLayout, @NonNull RelativeLayout amountQrcodeLayout,
      @NonNull TextView flashLightTv, @NonNull ImageView imgQrcode, @NonNull ImageView imgWaiting,
      @NonNull RelativeLayout imgWaitingContainer, @NonNull RelativeLayout qrcodeContainer,
      @NonNull ConstraintLayout receiptScanFragment, @NonNull TextView tvAmount,
      @NonNull TextView tvCompany, @NonNull TextView tvWaiting,
      @NonNull ConstraintLayout zxingLayout, @NonNull ZXingView zxingview) {
    this.rootView = rootView;
    this.amountLayout = amountLayout;
    this.amountQrcodeLayout = amountQrcodeLayout;
    this.flashLightTv = flashLightTv;
    this.imgQrcode = imgQrcode;
    this.imgWaiting = imgWaiting;
    this.imgWaitingContainer = imgWaitingContainer;
    this.qrcodeContainer = qrcodeContainer;
    this.receiptScanFragment = receiptScanFragment;
    this.tvAmount = tvAmount;
    this.tvCompany = tvCompany;
    this.tvWaiting = tvWaiting;
    this.zxingLayout = zxingLayout;
    this.zxingview = zxingview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReceiptScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is left detached and gets no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReceiptScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached by inflate itself, so the returned view is the layout root that
    // bind expects. Attaching, when asked for, happens just below.
    View root = inflater.inflate(R.layout.fragment_receipt_scan, parent, false);
    // This needs a non-null parent, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReceiptScanBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id and then searches. On a null result control jumps past the
    // return to the error code, so the first missing ID in this order is the one reported.
    missingId: {
      id = R.id.amountLayout;
      LinearLayout amountLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountLayout == null) {
        break missingId;
      }

      id = R.id.amountQrcodeLayout;
      RelativeLayout amountQrcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountQrcodeLayout == null) {
        break missingId;
      }

      id = R.id.flashLightTv;
      TextView flashLightTv = ViewBindings.findChildViewById(rootView, id);
      if (flashLightTv == null) {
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

      // Cast rather than searched, because the child search never returns rootView itself. A root
      // of another type throws ClassCastException at this point.
      ConstraintLayout receiptScanFragment = (ConstraintLayout) rootView;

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

      id = R.id.zxingLayout;
      ConstraintLayout zxingLayout = ViewBindings.findChildViewById(rootView, id);
      if (zxingLayout == null) {
        break missingId;
      }

      id = R.id.zxingview;
      // findChildViewById returns its result under the declared type. If the view with this ID is
      // not a ZXingView, the assignment throws ClassCastException rather than returning null.
      ZXingView zxingview = ViewBindings.findChildViewById(rootView, id);
      if (zxingview == null) {
        break missingId;
      }

      return new FragmentReceiptScanBinding((ConstraintLayout) rootView, amountLayout,
          amountQrcodeLayout, flashLightTv, imgQrcode, imgWaiting, imgWaitingContainer,
          qrcodeContainer, receiptScanFragment, tvAmount, tvCompany, tvWaiting, zxingLayout,
          zxingview);
    }
    // For example, if zxingview is missing, id still holds R.id.zxingview, and getResourceName
    // gives its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view when bind is called, instead of leaving a null field to fail at
    // first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
