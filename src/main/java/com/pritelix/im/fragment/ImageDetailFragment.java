/*
 * Shows one image from a URL full screen in a zoomable view, with collect and save actions.
 * newInstance puts the URL in the fragment's arguments and stores the publisher's id in a static
 * field. onCreate reads the URL, plus the logged-in user id and cookie from preferences.
 * onActivityCreated loads the image as a bitmap through Glide and keeps it for saving. A tap
 * finishes the host activity, and a long press opens an action sheet; collect posts the image URL
 * and publisher to the server, and both actions show a progress dialog that a background thread
 * dismisses after one second.
 */
package com.pritelix.im.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pritelix.im.activity.R;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.DialogUtils;
import com.pritelix.im.utils.ImagePickerUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a single image full screen, with collect and save actions on long press.
 */
public class ImageDetailFragment extends Fragment {
    private String mImageUrl;
    private ImageView mImageView;
    private ProgressDialog mProgressDialog;
    private PhotoViewAttacher mAttacher;
    /**
     * Null until Glide delivers the bitmap, so choosing save before the image has loaded does
     * nothing.
     */
    private Bitmap mBitmap;//下载图片后，保存到本地用
    private String userId, cookie;
    /**
     * Static, so each newInstance call overwrites it; every instance alive at once sends the
     * publisher id passed to the most recent call.
     */
    private static String pUserId;
    private ProgressBar progressBar;

    /**
     * Factory method to generate a new instance of the fragment for an image url.
     *
     * @param imageUrl The image url to load
     * @param userId   The id of the user who published the image
     * @return A new instance of ImageDetailFragment with the url in its arguments
     */
    public static ImageDetailFragment newInstance(String imageUrl, String userId) {
        pUserId = userId;//保存发布动态用户id
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    /**
     * Empty constructor, required as per Fragment docs
     */
    public ImageDetailFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the URL is null, which onActivityCreated treats like an empty URL and
        // skips loading.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
        // Defaults to "-1" when no login id is stored; hideImage sends it unchanged.
        userId = PrefUtils.getString(getContext(), Constants.LOING_USER_ID, "-1");
        cookie = PrefUtils.getString(getContext(), "COOKIE", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mProgressDialog = new ProgressDialog(getActivity());
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        mImageView = (ImageView) v.findViewById(R.id.image);
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float v, float v2) {
                // Any single tap on the photo closes the whole host activity, not just this
                // fragment.
                getActivity().finish();
            }
        });
        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionSheet.createBuilder(getContext(), getFragmentManager())
                        .setCancelButtonTitle("取消(Cancel)")
                        .setOtherButtonTitles("收藏", "保存图片")
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Indexes follow the order given to setOtherButtonTitles: 0 is collect and
                        // 1 is save; cancel does not reach this switch.
                        switch (index) {
                            case 0://收藏
                                actionSheet.dismiss();
                                // The dialog is opened before the request so hideImage's callbacks
                                // always have a dialog to replace or dismiss.
                                DialogUtils.showProgressDialog2(getActivity(), "系统", "收藏中...");
                                hideImage();
                                break;
                            case 1://保存图片
                                actionSheet.dismiss();
                                //使用bitmap保存
                                if (mBitmap != null) {
                                    DialogUtils.showProgressDialog(getActivity(), "系统", "保存中...");
                                    // Saving runs synchronously on the UI thread, so the "done"
                                    // dialog appears only after the gallery write returns.
                                    ImagePickerUtils.saveImageToGallery(ImageDetailFragment.this.getContext(), mBitmap);
                                    DialogUtils.showProgressDialog2(getActivity(), "系统", "保存完成");
                                    // The completion dialog stays up for one second; the dismissal
                                    // call is made from this background thread after the sleep.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {//保持一秒
                                            try {
                                                Thread.sleep(1000);
                                                DialogUtils.dismissProgressDialog();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                                break;
                        }
                    }
                }).show();
                return true;
            }
        });
        return v;
    }

    /**
     * 收藏图片
     */
    private void hideImage() {
        // Sends the viewer's id, the image URL as content, the publisher id and type "2" as a JSON
        // body, with the stored cookie as a header.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("content", mImageUrl);
        params.put("publisher", pUserId);
        params.put("type", "2");
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.homeshare.example/api/10011021").tag(this).headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String errCode = jsonObject.getString("errCode");
                    // On "0000" the dialog text becomes "done". On any other code the dialog is
                    // dismissed at once and a failure toast shows; the delayed dismissal thread
                    // below still runs in both cases.
                    if (TextUtils.equals(errCode, "0000")) {
                        DialogUtils.showProgressDialog2(getActivity(), "系统", "收藏完成");
                    } else {
                        DialogUtils.dismissProgressDialog();
                        MyToast.show(getActivity(), "收藏失败");
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {//保持一秒
                            try {
                                Thread.sleep(1000);
                                DialogUtils.dismissProgressDialog();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (JSONException e) {
                    // A body that is not valid JSON, or lacks errCode, ends here and is reported
                    // as a failed collect.
                    DialogUtils.dismissProgressDialog();
                    MyToast.show(getActivity(), "收藏失败");
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // Network or HTTP failures close the dialog immediately; no delayed dismissal
                // thread is started on this path.
                super.onError(isFromCache, call, response, e);
                DialogUtils.dismissProgressDialog();
                MyToast.show(getActivity(), "收藏失败");
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty or null URL skips loading entirely, leaving the spinner hidden and the view
        // blank.
        if (!TextUtils.isEmpty(mImageUrl)) {
            progressBar.setVisibility(View.VISIBLE);//传过来的头像显示进度
            Glide.with(getContext())
                    .load(mImageUrl)
                    .asBitmap()
                    .placeholder(R.mipmap.defult_img)
                    .error(R.mipmap.defult_img)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mImageView.setImageBitmap(resource);
                            // Keeping the loaded bitmap lets the save action write exactly what is
                            // displayed without downloading again.
                            mBitmap = resource;
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // The spinner is hidden on clear and on failure too; on failure super
                            // lets Glide show the error drawable.
                            progressBar.setVisibility(View.GONE);
                            super.onLoadCleared(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            progressBar.setVisibility(View.GONE);
                            super.onLoadFailed(e, errorDrawable);
                        }
                    });
        }
    }
}
