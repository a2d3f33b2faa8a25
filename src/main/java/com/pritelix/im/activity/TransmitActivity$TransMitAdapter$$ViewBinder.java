/*
 * Binds one inflated contact row to the adapter's fields: bind finds ivAvator, tv_name, txtWorld
 * and checkboxInvited in the row view and casts them into userHea, userName, txtWork and checkBox.
 * The target is the adapter itself rather than a per-row holder, so each bind call replaces all
 * four fields with the newest row's views. unbind nulls all four.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.R;

public class TransmitActivity$TransMitAdapter$$ViewBinder<T extends TransmitActivity.TransMitAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivAvator, "field 'userHea'");
    target.userHea = finder.castView(view, R.id.ivAvator, "field 'userHea'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.tv_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.txtWorld, "field 'txtWork'");
    target.txtWork = finder.castView(view, R.id.txtWorld, "field 'txtWork'");
    view = finder.findRequiredView(source, R.id.checkboxInvited, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkboxInvited, "field 'checkBox'");
  }

  @Override public void unbind(T target) {
    target.userHea = null;
    target.userName = null;
    target.txtWork = null;
    target.checkBox = null;
  }
}
