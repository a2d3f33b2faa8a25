/*
 * Connects FriendGroupActivity to its layout by view ID: bind finds each required view, casts it
 * into the matching public field of the activity, and attaches debounced click listeners that call
 * jumpMyOther and close. unbind clears the three view fields again.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;

public class FriendGroupActivity$$ViewBinder<T extends FriendGroupActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an exception naming the field or method in the description string
   * if the ID is absent from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.expandleList, "field 'friendGroupList'");
    target.friendGroupList = finder.castView(view, R.id.expandleList, "field 'friendGroupList'");
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.txtBarName, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.btnBarRight, "field 'btnRigngt' and method 'jumpMyOther'");
    target.btnRigngt = finder.castView(view, R.id.btnBarRight, "field 'btnRigngt'");
    // DebouncingOnClickListener drops a click that follows too quickly after another, so a fast
    // double tap opens the group-management screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.jumpMyOther();
      }
    });
    // The left bar image is not kept in a field; only its click handler is attached.
    view = finder.findRequiredView(source, R.id.imgBarleft, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.close();
      }
    });
  }

  /**
   * After this the activity's view fields are null, which excuteResult checks before touching the
   * list.
   */
  @Override public void unbind(T target) {
    target.friendGroupList = null;
    target.txtName = null;
    target.btnRigngt = null;
  }
}
