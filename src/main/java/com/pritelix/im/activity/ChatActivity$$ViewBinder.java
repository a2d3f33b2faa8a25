/*
 * Copies views from the inflated layout into ChatActivity's seven view fields, and later clears
 * them again. bind looks up each id with findRequiredView and type-checks it with castView. The
 * quoted field name is used in the error raised when a view is missing or has the wrong type.
 * unbind sets the same fields to null; ChatActivity reaches it through ButterKnife.unbind in
 * onDestroy.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.adapter.custome.SundayRecyclerView;
import com.pritelix.im.widget.chat.EaseVoiceRecorderView;
import com.pritelix.im.widget.chat.EditorView;

public class ChatActivity$$ViewBinder<T extends ChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so a layout that lacks one of these ids fails inside bind instead
    // of leaving a null field for the activity to trip over later.
    view = finder.findRequiredView(source, R.id.editorview, "field 'editorView'");
    target.editorView = finder.castView(view, R.id.editorview, "field 'editorView'");
    view = finder.findRequiredView(source, R.id.img_common_back, "field 'imgBack'");
    target.imgBack = finder.castView(view, R.id.img_common_back, "field 'imgBack'");
    view = finder.findRequiredView(source, R.id.txtChatName, "field 'txtTargetName'");
    target.txtTargetName = finder.castView(view, R.id.txtChatName, "field 'txtTargetName'");
    view = finder.findRequiredView(source, R.id.imgRightLInfo, "field 'imgRightInfo'");
    target.imgRightInfo = finder.castView(view, R.id.imgRightLInfo, "field 'imgRightInfo'");
    view = finder.findRequiredView(source, R.id.recorder_view, "field 'recorder_view'");
    target.recorder_view = finder.castView(view, R.id.recorder_view, "field 'recorder_view'");
    view = finder.findRequiredView(source, R.id.sundayRecyclerView, "field 'sundayRecyclerView'");
    target.sundayRecyclerView = finder.castView(view, R.id.sundayRecyclerView, "field 'sundayRecyclerView'");
    view = finder.findRequiredView(source, R.id.viewGroup, "field 'viewGroup'");
    target.viewGroup = finder.castView(view, R.id.viewGroup, "field 'viewGroup'");
  }

  @Override public void unbind(T target) {
    target.editorView = null;
    target.imgBack = null;
    target.txtTargetName = null;
    target.imgRightInfo = null;
    target.recorder_view = null;
    target.sundayRecyclerView = null;
    target.viewGroup = null;
  }
}
