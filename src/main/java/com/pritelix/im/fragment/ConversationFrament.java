/*
 * Shows the user's conversation list and keeps it current. Each resume registers a push observer
 * and a system observer, then reloads every stored conversation, newest first, into a new
 * ConversationAdapter. Incoming messages, send updates and group creations become FCConversation
 * rows that are handed to that adapter. System delete notices remove rows by key, and the Handler
 * redraws the list after some updates. A tapped row opens a screen chosen by its action, and the
 * unread total of all rows can be sent to MainActivity.
 */
package com.pritelix.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pritelix.im.activity.AboutFactor;
import com.pritelix.im.activity.ChatActivity;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.activity.NewFriendActivity;
import com.pritelix.im.activity.NewFriendsActivity;
import com.pritelix.im.activity.NotifyActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.adapter.ConversationAdapter;
import com.pritelix.im.adapter.custome.SundayRecyclerView;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.bean.chat.SystemMessage;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.manager.PushManager;
import com.pritelix.im.push.PushObserver;
import com.pritelix.im.push.system.SystemObserserver;
import com.pritelix.im.push.system.SystemObserverable;
import com.pritelix.im.utils.SDLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话聊天界面
 */
public class ConversationFrament extends BaseFragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener, ConversationAdapter.OnCustomeItemClickListener {


    private String searchContent;

    private String tag = getClass().getSimpleName();
    private View notConnect;
    /**
     * The network banner. It stays null until initalsieChildView runs, which is why showNotConnect
     * and closeNotConnect check for null.
     */
    private RelativeLayout llNetWork;

    private SundayRecyclerView listConversation;

    private com.pritelix.im.widget.EditTextWithDel etSearch;
    private ImageButton searchClear;
    private EditText query;
    private SwipeRefreshLayout swipRefreshLayout;
    /**
     * The list most recently read from FCConversationController. Both refresh and the fallback
     * branch of addData replace it and build the adapter on it.
     */
    private ArrayList<FCConversation> datas;
    /**
     * Every call to refresh creates a new adapter, and addData also creates one when this is still
     * null. The observers below use whichever instance was set last.
     */
    private ConversationAdapter adaper;
    /**
     * Registered in onResume and removed in onDestroy. Each callback converts its payload to an
     * FCConversation and passes it to the adapter's addConversation.
     */
    private PushObserver observer = new PushObserver() {
        @Override
        public void onReceivedMessage(FCMessage message) {
            // Messages whose type is 10 are not shown in the list. Every other type is converted
            // with the activity as context.
            if (message.getType() != 10) {

                FCConversation conversation = message.copyTo(getActivity());
                adaper.addConversation(conversation);
                Log.e("Conversation Meessage：", conversation.toString());
            }
        }

        /**
         *
         * @param systemMessage 系统消息
         */
        @Override
        public void onReiceveSysMessage(NewFriendMsg systemMessage) {

            // Type 4 notices are skipped. copyToConversation can return null, and such notices add
            // nothing.
            if (systemMessage.getType() != 4){
                FCConversation conversation = systemMessage.copyToConversation();
                if (conversation != null) {
                    SDLog.e("Convert Sys con" + conversation.toString());
                    adaper.addConversation(conversation);
                }
            }

        }


        @Override
        public void onGroupInfoUpdateNotify(String groupId) {
            SDLog.e("onGroupInfoNotify Success ");

        }

        @Override
        public void onSendMessgeUpdate(FCMessage oldMessage, FCMessage newMessage) {
            // This copy of the old message is used only for the log line below. The row actually
            // added comes from newMessage when it exists and from oldMessage otherwise.
            FCConversation conversation = oldMessage.copyTo(getActivity());
            if (newMessage != null) {

                adaper.addConversation(newMessage.copyTo(getActivity()));
            } else {
                adaper.addConversation(oldMessage.copyTo(getActivity()));
            }
            Log.e("Send Meessage：", conversation.toString());

            // A message with what 1 is not 2, so the Handler calls notifyDataSetChanged.
            handler.sendEmptyMessage(1);

        }

        @Override
        public void onReiveGroupCreate(FCConversation data) {
            SDLog.e("ConversationFramgent   Create Group" + data.toString());

            adaper.addConversation(data);
            handler.sendEmptyMessage(1);
        }
    };


