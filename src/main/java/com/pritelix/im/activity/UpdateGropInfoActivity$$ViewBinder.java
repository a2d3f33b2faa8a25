/*
 * Binds the group-rename screen: bind finds txtBarName and editUpdate in source and casts them
 * into txtBar and editText. It then attaches debouncing click listeners that call update for
 * btnUpdate and close for imgBarleft. All four ids are required, so a missing one makes bind fail.
 * unbind nulls the two fields, while the listeners stay on their views.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;

public class UpdateGropInfoActivity$$ViewBinder<T extends UpdateGropInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtBar'");
    target.txtBar = finder.castView(view, R.id.txtBarName, "field 'txtBar'");
    view = finder.findRequiredView(source, R.id.editUpdate, "field 'editText'");
    target.editText = finder.castView(view, R.id.editUpdate, "field 'editText'");
    view = finder.findRequiredView(source, R.id.btnUpdate, "method 'update'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.update();
      }
    });
    view = finder.findRequiredView(source, R.id.imgBarleft, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.close();
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtBar = null;
    target.editText = null;
  }
}
