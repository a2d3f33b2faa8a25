/*
 * Connects the activity's grid and two text views to the layout: bind finds each view by id as
 * required, casts it to the field's type and stores it on the target, and unbind sets the same
 * three fields back to null so the views are no longer referenced.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.widget.DynamicGridView;

public class HelpAnswerActivity$$ViewBinder<T extends HelpAnswerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gv_list, "field 'dynamicGridView'");
    target.dynamicGridView = finder.castView(view, R.id.gv_list, "field 'dynamicGridView'");
    view = finder.findRequiredView(source, R.id.tv_sv, "field 'txtname'");
    target.txtname = finder.castView(view, R.id.tv_sv, "field 'txtname'");
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitlt'");
    target.txtTitlt = finder.castView(view, R.id.txtTitle, "field 'txtTitlt'");
  }

  @Override public void unbind(T target) {
    target.dynamicGridView = null;
    target.txtname = null;
    target.txtTitlt = null;
  }
}
