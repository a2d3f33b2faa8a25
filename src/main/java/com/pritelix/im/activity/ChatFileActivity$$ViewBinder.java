/*
 * Connects ChatFileActivity's layout to its fields: bind looks up the grid, title and empty-state
 * views by id, casts them to the field types and stores them. It also makes a tap on the left bar
 * image call close through a debouncing listener, which ignores taps that follow too quickly.
 * unbind clears the three view fields but leaves the click listener attached.
 */
package com.pritelix.im.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ChatFileActivity$$ViewBinder<T extends com.pritelix.im.activity.ChatFileActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted names are used only in the error thrown when a required view is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.grid, "field 'griMember'");
    target.griMember = finder.castView(view, R.id.grid, "field 'griMember'");
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtBarName'");
    target.txtBarName = finder.castView(view, R.id.txtBarName, "field 'txtBarName'");
    view = finder.findRequiredView(source, R.id.layoutIdsNoData, "field 'layoutNoData'");
    target.layoutNoData = finder.castView(view, R.id.layoutIdsNoData, "field 'layoutNoData'");
    view = finder.findRequiredView(source, R.id.imgBarleft, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.griMember = null;
    target.txtBarName = null;
    target.layoutNoData = null;
  }
}
