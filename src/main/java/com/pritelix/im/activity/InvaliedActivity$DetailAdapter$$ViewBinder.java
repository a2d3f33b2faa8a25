/*
 * Binds the avatar ImageView of an InvaliedActivity.DetailAdapter from the source's
 * imgInvitedAvator view, and clears it again on unbind. bind fails if that view is missing from
 * the source.
 */
package com.pritelix.im.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pritelix.im.R;

public class InvaliedActivity$DetailAdapter$$ViewBinder<T extends InvaliedActivity.DetailAdapter> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.imgInvitedAvator, "field 'imgUserhead'");
        target.imgUserhead = finder.castView(view, R.id.imgInvitedAvator, "field 'imgUserhead'");
    }

    @Override
    public void unbind(T target) {
        // Only the field is dropped. The view itself is left untouched.
        target.imgUserhead = null;
    }
}
