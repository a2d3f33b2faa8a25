/*
 * Connects four view fields of DetailsActivity to views found by id in the given source, and
 * releases them again. bind looks up each required view and casts it to the field's declared type,
 * passing a field description that ButterKnife puts in its error when the view is missing. unbind
 * sets the same four fields to null.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.widget.EditTextWithDel;
import com.pritelix.im.widget.SideBar;

public class DetailsActivity$$ViewBinder<T extends DetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of lines finds the view first and then casts it. The checkbox id fills isCreate
    // and the sidrbar id fills sideBar, so a field name need not match its id.
    view = finder.findRequiredView(source, R.id.checkbox, "field 'isCreate'");
    target.isCreate = finder.castView(view, R.id.checkbox, "field 'isCreate'");
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtBarName'");
    target.txtBarName = finder.castView(view, R.id.txtBarName, "field 'txtBarName'");
    view = finder.findRequiredView(source, R.id.sidrbar, "field 'sideBar'");
    target.sideBar = finder.castView(view, R.id.sidrbar, "field 'sideBar'");
  }

  /**
   * Nulls exactly the fields bind set, so the activity keeps no reference to views that have gone
   * away.
   */
  @Override public void unbind(T target) {
    target.isCreate = null;
    target.etSearch = null;
    target.txtBarName = null;
    target.sideBar = null;
  }
}