    /**
     * Expects content as {action, userId}. The row key is the two strings joined, so action "x"
     * and user "u1" give "xu1", which is compared with each row's getkey.
     */
    SystemObserserver systemObserserver=new SystemObserserver() {
        @Override
        public void selfOrFamilyFriendDeleteNotify(String []content) {
            // A non-null array must hold at least two entries, because indexes 0 and 1 are read.
            if (content!=null){
                SDLog.e("ConversationFragment   Or Delete "+content.toString());
                String action = content[0];
                String userId = content[1];
                if (!TextUtils.isEmpty(action)&&!TextUtils.isEmpty(userId)){
                    String key=action+userId;
                    removeItem(key);
                }
            }
        }
    };


    private List<ContactBean> cotyList = new ArrayList<>();

    /**
     * 删除数据
     *
     */
    public void removeItem(String key) {
        removeItemByKey(key);
    }


    /**
     * Scans the adapter's rows in order and calls removeItem for each index whose key equals the
     * given one. The key must be non-null because key.equals is called.
     */
    public void removeItemByKey(String key) {
        if (adaper.getData() != null && adaper.getData().size() > 0) {
            for (int i = 0; i < adaper.getData().size(); i++) {
                if (key.equals(adaper.getData().get(i).getkey())) {
                    SDLog.e("Conversation Fragment deletePositon" +i);
                    adaper.removeItem(i);
                }
            }
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * redraws run there. Every message except what == 2 triggers a full notifyDataSetChanged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what != 2) {
                adaper.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SDLog.d("Conversafrion onHiddenChanged");
    }

    private void deleteConverversation(SystemMessage systemMessage) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDLog.d("ConversationFrament OnCreate");
    }

    /**
     * Both observers are registered before refresh runs. After refresh, the list shows the
     * database contents in place of rows the adapter built up earlier.
     */
    @Override
    public void onResume() {
        SDLog.e("ConversationFrament onResume");
        PushManager.getInstance(getActivity()).addObserser(observer);
        SystemObserverable.getSystemObserverable().addObserver(systemObserserver);
        refresh();
        super.onResume();
    }

