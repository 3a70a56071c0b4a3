/*
 * Wraps the dialog_tagselect layout: a close ImageButton, a save Button, a TagFlowLayout, a
 * material TabLayout and a WrapContentHeightViewPager under a LinearLayout root. inflate builds
 * the tree, and bind finds the five children in declaration order, building the binding only when
 * all are present. A missing child makes bind throw a NullPointerException naming the first id
 * that failed.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.quarora.tagselect.view.TagFlowLayout;
import com.ixrenix.quarora.tagselect.view.WrapContentHeightViewPager;
import com.ixrenix.quarora.widget_master.R;

public final class DialogTagselectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDialogClose;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final TagFlowLayout selectedLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final WrapContentHeightViewPager viewpager;

  private DialogTagselectBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnDialogClose, @NonNull Button btnSave,
      @NonNull TagFlowLayout selectedLayout, @NonNull TabLayout tabLayout,
      @NonNull WrapContentHeightViewPager viewpager) {
    this.rootView = rootView;
    this.btnDialogClose = btnDialogClose;
    this.btnSave = btnSave;
    this.selectedLayout = selectedLayout;
    this.tabLayout = tabLayout;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTagselectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTagselectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then added by hand only when attachToParent is true; a true flag with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_tagselect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTagselectBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run close, save, selected tags, tabs, pager. id is set before each, so a break
    // reports the first one absent.
    missingId: {
      id = R.id.btn_dialog_close;
      ImageButton btnDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogClose == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // These ids are camel case while the others use underscores, so the R.id names must be
      // written as here.
      id = R.id.selectedLayout;
      TagFlowLayout selectedLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectedLayout == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewpager;
      WrapContentHeightViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // Only reached once all five lookups returned non-null; the root must be a LinearLayout.
      return new DialogTagselectBinding((LinearLayout) rootView, btnDialogClose, btnSave,
          selectedLayout, tabLayout, viewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix with the resource name of whichever id stopped the block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
