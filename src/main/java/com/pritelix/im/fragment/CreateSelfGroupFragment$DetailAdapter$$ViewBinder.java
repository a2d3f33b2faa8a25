/*
 * Copies views from an inflated row into the four public view fields of a
 * CreateSelfGroupFragment.DetailAdapter, and sets them back to null on unbind.
 */
package com.pritelix.im.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.activity.R;

// Generated code from Butter Knife. Do not modify!
public class CreateSelfGroupFragment$DetailAdapter$$ViewBinder<T extends CreateSelfGroupFragment.DetailAdapter> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is found as a required view by its layout id and then cast to the field's type; the
   * quoted text names the field in the finder's error message.
   */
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

  /**
   * Drops the target's references to all four bound views.
   */
  @Override public void unbind(T target) {
    target.userHea = null;
    target.userName = null;
    target.txtWork = null;
    target.checkBox = null;
  }
}
