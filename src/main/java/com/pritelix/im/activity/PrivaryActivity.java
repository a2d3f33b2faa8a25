package com.pritelix.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.pritelix.im.adapter.custome.SundayBaseAdapter;
import com.pritelix.im.adapter.custome.SundayRecyclerView;
import com.pritelix.im.adapter.custome.SundayViewHolder;
import com.pritelix.im.bean.response.ResponsePrivary;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheEntity;
import com.lzy.okhttputils.cache.CacheManager;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blacklist screen: loads the blocked users into a swipeable list and removes one when its delete
 * action is tapped.
 */
public class PrivaryActivity extends BaseActivity {

    @Bind(R.id.txtBarName)
    TextView txtBarName;
    @Bind(R.id.sundayRecyclerViews)
    SundayRecyclerView sundayRecyclerView;
    private List<ResponsePrivary.UserlistBean> userlist;
    private SundayBaseAdapter<ResponsePrivary.UserlistBean> adapter;
    private SwipeLayout swiplayout;
    /**
     * The one row currently swiped open, so another row starting to open can close it.
     */
    private SwipeLayout currentExpandedSwipeLayout;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activtiy_privary);
        ButterKnife.bind(this);
        txtBarName.setText("黑名单");
    }

    @Override
    protected void initsizeChildView() {

    }

    @Override
    protected void initsizeData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoginManager.getLoginUserId());
        JSONObject jsonObject = new JSONObject(params);
        // With FIRST_CACHE_THEN_REQUEST, onResponse can run twice, first with the cached body and
        // then with the network one, and each call rebuilds the adapter.
        OkHttpUtils.post("https://im.example/api/10011025")
                .tag(this)

                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .headers("cookie", "__uc_ft_t__________t_____=" + LoginManager.getLoginCookie())
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public String parseNetworkResponse(Response response) throws Exception {
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            SDLog.e("ServerContent: " + s);
                            JSONObject rpJson = new JSONObject(s);
                            String response_code = rpJson.getString("errCode");
                            // Only errCode "0000" replaces the list; other codes and unparsable
                            // bodies leave it unchanged.
                            if (TextUtils.equals(response_code, "0000")) {
                                ResponsePrivary responsePrivary = GsonUtils.parseJson(s, ResponsePrivary.class);
                                if (responsePrivary != null) {
                                    userlist = responsePrivary.getUserlist();
                                    setadapter();
                                }
                            }
                        } catch (JSONException e) {
                            SDLog.e(e.toString());
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        String cacheKey = request.getCacheKey();
                        CacheEntity<Object> objectCacheEntity = CacheManager.INSTANCE.get(cacheKey);
                        if (objectCacheEntity != null) {
                            Object data = objectCacheEntity.getData();
                            if (data != null) {
                                SDLog.e("Show Daota " + data.toString());
                            }
                        }
                        request.getFileParam(cacheKey);
                    }
                });

    }

    public void setadapter() {
        SDLog.e("Setting adapter for SundayRecyclerView ");

        // Rows reuse the conversation item layout with the content and timestamp labels hidden.
        adapter = new SundayBaseAdapter<ResponsePrivary.UserlistBean>(this, R.layout.fragmetn_conversation_items, userlist) {
            @Override
            public void convertView(SundayViewHolder holder, final ResponsePrivary.UserlistBean friendBean, final int position) {

                holder.setViewVisibility(R.id.mConversationContentLabel, View.GONE);
                holder.setViewVisibility(R.id.mConversationTimestampLabel, View.GONE);
                ImageView imageView = (ImageView) holder.getView(R.id.mConversationAvatarImg);
                GlideUtils.getNormal(PrivaryActivity.this, friendBean.getHeadimg(), imageView);

                TextView mConversationUsernameLabel = ((TextView) holder.getView(R.id.mConversationUsernameLabel));
                // With the content label gone, the name is centered vertically in the row.
                RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
                mConversationUsernameLabel.setLayoutParams(linearParams);
                mConversationUsernameLabel.setText(friendBean.getFullname());

                swiplayout = (SwipeLayout) holder.getView(R.id.swipe);
                swiplayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                // A right-edge drag pulls out the child tagged "Bottom2", which holds the delete
                // action.
                swiplayout.addDrag(SwipeLayout.DragEdge.Right, swiplayout.findViewWithTag("Bottom2"));
                holder.getView(R.id.llEdit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deletePrivary(String.valueOf(friendBean.getUserid()));
                        SDLog.e("Delete Privary deletei is success");
                    }
                });
                // keeps at most one row swiped open at a time
                SwipeLayout.SwipeListener simpleSwipeListener = new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        // When a different row starts opening, the previously open one is closed
                        // with animation.
                        if (currentExpandedSwipeLayout != null && currentExpandedSwipeLayout != layout) {
                            currentExpandedSwipeLayout.close(true);
                        }
                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        currentExpandedSwipeLayout = layout;
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                    }

                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    }
                };
                swiplayout.addSwipeListener(simpleSwipeListener);

            }
        };
        sundayRecyclerView.setAdapter(adapter);
    }

    public void deletePrivary(final String deletei) {
        // An empty id returns without sending a request.
        if (TextUtils.isEmpty(deletei)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", LoginManager.getLoginUserId());
        params.put("backUserId", deletei);
        params.put("type", "1");


        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://im.example/api/10011027")
                .tag(this)

                .cacheMode(CacheMode.NO_CACHE)
                .headers("cookie", "__uc_ft_t__________t_____=" + LoginManager.getLoginCookie())
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                        try {
                            SDLog.e("ServerContent: " + s);
                            JSONObject rpJson = new JSONObject(s);
                            String response_code = rpJson.getString("errCode");
                            // A row is removed only on errCode "0000" and only if that user is
                            // still found in userlist.
                            if (TextUtils.equals(response_code, "0000")) {

                                // deletei was built by String.valueOf from an int user id, so
                                // Integer.valueOf parses it back.
                                int privaryPosition = getPrivaryPosition(Integer.valueOf(deletei));
                                if (privaryPosition != -1){
                                    adapter.removeItem(privaryPosition);
                                    MyToast.show(PrivaryActivity.this, "移出成功！");
                                }
                            }
                        } catch (JSONException e) {
                            SDLog.e(e.toString());
                        }
                    }
                });

    }

    /**
     * Linear search for the first row with this user id; returns -1 for a null or empty list or
     * when no row matches.
     */
    public int getPrivaryPosition(int deletei) {
        if (userlist == null || userlist.size() == 0) {
            return -1;
        }
        for (int i = 0; i < userlist.size(); i++) {
            int userid = userlist.get(i).getUserid();
            if (userid == deletei) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View view) {

    }

    @OnClick(R.id.imgBarleft)
    public void close() {
        finish();
    }
}
