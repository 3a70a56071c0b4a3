/*
 * Wraps the fragment_receipt_success layout in one object whose ten public final fields give typed
 * access to its views under a ConstraintLayout root. Unlike the other receipt layouts, it has a
 * single btnSuccess inside successBtnContainer and no waiting text view. Both inflate paths end in
 * bind, which looks up every view by ID in a fixed order and throws on the first missing one. A
 * binding that exists has every field set.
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

public final class FragmentReceiptSuccessBinding implements ViewBinding {
  /**
   * Private, and reachable only through getRoot. It is set from the view given to bind, after a
   * cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout amountLayout;

  @NonNull
  public final RelativeLayout amountQrcodeLayout;

  @NonNull
  public final Button btnSuccess;

  @NonNull
  public final ImageView imgQrcode;

  @NonNull
  public final ImageView imgWaiting;

  @NonNull
  public final RelativeLayout imgWaitingContainer;

  @NonNull
  public final RelativeLayout qrcodeContainer;

  @NonNull
  public final RelativeLayout successBtnContainer;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvCompany;

  /**
   * Called only from bind, with all ten views already found.
   */
  private FragmentReceiptSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout amountLayout, @NonNull RelativeLayout amountQrcodeLayout,
      @NonNull Button btnSuccess, @NonNull ImageView imgQrcode, @NonNull ImageView imgWaiting,
      @NonNull RelativeLayout imgWaitingContainer, @NonNull RelativeLayout qrcodeContainer,
      @NonNull RelativeLayout successBtnContainer, @NonNull TextView tvAmount,
      @NonNull TextView tvCompany) {
    this.rootView = rootView;
    this.amountLayout = amountLayout;
    this.amountQrcodeLayout = amountQrcodeLayout;
    this.btnSuccess = btnSuccess;
    this.imgQrcode = imgQrcode;
    this.imgWaiting = imgWaiting;
    this.imgWaitingContainer = imgWaitingContainer;
    this.qrcodeContainer = qrcodeContainer;
    this.successBtnContainer = successBtnContainer;
    this.tvAmount = tvAmount;
    this.tvCompany = tvCompany;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReceiptSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and leaves the root detached, so the caller must add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReceiptSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate does no attaching here because, when it attaches, it returns the parent instead of
    // the layout root. The manual addView below keeps bind working on the layout root.
    View root = inflater.inflate(R.layout.fragment_receipt_success, parent, false);
    // A true flag with a null parent fails at addView, so attaching requires a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReceiptSuccessBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out here with id still set to the ID searched for. The lookups after it
    // do not run.
    missingId: {
      id = R.id.amountLayout;
      // The search runs through the children of rootView and their subtrees. It returns null if
      // the ID is absent or if rootView has no children to search.
      LinearLayout amountLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountLayout == null) {
        break missingId;
      }

      id = R.id.amountQrcodeLayout;
      RelativeLayout amountQrcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountQrcodeLayout == null) {
        break missingId;
      }

      id = R.id.btn_success;
      Button btnSuccess = ViewBindings.findChildViewById(rootView, id);
      if (btnSuccess == null) {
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

      id = R.id.success_btn_container;
      RelativeLayout successBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (successBtnContainer == null) {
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

      // The cast to ConstraintLayout happens only here, after all lookups succeed, so a wrongly
      // typed root throws ClassCastException at this point.
      return new FragmentReceiptSuccessBinding((ConstraintLayout) rootView, amountLayout,
          amountQrcodeLayout, btnSuccess, imgQrcode, imgWaiting, imgWaitingContainer,
          qrcodeContainer, successBtnContainer, tvAmount, tvCompany);
    }
    // For example, if btn_success is missing, id still holds R.id.btn_success, and getResourceName
    // gives its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
