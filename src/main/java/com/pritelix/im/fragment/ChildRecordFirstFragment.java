/*
 * Shows a child's record albums in a two-column grid, loading them from the local database on
 * resume and from the server the first time the fragment is shown after its view is made. Server
 * results are parsed with Gson into the shared list `firsts`, which the adapter also holds, and a
 * background thread then writes them back to the database. Position 0 is always an "add" tile.
 * With no albums, three preset tiles follow it; otherwise each album follows it. Taps open the add
 * screen or the album detail, and long presses start a drag that reorders `firsts`.
 */
package com.pritelix.im.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritelix.im.activity.ChildRecordAddActivity;
import com.pritelix.im.activity.ChildRecordMainActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.bean.AttachListBean;
import com.pritelix.im.bean.ChildRecordFirstBean;
import com.pritelix.im.bean.ChildRecordFirstInfo;
import com.pritelix.im.db.ChildRecordFirstDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildRecordFirstFragment extends BaseFragment {
    private RecyclerView rv_view;
    private MyAdapter myAdapter;
    private ChildRecordFirstInfo childRecordFirstInfo;
    /**
     * The same list object is handed to the adapter, so swaps made here during a drag change what
     * the grid shows; adapter position p maps to index p - 1 when albums exist.
     */
    private List<ChildRecordFirstInfo.FirstsBean> firsts = new ArrayList<>();
    private List<AttachListBean> attachListBeanList = new ArrayList<>();
    private ChildRecordFirstInfo.FirstsBean firstsBean;
    private ItemTouchHelper itemTouchHelper;
    private PopupWindow popupWindow;
    /**
     * True while the adapter is in empty mode (add tile plus three presets); getItemCount and
     * getInstance set it, and binding, clicks and drag all branch on it.
     */
    private boolean ifShow = true;
    private ChildRecordFirstDao childRecordFirstDao;

    private String childId;
    private String userId;
    private String cookie;

    private ChildRecordMainActivity mActivity;

    //获取实例
    public void getIntance(ChildRecordMainActivity mActivity,String childId,String userId,String cookie){
        // getIntance must run before the fragment's lifecycle methods, since the activity, ids and
        // cookie are used for prefs, database queries, requests and intents.
        this.mActivity=mActivity;
        this.childId=childId;
        this.userId=userId;
        this.cookie=cookie;
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_record_first;
    }

    @Override
    protected void initalsieChildView(View mView) {
        rv_view = (RecyclerView) mView.findViewById(R.id.rv_view);
    }

    @Override
    protected void initaliseData() {
        childRecordFirstDao=ChildRecordFirstDao.getInstance();
        // A newly made view always loads once, even if the process died before onDestroyView.
        PrefUtils.setBoolean(mActivity, "FIRST_POST", true);

        // Two columns, so the add tile and the three presets fill two rows when there is no data.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),2);
        rv_view.setLayoutManager(mLayoutManager);
        // Needs rv_view, so it must follow initalsieChildView.
        showMove();//显示item拖动移动
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The flag defaults to true, so a missing preference still triggers the first fetch.
        boolean first_post = PrefUtils.getBoolean(mActivity, "FIRST_POST", true);
        // Fetches only when the fragment becomes visible and the flag is set; clearing it stops
        // later show and hide toggles from refetching until onDestroyView sets it again.
        if (!hidden && first_post) {
            getRecordFirstList();
            PrefUtils.setBoolean(mActivity, "FIRST_POST", false);
        }
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onDestroyView() {
        // Resetting here makes the next view fetch from the server once it is shown.
        PrefUtils.setBoolean(mActivity, "FIRST_POST", true);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        //查询手机数据库
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Database work runs off the UI thread; the adapter is touched only inside the
                // runnable posted below.
                List<ChildRecordFirstBean> childRecordFirstBeens = childRecordFirstDao.queryFirstAll(childId);
                // When the database holds no rows for this child, nothing is posted and the
                // current list and adapter stay as they are.
                if(childRecordFirstBeens!=null&&childRecordFirstBeens.size()>0){
                    // The rows are built into a new list here and handed over on the UI thread,
                    // so no other thread sees the list while it is filled.
                    final List<ChildRecordFirstInfo.FirstsBean> loaded = new ArrayList<>();
                    for(ChildRecordFirstBean recordFirstBean:childRecordFirstBeens){
                        ChildRecordFirstInfo.FirstsBean firstsBean=new ChildRecordFirstInfo.FirstsBean();
                        firstsBean.setChildid(recordFirstBean.getChildid());
                        firstsBean.setUserid(recordFirstBean.getUserid());
                        firstsBean.setFirstid(recordFirstBean.getFirstid());
                        firstsBean.setHomeid(recordFirstBean.getHomeid());
                        firstsBean.setName(recordFirstBean.getName());
                        firstsBean.setContent(recordFirstBean.getContent());
                        firstsBean.setCreatedate(recordFirstBean.getCreatedate());
                        firstsBean.setLocation(recordFirstBean.getLocation());

                        // Attachments are looked up by the album id turned into a string, the same
                        // key changeLocal uses when it writes them.
                        List<AttachListBean> attachImageBeens = childRecordFirstDao.queryFirstImagesAll(recordFirstBean.getFirstid() + "");
                        if (attachImageBeens != null && attachImageBeens.size() > 0) {
                            firstsBean.setAttachList(attachImageBeens);
                        }
                        loaded.add(firstsBean);

                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            firsts = loaded;
                            // The adapter is made on the first load, whichever of database or
                            // server arrives first, and is only refreshed after that.
                            if(myAdapter==null){
                                myAdapter = new MyAdapter(firsts);
                                rv_view.setAdapter(myAdapter);
                            }else{
                                myAdapter.getInstance(firsts);
                                myAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }).start();


        super.onResume();
    }

    /**
     * Made with no looper argument, so it is bound to the looper of the thread that constructs the
     * fragment; onResume relies on post running its runnable there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            myAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    private void showMsg(String response) {
        Gson gson=new Gson();
        // The whole response, including errCode and errMsg, is mapped onto ChildRecordFirstInfo; a
        // null list of albums leaves the grid unchanged and skips the database write.
        childRecordFirstInfo = gson.fromJson(response, ChildRecordFirstInfo.class);
        if(childRecordFirstInfo!=null){
            firsts = childRecordFirstInfo.getFirsts();
            if(firsts!=null){
                if(myAdapter==null){
                    myAdapter = new MyAdapter(firsts);
                    rv_view.setAdapter(myAdapter);
                }else{
                    myAdapter.getInstance(firsts);
                    myAdapter.notifyDataSetChanged();
                }
                // Runs after the adapter update, so the grid refreshes without waiting for the
                // database write.
                changeLocal();//数据写入本地
            }
        }
    }

    //数据插入手机数据库
    private void changeLocal(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty server list leaves the stored rows in place, so onResume can still show
                // them.
                if(firsts!=null&&firsts.size()>0){
                    // Delete-then-insert replaces this child's whole set of albums with the
                    // server's set.
                    childRecordFirstDao.deleteFirstAll(childId);
                    for(ChildRecordFirstInfo.FirstsBean firstsBean:firsts){
                        ChildRecordFirstBean recordFirstBean=new ChildRecordFirstBean();
                        recordFirstBean.setChildid(firstsBean.getChildid());
                        recordFirstBean.setUserid(firstsBean.getUserid());
                        recordFirstBean.setFirstid(firstsBean.getFirstid());
                        recordFirstBean.setHomeid(firstsBean.getHomeid());
                        recordFirstBean.setName(firstsBean.getName());
                        recordFirstBean.setContent(firstsBean.getContent());
                        recordFirstBean.setCreatedate(firstsBean.getCreatedate());
                        recordFirstBean.setLocation(firstsBean.getLocation());
                        childRecordFirstDao.addOrUpateFirstMsg(recordFirstBean);

                        // Reuses the fragment field as a loop variable, so after the loop it holds
                        // the last album's attachments.
                        attachListBeanList=firstsBean.getAttachList();
                        if(attachListBeanList!=null&&attachListBeanList.size()>0){
                            // Old images for an album are deleted only when the server sends new
                            // ones for it; an album with no attachments keeps its stored images.
                            childRecordFirstDao.deleteFirstImagesAll(firstsBean.getFirstid()+"");
                            for(AttachListBean attachListBean:attachListBeanList){
                                // Each attachment is stamped with its album id and user id before
                                // saving, which is what queryFirstImagesAll later matches on.
                                attachListBean.setFirstid(firstsBean.getFirstid());
                                attachListBean.setUserId(firstsBean.getUserid());
                                childRecordFirstDao.addOrUpateFirstImagesMsg(attachListBean);
                            }
                        }
                    }

                }
            }
        }).start();
    }

    private void showPopupWindow(View view) {
        //设置contentView
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.child_first_pop, null);
        // Final so the listeners below can read the field and recolor the button.
        final EditText et_name = (EditText) contentView.findViewById(R.id.et_name);
        final Button bt_ok = (Button) contentView.findViewById(R.id.bt_ok);
        Button bt_no = (Button) contentView.findViewById(R.id.bt_no);

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Colors the OK button by input length only; typing "a" makes it the dark color,
                // and clearing it back to empty restores the light one.
                if(s.length()>0){
                    bt_ok.setBackgroundColor(Color.parseColor("#49588f"));
                }else{
                    bt_ok.setBackgroundColor(Color.parseColor("#eeeeee"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //取消
        bt_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //提交
        bt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strName = et_name.getText().toString().trim();

                // The name is trimmed first, so input of only spaces counts as empty and shows the
                // toast instead of opening the add screen.
                if (TextUtils.isEmpty(strName)) {
                    MyToast.show(mActivity, "请添加相册名称");
                } else {
                    popupWindow.dismiss();
                    Intent intent = new Intent(mActivity, ChildRecordAddActivity.class);
                    intent.putExtra(Constants.CHILE_RECORD_ID, childId);
                    intent.putExtra(Constants.FAMILY_NAME, strName);
                    // The same extras as the preset tiles, so a typed name and a preset name start
                    // ChildRecordAddActivity in the same way.
                    intent.putExtra("TO_ADD_FLAG" ,"3");
                    mActivity.startActivity(intent);
                }
            }
        });


        // Full-screen and focusable, so the EditText can take keyboard input while the popup is
        // up.
        popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);

        // A fully transparent background drawable, used together with outside-touchable below.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Centered over the window that holds the tapped tile.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }


    private void showImage(String path, ImageView iv_user_head) {
        // A null or empty path loads nothing into the view.
        if (!TextUtils.isEmpty(path)) {
            // Points at the compressed copy: "a/b.jpg" becomes "a/b_compress.jpg", while a path
            // already holding "_compress.jpg" or without ".jpg" is left as is.
            if (!path.contains("_compress.jpg")) {
                path = path.replace(".jpg", "_compress.jpg");
            }
            GlideUtils.getNormalWithCache2(mActivity, path, iv_user_head);
        }
    }

    /**
     * Holds the list it is given rather than a copy, so it shares `firsts` with the fragment.
     */
    private class MyAdapter extends RecyclerView.Adapter {
        private List<ChildRecordFirstInfo.FirstsBean> mFirsts;

        private MyAdapter(List<ChildRecordFirstInfo.FirstsBean> firsts) {
            this.mFirsts = firsts;
        }

        /**
         * Only switches ifShow to data mode for a non-empty list; getItemCount recomputes ifShow
         * from the list in any case.
         */
        private void getInstance(List<ChildRecordFirstInfo.FirstsBean> firsts){
            if(firsts!=null&&firsts.size()>0){
                ifShow=false;
            }
            this.mFirsts=firsts;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder myViewHolder = new MyViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_record_first, parent, false));

            return myViewHolder;

        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Position 0 is always the add tile: its add icon shows and the album content is
            // hidden.
            if (position == 0) {//首行显示
                ((MyViewHolder) holder).iv_add.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).ll_all.setVisibility(View.GONE);

            } else {
                ((MyViewHolder) holder).ll_all.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).iv_add.setVisibility(View.GONE);
            }

            // Empty mode: tiles 1 to 3 hide the image and name and show a preset word instead.
            if (ifShow) {//没数据时
                if (position > 0 && position <= 3) {
                    ((MyViewHolder) holder).iv_view.setVisibility(View.GONE);
                    ((MyViewHolder) holder).tv_name.setVisibility(View.GONE);
                } else {
                    ((MyViewHolder) holder).iv_view.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv_name.setVisibility(View.VISIBLE);
                }
                // The three preset words shown here match the names sent by onItemClick for the
                // same positions.
                if (position == 1) {
                    ((MyViewHolder) holder).tv_word.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv_word.setText("哭");
                } else if (position == 2) {
                    ((MyViewHolder) holder).tv_word.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv_word.setText("笑");
                } else if (position == 3) {
                    ((MyViewHolder) holder).tv_word.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv_word.setText("爬");
                } else {
                    ((MyViewHolder) holder).tv_word.setVisibility(View.GONE);
                }

                if (position > 3 && mFirsts != null && mFirsts.size() > 0) {
                    firstsBean = mFirsts.get(position - 4);
                    ((MyViewHolder) holder).tv_name.setText(firstsBean.getName());
                    if (firstsBean.getAttachList() != null && firstsBean.getAttachList().size() > 0) {
                        String path = firstsBean.getAttachList().get(0).getPath();
                        showImage(path, ((MyViewHolder) holder).iv_view);
                    }

                }

            } else {//有数据时
                // Data mode: position p binds album p - 1, so with three albums the positions 1, 2
                // and 3 show indexes 0, 1 and 2.
                if (position > 0) {
                    ((MyViewHolder) holder).iv_view.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv_name.setVisibility(View.VISIBLE);
                    if (mFirsts != null && mFirsts.size() > 0) {
                        firstsBean = mFirsts.get(position - 1);
                        ((MyViewHolder) holder).tv_name.setText(firstsBean.getName());
                        if (firstsBean.getAttachList() != null && firstsBean.getAttachList().size() > 0) {
                            String path = firstsBean.getAttachList().get(0).getPath();
                            showImage(path, ((MyViewHolder) holder).iv_view);
                        }

                    }
                }


            }

        }

        @Override
        public int getItemCount() {
            // A null list still gives four tiles, and ifShow keeps its last value.
            int size= 4;
            if (mFirsts != null) {//判断数据长短
                // ifShow is set here as a side effect, and RecyclerView asks for the count before
                // binding, so onBindViewHolder sees the current mode.
                ifShow = mFirsts.size() <= 0;
                // 没数据时显示“添加”及“标准三样”，有数据时只多一个“添加”
                size=ifShow?(mFirsts.size() + 4):(mFirsts.size() + 1);
            }
            return size;
        }


        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }

    }

    /**
     * Caches the tile views; ll_all also gets its background changed during a drag.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_all;
        private ImageView iv_add;
        private ImageView iv_view;
        private TextView tv_name;
        private TextView tv_word;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_all = (LinearLayout) itemView.findViewById(R.id.ll_all);
            iv_add = (ImageView) itemView.findViewById(R.id.iv_add);
            iv_view = (ImageView) itemView.findViewById(R.id.iv_view);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_word = (TextView) itemView.findViewById(R.id.tv_word);

        }
    }

    /**
     * Wires taps and long presses through OnRecyclerItemClickListener and drag through the
     * ItemTouchHelper built below; itemTouchHelper is assigned before any long press can reach
     * startDrag.
     */
    private void showMove() {
        //点击监听
        rv_view.setItemAnimator(new DefaultItemAnimator());
        rv_view.addOnItemTouchListener(new OnRecyclerItemClickListener(rv_view) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The add tile and the presets never start a drag; in data mode any album tile
                // can.
                if (ifShow) {
                    if (vh.getLayoutPosition() > 3) {
                        itemTouchHelper.startDrag(vh);
                    }
                } else {
                    if (vh.getLayoutPosition() > 0) {
                        itemTouchHelper.startDrag(vh);
                    }
                }


            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

                // Layout position is used to pick the tile, matching the position rules used in
                // binding.
                int position = vh.getLayoutPosition();
                // Tapping the add tile opens the popup that asks for a new album name.
                if (position == 0) {
                    showPopupWindow(vh.itemView);//首行添加相册
                } else {
                    String flag;
                    if (ifShow) {//没数据时显示的标准三样
                        if (position > 0 && position <= 3) {
                            if (position == 1) {
                                flag = "哭";
                            } else if (position == 2) {
                                flag = "笑";
                            } else {
                                flag = "爬";
                            }
                            Intent intent = new Intent(mActivity, ChildRecordAddActivity.class);
                            intent.putExtra(Constants.CHILE_RECORD_ID, childId);
                            intent.putExtra(Constants.FAMILY_NAME, flag);
                            intent.putExtra("TO_ADD_FLAG","3");
                            mActivity.startActivity(intent);
                        } else {
                            mActivity.firstDetail(firsts.get(position - 4).getFirstid() + "");
                        }
                    } else {//有数据时，跳到相应相册
                        // Same p - 1 mapping as binding: tapping position 2 opens the album at
                        // index 1 by its id as a string.
                        mActivity.firstDetail(firsts.get(position - 1).getFirstid() + "");
                    }

                }


            }
        });

        // Drag only; no swipe action is set.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                boolean flag;
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = viewHolder1.getAdapterPosition();
                // Refuses any move in empty mode and any move onto position 0, so the add tile
                // stays first.
                if (ifShow || toPosition <= 0) {
                    flag = false;
                } else {
                    // Moves the item one step at a time to keep list index = position - 1; from 1
                    // to 3 swaps indexes (0,1) then (1,2), putting the dragged album at index 2.
                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(firsts, i - 1, i);
                        }
                    } else {
                        // The backward case, from 3 to 1, swaps indexes (2,1) then (1,0), putting
                        // the dragged album at index 0.
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(firsts, i - 1, i - 2);
                        }
                    }
                    // Tells the adapter about the move it already made in the list, so the grid
                    // animates without rebinding.
                    myAdapter.notifyItemMoved(fromPosition, toPosition);
                    flag = true;
                }
                return flag;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlag;
                int swipeFlag;
                // The grid layout set in initaliseData allows all four drag directions; any other
                // layout manager allows only up and down.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    swipeFlag = 0;
                } else {
                    dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    swipeFlag = 0;
                }

                return makeMovementFlags(dragFlag, swipeFlag);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            // Returns false so ItemTouchHelper does not start drags by itself; onItemLongClick
            // calls startDrag only for tiles that may move.
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The tile being dragged turns light gray until clearView turns it white again.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    ((MyViewHolder) viewHolder).ll_all.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            // Called when the drag ends; resets the tile background that onSelectedChanged
            // changed.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                ((MyViewHolder) viewHolder).ll_all.setBackgroundColor(Color.WHITE);
                super.clearView(recyclerView, viewHolder);
            }
        });
        itemTouchHelper.attachToRecyclerView(rv_view);

    }

    /**
     * Turns raw touch events into tap and long-press callbacks that carry the ViewHolder under the
     * finger.
     */
    abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private RecyclerView recyclerView;
        private GestureDetectorCompat mGestureDetector;

        public OnRecyclerItemClickListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemTouchHelperGestureListener());
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Returning false never takes over the touch stream, so scrolling and ItemTouchHelper
            // dragging still get the events.
            mGestureDetector.onTouchEvent(e);
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            mGestureDetector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        public abstract void onItemClick(RecyclerView.ViewHolder vh);

        public abstract void onItemLongClick(RecyclerView.ViewHolder vh);


        private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A touch in the gaps between tiles finds no child and is ignored.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                    onItemClick(vh);
                }
                // Returning true consumes the tap, even when no tile was hit.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                    onItemLongClick(vh);
                }
            }
        }
    }


    /**
     * 获得成长记录首行列表
     */
    private void getRecordFirstList() {
        // The request body is a JSON object holding the child id and the user id.
        Map<String, String> paramLogin = new HashMap<>();
        paramLogin.put("childId",childId);
        paramLogin.put("userId", userId);
        JSONObject jsonObject = new JSONObject(paramLogin);
        // Tagged with this fragment so onDestroy can cancel it; the cookie from getIntance is sent
        // in the header.
        OkHttpUtils.post("https://www.app-server.example/api/10041033")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String errCode = jsonObject.getString("errCode");
                            String errMsg = jsonObject.getString("errMsg");
                            // Only errCode "0000" is taken as success; any other code shows errMsg
                            // as a toast and leaves the grid unchanged.
                            if (TextUtils.equals(errCode, "0000")) {
                                showMsg(s);
                            } else {
                                MyToast.show(mActivity, errMsg);
                            }
                        } catch (JSONException e) {
                            // A body without errCode or errMsg, or text that is not JSON, is
                            // logged and otherwise ignored.
                            e.printStackTrace();
                        }


                    }


                });


    }

    @Override
    public void onDestroy() {
        // Cancels requests still in flight under this fragment's tag when the fragment is
        // destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
