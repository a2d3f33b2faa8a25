/*
 * Lets the user pick members from a fetched member list and delete them in one request.
 * getFriendList posts the current userId, and on errCode "0000" showMsg turns each member into a
 * SortModel, puts the same objects into the shown list and the master list2, sorts by pinyin and
 * installs the adapter. Row taps toggle ids in chooses and the row flag, while the search box and
 * side bar only re-filter or scroll the shown list. Confirming joins chooses with commas, asks for
 * confirmation and posts them through delMember, which sets result code 1000 on success.
 */
package com.pritelix.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;

import com.pritelix.im.adapter.AllMemberAdapter;
import com.pritelix.im.bean.FamilyRelationMemberInfo;
import com.pritelix.im.bean.SortModel;
import com.pritelix.im.utils.CharacterParser;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PinyinComparator;
import com.pritelix.im.widget.SideBar;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyRelationDelActivity extends BaseActivity {

    //好友列表
    private ListView lv_list;
    private ImageButton ib_back;
    private TextView tv_ok;
    private EditText et_search;

    private SideBar sideBar;
    private TextView dialog;
    private AllMemberAdapter myAdapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private Gson gson;
    private String userIds;

    private FamilyRelationMemberInfo familyRelationMemberInfo;
    /**
     * Rows currently shown, sorted; it is the list handed to the adapter, and filterData refills
     * it in place, so onItemClick's position is looked up here.
     */
    private List<SortModel> list = new ArrayList<>();
    /**
     * Full unfiltered member set holding the same SortModel objects as list, so a flag set through
     * one list is seen through the other.
     */
    private List<SortModel> list2 = new ArrayList<>();

    /**
     * Selected user ids in tap order; this, not the row flags, is what tv_ok sends.
     */
    private List<String> chooses = new ArrayList<>();
    /**
     * Holds adapter positions, not user ids; whether a row is selected is decided by chooses.
     */
    private List<Integer> allList = new ArrayList<>();
    private List<Integer> allTempList = new ArrayList<>();


    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fmyrelation_del);
    }

    @Override
    protected void initsizeChildView() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_ok = (TextView)findViewById(R.id.tv_ok);
        ib_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        et_search = (EditText) findViewById(R.id.et_search);
        lv_list = (ListView) findViewById(R.id.lv_list);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = myAdapter.getPositionForSection(s.charAt(0));
                // -1 means no row starts with the touched letter, so the list stays where it is.
                if (position != -1) {
                    lv_list.setSelection(position);
                }
            }
        });
        //根据输入框输入值的改变来过滤搜索
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initsizeData() {
        gson = new Gson();
        familyRelationMemberInfo = new FamilyRelationMemberInfo();
        getFriendList();

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row is toggled by its user id: an id not yet in chooses is added and flagged
                // 1, otherwise it is removed and flagged 0.
                SortModel sml = list.get(position);
                if (!chooses.contains(sml.getUserid())) {
                    allList.add(position);       //选中
                    chooses.add(sml.getUserid());
                    list.get(position).setFlag(1);
                } else {
                    // Removing through a one-element list removes the Integer by value;
                    // allList.remove(position) would pick the int overload and remove by index
                    // instead.
                    allTempList.clear();
                    allTempList.add(position);
                    allList.removeAll(allTempList); //取消选中
                    chooses.remove(sml.getUserid());
                    list.get(position).setFlag(0);
                }
                // Redraws the rows so the changed flag shows.
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                this.finish();
                break;
            case R.id.tv_ok:
                // e.g. chooses ["12","34"] gives "12,34"; with nothing chosen the string is empty
                // and tapping confirm does nothing.
                userIds = getStringUserId(chooses);
                if (!TextUtils.isEmpty(userIds)) {
                    showDialog("系统 :", "确定删除成员吗?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delMember();
                        }
                    }, null);
                }

                break;
        }

    }

    private void getFriendList() {

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);

        // Tagged with this activity so onDestroy can cancel it; the cookie field is sent as the
        // session header.
        OkHttpUtils.post("https://www.im-service.example/api/10091004").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                try {
                    JSONObject jsonObject1 = new JSONObject(s);
                    // Only a "0000" errCode fills the list; other codes and unparsable bodies
                    // leave it as it was.
                    if (TextUtils.equals(jsonObject1.getString("errCode"), "0000")) {
                        showMsg(s);

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        });
    }

    private void showMsg(String msg) {

        // Both lists are cleared first so a repeated response replaces the rows instead of
        // appending to them.
        list.clear();
        list2.clear();
        try {
            // The body is parsed a second time, into the typed bean; if getMembers returns null,
            // the exception is caught below and the adapter is not replaced.
            familyRelationMemberInfo = gson.fromJson(msg, FamilyRelationMemberInfo.class);

            if (familyRelationMemberInfo != null) {

                for (int i = 0; i < familyRelationMemberInfo.getMembers().size(); i++) {
                    SortModel sortModel = new SortModel();


                    FamilyRelationMemberInfo.MembersBean membersBean = familyRelationMemberInfo.getMembers().get(i);

                    sortModel.setUserid(membersBean.getUserid() + "");

                    sortModel.setName(membersBean.getUsername());
                    sortModel.setHeadimg(membersBean.getHeadimgUrl());
                    // New rows start unselected.
                    sortModel.setFlag(0);

                    String sortString = getLitter(membersBean.getUsername());
                    sortModel.setSortLetters(sortString);
                    list.add(sortModel);
                    list2.add(sortModel);
                }

                // Only list is sorted; list2 keeps server order, and filterData sorts again after
                // each copy from it.
                Collections.sort(list, pinyinComparator);
                myAdapter = new AllMemberAdapter(this, list,null);
                lv_list.setAdapter(myAdapter);

            }


        } catch (Exception e) {

            e.printStackTrace();
        }
    }



    private void delMember() {

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("userIds", userIds);
        JSONObject jsonObject = new JSONObject(params);

        OkHttpUtils.post("https://www.im-service.example/api/10091002").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                try {
                    JSONObject jsonObject1 = new JSONObject(s);
                    String errCode = jsonObject1.getString("errCode");
                    String errMsg = jsonObject1.getString("errMsg");

                    if (TextUtils.equals(errCode, "0000")) {
                        // On "0000" a completion dialog is shown; any other code shows the
                        // server's errMsg as a toast.
                        showDialog2("", "删除完成");
                        // 提示显示一秒后关闭页面并返回结果
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    dismissDialog();
                                    Intent intent = getIntent();
                                    setResult(1000, intent);
                                    FamilyRelationDelActivity.this.finish();

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        MyToast.show(FamilyRelationDelActivity.this, errMsg);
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
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();

        // An empty search text copies all of list2 back, so clearing the box restores the full
        // list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = list2;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : list2) {

                // Every scanned row shows selected exactly when its id is still in chooses, so the
                // rows match the ids sent on confirm.
                sortModel.setFlag(chooses.contains(sortModel.getUserid()) ? 1 : 0);
                String name = sortModel.getName();
                // Keeps a row when its name contains the text ignoring case, or when its pinyin
                // starts with it, e.g. typing "li" keeps a name whose pinyin begins "li" even if
                // the name has no Latin letters.
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) != -1
                        || characterParser.getSelling(name).toUpperCase()
                        .startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // Refilled in place rather than reassigned, so list stays the same object the adapter and
        // the click listener use.
        list.clear();
        list.addAll(filterDateList);

        Collections.sort(list, pinyinComparator);
        // Filtering needs an adapter, so typing before the member list has loaded updates
        // nothing.
        if (myAdapter != null) {
            myAdapter.updateListView(list);
        }
    }


    private String getLitter(String name) {
        if (characterParser == null) {
            characterParser = CharacterParser.getInstance();
        }

        //汉字转换成拼音
        String pinyin = characterParser.getSelling(name);

        // Takes the first letter of the pinyin, e.g. "Anna" gives "A"; an empty pinyin string
        // throws here, which showMsg's catch absorbs.
        String sortString = pinyin.substring(0, 1).toUpperCase();

        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            sortString.toUpperCase();
        } else {
            // Anything that is not A-Z after upper-casing, such as a digit, is grouped under "#".
            sortString = "#";
        }
        return sortString;
    }

    private String getStringUserId(List<String> list) {

        String str;

        // Builds "a,b,c," and drops the trailing comma; a single id is returned as is and an empty
        // list gives "".
        if (list.size() == 0) {
            str = "";
        } else if (list.size() == 1) {
            str = list.get(0);
        } else {
            String string = "";
            for (int i = 0; i < list.size(); i++) {
                string = string + list.get(i) + ",";
            }
            str = string.substring(0, string.length() - 1);
        }

        return str;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged in getFriendList and delMember so their callbacks do not run
        // after the activity is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
