/*
 * Makes a ComplaidActivity's four option rows clickable. bind looks up each required row in the
 * source and gives it a debouncing click listener that calls the target's completeComplaid, so all
 * four rows lead to the same method. unbind has nothing to clear, because no view is stored in a
 * field on the target.
 */
package com.pritelix.im.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;

public class ComplaidActivity$$ViewBinder<T extends com.pritelix.im.activity.ComplaidActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source, and the quoted text names
    // this binding in that failure message.
    view = finder.findRequiredView(source, R.id.rlComplaidOne, "method 'completeComplaid'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.completeComplaid();
        }
      });
    view = finder.findRequiredView(source, R.id.rlComplaidTwee, "method 'completeComplaid'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.completeComplaid();
        }
      });
    view = finder.findRequiredView(source, R.id.rlComplaidThree, "method 'completeComplaid'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.completeComplaid();
        }
      });
    view = finder.findRequiredView(source, R.id.rlComplaidFour, "method 'completeComplaid'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.completeComplaid();
        }
      });
  }

  @Override
  public void unbind(T target) {
  }
}
