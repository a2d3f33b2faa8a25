/*
 * Wires a FamilyFriendActivity to its layout. bind looks up four views by id in the source and
 * casts them into the target's public fields. It also attaches debounced click listeners that call
 * the target's myHome and close. unbind clears those four fields. The activity calls
 * ButterKnife.bind after setting its content view and ButterKnife.unbind in onDestroy, so the
 * fields are usable only between those calls.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;

public class FamilyFriendActivity$$ViewBinder<T extends com.pritelix.im.activity.FamilyFriendActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView fails with a message naming the field or method when its id is absent,
    // so the layout must contain all six ids.
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtBarName'");
    target.txtBarName = finder.castView(view, R.id.txtBarName, "field 'txtBarName'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.btnBarRight, "field 'btnRight'");
    target.btnRight = finder.castView(view, R.id.btnBarRight, "field 'btnRight'");
    view = finder.findRequiredView(source, R.id.circleImageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.circleImageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.llMyHome, "method 'myHome'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myHome();
      }
    });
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
    // Only the view fields are cleared; the click listeners stay attached to their views.
    target.txtBarName = null;
    target.recyclerView = null;
    target.btnRight = null;
    target.imageView = null;
  }
}
