/*
 * Wires one member row's views to the adapter's fields. bind finds the avatar, name text,
 * secondary text and checkbox by id in the given row and stores them on the adapter; unbind nulls
 * them. The target is the adapter, not the row, so each bind replaces the references from the
 * previous row.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class GroupMemberActivity$CustomeAdapter$$ViewBinder<T extends GroupMemberActivity.CustomeAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the row lacks any of these ids, so the layout inflated in getView
    // must contain all four.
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
