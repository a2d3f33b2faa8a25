/*
 * Draws a family relation diagram around one centered user: parent entries in a top row, younger
 * siblings, the centered user and elder siblings in a horizontal row, and children in a nested
 * list under the centered user's cell. getRelationMsg first renders a cached JSON reply from
 * FamilyDiagramDao for the current center, then posts to the server, and on success renders the
 * reply and replaces the cache row. showMsg parses the reply into fList, sList, wifeBean and tList
 * and rebuilds the adapters that read those shared lists. Tapping a relative recenters the diagram
 * on that person, and lastId/nextId plus the two code chains give back and forward navigation.
 * Long-pressing a relative opens a profile popup whose buttons send a friend request or open a
 * chat, and all of this is disabled when an id arrives in the FAMILY_ID extra.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritelix.im.R;
import com.pritelix.im.bean.ActionItem;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FamilyDiagramBean;
import com.pritelix.im.bean.FamilyRelationBean;
import com.pritelix.im.db.FamilyDiagramDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.manager.DynamicUtil;
import com.pritelix.im.net.ConstantsUtil;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.ImageUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.ScreenUtil;
import com.pritelix.im.widget.CustomImageView;
import com.pritelix.im.widget.HVScrollView;
import com.pritelix.im.widget.MyRecyclerView;
import com.pritelix.im.widget.TitleWindow;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亲属关系网路图
 */
