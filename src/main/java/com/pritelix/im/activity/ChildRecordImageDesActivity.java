/*
 * Shows one growth-record album: a header with the album's name, description and cover image, then
 * a list of date groups, each holding a three-column grid of photo thumbnails. Data is read first
 * from the local DAO (loadLocal) and then from a JSON POST (getRecordImagesList). On success,
 * showMsg replaces the list and, on a background thread, rewrites the album's local groups and
 * images from the response. Both paths sort the groups newest date first through changNum before
 * handing the list to the outer adapter. Tapping a thumbnail opens ImagePagerActivity on the whole
 * group, and the menu popup leads to album editing or image editing.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelix.im.R;
import com.pritelix.im.bean.ActionItem;
import com.pritelix.im.bean.ChildRecordAlbumBean;
import com.pritelix.im.bean.ChildRecordPhotoBean;
import com.pritelix.im.bean.ChildRecordPhotosBean;
import com.pritelix.im.bean.ChildRecordPhotosInfo;
import com.pritelix.im.db.ChildRecordAlbumDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.ScreenUtil;
import com.pritelix.im.widget.RefreshLayout;
import com.pritelix.im.widget.TitleWindow;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 成长记录图片
 */

public class ChildRecordImageDesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the most recently created activity from initsizeChildView until onDestroy sets it back
     * to null.
     */
    public static ChildRecordImageDesActivity instance = null;
    private LinearLayout ll_back;
    private TextView tv_title;
    private TextView tv_des;
    private TextView tv_upload;
    private ImageButton ib_show;
    private ImageView iv_img;
    private Intent intent;
    private ListView lv_list;
    private ChildRecordPhotosInfo childRecordPhotosInfo;
    /**
     * Group list from the last network response; the adapter shows this same list object and the
     * background writer in showMsg reads it.
     */
    private List<ChildRecordPhotosInfo.PhotosBean> photosBeanList = new ArrayList<>();
    private ChildRecordAlbumBean childRecordAlbumBean;
    /**
     * Set true just before the background write loop starts; onDestroy clears it so the loop stops
     * at its next group check.
     */
    private boolean flag;
    private ChildRecordAlbumDao childRecordAlbumDao;
    private String albumId;//相册id
    /**
     * Screen width in pixels, read in initsizeData; ViewHolder2 derives the thumbnail height from
     * it.
     */
    private long width;
    /**
     * Date-group rows from the local store, refilled on each loadLocal call.
     */
    private List<ChildRecordPhotosBean> childRecordPhotosBeanList = new ArrayList<>();
    private ChildRecordImagesAdapter childRecordImagesAdapter;
    private TitleWindow window;
    private ChildRecordImageDesActivity mContext;
    private RefreshLayout refreshLayout;

    @Override
    protected void initsizeContentView(Bundle bundle) {
        setContentView(R.layout.activity_record_images);
    }


    @Override
    protected void initsizeChildView() {
        lv_list = (ListView) findViewById(R.id.lv_list);
        refreshLayout = (RefreshLayout) findViewById(R.id.sr_layout);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_des = (TextView) findViewById(R.id.tv_des);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        ib_show = (ImageButton) findViewById(R.id.ib_show);
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        ib_show.setOnClickListener(this);
        iv_img.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        refreshLayout.setColorSchemeColors(android.graphics.Color.GREEN, android.graphics.Color.GREEN);
        refreshLayout.setBackgroundColor(android.graphics.Color.WHITE);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(this);//设置刷新事件触发监听器
        refreshLayout.setDistanceToTriggerSync(100);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        // The spinner ends 100 px from the top and is not scaled on the way in.
        refreshLayout.setProgressViewEndTarget(false, 100);


        // The popup is built before mContext is assigned; this is fine because its listener reads
        // mContext only when an item is clicked.
        showWindow();
        mContext = this;
        instance = this;
    }

    @Override
    protected void initsizeData() {
        // Must be read before any thumbnail holder is created, because ViewHolder2 sizes its image
        // from this value.
        width = ScreenUtil.screenWidth;
        intent = getIntent();
        albumId = intent.getStringExtra(Constants.CHILE_RECORD_ID);
        // The adapter is created and attached once; later calls only refresh the rows it already
        // has.
        if (childRecordImagesAdapter == null) {
            childRecordImagesAdapter = new ChildRecordImagesAdapter();
            lv_list.setAdapter(childRecordImagesAdapter);
        } else {
            childRecordImagesAdapter.notifyDataSetChanged();
        }
        childRecordAlbumDao = ChildRecordAlbumDao.getInstance();
        // The header comes from the local album row; if there is no row, the title, description
        // and cover stay as the layout defines them.
        childRecordAlbumBean = childRecordAlbumDao.queryRecordAlbumById(albumId);
        if (childRecordAlbumBean != null) {
            tv_title.setText(childRecordAlbumBean.getName());
            tv_des.setText(childRecordAlbumBean.getDescription());
            showImage(childRecordAlbumBean.getBackimgurl());
        }
        // The local data goes in first so cached groups show while the request is in flight; a
        // successful response then replaces them.
        loadLocal();
        getRecordImagesList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ib_show:
                window.show(ib_show);
                break;
            case R.id.tv_upload:
                intent = new Intent(this, ChildRecordAddActivity.class);
                intent.putExtra(Constants.CHILE_RECORD_ID, albumId);
                intent.putExtra("TO_ADD_FLAG", "2");
                // onActivityResult has no case for 10001; on return, onRestart reloads the local
                // groups instead.
                startActivityForResult(intent, 10001);
                break;
        }
    }

    /**
     * 相册图片列表
     */

    private void getRecordImagesList() {
        // The request body is the JSON object {albumId, userId}.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("albumId", albumId);
        params.put("userId", userId);

        JSONObject jsonObject = new JSONObject(params);

        // The request is tagged with this activity so onDestroy can cancel it by tag; the cookie
        // field is sent as a cookie header.
        OkHttpUtils.post("https://www.photoalbum.example/api/10041041").tag(this).headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            // getString throws JSONException when a key is absent, and the catch
                            // below only prints it, so such a response changes nothing on screen.
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");

                            // On code "0000" the raw body is handed to showMsg, which parses it a
                            // second time as ChildRecordPhotosInfo.
                            if (TextUtils.equals(errCode, "0000")) {//成功
                                showMsg(s);
                            } else {//失败
                                // Any other code shows the server's errMsg as a toast and leaves
                                // the list as it was.
                                MyToast.show(mContext, errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 本地数据
     */

    private void loadLocal() {
        // Each row is one date group of the album; its photos are read separately below.
        childRecordPhotosBeanList = childRecordAlbumDao.queryPhotosAll(albumId);  //根据相册id,查询相册下所有的分组
        List<ChildRecordPhotosInfo.PhotosBean> pthostsList = new ArrayList<>();

        // With no local groups, the adapter keeps whatever list it already had.
        if (childRecordPhotosBeanList == null || childRecordPhotosBeanList.size() <= 0) {
            return;
        }
        for (ChildRecordPhotosBean childRecordPhotosBean : childRecordPhotosBeanList) {
            ChildRecordPhotosInfo.PhotosBean photosBean = new ChildRecordPhotosInfo.PhotosBean();
            photosBean.setAdddate(childRecordPhotosBean.getAdddate());   //时间
            // Photos are matched by album id, passed as a string, and by the group's date, the
            // same pair that showMsg stores on each image.
            List<ChildRecordPhotoBean> photoBeenList = childRecordAlbumDao.queryImageAllByAddDate("" + childRecordPhotosBean.getAlbumid(), childRecordPhotosBean.getAdddate());//根据相册id和时间查询所有图片列表
            photosBean.setPhotos(photoBeenList);
            pthostsList.add(photosBean);
        }
        changNum(pthostsList);
        // getInstance only swaps the adapter's list reference, so notifyDataSetChanged must
        // follow.
        childRecordImagesAdapter.getInstance(pthostsList);
        childRecordImagesAdapter.notifyDataSetChanged();

    }

    /**
     * 排序
     *
     * @param pthostsList
     */

    private void changNum(List<ChildRecordPhotosInfo.PhotosBean> pthostsList) {
        // Sorts in place. Comparing o2 before o1 gives descending order, so a group dated one day
        // later has the larger millisecond value and comes first.
        if (pthostsList == null) {
            return;
        }
        Collections.sort(pthostsList, new Comparator<ChildRecordPhotosInfo.PhotosBean>() {
            @Override
            public int compare(ChildRecordPhotosInfo.PhotosBean o1, ChildRecordPhotosInfo.PhotosBean o2) {
                // A null group or a date that does not parse maps to 0, so it sorts after every
                // date later than the epoch.
                return Long.compare(stringToLong(o2 == null ? null : o2.getAdddate()), stringToLong(o1 == null ? null : o1.getAdddate()));
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the album-edit request reloads the header. resultCode is not checked, so the header
        // is reread even when the editor is cancelled.
        switch (requestCode) {
            case 10000:
                childRecordAlbumBean = childRecordAlbumDao.queryRecordAlbumById(albumId);
                if (childRecordAlbumBean != null) {
                    tv_title.setText(childRecordAlbumBean.getName());
                    tv_des.setText(childRecordAlbumBean.getDescription());
                    showImage(childRecordAlbumBean.getBackimgurl());
                }
                break;

        }
    }

    @Override
    protected void onRestart() {
        // Reloads the cached groups each time the activity comes back to the front, for example
        // after adding or editing photos.
        loadLocal();
        super.onRestart();
    }

    /**
     * 网络数据
     *
     * @param s
     */

    private void showMsg(String s) {
        // An empty response is dropped whole. Neither the list nor the local tables are touched
        // then.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        Gson gson = new Gson();
        // Gson maps the whole response body onto ChildRecordPhotosInfo; getPhotos supplies the
        // date groups.
        childRecordPhotosInfo = gson.fromJson(s, ChildRecordPhotosInfo.class);
        if (childRecordPhotosInfo != null) {
            // The same list is passed to the adapter and later read by the writer thread.
            photosBeanList = childRecordPhotosInfo.getPhotos();
            changNum(photosBeanList);
            childRecordImagesAdapter.getInstance(photosBeanList);
            childRecordImagesAdapter.notifyDataSetChanged();
        }

        // Runs off the main thread: it deletes all of this album's local groups and images, then
        // stores the current photosBeanList group by group.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 先清空本地分组和图片，再写入网络数据
                childRecordAlbumDao.deletePhotosAll(albumId);
                childRecordAlbumDao.deleteImagesAll(albumId);
                // onDestroy sets this false, so the loop stops at its next group check.
                flag = true;
                if (photosBeanList != null && photosBeanList.size() > 0) {
                    for (int i = 0; i < photosBeanList.size() && flag; ++i) {
                        ChildRecordPhotosInfo.PhotosBean photosBean = photosBeanList.get(i);
                        // A null group ends the whole write, so groups after it are not stored.
                        if (photosBean == null) {
                            return;
                        }
                        ChildRecordPhotosBean mPhotosBean = new ChildRecordPhotosBean();
                        // userId and albumId are parsed as longs; text that is not numeric throws
                        // NumberFormatException on this thread.
                        mPhotosBean.setUserid(Long.parseLong(userId));//用户id
                        mPhotosBean.setAlbumid(Long.parseLong(albumId));//相册id
                        mPhotosBean.setAdddate(photosBean.getAdddate());//时间
                        childRecordAlbumDao.addOrUpatePhotosMsg(mPhotosBean);//添加或更新到本地
                        //添加图片

                        List<ChildRecordPhotoBean> imageList = photosBean.getPhotos();
                        if (imageList == null || imageList.size() <= 0) {
                            // A group with no images is still stored, so its date row survives in
                            // the local store.
                            continue;
                        }
                        for (ChildRecordPhotoBean childRecordPhotoBean : imageList) {
                            // Images with no URL are not stored.
                            if (childRecordPhotoBean == null || TextUtils.isEmpty(childRecordPhotoBean.getUrl())) {
                                continue;
                            }
                            // Stamping the group date and album id here is what lets
                            // queryImageAllByAddDate find the image again in loadLocal.
                            childRecordPhotoBean.setTime(photosBean.getAdddate());
                            childRecordPhotoBean.setAlbumid(Long.parseLong(albumId));
                            childRecordAlbumDao.addOrUpateImageMsg(childRecordPhotoBean);
                        }

                    }
                }

            }
        }).start();

    }

    /**
     * 显示图片
     *
     * @param imagePath
     */
    private void showImage(String imagePath) {

        // An empty path leaves the current cover image unchanged.
        if (!TextUtils.isEmpty(imagePath)) {
            GlideUtils.getNormalWithCache2(ChildRecordImageDesActivity.this, imagePath, iv_img);
        }
    }

    /**
     * 大图预览
     *
     * @param position 第几张
     * @param urls     图片url集合
     */
    private void imageBrower(int position, String[] urls, String[] contents, String[] times) {


        // The URL, content and time arrays run in parallel; image_index selects the tapped entry
        // within them.
        Intent intent = new Intent(ChildRecordImageDesActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);

        intent.putExtra("image_index", position);

        intent.putExtra("image_userId", userId);
        intent.putExtra("EXTRA_IMAGE_CONTENT", contents);
        intent.putExtra("EXTRA_IMAGE_TIME", times);

        intent.putExtra("EXTRA_IMAGE_TIME", times);

        startActivity(intent);
    }

    /**
     * 下拉刷新
     */

    @Override
    public void onRefresh() {
        // Waits 1.5 s on a worker thread, then posts the reload to the main thread. The spinner
        // stops as soon as the request is sent, not when the response arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getRecordImagesList();
                            refreshLayout.setRefreshing(false);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * 更新数据
     */
    private Handler handler = new Handler() {
        // Created as a field on the main thread, so its messages are handled there; onRefresh uses
        // only post, so this runs just for sent messages.
        public void handleMessage(android.os.Message msg) {
            childRecordImagesAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }


    };


    /**
     * 弹出框
     */
    private void showWindow() {
        // Item positions map to the actions in OnItemClick: 0 opens album editing with request
        // 10000, and 1 opens image editing with request 10001.
        window = new TitleWindow(this);
        window.addAction(new ActionItem(this, 0, R.string.record_album_edit));
        window.addAction(new ActionItem(this, 0, R.string.record_images_deit));
        window.setItemOnClickListener(new TitleWindow.OnItemOnClickListener() {
            @Override
            public void OnItemClick(ActionItem item, int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(mContext, ChildEditPhotoAlbumActivity.class);
                        intent.putExtra(Constants.CHILE_RECORD_ID, albumId);
                        startActivityForResult(intent, 10000);
                        break;
                    case 1:
                        Intent intent2 = new Intent(mContext, ChildRecordImageEditActivity.class);
                        intent2.putExtra(Constants.CHILE_RECORD_ID, albumId);
                        startActivityForResult(intent2, 10001);
                        break;
                }
            }
        });
    }

    /**
     * Parses a yyyy-MM-dd string into epoch milliseconds in the default time zone, with a new
     * formatter on each call. Null or text that does not parse returns 0. Text after a valid date,
     * such as a time, is ignored because parse reads only from the start.
     */
    private long stringToLong(String strTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            if (strTime != null) {
                date = formatter.parse(strTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return 0;
        } else {
            return date.getTime();
        }

    }

    /*内部类*/
    static final class ViewHolder {
        /**
         * Cached views of one date-group row, kept in the row view's tag.
         */
        TextView tv_time;
        RecyclerView rv_list;
        LinearLayout ll_title;
    }

    private class ChildRecordImagesAdapter extends BaseAdapter {
        private List<ChildRecordPhotosInfo.PhotosBean> mPhotosBeanList;

        /**
         * Stores the list reference without copying it; the caller must call notifyDataSetChanged
         * afterwards.
         */
        public void getInstance(List<ChildRecordPhotosInfo.PhotosBean> list) {
            this.mPhotosBeanList = list;
        }

        @Override
        public int getCount() {
            // A list that has not been set yet yields no rows.
            return mPhotosBeanList != null ? mPhotosBeanList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            if (convertView == null) {
                // A row is inflated only when there is no recycled view to reuse; its holder is
                // kept in the tag so later binds skip the findViewById calls.
                convertView = View.inflate(mContext, R.layout.item_record_imagedes, null);
                holder = new ViewHolder();
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.rv_list = (RecyclerView) convertView.findViewById(R.id.rv_list);
                holder.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_title);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (mPhotosBeanList.get(position) != null) {
                holder.tv_time.setText(mPhotosBeanList.get(position).getAdddate());
                List<ChildRecordPhotoBean> list = mPhotosBeanList.get(position).getPhotos();
                // The title bar is hidden for a group with no photos.
                if (list == null || list.size() == 0) {
                    holder.ll_title.setVisibility(View.GONE);
                } else {
                    holder.ll_title.setVisibility(View.VISIBLE);
                }
                // Each bind creates a fresh three-column vertical layout manager and inner
                // adapter, so a recycled row never keeps another group's photos.
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                holder.rv_list.setLayoutManager(layoutManager);
                holder.rv_list.setAdapter(new ChildRecordImagsAdapter(list));

            }

            return convertView;
        }


    }

    private class ChildRecordImagsAdapter extends RecyclerView.Adapter {

        private List<ChildRecordPhotoBean> mList;

        public ChildRecordImagsAdapter(List<ChildRecordPhotoBean> list) {
            mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_record_image, parent, false);
            ViewHolder2 holder = new ViewHolder2(view, width);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Requests the thumbnail variant by inserting the suffix before ".jpg", so a/b.jpg
            // becomes a/b_360x200.jpg; URLs that already carry the suffix, or contain no ".jpg",
            // stay as they are.
            String path = mList.get(position).getUrl();
            if (!TextUtils.isEmpty(path)) {
                if (!path.contains("_360x200.jpg")) {
                    path = path.replace(".jpg", "_360x200.jpg");
                }

                GlideUtils.getNormalWithCache2(mContext, path, ((ViewHolder2) holder).iv_image);
            }
            ((ViewHolder2) holder).iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a tap, parallel arrays are built for the whole group, with the thumbnail
                    // suffix removed so the pager gets full-size URLs; position is the tapped
                    // index within this group.
                    String[] urls = new String[mList.size()];
                    String[] contents = new String[mList.size()];
                    String[] times = new String[mList.size()];
                    for (int i = 0; i < mList.size(); i++) {
                        String path = mList.get(i).getUrl();
                        String con = mList.get(i).getContent();
                        String tm = mList.get(i).getTime();
                        if (path != null && path.contains("_360x200.jpg")) {
                            path = path.replace("_360x200.jpg", ".jpg");
                        }
                        urls[i] = path;
                        contents[i] = con;
                        times[i] = tm;
                    }
                    imageBrower(position, urls, contents, times);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList != null ? mList.size() : 0;
        }
    }

    /*内部类*/
    static final class ViewHolder2 extends RecyclerView.ViewHolder {
        private ImageView iv_image;

        public ViewHolder2(View view, long currentW) {
            super(view);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_image.getLayoutParams();
            // Uses long arithmetic: for a width of 1080, (1080 − 40) / 3 = 346, minus 4 gives a
            // height of 342 px.
            params.height = (int) ((currentW - 40) / 3 - 4);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            iv_image.setLayoutParams(params);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing flag stops the background write loop at its next group, instance is released,
        // and any request tagged with this activity is cancelled.
        flag = false;
        instance = null;
        OkHttpUtils.getInstance().cancelTag(this);// 取消网络请求
        super.onDestroy();

    }


}
