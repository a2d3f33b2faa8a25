/*
 * Shows the image messages of one conversation as zoomable pages in a ViewPager and opens at the
 * message that launched the screen. startThis puts an FCMessage into the intent.
 * initsizeContentView reads that message to pick the target id and action, binds the views and
 * installs the adapter. initsizeData then queries the matching messages into datas and moves to
 * the page that equals the launching message. The adapter reads datas directly, so datas must be
 * replaced before notifyDataSetChanged is called.
 */
package com.pritelix.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.db.FCMessageController;
import com.pritelix.im.manager.UIHelper;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.SDLog;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ChatImageWatcher extends BaseActivity{
    private PhotoViewPagerAdapter pagerAdapter;
    private int mcurrentPostion;
    private ArrayList<FCMessage> datas = new ArrayList<>();

    private String targetId,action;
    private FCMessage chatMessage;
    private  boolean isFirst = true;
    @Bind(R.id.vpImage)
    public ViewPager viewPager;
    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
       setContentView(R.layout.activity_layout_watcher);
        ButterKnife.bind(this);
        // The key matches the one used by startThis; when the extra is absent, targetId and action
        // stay null and the query runs with those nulls.
        chatMessage = (FCMessage)getIntent().getSerializableExtra("put_chat_image");
        if (chatMessage!=null){
            // With action "2" the target is toid for a sent message and fromid for a received one;
            // any other action uses toid whatever the direction.
            if ("2".equals(chatMessage.getAction())){
                if (chatMessage.isSend()){
                    targetId = chatMessage.getToid();
                }else {
                    targetId  = chatMessage.getFromid();
                }
            }else {
                targetId = chatMessage.getToid();
            }
            action = chatMessage.getAction();
            SDLog.e("ChatImageWatcherActivit is "+chatMessage.toString());
        }
        pagerAdapter =new PhotoViewPagerAdapter();
         viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void initsizeChildView() {
           viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
               @Override
               public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

               }

               @Override
               public void onPageSelected(int position) {

               }

               @Override
               public void onPageScrollStateChanged(int state) {
               }
           });
    }

    @Override
    protected void initsizeData() {
          loadImagePage();
    }

    private void loadImagePage(){
        // Replaces the whole list the adapter pages over; userId is inherited from BaseActivity.
        datas =FCMessageController.queryAllGroupByTimeAscFile(action,userId,targetId,0L);
        if (isFirst){
            if (datas!=null&&datas.size()>0){
                SDLog.e("ImageWacher Activiit size is"+datas.size());
                for (int i = 0; i < datas.size(); i++) {
                    FCMessage myMessage = datas.get(i);
                    // Keeps the first index whose message equals the launching one; if nothing
                    // matches, mcurrentPostion stays 0 and the first image opens.
                    if (chatMessage.equals(myMessage)){
                        SDLog.e("ImageWacher Activiit is the save"+i);
                        mcurrentPostion  = i;
                        break;
                    }
                }
            }
            // Sets mChildCount so every existing page is rebuilt against the new list.
            pagerAdapter.notifyDataSetChanged();
            // The jump runs later as a posted task rather than at once; on its first run isFirst
            // is still true, so it selects mcurrentPostion without animation and then clears the
            // flag.
            UIHelper.postSafelyTask(new Runnable() {
                @Override
                public void run() {
                    if (isFirst) {
                        viewPager.setCurrentItem(mcurrentPostion, false);
                        isFirst = false;
                    }else {
                        viewPager.setCurrentItem(mcurrentPostion + datas.size(), false);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Gives one page per entry in datas, each a new PhotoView showing that message's content.
     */
    class PhotoViewPagerAdapter extends PagerAdapter {
        /**
         * Counts how many getItemPosition calls must still answer POSITION_NONE after a data
         * change.
         */
        private int mChildCount = 0;
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, which is what instantiateItem returns.
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView =new PhotoView(ChatImageWatcher.this);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            FCMessage myMessage = datas.get(position);
            // The message content is handed to Glide as the image source for this page.
            GlideUtils.getNormal(ChatImageWatcher.this,myMessage.getContent(),photoView);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            // For example, with 5 messages the next 5 getItemPosition calls return POSITION_NONE,
            // and calls after that fall back to the default answer.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // 刷新数据后让已有页面全部重建
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    /**
     * A null message is only logged and no screen is started.
     */
    public static void startThis(Activity activity,FCMessage fcMessage) {
        if (fcMessage==null){
            SDLog.e("chatImagePicker fcmessge is  null");
            return;
        }
        Intent intent = new Intent(activity, ChatImageWatcher.class);
        // Passed as a Serializable extra, which is why initsizeContentView reads it with
        // getSerializableExtra.
        intent.putExtra("put_chat_image",fcMessage);
        activity.startActivity(intent);
    }
}
