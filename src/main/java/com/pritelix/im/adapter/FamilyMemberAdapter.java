/*
 * Lists family members, householder first, each with avatar, name, identity and a householder
 * icon, and lets a householder swipe a row to remove another member. The constructor reads the
 * FAMILY_IF_HZ flag and the cookie once and sorts the caller's list in place. getView sets which
 * swipe buttons show and keeps only one row open at a time through currentExpandedSwipeLayout. The
 * delete button asks for confirmation, then delMember checks the position and delMemberPost sends
 * the request. A progress dialog stays up until the request finishes.
 */
package com.pritelix.im.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pritelix.im.activity.R;
import com.pritelix.im.bean.FamilyMemberBean;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.DialogUtils;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.widget.CircleImageView;
import com.pritelix.im.widget.MyListView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 家庭成员列表
 */

public class FamilyMemberAdapter extends BaseAdapter {
    private Context mContext;
    private List<FamilyMemberBean> mList = new ArrayList<>();
    private String mUerId;
    /**
     * Read once in the constructor, so a later change to the stored flag has no effect on an
     * existing adapter.
     */
    private boolean ifHZ;
    private String cookie;

    /**
     * Sorts the list the caller passed in, not a copy, so the caller's order changes too.
     */
    public FamilyMemberAdapter(Context context, List<FamilyMemberBean> list, String uerId) {
        mContext = context;
        mList = list;
        mUerId = uerId;
        ifHZ = PrefUtils.getBoolean(mContext, Constants.FAMILY_IF_HZ, false);
        cookie = PrefUtils.getString(mContext,"COOKIE","");
        changeNums(mList);
    }

    /**
     * Sorts by householder value, descending, so rows with 1 come before rows with 0. For example,
     * values 0, 1, 0 become 1, 0, 0.
     */
    private void changeNums(List<FamilyMemberBean> list) {
        Collections.sort(list, new Comparator<FamilyMemberBean>() {
            @Override
            public int compare(FamilyMemberBean p1, FamilyMemberBean p2) {
                return p1.getHouseholder() > p2.getHouseholder() ? -1 : (p1.getHouseholder() == p2.getHouseholder() ? 0 : 1);
            }
        });

    }

