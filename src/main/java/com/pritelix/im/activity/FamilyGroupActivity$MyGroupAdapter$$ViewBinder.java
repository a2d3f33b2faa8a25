/*
 * Attaches one inflated conversation-row layout to a MyGroupAdapter. Each of the four fields is
 * found by id as a required view and cast to its declared type, so a missing id fails at bind
 * time. Because the fields live on the adapter rather than on the row, each bind replaces the
 * previous row's views. unbind nulls all four.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class FamilyGroupActivity$MyGroupAdapter$$ViewBinder<T extends FamilyGroupActivity.MyGroupAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mConversationAvatarImg, "field 'userHea'");
    target.userHea = finder.castView(view, R.id.mConversationAvatarImg, "field 'userHea'");
    view = finder.findRequiredView(source, R.id.mConversationUsernameLabel, "field 'userName'");
    target.userName = finder.castView(view, R.id.mConversationUsernameLabel, "field 'userName'");
    view = finder.findRequiredView(source, R.id.mConversationContentLabel, "field 'userContent'");
    target.userContent = finder.castView(view, R.id.mConversationContentLabel, "field 'userContent'");
    view = finder.findRequiredView(source, R.id.checkboxInvited, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkboxInvited, "field 'checkBox'");
  }

  @Override public void unbind(T target) {
    target.userHea = null;
    target.userName = null;
    target.userContent = null;
    target.checkBox = null;
  }
}
