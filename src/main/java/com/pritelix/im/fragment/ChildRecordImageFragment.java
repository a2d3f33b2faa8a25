/*
 * Shows a child's photo albums in a two-column grid. The first cell is a "create" tile, and every
 * later cell at position p shows albums[p - 1]. The hosting activity must call getIntance before
 * the view is used, because loading, requests and navigation all read the stored child id, user
 * id, cookie and activity. On resume the list is reloaded from the local album store. When the
 * fragment becomes visible and a shared preference flag is set, albums are fetched from the
 * server, displayed, and written back to the local store on a background thread.
 */
package com.pritelix.im.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelix.im.activity.ChildRecordImageDesActivity;
import com.pritelix.im.activity.ChildRecordMainActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.bean.ChildRecordAlbumBean;
import com.pritelix.im.bean.ChildRecordAlbumInfo;
import com.pritelix.im.db.ChildRecordAlbumDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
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
 * 孩子记录相册列表界面
 */

public class ChildRecordImageFragment extends BaseFragment {

    private ChildRecordMainActivity mActivity;//activity
    private String childId;//孩子id
    private String cookie;
    private String userId;
    private RecyclerView mRecyclerView;//相册列表
    private ChildRecordImageAdapter childRecordImageAdapter;//数据适配器

    /**
     * The adapter reads this list directly. onResume and showMsg replace the whole list rather
     * than editing it, and then notify the adapter.
     */
    private List<ChildRecordAlbumBean> albums = new ArrayList<>();

