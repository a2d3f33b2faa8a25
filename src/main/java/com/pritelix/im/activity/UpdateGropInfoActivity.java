/*
 * Screen for renaming a group: it binds a title bar that carries the rename caption and a text
 * field, closes on the back arrow, and unbinds the views in onDestroy. The update button's clicks
 * are routed to update.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.R;

/**
 * 修改群信息
 *
 */
public class UpdateGropInfoActivity extends BaseActivity {
    @Bind(R.id.txtBarName)
    public TextView txtBar;
    @Bind(R.id.editUpdate)
    public EditText editText;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_updategroup_info);
        // txtBar is null until bind runs, so the title can only be set after it.
        ButterKnife.bind(this);
        txtBar.setText("修改群名称");
    }

    @OnClick(R.id.imgBarleft)
    public void close() {
        finish();
    }

    @OnClick(R.id.btnUpdate)
    public void update() {

    }


    @Override
    protected void initsizeChildView() {

    }

    @Override
    protected void initsizeData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onClick(View v) {

    }
}
