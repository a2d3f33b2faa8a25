/*
 * Binds the forwarding screen: bind finds txtBarName and chatFunctions in source, casts them into
 * txtbarNames and listView, and sends imgBarleft clicks through a debouncing listener to close.
 * Each id must be in the layout, since findRequiredView fails otherwise. unbind clears the two
 * fields but leaves the click listener on its view.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;

public class TransmitActivity$$ViewBinder<T extends TransmitActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtbarNames'");
    target.txtbarNames = finder.castView(view, R.id.txtBarName, "field 'txtbarNames'");
    view = finder.findRequiredView(source, R.id.chatFunctions, "field 'listView'");
    target.listView = finder.castView(view, R.id.chatFunctions, "field 'listView'");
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
    target.txtbarNames = null;
    target.listView = null;
  }
}
