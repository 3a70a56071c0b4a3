/*
 * Wraps the activity_visit_timeline layout, giving typed access to a FrameLayout, a
 * VisitTimeLineProgress and a WebView. bind looks the three up in turn under the root and builds
 * the binding only when all are found. Otherwise it throws, naming the first id that failed.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.smtt.sdk.WebView;
import com.ixrenix.quarora.visittimeline.VisitTimeLineProgress;
import com.ixrenix.quarora.widget_master.R;

public final class ActivityVisitTimelineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final VisitTimeLineProgress lightFormProgressView;

  /**
   * This is the WebView imported from com.tencent.smtt.sdk, not android.webkit.WebView, so callers
   * work with that library's API on it.
   */
  @NonNull
  public final WebView timelineWebView;

  private ActivityVisitTimelineBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout content, @NonNull VisitTimeLineProgress lightFormProgressView,
      @NonNull WebView timelineWebView) {
    this.rootView = rootView;
    this.content = content;
    this.lightFormProgressView = lightFormProgressView;
    this.timelineWebView = timelineWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVisitTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVisitTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the explicit addView below does, when asked, so parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.activity_visit_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVisitTimelineBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and the first missing view stops the block, so a layout missing
    // both content and the web view reports only content.
    missingId: {
      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.light_form_progress_view;
      VisitTimeLineProgress lightFormProgressView = ViewBindings.findChildViewById(rootView, id);
      if (lightFormProgressView == null) {
        break missingId;
      }

      id = R.id.timeline_web_view;
      WebView timelineWebView = ViewBindings.findChildViewById(rootView, id);
      if (timelineWebView == null) {
        break missingId;
      }

      // All three views were found, so each non-null field is satisfied; the root must be a
      // LinearLayout for the cast.
      return new ActivityVisitTimelineBinding((LinearLayout) rootView, content,
          lightFormProgressView, timelineWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
