/*
 * Binds NewFriendsActivity's tab strip, view pager and bar title from source, and routes clicks on
 * the bar's left button to send() through a debouncing listener. unbind clears the three fields
 * but leaves the click listener on the button.
 */
package com.pritelix.im.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.astuetz.PagerSlidingTabStrip;
import com.pritelix.im.R;

public class NewFriendsActivity$$ViewBinder<T extends NewFriendsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // R.id.tabs must be a PagerSlidingTabStrip and R.id.view_pager a ViewPager, or castView fails
    // with the quoted label.
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabStrip'");
    target.tabStrip = finder.castView(view, R.id.tabs, "field 'tabStrip'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtnames'");
    target.txtnames = finder.castView(view, R.id.txtBarName, "field 'txtnames'");
    view = finder.findRequiredView(source, R.id.imgBarleft, "method 'send'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tabStrip = null;
    target.viewPager = null;
    target.txtnames = null;
  }
}
