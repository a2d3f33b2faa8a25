/*
 * An empty fragment with layout id 0 and no-op view and data setup hooks.
 */
package com.pritelix.im.fragment;

import android.view.View;

public class NewFriendFragment extends BaseFragment {
    @Override
    protected int getResourceId() {
        return 0;
    }

    @Override
    protected void initalsieChildView(View view) {

    }

    @Override
    protected void initaliseData() {

    }
}
