/*
 * Shows the user's saved collection items, fetched from the server, as a list whose rows are drawn
 * by item type: 1 text, 2 image, 3 audio, 4 video and 5 location. initsizeData requests the items
 * and excuteResult stores them in datas before it attaches a new adapter. The adapter and both
 * click handlers read that same list by position. A tap opens a viewer for image, video and
 * location items. A long press deletes the item on the server, and the row is dropped from datas
 * and the view only after the server returns its success code.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.bean.chat.Location;
import com.pritelix.im.bean.chat.VideoBean;
import com.pritelix.im.bean.response.ResponseCollections;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.TimeHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Both list listeners index into datas, which is filled only once the first successful response
 * has arrived.
 */
public class SelfHidActivity extends BaseActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    private FamilyFriends friendbean;
    /**
     * Null until a fetch succeeds. The adapter, the tap handler and the long-press handler all
     * read and change this one list by row position.
     */
    private List<ResponseCollections.CollectionsBean> datas;
    private ListView lv_list;
    private ImageButton ib_up;
    private Vibrator vibrator;
    /**
     * Built again on every successful fetch. The delete path calls notifyDataSetChanged on it
     * after it shortens datas.
     */
    private NewFriendAdapter newFriendAdapter;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_self_hid);
    }

    @Override
    protected void initsizeChildView() {
        lv_list = (ListView) findViewById(R.id.lv_list);
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        lv_list.setOnItemLongClickListener(this);
        lv_list.setOnItemClickListener(this);
        // The back button is sent to onClick below, which finishes the screen.
        ib_up.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        // The user id and cookie come from preferences. onError is empty, so a failed request
        // shows nothing and the list keeps whatever it already held.
        FriendRequesManager.getCollects(PrefUtils.getUserId(this), PrefUtils.getCookie(this), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                excuteResult(s);
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            }
        });
    }

    private void excuteResult(String s) {
        // The response counts as success only when errCode equals "0000". Any other code shows a
        // "fail" toast and leaves datas unchanged.
        final ResponseCollections collections = GsonUtils.parseJson(s, ResponseCollections.class);
        if ("0000".equals(collections.getErrCode())) {
            datas = collections.getCollections();
            newFriendAdapter = new NewFriendAdapter();
            lv_list.setAdapter(newFriendAdapter);
        } else {
            MyToast.show(SelfHidActivity.this, "fail");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The item is read now, so its collection id is sent. The position is passed on so the
        // same index can be removed once the server replies.
        final ResponseCollections.CollectionsBean benan = datas.get(position);
        FriendRequesManager.deleteCollect(String.valueOf(benan.getCollectionid()), PrefUtils.getCookie(this), new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                SelfHidActivity.this.excuteResults(s, position);
            }
        });
        // Returning true consumes the long press, so onItemClick does not also run for this
        // gesture.
        return true;
    }

    /**
     * The row to drop is chosen by the index captured at long-press time, not by collection id.
     * Nothing changes locally unless errCode is "0000".
     */
    private void excuteResults(String s, int position) {
        try {
            Log.e("tag", "success" + s);
            JSONObject jsonObject = new JSONObject(s);
            // getString throws when errCode is missing or the body is not JSON. The catch below
            // only prints the trace, so neither toast is shown.
            String errCode = jsonObject.getString("errCode");
            Log.e("tag", "success" + errCode);
            if (TextUtils.equals(errCode, "0000")) {
                // The success toast says the item was deleted. The else branch tells the user that
                // deletion failed and to try again.
                MyToast.show(SelfHidActivity.this, "删除成功");
                datas.remove(position);
                // The adapter reads datas directly, so after the removal this redraws the list one
                // row shorter.
                newFriendAdapter.notifyDataSetChanged();
            } else {
                MyToast.show(SelfHidActivity.this, "删除失败,请重试");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ResponseCollections.CollectionsBean bean = datas.get(position);
        if (bean.getType() == 2) {
            Intent intent = new Intent(SelfHidActivity.this, ImagePagerActivity.class);
            // The pager gets a single-element array, with index 0 as the index extra.
            intent.putExtra("image_urls", new String[]{bean.getContent()});
            intent.putExtra("image_index", 0);
            startActivity(intent);
        } else if (bean.getType() == 4) {
            try {
                // For video items the content field holds a VideoBean as JSON. A parse failure is
                // swallowed, so the tap simply does nothing.
                VideoBean videoBean = GsonUtils.parseJson(datas.get(position).getContent(), VideoBean.class);
                Intent intent = new Intent(SelfHidActivity.this, ShowVideoActivity.class);
                intent.putExtra("local_video_path", videoBean);
                startActivity(intent);
            } catch (Exception e) {

            }
        } else if (bean.getType() == 5) {
            // For location items the content is parsed into a Location, and its latitude and
            // longitude are passed as the LAT and LOT extras. Text and audio items (types 1 and 3)
            // have no tap action.
            Location location = GsonUtils.parseJson(datas.get(position).getContent(), Location.class);
            Intent intent = new Intent(this, LocalMapActivity.class);
            intent.putExtra("LAT", location.getLatitude());
            intent.putExtra("LOT", location.getLongitude());
            startActivity(intent);
        }
    }

    /**
     * Has no list of its own and reads the activity's datas on every call. Item ids are just row
     * positions.
     */
    class NewFriendAdapter extends BaseAdapter {
        /**
         * Holds the row being drawn during getView and is overwritten on each call. The outer
         * friendbean field is not used.
         */
        private ResponseCollections.CollectionsBean friendbean;

        @Override
        public int getCount() {
            // The null check keeps the count at 0 while the first fetch is still running.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a new row layout for the item's type.
            View view = null;
            friendbean = datas.get(position);
            if (friendbean.getType() == 2) {
                view = LayoutInflater.from(SelfHidActivity.this).inflate(R.layout.activity_collect_item, null);
                ImageView iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
                TextView txtChatName = (TextView) view.findViewById(R.id.txtChatNames);
                ImageView chatting_content_iv = (ImageView) view.findViewById(R.id.chatting_content_iv);
                ImageView chatting_status_btn = (ImageView) view.findViewById(R.id.chatting_status_btn);
                GlideUtils.getRoundImageView(SelfHidActivity.this, friendbean.getPublisherHeadimg(), iv_userhead);
                txtChatName.setText(friendbean.getPublisherFullname());
                // Image rows hide the status button. The video branch below makes it visible on
                // the same layout.
                chatting_status_btn.setVisibility(View.GONE);
                GlideUtils.getNormal(SelfHidActivity.this, friendbean.getContent(), chatting_content_iv);
            } else if (friendbean.getType() == 4) {
                try {
                    view = LayoutInflater.from(SelfHidActivity.this).inflate(R.layout.activity_collect_item, null);
                    ImageView iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
                    TextView txtChatName = (TextView) view.findViewById(R.id.txtChatNames);
                    ImageView chatting_content_iv = (ImageView) view.findViewById(R.id.chatting_content_iv);
                    ImageView chatting_status_btn = (ImageView) view.findViewById(R.id.chatting_status_btn);
                    chatting_status_btn.setVisibility(View.VISIBLE);
                    txtChatName.setText(friendbean.getPublisherFullname());
                    // The video content is JSON whose image URL is loaded as the row's picture.
                    // The video URL is only logged.
                    VideoBean videoBean = GsonUtils.parseJson(friendbean.getContent(), VideoBean.class);
                    String ImguRl = videoBean.getImgUrl();
                    String VideoUrl = videoBean.getVideoUrl();
                    GlideUtils.getRoundImageView(SelfHidActivity.this, friendbean.getPublisherHeadimg(), iv_userhead);
                    SDLog.e("ImguRl" + ImguRl + "  VideoUrl" + VideoUrl);
                    GlideUtils.getNormal(SelfHidActivity.this, ImguRl, chatting_content_iv);
                } catch (Exception e) {

                }
            } else if (friendbean.getType() == 3) {
                try {
                    // Audio rows use their own layout and fill in only the avatar and publisher
                    // name.
                    view = LayoutInflater.from(SelfHidActivity.this).inflate(R.layout.activity_collect_audio_item, null);
                    ImageView iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
                    TextView txtChatName = (TextView) view.findViewById(R.id.txtChatNames);
                    ImageView iv_play = (ImageView) view.findViewById(R.id.iv_voice);
                    RelativeLayout bubble = (RelativeLayout) view.findViewById(R.id.bubble);
                    GlideUtils.getRoundImageView(SelfHidActivity.this, friendbean.getPublisherHeadimg(), iv_userhead);
                    txtChatName.setText(friendbean.getPublisherFullname());
                    String VoiceUrl = friendbean.getContent();
                } catch (Exception e) {

                }
            } else if (friendbean.getType() == 1) {
                view = LayoutInflater.from(SelfHidActivity.this).inflate(R.layout.activity_collect_txt_item, null);
                ImageView iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
                TextView txtChatName = (TextView) view.findViewById(R.id.txtChatNames);
                TextView txtContent = (TextView) view.findViewById(R.id.txtCollectContent);
                GlideUtils.getRoundImageView(SelfHidActivity.this, friendbean.getPublisherHeadimg(), iv_userhead);
                txtChatName.setText(friendbean.getPublisherFullname());
                txtContent.setText(friendbean.getContent());
            } else if (friendbean.getType() == 5) {
                view = LayoutInflater.from(SelfHidActivity.this).inflate(R.layout.activity_collect_location_item, null);
                ImageView iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
                TextView txtChatName = (TextView) view.findViewById(R.id.txtChatNames);
                TextView txtLocation = (TextView) view.findViewById(R.id.txtLocations);
                GlideUtils.getRoundImageView(SelfHidActivity.this, friendbean.getPublisherHeadimg(), iv_userhead);
                txtChatName.setText(friendbean.getPublisherFullname());
                // The location content is parsed the same way as in onItemClick, and only its
                // title is shown.
                Location location = GsonUtils.parseJson(friendbean.getContent(), Location.class);
                txtLocation.setText(location.getTitle());
            }
            // Every layout used above has a txtCollectTime view. For a type outside 1–5, view is
            // still null here, the exception is swallowed, and null is returned.
            try {
                TextView txtCollectTime = (TextView) view.findViewById(R.id.txtCollectTime);
                // adddate is turned into a string and formatted by TimeHelper.getTimeState.
                txtCollectTime.setText(TimeHelper.getTimeState(String.valueOf(friendbean.getAdddate())));
            } catch (Exception e) {

            }
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here. Row taps go through the list listeners.
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
