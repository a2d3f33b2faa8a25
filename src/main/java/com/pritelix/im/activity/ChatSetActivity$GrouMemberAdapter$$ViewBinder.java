/*
 * Binds the member-avatar ImageView of one inflated grid cell into GrouMemberAdapter.userHeaa and
 * clears it on unbind; each bind overwrites the field, so it points at the cell bound last.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pritelix.im.R;

public class ChatSetActivity$GrouMemberAdapter$$ViewBinder<T extends com.pritelix.im.activity.ChatSetActivity.GrouMemberAdapter> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imagMemberimg, "field 'userHeaa'");
    target.userHeaa = finder.castView(view, R.id.imagMemberimg, "field 'userHeaa'");
  }

  @Override
  public void unbind(T target) {
    target.userHeaa = null;
  }
}
