/*
 * Binds the view_calendar layout, a LinearLayout root with ten required children, among them a
 * month pager and a week pager, a FrameLayout, a FormDynamicView, a LinearLayout, two ImageViews
 * and three TextViews. Both inflate overloads inflate the view detached, attach it on request, and
 * delegate to bind. bind resolves all ten children in a fixed order and throws a
 * NullPointerException naming the first missing id, so a returned binding always holds both pagers
 * and every other field together. Fields are final and set once by the private constructor, so a
 * binding never points at a different view later.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.quarora.calendar.viewpager.MonthViewPager;
import com.ixrenix.quarora.calendar.viewpager.WeekViewPager;
import com.ixrenix.quarora.widget_master.R;

public final class ViewCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FormDynamicView calFormDynamicview;

  @NonNull
  public final ImageView imgSwitch;

  @NonNull
  public final LinearLayout modeSwitch;

  /**
   * Both pagers are required, so a layout without either one makes bind throw instead of leaving
   * this field or weekViewPager null.
   */
  @NonNull
  public final MonthViewPager monthViewPager;

  @NonNull
  public final FrameLayout pagerContainer;

  @NonNull
  public final ImageView switchImage;

  @NonNull
  public final TextView switchText;

  @NonNull
  public final TextView tvShowDate;

  @NonNull
  public final TextView tvToday;

  @NonNull
  public final WeekViewPager weekViewPager;

  private ViewCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull FormDynamicView calFormDynamicview, @NonNull ImageView imgSwitch,
      @NonNull LinearLayout modeSwitch, @NonNull MonthViewPager monthViewPager,
      @NonNull FrameLayout pagerContainer, @NonNull ImageView switchImage,
      @NonNull TextView switchText, @NonNull TextView tvShowDate, @NonNull TextView tvToday,
      @NonNull WeekViewPager weekViewPager) {
    this.rootView = rootView;
    this.calFormDynamicview = calFormDynamicview;
    this.imgSwitch = imgSwitch;
    this.modeSwitch = modeSwitch;
    this.monthViewPager = monthViewPager;
    this.pagerContainer = pagerContainer;
    this.switchImage = switchImage;
    this.switchText = switchText;
    this.tvShowDate = tvShowDate;
    this.tvToday = tvToday;
    this.weekViewPager = weekViewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that a non-null parent only supplies layout params; with attachToParent
    // true the parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.view_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCalendarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // Lookup order is dynamic view, image, mode container, month pager, frame, second image,
    // switch text, date text, today text, week pager; with several absent, only the first in this
    // order is named.
    missingId: {
      FormDynamicView calFormDynamicview = ViewBindings.findChildViewById(rootView, R.id.cal_form_dynamicview);
      if (calFormDynamicview == null) {
        id = R.id.cal_form_dynamicview;
        break missingId;
      }
      ImageView imgSwitch = ViewBindings.findChildViewById(rootView, R.id.img_switch);
      if (imgSwitch == null) {
        id = R.id.img_switch;
        break missingId;
      }
      LinearLayout modeSwitch = ViewBindings.findChildViewById(rootView, R.id.mode_switch);
      if (modeSwitch == null) {
        id = R.id.mode_switch;
        break missingId;
      }
      // Ids here mix camelCase (monthViewPager, pagerContainer, weekViewPager) with snake_case;
      // each constant must match the layout's id exactly as written, or this lookup returns null
      // and bind throws.
      MonthViewPager monthViewPager = ViewBindings.findChildViewById(rootView, R.id.monthViewPager);
      if (monthViewPager == null) {
        id = R.id.monthViewPager;
        break missingId;
      }
      FrameLayout pagerContainer = ViewBindings.findChildViewById(rootView, R.id.pagerContainer);
      if (pagerContainer == null) {
        id = R.id.pagerContainer;
        break missingId;
      }
      ImageView switchImage = ViewBindings.findChildViewById(rootView, R.id.switch_image);
      if (switchImage == null) {
        id = R.id.switch_image;
        break missingId;
      }
      TextView switchText = ViewBindings.findChildViewById(rootView, R.id.switch_text);
      if (switchText == null) {
        id = R.id.switch_text;
        break missingId;
      }
      TextView tvShowDate = ViewBindings.findChildViewById(rootView, R.id.tv_show_date);
      if (tvShowDate == null) {
        id = R.id.tv_show_date;
        break missingId;
      }
      TextView tvToday = ViewBindings.findChildViewById(rootView, R.id.tv_today);
      if (tvToday == null) {
        id = R.id.tv_today;
        break missingId;
      }
      WeekViewPager weekViewPager = ViewBindings.findChildViewById(rootView, R.id.weekViewPager);
      if (weekViewPager == null) {
        id = R.id.weekViewPager;
        break missingId;
      }
      // The cast requires the root to be a LinearLayout; any other type throws ClassCastException
      // even when all ten children were found.
      return new ViewCalendarBinding((LinearLayout) rootView, calFormDynamicview, imgSwitch,
          modeSwitch, monthViewPager, pagerContainer, switchImage, switchText, tvShowDate, tvToday,
          weekViewPager);
    }
    // The numeric id is turned into its resource name, so the message names the view, such as the
    // entry tv_today.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
