/*
 * Binds the fragment's four view fields to views found by id in the inflated layout, and clears
 * the same four fields again on unbind. After unbind, the fragment holds no references to its old
 * views.
 */
package com.pritelix.im.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.activity.R;
import com.pritelix.im.adapter.custome.SundayRecyclerView;

public class MobileFrament$$ViewBinder<T extends com.pritelix.im.fragment.MobileFrament> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One reused local holds each looked-up view until it is cast to the type of the field it
        // fills. findRequiredView is the required variant, so a missing id fails during bind and
        // no field is left null.
        View view;
        view = finder.findRequiredView(source, R.id.listNewFriend, "field 'listContact'");
        target.listContact = finder.castView(view, R.id.listNewFriend, "field 'listContact'");
        view = finder.findRequiredView(source, R.id.txtBarName, "field 'txtnames'");
        target.txtnames = finder.castView(view, R.id.txtBarName, "field 'txtnames'");
        view = finder.findRequiredView(source, R.id.layoutIdsNoData, "field 'relaTiveNoData'");
        target.relaTiveNoData = finder.castView(view, R.id.layoutIdsNoData, "field 'relaTiveNoData'");
        view = finder.findRequiredView(source, R.id.rllTitleBar, "field 'relativeLayout'");
        target.relativeLayout = finder.castView(view, R.id.rllTitleBar, "field 'relativeLayout'");
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is nulled here, so the target stops pointing at a view hierarchy
        // that is being torn down.
        target.listContact = null;
        target.txtnames = null;
        target.relaTiveNoData = null;
        target.relativeLayout = null;
    }
}
