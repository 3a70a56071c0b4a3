/*
 * Binds the layout_receipt_scan_menu layout, whose only bound view is its LinearLayout root. The
 * root is reachable through getRoot and through the layoutChangeQrcode field. Since no child ids
 * are involved, bind reduces to a null check and a cast, and the inflate overloads only create the
 * tree and optionally attach it first.
 */
package com.ixrenix.apaas.vm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixrenix.apaas.vm.R;

public final class LayoutReceiptScanMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutChangeQrcode;

  private LayoutReceiptScanMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutChangeQrcode) {
    this.rootView = rootView;
    this.layoutChangeQrcode = layoutChangeQrcode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReceiptScanMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout params are ignored and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReceiptScanMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_receipt_scan_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReceiptScanMenuBinding bind(@NonNull View rootView) {
    // Annotations do not stop a null at runtime, so this check turns a null argument into an
    // immediate NullPointerException with message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the layoutChangeQrcode view, so no lookup is needed; a root of any other type
    // throws ClassCastException.
    LinearLayout layoutChangeQrcode = (LinearLayout) rootView;

    return new LayoutReceiptScanMenuBinding((LinearLayout) rootView, layoutChangeQrcode);
  }
}
