/*
 * Fills the four public view fields of CreateFamilyGroupFragment.GroupChatAdapter from a row. bind
 * looks up each required view by id in the source and casts it into its field. unbind sets all
 * four fields back to null. A missing view makes findRequiredView fail, and the named field
 * appears in the error text.
 */
package com.pritelix.im.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.pritelix.im.activity.R;

public class CreateFamilyGroupFragment$GroupChatAdapter$$ViewBinder<T extends CreateFamilyGroupFragment.GroupChatAdapter> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ivAvator, "field 'userHea'");
        target.userHea = finder.castView(view, R.id.ivAvator, "field 'userHea'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'userName'");
        target.userName = finder.castView(view, R.id.tv_name, "field 'userName'");
        view = finder.findRequiredView(source, R.id.txtWorld, "field 'txtWork'");
        target.txtWork = finder.castView(view, R.id.txtWorld, "field 'txtWork'");
        view = finder.findRequiredView(source, R.id.checkboxInvited, "field 'checkBox'");
        target.checkBox = finder.castView(view, R.id.checkboxInvited, "field 'checkBox'");
    }

    @Override
    public void unbind(T target) {
        target.userHea = null;
        target.userName = null;
        target.txtWork = null;
        target.checkBox = null;
    }
}
