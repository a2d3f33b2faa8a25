/*
 * Shows a popup list of ActionItem rows, each an icon with a centered gray title, placed below an
 * anchor view. addAction and clearAction only mark the list dirty, and show rebuilds the adapter
 * from mActionItems when it is dirty before placing the popup at the anchor's bottom edge. Tapping
 * a row dismisses the popup and passes the item and its position to the registered
 * OnItemOnClickListener.
 */
package com.pritelix.im.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritelix.im.activity.R;
import com.pritelix.im.bean.ActionItem;

import java.util.ArrayList;

public class TitleWindow extends PopupWindow{

    private final Context context;
    /**
     * Set when mActionItems changes and cleared when popuActions rebuilds the adapter. It starts
     * false, so calling show before any action is added never sets an adapter.
     */
    private boolean mIsDirty;
    private ListView mListView;
    /**
     * Pixels subtracted from the screen width when show computes the popup's x position.
     */
    protected final int LIST_PADDING = 10;
    private Rect mRect = new Rect();
    private final int[] mLocation = new int[2];
    private int mScreenWidth;
    private int mScreenHeight;
    private int popupGravity = 0;
    private OnItemOnClickListener mItemOnClickListener;
    private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
    private ListView lv;

    public  TitleWindow(Context context ,int width , int height){
        this.context = context;
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        setWidth(width);
        setHeight(height);

        // The popup gets an empty background drawable because older platform versions need a
        // non-null background before outside touches or the back key can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(LayoutInflater.from(context).inflate(R.layout.title_popu,null));
        this.setAnimationStyle(R.style.style_popu);
        initUI();
    }
 /*添加action选项*/
    public void addAction(ActionItem action){
        // A null action is ignored and leaves the dirty flag unchanged. Duplicate actions are kept
        // as separate rows.
        if(action != null){
            mActionItems.add(action);
            mIsDirty = true;
        }
    }

    public TitleWindow(Context context){
        this(context,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void show(View view){
        view.getLocationInWindow(mLocation);
        mRect.set(mLocation[0],mLocation[1],mLocation[0]+view.getWidth(),mLocation[1]+view.getHeight());
        if(mIsDirty){
            popuActions();
        }
         // Gravity 0 equals Gravity.NO_GRAVITY, so x and y are offsets from the window's top-left
         // corner. With a 1080-pixel screen and a 400-pixel popup, x is 1080 - 10 - 200 = 870.
         // With WRAP_CONTENT, getWidth() returns -2, which gives 1071. y is the anchor's bottom
         // edge in window coordinates.
         this.showAtLocation(view, popupGravity, mScreenWidth - LIST_PADDING - (this.getWidth() / 2), mRect.bottom);

    }

    private void popuActions() {
        mIsDirty = false;
        /*将画面布局添加到ListView上*/
        lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mActionItems==null ? 0:mActionItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if(convertView == null){
                    convertView =LayoutInflater.from(context).inflate(R.layout.title_item,null);
                }
                TextView txt = (TextView) convertView.findViewById(R.id.txt_title);
                txt.setTextColor(Color.GRAY);
                txt.setGravity(Gravity.CENTER);
                txt.setSingleLine(true);

                ActionItem actionItem = mActionItems.get(position);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imgTitleImageView);
                txt.setText(actionItem.mTitle);
                imageView.setBackground(actionItem.mDrawable);
                return convertView;
            }

        });
    }

    public void clearAction() {
        // Only a real change marks the list dirty, so clearing an empty list does not force an
        // adapter rebuild.
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }
    }

    private void initUI() {
        lv = (ListView) getContentView().findViewById(R.id.title_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the callback runs. Without a listener, a tap only
                // closes the popup.
                dismiss();
                if(mItemOnClickListener!= null){
                    mItemOnClickListener.OnItemClick(mActionItems.get(position),position);
                }
            }
        });
    }



    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener){
         this.mItemOnClickListener = onItemOnClickListener;
    }

    public interface OnItemOnClickListener{
        void OnItemClick(ActionItem item ,int position);
    }
}
