/*
 * Binds one contact row's avatar, name, section letter and checkbox onto the adapter's own fields.
 * After each bind those fields point at the most recently inflated row, and unbind nulls them.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.R;

public class CreateFamilyGroupChat$GroupChatAdapter$$ViewBinder<T extends com.pritelix.im.activity.CreateFamilyGroupChat.GroupChatAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with its description if the row layout lacks the id, so
    // activity_contact_item must define all four ids.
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
