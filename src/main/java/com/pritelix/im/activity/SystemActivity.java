/*
 * Activity whose lifecycle hooks and click handler are all empty; it sets no layout, so it shows
 * nothing of its own.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.view.View;

public class SystemActivity extends BaseActivity{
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
