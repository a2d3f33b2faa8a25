package com.pritelix.im.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

// Generated code from Butter Knife. Do not modify!
public class PhoneContactActivity$$ViewBinder<T extends PhoneContactActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if any of these ids is missing from the inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listNewFriend, "field 'listContact'");
    target.listContact = finder.castView(view, R.id.listNewFriend, "field 'listContact'");
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtnames'");
    target.txtnames = finder.castView(view, R.id.txtBarName, "field 'txtnames'");
    view = finder.findRequiredView(source, R.id.layoutIdsNoData, "field 'relaTiveNoData'");
    target.relaTiveNoData = finder.castView(view, R.id.layoutIdsNoData, "field 'relaTiveNoData'");
    view = finder.findRequiredView(source, R.id.imgBarleft, "method 'close'");
    // The debouncing listener drops rapid repeat taps, so close runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.close();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener stays on the back button.
   */
  @Override public void unbind(T target) {
    target.listContact = null;
    target.txtnames = null;
    target.relaTiveNoData = null;
  }
}
