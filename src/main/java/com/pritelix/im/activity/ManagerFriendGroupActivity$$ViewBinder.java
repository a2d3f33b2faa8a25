/*
 * Connects ManagerFriendGroupActivity to its layout through ButterKnife: bind looks up each
 * required view by id, casts it into the matching activity field and hooks the back image to
 * close, and unbind clears those fields again.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;

public class ManagerFriendGroupActivity$$ViewBinder<T extends ManagerFriendGroupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtBarName'");
    target.txtBarName = finder.castView(view, R.id.txtBarName, "field 'txtBarName'");
    view = finder.findRequiredView(source, R.id.llHeaders, "field 'llHeaders'");
    target.llHeaders = finder.castView(view, R.id.llHeaders, "field 'llHeaders'");
    // The id txtFamilyFriendsss does not match the field name txtFamilyFriends; the quoted string
    // only names the field in the error raised when a required view is absent from the layout.
    view = finder.findRequiredView(source, R.id.txtFamilyFriendsss, "field 'txtFamilyFriends'");
    target.txtFamilyFriends = finder.castView(view, R.id.txtFamilyFriendsss, "field 'txtFamilyFriends'");
    view = finder.findRequiredView(source, R.id.imgBarleft, "method 'close'");
    // The debouncing listener drops a click that arrives right after another, so a quick double
    // tap on the back image calls close only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.close();
      }
    });
  }

  /**
   * Only the four view fields are cleared; the activity checks recyclerView for null to tell that
   * this has happened.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.txtBarName = null;
    target.llHeaders = null;
    target.txtFamilyFriends = null;
  }
}
