/*
 * Looks up each view of the family group chat screen by resource id, casts it and stores it in the
 * activity's public fields. The title bar's right button becomes both a field and the trigger for
 * createFamilyGroupChat, while the left image only triggers close. unbind clears the six fields
 * but leaves the click listeners attached to the views.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;
import com.pritelix.im.widget.EditTextWithDel;
import com.pritelix.im.widget.SideBar;

public class CreateFamilyGroupChat$$ViewBinder<T extends com.pritelix.im.activity.CreateFamilyGroupChat> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the inflated layout lacks the id, so
    // every id bound here must exist in that layout.
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtBarName'");
    target.txtBarName = finder.castView(view, R.id.txtBarName, "field 'txtBarName'");
    view = finder.findRequiredView(source, R.id.sidrbar, "field 'sideBar'");
    target.sideBar = finder.castView(view, R.id.sidrbar, "field 'sideBar'");
    view = finder.findRequiredView(source, R.id.dialog, "field 'dialog'");
    target.dialog = finder.castView(view, R.id.dialog, "field 'dialog'");
    view = finder.findRequiredView(source, R.id.lv_contact, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.lv_contact, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.btnBarRight, "field 'btnRight' and method 'createFamilyGroupChat'");
    target.btnRight = finder.castView(view, R.id.btnBarRight, "field 'btnRight'");
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not send the
    // create or invite request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createFamilyGroupChat();
      }
    });
    view = finder.findRequiredView(source, R.id.et_search, "field 'etQuery'");
    target.etQuery = finder.castView(view, R.id.et_search, "field 'etQuery'");
    view = finder.findRequiredView(source, R.id.imgBarleft, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtBarName = null;
    target.sideBar = null;
    target.dialog = null;
    target.recyclerView = null;
    target.btnRight = null;
    target.etQuery = null;
  }
}
