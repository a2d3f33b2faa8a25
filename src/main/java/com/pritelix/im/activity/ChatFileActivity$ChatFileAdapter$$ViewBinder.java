/*
 * Looks up R.id.imagMemberimg in a row view, throwing if it is absent, and stores it in the
 * adapter's userHeaa field; unbind clears it.
 */
package com.pritelix.im.activity;

import android.view.View;

import butterknife.ButterKnife;

public class ChatFileActivity$ChatFileAdapter$$ViewBinder<T extends com.pritelix.im.activity.ChatFileActivity.ChatFileAdapter> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imagMemberimg, "field 'userHeaa'");
    target.userHeaa = finder.castView(view, R.id.imagMemberimg, "field 'userHeaa'");
  }

  @Override
  public void unbind(T target) {
    target.userHeaa = null;
  }
}
