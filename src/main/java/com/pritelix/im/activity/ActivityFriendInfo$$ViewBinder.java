/*
 * Wires ActivityFriendInfo's views and click handlers for ButterKnife. bind looks up each id in
 * the source through the Finder, casts the view into the matching field of the target and, where a
 * handler is declared, attaches a debounced click listener that forwards to the activity's method.
 * unbind sets the same fields back to null. Every lookup is required, so bind fails with the given
 * description as soon as an id is missing from the inflated layout or its view has the wrong type.
 * The activity calls bind right after setContentView and unbind in onDestroy.
 */
package com.pritelix.im.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Generic over T so any subclass of ActivityFriendInfo can use this binder; the unchecked warning
 * comes from castView's generic result being assigned straight to each typed field.
 */
@SuppressWarnings("unchecked")
public class ActivityFriendInfo$$ViewBinder<T extends ActivityFriendInfo> implements ButterKnife.ViewBinder<T> {
  /**
   * Reuses one local view variable for every lookup; the description strings are used only to
   * build the error message when a required view is missing or cannot be cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.tv_name, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.tv_id, "field 'txtId'");
    target.txtId = finder.castView(view, R.id.tv_id, "field 'txtId'");
    view = finder.findRequiredView(source, R.id.tv_des, "field 'txtDesc'");
    target.txtDesc = finder.castView(view, R.id.tv_des, "field 'txtDesc'");
    view = finder.findRequiredView(source, R.id.iv_big_img, "field 'imgBgHead'");
    target.imgBgHead = finder.castView(view, R.id.iv_big_img, "field 'imgBgHead'");
    view = finder.findRequiredView(source, R.id.cv_img, "field 'imaUserhead'");
    target.imaUserhead = finder.castView(view, R.id.cv_img, "field 'imaUserhead'");
    view = finder.findRequiredView(source, R.id.tvAddressssssss, "field 'txtAddress'");
    target.txtAddress = finder.castView(view, R.id.tvAddressssssss, "field 'txtAddress'");
    // btnInfoDeletes, btnInfoSend and imgFriendInfoBack all forward to the same send(View), which
    // tells them apart by the clicked view's id, so the listener must pass the clicked view on.
    view = finder.findRequiredView(source, R.id.btnInfoDeletes, "field 'btnInfoDeletes' and method 'send'");
    target.btnInfoDeletes = finder.castView(view, R.id.btnInfoDeletes, "field 'btnInfoDeletes'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled and
    // dispatch is re-enabled on the main thread, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.send(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnInfoSend, "field 'btnSend' and method 'send'");
    target.btnSend = finder.castView(view, R.id.btnInfoSend, "field 'btnSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.send(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'add'");
    target.btnAdd = finder.castView(view, R.id.btnAdd, "field 'btnAdd'");
    // add, set, childDynamic and the other no-argument handlers get no view; only send needs the
    // clicked id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.add();
      }
    });
    // The relation row is bound as a RelativeLayout held in a field named linearLayout; its
    // handler set() opens the relation picker.
    view = finder.findRequiredView(source, R.id.llSeting, "field 'linearLayout' and method 'set'");
    target.linearLayout = finder.castView(view, R.id.llSeting, "field 'linearLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.set();
      }
    });
    view = finder.findRequiredView(source, R.id.txtRelation, "field 'txtRelation'");
    target.txtRelation = finder.castView(view, R.id.txtRelation, "field 'txtRelation'");
    view = finder.findRequiredView(source, R.id.llNoFriendLl, "field 'llNoFriendLayout'");
    target.llNoFriendLayout = finder.castView(view, R.id.llNoFriendLl, "field 'llNoFriendLayout'");
    view = finder.findRequiredView(source, R.id.llFriend, "field 'llFriend'");
    target.llFriend = finder.castView(view, R.id.llFriend, "field 'llFriend'");
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'titleBarName'");
    target.titleBarName = finder.castView(view, R.id.txtBarName, "field 'titleBarName'");
    view = finder.findRequiredView(source, R.id.imgOne, "field 'imgOne'");
    target.imgOne = finder.castView(view, R.id.imgOne, "field 'imgOne'");
    view = finder.findRequiredView(source, R.id.llChildDynamic, "field 'llChildDynamic' and method 'childDynamic'");
    target.llChildDynamic = finder.castView(view, R.id.llChildDynamic, "field 'llChildDynamic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.childDynamic();
      }
    });
    view = finder.findRequiredView(source, R.id.llFamilyRelation, "field 'llFamilyRelation' and method 'familyRelation'");
    target.llFamilyRelation = finder.castView(view, R.id.llFamilyRelation, "field 'llFamilyRelation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.familyRelation();
      }
    });
    view = finder.findRequiredView(source, R.id.imgTwee, "field 'imgTwee'");
    target.imgTwee = finder.castView(view, R.id.imgTwee, "field 'imgTwee'");
    view = finder.findRequiredView(source, R.id.imgThree, "field 'imgThree'");
    target.imgThree = finder.castView(view, R.id.imgThree, "field 'imgThree'");
    view = finder.findRequiredView(source, R.id.tv_namevalue, "field 'txtRealyName'");
    target.txtRealyName = finder.castView(view, R.id.tv_namevalue, "field 'txtRealyName'");
    view = finder.findRequiredView(source, R.id.tv_nikename, "field 'txtNikeName'");
    target.txtNikeName = finder.castView(view, R.id.tv_nikename, "field 'txtNikeName'");
    view = finder.findRequiredView(source, R.id.rlRealyNmae, "field 'rlRealyName'");
    target.rlRealyName = finder.castView(view, R.id.rlRealyNmae, "field 'rlRealyName'");
    // From here to the end of bind, ids get only a click handler and no field, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.llDan, "method 'danamic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.danamic();
      }
    });
    view = finder.findRequiredView(source, R.id.imageShowMenu, "method 'showMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMenu();
      }
    });
    view = finder.findRequiredView(source, R.id.rlNickNameSet, "method 'nikNameSet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nikNameSet();
      }
    });
    // The back image shares send(View) with the two buttons; its id makes send finish the
    // activity.
    view = finder.findRequiredView(source, R.id.imgFriendInfoBack, "method 'send'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.send(p0);
      }
    });
  }

  /**
   * Nulls every field that bind assigned, in the same order; the click listeners stay attached to
   * the views themselves.
   */
  @Override public void unbind(T target) {
    target.txtName = null;
    target.txtId = null;
    target.txtDesc = null;
    target.imgBgHead = null;
    target.imaUserhead = null;
    target.txtAddress = null;
    target.btnInfoDeletes = null;
    target.btnSend = null;
    target.btnAdd = null;
    target.linearLayout = null;
    target.txtRelation = null;
    target.llNoFriendLayout = null;
    target.llFriend = null;
    target.titleBarName = null;
    target.imgOne = null;
    target.llChildDynamic = null;
    target.llFamilyRelation = null;
    target.imgTwee = null;
    target.imgThree = null;
    target.txtRealyName = null;
    target.txtNikeName = null;
    target.rlRealyName = null;
  }
}
