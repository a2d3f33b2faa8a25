/*
 * Binds one contact row. The source is a row view passed in by ContactAdapter.getView, and the
 * avatar, name, section-letter text and invite checkbox are stored in the adapter's own fields,
 * which getView then fills for the current position. Because those fields live on the adapter,
 * each bind replaces the views from the row built before it.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.R;

public class ContactActivity$ContactAdapter$$ViewBinder<T extends com.pritelix.im.activity.ContactActivity.ContactAdapter> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivAvator, "field 'userHea'");
    target.userHea = finder.<ImageView>castView(view, R.id.ivAvator, "field 'userHea'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'userName'");
    target.userName = finder.<TextView>castView(view, R.id.tv_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.txtWorld, "field 'txtWork'");
    target.txtWork = finder.<TextView>castView(view, R.id.txtWorld, "field 'txtWork'");
    view = finder.findRequiredView(source, R.id.checkboxInvited, "field 'checkBox'");
    target.checkBox = finder.<CheckBox>castView(view, R.id.checkboxInvited, "field 'checkBox'");
  }

  @Override
  public void unbind(T target) {
    target.userHea = null;
    target.userName = null;
    target.txtWork = null;
    target.checkBox = null;
  }
}
