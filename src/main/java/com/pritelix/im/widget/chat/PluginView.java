/*
 * Panel of plugin actions (images, video, location, card) shown inside a single-page ViewPager.
 * Setting the listener builds the four entries and attaches a new adapter; the adapter creates a
 * PluginGrid for the page, passing it the entries and the listener so each choice reaches
 * EditorView's OnPluginListener. The pager stays empty until setOnCustomePluginListerner is
 * called.
 */
package com.pritelix.im.widget.chat;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritelix.im.activity.R;
import com.pritelix.im.bean.PluginBean;

import java.util.ArrayList;

public class PluginView extends LinearLayout {
    private ViewPager pager;
    private EditorView.OnPluginListener listener;
    private EmoDorView dotView;
    /**
     * Package-visible; filled only in setOnCustomePluginListerner and read by the adapter when it
     * builds the page.
     */
    ArrayList<PluginBean> beans;

    public PluginView(Context context) {
        super(context);
        initializeChildVie();
    }

    public PluginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeChildVie();
    }

    public PluginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeChildVie();
    }
    private void initializeChildVie() {
        // Inflates into this view so the pager can be found by id just below.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_custome_pluginview,this);

        pager = (ViewPager)findViewById(R.id.PluginViewPager);
    }
    /**
     * Each call rebuilds the entry list and sets a fresh adapter, so calling it twice does not
     * duplicate entries; the order added here is the order passed to the grid.
     */
    public void setOnCustomePluginListerner(EditorView.OnPluginListener listener) {

        beans=new ArrayList<>();
        this.listener = listener;

        beans.add(new PluginBean(R.string.img,R.mipmap.abc_plugin_photo, PluginBean.PluginType.Images));
        beans.add(new PluginBean(R.string.video,R.mipmap.abc_plugin_video,PluginBean.PluginType.Videos));
        beans.add(new PluginBean(R.string.location,R.mipmap.abc_plugin_location,PluginBean.PluginType.Location));
        beans.add(new PluginBean(R.string.self_card,R.mipmap.abc_plugin_card,PluginBean.PluginType.Card));
        pager.setAdapter(new PluginViewPagerAdapter());
    }



    private class PluginViewPagerAdapter extends PagerAdapter {
        /**
         * One page holds all four entries.
         */
        private int PAGECOUNT = 1;

        public PluginViewPagerAdapter() {
        }

        @Override
        public int getCount() {
            return PAGECOUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Identity check works because instantiateItem returns the page view itself as the
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){

            // A new grid is built each time the pager asks for the page, using the current entries
            // and listener.
            PluginGrid view = new PluginGrid(getContext());
            view.initializeData(beans, listener);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the same view instantiateItem added, so a rebuilt page never stacks on an
            // old one.
            container.removeView((View) object);
        }

    }

}