    @Override
    public int getCount() {
        return mList.size();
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
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_fmy_member, null);
            holder = new ViewHolder();
            holder.cv_img = (CircleImageView) convertView.findViewById(R.id.cv_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_hz = (ImageView) convertView.findViewById(R.id.iv_hz);
            holder.tv_idy = (TextView) convertView.findViewById(R.id.tv_idy);
            holder.ll_del = (LinearLayout) convertView.findViewById(R.id.ll_del);
            holder.bt_del = (Button) convertView.findViewById(R.id.bt_del);
            holder.ll_out = (LinearLayout) convertView.findViewById(R.id.ll_out);
            holder.bt_out = (Button) convertView.findViewById(R.id.bt_out);
            holder.swiplayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The swipe layout is looked up again on every bind, recycled or not, before the pull-out
        // show mode is set.
        holder.swiplayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
        holder.swiplayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        // The delete area shows only when the user is a householder and the row is not their own.
        // ll_out is hidden in every case.
        if (ifHZ) {//有权限
            if (TextUtils.equals(mList.get(position).getUserid()+"", mUerId)) {//本人，不能删除自己
                holder.ll_del.setVisibility(View.GONE);
                holder.ll_out.setVisibility(View.GONE);
            } else { //管理员显示删除按钮
                holder.ll_del.setVisibility(View.VISIBLE);
                holder.ll_out.setVisibility(View.GONE);
            }
        } else { //非管理员不显示按钮
            holder.ll_del.setVisibility(View.GONE);
            holder.ll_out.setVisibility(View.GONE);
        }


        holder.bt_del.setTag(position);
        // Uses the child tagged "Bottom2" as the panel revealed by dragging from the right edge.
        holder.swiplayout.addDrag(SwipeLayout.DragEdge.Right, holder.swiplayout.findViewWithTag("Bottom2"));
        // When a row starts to open, any other row still open is closed, and onOpen records the
        // newly opened row. Together these keep at most one row expanded.
        holder.swiplayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                //当前项正要被展开的时候，关闭其他展开item
                if (currentExpandedSwipeLayout != null && currentExpandedSwipeLayout != layout) {
                    currentExpandedSwipeLayout.close(true);
                }
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                currentExpandedSwipeLayout = layout;
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            }
        });
        // The dialog's confirm action removes the member at the position captured at bind time.
        // The row closes as soon as the dialog is shown, before the user answers.
        holder.bt_del.setOnClickListener(new View.OnClickListener() {  //删除成员
            @Override
            public void onClick(View v) {
                DialogUtils.showDialog(mContext, "系统", "确定删除此成员吗?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delMember(position);
                            }
                        }, null);
                holder.swiplayout.close();
            }
        });
        holder.bt_out.setOnClickListener(new View.OnClickListener() {  //退出家庭
            @Override
            public void onClick(View v) {
                DialogUtils.showDialog(mContext, "系统", "确定退出家庭吗?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, null);
                holder.swiplayout.close();
            }
        });

        // parent must be a MyListView. When the list is only measuring, data binding is skipped,
        // so measure passes don't set text or load images.
        MyListView lv = (MyListView) parent;
        if (!lv.isOnMeasure) {
            FamilyMemberBean bean = mList.get(position);
            String fullName = bean.getFullname();
            holder.tv_name.setText(fullName);
            // Only a householder value of exactly 1 shows the householder icon.
            if (bean.getHouseholder() == 1) {
                holder.iv_hz.setVisibility(View.VISIBLE);
            } else {
                holder.iv_hz.setVisibility(View.GONE);
            }
            String identity = bean.getIdentity();
            holder.tv_idy.setText(identity);
            String imagePath = bean.getHeadimg();
            showImage(imagePath, holder.cv_img);
        }
        return convertView;
    }

    /**
     * The row whose swipe panel was opened most recently. It is shared by every row's listener.
     */
    private SwipeLayout currentExpandedSwipeLayout;

    class ViewHolder {

        private CircleImageView cv_img;
        private TextView tv_name, tv_idy;
        private ImageView iv_hz;
        private SwipeLayout swiplayout;
        private LinearLayout ll_del, ll_out;
        private Button bt_del, bt_out;

    }

    /**
     * The progress dialog is shown first. If the position is now past the end of the list, it is
     * dismissed at once and no request is sent.
     */
    private void delMember(int position) {
        DialogUtils.showProgressDialog(mContext, "系统", "通知已发出");
        if (mList.size() > position) {
            delMemberPost(mList.get(position).getUserid() + "");
        } else {
            DialogUtils.dismissProgressDialog();
        }
    }

    /**
     * Posts the admin's id, the target member's id and an empty desc as JSON, with the stored
     * cookie. The local list is not changed in any branch.
     */
    private void delMemberPost(String mUserid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("adminId", mUerId);
        params.put("userId", mUserid);
        params.put("desc", "");
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.app-server.example/api/10041020")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");

                            // On success, a background thread waits one second before dismissing
                            // the progress dialog, so it stays visible briefly.
                            if (TextUtils.equals(errCode, "0000")) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                            DialogUtils.dismissProgressDialog();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                            } else {
                                // A non-"0000" code, a parse failure or a network error each
                                // dismisses the dialog and shows the same failure toast.
                                DialogUtils.dismissProgressDialog();
                                MyToast.show(mContext, "通知失败");
                            }

                        } catch (Exception e) {
                            DialogUtils.dismissProgressDialog();
                            MyToast.show(mContext, "通知失败");
                            SDLog.e(e.toString());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        DialogUtils.dismissProgressDialog();
                        MyToast.show(mContext, "通知失败");
                    }
                });
    }

    /**
     * Loads the avatar through GlideUtils with its cached loading.
     */
    private void showImage(String imageName, ImageView imageView) {
        GlideUtils.getNormalWithCache(mContext, imageName, imageView);
    }

}
