/*
 * Binds a form section made of a TagFlowLayout, a text view, two plain views, two images and an
 * inner LinearLayout, keeping each as a final field. Inflation and direct binding both go through
 * bind, which resolves all seven children by id and throws on the first one absent, so a partial
 * binding never exists. The private constructor is the only writer of the fields.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.tagselect.view.TagFlowLayout;
import com.ixrenix.quarora.widget_master.R;

public final class LayoutFormTagselectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnShowmore;

  @NonNull
  public final TagFlowLayout selectedLayout;

  @NonNull
  public final TextView tagTitle;

  @NonNull
  public final View tagTitleBlue;

  @NonNull
  public final View tagTitleLine;

  @NonNull
  public final ImageView tagTitleSetting;

  @NonNull
  public final LinearLayout titleLayout;

  private LayoutFormTagselectBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnShowmore, @NonNull TagFlowLayout selectedLayout,
      @NonNull TextView tagTitle, @NonNull View tagTitleBlue, @NonNull View tagTitleLine,
      @NonNull ImageView tagTitleSetting, @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.btnShowmore = btnShowmore;
    this.selectedLayout = selectedLayout;
    this.tagTitle = tagTitle;
    this.tagTitleBlue = tagTitleBlue;
    this.tagTitleLine = tagTitleLine;
    this.tagTitleSetting = tagTitleSetting;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFormTagselectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: the caller receives a root with no layout parameters from a container and
    // must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFormTagselectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout parameters while attachment is deferred to addView below, which
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_form_tagselect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFormTagselectBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.btn_showmore;
      ImageView btnShowmore = ViewBindings.findChildViewById(rootView, id);
      if (btnShowmore == null) {
        break missingId;
      }

      id = R.id.selectedLayout;
      // findChildViewById is generic, so the result is typed as TagFlowLayout by assignment; a
      // child with this id of another type fails with ClassCastException.
      TagFlowLayout selectedLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectedLayout == null) {
        break missingId;
      }

      id = R.id.tag_title;
      TextView tagTitle = ViewBindings.findChildViewById(rootView, id);
      if (tagTitle == null) {
        break missingId;
      }

      id = R.id.tag_title_blue;
      // These two children are kept as plain View, so any view type under the id is accepted.
      View tagTitleBlue = ViewBindings.findChildViewById(rootView, id);
      if (tagTitleBlue == null) {
        break missingId;
      }

      id = R.id.tag_title_line;
      View tagTitleLine = ViewBindings.findChildViewById(rootView, id);
      if (tagTitleLine == null) {
        break missingId;
      }

      id = R.id.tag_title_setting;
      ImageView tagTitleSetting = ViewBindings.findChildViewById(rootView, id);
      if (tagTitleSetting == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the root itself must be a LinearLayout for
      // the cast to hold.
      return new LayoutFormTagselectBinding((LinearLayout) rootView, btnShowmore, selectedLayout,
          tagTitle, tagTitleBlue, tagTitleLine, tagTitleSetting, titleLayout);
    }
    // id is left at the failed lookup, and getResourceName gives its package:type/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