    private ChildRecordAlbumInfo childRecordAlbumInfo;//网络请求到的相册对象
    private ChildRecordAlbumDao childRecordAlbumDao;//相册数据库帮助类

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {


            super.handleMessage(msg);
        }
    };

    /**
     * 初始化数据 传入孩子id
     *
     * @param activity 对应activity
     * @param childId  孩子id
     */
    public void getIntance(ChildRecordMainActivity activity, String childId, String userId, String cookie) {
        this.mActivity = activity;
        this.childId = childId;
        this.userId = userId;
        this.cookie = cookie;
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_family_album;
    }

    @Override
    protected void initalsieChildView(View view) {
        //关联控件
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
    }

    @Override
    protected void initaliseData() {

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is a field, so only the first call creates and attaches it; later calls just
        // ask it to redraw.
        if (childRecordImageAdapter == null) {
            childRecordImageAdapter = new ChildRecordImageAdapter();
            mRecyclerView.setAdapter(childRecordImageAdapter);
        } else {
            childRecordImageAdapter.notifyDataSetChanged();
        }
        //设置子空间监听事件
        childRecordImageAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the create tile. Album tiles are shifted by one, so tapping
                // position 3 opens albums.get(2).
                if (position == 0) { //创建记录
                    if (mActivity != null) {
                    }
                } else { //记录详情界面
                    Intent intent = new Intent(mActivity, ChildRecordImageDesActivity.class);
                    // The album id is joined to an empty string so that it is passed as a String
                    // extra.
                    intent.putExtra(Constants.CHILE_RECORD_ID, "" + albums.get(position - 1).getAlbumid());
                    mActivity.startActivity(intent);
                }

            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        //判断是否是返回首页 还是重新创建完记录
        boolean flag = PrefUtils.getBoolean(mActivity, "IMAGES_POST", true);

        // The flag is cleared after fetching, so hiding and showing the fragment again does not
        // refetch until the flag is set back to true.
        if (!hidden && flag) {
            getRecordPhotoList();
            PrefUtils.setBoolean(mActivity, "IMAGES_POST", false);
        }

        super.onHiddenChanged(hidden);
    }

    /**
     * 重置刷新标记
     */
    @Override
    public void onDestroyView() {
        // Setting the flag back to true means the next time the view is created and shown, the
        // server list is fetched again.
        PrefUtils.setBoolean(mActivity, "IMAGES_POST", true);
        super.onDestroyView();

    }

    @Override
    public void onResume() {

        // The locally stored albums for this child are shown first. This also sets the DAO that
        // changeLocal later uses to write the server result.
        childRecordAlbumDao = ChildRecordAlbumDao.getInstance();
        albums = childRecordAlbumDao.queryAlbumAll(childId);
        childRecordImageAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * The whole response body is parsed again into the album object. If getAlbums yields null, the
     * grid still shows the create tile, because getItemCount counts a null list as zero albums.
     */
    private void showMsg(String json) {

        Gson gson = new Gson();
        childRecordAlbumInfo = gson.fromJson(json, ChildRecordAlbumInfo.class);
        if (childRecordAlbumInfo != null) {

            albums = childRecordAlbumInfo.getAlbums();
            childRecordImageAdapter.notifyDataSetChanged();
            changeLocal();
        }
    }

    private void changeLocal() {
        //写入本地
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or empty server list leaves the local store untouched. Otherwise every
                // stored album for this child is deleted before each server album is written, so
                // albums removed on the server do not linger locally.
                if (albums != null && albums.size() > 0) {
                    childRecordAlbumDao.deleteAlbumAll(childId);
                    for (ChildRecordAlbumBean childRecordAlbumBean : albums) {
                        childRecordAlbumDao.addOrUpateAlbumMsg(childRecordAlbumBean);
                    }
                }
            }
        }).start();
    }

    /**
     * 网络获取记录
     */
    private void getRecordPhotoList() {

        HashMap<String, String> params = new HashMap<>();
        params.put("childId", childId);
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);
        // The body is JSON holding childId and userId, and the cookie value goes in a request
        // header. The request is tagged with this fragment so onDestroy can cancel it.
        OkHttpUtils.post("https://www.service.example/api/10041039")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(result);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            // errCode "0000" means success. Any other code shows errMsg as a
                            // toast. If either key is missing, getString throws a JSONException,
                            // which is only printed.
                            if (TextUtils.equals(errCode, "0000")) {

                                showMsg(result);
                            } else {
                                MyToast.show(mActivity, errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void onDestroy() {

        // Cancelling by tag stops pending requests, so their callbacks do not run after the
        // fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * 内部类
     * 数据适配器
     */
    private class ChildRecordImageAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private OnRecyclerViewItemClickListener mOnItemClickListener = null;
        private int mPosstion;


        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(ChildRecordImageFragment.this.getActivity()).inflate(R.layout.item_record_images, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // The create tile shows only the add icon. Album tiles hide that icon and show the
            // cover and name block.
            if (position == 0) { //创建记录
                ((MyViewHolder) holder).iv_add.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).ll_all.setVisibility(View.GONE);
            } else {
                ((MyViewHolder) holder).iv_add.setVisibility(View.GONE);
                ((MyViewHolder) holder).ll_all.setVisibility(View.VISIBLE);
            }
            if (position > 0) {
                ((MyViewHolder) holder).tv_name.setText(albums.get(position - 1).getName());
                String path = albums.get(position - 1).getBackimgurl();

                // An album with an empty or null cover URL gets the default drawable instead of a
                // Glide load.
                if (!TextUtils.isEmpty(path)) {

                    GlideUtils.getNormalWithCache2(mActivity, path, ((MyViewHolder) holder).iv_view);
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
            // One extra item is reserved for the create tile, so three albums give four items and
            // a null list gives just the create tile.
            return albums != null ? albums.size() + 1 : 1;
        }

        @Override
        public void onClick(View v) {
            // The tag is the Integer position set in onBindViewHolder, which is what makes this
            // cast valid.
            if (mOnItemClickListener != null && v.getTag() != null) {
                //注意这里使用getTag方法获取数据
                mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
            }
        }
    }

    /**
     * 封装 内部类
     * 控件对象
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private CardView card_view;//卡片布局
        private ImageView iv_view;//相册封面
        private TextView tv_name;//相册名称
        private ImageView iv_add;
        private LinearLayout ll_all;

        /**
         * Looks up the card, cover, name, add icon and info block once per inflated
         * item_record_images view, so binding does not repeat findViewById.
         */
        public MyViewHolder(View view) {
            super(view);

            card_view = (CardView) view.findViewById(R.id.card_view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_view = (ImageView) view.findViewById(R.id.iv_view);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        }
    }

    /**
     * 内部接口
     * 子控件监听
     */
    public interface OnRecyclerViewItemClickListener {
        /**
         * position is the adapter position, where 0 is the create tile and p > 0 is albums[p - 1].
         */
        void onItemClick(View view, int position);
    }

}
