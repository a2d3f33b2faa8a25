/*
 * Binds four row views onto fields of DetailsActivity.DetailAdapter, and clears them in unbind.
 * The target is the adapter rather than the activity, so every bind call overwrites the fields.
 * After each call they point at the views of the row that was bound last.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class DetailsActivity$DetailAdapter$$ViewBinder<T extends DetailsActivity.DetailAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivAvator, "field 'userHea'");
    target.userHea = finder.castView(view, R.id.ivAvator, "field 'userHea'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.tv_name, "field 'userName'");
    // The txtWorld id fills txtWork, which the adapter uses as the section-letter header of a row.
    view = finder.findRequiredView(source, R.id.txtWorld, "field 'txtWork'");
    target.txtWork = finder.castView(view, R.id.txtWorld, "field 'txtWork'");
    view = finder.findRequiredView(source, R.id.checkboxInvited, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkboxInvited, "field 'checkBox'");
  }

  /**
   * Nulls the same four fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.userHea = null;
    target.userName = null;
    target.txtWork = null;
    target.checkBox = null;
  }
}
