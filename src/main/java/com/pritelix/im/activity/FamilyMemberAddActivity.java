/*
 * Lets an administrator pick one friend and one family role, then asks the server to add that
 * friend to the current home. Friends come from the local contact database; if it is empty, they
 * come from the cached server reply and then from a fresh server request. Both paths turn friends
 * into SortModel entries held in two lists that share the same objects: list2 is the full set and
 * list is the filtered, pinyin-sorted set the adapter shows. The search box and side bar work on
 * these lists, while chooseIdy and the list's click handler record the role and member that the OK
 * button needs before addFmyMember sends the request.
 */
package com.pritelix.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelix.im.R;
import com.pritelix.im.adapter.AllMemberAdapter;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.SortModel;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.utils.CharacterParser;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PinyinComparator;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.widget.SideBar;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择成员
 */

public class FamilyMemberAddActivity extends BaseActivity {
    private ImageButton ib_up;
    private TextView ib_ok;
    /**
     * Tappable rows for the ten family roles; each one is routed through onClick to chooseIdy with
     * its own number from 1 to 10.
     */
    private RelativeLayout rl_hs, rl_wf, rl_fa, rl_mo, rl_son, rl_doc, rl_bro, rl_ybro, rl_sys, rl_ysys;
    /**
     * Check marks next to the role rows; chooseIdy shows exactly one of them and hides the other
     * nine.
     */
    private TextView iv_hs_ok, iv_wf_ok, iv_fa_ok, iv_mo_ok, iv_son_ok, iv_doc_ok, iv_bro_ok, iv_ybro_ok, iv_sys_ok, iv_ysys_ok;
    /**
     * Role labels; chooseIdy colours the chosen one main_blue and the rest grey500.
     */
    private TextView iv_hs, iv_wf, iv_fa, iv_mo, iv_son, iv_doc, iv_bro, iv_ybro, iv_sys, iv_ysys;
    private ListView lv_list;
    private SideBar sideBar;
    private TextView dialog;
    private EditText et_search;//搜索框

    /**
     * Entries currently shown and sorted by pinyin; filterData rebuilds it from list2, and
     * lastPosstion indexes into it.
     */
    private List<SortModel> list = new ArrayList<>();
    /**
     * Full unfiltered friend set, used as the source for every search; it holds the same SortModel
     * objects as list, so flag changes made through one list show in the other.
     */
    private List<SortModel> list2 = new ArrayList<>();

    /**
     * Rows from the local contact table; when this is null or empty, the server path is used
     * instead.
     */
    private List<ContactBean> fList;//好友本地数据库列表
    private AllMemberAdapter myAdapter;

    private CharacterParser characterParser;//中文转成拼音的工具类
    private PinyinComparator pinyinComparator;//根据拼音首字母排序工具类

    /**
     * Comma-wrapped ids of people who are already members, for example ",12,34,"; a click is
     * ignored when this string contains ",<id>,". A missing extra becomes "" so that contains()
     * never sees null.
     */
    private String userIds;//已经是家庭成员的集合
    /**
     * Role code sent as identity (for example "ob") and its Chinese label sent as identityValue
     * (for example 哥哥), both set together by chooseIdy.
     */
    private String idy, idv; //身份和身份表述
    /**
     * Read by addFmyMember only; the OK button relies on lastPosstion, not this field, to decide
     * whether a member is selected.
     */
    private String memberId;//选定的成员ID

    /**
     * Index in list of the entry whose flag is 1, or -1 when nothing is selected; filterData
     * resets it because a new filter changes what each index points to.
     */
    private int lastPosstion = -1;//上次选定的位置
    private int flag;

