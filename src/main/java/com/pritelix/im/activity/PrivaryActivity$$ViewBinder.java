package com.pritelix.im.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.adapter.custome.SundayRecyclerView;

// Generated code from Butter Knife. Do not modify!
public class PrivaryActivity$$ViewBinder<T extends PrivaryActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if a view id is missing; the back button gets a debounced click that
   * calls close.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtBarName'");
    target.txtBarName = finder.castView(view, R.id.txtBarName, "field 'txtBarName'");
    view = finder.findRequiredView(source, R.id.sundayRecyclerViews, "field 'sundayRecyclerView'");
    target.sundayRecyclerView = finder.castView(view, R.id.sundayRecyclerViews, "field 'sundayRecyclerView'");
    view = finder.findRequiredView(source, R.id.imgBarleft, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.close();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener on the back button stays attached.
   */
  @Override public void unbind(T target) {
    target.txtBarName = null;
    target.sundayRecyclerView = null;
  }
}
