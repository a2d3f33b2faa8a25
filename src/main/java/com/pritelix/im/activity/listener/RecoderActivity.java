/*
 * Activity extending BaseActivity that overrides its content-view, child-view and data hooks and
 * its click handler, none of which contain any statements.
 */
package com.pritelix.im.activity.listener;

import android.os.Bundle;
import android.view.View;

import com.pritelix.im.activity.BaseActivity;

public class RecoderActivity extends BaseActivity {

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
