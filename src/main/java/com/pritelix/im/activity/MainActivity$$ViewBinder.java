/*
 * Binds five MainActivity fields to views looked up in source, and hooks debounced clicks on two
 * views to the activity's search() and showRightWindow(); unbind clears those same five fields.
 * Every lookup goes through findRequiredView, so a layout without any of these ids fails at bind
 * time instead of leaving a field null.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;

public class MainActivity$$ViewBinder<T extends com.pritelix.im.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtNewNotify, "field 'txtNew'");
    target.txtNew = finder.castView(view, R.id.txtNewNotify, "field 'txtNew'");
    view = finder.findRequiredView(source, R.id.include_main_bar, "field 'titleViewGroup'");
    target.titleViewGroup = finder.castView(view, R.id.include_main_bar, "field 'titleViewGroup'");
    // One view is both the relativeSearch field and the search() click target, so the listener is
    // set on the view that was just cast.
    view = finder.findRequiredView(source, R.id.llSearchs, "field 'relativeSearch' and method 'search'");
    target.relativeSearch = finder.castView(view, R.id.llSearchs, "field 'relativeSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
    view = finder.findRequiredView(source, R.id.txtMainNumbers, "field 'txtUmreadMsgNUmber'");
    target.txtUmreadMsgNUmber = finder.castView(view, R.id.txtMainNumbers, "field 'txtUmreadMsgNUmber'");
    view = finder.findRequiredView(source, R.id.txtMainContact, "field 'txtMainContact'");
    target.txtMainContact = finder.castView(view, R.id.txtMainContact, "field 'txtMainContact'");
    // llRelaRight gets only a click handler here and no field assignment, which is why unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.llRelaRight, "method 'showRightWindow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showRightWindow();
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtNew = null;
    target.titleViewGroup = null;
    target.relativeSearch = null;
    target.txtUmreadMsgNUmber = null;
    target.txtMainContact = null;
  }
}
