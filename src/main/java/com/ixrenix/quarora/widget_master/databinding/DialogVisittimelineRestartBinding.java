/*
 * Holds typed references to the views of the dialog_visittimeline_restart layout: a LinearLayout
 * root and two TextViews found by id. Both inflate overloads build the view tree and pass its root
 * to bind. bind looks up each required child, and it is the only caller of the private
 * constructor, so every instance it returns holds all three views non-null.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class DialogVisittimelineRestartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView visittimelineDialogCancelButton;

  @NonNull
  public final TextView visittimelineDialogRestartButton;

  private DialogVisittimelineRestartBinding(@NonNull LinearLayout rootView,
      @NonNull TextView visittimelineDialogCancelButton,
      @NonNull TextView visittimelineDialogRestartButton) {
    this.rootView = rootView;
    this.visittimelineDialogCancelButton = visittimelineDialogCancelButton;
    this.visittimelineDialogRestartButton = visittimelineDialogRestartButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVisittimelineRestartBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attach false inflates a detached tree; with no container supplied, the
    // inflater turns no layout_ attributes of the root into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVisittimelineRestartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater returns the layout root rather than parent, which
    // is what bind needs. parent is still passed so that the root's LayoutParams are generated
    // from it; the addView below does the attaching.
    View root = inflater.inflate(R.layout.dialog_visittimeline_restart, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVisittimelineRestartBinding bind(@NonNull View rootView) {
    // Looks up each child view in turn; the first missing one is reported by its resource name.
    int id;
    // The block is left by break as soon as a lookup returns null, and id still holds the id that
    // failed; the code after the block turns that id into a name.
    missingId: {
      id = R.id.visittimeline_dialog_cancel_button;
      TextView visittimelineDialogCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (visittimelineDialogCancelButton == null) {
        break missingId;
      }

      id = R.id.visittimeline_dialog_restart_button;
      TextView visittimelineDialogRestartButton = ViewBindings.findChildViewById(rootView, id);
      if (visittimelineDialogRestartButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogVisittimelineRestartBinding((LinearLayout) rootView,
          visittimelineDialogCancelButton, visittimelineDialogRestartButton);
    }
    // getResourceName returns the package:type/entry form, so the message reads like "Missing
    // required view with ID: <package>:id/visittimeline_dialog_restart_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