    @Override
    public void onStart() {
        SDLog.e("ConversationFrament onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        SDLog.e("ConversationFrament onStop");

        super.onStop();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_fcconversation;
    }

    /**
     * Binds the list, the banner and the search box, then clears any leftover search text. Each
     * later edit in the box is passed to filterData.
     */
    @Override
    public void initalsieChildView(View view) {

        SDLog.d("Hellow Sunday Helow haimeijiande   ");
        notConnect = LayoutInflater.from(getActivity()).inflate(R.layout.layout_notconnect, null);
        llNetWork = (RelativeLayout) view.findViewById(R.id.llNoNet);
        listConversation = (SundayRecyclerView) view.findViewById(R.id.listConversatin);
        etSearch = (com.pritelix.im.widget.EditTextWithDel) view.findViewById(R.id.et_search);
        if (etSearch.getText().toString() != null) {
            etSearch.getText().clear();
        }
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void filterData(String searchContent) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    protected void initaliseData() {

    }


    /**
     * Changes visibility only from GONE to VISIBLE. The null check allows calls before the views
     * are bound.
     */
    public void showNotConnect() {
        if (llNetWork != null && llNetWork.getVisibility() == View.GONE) {
            llNetWork.setVisibility(View.VISIBLE);
        }
    }

    public void closeNotConnect() {
        if (llNetWork != null && llNetWork.getVisibility() == View.VISIBLE) {
            llNetWork.setVisibility(View.GONE);
        }
    }

    /**
     * Reads all conversations ordered by time descending, wraps them in a new adapter, attaches it
     * and sets this fragment as the item click listener. Rows that exist only in the old adapter
     * are dropped.
     */
    public void refresh() {

        datas = FCConversationController.queryAllByTimeDesc();
        if (datas.size() > 0 || datas.size() != 0) {
        }
        SDLog.e("Query Loca Conversation: " + datas.toString());
        adaper = new ConversationAdapter(getActivity(), R.layout.fragmetn_conversation_items, datas);
        listConversation.setAdapter(adaper);
        adaper.setSundayItemClickListener(this);
    }


    /**
     * Casts the host to MainActivity, so the fragment must be shown inside MainActivity. Nothing
     * happens before the first adapter exists.
     */
    public void getUnreadNumbers() {

        if (adaper != null){
            int number = getUnReadNumbers(adaper.getData());
            SDLog.e("Query Loca Conversation: " + number);
            ((MainActivity)getActivity()).setUnReadNumber(number);
        }
    }

    /**
     * Adds up getUnReadNum over the list. For rows with 2, 0 and 5 unread the result is 7, and a
     * null or empty list gives 0.
     */
    public int getUnReadNumbers(List<FCConversation> conversationss) {
        int number = 0;
        if (conversationss != null && conversationss.size() > 0) {
            for (int i = 0; i < conversationss.size(); i++) {
                number += conversationss.get(i).getUnReadNum();
            }
        }
        return number;
    }


    /**
     * The list must not be null because size() is called before any check. An empty list is
     * ignored.
     */
    public void addConversations(List<FCConversation> datas) {

        if (datas.size() > 0 ) {
            SDLog.e("ConversationFragment is adddatas " + datas.size() + "datas " + datas.toString());
            addData(datas);
        }
    }

    /**
     * Each incoming conversation replaces the first existing row with the same targetId and
     * action, then goes to the top. With incoming [A, B] and an old A at index 3, A moves to the
     * top, then B is placed above it. With no adapter yet, the list is reloaded from the database
     * and the incoming list is not used.
     */
    public void addData(List<FCConversation> datass) {
        if (datass != null && datass.size() > 0) {
            if (adaper != null) {
                int index = -1;
                for (FCConversation conversation : datass) {
                    // Reset for each incoming item so a match found for the previous one is not
                    // reused.
                    index = -1;
                    for (int i = 0; i < adaper.getData().size(); i++) {
                        // The incoming conversation's targetId and action must be non-null,
                        // because equals is called on them.
                        if (conversation.getTargetId().equals(adaper.getData().get(i).getTargetId()) && conversation.getAction().equals(adaper.getData().get(i).getAction())) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        SDLog.e("Converfragment is targetName: " + conversation.getTarget_name());
                        adaper.removeItem(index);
                    }
                    adaper.addFirstItem(conversation);
                }
            } else {
                SDLog.e("Conversation fragment adapter is null");
                datas = FCConversationController.queryAllByTimeDesc();
                adaper = new ConversationAdapter(getActivity(), R.layout.fragmetn_conversation_items, datas);
                listConversation.setAdapter(adaper);
                adaper.notifyDataSetChanged();
            }

        }


    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }



    @Override
    public void onRefresh() {
        if (datas.size() == 0) {
        }
    }



    @Override
    public void onPause() {
        SDLog.e("ConversationFrament OnPause");
        super.onPause();
    }

    /**
     * Unregisters the two observers that onResume registered.
     */
    @Override
    public void onDestroy() {
        SDLog.e("ConversationFrament OnDestroy");
        SystemObserverable.getSystemObserverable().deleteObserver(systemObserserver);
        PushManager.getInstance(getActivity()).deleteObserser(observer);
        super.onDestroy();

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    /**
     * Shows the clear button only while the text is non-empty.
     */
    @Override
    public void afterTextChanged(Editable s) {

        if (s.length() > 0) {
            searchClear.setVisibility(View.VISIBLE);
        } else {
            searchClear.setVisibility(View.GONE);
        }
    }

    /**
     * Routes by action: "22" opens NewFriendsActivity, "23" opens NotifyActivity, "25" opens
     * NewFriendActivity with action "25", and "loginOneFirst" opens AboutFactor with ABOUT_NAME
     * "first". Any other action, including null because the literal is compared first, opens
     * ChatActivity with contactId, nikname and action extras.
     */
    @Override
    public void onContentClickListener(FCConversation converstion, int positon) {
        SDLog.e("ConversatinFragmetn is targetID" + converstion.getTargetId());
        if ("22".equals(converstion.getAction())) {
            Intent intent = new Intent(getActivity(), NewFriendsActivity.class);
            getActivity().startActivity(intent);
        } else if ("23".equals(converstion.getAction())) {
            Intent intent = new Intent(getActivity(), NotifyActivity.class);
            getActivity().startActivity(intent);

        } else if ("25".equals(converstion.getAction())) {
            Intent intent = new Intent(getActivity(), NewFriendActivity.class);
            intent.putExtra("action", "25");
            getActivity().startActivity(intent);

        } else if ("loginOneFirst".equals(converstion.getAction())) {
            Intent intent = new Intent(getActivity(), AboutFactor.class);
            intent.putExtra("ABOUT_NAME", "first");
            getActivity().startActivity(intent);

        } else {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("contactId", converstion.getTargetId());
            intent.putExtra("nikname", converstion.getTarget_name());
            intent.putExtra("action", converstion.getAction());
            getActivity().startActivity(intent);
        }

    }
}
