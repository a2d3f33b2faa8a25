/*
 * Account security screen that shows the user id and phone number and routes each row. The
 * phone-change and password rows open other screens, while the QQ, WeChat and Weibo rows only show
 * toasts. userId and phoneNum are not declared here, so they come from BaseXActivity. A changed
 * phone number comes back through onActivityResult and replaces phoneNum, which the password row
 * then passes on.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelix.im.R;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.MyToast;

public class AccountSafeActivity extends BaseXActivity {
    private TextView tv_id, tv_phone;
    private RelativeLayout rl_phone, rl_qq, rl_wx, rl_wb, rl_psd;
    private ImageButton ib_up;

    @Override
    public int initContentView() {
        return R.layout.activity_account_safe;
    }

    @Override
    public void initView() {
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_id = (TextView) findViewById(R.id.tv_id);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        rl_wb = (RelativeLayout) findViewById(R.id.rl_wb);
        rl_psd = (RelativeLayout) findViewById(R.id.rl_psd);
        ib_up.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_qq.setOnClickListener(this);
        rl_wx.setOnClickListener(this);
        rl_wb.setOnClickListener(this);
        rl_psd.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tv_id.setText(userId);
        tv_phone.setText(phoneNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_up:
                this.finish();
                break;
            case R.id.rl_phone:
                Intent intent = new Intent(this,NewPhoneActivity.class);
                // Request code 1000 is not checked when the result arrives, so any returned intent
                // is treated as the phone-change result.
                startActivityForResult(intent,1000);
                break;
            case R.id.rl_qq:
                MyToast.show(this,"QQ");
                break;
            case R.id.rl_wx:
                MyToast.show(this,"微信");
                break;
            case R.id.rl_wb:
                MyToast.show(this,"微博");
                break;
            case R.id.rl_psd:
                Intent intent2 = new Intent(this,PasswordSetActivity.class);
                // Passes the current phoneNum, which after a phone change is already the new
                // number set in onActivityResult.
                intent2.putExtra(Constants.LOING_USER_PHONE,phoneNum);
                this.startActivity(intent2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data, for example when NewPhoneActivity finishes without setting one,
        // leaves the shown number unchanged.
        if(data!=null){
            phoneNum = data.getStringExtra("NEW_PHONE");
            tv_phone.setText(phoneNum);
        }
    }
}
