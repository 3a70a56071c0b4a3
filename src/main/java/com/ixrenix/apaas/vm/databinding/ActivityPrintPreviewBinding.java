/*
 * Binds the twelve child views of the activity_print_preview layout, under a RelativeLayout root,
 * to public final fields. The inflate overloads and direct calls all go through bind. bind
 * resolves each id in a fixed order and creates the instance only if every lookup succeeds, so
 * every field of a returned binding refers to a view. If any id is absent, bind stops at the first
 * one and throws a NullPointerException that names it. No other state is kept, and nothing here
 * changes the views.
 */
package com.ixrenix.apaas.vm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.vm.R;

public final class ActivityPrintPreviewBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the incoming root to RelativeLayout, so another root type
   * fails with a ClassCastException once all twelve lookups pass.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView printPreviewClose;

  @NonNull
  public final RelativeLayout printPreviewComplete;

  @NonNull
  public final LinearLayout printPreviewCompleteClose;

  @NonNull
  public final LinearLayout printPreviewContent;

  @NonNull
  public final TextView printPreviewDevicelist;

  @NonNull
  public final ImageView printPreviewImage;

  @NonNull
  public final LinearLayout printPreviewLayoutClose;

  @NonNull
  public final RelativeLayout printPreviewPreview;

  @NonNull
  public final TextView printPreviewPrint;

  @NonNull
  public final FrameLayout printPreviewShow;

  @NonNull
  public final TextView printPreviewStatus;

  @NonNull
  public final FormDynamicView printPreviewView;

  /**
   * Private, so construction happens only in bind after every view has been checked for null.
   */
  private ActivityPrintPreviewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView printPreviewClose, @NonNull RelativeLayout printPreviewComplete,
      @NonNull LinearLayout printPreviewCompleteClose, @NonNull LinearLayout printPreviewContent,
      @NonNull TextView printPreviewDevicelist, @NonNull ImageView printPreviewImage,
      @NonNull LinearLayout printPreviewLayoutClose, @NonNull RelativeLayout printPreviewPreview,
      @NonNull TextView printPreviewPrint, @NonNull FrameLayout printPreviewShow,
      @NonNull TextView printPreviewStatus, @NonNull FormDynamicView printPreviewView) {
    this.rootView = rootView;
    this.printPreviewClose = printPreviewClose;
    this.printPreviewComplete = printPreviewComplete;
    this.printPreviewCompleteClose = printPreviewCompleteClose;
    this.printPreviewContent = printPreviewContent;
    this.printPreviewDevicelist = printPreviewDevicelist;
    this.printPreviewImage = printPreviewImage;
    this.printPreviewLayoutClose = printPreviewLayoutClose;
    this.printPreviewPreview = printPreviewPreview;
    this.printPreviewPrint = printPreviewPrint;
    this.printPreviewShow = printPreviewShow;
    this.printPreviewStatus = printPreviewStatus;
    this.printPreviewView = printPreviewView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrintPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // The root gets no parent-derived layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrintPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; passing the parent still lets the inflater give the root
    // layout params of the parent's type before the manual attach below.
    View root = inflater.inflate(R.layout.activity_print_preview, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrintPreviewBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in "id".
    int id;
    missingId: {
      id = R.id.print_preview_close;
      // Each lookup searches below rootView; the sequence of checks determines which missing id is
      // reported first.
      ImageView printPreviewClose = ViewBindings.findChildViewById(rootView, id);
      if (printPreviewClose == null) {
        break missingId;
      }

      id = R.id.print_preview_complete;
      RelativeLayout printPreviewComplete = ViewBindings.findChildViewById(rootView, id);
      if (printPreviewComplete == null) {
        break missingId;
      }

      id = R.id.print_preview_complete_close;
      LinearLayout printPreviewCompleteClose = ViewBindings.findChildViewById(rootView, id);
      if (printPreviewCompleteClose == null) {
        break missingId;
      }

      id = R.id.print_preview_content;
      LinearLayout printPreviewContent = ViewBindings.findChildViewById(rootView, id);
      if (printPreviewContent == null) {
        break missingId;
      }

      id = R.id.print_preview_devicelist;
      TextView printPreviewDevicelist = ViewBindings.findChildViewById(rootView, id);
      if (printPreviewDevicelist == null) {
        break missingId;
      }

      id = R.id.print_preview_image;
      ImageView printPreviewImage = ViewBindings.findChildViewById(rootView, id);
      if (printPreviewImage == null) {
        break missingId;
      }

      id = R.id.print_preview_layout_close;
      LinearLayout printPreviewLayoutClose = ViewBindings.findChildViewById(rootView, id);
      if (printPreviewLayoutClose == null) {
        break missingId;
      }

      id = R.id.print_preview_preview;
      RelativeLayout printPreviewPreview = ViewBindings.findChildViewById(rootView, id);
      if (printPreviewPreview == null) {
        break missingId;
      }

      id = R.id.print_preview_print;
      TextView printPreviewPrint = ViewBindings.findChildViewById(rootView, id);
      if (printPreviewPrint == null) {
        break missingId;
      }

      id = R.id.print_preview_show;
      FrameLayout printPreviewShow = ViewBindings.findChildViewById(rootView, id);
      if (printPreviewShow == null) {
        break missingId;
      }

      id = R.id.print_preview_status;
      TextView printPreviewStatus = ViewBindings.findChildViewById(rootView, id);
      if (printPreviewStatus == null) {
        break missingId;
      }

      id = R.id.print_preview_view;
      FormDynamicView printPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (printPreviewView == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned a view.
      return new ActivityPrintPreviewBinding((RelativeLayout) rootView, printPreviewClose,
          printPreviewComplete, printPreviewCompleteClose, printPreviewContent, printPreviewDevicelist,
          printPreviewImage, printPreviewLayoutClose, printPreviewPreview, printPreviewPrint,
          printPreviewShow, printPreviewStatus, printPreviewView);
    }
    // Reached only by a break, so id is the first missing view. For example, with
    // print_preview_show absent but the nine ids before it present, the message ends in
    // ":id/print_preview_show", since getResourceName yields package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
