/*
 * Wires the group-member screen's views to its fields. bind finds the back button, title text and
 * member list by id, assigns each to the activity, and makes a tap on the back button call close;
 * unbind clears the same three fields.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class GroupMemberActivity$$ViewBinder<T extends GroupMemberActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgBarleft, "field 'imageView' and method 'close'");
    target.imageView = finder.castView(view, R.id.imgBarleft, "field 'imageView'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // fast double tap calls close once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtBarName'");
    target.txtBarName = finder.castView(view, R.id.txtBarName, "field 'txtBarName'");
    view = finder.findRequiredView(source, R.id.lvChatMemner, "field 'listView'");
    target.listView = finder.castView(view, R.id.lvChatMemner, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.txtBarName = null;
    target.listView = null;
  }
}
