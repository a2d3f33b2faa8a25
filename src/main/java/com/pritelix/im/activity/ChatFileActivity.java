/*
 * Shows the messages that FCMessageController returns for the stored user and a target id as a
 * grid of images, and opens a viewer for the one tapped. The action and target id come from the
 * starting Intent in initsizeContentView. initsizeData passes them to the query and fills datas,
 * which the inner adapter reads for counts and rows. Each row loads a message's content into an
 * image view through GlideUtils, and the left bar image closes the screen.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.db.FCMessageController;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.widget.MyGridViewTwo;

import java.util.ArrayList;

public class ChatFileActivity extends BaseActivity implements AdapterView.OnItemClickListener
{


    @Bind(R.id.grid)
    public MyGridViewTwo griMember;

    @Bind(R.id.txtBarName)
    public TextView txtBarName;
    @Bind(R.id.layoutIdsNoData)
    public RelativeLayout layoutNoData;

    private ArrayList<FCMessage> datas;
    public String action;
    private String targetId;

    @Override
    protected void initsizeContentView(Bundle saveInstance)
    {
        setContentView(R.layout.activity_cahtfile);
        // setContentView must come first; BaseActivity binds again once this method returns.
        ButterKnife.bind(this);
        action=getIntent().getStringExtra("action");
        // Either extra may be absent; initsizeData then stops with a toast and sets no adapter.
        targetId=getIntent().getStringExtra("put_userid");
    }

    @Override
    protected void initsizeChildView()
    {



        txtBarName.setText("聊天文件");
    }

    @Override
    protected void initsizeData()
    {

        // The logged-in user's id from preferences, passed to the query alongside the target id
        // from the Intent.
        String curTargetId= PrefUtils.getUserId(this);
        griMember.setOnItemClickListener(this);
        if (action==null|| targetId==null)
        {
            MyToast.show(this,"datas is null");
            return;
        }else
        {
            // The adapter reads datas directly, so it has to be filled before setAdapter below.
            datas = FCMessageController.queryAllGroupByTimeAscFile(action,curTargetId,targetId , 0L);
            // Only a null result shows the empty-state layout; with an empty list the grid shows
            // no rows and the empty-state layout keeps its visibility from the layout file.
            if(datas==null)
            {
                layoutNoData.setVisibility(View.VISIBLE);
            }
        }

        griMember.setAdapter(new ChatFileAdapter());
    }

    @Override
    public void onClick(View v)
    {


    }

    @OnClick(R.id.imgBarleft)
    public void close() {

        ChatFileActivity.this.finish();

    }


    class ChatFileAdapter extends BaseAdapter
    {
        /**
         * Rebound to the newly inflated row on every getView call, so between calls it points only
         * at the most recent row.
         */
        @Bind(R.id.imagMemberimg)
        public ImageView userHeaa;

        @Override
        public int getCount()
        {
            // A null datas gives an empty grid instead of failing.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row view is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(ChatFileActivity.this).inflate(R.layout.activity_groupmember_item, null);
            ButterKnife.bind(this, view);
            ViewGroup.LayoutParams layoutParams = userHeaa.getLayoutParams();
            // Fixes the image at 200 by 300 pixels, since LayoutParams sizes are in pixels.
            layoutParams.width=200;
            layoutParams.height=300;
            userHeaa.setLayoutParams(layoutParams);
            FCMessage sinaUser = datas.get(position);
            // Messages with null content are shown without loading an image.
            if(sinaUser.getContent()!=null) {
                GlideUtils.getNormal(ChatFileActivity.this, sinaUser.getContent(), userHeaa);
            }

            return view;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes datas directly, matching the adapter's row order.
        ChatImageWatcher.startThis(this, datas.get(position));
    }
}
