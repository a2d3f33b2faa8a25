/*
 * Connects FamilyGroupActivity to its layout. bind looks up the title text and list views by id as
 * required views, so a missing id fails at bind time. It also sends debounced clicks on the left
 * bar image to close(). unbind nulls both fields, which lets late callbacks detect that the views
 * are gone.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class FamilyGroupActivity$$ViewBinder<T extends FamilyGroupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtBarName'");
    target.txtBarName = finder.castView(view, R.id.txtBarName, "field 'txtBarName'");
    view = finder.findRequiredView(source, R.id.listData, "field 'listView'");
    target.listView = finder.castView(view, R.id.listData, "field 'listView'");
    view = finder.findRequiredView(source, R.id.imgBarleft, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtBarName = null;
    target.listView = null;
  }
}
