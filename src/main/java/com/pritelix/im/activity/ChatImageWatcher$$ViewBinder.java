/*
 * Connects the layout view with id vpImage to the target's viewPager field when bound, failing if
 * the view is missing, and sets that field back to null on unbind.
 */
package com.pritelix.im.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

public class ChatImageWatcher$$ViewBinder<T extends com.pritelix.im.activity.ChatImageWatcher> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vpImage, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.vpImage, "field 'viewPager'");
  }

  @Override
  public void unbind(T target) {
    target.viewPager = null;
  }
}
