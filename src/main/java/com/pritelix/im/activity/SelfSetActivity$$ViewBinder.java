/*
 * Connects the settings screen's privacy row to its handler: bind finds the required llPrivacy
 * view in source and sends its clicks through a debouncing listener to addPrivary, and unbind has
 * no fields to clear.
 */
package com.pritelix.im.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;

public class SelfSetActivity$$ViewBinder<T extends SelfSetActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llPrivacy, "method 'addPrivary'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.addPrivary();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
