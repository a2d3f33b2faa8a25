/*
 * Shows one family's profile page and the actions available on it. On start it reads a home ID and
 * a search flag from the launching intent and looks the ID up in the local friends table. It then
 * picks one of six view modes from the flag, from whether the ID equals homeId, from isadmin and
 * from whether a friend record exists. Next it posts a search request and fills the header from
 * the first "homes" entry, falling back to the stored record on a non-"0000" code or bad JSON.
 * Buttons add or delete the friendship, open chat or jump to related screens. Those actions share
 * friendId, hzUserId, types, code and literal.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.db.dao.FamilyFriendsDao;
import com.pritelix.im.manager.DynamicUtil;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.ViewUtils;
import com.pritelix.im.widget.CircleImageView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initsizeData ends in showIdy and text updates, so the views must already be bound by
 * initsizeChildView before it runs.
 */
public class FamilyFriendMsgActivity extends BaseActivity {
    private ImageButton ib_up, ib_up_no;
    private ImageView iv_img;
    private CircleImageView cv_img;
    private TextView tv_name, tv_id, tv_title, tv_address, tv_rel;
    private LinearLayout ll_idy, ll_home,ll_child, ll_relation, ll_hz;
    private FrameLayout fl_no;
    private ImageView iv_image1, iv_image2, iv_image3;
    private Button bt_add, bt_del, bt_send, bt_send_hz;
    /**
     * friendId starts as the searched ID and is later overwritten with the home ID from the server
     * or the local record. hzUserId is the home's user ID passed to the dynamic, relation and
     * diagram screens.
     */
    private String flag, friendId, homeNames, hzUserId;
    /**
     * code and literal stay null until RelationSetActivity returns data, and addHomeFriend sends
     * whatever they hold.
     */
    private String imagePath, homeName, location, customeHomeId,literal,code;
    /**
     * View mode 1 to 6 chosen by getIdy; 0 only before getIdy runs.
     */
    private int idy = 0;
    private boolean ifFriend = false;
    private Intent intent;
    private FamilyFriends familyFriends;
    /**
     * Set to "3" for the user's own home and "2" for friends or flag "2". Otherwise it stays "1",
     * and sendFamilyFriendMsg and the home and relation clicks branch on it.
     */
    private String types = "1";
    /**
     * Replaced wholesale by DynamicUtil.list in handler, not appended to.
     */
    private List<String> list = new ArrayList<>();

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fmy_fd_msg);
    }

    @Override
    protected void initsizeChildView() {
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        ib_up_no = (ImageButton) findViewById(R.id.ib_up_no);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        cv_img = (CircleImageView) findViewById(R.id.cv_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_idy = (LinearLayout) findViewById(R.id.ll_idy);
        tv_rel =  (TextView) findViewById(R.id.tv_rel);
        iv_image1 = (ImageView) findViewById(R.id.iv_image1);
        iv_image2 = (ImageView) findViewById(R.id.iv_image2);
        iv_image3 = (ImageView) findViewById(R.id.iv_image3);
        bt_send = (Button) findViewById(R.id.bt_send);
        bt_send_hz = (Button) findViewById(R.id.bt_send_hz);
        bt_add = (Button) findViewById(R.id.bt_add);
        bt_del = (Button) findViewById(R.id.bt_del);
        ll_hz = (LinearLayout) findViewById(R.id.ll_hz);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_child = (LinearLayout) findViewById(R.id.ll_child);
        ll_relation = (LinearLayout) findViewById(R.id.ll_relation);
        fl_no = (FrameLayout) findViewById(R.id.fl_no);

        // fl_no starts visible and is hidden only when a reply containing "homeid" arrives or
        // getLocalMsg uses a stored record.
        fl_no.setVisibility(View.VISIBLE);

        ib_up.setOnClickListener(this);
        ib_up_no.setOnClickListener(this);
        ll_idy.setOnClickListener(this);
        bt_add.setOnClickListener(this);
        bt_send.setOnClickListener(this);
        bt_send_hz.setOnClickListener(this);
        bt_del.setOnClickListener(this);
        ll_home.setOnClickListener(this);
        iv_image1.setOnClickListener(this);
        iv_image2.setOnClickListener(this);
        iv_image3.setOnClickListener(this);
        cv_img.setOnClickListener(this);
        ll_child.setOnClickListener(this);
        ll_relation.setOnClickListener(this);

        iv_img.setBackground(ViewUtils.changeImages(this));
    }

	@Override
	protected void initsizeData() {
		// friendId must be set before checkIfFriend, which queries the database with it.
		intent = getIntent();
		if (intent != null) {
			flag = intent.getStringExtra(Constants.IF_SEARCH);
			friendId = intent.getStringExtra(Constants.FRIEND_HOMEID);
			SDLog.e("FamilyFriends: " + friendId);
			checkIfFriend();
		} else {
			fl_no.setVisibility(View.VISIBLE);
		}
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_up:
            case R.id.ib_up_no:
                finish();
                break;
            case R.id.bt_add:
                addHomeFriend();
                break;
            case R.id.cv_img:
                // Opens the viewer only after showMsg or getLocalMsg has set imagePath.
                if (!TextUtils.isEmpty(imagePath)) {
                    imageBrower(0, new String[]{imagePath}, userId);
                }
                break;
            case R.id.bt_send:
                sendFamilyFriendMsg();
                break;
            case R.id.ll_home:
            case R.id.iv_image1:
            case R.id.iv_image2:
            case R.id.iv_image3:
                // For the user's own home, hzUserId is replaced by userId. Strangers (types "1",
                // not a friend) tapping the home row or thumbnails get no response.
                if (types.equals("3")) {
                    hzUserId = userId;
                }
                if (ifFriend || types.equals("3")) {
                    Intent intent = new Intent(this, MyHomeActivity.class);
                    intent.putExtra(Constants.DYNAMIC_TYPE, "1");
                    intent.putExtra(Constants.DYNAMIC_SELF_HOME, "1");
                    intent.putExtra(Constants.DYNAMIC_USERID, hzUserId);
                    startActivity(intent);
                }
                break;
            case R.id.ll_child:
                // Passes the home ID held in friendId under the LOING_USER_ID key.
                Intent intent = new Intent(this, ChildRecordAllActivity.class);
                intent.putExtra(Constants.LOING_USER_ID, friendId);
                startActivity(intent);
                break;
            case R.id.ll_relation:
                if (types.equals("3")) {
                    hzUserId = userId;
                }
                Intent intent3 = new Intent(this, FamilyRelationDiagramActivity.class);
                intent3.putExtra(Constants.FAMILY_ID, hzUserId);
                startActivity(intent3);
                break;
            case R.id.ll_idy:
                // onActivityResult does not check request code 10001, so any returned data is
                // treated as a relation result.
                Intent intent2 = new Intent(this, RelationSetActivity.class);
                intent2.putExtra(Constants.FRIEND_ID, hzUserId);
                intent2.putExtra(Constants.IF_FRIEND, ifFriend);
                intent2.putExtra(Constants.RELATION_TYPE,"2");
                startActivityForResult(intent2,10001);
                break;
            case R.id.bt_send_hz:
                sendFamilyFriendMsg();
                break;
            case R.id.bt_del:
                delFamilyFriend();
                break;
        }
    }

    /**
     * Every shown caller passes a single URL at index 0.
     */
    private void imageBrower(int position, String[] urls, String userId) {
        Intent intent2 = new Intent(this, ImagePagerActivity.class);
        intent2.putExtra("image_urls", urls);
        intent2.putExtra("image_index", position);
        intent2.putExtra("image_userId", userId);
        startActivity(intent2);
    }

	/**
	 * types "3" chats with friendId using action "7" and a fixed nickname. types "2" chats with
	 * customeHomeId and homeNames using action "5". For types "1" no chat starts, but the activity
	 * still finishes.
	 */
	public void sendFamilyFriendMsg() {
		if (types.equals("3")) {
			Intent msgIntent1 = new Intent(this, ChatActivity.class);
			msgIntent1.putExtra("contactId", String.valueOf(friendId));
			msgIntent1.putExtra("nikname", "自己家");
			msgIntent1.putExtra("action", "7");
			startActivity(msgIntent1);

		} else if (types.equals("2")) {
			Intent msgIntent2 = new Intent(this, ChatActivity.class);
			msgIntent2.putExtra("contactId", String.valueOf(customeHomeId));
			msgIntent2.putExtra("nikname", String.valueOf(homeNames));
			msgIntent2.putExtra("action", "5");
			startActivity(msgIntent2);

		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent, whatever the result code, sets literal and code and shows literal.
		// Returning without data keeps the previous values.
		if(data != null) {
			literal = data.getStringExtra("FAMILY_LITERAL");
			code = data.getStringExtra("FAMILY_CODE");
			tv_rel.setVisibility(View.VISIBLE);
			tv_rel.setText(literal);
		}
	}

    /**
     * "homes" is read with getString(0), so the first entry's JSON text is parsed again as an
     * object. For example, {"homes":[{"homeid":"12","userid":"7"}]} gives friendId "12" and
     * hzUserId "7". Any failure is only logged, leaving the fields set so far in place.
     */
    private void showMsg(String respData) {
        try {
            String datas = new JSONObject(respData).getJSONArray("homes").getString(0);
            JSONObject jsons = new JSONObject(datas);
            friendId = jsons.getString("homeid");
            hzUserId = jsons.getString("userid");
            customeHomeId = friendId;
            tv_id.setText("家庭ID : " + friendId);

            // The raw reply is searched for the key. If the key appears elsewhere but not in the
            // first entry, getString throws and the name and location steps are skipped.
            if (respData.contains("\"homeimgUrl\"")) {
                imagePath = jsons.getString("homeimgUrl");
                showImage(imagePath);
            }

            homeName = jsons.getString("homename");
            homeNames = homeName;
            tv_name.setText(homeName);
            // Matching homeId also gives the own-home title, even when flag is not "3".
            if (flag.equals("3") || friendId.equals(homeId)) {
                tv_title.setText("我的家");
            } else {
                tv_title.setText(homeName);
            }

            if (respData.contains("\"location\"")) {
                location = jsons.getString("location");
                if (!TextUtils.isEmpty(location)) {
                    // Shown without the label prefix that getLocalMsg adds.
                    tv_address.setText(location);
                }
            }
        } catch (Exception e) {
            SDLog.i(e.getMessage());
        }
    }

	private void showImage(String path) {
		GlideUtils.getNormalWithCache2(this, path, cv_img);
	}

    private void addHomeFriend() {
        // With no FAMILY_ID saved, the default "no" makes the method return without any request or
        // message.
        String fmyId = PrefUtils.getString(this, Constants.FAMILY_ID, "no");
        if (!fmyId.equals("no")) {
            Map<String, String> params = new HashMap<>();
            params.put("homeId", fmyId);
            params.put("friendId", friendId);
            params.put("userId", userId);
            params.put("code", code);
            params.put("literal", literal);
            JSONObject jsonObject = new JSONObject(params);
            // friendId here is the server's homeid if showMsg ran, not necessarily the typed
            // search text.
            OkHttpUtils.post("https://www.familyhub.example/api/10041010")
					.tag(this)
					.headers("cookie", "__uc_ft_t__________t_____="+cookie)
					.postJson(jsonObject.toString())
					.execute(new StringCallback() {
						@Override
						public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
							try {
								JSONObject rpJson = new JSONObject(s);
								String errCode = rpJson.getString("errCode");
								String errMsg = rpJson.getString("errMsg");
								// Only "0000" counts as success. Then the search screen is closed
								// through its static instance, errMsg is shown, and one second
								// later the dialog closes and this screen finishes. Other codes
								// show nothing.
								if(TextUtils.equals(errCode,"0000")){
									//   2 加好友成功
									//关闭搜索家庭页面
									FamilyFriendSearchActivity.instance.finish();
									//   3 关闭加好友页面
									showDialog2("", errMsg); //成功
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Thread.sleep(1000);
												dismissDialog();
												finish();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
        }
    }

    //删除家庭好友
    private void delFamilyFriend() {
        // Sends the inherited homeId, while addHomeFriend sends the FAMILY_ID preference.
        Map<String, String> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("friendId", friendId);
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.familyhub.example/api/10041011")
				.tag(this)
				.headers("cookie", "__uc_ft_t__________t_____="+cookie)
				.postJson(jsonObject.toString())
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
						try {
							JSONObject rpJson = new JSONObject(s);
							String errCode = rpJson.getString("errCode");
							// 删除成功
							if (TextUtils.equals(errCode, "0000")) {
								// 删除本地数据库该数据
								FamilyFriendsDao.delete(familyFriends);

								showDialog2("", "删除完成");
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(1000);
											dismissDialog();
											finish();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
							} else {
								// Only a parsed non-"0000" code shows this toast. A JSON error is
								// just printed.
								MyToast.show(FamilyFriendMsgActivity.this, "删除失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
    }

    /**
     * The query must come before getIdy because ifFriend feeds the mode choice. getHomeMsg runs
     * last so a failed reply can fall back to familyFriends.
     */
    private void checkIfFriend() {
        familyFriends = FamilyFriendsDao.queryById(friendId);
        ifFriend = familyFriends != null;
        getIdy();
        getHomeMsg();
    }

    private void getIdy() {
        // Own-home checks win over friend checks. For example, flag "1" with a stored friend
        // record and isadmin true gives types "2" and idy 3.
        if (TextUtils.equals(flag, "3") || TextUtils.equals(friendId, homeId)) {
            types = "3";
            if (isadmin) {
                idy = 1; //1  搜索自己的家 ，并且自己就是管理员
            } else {
                idy = 2; //2  搜索自己的家 ，并且自己不是管理员
            }
        } else if (TextUtils.equals(flag, "2") || ifFriend) {
            types = "2";
            if (isadmin) {
                idy = 3; //3  搜索人和好友，并且自己是管理员
            } else {
                idy = 4; //4  搜索人和好友，并且自己不是管理员
            }
        } else {
            if (isadmin) {
                idy = 5; //5  搜索人 ，并且自己是管理员
            } else {
                idy = 6; //6  搜索人 ，并且自己不是管理员
            }
        }
        showIdy(idy);
    }

    /**
     * Modes 1, 2 and 4 set the same visibility. Only modes 5 and 6 hide the child and relation
     * rows, and modes 1 to 4 leave those rows as the layout defines them.
     */
    private void showIdy(int idy) {
        if (idy == 1) {
            ll_idy.setVisibility(View.GONE);
            bt_add.setVisibility(View.GONE);
            ll_hz.setVisibility(View.GONE);
            bt_send.setVisibility(View.VISIBLE);
        } else if (idy == 2) {
            ll_idy.setVisibility(View.GONE);
            bt_add.setVisibility(View.GONE);
            ll_hz.setVisibility(View.GONE);
            bt_send.setVisibility(View.VISIBLE);
        } else if (idy == 3) {
            ll_idy.setVisibility(View.VISIBLE);
            bt_add.setVisibility(View.GONE);
            ll_hz.setVisibility(View.VISIBLE);
            bt_send.setVisibility(View.GONE);
        } else if (idy == 4) {
            ll_idy.setVisibility(View.GONE);
            bt_add.setVisibility(View.GONE);
            ll_hz.setVisibility(View.GONE);
            bt_send.setVisibility(View.VISIBLE);
        } else if (idy == 5) {
            ll_idy.setVisibility(View.VISIBLE);
            bt_add.setVisibility(View.VISIBLE);
            ll_hz.setVisibility(View.GONE);
            bt_send.setVisibility(View.GONE);
            ll_child.setVisibility(View.GONE);
            ll_relation.setVisibility(View.GONE);
        } else if (idy == 6) {
            ll_idy.setVisibility(View.GONE);
            bt_add.setVisibility(View.VISIBLE);
            ll_hz.setVisibility(View.GONE);
            bt_send.setVisibility(View.GONE);
            ll_child.setVisibility(View.GONE);
            ll_relation.setVisibility(View.GONE);
        }
    }

	private void getHomeMsg() {
		// Both onResponse and onError dismiss this dialog.
		showProgressDialog("系统", "加载数据中...");
		Map<String, String> params = new HashMap<>();
		params.put("search", friendId);
		params.put("userId", userId);
		JSONObject jsonObject = new JSONObject(params);
		OkHttpUtils.post("https://www.familyhub.example/api/10041005")
				.tag(this)
				.headers("cookie", "__uc_ft_t__________t_____="+cookie)
				.postJson(jsonObject.toString())
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
						try {
							dismissProgressDialog();
							// A reply without the text "homeid" keeps fl_no shown and falls back
							// to nothing.
							if (s.contains("homeid")) {
								fl_no.setVisibility(View.GONE);
								JSONObject dataObj = new JSONObject(s);
								String errCode = dataObj.getString("errCode");
								if (TextUtils.equals(errCode, "0000")) {
									showMsg(s);
								} else {
									fl_no.setVisibility(View.VISIBLE);
									getLocalMsg();
								}
								//获取该家庭最新动态图片
								DynamicUtil.getDynamicHomeImages(FamilyFriendMsgActivity.this, hzUserId, handler);
							}
						} catch (JSONException e) {
							dismissProgressDialog();
							getLocalMsg();
							e.printStackTrace();
						}
					}
					
					@Override
					public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
						// Transport errors only close the dialog; local data is not loaded here.
						dismissProgressDialog(); 
						super.onError(isFromCache, call, response, e);
					}
				});
	}

    /**
     * 从本地取数据，不访问网络
     */
    private void getLocalMsg() {
        // Does nothing for non-friends, so fl_no stays visible.
        if (ifFriend) {
            fl_no.setVisibility(View.GONE);
            // Concatenating with "" turns the stored values into strings for the fields and
            // comparisons below.
            friendId = familyFriends.getHomeid()+"";
            hzUserId = familyFriends.getUserid()+"";
            customeHomeId = friendId;
            tv_id.setText("家庭ID : " + friendId);

            imagePath = familyFriends.getHomeimgUrl();
            showImage(imagePath);

            homeName = familyFriends.getHomename();
            homeNames = homeName;
            tv_name.setText(homeName);

            if (flag.equals("3") || friendId.equals(homeId)) {
                tv_title.setText("我的家");
            } else {
                tv_title.setText(homeName);
            }

            location = familyFriends.getLocation();
            if (!TextUtils.isEmpty(location)) {
                tv_address.setText("地址 : " + location);
            }
        }
    }

	// 更新图片数据
	private Handler handler = new Handler() {
		@Override 
		public void handleMessage(Message msg) {
			list = DynamicUtil.list; //最新动态图片URL
			if (list.size() > 0) {
				GlideUtils.getNormalWithCache2(FamilyFriendMsgActivity.this, list.get(0), iv_image1);
			}
			if (list.size() > 1) {
				GlideUtils.getNormalWithCache2(FamilyFriendMsgActivity.this, list.get(1), iv_image2);
			}
			if (list.size() > 2) {
				GlideUtils.getNormalWithCache2(FamilyFriendMsgActivity.this, list.get(2), iv_image3);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels requests tagged with this activity so their callbacks stop after destroy.
		OkHttpUtils.getInstance().cancelTag(this);
		super.onDestroy();
	}
}
