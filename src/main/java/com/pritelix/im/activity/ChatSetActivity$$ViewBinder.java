/*
 * Wires the views of a chat-settings screen to fields and click handlers on the target activity,
 * for ButterKnife. bind looks up each view by id in source through the finder, casts it into the
 * matching target field where one exists, and for clickable views installs a
 * DebouncingOnClickListener that calls one method on the target. Ten ids get a click handler, and
 * some of those get no field at all. unbind clears exactly the eleven fields bind sets, so it only
 * makes sense after bind, and it leaves the click listeners attached to the views.
 */
package com.pritelix.im.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;
import com.pritelix.im.widget.MyGridViewTwo;

public class ChatSetActivity$$ViewBinder<T extends com.pritelix.im.activity.ChatSetActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each listener captures target rather than view, so
    // reassigning view does not change which method a listener calls.
    View view;
    // The id rlSoundSwitch feeds the field rlMessagTop and the pin toggle setMsgTop, so match
    // views by id here rather than by name.
    view = finder.findRequiredView(source, R.id.rlSoundSwitch, "field 'rlMessagTop' and method 'setMsgTop'");
    target.rlMessagTop = finder.castView(view, R.id.rlSoundSwitch, "field 'rlMessagTop'");
    // A debouncing listener ignores further clicks until the current one has been handled, so a
    // fast double tap calls setMsgTop once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setMsgTop();
      }
    });
    view = finder.findRequiredView(source, R.id.rlChatsetNotSound, "field 'rlNotSound' and method 'setNoMsg'");
    target.rlNotSound = finder.castView(view, R.id.rlChatsetNotSound, "field 'rlNotSound'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setNoMsg();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_img, "field 'userHeadimg' and method 'showImage'");
    target.userHeadimg = finder.castView(view, R.id.iv_img, "field 'userHeadimg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showImage();
      }
    });
    view = finder.findRequiredView(source, R.id.txtChatSetName, "field 'userName'");
    target.userName = finder.castView(view, R.id.txtChatSetName, "field 'userName'");
    view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtBar'");
    target.txtBar = finder.castView(view, R.id.txtBarName, "field 'txtBar'");
    view = finder.findRequiredView(source, R.id.grid, "field 'griMember'");
    target.griMember = finder.castView(view, R.id.grid, "field 'griMember'");
    view = finder.findRequiredView(source, R.id.btnChatsetdelete, "field 'btnDelete' and method 'delete'");
    target.btnDelete = finder.castView(view, R.id.btnChatsetdelete, "field 'btnDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    // relativeCodes is stored as llGroupName and opens the rename dialog through updateGroupInfso.
    view = finder.findRequiredView(source, R.id.relativeCodes, "field 'llGroupName' and method 'updateGroupInfso'");
    target.llGroupName = finder.castView(view, R.id.relativeCodes, "field 'llGroupName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateGroupInfso();
      }
    });
    view = finder.findRequiredView(source, R.id.txtgroupName, "field 'txtGroupName'");
    target.txtGroupName = finder.castView(view, R.id.txtgroupName, "field 'txtGroupName'");
    view = finder.findRequiredView(source, R.id.btnChatSetmsgs, "field 'btnMsgTop'");
    target.btnMsgTop = finder.castView(view, R.id.btnChatSetmsgs, "field 'btnMsgTop'");
    view = finder.findRequiredView(source, R.id.btnNoMsg, "field 'btntNoMsg'");
    target.btntNoMsg = finder.castView(view, R.id.btnNoMsg, "field 'btntNoMsg'");
    // From here on, ids get only a click handler and no field, so unbind has nothing to clear for
    // them.
    view = finder.findRequiredView(source, R.id.rlRelation, "method 'complaitBySelf'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.complaitBySelf();
      }
    });
    view = finder.findRequiredView(source, R.id.llChatFile, "method 'chatFile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chatFile();
      }
    });
    view = finder.findRequiredView(source, R.id.relativeTitle, "method 'friendInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.friendInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.rlChatsetClear, "method 'clearMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearMessage();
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

  /**
   * Only the field references are cleared; the target must not use these views after this call.
   */
  @Override
  public void unbind(T target) {
    target.rlMessagTop = null;
    target.rlNotSound = null;
    target.userHeadimg = null;
    target.userName = null;
    target.txtBar = null;
    target.griMember = null;
    target.btnDelete = null;
    target.llGroupName = null;
    target.txtGroupName = null;
    target.btnMsgTop = null;
    target.btntNoMsg = null;
  }
}
