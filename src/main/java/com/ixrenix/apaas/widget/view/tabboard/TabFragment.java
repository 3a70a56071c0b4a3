/*
 * Hosts one tab page: a FrameLayout that the delegate fills once per fragment instance. Filling
 * happens in onCreateView if the delegate is already set, or later in setUserVisibleHint once a
 * view exists. A view made again after onDestroyView reuses the filled layout. The setters keep
 * values only in fields, so a fragment re-created by the system has no delegate or title.
 */
package com.ixrenix.apaas.widget.view.tabboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.ixrenix.apaas.widget.R;

public class TabFragment<T extends TabBoardDelegate> extends Fragment {
  private T delegate;

  /**
   * Set once fillContent has run; it keeps the delegate from filling content twice.
   */
  private boolean isInit = false;
  private boolean isHidden = false;
  private String title;
  private FrameLayout frameLayout;

  public static TabFragment newInstance() {
    TabFragment fragment = new TabFragment();
    return fragment;
  }

  public void setDelegate(T delegate) {
    this.delegate = delegate;
  }

  public void setHidden(boolean isHidden) {
    this.isHidden = isHidden;
  }

  public boolean getHidden() {
    return isHidden;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
    // A view made again after onDestroyView gets back the layout filled the first time, since
    // the delegate's content views already sit in it.
    if (isInit && frameLayout != null) {
      // A view can have only one parent, so the kept layout is detached from its old container
      // before being returned.
      if (frameLayout.getParent() instanceof ViewGroup) {
        ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
      }
      return frameLayout;
    }
    // Inflate the layout for this fragment
    frameLayout = (FrameLayout) inflater.inflate(R.layout.tab_board_fragment, container, false);
    if (!isInit && delegate != null) {
      isInit = true;
      delegate.fillContent(frameLayout);
    }
    return frameLayout;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Covers a view that was created while the delegate was still missing.
    if (!isInit && delegate != null &&frameLayout != null ) {
      isInit = true;
      delegate.fillContent(frameLayout);
    }
  }
}
