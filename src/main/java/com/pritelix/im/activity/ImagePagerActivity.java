/*
 * Shows a swipeable full-screen gallery with one detail fragment per image URL from the launch
 * intent, and an optional caption and time under each page. onCreate builds the pager and
 * registers a page-change listener. That listener keeps the caption, time and position indicator
 * in step with the selected page. The current page is saved with the instance state and restored
 * when the screen is recreated. When caption and time arrays are given, they are indexed by page
 * position.
 */
package com.pritelix.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pritelix.im.fragment.ImageDetailFragment;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.widget.photoview.HackyViewPager;

public class ImagePagerActivity extends FragmentActivity {
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_USERID = "image_userId";
    public static final String EXTRA_IMAGE_CONTENT = "EXTRA_IMAGE_CONTENT";
    public static final String EXTRA_IMAGE_TIME = "EXTRA_IMAGE_TIME";

    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator, tv_content, tv_time;
    private String[] contents;
    private String[] times;
    private String  mUserId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        // The index defaults to 0; a saved position read further down overrides it.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        mUserId = getIntent().getStringExtra(EXTRA_IMAGE_USERID);
        String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        contents = getIntent().getStringArrayExtra(EXTRA_IMAGE_CONTENT);
        times = getIntent().getStringArrayExtra(EXTRA_IMAGE_TIME);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // Selecting page 0 on a new pager fires no page change, so the caption is filled in here.
        // Any other start page gets its caption from onPageSelected once setCurrentItem runs
        // below.
        if(pagerPosition == 0){
            showDes(0);
        }
        // The indicator is shown only when there are several URLs and captions are present.
        if (urls.length == 1 || contents == null || contents.length == 0) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        // Starts at 1 whatever the start page is; onPageSelected rewrites it.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                showDes(arg0);
                // Page indexes count from 0, so selecting index 2 of 5 pages passes 3 and 5 to the
                // indicator format.
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

        });
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        // Runs after the listener is registered, so a nonzero start position triggers
        // onPageSelected.
        mPager.setCurrentItem(pagerPosition);
    }

    private static final String STATE_POSITION = "STATE_POSITION";

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] fileList;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null URL array gives an empty pager.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList[position];
            return ImageDetailFragment.newInstance(url, mUserId);
        }

    }

    /**
     * Opens the gallery at the first image with URLs only, so no captions, times or user id are
     * passed. A null or empty array only logs and starts nothing.
     */
    public static void startThis(Activity activity, String[] imgs) {
        if (imgs != null && imgs.length > 0) {
            Intent intent = new Intent(activity, ImagePagerActivity.class);
            intent.putExtra(EXTRA_IMAGE_URLS, imgs);
            activity.startActivity(intent);
        } else {
            SDLog.e("ImagePagerActivity imgs is null");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current page so that onCreate can return to it.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * When contents or times is non-empty, it must have an entry at pos. Each time string needs at
     * least 10 characters, because only its first 10 are shown after a fixed prefix.
     */
    private void showDes(int pos) {
        if (contents == null || contents.length <= 0) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(contents[pos]);
        }
        if (times == null || times.length <= 0) {
            tv_time.setVisibility(View.GONE);
        } else {
            tv_time.setVisibility(View.VISIBLE);
            String time = times[pos];
            // An empty time leaves the view visible with its previous text.
            if (!TextUtils.isEmpty(time)) {
                time = times[pos].substring(0, 10);
                tv_time.setText("发布于 : " + time);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press closes the gallery and consumes the event; repeated key events and
        // other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
