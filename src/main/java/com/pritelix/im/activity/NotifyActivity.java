/*
 * Lists stored dynamic notifications and lets the user open one or clear them all. load() refills
 * the shared datas list from SystemMessaeDao. The ArrayAdapter, bound to that same list, renders
 * each row through headline() and detail(). The list is reloaded only when the screen starts and
 * after clearing. The conversation is marked read on resume, on pause and after clearing.
 */
package com.pritelix.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.SystemMessaeDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments and likes on my dynamics: the system messages PushManager stores with local type
 * "8" (types 24 comment, 25 like, 31/32 child-record notices), newest first. The conversation
 * "我的动态" (action 23, target primary_danamic) is marked read. A comment or like row opens its
 * dynamic in DynamicDetailActivity; the message names the dynamic by identity (track id) and
 * identityValue ("0" personal post, "1" home post).
 */
public class NotifyActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Passed as both arguments of queryAllByLocalType.
     */
    private static final String LOCAL_TYPE = "8";
    private static final String ACTION = "23";
    private static final String TARGET = "primary_danamic";

    /**
     * The adapter wraps this very list, so load() refills it in place and then notifies. Assigning
     * a new list would leave the adapter showing the old one.
     */
    private final List<NewFriendMsg> datas = new ArrayList<NewFriendMsg>();
    private ArrayAdapter<NewFriendMsg> adapter;
    private TextView tv_empty;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_notify);
    }

    @Override
    protected void initsizeChildView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText("我的动态");
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        findViewById(R.id.btn_title_right).setOnClickListener(this);
        tv_empty = (TextView) findViewById(R.id.tv_notify_empty);
        ListView listView = (ListView) findViewById(R.id.lv_notify);
        // simple_list_item_2 provides text1 and text2. The base getView fills text1 from the
        // item's toString(), and the override then overwrites both lines with the formatted texts.
        adapter = new ArrayAdapter<NewFriendMsg>(this, android.R.layout.simple_list_item_2, android.R.id.text1, datas) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                NewFriendMsg msg = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(headline(msg));
                ((TextView) view.findViewById(android.R.id.text2)).setText(detail(msg));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initsizeData() {
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marking read again on pause covers anything stored while the screen was open.
        FCConversationController.markAsRead(ACTION, TARGET);
    }

    @Override
    protected void onPause() {
        FCConversationController.markAsRead(ACTION, TARGET);
        super.onPause();
    }

    private void load() {
        // Clearing first means a failed query leaves an empty list with the empty view shown, not
        // rows from an earlier load.
        datas.clear();
        try {
            List<NewFriendMsg> stored = SystemMessaeDao.getInstance().queryAllByLocalType(LOCAL_TYPE, LOCAL_TYPE);
            // A null result is treated like an empty one.
            if (stored != null) {
                datas.addAll(stored);
            }
        } catch (RuntimeException e) {
            MyToast.show(this, "读取消息失败");
        }
        adapter.notifyDataSetChanged();
        tv_empty.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static String headline(NewFriendMsg msg) {
        // A null or empty sender name becomes "有人".
        String who = TextUtils.isEmpty(msg.getFromName()) ? "有人" : msg.getFromName();
        // The headline depends on the message type. For example, type 25 from sender "A" gives "A
        // 赞了你的动态", while an unknown type shows just the name.
        switch (msg.getType()) {
            case 24:
                return who + " 评论了你的动态";
            case 25:
                return who + " 赞了你的动态";
            case 31:
                return who + " 评论了亲子记录";
            case 32:
                return who + " 赞了亲子记录";
            default:
                return who;
        }
    }

    private static String detail(NewFriendMsg msg) {
        // A time of zero or less shows no time. Content is hidden for type 25 only, so a type 32
        // notice with content still shows it. A comment with content "好" gives "好", two spaces,
        // then the time text from TimeHelper; a like gives only the time.
        String time = msg.getTime() > 0 ? TimeHelper.getTimeState(String.valueOf(msg.getTime())) : "";
        String content = msg.getType() == 25 || TextUtils.isEmpty(msg.getContent()) ? "" : msg.getContent();
        if (content.length() == 0) {
            return time;
        }
        return time.length() == 0 ? content : content + "  " + time;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewFriendMsg msg = datas.get(position);
        String trackId = msg.getIdentity();
        // Only types 24 and 25 open a detail screen. Types 31 and 32, other types, and an identity
        // that is empty or the literal text "null" show a toast instead.
        if ((msg.getType() != 24 && msg.getType() != 25) || TextUtils.isEmpty(trackId) || "null".equals(trackId)) {
            MyToast.show(this, "无法打开该动态");
            return;
        }
        Intent intent = new Intent(this, DynamicDetailActivity.class);
        intent.putExtra(Constants.DANAMIC_TARGETID, trackId);
        // Any identityValue other than "1", including null, is sent as "0".
        intent.putExtra(Constants.DYNAMIC_SELF_HOME, "1".equals(msg.getIdentityValue()) ? "1" : "0");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_back) {
            finish();
        } else if (v.getId() == R.id.btn_title_right && !datas.isEmpty()) {
            showDialog("清空", "确定清空所有动态消息吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SystemMessaeDao.getInstance().deleteDycNotic();
                    FCConversationController.markAsRead(ACTION, TARGET);
                    load();
                }
            }, null);
        }
    }
}
