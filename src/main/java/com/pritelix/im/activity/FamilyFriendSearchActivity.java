/*
 * Takes an ID typed by the user and opens the matching profile screen. With "search_action_family"
 * it starts FamilyFriendMsgActivity with IF_SEARCH "1"; with "search_action_self" it treats the
 * text as a phone number for ActivityFriendInfo. It stores itself in a static field so
 * FamilyFriendMsgActivity can close it after a friend is added.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.MyToast;

public class FamilyFriendSearchActivity extends BaseActivity {
    private TextView txtTitlebar;
    private ImageButton ib_up;
    private EditText et_id;
    private Button bt_ok;
    private String searchAction;
    /**
     * Set in initsizeData; nothing here resets it to null.
     */
    public static FamilyFriendSearchActivity instance = null; 

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fmy_friend_add);
		Intent intent = getIntent();
		// A missing extra leaves searchAction null. The views and the click handler both allow
		// for that.
		searchAction = intent.getStringExtra("search_action");

	}

    @Override
    protected void initsizeChildView() {
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        et_id = (EditText) findViewById(R.id.et_id);
        bt_ok = (Button) findViewById(R.id.bt_ok);
		txtTitlebar = (TextView) findViewById(R.id.txtTitlebar);
		
		// An unrecognised non-null action keeps the layout's default title and hint.
		if (searchAction != null) {
			if (searchAction.equals("search_action_self")) {
				txtTitlebar.setText("添加个人好友");
				et_id.setHint("请输入手机号");
			} else if (searchAction.equals("search_action_family")) {
				txtTitlebar.setText("添加家庭好友");
			}
		}
		else if (searchAction == null) {
		    MyToast.show(this, "searaction is null；");
        }
			
        ib_up.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
    }

	@Override
	protected void initsizeData() {
		instance = this;
	}

	@Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_up:
                finish();
                break;
            case R.id.bt_ok:
                // The text is trimmed, so whitespace-only input counts as empty in both modes.
                String homeId = et_id.getText().toString().trim();
                if (TextUtils.isEmpty(homeId)) {
                    MyToast.show(this, "请输入家庭ID");
                } else {
					// Compares from the constant side, so with no "search_action" extra neither
					// branch runs.
					if ("search_action_family".equals(searchAction)) {
						Intent intent = new Intent(this, FamilyFriendMsgActivity.class);
						// IF_SEARCH "1" makes FamilyFriendMsgActivity treat the home as a
						// stranger's, unless it matches homeId or a friend record exists.
						intent.putExtra(Constants.IF_SEARCH, "1");
						intent.putExtra(Constants.FRIEND_HOMEID, homeId);
						startActivity(intent);
					} else if ("search_action_self".equals(searchAction)) {
						Intent intent = new Intent(this, ActivityFriendInfo.class);
						intent.putExtra("put_user_phone", homeId);
						startActivity(intent);
					}
                }
                break;
        }
    }
}
