/*
 * Gives typed access to the layout_receipt_menu layout: a LinearLayout root and two LinearLayout
 * descendants, layout_change_qrcode and layout_change_scan. inflate builds the tree and delegates
 * to bind. bind looks up the two children in that order, stops with the first missing id, and
 * takes the third field straight from the root.
 */
package com.ixrenix.apaas.vm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.vm.R;

public final class LayoutReceiptMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutChangeQrcode;

  @NonNull
  public final LinearLayout layoutChangeScan;

  /**
   * Holds the same object as getRoot returns; it is never looked up as a child.
   */
  @NonNull
  public final LinearLayout menuReciptChange;

  private LayoutReceiptMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutChangeQrcode, @NonNull LinearLayout layoutChangeScan,
      @NonNull LinearLayout menuReciptChange) {
    this.rootView = rootView;
    this.layoutChangeQrcode = layoutChangeQrcode;
    this.layoutChangeScan = layoutChangeScan;
    this.menuReciptChange = menuReciptChange;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReceiptMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReceiptMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_receipt_menu, parent, false);
    // Requires a non-null parent when attachToParent is true, since the root is added here rather
    // than by the inflater.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReceiptMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so the exception after the block names whichever of the two
    // views was missing first.
    missingId: {
      id = R.id.layout_change_qrcode;
      LinearLayout layoutChangeQrcode = ViewBindings.findChildViewById(rootView, id);
      if (layoutChangeQrcode == null) {
        break missingId;
      }

      id = R.id.layout_change_scan;
      LinearLayout layoutChangeScan = ViewBindings.findChildViewById(rootView, id);
      if (layoutChangeScan == null) {
        break missingId;
      }

      // The root itself carries this view, so it is taken by cast instead of searched for, because
      // a lookup over the children would not see it. A root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout menuReciptChange = (LinearLayout) rootView;

      return new LayoutReceiptMenuBinding((LinearLayout) rootView, layoutChangeQrcode,
          layoutChangeScan, menuReciptChange);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
