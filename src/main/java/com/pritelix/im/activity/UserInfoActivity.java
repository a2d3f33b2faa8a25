/*
 * Activity built on BaseActivity that overrides its content-view, child-view and data hooks and
 * its click handler, each with no statements.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.view.View;

public class UserInfoActivity extends BaseActivity {

    @Override
    protected void initsizeContentView(Bundle saveInstance) {

    }

    @Override
    protected void initsizeChildView() {

    }

    @Override
    protected void initsizeData() {

    }

    @Override
    public void onClick(View v) {

    }

}
