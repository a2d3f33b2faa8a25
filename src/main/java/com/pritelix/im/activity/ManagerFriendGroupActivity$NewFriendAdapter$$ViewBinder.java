/*
 * Binds one list row for NewFriendAdapter: the row text goes to txtContent, the btnAgree button to
 * btndelete and btnNoAgree to btnUpdate. Because the adapter keeps these as plain fields, each
 * bind overwrites the previous row's references, and unbind nulls all three.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.R;

public class ManagerFriendGroupActivity$NewFriendAdapter$$ViewBinder<T extends ManagerFriendGroupActivity.NewFriendAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtFriendContent, "field 'txtContent'");
    target.txtContent = finder.castView(view, R.id.txtFriendContent, "field 'txtContent'");
    // Field names and ids differ here: the delete action sits on the view with id btnAgree and the
    // rename action on btnNoAgree.
    view = finder.findRequiredView(source, R.id.btnAgree, "field 'btndelete'");
    target.btndelete = finder.castView(view, R.id.btnAgree, "field 'btndelete'");
    view = finder.findRequiredView(source, R.id.btnNoAgree, "field 'btnUpdate'");
    target.btnUpdate = finder.castView(view, R.id.btnNoAgree, "field 'btnUpdate'");
  }

  @Override public void unbind(T target) {
    target.txtContent = null;
    target.btndelete = null;
    target.btnUpdate = null;
  }
}
