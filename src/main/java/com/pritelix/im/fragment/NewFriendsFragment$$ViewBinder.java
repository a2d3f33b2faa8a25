/*
 * Binds the NewFriendsFragment views by id. bind looks up three required views and casts them into
 * the target's title text, list and title-bar fields. It also makes the left bar image call
 * target.send through a debouncing click listener. unbind sets those three fields back to null so
 * the fragment drops its view references.
 */
package com.pritelix.im.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.activity.R;

public class NewFriendsFragment$$ViewBinder<T extends com.pritelix.im.fragment.NewFriendsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtnames'");
    target.txtnames = finder.castView(view, R.id.txtBarName, "field 'txtnames'");
    view = finder.findRequiredView(source, R.id.listNewFriend, "field 'sundayRecyclerView'");
    target.sundayRecyclerView = finder.castView(view, R.id.listNewFriend, "field 'sundayRecyclerView'");
    view = finder.findRequiredView(source, R.id.rllTitleBar, "field 'relativeLayout'");
    target.relativeLayout = finder.castView(view, R.id.rllTitleBar, "field 'relativeLayout'");
    // The left image is looked up only to attach the click listener and is stored in no field, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.imgBarleft, "method 'send'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.send();
        }
      });
  }

  @Override public void unbind(T target) {
    target.txtnames = null;
    target.sundayRecyclerView = null;
    target.relativeLayout = null;
  }
}
