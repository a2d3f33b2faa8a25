/*
 * Connects a NewFriendssFragment to its layout: bind looks up three required views by id, casts
 * each one and stores it in the target's public field, and unbind sets those same fields back to
 * null.
 */
package com.pritelix.im.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.activity.R;

public class NewFriendssFragment$$ViewBinder<T extends NewFriendssFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from source, and the quoted field name is used
    // in that error message.
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtnames'");
    target.txtnames = finder.castView(view, R.id.txtBarName, "field 'txtnames'");
    view = finder.findRequiredView(source, R.id.listNewFriend, "field 'listView'");
    target.listView = finder.castView(view, R.id.listNewFriend, "field 'listView'");
    view = finder.findRequiredView(source, R.id.rllTitleBar, "field 'relativeLayout'");
    target.relativeLayout = finder.castView(view, R.id.rllTitleBar, "field 'relativeLayout'");
  }

  @Override public void unbind(T target) {
    target.txtnames = null;
    target.listView = null;
    target.relativeLayout = null;
  }
}
