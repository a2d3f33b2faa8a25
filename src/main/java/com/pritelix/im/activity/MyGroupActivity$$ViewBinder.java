/*
 * Connects MyGroupActivity's annotated fields and its close handler to the views of its content
 * layout. bind looks each ID up in source, casts the view into the matching field of target and
 * hooks the bar's left button to close(); unbind clears the fields again. The quoted labels name
 * the field or method in the error raised when a required view is absent or of the wrong type.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;

public class MyGroupActivity$$ViewBinder<T extends MyGroupActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtBarName'");
    target.txtBarName = finder.castView(view, R.id.txtBarName, "field 'txtBarName'");
    view = finder.findRequiredView(source, R.id.listData, "field 'listView'");
    target.listView = finder.castView(view, R.id.listData, "field 'listView'");
    view = finder.findRequiredView(source, R.id.listFamilyGroup, "field 'listFamilyGroup'");
    target.listFamilyGroup = finder.castView(view, R.id.listFamilyGroup, "field 'listFamilyGroup'");
    // The family-group header field comes from R.id.txtOne and the own-group header field from
    // R.id.txtTwee, not from IDs that match their names.
    view = finder.findRequiredView(source, R.id.txtOne, "field 'txtFamilyName'");
    target.txtFamilyName = finder.castView(view, R.id.txtOne, "field 'txtFamilyName'");
    view = finder.findRequiredView(source, R.id.txtTwee, "field 'txtSelfGoupName'");
    target.txtSelfGoupName = finder.castView(view, R.id.txtTwee, "field 'txtSelfGoupName'");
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
    target.txtBarName = null;
    target.listView = null;
    target.listFamilyGroup = null;
    target.txtFamilyName = null;
    target.txtSelfGoupName = null;
  }
}
