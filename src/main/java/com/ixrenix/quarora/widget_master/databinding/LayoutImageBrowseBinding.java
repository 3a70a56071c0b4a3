/*
 * Exposes the two text views of a LinearLayout-rooted layout as final fields. inflate delegates to
 * bind, which looks up the first text view then the second and throws naming whichever id is
 * missing first; if both are missing, only tpm_content is reported.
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

public final class LayoutImageBrowseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tpmContent;

  @NonNull
  public final TextView tpmTitle;

  private LayoutImageBrowseBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tpmContent, @NonNull TextView tpmTitle) {
    this.rootView = rootView;
    this.tpmContent = tpmContent;
    this.tpmTitle = tpmTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutImageBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is returned unattached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutImageBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets it supply layout parameters; the addView
    // below needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_image_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutImageBrowseBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.tpm_content;
      TextView tpmContent = ViewBindings.findChildViewById(rootView, id);
      if (tpmContent == null) {
        break missingId;
      }

      id = R.id.tpm_title;
      TextView tpmTitle = ViewBindings.findChildViewById(rootView, id);
      if (tpmTitle == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, independent of the two lookups succeeding.
      return new LayoutImageBrowseBinding((LinearLayout) rootView, tpmContent, tpmTitle);
    }
    // getResourceName converts the failed id into its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
