/*
 * Binds CreateChatForType's two tab buttons into its btnSelfGroup and btnFamilyGrop fields and
 * wires them to createSelfGroup and createFamilyGroup. The left bar icon is wired to clsoe. Every
 * click goes through a debouncing listener. unbind clears only the two button fields, because the
 * icon is never stored.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pritelix.im.R;

public class CreateChatForType$$ViewBinder<T extends com.pritelix.im.activity.CreateChatForType> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same found view is used both as the field value and as the click source, so the
    // description names both bindings for the failure message.
    view = finder.findRequiredView(source, R.id.btnSelfGroup, "field 'btnSelfGroup' and method 'createSelfGroup'");
    target.btnSelfGroup = finder.<Button>castView(view, R.id.btnSelfGroup, "field 'btnSelfGroup'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.createSelfGroup();
        }
      });
    view = finder.findRequiredView(source, R.id.btnFamilyGroup, "field 'btnFamilyGrop' and method 'createFamilyGroup'");
    target.btnFamilyGrop = finder.<Button>castView(view, R.id.btnFamilyGroup, "field 'btnFamilyGrop'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.createFamilyGroup();
        }
      });
    view = finder.findRequiredView(source, R.id.imgBarleft, "method 'clsoe'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clsoe();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.btnSelfGroup = null;
    target.btnFamilyGrop = null;
  }
}
