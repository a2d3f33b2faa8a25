/*
 * Attaches the four views of one inflated contact row to a ContactAdapter's fields, and clears
 * them again on unbind. ContactAdapter calls ButterKnife.bind once per getView call, so each call
 * points these fields at the row just inflated. The field names differ from the ids (userHea uses
 * ivAvator, txtWork uses txtWorld), so renaming an id means changing both this file and the
 * adapter's @Bind annotations.
 */
package com.pritelix.im.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.activity.R;

public class ContactFragment$ContactAdapter$$ViewBinder<T extends ContactFragment.ContactAdapter> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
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

  @Override
  public void unbind(T target) {
    target.userHea = null;
    target.userName = null;
    target.txtWork = null;
    target.checkBox = null;
  }
}
