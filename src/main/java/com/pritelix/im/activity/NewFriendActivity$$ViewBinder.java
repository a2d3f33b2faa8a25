/*
 * Binds NewFriendActivity's bar title and message list to their views in source, and makes the
 * bar's left button call send(); unbind nulls both fields. Every lookup is required, so a layout
 * without one of these IDs fails the bind with the quoted label.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;
import com.pritelix.im.adapter.custome.SundayRecyclerView;

public class NewFriendActivity$$ViewBinder<T extends NewFriendActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtnames'");
    target.txtnames = finder.castView(view, R.id.txtBarName, "field 'txtnames'");
    // The list field is the custom SundayRecyclerView behind R.id.listNewFriend; castView fails if
    // that view has another type.
    view = finder.findRequiredView(source, R.id.listNewFriend, "field 'listView'");
    target.listView = finder.castView(view, R.id.listNewFriend, "field 'listView'");
    view = finder.findRequiredView(source, R.id.imgBarleft, "method 'send'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.txtnames = null;
    target.listView = null;
  }
}
