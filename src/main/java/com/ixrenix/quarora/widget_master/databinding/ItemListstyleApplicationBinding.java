/*
 * Binds the item_liststyle_application layout: a LinearLayout root holding three ImageViews and
 * two TextViews. inflate produces the view tree and passes its root to bind. bind resolves
 * app_title_img, imageView12, list_icon_color, tv_app_sub_title and tv_app_title in that order and
 * calls the private constructor only after all five lookups succeed. Callers can therefore use
 * every public field without null checks.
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

import com.ixrenix.quarora.widget_master.R;

public final class ItemListstyleApplicationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appTitleImg;

  /**
   * Found under the imageView12 id, which is resolved second in bind.
   */
  @NonNull
  public final ImageView imageView12;

  @NonNull
  public final ImageView listIconColor;

  @NonNull
  public final TextView tvAppSubTitle;

  @NonNull
  public final TextView tvAppTitle;

  private ItemListstyleApplicationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView appTitleImg, @NonNull ImageView imageView12,
      @NonNull ImageView listIconColor, @NonNull TextView tvAppSubTitle,
      @NonNull TextView tvAppTitle) {
    this.rootView = rootView;
    this.appTitleImg = appTitleImg;
    this.imageView12 = imageView12;
    this.listIconColor = listIconColor;
    this.tvAppSubTitle = tvAppSubTitle;
    this.tvAppTitle = tvAppTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListstyleApplicationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListstyleApplicationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater hands back the layout root; parent only provides its
    // LayoutParams.
    View root = inflater.inflate(R.layout.item_liststyle_application, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListstyleApplicationBinding bind(@NonNull View rootView) {
    // Looks up each child view in turn; the first missing one is reported by its resource name.
    int id;
    // The five lookups short-circuit: if, for example, list_icon_color is absent, the two TextView
    // ids are never searched for, and the message names list_icon_color even when they are absent
    // too.
    missingId: {
      id = R.id.app_title_img;
      ImageView appTitleImg = ViewBindings.findChildViewById(rootView, id);
      if (appTitleImg == null) {
        break missingId;
      }

      id = R.id.imageView12;
      ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
      if (imageView12 == null) {
        break missingId;
      }

      id = R.id.list_icon_color;
      ImageView listIconColor = ViewBindings.findChildViewById(rootView, id);
      if (listIconColor == null) {
        break missingId;
      }

      id = R.id.tv_app_sub_title;
      TextView tvAppSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_app_title;
      TextView tvAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppTitle == null) {
        break missingId;
      }

      // Requires a LinearLayout root, or this cast throws ClassCastException.
      return new ItemListstyleApplicationBinding((LinearLayout) rootView, appTitleImg, imageView12,
          listIconColor, tvAppSubTitle, tvAppTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException with the full resource name is thrown as soon as any required view is
    // absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
