package com.pritelix.im.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class PhoneContactActivity$NewFriendAdapter$$ViewBinder<T extends PhoneContactActivity.NewFriendAdapter> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs on every getView, overwriting the adapter's fields with the views of the row just
   * inflated.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtNewName, "field 'txtnewFriendName'");
    target.txtnewFriendName = finder.castView(view, R.id.txtNewName, "field 'txtnewFriendName'");
    view = finder.findRequiredView(source, R.id.imgSelfAvator, "field 'imgSelfAvator'");
    target.imgSelfAvator = finder.castView(view, R.id.imgSelfAvator, "field 'imgSelfAvator'");
    view = finder.findRequiredView(source, R.id.btnAgree, "field 'btnAgree'");
    target.btnAgree = finder.castView(view, R.id.btnAgree, "field 'btnAgree'");
    view = finder.findRequiredView(source, R.id.txtNewFriendStatus, "field 'txtStatus'");
    target.txtStatus = finder.castView(view, R.id.txtNewFriendStatus, "field 'txtStatus'");
  }

  /**
   * Clears the adapter's fields only; the row views themselves are untouched.
   */
  @Override public void unbind(T target) {
    target.txtnewFriendName = null;
    target.imgSelfAvator = null;
    target.btnAgree = null;
    target.txtStatus = null;
  }
}