public class FamilyRelationDiagramActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Scrolled horizontally by the handler to scroolLength once layout has placed the centre
     * connector.
     */
    private HVScrollView mScrollView;
    private RecyclerView mRecyclerView;

    /**
     * Connector lines above the sibling row; showMsg sets their visibility from the number of
     * parent entries.
     */
    private TextView tv_line1, tv_line2, tv_line3, tv_line4;
    /**
     * ll_fa and ll_ma show fList entries 0 and 1; ll_all is the whole parent row and gets a
     * screen-wide minimum width in showLength.
     */
    private LinearLayout ll_fa, ll_ma, ll_all;
    private CustomImageView iv_fa, iv_ma;
    private TextView fa_name, fa_rel, ma_name, ma_rel;
    private ImageView ib_show;
    private ImageButton ib_up;
    private LinearLayout ll_bottom;

    /**
     * Parent entries. showMsg replaces this reference with the parsed bean's list on each render,
     * so index 0 always feeds ll_fa and index 1 feeds ll_ma.
     */
    private List<FamilyRelationBean.UserBean> fList = new ArrayList<>();
    /**
     * Sibling row rebuilt by showMsg in the order younger, centered user, elder; MyAdapter binds
     * one cell per entry.
     */
    private List<FamilyRelationBean.UserBean> sList = new ArrayList<>();
    /**
     * Children of the centered user, replaced by the parsed bean's list; read by MyAdapter2 inside
     * the centered cell.
     */
    private List<FamilyRelationBean.UserBean> tList = new ArrayList<>();

    /**
     * Last spouse entry whose userid differs from mUserId; null when the reply has none, which
     * switches the centered cell to its no-spouse layout.
     */
    private FamilyRelationBean.UserBean wifeBean;

    private TitleWindow window;
    private int screenWidth;
    /**
     * Copied from isHaveSpouse on each render and only read by MyAdapter2 to decide the children's
     * upward connector.
     */
    private boolean hasWife;

    private Intent intent;

    /**
     * Sent as operatorId on every diagram request; equals the intent's id in read-only mode,
     * otherwise the logged-in userId.
     */
    private String operatorId;
    private String otherId;
    private Gson gson;
    private FamilyRelationBean familyRelationBean;
    /**
     * Id of the user currently at the centre; it keys both the cache lookup and the request, and
     * decides which cell is drawn as the centered one.
     */
    private String mUserId;
    /**
     * Code of the relative last tapped or long-pressed; addFriend sends it as "code" and the
     * navigation buttons move it between the two code chains.
     */
    private String relationCode;
    private ContactDao contactDao;
    private PopupWindow popupWindow;

    private ImageView iv_last, iv_last_no, iv_next, iv_next_no, iv_back;
    /**
     * Back and forward targets; an empty value makes showBackAndNext show the disabled icon
     * instead of the clickable one.
     */
    private String lastId;
    private String nextId;
    /**
     * Taken from each server reply and sent back unchanged with the next request.
     */
    private String lastUserId;

    /**
     * lastCodeChain is overwritten by each reply and sent as codeChain; nextCodeChain keeps the
     * code to restore when the forward button is pressed.
     */
    private String nextCodeChain = "";
    private String lastCodeChain = "";

    /**
     * Horizontal offset that puts tv_line2 at the centre of the screen; computed in showLength
     * after layout.
     */
    private int scroolLength;
    /**
     * True only when no FAMILY_ID extra was given; gates every tap that recenters the diagram and
     * every profile popup.
     */
    private boolean ifClick = false;

    /**
     * Two message kinds arrive here: what 0 comes from DynamicUtil.getDynamicImages after
     * showPopupWindow passes it this handler, and fills up to three image slots from
     * DynamicUtil.list; showLength sends what 1, which scrolls the diagram.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each slot is filled only when the list has an entry for it, so a list of two leaves
            // iv_image3 untouched.
            if (msg.what == 0) {
                List<String> list = DynamicUtil.list;
                if (list.size() > 0) {
                    showImage(list.get(0), iv_image1);
                }
                if (list.size() > 1) {
                    showImage(list.get(1), iv_image2);
                }
                if (list.size() > 2) {
                    showImage(list.get(2), iv_image3);
                }
            } else {
                mScrollView.smoothScrollTo(scroolLength, 0);
            }
        }
    };
    /**
     * JSON of the last cache hit; redrawn when the server answers with an error code.
     */
    private String cacheMsg;
    private FamilyDiagramDao familyDiagramDao;
    /**
     * Point into the most recently opened popup, because showPopupWindow reassigns them before the
     * image request that fills them.
     */
    private ImageView iv_image1, iv_image2, iv_image3;


    @Override
    public void onClick(View v) {

        // Clicks from the title bar, the menu icon, the two parent cells and the back/home/forward
        // bar.
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
            case R.id.ib_show:
                window.show(ib_show);
                break;
            case R.id.ll_fa:
                // Recentering on a parent happens only in editable mode and only when that parent
                // has a userid; resetNext must run before mUserId changes so the current centre
                // becomes the back target.
                if (ifClick) {

                    if (fList != null && fList.size() > 0) {
                        if (!TextUtils.isEmpty(fList.get(0).getUserid())) {
                            resetNext();
                            mUserId = "" + fList.get(0).getUserid();
                            relationCode = "" + fList.get(0).getCode();
                            getRelationMsg();
                        }
                    }

                }

                break;
            case R.id.ll_ma:
                if (ifClick) {
                    // ll_ma is visible only when fList has two or more entries, which this size
                    // check mirrors.
                    if (fList != null && fList.size() > 1) {
                        if (!TextUtils.isEmpty(fList.get(1).getUserid())) {
                            resetNext();
                            mUserId = "" + fList.get(1).getUserid();
                            relationCode = "" + fList.get(1).getCode();
                            getRelationMsg();
                        }
                    }
                }

                break;
            // 给上一个头像点击展示
            case R.id.iv_last:
                // Going back makes the current centre the forward target and the back target the
                // new centre; lastId is cleared, so the back icon stays disabled until another tap
                // sets it.
                nextId = mUserId;
                mUserId = lastId;
                lastId = "";
                nextCodeChain = relationCode;

                // changRelation is skipped when no code is set. With relationCode "A" and
                // lastCodeChain "B" it leaves nextCodeChain "A" and relationCode "B".
                if (!TextUtils.isEmpty(mUserId)) {
                    if (!TextUtils.isEmpty(relationCode)) {
                        changRelation();
                    }
                    getRelationMsg();
                }
                break;
            case R.id.iv_back:
                // Returns to the logged-in user unless already centered there; the current centre
                // becomes the back target and the forward target is cleared.
                if (!TextUtils.equals(mUserId, userId)) {
                    lastId = mUserId;
                    mUserId = userId;
                    nextId = "";
                    nextCodeChain = relationCode;
                    getRelationMsg();
                }

                break;
            case R.id.iv_next:
                // iv_next is only visible when nextId is non-empty (see showBackAndNext), so the
                // request normally runs; the saved code is restored and the one it replaces moves
                // to lastCodeChain.
                lastId = mUserId;
                mUserId = nextId;
                nextId = "";
                if (!TextUtils.isEmpty(mUserId)) {
                    if (!TextUtils.isEmpty(nextCodeChain)) {
                        lastCodeChain = relationCode;
                        relationCode = nextCodeChain;
                    }
                    getRelationMsg();
                }
                break;

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long-pressing a parent opens its profile popup, except for the logged-in user's own
        // entry; returning true consumes the press so onClick does not also recenter.
        switch (v.getId()) {
            case R.id.ll_fa:
                FamilyRelationBean.UserBean usersBean1 = fList.get(0);
                if (ifCanLongClick(usersBean1.getUserid())) {
                    relationCode = usersBean1.getCode();
                    showWindow(ll_fa, usersBean1);
                }

                break;
            case R.id.ll_ma:
                // Index 1 is read because ll_ma only shows when fList has a second entry.
                FamilyRelationBean.UserBean usersBean2 = fList.get(1);
                if (ifCanLongClick(usersBean2.getUserid())) {
                    relationCode = usersBean2.getCode();
                    showWindow(ll_ma, usersBean2);
                }

                break;
        }
        return true;
    }

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        // Inflates the diagram layout; the base class calls this before binding child views.
        setContentView(R.layout.activity_family_diagram);

    }

    @Override
    protected void initsizeChildView() {


        // Binds every static view and wires the click and long-click listeners that the onClick
        // and onLongClick switches expect.
        mScrollView = (HVScrollView) findViewById(R.id.mScrollView);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        tv_line1 = (TextView) findViewById(R.id.tv_line1);
        tv_line2 = (TextView) findViewById(R.id.tv_line2);
        tv_line3 = (TextView) findViewById(R.id.tv_line3);
        tv_line4 = (TextView) findViewById(R.id.tv_line4);

        ll_fa = (LinearLayout) findViewById(R.id.ll_fa);
        iv_fa = (CustomImageView) findViewById(R.id.iv_fa);
        fa_name = (TextView) findViewById(R.id.fa_name);
        fa_rel = (TextView) findViewById(R.id.fa_rel);

        ll_ma = (LinearLayout) findViewById(R.id.ll_ma);
        iv_ma = (CustomImageView) findViewById(R.id.iv_ma);
        ma_name = (TextView) findViewById(R.id.ma_name);
        ma_rel = (TextView) findViewById(R.id.ma_rel);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);


        ll_fa.setOnClickListener(this);
        ll_fa.setOnLongClickListener(this);
        ll_ma.setOnClickListener(this);
        ll_ma.setOnLongClickListener(this);
        ib_show = (ImageView) findViewById(R.id.ib_show);
        ib_show.setOnClickListener(this);

        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        iv_last = (ImageView) findViewById(R.id.iv_last);
        iv_last_no = (ImageView) findViewById(R.id.iv_last_no);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_next_no = (ImageView) findViewById(R.id.iv_next_no);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        ib_up.setOnClickListener(this);
        iv_last.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        ll_bottom.setOnClickListener(this);
        // The menu must exist before ib_show can be clicked, because onClick calls window.show
        // without a null check.
        showWindow();

        familyDiagramDao = FamilyDiagramDao.getInstance();
        com.pritelix.im.manager.GuideManager.getInstance().show(this);
    }

    @Override
    protected void initsizeData() {
        // Cookie stored at login; every request in this class sends it in the cookie header.
        cookie = PrefUtils.getString(this, "COOKIE", "");
        gson = new Gson();
        intent = getIntent();
        contactDao = ContactDao.getInstance();
        otherId = intent.getStringExtra(Constants.FAMILY_ID);
        screenWidth = ScreenUtil.screenWidth;
        // A FAMILY_ID extra means another user's diagram: it is centered and used as operator,
        // navigation is off, and the menu and bottom bar are hidden.
        if (!TextUtils.isEmpty(otherId)) {
            mUserId = otherId;
            operatorId = otherId;
            ifClick = false;
            ib_show.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
        } else {
            operatorId = userId;
            mUserId = userId;
            ifClick = true;
            ib_show.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);

        }

        // First load; renders the cache, if any, before the network reply arrives.
        getRelationMsg();

    }

    /**
     * 得到我的屏幕的宽度展示长度
     */
    private void showLength() {

        // ll_all gets a screen-wide minimum so the parent row spans at least one screen.
        int minLength = screenWidth;
        ll_all.setMinimumWidth(minLength);
        // The offset can only be read after layout, so it is computed in a global layout callback
        // and posted to the handler to scroll.
        tv_line2.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int lineX = tv_line2.getLeft();

                        // For a 1080 px screen with tv_line2 laid out at left 1300, the offset is
                        // 1300 - 540 = 760, which scrolls that line to mid-screen.
                        scroolLength = lineX - screenWidth / 2;
                        tv_line1.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                        handler.sendEmptyMessage(1);

                    }
                });
        // Half the screen plus two pixels, e.g. 542 px on a 1080 px screen.
        tv_line1.setWidth(minLength / 2 + 2);
    }

    /**
     * Returns false only for the logged-in user's own id; TextUtils.equals also handles a null id.
     */
    private boolean ifCanLongClick(String showId) {
        if (!TextUtils.equals(showId, userId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The current centre becomes the back target; the forward target is cleared only when leaving
     * the logged-in user's own diagram.
     */
    private void resetNext() {

        if (TextUtils.equals(mUserId, userId)) {
            nextId = "";
        }
        lastId = mUserId;
    }

    /**
     * Each button has an enabled and a disabled icon; exactly one of each pair is visible after
     * this call.
     */
    private void showBackAndNext() {
        if (TextUtils.isEmpty(lastId)) {
            iv_last.setVisibility(View.GONE);
            iv_last_no.setVisibility(View.VISIBLE);

        } else {
            iv_last.setVisibility(View.VISIBLE);
            iv_last_no.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(nextId)) {
            iv_next.setVisibility(View.GONE);
            iv_next_no.setVisibility(View.VISIBLE);
        } else {
            iv_next.setVisibility(View.VISIBLE);
            iv_next_no.setVisibility(View.GONE);
        }
    }

    /**
     * 得到相关的数据并展示
     *
     * @param msg
     */
    private void showMsg(String msg) {
        // An empty message does nothing, so a missing cache or failed request leaves the previous
        // diagram on screen.
        if (!TextUtils.isEmpty(msg)) {
            if (fList != null) {
                fList.clear();
            }
            if (sList != null) {
                sList.clear();
            }
            if (tList != null) {
                tList.clear();
            }
            wifeBean = null;

            familyRelationBean = new FamilyRelationBean();
            // The parsed result replaces the freshly created bean.
            familyRelationBean = gson.fromJson(msg, FamilyRelationBean.class);

            if (familyRelationBean != null) {
                // These two values are sent back with the next request from getRelationMsg.
                lastUserId = familyRelationBean.getLastUserId();
                lastCodeChain = familyRelationBean.getLastCodeChain();
                // Called on every render so the icons match lastId and nextId after any navigation
                // step.
                showBackAndNext();
                fList = familyRelationBean.getParent();
                hasWife = familyRelationBean.isHaveSpouse();
                List<FamilyRelationBean.UserBean> yList = familyRelationBean.getYounger();
                List<FamilyRelationBean.UserBean> eList = familyRelationBean.getElder();
                List<FamilyRelationBean.UserBean> spList = familyRelationBean.getSpouse();

                // sList order is younger, the spouse entry whose id equals mUserId (the centered
                // user), then elder; with two younger and one elder sibling the centered cell is
                // at index 2.
                if (yList.size() > 0) {
                    sList.addAll(yList);
                }
                if (spList.size() > 0) {
                    for (int i = 0; i < spList.size(); i++) {
                        if (TextUtils.equals("" + spList.get(i).getUserid(), mUserId)) {
                            sList.add(spList.get(i));
                        } else {
                            wifeBean = new FamilyRelationBean.UserBean();
                            wifeBean = spList.get(i);
                        }
                    }
                }
                if (eList.size() > 0) {
                    sList.addAll(eList);
                }
                tList = familyRelationBean.getChild();

                // 展示相关数据
                if (fList.size() == 1) {
                    ll_all.setVisibility(View.VISIBLE);
                    ll_fa.setVisibility(View.VISIBLE);
                    ll_ma.setVisibility(View.GONE);
                    tv_line1.setVisibility(View.GONE);
                    tv_line2.setVisibility(View.VISIBLE);
                    tv_line3.setVisibility(View.GONE);
                    tv_line4.setVisibility(View.GONE);

                    fa_rel.setText("(" + fList.get(0).getRelation() + ")");
                    showName(fa_name, backNickName(fList.get(0)), fList.get(0).getUserid());
                    changeTextColor(fa_name, fList.get(0).getUserid());
                    showImage(fList.get(0).getHeadimgUrl(), iv_fa);
                    ma_rel.setText(fList.get(0).getRelation());

                } else if (fList.size() > 1) {
                    ll_all.setVisibility(View.VISIBLE);
                    ll_fa.setVisibility(View.VISIBLE);
                    ll_ma.setVisibility(View.VISIBLE);
                    tv_line3.setVisibility(View.VISIBLE);
                    tv_line4.setVisibility(View.VISIBLE);
                    tv_line2.setVisibility(View.VISIBLE);
                    tv_line1.setVisibility(View.VISIBLE);

                    fa_rel.setText("(" + fList.get(0).getRelation() + ")");
                    showName(fa_name, backNickName(fList.get(0)), fList.get(0).getUserid());

                    changeTextColor(fa_name, fList.get(0).getUserid());
                    showImage(fList.get(0).getHeadimgUrl(), iv_fa);

                    ma_rel.setText("(" + fList.get(1).getRelation() + ")");
                    showName(ma_name, backNickName(fList.get(1)), fList.get(1).getUserid());
                    changeTextColor(ma_name, fList.get(1).getUserid());
                    showImage(fList.get(1).getHeadimgUrl(), iv_ma);

                } else {

                    ll_all.setVisibility(View.INVISIBLE);
                    tv_line1.setVisibility(View.INVISIBLE);
                    tv_line2.setVisibility(View.INVISIBLE);

                }


                // A new adapter is created on each render instead of notifying the old one, so
                // every cell is rebound from the current lists.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

//给RecyclerView设置布局管理器
                mRecyclerView.setLayoutManager(linearLayoutManager);
//给RecyclerView设置适配器
                mRecyclerView.setAdapter(new MyAdapter());
//设置Item增加、移除动画
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());


                // Recomputes the scroll offset because the row widths may have changed.
                showLength();
            }
        }
    }

    /**
     * An empty path skips loading, leaving whatever image the view already shows.
     */
    private void showImage(String imagePath, ImageView imageView) {
        if (!TextUtils.isEmpty(imagePath)) {
            GlideUtils.getNormalWithCache2(this, ImageUtils.getCompreImgUrl(imagePath), imageView);
        }
    }

    /**
     * Only the centered user's name is tinted; the color is never reset here for other names.
     */
    private void changeTextColor(TextView textView, String userId) {
        if (TextUtils.equals(mUserId, userId)) {
            textView.setTextColor(getResources().getColor(R.color.main_blue));
        }

    }

    /**
     * Holds one child cell of the nested children list.
     */
    class MyViewHolder2 extends RecyclerView.ViewHolder {


        private CustomImageView iv_img;
        private TextView tv_name, tv_rel, tv_line1, tv_line2, tv_line3;


        public MyViewHolder2(View itemView) {
            super(itemView);
            iv_img = (CustomImageView) itemView.findViewById(R.id.iv_img);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_rel = (TextView) itemView.findViewById(R.id.tv_rel);
            tv_line1 = (TextView) itemView.findViewById(R.id.tv_line1);
            tv_line2 = (TextView) itemView.findViewById(R.id.tv_line2);
            tv_line3 = (TextView) itemView.findViewById(R.id.tv_line3);

        }

    }

    /**
     * Holds one sibling cell: ll_first for a plain sibling, ll_second for the centered user with
     * the spouse cell and the nested children list.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_img;
        private CustomImageView iv_hs, iv_wf;
        private TextView tv_rel, tv_line, tv_line1, tv_line2, tv_line3, tv_line4, tv_line5, tv_line6, tv_line7;
        private TextView tv_name, my_name, my_rel, wf_name, wf_rel;
        private LinearLayout ll_wf;
        private LinearLayout ll_first, ll_second, ll_line1, ll_line2, ll_line3, ll_line4;
        private MyRecyclerView ryc_view;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            iv_hs = (CustomImageView) itemView.findViewById(R.id.iv_hs);
            iv_wf = (CustomImageView) itemView.findViewById(R.id.iv_wf);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_rel = (TextView) itemView.findViewById(R.id.tv_rel);

            tv_line = (TextView) itemView.findViewById(R.id.tv_line);
            tv_line1 = (TextView) itemView.findViewById(R.id.tv_line1);
            tv_line2 = (TextView) itemView.findViewById(R.id.tv_line2);
            tv_line3 = (TextView) itemView.findViewById(R.id.tv_line3);
            tv_line4 = (TextView) itemView.findViewById(R.id.tv_line4);
            tv_line5 = (TextView) itemView.findViewById(R.id.tv_line5);
            tv_line6 = (TextView) itemView.findViewById(R.id.tv_line6);
            tv_line7 = (TextView) itemView.findViewById(R.id.tv_line7);

            my_name = (TextView) itemView.findViewById(R.id.my_name);
            my_rel = (TextView) itemView.findViewById(R.id.my_rel);
            wf_name = (TextView) itemView.findViewById(R.id.wf_name);
            wf_rel = (TextView) itemView.findViewById(R.id.wf_rel);

            ll_wf = (LinearLayout) itemView.findViewById(R.id.ll_wf);
            ll_first = (LinearLayout) itemView.findViewById(R.id.ll_first);
            ll_second = (LinearLayout) itemView.findViewById(R.id.ll_second);
            ll_line1 = (LinearLayout) itemView.findViewById(R.id.ll_line1);
            ll_line2 = (LinearLayout) itemView.findViewById(R.id.ll_line2);
            ll_line3 = (LinearLayout) itemView.findViewById(R.id.ll_line3);
            ll_line4 = (LinearLayout) itemView.findViewById(R.id.ll_line4);
            ryc_view = (MyRecyclerView) itemView.findViewById(R.id.ryc_view);
        }

    }


    /**
     * Binds sList into the horizontal sibling row.
     */
    private class MyAdapter extends RecyclerView.Adapter {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One layout serves both cell kinds; onBindViewHolder chooses which half is visible.
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(FamilyRelationDiagramActivity.this).inflate(R.layout.item_fmy_relation, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


            // The horizontal connector is split into halves: the first cell hides its left half
            // and the last hides its right half, so for three cells position 0 hides tv_line1 and
            // position 2 hides tv_line2; a lone cell hides both.
            if (sList.size() > 1) {

                if (position == 0) {
                    ((MyViewHolder) holder).tv_line1.setVisibility(View.INVISIBLE);
                } else {
                    ((MyViewHolder) holder).tv_line1.setVisibility(View.VISIBLE);
                }
                if (position == sList.size() - 1) {
                    ((MyViewHolder) holder).tv_line2.setVisibility(View.INVISIBLE);
                }
            } else {

                ((MyViewHolder) holder).tv_line1.setVisibility(View.GONE);
                ((MyViewHolder) holder).tv_line2.setVisibility(View.GONE);
            }

            // The cell whose id equals mUserId gets the expanded layout with spouse and children.
            FamilyRelationBean.UserBean usersBean = sList.get(position);
            if (TextUtils.equals("" + usersBean.getUserid(), mUserId)) {
                ((MyViewHolder) holder).ll_first.setVisibility(View.GONE);
                ((MyViewHolder) holder).ll_second.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).my_rel.setText("(" + usersBean.getRelation() + ")");
                showName(((MyViewHolder) holder).my_name, backNickName(usersBean), usersBean.getUserid());
                changeTextColor(((MyViewHolder) holder).my_name, usersBean.getUserid());
                showImage(sList.get(position).getHeadimgUrl(), ((MyViewHolder) holder).iv_hs);
                // No spouse: the spouse cell and its connectors are hidden, and the downward line
                // is shown only if there are children.
                if (wifeBean == null) {
                    ((MyViewHolder) holder).tv_line4.setVisibility(View.GONE);
                    if (sList.size() > 1) {
                        ((MyViewHolder) holder).tv_line.setVisibility(View.VISIBLE);
                    } else {
                        ((MyViewHolder) holder).tv_line.setVisibility(View.GONE);
                    }

                    if (tList.size() == 0) {
                        ((MyViewHolder) holder).tv_line6.setVisibility(View.GONE);
                    } else {
                        ((MyViewHolder) holder).tv_line6.setVisibility(View.VISIBLE);
                    }
                    ((MyViewHolder) holder).ll_wf.setVisibility(View.GONE);
                    ((MyViewHolder) holder).ll_line1.setVisibility(View.GONE);
                    ((MyViewHolder) holder).ll_line2.setVisibility(View.GONE);
                    ((MyViewHolder) holder).ll_line3.setVisibility(View.GONE);

                    ((MyViewHolder) holder).tv_line3.setVisibility(View.GONE);

                } else {

                    // The connector above the centered cell depends on both the parent count and
                    // the sibling count.
                    if (fList.size() > 1) {
                        if (sList.size() == 1) {
                            ((MyViewHolder) holder).tv_line.setVisibility(View.GONE);
                        } else {
                            ((MyViewHolder) holder).tv_line.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sList.size() > 1) {
                            ((MyViewHolder) holder).tv_line.setVisibility(View.VISIBLE);
                        } else {
                            ((MyViewHolder) holder).tv_line.setVisibility(View.GONE);
                        }
                    }

                    // One child or none hides tv_line3.
                    if (tList.size() <= 1) {
                        ((MyViewHolder) holder).tv_line3.setVisibility(View.GONE);
                        ((MyViewHolder) holder).ll_line3.setVisibility(View.VISIBLE);
                    }

                    ((MyViewHolder) holder).ll_line3.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).wf_rel.setText("(" + wifeBean.getRelation() + ")");
                    showName(((MyViewHolder) holder).wf_name, backNickName(wifeBean), wifeBean.getUserid());
                    changeTextColor(((MyViewHolder) holder).wf_name, wifeBean.getUserid());
                    showImage(wifeBean.getHeadimgUrl(), ((MyViewHolder) holder).iv_wf);

                }

                // A fresh horizontal layout manager and MyAdapter2 are attached on every bind, so
                // the children list always reflects the current tList.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FamilyRelationDiagramActivity.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


                ((MyViewHolder) holder).ryc_view.setLayoutManager(linearLayoutManager);
//给RecyclerView设置适配器
                ((MyViewHolder) holder).ryc_view.setAdapter(new MyAdapter2());
//设置Item增加、移除动画
                ((MyViewHolder) holder).ryc_view.setItemAnimator(new DefaultItemAnimator());

            } else {
                ((MyViewHolder) holder).ll_first.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).ll_second.setVisibility(View.GONE);

            }


            ((MyViewHolder) holder).tv_rel.setText("(" + usersBean.getRelation() + ")");
            // Plain-cell name, relation and avatar; set for every cell, the centered one included.
            showName(((MyViewHolder) holder).tv_name, backNickName(usersBean), usersBean.getUserid());
            changeTextColor(((MyViewHolder) holder).tv_name, usersBean.getUserid());
            showImage(sList.get(position).getHeadimgUrl(), ((MyViewHolder) holder).iv_img);

            ((MyViewHolder) holder).iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured final at bind time, so the tap reads the entry at that
                    // index of sList when it fires.
                    if (ifClick) {
                        if (sList.size() > 0) {
                            if (!TextUtils.isEmpty(sList.get(position).getUserid())) {
                                resetNext();
                                mUserId = "" + sList.get(position).getUserid();
                                relationCode = "" + sList.get(position).getCode();
                                getRelationMsg();
                            }
                        }
                    }


                }
            });

            ((MyViewHolder) holder).iv_img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The entry is reread at press time; returning false leaves the long press
                    // unconsumed.
                    FamilyRelationBean.UserBean usersBean = sList.get(position);
                    if (ifCanLongClick(usersBean.getUserid())) {
                        relationCode = usersBean.getCode();
                        showWindow(v, usersBean);
                    }

                    return false;
                }
            });

            ((MyViewHolder) holder).iv_hs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ifClick) {
                        // Only mUserId changes here; no request is made and the back/forward state
                        // is left as is.
                        mUserId = "" + sList.get(position).getUserid();
                    }

                }
            });

            ((MyViewHolder) holder).iv_hs.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FamilyRelationBean.UserBean usersBean = sList.get(position);
                    if (ifCanLongClick(usersBean.getUserid())) {
                        relationCode = usersBean.getCode();
                        showWindow(v, usersBean);
                    }
                    return false;
                }
            });


            ((MyViewHolder) holder).iv_wf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the spouse recenters on them with the spouse's code as relationCode.
                    if (ifClick) {
                        if (wifeBean != null && !TextUtils.isEmpty(wifeBean.getUserid())) {
                            resetNext();
                            relationCode = wifeBean.getCode();
                            mUserId = wifeBean.getUserid();
                            getRelationMsg();
                        }
                    }

                }
            });
            ((MyViewHolder) holder).iv_wf.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Shows the spouse's popup unless the spouse is the logged-in user.
                    if (ifCanLongClick(wifeBean.getUserid())) {
                        relationCode = wifeBean.getCode();
                        showWindow(v, wifeBean);
                    }
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty row.
            return sList == null ? 0 : sList.size();
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }
    }

    /**
     * Binds tList into the children list nested in the centered cell.
     */
    private class MyAdapter2 extends RecyclerView.Adapter {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder2 holder = new MyViewHolder2(LayoutInflater.from(FamilyRelationDiagramActivity.this).inflate(R.layout.item_fmy_relation2, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            FamilyRelationBean.UserBean usersBean = tList.get(position);

            // Same half-line rule as the sibling row: first cell hides left, last hides right.
            if (position == 0) {
                ((MyViewHolder2) holder).tv_line1.setVisibility(View.INVISIBLE);
            } else {
                ((MyViewHolder2) holder).tv_line1.setVisibility(View.VISIBLE);
            }

            if (position == tList.size() - 1) {
                ((MyViewHolder2) holder).tv_line2.setVisibility(View.INVISIBLE);
            }


            ((MyViewHolder2) holder).tv_rel.setText("(" + usersBean.getRelation() + ")");

            showName(((MyViewHolder2) holder).tv_name, backNickName(usersBean), usersBean.getUserid());
            // The upward connector shows when there is a spouse or any child, but is hidden again
            // when there is no spouse and exactly one child; e.g. no spouse with two children
            // keeps it visible.
            if (hasWife || tList.size() > 0) {
                ((MyViewHolder2) holder).tv_line3.setVisibility(View.VISIBLE);
            } else {
                ((MyViewHolder2) holder).tv_line3.setVisibility(View.GONE);
            }

            if (!hasWife && tList.size() == 1) {
                ((MyViewHolder2) holder).tv_line3.setVisibility(View.GONE);
            }
            changeTextColor(((MyViewHolder2) holder).tv_name, usersBean.getUserid());
            showImage(usersBean.getHeadimgUrl(), ((MyViewHolder2) holder).iv_img);

            ((MyViewHolder2) holder).iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ifClick) {
                        // Tapping a child recenters on it the same way a sibling tap does.
                        if (tList.size() > 0) {
                            if (!TextUtils.isEmpty( tList.get(position).getUserid())) {
                                resetNext();
                                mUserId = tList.get(position).getUserid();
                                relationCode = tList.get(position).getCode();
                                getRelationMsg();
                            }
                        }
                    }
                }
            });

            ((MyViewHolder2) holder).iv_img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    FamilyRelationBean.UserBean usersBean = tList.get(position);
                    if (ifCanLongClick(usersBean.getUserid())) {
                        relationCode = usersBean.getCode();
                        showWindow(v, usersBean);
                    }
                    return false;
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list gives no child cells.
            return tList == null ? 0 : tList.size();
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }
    }

    /**
     * Falls back to the user id when the name is empty or contains the text "null", e.g. a name of
     * "null" shows the id instead.
     */
    private void showName(TextView textView, String name, String userId) {
        if (TextUtils.isEmpty(name) || name.contains("null")) {
            textView.setText("" + userId);
        } else {
            textView.setText(name);
        }
    }

    /**
     * The logged-in user's own entry ignores the nickname; any entry falls back to the username
     * when no nickname is found.
     */
    private String backNickName(FamilyRelationBean.UserBean userBean) {
        String name = "";
        if (!TextUtils.equals(userId, userBean.getUserid())) {
            name = userBean.getNickname();
        }

        if (TextUtils.isEmpty(name)) {
            name = userBean.getUsername();
        }
        return name;
    }

    /**
     * Builds the title menu once; positions 0, 1 and 2 map to add, delete and set, and only add
     * passes the centered id as SET_USERID.
     */
    private void showWindow() {
        window = new TitleWindow(this);
        window.addAction(new ActionItem(this, 0,
                R.string.fym_relation_add));
        window.addAction(new ActionItem(this, 0,
                R.string.fym_relation_del));
        window.addAction(new ActionItem(this, 0,
                R.string.fym_relation_set));

        window.setItemOnClickListener(new TitleWindow.OnItemOnClickListener() {
            @Override
            public void OnItemClick(ActionItem item, int position) {
                switch (position) {
                    //添加亲属
                    case 0:
                        Intent intent1 = new Intent(FamilyRelationDiagramActivity.this, FamilyRelationAddActivity.class);
                        intent1.putExtra("SET_USERID", mUserId);
                        startActivityForResult(intent1, 1000);
                        break;
                    // 删除亲属
                    case 1:
                        Intent intent2 = new Intent(FamilyRelationDiagramActivity.this, FamilyRelationDelActivity.class);
                        startActivityForResult(intent2, 2000);

                        break;
                    // 设置亲属
                    case 2:
                        Intent intent3 = new Intent(FamilyRelationDiagramActivity.this, FamilyRelationSetActivity.class);
                        startActivityForResult(intent3, 3000);

                        break;
                }
            }
        });

    }

    /**
     * Any result that returns an Intent reloads the diagram, whatever the request or result code;
     * a result without data does not.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            getRelationMsg();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     *  得到关系网络图的信息
     */
    private void getRelationMsg() {
        // Cache first: a row keyed by the logged-in user and the centered user is drawn at once,
        // before the request below.
        FamilyDiagramBean familyDiagramBean = familyDiagramDao.queryRelationById(userId, mUserId);
        if (familyDiagramBean != null) {
            cacheMsg = familyDiagramBean.getCacheMsg();
            showMsg(cacheMsg);
        }
        // codeChain and lastUserId come from the previous reply, so the request depends on the
        // last diagram shown.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", mUserId);
        params.put("codeChain", lastCodeChain);
        params.put("operatorId", operatorId);
        params.put("lastUserId", lastUserId);
        JSONObject jsonObject = new JSONObject(params);
        // tag(this) lets onDestroy cancel this request; the read timeout is set to 1000.
        OkHttpUtils.post("https://www.app-server.example/api/10091001").
                tag(this).headers("cookie", "__uc_ft_t__________t_____=" + cookie).postJson(jsonObject.toString()).readTimeOut(1000)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            // "0000" means success: the reply is drawn, then the cache row for
                            // this pair is deleted and rewritten with the new JSON. Long.parseLong
                            // requires userId to be numeric.
                            if (TextUtils.equals(errCode, "0000")) {

                                showMsg(s);
                                FamilyDiagramBean familyDiagramBean = new FamilyDiagramBean();
                                familyDiagramBean.setCacheMsg(s);
                                familyDiagramBean.setmUserid(mUserId);
                                familyDiagramBean.setUserid(Long.parseLong(userId));
                                familyDiagramDao.deleteRelationMsg(userId, mUserId);
                                familyDiagramDao.addOrUpateRelation(familyDiagramBean);

                            } else {
                                // Any other code redraws the cached JSON and shows the server's
                                // errMsg.
                                showMsg(cacheMsg);
                                Toast.makeText(FamilyRelationDiagramActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {

        // Cancels pending requests tagged with this activity before destruction.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * 添加好友
     */
    private void addFriend(String userId, String friendId, String literal) {

        // code is the relationCode set by the long press that opened the popup; literal is the
        // relation text of that relative.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("friendId", friendId);
        params.put("code", relationCode);
        params.put("literal", literal);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post(ConstantsUtil.REQUEST_FRIEND_ADD_FRIEND).tag(this).headers("cookie", "__uc_ft_t__________t_____=" + cookie).postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject rpJson = new JSONObject(s);
                    String errCode = rpJson.getString("errCode");
                    String errMsg = rpJson.getString("errMsg");
                    if (TextUtils.equals(errCode, "0000")) {
                        // On success a dialog is shown and dismissed from a background thread
                        // after one second.
                        showDialog2("", "已发送请求");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000l);
                                    dismissDialog();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        // On failure the server's errMsg is shown as a toast.
                        Toast.makeText(FamilyRelationDiagramActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

            }
        });

    }


    /**
     * Swaps codes for a back step: the current code is saved for forward and the previous reply's
     * chain becomes current.
     */
    private void changRelation() {

        nextCodeChain = relationCode;
        relationCode = lastCodeChain;
    }

    /**
     * Popups open only in editable mode. An id containing "_" selects type 1, otherwise the local
     * contact table decides: a known friend is type 2 and anyone else is type 3.
     */
    private void showWindow(View view, FamilyRelationBean.UserBean userBean) {

        if (ifClick) {

            if (userBean.getUserid().contains("_")) {
                showPopupWindow(view, userBean, 1);
            } else {
                ContactBean contactBean = contactDao.isMyFriend(userBean.getUserid());

                if (contactBean == null) {
                    showPopupWindow(view, userBean, 3);
                } else {
                    showPopupWindow(view, userBean, 2);
                }
            }
        }

    }

    private void sendMsg(String name, String userId) {
        // Opens a chat with this user, passing action "2".
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("contactId", String.valueOf(userId));
        intent.putExtra("nikname", name);
        intent.putExtra("action", "2");
        startActivity(intent);
    }

    /**
     * Builds a full-screen profile popup for one relative; type decides which buttons show and
     * whether recent dynamic images are fetched.
     */
    private void showPopupWindow(View v, FamilyRelationBean.UserBean userBean, int type) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_relation_msg, null);
        ImageView iv_no = (ImageView) contentView.findViewById(R.id.iv_no);
        ImageView cv_img = (ImageView) contentView.findViewById(R.id.cv_img);

        TextView tv_id = (TextView) contentView.findViewById(R.id.tv_id);
        TextView tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        TextView tv_des = (TextView) contentView.findViewById(R.id.tv_des);
        TextView tv_sex = (TextView) contentView.findViewById(R.id.tv_sex);
        TextView tv_relation = (TextView) contentView.findViewById(R.id.tv_relation);
        TextView tv_msg = (TextView) contentView.findViewById(R.id.tv_msg);

        RelativeLayout rl_self = (RelativeLayout) contentView.findViewById(R.id.rl_self);

        // Stored in fields so the handler can fill them when the image request completes.
        iv_image1 = (ImageView) contentView.findViewById(R.id.iv_image1);
        iv_image2 = (ImageView) contentView.findViewById(R.id.iv_image2);
        iv_image3 = (ImageView) contentView.findViewById(R.id.iv_image3);

        Button bt_add = (Button) contentView.findViewById(R.id.bt_add);
        Button bt_send = (Button) contentView.findViewById(R.id.bt_send);

        tv_id.setText("ID : " + userBean.getUserid());

        // Shows "nickname(username)" when a nickname exists, e.g. "Nick(user)", otherwise the
        // username alone.
        String name = userBean.getNickname();
        if (TextUtils.isEmpty(name)) {
            name = userBean.getUsername();
        } else {
            name = name + "(" + userBean.getUsername() + ")";
        }
        tv_name.setText(name);
        // Relation text of this relative.
        tv_relation.setText(userBean.getRelation());
        tv_des.setText(userBean.getSignature());
        tv_relation.setText(userBean.getRelation());


        // Sex 0 shows the female label; any other value shows the male label.
        if (userBean.getSex() == 0) {
            tv_sex.setText("女");
        } else {
            tv_sex.setText("男");
        }
        showImage(userBean.getHeadimgUrl(), cv_img);

        // Type 1: no buttons. The id splits on "_" into the adding user's id and a suffix whose
        // first eight characters are read as year (0-3), month (4-5) and day (6-7); the note shows
        // only when the suffix is longer than eight characters.
        if (type == 1) {
            bt_add.setVisibility(View.GONE);
            bt_send.setVisibility(View.GONE);
            String[] ids = userBean.getUserid().split("_");
            String id = ids[0];
            if (ids[1].length() > 8) {
                String year = ids[1].substring(0, 4);
                String month = ids[1].substring(4, 6);
                String day = ids[1].substring(6, 8);
                tv_msg.setVisibility(View.VISIBLE);
                tv_msg.setText("非正式Factor用户(为Factor用户" + id + "于" + year + "年" + month + "月" + day + "日手动添加)");
            }


        } else if (type == 2) {
            // Type 2, an existing friend: the send button shows and tapping the header opens that
            // user's home page.
            bt_add.setVisibility(View.GONE);
            bt_send.setVisibility(View.VISIBLE);
            rl_self.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FamilyRelationDiagramActivity.this, MyHomeActivity.class);
                    intent.putExtra(Constants.DYNAMIC_TYPE, "1");
                    intent.putExtra(Constants.DYNAMIC_SELF_HOME, "0");
                    intent.putExtra(Constants.DYNAMIC_USERID, userBean.getUserid());
                    startActivity(intent);
                }
            });
        } else {
            // Type 3, not a friend: only the add button shows.
            bt_add.setVisibility(View.VISIBLE);
            bt_send.setVisibility(View.GONE);
        }

        // Type 1 entries skip the dynamic images request.
        if (type != 1) {

            DynamicUtil.getDynamicImages(this, userBean.getUserid(), handler);
        }
        iv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup created below.
                popupWindow.dismiss();
            }
        });

        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a friend request from the logged-in user to this relative.
                addFriend(userId, userBean.getUserid(), userBean.getRelation());
            }
        });
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat with this relative and closes the popup.
                sendMsg(userBean.getUsername(), userBean.getUserid());
                popupWindow.dismiss();
            }
        });

        // Full-screen, focusable popup with a transparent background; touching outside it
        // dismisses it.
        popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);

        // The popup is centred on screen over the anchor view, then shown as a drop-down of the
        // same view.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        popupWindow.showAsDropDown(v);
    }

}
