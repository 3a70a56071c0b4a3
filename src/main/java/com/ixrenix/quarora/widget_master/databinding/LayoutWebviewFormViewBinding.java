/*
 * Holds typed references to the LinearLayout root of the layout_webview_form_view layout and six
 * required children: a FormBaseLabelView, an arrow ImageView, a RelativeLayout container, a
 * TextView and two ViewStubs. inflate inflates the view detached, adds it to the parent only when
 * asked, and always finishes in bind. bind resolves the children in a fixed order and throws a
 * NullPointerException naming the first id it cannot find, so a returned binding always has every
 * field set. Instances are immutable after construction.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.widget.view.FormBaseLabelView;
import com.ixrenix.quarora.widget_master.R;

public final class LayoutWebviewFormViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FormBaseLabelView formviewTextinputLabel;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final RelativeLayout rlContent;

  @NonNull
  public final TextView tvRequireContent;

  /**
   * The stub is kept as found; its inflate call removes it from its parent and returns the new
   * view, and a second inflate on the same stub throws because the stub no longer has a parent.
   */
  @NonNull
  public final ViewStub vsModeContent;

  @NonNull
  public final ViewStub vsModeLink;

  private LayoutWebviewFormViewBinding(@NonNull LinearLayout rootView,
      @NonNull FormBaseLabelView formviewTextinputLabel, @NonNull ImageView ivArrow,
      @NonNull RelativeLayout rlContent, @NonNull TextView tvRequireContent,
      @NonNull ViewStub vsModeContent, @NonNull ViewStub vsModeLink) {
    this.rootView = rootView;
    this.formviewTextinputLabel = formviewTextinputLabel;
    this.ivArrow = ivArrow;
    this.rlContent = rlContent;
    this.tvRequireContent = tvRequireContent;
    this.vsModeContent = vsModeContent;
    this.vsModeLink = vsModeLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebviewFormViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebviewFormViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that a non-null parent only contributes layout params; the explicit
    // addView below does the attaching, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_webview_form_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebviewFormViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // Lookup order is label, arrow, container, text, then the two stubs; if several are absent,
    // only the earliest in this order reaches the message.
    missingId: {
      FormBaseLabelView formviewTextinputLabel = ViewBindings.findChildViewById(rootView, R.id.formview_textinput_label);
      if (formviewTextinputLabel == null) {
        id = R.id.formview_textinput_label;
        break missingId;
      }
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, R.id.iv_arrow);
      if (ivArrow == null) {
        id = R.id.iv_arrow;
        break missingId;
      }
      RelativeLayout rlContent = ViewBindings.findChildViewById(rootView, R.id.rl_content);
      if (rlContent == null) {
        id = R.id.rl_content;
        break missingId;
      }
      TextView tvRequireContent = ViewBindings.findChildViewById(rootView, R.id.tv_require_content);
      if (tvRequireContent == null) {
        id = R.id.tv_require_content;
        break missingId;
      }
      ViewStub vsModeContent = ViewBindings.findChildViewById(rootView, R.id.vs_mode_content);
      if (vsModeContent == null) {
        id = R.id.vs_mode_content;
        break missingId;
      }
      ViewStub vsModeLink = ViewBindings.findChildViewById(rootView, R.id.vs_mode_link);
      if (vsModeLink == null) {
        id = R.id.vs_mode_link;
        break missingId;
      }
      // The cast requires the layout's root to be a LinearLayout; any other root type makes bind
      // throw ClassCastException.
      return new LayoutWebviewFormViewBinding((LinearLayout) rootView, formviewTextinputLabel,
          ivArrow, rlContent, tvRequireContent, vsModeContent, vsModeLink);
    }
    // The numeric id is turned into its package:type/entry resource name so the exception says
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
