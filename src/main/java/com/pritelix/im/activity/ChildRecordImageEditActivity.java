/*
 * Shows one album's photos from the local ChildRecordAlbumDao, grouped by the date they were
 * added, and lets the user select up to nine of them and delete them. initsizeData calls
 * loadLocal, which builds photosBeanList with one entry per date, each holding that date's photos.
 * ChildRecordImagesAdapter draws one ListView row per date, and each row holds a three-column
 * RecyclerView driven by ChildRecordImagsAdapter. Selection state is shared in two places: cList
 * holds the selected attachment ids as strings, and each ChildRecordPhotoBean keeps its own choose
 * flag. After the user confirms, getImagesList joins cList into attachmentIds and delImages posts
 * it; only a successful reply leads to changeLocal, which deletes the rows locally and reloads.
 */
package com.pritelix.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelix.im.R;
import com.pritelix.im.bean.ChildRecordPhotoBean;
import com.pritelix.im.bean.ChildRecordPhotosBean;
import com.pritelix.im.bean.ChildRecordPhotosInfo;
import com.pritelix.im.db.ChildRecordAlbumDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.ScreenUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildRecordImageEditActivity extends BaseActivity {

    private ListView lv_list;
    private LinearLayout ll_back;
    private ImageButton ib_back;
    private LinearLayout ll_all;
    private TextView tv_title;
    private Button bt_send;
    private Button bt_del;
    private ChildRecordImagesAdapter childRecordImagesAdapter;
    private ChildRecordAlbumDao childRecordAlbumDao;
    private String albumId;
    /**
     * Screen width taken from ScreenUtil.screenWidth; it is passed to every ViewHolder2 to work
     * out the thumbnail height.
     */
    private long width;
    private Intent intent;
    /**
     * Attachment ids of the selected photos, as strings in tap order. The tap handler caps it at
     * nine, getImagesList joins it before a delete, and changeLocal clears it after a successful
     * delete.
     */
    private List<String> cList = new ArrayList<>();
    /**
     * One entry per add date, each carrying that date's photo list. loadLocal replaces it as a
     * whole, and ChildRecordImagesAdapter reads it directly.
     */
    private List<ChildRecordPhotosInfo.PhotosBean> photosBeanList = new ArrayList<>();
    private List<ChildRecordPhotosBean> childRecordPhotosBeanList = new ArrayList<>();
    /**
     * Comma-joined copy of cList that is sent as photoIds. For example, ["12","40"] becomes
     * "12,40". It is null when nothing is selected.
     */
    private String attachmentIds;


    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record_images_edit);
    }

    @Override
    protected void initsizeChildView() {
        lv_list = (ListView) findViewById(R.id.lv_list);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        tv_title = (TextView) findViewById(R.id.tv_title);
        bt_send = (Button) findViewById(R.id.bt_send);
        bt_del = (Button) findViewById(R.id.bt_del);

        bt_del.setOnClickListener(this);
        bt_send.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        ib_back.setOnClickListener(this);
    }


    @Override
    protected void initsizeData() {
        width = ScreenUtil.screenWidth;
        intent = getIntent();
        // The same album id keys both the local DAO queries and the server delete request.
        albumId = intent.getStringExtra(Constants.CHILE_RECORD_ID);
        childRecordAlbumDao = ChildRecordAlbumDao.getInstance();
        // Needs childRecordAlbumDao (set on the line above) and lv_list already found, because
        // loadLocal attaches the adapter to lv_list.
        loadLocal();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
            case R.id.ib_back:
                finish();
                break;
            case R.id.bt_del:
                // Deletion waits for the positive button of a confirmation dialog; the negative
                // button gets no listener.
                showDialog("系统 :", "确定删除吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Must run before delImages, because delImages reads the attachmentIds
                        // field that this call rebuilds.
                        getImagesList();
                        delImages();
                    }
                }, null);
                break;
        }
    }

    /**
     * Posts photoIds, userId and albumId as JSON, with the session cookie in a header. userId and
     * cookie are inherited fields. The request is tagged with this activity so onDestroy can
     * cancel it.
     */
    private void delImages() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("photoIds", attachmentIds);
        map.put("userId", userId);
        map.put("albumId", albumId);
        final JSONObject jsonObject = new JSONObject(map);
        String downLoadUrl = "https://www.app.example/api/10041042";
        OkHttpUtils.post(downLoadUrl)
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            // If the body is not valid JSON, the exception is only printed, so the
                            // bar stays visible and the selection is kept.
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            // Only errCode "0000" counts as success. The local database and cList
                            // change only after the server has accepted the delete; any other code
                            // just shows errMsg in a toast.
                            if (TextUtils.equals(errCode, "0000")) {
                               ll_all.setVisibility(View.GONE);
                                changeLocal();
                            } else {
                                MyToast.show(ChildRecordImageEditActivity.this, errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks the DAO for this album's date groups, then runs a second query per group for that album
     * and date. If the first query returns null or an empty list, photosBeanList becomes empty and
     * the list shows no rows.
     */
    private void loadLocal() {
        childRecordPhotosBeanList = childRecordAlbumDao.queryPhotosAll(albumId);
        List<ChildRecordPhotosInfo.PhotosBean> photosList = new ArrayList<>();
        if (childRecordPhotosBeanList != null && childRecordPhotosBeanList.size() > 0) {
            for (ChildRecordPhotosBean childRecordPhotosBean : childRecordPhotosBeanList) {
                ChildRecordPhotosInfo.PhotosBean photosBean = new ChildRecordPhotosInfo.PhotosBean();
                photosBean.setAdddate(childRecordPhotosBean.getAdddate());
                // The album id is turned into a string with + "" because the image query takes
                // string arguments.
                List<ChildRecordPhotoBean> photoBeenList = childRecordAlbumDao.queryImageAllByAddDate(childRecordPhotosBean.getAlbumid() + "", childRecordPhotosBean.getAdddate());
                photosBean.setPhotos(photoBeenList);
                photosList.add(photosBean);
            }
        }
        photosBeanList = photosList;
        // The adapter is created and attached only once; later reloads just notify it, so the
        // ListView keeps the same adapter.
        if (childRecordImagesAdapter == null) {
            childRecordImagesAdapter = new ChildRecordImagesAdapter();
            lv_list.setAdapter(childRecordImagesAdapter);
        } else {
            childRecordImagesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only after the server confirmed the delete. It removes each non-empty selected id from
     * the database, clears cList so the next selection starts empty, and reloads so the deleted
     * photos disappear.
     */
    private void changeLocal() {
        if (cList != null && cList.size() > 0) {
            for (String attachmentid : cList) {
                if (!TextUtils.isEmpty(attachmentid)) {
                    childRecordAlbumDao.deleteImagesById(attachmentid);
                }
            }
            cList.clear();
        }
        loadLocal();
    }

    /**
     * attachmentIds is reset to null first so ids from an earlier delete cannot carry over. With
     * an empty cList it stays null. Example: cList ["7","9","15"] gives "7", then "7,9", then
     * "7,9,15".
     */
    private void getImagesList() {
        attachmentIds = null;
        if (cList == null || cList.size() == 0) {
            return;
        } else {
            for (int i = 0; i < cList.size(); i++) {
                if (TextUtils.isEmpty(attachmentIds)) {
                    attachmentIds = cList.get(i);
                } else {
                    attachmentIds += "," + cList.get(i);
                }
            }
        }
    }

    /**
     * Outer list adapter that reads photosBeanList directly: one row per date group, with the
     * date, a header and a grid of that group's photos.
     */
    private class ChildRecordImagesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photosBeanList != null ? photosBeanList.size() : 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are recycled; the holder is kept in the view's tag so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(ChildRecordImageEditActivity.this, R.layout.item_record_imagedes, null);
                holder = new ViewHolder();
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.rv_list = (RecyclerView) convertView.findViewById(R.id.rv_list);
                holder.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_time.setText(photosBeanList.get(position).getAdddate());
            List<ChildRecordPhotoBean> list = photosBeanList.get(position).getPhotos();
            // The header ll_title shows only when the group has at least one photo; an empty or
            // null photo list hides it.
            if (list != null && list.size() != 0) {
                holder.ll_title.setVisibility(View.VISIBLE);
            } else {
                holder.ll_title.setVisibility(View.GONE);
            }
            // Each bind creates a new grid manager and a new inner adapter over the group's own
            // list. Because that list holds the same bean objects, choose flags set on taps
            // survive the rebind.
            GridLayoutManager layoutManager = new GridLayoutManager(ChildRecordImageEditActivity.this, 3);
            holder.rv_list.setLayoutManager(layoutManager);
            holder.rv_list.setAdapter(new ChildRecordImagsAdapter(list));
            return convertView;
        }
    }

    final static class ViewHolder {
        TextView tv_time;
        RecyclerView rv_list;
        LinearLayout ll_title;
    }

    /**
     * Grid adapter for the photos of one date. Taps here change the shared cList, the bean's
     * choose flag and the visibility of ll_all.
     */
    private class ChildRecordImagsAdapter extends RecyclerView.Adapter {
        private List<ChildRecordPhotoBean> mList;

        /**
         * 创建一个构造函数用来初始化数据
         */
        public ChildRecordImagsAdapter(List<ChildRecordPhotoBean> mList) {
            this.mList = mList;
        }

        /**
         * Replaces the backing list and redraws the whole grid.
         */
        public void getInstance(List<ChildRecordPhotoBean> mList) {
            this.mList = mList;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(ChildRecordImageEditActivity.this).inflate(R.layout.item_record_image_edit, viewGroup, false);
            ViewHolder2 holder = new ViewHolder2(view, width);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            String path = mList.get(position).getUrl();
            boolean flag = mList.get(position).isChoose();
            if (!TextUtils.isEmpty(path)) {
                // Asks for the thumbnail variant of the image: ".../a.jpg" becomes
                // ".../a_360x200.jpg". The contains check stops an already-converted path from
                // getting the suffix twice. Note that replace changes every ".jpg" in the path.
                if (!path.contains("_360x200.jpg")) {
                    path = path.replace(".jpg", "_360x200.jpg");
                }
                GlideUtils.getNormalWithCache2(ChildRecordImageEditActivity.this, path, ((ViewHolder2) holder).iv_image);
            }
            // The tick overlay follows the bean's choose flag, not the view, so the right state
            // comes back when a recycled holder is rebound.
            if (flag) {
                ((ViewHolder2) holder).iv_choose.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder2) holder).iv_choose.setVisibility(View.GONE);
            }
            ((ViewHolder2) holder).iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is refused only when nine are already selected and this photo is not
                    // one of them, so deselecting still works at the limit. Example: with nine
                    // selected, tapping a selected photo removes it and leaves eight.
                    if (cList.size() >= 9 && !cList.contains("" + mList.get(position).getAttachid())) {
                        MyToast.show(ChildRecordImageEditActivity.this, "最多只能选9张");
                    } else {
                        // The id is stored as a string so that contains and remove(Object) match
                        // by equals. remove drops the first matching entry rather than removing by
                        // index.
                        String imageId = "" + mList.get(position).getAttachid();

                        if (!cList.contains(imageId)) {
                            mList.get(position).setChoose(true);
                            cList.add(imageId);
                        } else {
                            mList.get(position).setChoose(false);
                            cList.remove(imageId);
                        }

                        // The action bar ll_all is visible exactly while at least one photo is
                        // selected.
                        if (cList.size() > 0) {
                            ll_all.setVisibility(View.VISIBLE);
                        } else {
                            ll_all.setVisibility(View.GONE);
                        }
                        // Redraws only this date's grid, so the tick overlays match the new choose
                        // flags.
                        notifyDataSetChanged();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list, so a group with no photos shows an empty grid.
            return mList != null && mList.size() > 0 ? mList.size() : 0;
        }
    }

    /**
     * Holder for one grid cell; its constructor sizes the image so three cells fit across the
     * screen.
     */
    final static class ViewHolder2 extends RecyclerView.ViewHolder {
        private ImageView iv_image;
        private ImageView iv_choose;
        private ImageView tv_bg;

        public ViewHolder2(View view, long width) {
            super(view);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            iv_choose = (ImageView) view.findViewById(R.id.iv_choose);
            tv_bg = (ImageView) view.findViewById(R.id.tv_bg);

            // The cast needs iv_image's parent in item_record_image_edit to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_image.getLayoutParams();
            // The height is computed in long integer math. Example: width 1080 gives (1080 - 40) /
            // 3 = 346, and 346 - 4 = 342 after truncation.
            params.height = (int) (((width - 40) / 3L) - 4);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            iv_image.setLayoutParams(params);
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels any delete request still tagged with this activity so its callback does not
        // update views after the activity is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
