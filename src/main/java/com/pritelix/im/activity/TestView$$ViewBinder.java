/*
 * Finds the required sundayView in source and casts it into TestView.recyclerView, failing when
 * the layout lacks that id; unbind sets the field back to null.
 */
package com.pritelix.im.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.pritelix.im.R;
import com.pritelix.im.adapter.custome.SundayRecyclerView;

public class TestView$$ViewBinder<T extends TestView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sundayView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.sundayView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
