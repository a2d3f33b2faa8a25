/*
 * Fills the four row-view fields of a MyGroupAdapter from an inflated conversation-item row, using
 * the same IDs and labels as the family-group binder. The adapter holds a single set of fields, so
 * each bind overwrites the previous row's references. Views already returned to the list keep the
 * values set on them.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.R;

public class MyGroupActivity$MyGroupAdapter$$ViewBinder<T extends MyGroupActivity.MyGroupAdapter> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mConversationAvatarImg, "field 'userHea'");
    target.userHea = finder.castView(view, R.id.mConversationAvatarImg, "field 'userHea'");
    view = finder.findRequiredView(source, R.id.mConversationUsernameLabel, "field 'userName'");
    target.userName = finder.castView(view, R.id.mConversationUsernameLabel, "field 'userName'");
    view = finder.findRequiredView(source, R.id.mConversationContentLabel, "field 'userContent'");
    target.userContent = finder.castView(view, R.id.mConversationContentLabel, "field 'userContent'");
    // The checkbox must exist in the row layout even though getView only ever hides it.
    view = finder.findRequiredView(source, R.id.checkboxInvited, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkboxInvited, "field 'checkBox'");
  }

  @Override
  public void unbind(T target) {
    target.userHea = null;
    target.userName = null;
    target.userContent = null;
    target.checkBox = null;
  }
}
