/*
 * Binds the views of the activity_action_dialog_print layout to typed final fields, so callers do
 * not have to look up ids themselves. Both inflate overloads end in bind, and bind can also be
 * called on a root that was inflated elsewhere. bind looks up nine child ids in a fixed order and
 * builds the object only when it finds every one. Otherwise it throws on the first id it cannot
 * find, so a returned instance never holds a null view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.vm.R;

public final class ActivityActionDialogPrintBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the passed root to RelativeLayout, so a
   * layout whose top element is another type fails with a ClassCastException once all nine lookups
   * succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout printDialogComplete;

  @NonNull
  public final LinearLayout printDialogContent;

  @NonNull
  public final TextView printDialogDevicelist;

  @NonNull
  public final FormDynamicView printDialogDynamicView;

  @NonNull
  public final ImageView printDialogImage;

  @NonNull
  public final LinearLayout printDialogLinearLayout;

  @NonNull
  public final RelativeLayout printDialogPreview;

  @NonNull
  public final LinearLayout printDialogPrint;

  @NonNull
  public final TextView printDialogStatus;

  /**
   * Private, so instances come only from bind, after each argument has been checked for null.
   */
  private ActivityActionDialogPrintBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout printDialogComplete, @NonNull LinearLayout printDialogContent,
      @NonNull TextView printDialogDevicelist, @NonNull FormDynamicView printDialogDynamicView,
      @NonNull ImageView printDialogImage, @NonNull LinearLayout printDialogLinearLayout,
      @NonNull RelativeLayout printDialogPreview, @NonNull LinearLayout printDialogPrint,
      @NonNull TextView printDialogStatus) {
    this.rootView = rootView;
    this.printDialogComplete = printDialogComplete;
    this.printDialogContent = printDialogContent;
    this.printDialogDevicelist = printDialogDevicelist;
    this.printDialogDynamicView = printDialogDynamicView;
    this.printDialogImage = printDialogImage;
    this.printDialogLinearLayout = printDialogLinearLayout;
    this.printDialogPreview = printDialogPreview;
    this.printDialogPrint = printDialogPrint;
    this.printDialogStatus = printDialogStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActionDialogPrintBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no container to build layout params from,
    // and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActionDialogPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; a non-null parent still lets the inflater create layout
    // params for the root, and attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_action_dialog_print, parent, false);
    if (attachToParent) {
      // When attachToParent is true the caller must pass a non-null parent, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActionDialogPrintBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in "id".
    int id;
    missingId: {
      id = R.id.print_dialog_complete;
      // Each lookup searches the descendants of rootView; the order of these checks decides which
      // id is reported when more than one view is absent.
      RelativeLayout printDialogComplete = ViewBindings.findChildViewById(rootView, id);
      if (printDialogComplete == null) {
        break missingId;
      }

      id = R.id.print_dialog_content;
      LinearLayout printDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (printDialogContent == null) {
        break missingId;
      }

      id = R.id.print_dialog_devicelist;
      TextView printDialogDevicelist = ViewBindings.findChildViewById(rootView, id);
      if (printDialogDevicelist == null) {
        break missingId;
      }

      id = R.id.print_dialog_dynamic_view;
      FormDynamicView printDialogDynamicView = ViewBindings.findChildViewById(rootView, id);
      if (printDialogDynamicView == null) {
        break missingId;
      }

      id = R.id.print_dialog_image;
      ImageView printDialogImage = ViewBindings.findChildViewById(rootView, id);
      if (printDialogImage == null) {
        break missingId;
      }

      id = R.id.print_dialog_linear_layout;
      LinearLayout printDialogLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (printDialogLinearLayout == null) {
        break missingId;
      }

      id = R.id.print_dialog_preview;
      RelativeLayout printDialogPreview = ViewBindings.findChildViewById(rootView, id);
      if (printDialogPreview == null) {
        break missingId;
      }

      id = R.id.print_dialog_print;
      LinearLayout printDialogPrint = ViewBindings.findChildViewById(rootView, id);
      if (printDialogPrint == null) {
        break missingId;
      }

      id = R.id.print_dialog_status;
      TextView printDialogStatus = ViewBindings.findChildViewById(rootView, id);
      if (printDialogStatus == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned a view.
      return new ActivityActionDialogPrintBinding((RelativeLayout) rootView, printDialogComplete,
          printDialogContent, printDialogDevicelist, printDialogDynamicView, printDialogImage,
          printDialogLinearLayout, printDialogPreview, printDialogPrint, printDialogStatus);
    }
    // Reached only through a break, so id still names the first missing view. getResourceName
    // turns it into a package:type/entry string: if print_dialog_complete is found but
    // print_dialog_content is not, the message ends in ":id/print_dialog_content".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
