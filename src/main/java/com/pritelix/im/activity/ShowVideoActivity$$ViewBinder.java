/*
 * Binds ShowVideoActivity's views: bind looks up txtBarName and videoLayouts in source, casts them
 * into txtName and videoPlayerLayoutLocal, and sends imgBarleft clicks to close. findRequiredView
 * fails when an id is absent, so the layout must hold all three. unbind nulls both fields, so they
 * must not be read after it runs.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;
import com.pritelix.im.video.VideoPlayerLayout;

public class ShowVideoActivity$$ViewBinder<T extends ShowVideoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.txtBarName, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.videoLayouts, "field 'videoPlayerLayoutLocal'");
    target.videoPlayerLayoutLocal = finder.castView(view, R.id.videoLayouts, "field 'videoPlayerLayoutLocal'");
    view = finder.findRequiredView(source, R.id.imgBarleft, "method 'close'");
    // The debouncing listener drops rapid repeat taps, so close runs once per burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.close();
      }
    });
  }

  @Override public void unbind(T target) {
    target.txtName = null;
    target.videoPlayerLayoutLocal = null;
  }
}