    /**
     * Last successful friend-list reply saved in preferences under ALL_FRIENDS, or "" if none; it
     * is read once in initsizeData before any request is made.
     */
    private String cacheMsg; //缓存数据

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fmy_mb_add);
    }

    @Override
    protected void initsizeChildView() {
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        ib_ok = (TextView) findViewById(R.id.ib_ok);
        et_search = (EditText) findViewById(R.id.et_search);
        lv_list = (ListView) findViewById(R.id.lv_list);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        rl_hs = (RelativeLayout) findViewById(R.id.rl_hs);
        rl_wf = (RelativeLayout) findViewById(R.id.rl_wf);
        rl_fa = (RelativeLayout) findViewById(R.id.rl_fa);
        rl_mo = (RelativeLayout) findViewById(R.id.rl_mo);
        rl_son = (RelativeLayout) findViewById(R.id.rl_son);
        rl_doc = (RelativeLayout) findViewById(R.id.rl_doc);
        rl_bro = (RelativeLayout) findViewById(R.id.rl_bro);
        rl_ybro = (RelativeLayout) findViewById(R.id.rl_ybro);
        rl_sys = (RelativeLayout) findViewById(R.id.rl_sys);
        rl_ysys = (RelativeLayout) findViewById(R.id.rl_ysys);

        iv_hs_ok = (TextView) findViewById(R.id.iv_hs_ok);
        iv_wf_ok = (TextView) findViewById(R.id.iv_wf_ok);
        iv_fa_ok = (TextView) findViewById(R.id.iv_fa_ok);
        iv_mo_ok = (TextView) findViewById(R.id.iv_mo_ok);
        iv_son_ok = (TextView) findViewById(R.id.iv_son_ok);
        iv_doc_ok = (TextView) findViewById(R.id.iv_doc_ok);
        iv_bro_ok = (TextView) findViewById(R.id.iv_bro_ok);
        iv_ybro_ok = (TextView) findViewById(R.id.iv_ybro_ok);
        iv_sys_ok = (TextView) findViewById(R.id.iv_sys_ok);
        iv_ysys_ok = (TextView) findViewById(R.id.iv_ysys_ok);

        iv_hs = (TextView) findViewById(R.id.iv_hs);
        iv_wf = (TextView) findViewById(R.id.iv_wf);
        iv_fa = (TextView) findViewById(R.id.iv_fa);
        iv_mo = (TextView) findViewById(R.id.iv_mo);
        iv_son = (TextView) findViewById(R.id.iv_son);
        iv_doc = (TextView) findViewById(R.id.iv_doc);
        iv_bro = (TextView) findViewById(R.id.iv_bro);
        iv_ybro = (TextView) findViewById(R.id.iv_ybro);
        iv_sys = (TextView) findViewById(R.id.iv_sys);
        iv_ysys = (TextView) findViewById(R.id.iv_ysys);

        // The activity itself handles all clicks for the back button, the OK button and the ten
        // role rows through onClick.
        ib_up.setOnClickListener(this);
        ib_ok.setOnClickListener(this);
        rl_hs.setOnClickListener(this);
        rl_wf.setOnClickListener(this);
        rl_fa.setOnClickListener(this);
        rl_mo.setOnClickListener(this);
        rl_son.setOnClickListener(this);
        rl_doc.setOnClickListener(this);
        rl_bro.setOnClickListener(this);
        rl_ybro.setOnClickListener(this);
        rl_sys.setOnClickListener(this);
        rl_ysys.setOnClickListener(this);
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // The side bar uses the dialog TextView to show the letter being touched.
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母第一次出现的位置
                int position = myAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_list.setSelection(position);
                }
            }
        });
        //输入框的监听
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, so each change also clears the current member
                // selection.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void initsizeData() {
        // The list of existing members is read before loading friends, because the adapter is
        // built with userIds and uses it when displaying entries.
        userIds = getIntent().getStringExtra("ALL_USERID");
        if (userIds == null) userIds = "";
        //先加载数据库
        cacheMsg = PrefUtils.getString(this, "ALL_FRIENDS", "");
        getLocalFriendList();

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to list, which is the filtered view, so the id check uses
                // the entry actually tapped. Already-joined members cannot be selected.
                if (!userIds.contains("," + list.get(position).getUserid() + ",")) {
                    // Clears the previous selection first, so at most one entry has flag 1 at a
                    // time.
                    if (lastPosstion != -1 && list.size() > 0) {
                        list.get(lastPosstion).setFlag(0);
                        myAdapter.notifyDataSetChanged();
                    }
                    // Tapping the selected entry again deselects it. For example, tapping 3
                    // selects 3, tapping 3 again leaves none selected, and tapping 5 afterwards
                    // clears 3's flag and selects 5.
                    if (lastPosstion == position) {
                        lastPosstion = -1;
                    } else {
                        lastPosstion = position;
                        SortModel sml = list.get(position);
                        memberId = sml.getUserid();
                        sml.setFlag(1);
                        myAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_up:
                finish();
                break;
            case R.id.ib_ok:
                // A role is required first and a member second, so when both are missing only the
                // role prompt is shown.
                if (TextUtils.isEmpty(idy)) {
                    MyToast.show(this, "请选择身份");
                } else {
                    if (lastPosstion == -1) {
                        MyToast.show(this, "请选成员");
                    } else {
                        addFmyMember();
                    }
                }
                break;
            case R.id.rl_hs:
                chooseIdy(1);
                break;
            case R.id.rl_wf:
                chooseIdy(2);
                break;
            case R.id.rl_fa:
                chooseIdy(3);
                break;
            case R.id.rl_mo:
                chooseIdy(4);
                break;
            case R.id.rl_son:
                chooseIdy(5);
                break;
            case R.id.rl_doc:
                chooseIdy(6);
                break;
            case R.id.rl_bro:
                chooseIdy(7);
                break;
            case R.id.rl_ybro:
                chooseIdy(8);
                break;
            case R.id.rl_sys:
                chooseIdy(9);
                break;
            case R.id.rl_ysys:
                chooseIdy(10);
                break;
        }
    }

    /**
     * 获取本地好友列表
     */
    private void getLocalFriendList() {
        // The local list is tried first; the network is only used when this returns null or no
        // rows.
        fList = ContactDao.getInstance().queryByType();
        if (fList == null || fList.size() == 0) {
            getFriendList();
            return;
        }
        for (int i = 0; i < fList.size(); i++) {
            ContactBean contactBean = fList.get(i);
            // The contact whose id is 10000 is skipped before a SortModel is built for it.
            if (contactBean.getUserid() == 10000) continue;
            SortModel sortModel = new SortModel();
            sortModel.setUserid(contactBean.getUserid() + "");
            String name = contactBean.getNickname();
            // The nickname is preferred; getNames is used only when the nickname is empty.
            if (TextUtils.isEmpty(name)) {
                name = contactBean.getNames();
            }
            sortModel.setName(name);
            sortModel.setHeadimg(contactBean.getHeadimgUrl());
            sortModel.setFlag(0);
            // Entries with no usable name are dropped, because getLitter needs at least one
            // character to work out a sort letter.
            if (TextUtils.isEmpty(name)) continue;
            String sortString = getLitter(name);
            sortModel.setSortLetters(sortString);
            list.add(sortModel);
            list2.add(sortModel);
        }
        // Only list is sorted; list2 keeps database order, and filterData sorts each filtered
        // result again.
        Collections.sort(list, pinyinComparator);
        // A new adapter is made over list, so later clear/addAll calls on list in filterData
        // change the same list the adapter holds.
        myAdapter = new AllMemberAdapter(this, list, userIds);
        lv_list.setAdapter(myAdapter);
    }

    /**
     * 获取好友列表
     */
    private void getFriendList() {
        HashMap<String, String> params = new HashMap<>();
        // userId, homeId and cookie are not declared in this class and are inherited from
        // BaseActivity.
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);
        // The request is tagged with this activity so that onDestroy can cancel it.
        OkHttpUtils
                .post("https://www.imserver.example/api/10011006")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        // Shows the cached friends before the network reply arrives, so the list
                        // is filled even if the request is slow or fails.
                        showCacheMsg(cacheMsg);
                        super.onBefore(request);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            String errCode = json.getString("errCode");
                            // Only errCode "0000" counts as success; in that case the raw reply
                            // replaces the cache and is shown. Any other code falls back to the
                            // cache again.
                            if (TextUtils.equals(errCode, "0000")) {
                                PrefUtils.setString(FamilyMemberAddActivity.this, "ALL_FRIENDS", s);
                                showMsg(s);
                            } else {
                                // A reply that is not valid JSON or has no errCode lands in the
                                // catch below, so the list keeps whatever was shown before.
                                showCacheMsg(cacheMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 显示消息
     *
     * @param s 返回的消息
     */
    private void showMsg(String s) {
        // Both lists are emptied first so a second call, such as cache then server, does not leave
        // duplicate entries.
        list.clear();
        list2.clear();
        try {
            JSONObject json = new JSONObject(s);
            // Each array element is read as a string and parsed again as its own JSON object.
            // Every field used below must be present, or getString throws and ends the whole loop.
            JSONArray array = json.getJSONArray("friendList");
            // With an empty array, both lists stay empty and the adapter is not replaced.
            if (array.length() > 0) {
                String members;
                JSONObject mJson;
                for (int i = 0; i < array.length(); i++) {
                    members = array.getString(i);
                    mJson = new JSONObject(members);
                    String userid = mJson.getString("userid");
                    String headimg = mJson.getString("headimgUrl");
                    // Surname and given name are joined with no space; a non-empty nickname
                    // replaces the result, for example surname "王", name "小明", nickname "" gives
                    // "王小明".
                    String name = mJson.getString("surname") + mJson.getString("name");
                    String nickname = mJson.getString("nickname");
                    if (!TextUtils.isEmpty(nickname)) {
                        name = nickname;
                    }
                    // Nameless friends are skipped before getLitter, which needs at least one
                    // character.
                    if (TextUtils.isEmpty(name)) continue;
                    String sortString = getLitter(name);
                    SortModel sortModel = new SortModel();
                    sortModel.setUserid(userid);
                    sortModel.setName(name);
                    sortModel.setHeadimg(headimg);
                    sortModel.setFlag(0);
                    sortModel.setSortLetters(sortString);
                    list.add(sortModel);
                    list2.add(sortModel);
                }
                Collections.sort(list, pinyinComparator);
                // A fresh adapter is attached each time, so the cache-then-server sequence
                // rebuilds the view twice.
                myAdapter = new AllMemberAdapter(this, list, userIds);
                lv_list.setAdapter(myAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //如果服务器连接失败用缓存
    private void showCacheMsg(String msg) {
        // The check is on the cacheMsg field; msg is what gets parsed and shown.
        if (!TextUtils.isEmpty(cacheMsg)) showMsg(msg);
    }

    //添加家庭成员
    private void addFmyMember() {
        HashMap<String, String> params = new HashMap<>();
        params.put("homeId", homeId);
        // memberId comes from the last tapped entry; onClick calls this only when lastPosstion is
        // not -1.
        params.put("userId", memberId);
        // The logged-in user is sent as the administrator who performs the addition.
        params.put("adminId", userId);
        params.put("identity", idy);
        params.put("identityValue", idv);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils
                .post("https://www.imserver.example/api/10041003")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            String errMsg = json.getString("errMsg");
                            // The server's errMsg is shown whether the addition worked or not; the
                            // activity stays open either way.
                            showDialog2("", errMsg);
                            // A background thread waits 1.5 seconds and then closes the dialog, so
                            // the message disappears without the user doing anything.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1500);
                                        dismissDialog();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 根据输入框中的字元过滤
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();
        // All flags are cleared and lastPosstion is reset, so any selection is dropped whenever
        // the search text changes.
        for (SortModel model : list2) {
            model.setFlag(0);
        }
        lastPosstion = -1;
        // An empty filter shows the full set from list2 again.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = list2;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : list2) {
                sortModel.setFlag(0);
                String name = sortModel.getName();
                // An entry matches when its name contains the text, ignoring case, or its full
                // pinyin starts with it. For example, "zh" matches a name whose pinyin is
                // "zhangsan", but "san" matches it only if the name itself contains "san".
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        //根据a-z进行排序
        list.clear();
        // list is refilled in place rather than replaced, because the adapter and the item click
        // handler both use this same list object.
        list.addAll(filterDateList);
        Collections.sort(list, pinyinComparator);
        // The adapter can be null if no friend list has loaded yet, for example while the server
        // request is still pending.
        if (myAdapter != null) myAdapter.updateListView(list);
    }

    /**
     * 获取汉字的拼音开头字母
     *
     * @param name
     * @return
     */
    private String getLitter(String name) {
        // Created here when needed, so this method also works if it runs before initsizeChildView
        // has set up the parser.
        if (characterParser == null) {
            characterParser = CharacterParser.getInstance();
        }
        //汉字转成汉语拼音
        String pinyin = characterParser.getSelling(name);
        //将汉字成中的第一个字母变成大写
        String sortString = pinyin.substring(0, 1).toUpperCase();
        // Only the first pinyin letter counts. For example, pinyin "zhang" gives "Z", while a
        // first character that is not A–Z after upper-casing, such as a digit, makes the entry go
        // under "#".
        if (sortString.matches("[A-Z]")) {
            sortString = sortString.toUpperCase();
        } else {
            sortString = "#";
        }
        return sortString;
    }

    /**
     * 选择身份
     *
     * @param id
     */
    private void chooseIdy(int id) {
        // Roles 1 to 10 map to codes h, w, f, m, s, d, ob, lb, os, ls together with their Chinese
        // labels. Any other id changes nothing, so idy stays empty and the OK button keeps asking
        // for a role.
        if (id == 1) {
            idy = "h";
            idv = "丈夫";
            iv_hs_ok.setVisibility(View.VISIBLE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
            // Each branch writes every one of the ten visibilities and colours, so the result
            // never depends on which role was chosen before.
            iv_hs.setTextColor(getResources().getColor(R.color.main_blue));
            iv_wf.setTextColor(getResources().getColor(R.color.grey500));
            iv_fa.setTextColor(getResources().getColor(R.color.grey500));
            iv_mo.setTextColor(getResources().getColor(R.color.grey500));
            iv_son.setTextColor(getResources().getColor(R.color.grey500));
            iv_doc.setTextColor(getResources().getColor(R.color.grey500));
            iv_bro.setTextColor(getResources().getColor(R.color.grey500));
            iv_ybro.setTextColor(getResources().getColor(R.color.grey500));
            iv_sys.setTextColor(getResources().getColor(R.color.grey500));
            iv_ysys.setTextColor(getResources().getColor(R.color.grey500));

        } else if (id == 2) {
            idy = "w";
            idv = "妻子";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.VISIBLE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
            iv_hs.setTextColor(getResources().getColor(R.color.grey500));
            iv_wf.setTextColor(getResources().getColor(R.color.main_blue));
            iv_fa.setTextColor(getResources().getColor(R.color.grey500));
            iv_mo.setTextColor(getResources().getColor(R.color.grey500));
            iv_son.setTextColor(getResources().getColor(R.color.grey500));
            iv_doc.setTextColor(getResources().getColor(R.color.grey500));
            iv_bro.setTextColor(getResources().getColor(R.color.grey500));
            iv_ybro.setTextColor(getResources().getColor(R.color.grey500));
            iv_sys.setTextColor(getResources().getColor(R.color.grey500));
            iv_ysys.setTextColor(getResources().getColor(R.color.grey500));
        } else if (id == 3) {
            idy = "f";
            idv = "爸爸";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.VISIBLE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
            iv_hs.setTextColor(getResources().getColor(R.color.grey500));
            iv_wf.setTextColor(getResources().getColor(R.color.grey500));
            iv_fa.setTextColor(getResources().getColor(R.color.main_blue));
            iv_mo.setTextColor(getResources().getColor(R.color.grey500));
            iv_son.setTextColor(getResources().getColor(R.color.grey500));
            iv_doc.setTextColor(getResources().getColor(R.color.grey500));
            iv_bro.setTextColor(getResources().getColor(R.color.grey500));
            iv_ybro.setTextColor(getResources().getColor(R.color.grey500));
            iv_sys.setTextColor(getResources().getColor(R.color.grey500));
            iv_ysys.setTextColor(getResources().getColor(R.color.grey500));
        } else if (id == 4) {
            idy = "m";
            idv = "妈妈";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.VISIBLE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
            iv_hs.setTextColor(getResources().getColor(R.color.grey500));
            iv_wf.setTextColor(getResources().getColor(R.color.grey500));
            iv_fa.setTextColor(getResources().getColor(R.color.grey500));
            iv_mo.setTextColor(getResources().getColor(R.color.main_blue));
            iv_son.setTextColor(getResources().getColor(R.color.grey500));
            iv_doc.setTextColor(getResources().getColor(R.color.grey500));
            iv_bro.setTextColor(getResources().getColor(R.color.grey500));
            iv_ybro.setTextColor(getResources().getColor(R.color.grey500));
            iv_sys.setTextColor(getResources().getColor(R.color.grey500));
            iv_ysys.setTextColor(getResources().getColor(R.color.grey500));
        } else if (id == 5) {
            idy = "s";
            idv = "儿子";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.VISIBLE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
            iv_hs.setTextColor(getResources().getColor(R.color.grey500));
            iv_wf.setTextColor(getResources().getColor(R.color.grey500));
            iv_fa.setTextColor(getResources().getColor(R.color.grey500));
            iv_mo.setTextColor(getResources().getColor(R.color.grey500));
            iv_son.setTextColor(getResources().getColor(R.color.main_blue));
            iv_doc.setTextColor(getResources().getColor(R.color.grey500));
            iv_bro.setTextColor(getResources().getColor(R.color.grey500));
            iv_ybro.setTextColor(getResources().getColor(R.color.grey500));
            iv_sys.setTextColor(getResources().getColor(R.color.grey500));
            iv_ysys.setTextColor(getResources().getColor(R.color.grey500));
        } else if (id == 6) {
            idy = "d";
            idv = "女儿";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.VISIBLE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
            iv_hs.setTextColor(getResources().getColor(R.color.grey500));
            iv_wf.setTextColor(getResources().getColor(R.color.grey500));
            iv_fa.setTextColor(getResources().getColor(R.color.grey500));
            iv_mo.setTextColor(getResources().getColor(R.color.grey500));
            iv_son.setTextColor(getResources().getColor(R.color.grey500));
            iv_doc.setTextColor(getResources().getColor(R.color.main_blue));
            iv_bro.setTextColor(getResources().getColor(R.color.grey500));
            iv_ybro.setTextColor(getResources().getColor(R.color.grey500));
            iv_sys.setTextColor(getResources().getColor(R.color.grey500));
            iv_ysys.setTextColor(getResources().getColor(R.color.grey500));
        } else if (id == 7) {
            // The sibling codes use "o" for the older and "l" for the younger: "ob" is 哥哥 and "lb"
            // is 弟弟, and likewise "os" is 姐姐 and "ls" is 妹妹.
            idy = "ob";
            idv = "哥哥";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.VISIBLE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
            iv_hs.setTextColor(getResources().getColor(R.color.grey500));
            iv_wf.setTextColor(getResources().getColor(R.color.grey500));
            iv_fa.setTextColor(getResources().getColor(R.color.grey500));
            iv_mo.setTextColor(getResources().getColor(R.color.grey500));
            iv_son.setTextColor(getResources().getColor(R.color.grey500));
            iv_doc.setTextColor(getResources().getColor(R.color.grey500));
            iv_bro.setTextColor(getResources().getColor(R.color.main_blue));
            iv_ybro.setTextColor(getResources().getColor(R.color.grey500));
            iv_sys.setTextColor(getResources().getColor(R.color.grey500));
            iv_ysys.setTextColor(getResources().getColor(R.color.grey500));
        } else if (id == 8) {
            idy = "lb";
            idv = "弟弟";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.VISIBLE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.GONE);
            iv_hs.setTextColor(getResources().getColor(R.color.grey500));
            iv_wf.setTextColor(getResources().getColor(R.color.grey500));
            iv_fa.setTextColor(getResources().getColor(R.color.grey500));
            iv_mo.setTextColor(getResources().getColor(R.color.grey500));
            iv_son.setTextColor(getResources().getColor(R.color.grey500));
            iv_doc.setTextColor(getResources().getColor(R.color.grey500));
            iv_bro.setTextColor(getResources().getColor(R.color.grey500));
            iv_ybro.setTextColor(getResources().getColor(R.color.main_blue));
            iv_sys.setTextColor(getResources().getColor(R.color.grey500));
            iv_ysys.setTextColor(getResources().getColor(R.color.grey500));
        } else if (id == 9) {
            idy = "os";
            idv = "姐姐";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.VISIBLE);
            iv_ysys_ok.setVisibility(View.GONE);
            iv_hs.setTextColor(getResources().getColor(R.color.grey500));
            iv_wf.setTextColor(getResources().getColor(R.color.grey500));
            iv_fa.setTextColor(getResources().getColor(R.color.grey500));
            iv_mo.setTextColor(getResources().getColor(R.color.grey500));
            iv_son.setTextColor(getResources().getColor(R.color.grey500));
            iv_doc.setTextColor(getResources().getColor(R.color.grey500));
            iv_bro.setTextColor(getResources().getColor(R.color.grey500));
            iv_ybro.setTextColor(getResources().getColor(R.color.grey500));
            iv_sys.setTextColor(getResources().getColor(R.color.main_blue));
            iv_ysys.setTextColor(getResources().getColor(R.color.grey500));
        } else if (id == 10) {
            idy = "ls";
            idv = "妹妹";
            iv_hs_ok.setVisibility(View.GONE);
            iv_wf_ok.setVisibility(View.GONE);
            iv_fa_ok.setVisibility(View.GONE);
            iv_mo_ok.setVisibility(View.GONE);
            iv_son_ok.setVisibility(View.GONE);
            iv_doc_ok.setVisibility(View.GONE);
            iv_bro_ok.setVisibility(View.GONE);
            iv_ybro_ok.setVisibility(View.GONE);
            iv_sys_ok.setVisibility(View.GONE);
            iv_ysys_ok.setVisibility(View.VISIBLE);
            iv_hs.setTextColor(getResources().getColor(R.color.grey500));
            iv_wf.setTextColor(getResources().getColor(R.color.grey500));
            iv_fa.setTextColor(getResources().getColor(R.color.grey500));
            iv_mo.setTextColor(getResources().getColor(R.color.grey500));
            iv_son.setTextColor(getResources().getColor(R.color.grey500));
            iv_doc.setTextColor(getResources().getColor(R.color.grey500));
            iv_bro.setTextColor(getResources().getColor(R.color.grey500));
            iv_ybro.setTextColor(getResources().getColor(R.color.grey500));
            iv_sys.setTextColor(getResources().getColor(R.color.grey500));
            iv_ysys.setTextColor(getResources().getColor(R.color.main_blue));
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels both kinds of request tagged with this activity, so their callbacks do not
        // update the views or show dialogs after the activity is gone.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
