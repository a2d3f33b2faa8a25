/*
 * Builds a dialog menu with a GridView of six fixed entries, each a label over a mipmap icon, plus
 * a delete icon that animates in when the dialog opens. Every constructor calls initss, which sets
 * the content view, wires the close actions and fills dialogItems before it attaches the adapter.
 * Callers react to taps through setGridViewItemClickListener, where the position matches the
 * entry's index in dialogItems. Closing through the delete icon, the root layout or dismiss starts
 * a fade-out on mContentView and calls the platform dismiss.
 */
package com.pritelix.im.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelix.im.activity.R;

import java.util.ArrayList;
import java.util.List;

public class MainDialog extends Dialog implements View.OnClickListener {
    private GridView gridView;
    private Context context;
    private RelativeLayout mContentView;
    /**
     * Menu entries in grid order. They are filled once in initss and read by the adapter by
     * position.
     */
    private List<DialogItem> dialogItems = new ArrayList<>();

    public MainDialog(Context context) {
        super(context);
        initss(context);
    }

    public MainDialog(Context context, int themeResId) {
        super(context, themeResId);
        initss(context);
    }

    protected MainDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initss(context);
    }

    private void initss(Context context) {
        this.context = context;
        // The content view is set first because the findViewById calls below search it, and they
        // would return null before it is set.
        this.setContentView(R.layout.activity_dialog);
        mContentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.activity_dialog, null);
        gridView = (GridView) findViewById(R.id.gridView);
        ImageView imgDelete = (ImageView) findViewById(R.id.imgDelete);
        imgDelete.setOnClickListener(this);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_shows);
        //防止动画结束后，控件返回原位
        animation.setFillAfter(true);
        imgDelete.startAnimation(animation);
        // Tapping the root layout closes the dialog. The isShowing check skips dismiss once the
        // dialog is already closed.
        RelativeLayout relativeLayout = (RelativeLayout) super.findViewById(R.id.activity_main);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainDialog.this.isShowing()) {
                    dismiss();
                }
            }
        });
        dialogItems.add(new DialogItem("家庭相册", R.mipmap.abc_man_family));
        dialogItems.add(new DialogItem("个人圈", R.mipmap.abc_self));
        dialogItems.add(new DialogItem("家庭圈", R.mipmap.abc_family));
        dialogItems.add(new DialogItem("亲子动态", R.mipmap.abc_qinzi));
        dialogItems.add(new DialogItem("第一次", R.mipmap.abc_first));
        dialogItems.add(new DialogItem("扫一扫", R.mipmap.abc_saoyisao));
        gridView.setAdapter(new CustomeAdapter());

    }

    /**
     * Pairs a label string with a drawable resource id for one grid cell.
     */
    class DialogItem {
        public DialogItem(String txtids, int drawableIds) {
            this.txtId = txtids;
            this.drawableId = drawableIds;
        }

        public String txtId;
        public int drawableId;
    }

    public interface onMainMenuItemClickListener {
        void onItemClicks(int position);
    }

    //网格布局和List类似直接就继承BaseAdapter
    private class CustomeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dialogItems.size();
        }

        @Override
        public Object getItem(int position) {
            return dialogItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position, so the id passed to the item click listener equals the index
            // into dialogItems. Tapping the third cell gives position 2 and id 2.
            return position;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call and convertView is not reused. When
            // ContextCompat returns a null drawable, the icon gets no background, but the label is
            // still set.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageItem);
            TextView txtView = (TextView) view.findViewById(R.id.txtItem);

            DialogItem dialogItem = dialogItems.get(position);

            Drawable drawable = ContextCompat.getDrawable(context, dialogItem.drawableId);
            if (null != drawable) {
                imageView.setBackground(drawable);
            }
            txtView.setText(dialogItem.txtId);
            return view;
        }
    }

    /**
     * 为GridView设置监听器，必须先实例化
     *
     * @param onItemClickListener
     */
    public void setGridViewItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // gridView is assigned in initss during construction, so after any constructor the
        // listener is attached. The null check only covers a layout without that id.
        if (gridView != null) {
            gridView.setOnItemClickListener(onItemClickListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the delete icon is registered with this listener, so any other id falls through
        // with no action.
        switch (v.getId()) {
            case R.id.imgDelete:
                this.dismiss();
                break;
        }
    }

    //关闭时播放退出动画
    @Override
    public void dismiss() {
        // The fade-out is started before super.dismiss() runs. The animation's end listener then
        // calls the platform dismiss again once the fade finishes.
        if (mContentView != null) {
            mContentView.startAnimation(getExitAnimation());
        }
        super.dismiss();
    }

    private void getExitAnimations() {
    }

    private Animation getExitAnimation() {
        // Fades from fully opaque to transparent over 500 ms. Fill-after keeps the view at zero
        // alpha when the fade ends instead of letting it snap back to visible.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        animationSet.setDuration(500);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mContentView != null) {
                    // Posting defers the close to the view's message queue, so it runs after the
                    // animation callback has returned.
                    mContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Calls Dialog.dismiss directly and skips the override above, so
                            // finishing the animation does not start another fade-out.
                            MainDialog.super.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animationSet;
    }
}
