/*
 * Shows the current home's albums in a two-column grid, where adapter position 0 is always a
 * "create album" tile and position n maps to albums[n - 1]. On start it shows the list cached by
 * ChildRecordAlbumDao, then fetches the list from the server. A successful reply replaces the
 * list, refreshes the grid and rewrites the cache on a background thread. Tapping the create tile
 * opens the album-creation screen, and tapping an album opens its detail screen with the album id.
 * onRestart reloads from the cache, so albums added elsewhere appear on return.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelix.im.bean.ChildRecordAlbumBean;
import com.pritelix.im.bean.ChildRecordAlbumInfo;
import com.pritelix.im.db.ChildRecordAlbumDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.MyToast;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝记录相册
 */
public class FamilyAlbumActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private ImageButton ib_up;
    private ChildRecordImageAdapter childRecordImageAdapter;
    /**
     * The adapter reads this field directly rather than holding its own copy, so every
     * reassignment must be followed by notifyDataSetChanged to be shown; null is tolerated by
     * getItemCount.
     */
    private List<ChildRecordAlbumBean> albums = new ArrayList<>();
    private ChildRecordAlbumInfo childRecordAlbumInfo;
    private ChildRecordAlbumDao childRecordAlbumDao;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_family_album);
    }

    @Override
    protected void initsizeChildView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        ib_up.setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        // Two columns: the create tile plus three albums fill two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(FamilyAlbumActivity.this, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        childRecordAlbumDao = ChildRecordAlbumDao.getInstance();
        // homeId is inherited from BaseActivity; the cached list is shown first, before the
        // network reply arrives.
        albums = childRecordAlbumDao.queryAlbumAll(homeId);
        // On the first call the adapter is null, so it is created and attached here.
        if (childRecordImageAdapter == null) {
            childRecordImageAdapter = new ChildRecordImageAdapter();
            mRecyclerView.setAdapter(childRecordImageAdapter);
        } else {
            childRecordImageAdapter.notifyDataSetChanged();
        }
        // The listener is set on every call, replacing any earlier one.
        childRecordImageAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the create tile, not an album.
                if (position == 0) {
                    createPhotoAlbum();
                } else{
                    Intent intent = new Intent(FamilyAlbumActivity.this, ChildRecordImageDesActivity.class);
                    // Shift by one to skip the create tile: position 3 opens albums.get(2); the id
                    // is sent as a String via concatenation.
                    intent.putExtra(Constants.CHILE_RECORD_ID, ""+albums.get(position - 1).getAlbumid());
                    startActivity(intent);
                }
            }
        });
        // Runs after the cached list is shown, so the server list overwrites it when it arrives.
        getRecordPhotoList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the whole response body and maps it onto ChildRecordAlbumInfo with Gson; if
     * getAlbums yields null the grid shows only the create tile.
     */
    private void showMsg(String result) {
        Gson gson = new Gson();
        childRecordAlbumInfo = gson.fromJson(result, ChildRecordAlbumInfo.class);
        if (childRecordAlbumInfo != null) {
            albums = childRecordAlbumInfo.getAlbums();
            childRecordImageAdapter.notifyDataSetChanged();
            changeLocal();
        }
    }

    public void createPhotoAlbum() {
        Intent intent = new Intent(FamilyAlbumActivity.this, ChildCreatePhotoAlbumActivity.class);
        startActivityForResult(intent, 10000);
    }

    @Override
    protected void onRestart() {
        // Reloads from the cache before refreshing so albums saved while another screen was in
        // front are shown.
        albums = childRecordAlbumDao.queryAlbumAll(homeId);
        childRecordImageAdapter.notifyDataSetChanged();
        super.onRestart();
    }

    /**
     * Replaces this home's cached albums with the current list: delete all, then insert each. The
     * database work runs on a new thread to keep it off the UI thread. An empty or null list skips
     * the delete, so the old cache is kept.
     */
    private void changeLocal() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (albums != null && albums.size() > 0) {
                    childRecordAlbumDao.deleteAlbumAll(homeId);
                    for (ChildRecordAlbumBean record : albums) {
                        childRecordAlbumDao.addOrUpateAlbumMsg(record);
                    }
                }
            }
        }).start();
    }

    /**
     * Posts {"userId": ...} with the session cookie; the request is tagged with this activity so
     * onDestroy can cancel it.
     */
    private void getRecordPhotoList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        JSONObject jsonObject = new JSONObject(map);
        OkHttpUtils.post("https://www.server.example/api/10041039")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            // getString throws JSONException when a key is missing; that is caught
                            // below, so no toast is shown.
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            // Only "0000" counts as success; any other code shows the server's
                            // errMsg.
                            if (TextUtils.equals(errCode, "0000")) {
                                showMsg(s);
                            } else {
                                MyToast.show(FamilyAlbumActivity.this, errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Cancels in-flight requests tagged with this activity so their callbacks do not run
        // against a destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * 适配器
     */
    private class ChildRecordImageAdapter extends
            RecyclerView.Adapter implements View.OnClickListener {

        private int mPosstion;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(FamilyAlbumActivity.this)
                    .inflate(R.layout.item_record_images, parent,
                            false));
            return holder;
        }

        /**
         * Both views get their visibility set in each branch because holders are recycled: a
         * holder that showed an album can later be bound to position 0.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // 绑定数据
            if (position == 0) { // 创建相册
                ((MyViewHolder) holder).iv_add.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).ll_all.setVisibility(View.GONE);
            } else {
                ((MyViewHolder) holder).iv_add.setVisibility(View.GONE);
                ((MyViewHolder) holder).ll_all.setVisibility(View.VISIBLE);
            }
            if (position > 0) { // 第一个是创建相册的按钮
                ((MyViewHolder) holder).tv_name.setText(albums.get(position - 1).getName());

                String path = albums.get(position - 1).getBackimgurl();
                // An empty URL falls back to the default drawable; it must be set explicitly so a
                // recycled holder does not keep the previous album's image.
                if (!TextUtils.isEmpty(path)) {
                    GlideUtils.getNormalWithCache2(FamilyAlbumActivity.this,path,((MyViewHolder) holder).iv_view);
                } else {
                    ((MyViewHolder) holder).iv_view.setImageDrawable(getResources().getDrawable(R.mipmap.child_image_default));
                }
            }
            ((MyViewHolder) holder).card_view.setTag(position);
            mPosstion = position;
            ((MyViewHolder) holder).card_view.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            // One extra item for the create tile: 3 albums give 4 items, and a null list gives 1.
            return albums != null ? albums.size() + 1 : 1;
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            private CardView card_view;
            private TextView tv_name;
            private ImageView iv_view;
            private ImageView iv_add;
            private LinearLayout ll_all;

            public MyViewHolder(View view) {
                super(view);
                card_view = (CardView) view.findViewById(R.id.card_view);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                iv_view = (ImageView) view.findViewById(R.id.iv_view);
                iv_add = (ImageView) view.findViewById(R.id.iv_add);
                ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
            }
        }

        // ***********第二，定义 OnItemClickLitener*************
        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        // ***********第三，定义set方法*************
        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        /**
         * The position comes from the tag stored on card_view during binding, so it matches the
         * row that was last bound to this view.
         */
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null && v.getTag() != null) {
                //注意这里使用getTag方法获取数据
                mOnItemClickListener.onItemClick(v, (int) v.getTag());
            }
        }
    }

    // ***********第一，定义接口*************
    public interface OnRecyclerViewItemClickListener {
        /**
         * position uses the adapter's numbering, where 0 is the create tile and album n sits at
         * position n + 1.
         */
        void onItemClick(View view, int position);
    }
}
