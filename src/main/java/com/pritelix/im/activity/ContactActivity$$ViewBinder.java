/*
 * Fills ContactActivity's sideBar and dialog fields from the found views. It wires the back and
 * top-right icons to close and showRightWindow, each through a debouncing click listener. unbind
 * sets the two fields back to null when ContactActivity.onDestroy calls ButterKnife.unbind.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;
import com.pritelix.im.widget.SideBar;

public class ContactActivity$$ViewBinder<T extends com.pritelix.im.activity.ContactActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sidrbar, "field 'sideBar'");
    // castView checks the found view against the field's type, SideBar here, and fails with the
    // quoted description if the type does not match.
    target.sideBar = finder.<SideBar>castView(view, R.id.sidrbar, "field 'sideBar'");
    view = finder.findRequiredView(source, R.id.dialog, "field 'dialog'");
    target.dialog = finder.<TextView>castView(view, R.id.dialog, "field 'dialog'");
    view = finder.findRequiredView(source, R.id.img_common_back, "method 'close'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.close();
        }
      });
    view = finder.findRequiredView(source, R.id.imgRightLInfo, "method 'showRightWindow'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.showRightWindow();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.sideBar = null;
    target.dialog = null;
  }
}
