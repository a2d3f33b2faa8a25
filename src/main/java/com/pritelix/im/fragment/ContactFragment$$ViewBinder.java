/*
 * Connects a ContactFragment to its side bar and its letter popup view after inflation. The
 * popup's id comes from the action-sheet library's R class.
 */
package com.pritelix.im.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.activity.R;
import com.pritelix.im.widget.SideBar;

public class ContactFragment$$ViewBinder<T extends ContactFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sidrbar, "field 'sideBar'");
    target.sideBar = finder.castView(view, R.id.sidrbar, "field 'sideBar'");
    // findRequiredView throws instead of returning null when the id is absent.
    view = finder.findRequiredView(source, com.baoyz.actionsheet.R.id.dialog, "field 'dialog'");
    target.dialog = finder.castView(view, com.baoyz.actionsheet.R.id.dialog, "field 'dialog'");
  }

  @Override
  public void unbind(T target) {
    target.sideBar = null;
    target.dialog = null;
  }
}
