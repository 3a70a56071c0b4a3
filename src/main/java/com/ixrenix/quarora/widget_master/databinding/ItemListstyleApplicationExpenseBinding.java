/*
 * Turns the item_liststyle_application_expense layout into a typed holder of its views: inflate
 * builds the view tree, then bind finds six required children and wraps them together with the
 * root. Both inflate overloads end in bind, so an instance exists only when every child was found;
 * otherwise bind throws a NullPointerException naming the first missing id. The root must be a
 * LinearLayout, since bind casts it without checking.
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

public final class ItemListstyleApplicationExpenseBinding implements ViewBinding {
  /**
   * Root of the bound tree and the value getRoot returns; the child fields below all sit inside
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appTitleImg;

  @NonNull
  public final ImageView imageView12;

  @NonNull
  public final ImageView listIconColor;

  @NonNull
  public final TextView tvAppSubTitle;

  @NonNull
  public final TextView tvAppTitle;

  /**
   * Typed as a plain View, so only View methods are reachable without a cast.
   */
  @NonNull
  public final View viewLine;

  private ItemListstyleApplicationExpenseBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView appTitleImg, @NonNull ImageView imageView12,
      @NonNull ImageView listIconColor, @NonNull TextView tvAppSubTitle,
      @NonNull TextView tvAppTitle, @NonNull View viewLine) {
    this.rootView = rootView;
    this.appTitleImg = appTitleImg;
    this.imageView12 = imageView12;
    this.listIconColor = listIconColor;
    this.tvAppSubTitle = tvAppSubTitle;
    this.tvAppTitle = tvAppTitle;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListstyleApplicationExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root's parent-dependent layout attributes are
    // not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListstyleApplicationExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and adds the view by hand afterwards, because
    // inflating attached would return the parent instead of the layout root that bind needs. A
    // non-null parent still supplies layout params. If attachToParent is true, parent must not be
    // null, or addView throws.
    View root = inflater.inflate(R.layout.item_liststyle_application_expense, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListstyleApplicationExpenseBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported below.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the failing
    // resource id, so the code after the block can report it. Reaching the return means all six
    // lookups succeeded.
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

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // Throws ClassCastException if the view handed to bind is not a LinearLayout.
      return new ItemListstyleApplicationExpenseBinding((LinearLayout) rootView, appTitleImg,
          imageView12, listIconColor, tvAppSubTitle, tvAppTitle, viewLine);
    }
    // getResourceName returns the package:type/entry form, so a missing app_title_img gives a
    // message ending in ":id/app_title_img".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
