/*
 * Shows a family home menu with a back button and five rows, and routes every tap through one
 * onClick switch on the view id. Each view registers the activity itself as its listener, so the
 * base class must implement View.OnClickListener. The message, record and album rows open their
 * own screens. The dynamics row opens MyHomeActivity with two flags, and the notice row only shows
 * a toast.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pritelix.im.R;
import com.pritelix.im.utils.ActivityUtils;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.MyToast;

/**
 * 家庭主页
 * 
 * 
 */
public class SelfFamilyActivity extends BaseActivity {


	// 控件
	private ImageButton ib_up;// 返回键
	private LinearLayout ll_notice, ll_dmc, ll_record, ll_pic, ll_msg;

	@Override
	protected void initsizeContentView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_self_family);
	}



	/**
	 * 初始化控件
	 * 
	 */
	@Override
	protected void initsizeChildView() {
		ib_up = (ImageButton) findViewById(R.id.ib_up);
		ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
		ll_dmc = (LinearLayout) findViewById(R.id.ll_dmc);
		ll_record = (LinearLayout) findViewById(R.id.ll_record);
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
		ll_msg = (LinearLayout) findViewById(R.id.ll_msg);

		ib_up.setOnClickListener(this);
		ll_notice.setOnClickListener(this);
		ll_dmc.setOnClickListener(this);
		ll_record.setOnClickListener(this);
		ll_pic.setOnClickListener(this);
		ll_msg.setOnClickListener(this);

	}

	@Override
	protected void initsizeData() {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.ib_up:
			finish();
			break;

		// 家庭留言
		case R.id.ll_msg:
			ActivityUtils.startActivity(this, FamilyMessageActivity.class);
			break;
		// 家庭公告
		case R.id.ll_notice:
			MyToast.show(this, "家庭公告");
			break;
		// 家庭动态
		case R.id.ll_dmc:
			Intent intent = new Intent(this, MyHomeActivity.class);
			// This row builds its own Intent so it can carry two extras, both set to "1"; the
			// other rows pass only the target class.
			intent.putExtra(Constants.DYNAMIC_TYPE, "1");
			intent.putExtra(Constants.DYNAMIC_SELF_HOME, "1");
			startActivity(intent);
			break;
		// 家庭记录
		case R.id.ll_record:
			ActivityUtils.startActivity(this, ChildRecordAllActivity.class);
			break;
		// 家庭相册
		case R.id.ll_pic:
			ActivityUtils.startActivity(this, FamilyAlbumActivity.class);
			break;
		default:
			break;
		}
	}


}
