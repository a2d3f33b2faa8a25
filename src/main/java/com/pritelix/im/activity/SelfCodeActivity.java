/*
 * Shows the user's code image, first from a URL cached in preferences and then from a fresh URL
 * requested from the server. initsizeData reads the cached URL stored under USER_CODE plus userId
 * and calls getCode. The onBefore hook of getCode shows the cached image before the request is
 * sent. A success code replaces and saves the URL and shows the new image, while any other code
 * reshows the cached one and logs the message. onDestroy cancels requests tagged with this
 * activity so no callback reaches it after it is gone.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pritelix.im.R;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码
 * 
 * 
 */
public class SelfCodeActivity extends BaseActivity {


	private String imagePath;// 二维码地址

	// 控件
	private ImageView iv_code;
	private ImageButton ib_up;

	@Override
	protected void initsizeContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_self_code);

	}

	@Override
	protected void initsizeChildView() {
		iv_code = (ImageView) findViewById(R.id.iv_code);
		ib_up = (ImageButton) findViewById(R.id.ib_up);

		// The activity itself handles the click, so onClick must cover ib_up.
		ib_up.setOnClickListener(this);

	}

	@Override
	protected void initsizeData() {
		// With the empty default, the first visit has no cached image until a request succeeds.
		imagePath = PrefUtils.getString(this, Constants.USER_CODE + userId, "");
		getCode();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ib_up:
			finish();
			break;
		}

	}

	/**
	 * 获取二维码地址显示
	 */
	private void getCode() {
		/** 参数 */
		Map<String, String> params = new HashMap<String, String>();
		// The body is a JSON object of string values: the inherited userId, type "1" and a size of
		// 250 by 250.
		params.put("id", userId);
		params.put("type", "1");
		params.put("width", "250");
		params.put("height", "250");
		JSONObject jsonObject = new JSONObject(params);
		OkHttpUtils.post("https://www.chat-service.example/api/10011012").tag(this)
				.headers("cookie", "__uc_ft_t__________t_____=" + cookie)
				.postJson(jsonObject.toString())
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String s,
							Request request, @Nullable Response response) {
						try {
							JSONObject rpJson = new JSONObject(s);
							// getString throws when errCode or errMsg is absent, so such a reply
							// lands in the catch and only prints the stack trace. The cached image
							// shown in onBefore stays in place.
							String errCode = rpJson.getString("errCode");
							String errMsg = rpJson.getString("errMsg");
							if (TextUtils.equals(errCode,"0000")) {
								imagePath = rpJson.getString("url");
										PrefUtils.setString(SelfCodeActivity.this, Constants.USER_CODE + userId, imagePath);
										showImage();
							} else {
								showImage();
								SDLog.e(errMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						showImage();
						super.onBefore(request);
					}
				});
	}

	/**
	 * 显示图片
	 */
	private void showImage() {
		GlideUtils.getNormalWithCache(this, imagePath, iv_code);
	}

	@Override
	protected void onDestroy() {
		OkHttpUtils.getInstance().cancelTag(this);
		super.onDestroy();
	}

	
}
