/*
 * Runs one conversation screen: it reads the chat target and an action code from the launching
 * intent, loads the stored messages for that pair into a RecyclerView, then asks the server for
 * history and rebuilds the list from the database when the reply succeeds. Outgoing text, image,
 * audio, video, location and card messages are each built as an FCMessage with a UUIDUtils key and
 * the ing status, then handed to PushManager. Incoming messages and send updates reach the list
 * through a PushObserver registered in onResume, and per-message status arrives through a
 * MsgStatusObserver. The typed text is kept as a conversation draft in onPause and restored on
 * load; the hasConversation flag set at load decides whether onPause updates the loaded
 * conversation or creates a draft one.
 */
package com.pritelix.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.pritelix.factorservice.FTServiceEvent;

import com.bumptech.glide.Glide;
import com.pritelix.im.activity.listener.KeyBoardChangeListener;
import com.pritelix.im.adapter.ChatAdapters;
import com.pritelix.im.adapter.ChatShowFunctionAdapter;
import com.pritelix.im.adapter.custome.SundayRecyclerView;
import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.bean.ATUserInfo;
import com.pritelix.im.bean.ActionItem;
import com.pritelix.im.bean.ChatShowFunction;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.bean.FamilyMessageBean;
import com.pritelix.im.bean.PluginBean;
import com.pritelix.im.bean.chat.AttachmentProgress;
import com.pritelix.im.bean.chat.AudioBean;
import com.pritelix.im.bean.chat.AudioMessage;
import com.pritelix.im.bean.chat.Location;
import com.pritelix.im.bean.chat.VideoBean;
import com.pritelix.im.bean.response.ResponseHistoryMsg;
import com.pritelix.im.config.ChatContants;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.FCMessageController;
import com.pritelix.im.db.FamilyMessageDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.manager.ChatHelpter;
import com.pritelix.im.manager.PushManager;
import com.pritelix.im.manager.UIHelper;
import com.pritelix.im.push.PushObserable;
import com.pritelix.im.push.PushObserver;
import com.pritelix.im.push.system.MsgStatusObserVerManager;
import com.pritelix.im.push.system.MsgStatusObserver;
import com.pritelix.im.utils.BitmapUtils;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.FileUtils;
import com.pritelix.im.utils.FormatUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.ImageUtils;
import com.pritelix.im.utils.MessageUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PermissionUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.TimeHelper;
import com.pritelix.im.utils.UUIDUtils;
import com.pritelix.im.widget.CustomeDialogs;
import com.pritelix.im.widget.RecordButton;
import com.pritelix.im.widget.TitleWindow;
import com.pritelix.im.widget.chat.EaseVoiceRecorderView;
import com.pritelix.im.widget.chat.EditorView;
import com.pritelix.im.widget.chat.RecorButton;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okhttputils.callback.StringCallback;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class ChatActivity extends BaseActivity implements EditorView.OnPluginListener, View.OnClickListener,
        RecordButton.OnRecordFinishedListener, ChatAdapters.OnChatItemListener, KeyBoardChangeListener.KeyBoardListener {


    /**
     * ButterKnife fills these seven view fields in initsizeContentView, and the generated
     * ChatActivity$$ViewBinder assigns each one and sets it back to null on unbind in onDestroy.
     */
    @Bind(R.id.editorview)
    public EditorView editorView;
    @Bind(R.id.img_common_back)
    public ImageView imgBack;
    @Bind(R.id.txtChatName)
    public TextView txtTargetName;
    @Bind(R.id.imgRightLInfo)
    public ImageView imgRightInfo;
    @Bind(R.id.recorder_view)
    public EaseVoiceRecorderView recorder_view;

    @Bind(R.id.sundayRecyclerView)
    public SundayRecyclerView sundayRecyclerView;

    @Bind(R.id.viewGroup)
    public ViewGroup viewGroup;


    private RecorButton recorButton;
    /**
     * Messages shown in the chat, oldest first because every load uses queryAllByTimeAsc;
     * scrollToBottom reads its size and excuteHistoryMsgMsg empties and refills it.
     */
    private List<FCMessage> datas;
    private ChatAdapters chatAdapters;
    private FCMessage messagess;
    private String seflId;
    private String receivdId;
    public boolean isloadMore;
    /**
     * Id of the contact or group this screen chats with, taken from the contactId extra; incoming
     * messages, drafts, database queries and every outgoing message are matched against it.
     */
    private String targetid;
    private String targetName;
    /**
     * Action code from the "action" extra. It selects the stored-message query, picks the
     * right-hand icon, decides whether mentions are offered ("3", "6", "7") and is copied into
     * every outgoing message.
     */
    private String action;
    /**
     * True once loadFromDB found a stored conversation for action and targetid; onPause uses it to
     * choose between updating fcConversation and creating a draft conversation.
     */
    private boolean hasConversation;
    private FCConversation fcConversation;
    /**
     * Intent extra key under which transMit hands the selected message to TransmitActivity.
     */
    public static final String PUT_MSG = "put_msg";
    public long endTimestamp = 0;
    private EmojiPopup emojiPopup;

    private CheckBox groupChat;
    private EditText editGroup;
    /**
     * Family id and name come from preferences in receivedData, defaulting to "no". The name is
     * replaced by the stored family record's home name when that lookup succeeds, and both go into
     * every outgoing message.
     */
    private String myHomeid;
    private String familyName;

    /**
     * Must run before initsizeChildView, which uses imgBack and imgRightInfo without a null check.
     * On API 23 and later, where audio recording needs a runtime grant, it asks for RECORD_AUDIO.
     * seflId falls back to "no" when no user id is stored.
     */
    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestPermission(this, "android.permission.RECORD_AUDIO");
        }
        seflId = PrefUtils.getString(this, Constants.LOING_USER_ID, "no");
        receivdId = getIntent().getStringExtra("contactId");
    }

    /**
     * Wires the toolbar buttons and the editor, and calls receivedData, which loads the messages,
     * before setEmojiViewContent builds the popup. The emoji button only toggles that popup, so
     * while the popup is null the button does nothing.
     */
    @Override
    protected void initsizeChildView() {

        imgBack.setOnClickListener(this);
        // Looks up the same R.id.editorview view that ButterKnife already bound to this field.
        editorView = (EditorView) findViewById(R.id.editorview);
        imgRightInfo.setOnClickListener(this);
        InputMethodManager inputMethodMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        editorView.initializeData(inputMethodMgr);
        editorView.setOnPluginListener(this);
        addEditListener();
        receivedData(getIntent());
        setEmojiViewContent();
        editorView.getEmojiButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiPopup != null) {
                    emojiPopup.toggle();
                }
            }
        });
    }

    /**
     * listener is inherited from BaseActivity; registering here routes its keyboard show and hide
     * reports to onKeyboardChange.
     */
    @Override
    protected void initsizeData() {
        listener.setKeyBoardListener(this);
    }

    /**
     * Registered with PushManager in onResume and again in onActivityResult, and removed only in
     * onDestroy, so its registration spans pauses of the screen.
     */
    private PushObserver observer = new PushObserver() {
        @Override
        public void onReceivedMessage(FCMessage message) {
            SDLog.e("ChatActivity receiveD" + message.toString());
            // Two cases append: a message sent by the target under action "2", or a message
            // addressed to the target under this screen's own action. For example, on a "3"
            // screen, a message whose toid equals targetid and whose action is "3" is appended.
            // The list is redrawn and scrolled either way, even when nothing was added.
            if (message.getFromid().equals(targetid) && message.getAction().equals("2")) {
                chatAdapters.addLastItem(message);
            } else if (message.getToid().equals(targetid) && message.getAction().equals(action)) {
                chatAdapters.addLastItem(message);
            }
            chatAdapters.notifyDataSetChanged();
            scrollToBottom();
        }

        @Override
        public void onSendMessgeUpdate(FCMessage oldMessage, FCMessage newMessage) {
            // Reacts only to updates for messages addressed to this target. A message not yet in
            // datas, where indexOf gives -1, is appended. One already present is not replaced by
            // newMessage; only the redraw and scroll run.
            if (oldMessage.getToid().equals(targetid)) {
                int index = datas.indexOf(oldMessage);
                if (-1 == index) {
                    chatAdapters.addLastItem(oldMessage);
                } else if (newMessage != null) {
                    Log.e("TAg", "NewMessage  index " + index + " newFriendMessage" + newMessage.toString());
                }
                chatAdapters.notifyDataSetChanged();
                scrollToBottom();
            }
        }
    };
    /**
     * Forwards each attachment progress or status report to onMessageStatusChange, which updates
     * the one matching row.
     */
    private MsgStatusObserver msgStatusObserver = new MsgStatusObserver() {
        @Override
        public void updataMsgStatues(AttachmentProgress proress) {
            onMessageStatusChange(proress);
        }
    };

    /**
     * @param context activity of context
     * @param id      check or group of target id
     */
    public static void startThis(Activity context, String id, String name) {
        // An empty or null id opens nothing. Otherwise startThis(activity, "42", name) puts
        // contactId "42", nikname name and action "2" on the intent, which receivedData reads
        // back.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("contactId", String.valueOf(id));
        intent.putExtra("nikname", name);
        intent.putExtra("action", "2");
        context.startActivity(intent);
    }

    /**
     * Builds the emoji popup on the root viewGroup, bound to the editor's EditText that is passed
     * to build; the listeners only log. emojiPopup stays null until this runs, which every toggle
     * and dismiss call checks for.
     */
    public void setEmojiViewContent() {
        emojiPopup = EmojiPopup.Builder.fromRootView(viewGroup)
                .setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                    @Override
                    public void onEmojiBackspaceClick(View v) {
                        Log.d("main", "Clicked on Backspace");
                    }
                })
                .setOnEmojiClickListener(new OnEmojiClickListener() {
                    @Override
                    public void onEmojiClick(com.vanniktech.emoji.EmojiImageView view, Emoji emoji) {
                        Log.d("main", "Clicked on emoji");
                    }
                })
                .setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                    @Override
                    public void onEmojiPopupShown() {
                    }
                })
                .setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
                    @Override
                    public void onKeyboardOpen(int keyBoardHeight) {
                        Log.d("main", "Opened soft keyboard");
                    }
                }).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {

            @Override
            public void onEmojiPopupDismiss() {
            }
        }).setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
            @Override
            public void onKeyboardClose() {
                Log.d("main", "Closed soft keyboard");
            }
        }).build(editorView.getmChatEdit());
    }

    /**
     * Reads the extras and family data, sets the title and hands off to loadFromDB. The extras
     * come from getIntent(), the intent currently set on the activity, which is why onNewIntent
     * calls setIntent before calling this.
     */
    private void receivedData(Intent in) {
        action = getIntent().getStringExtra("action");
        myHomeid = PrefUtils.getString(this, Constants.FAMILY_ID, "no");
        familyName = PrefUtils.getString(this, Constants.FAMILY_NAME, "no");
        // A failed family lookup, including a null record, is swallowed, and familyName keeps the
        // preference value.
        try {
            FamilyMessageBean messageBean = FamilyMessageDao.getInstance().queryFamilyMessageByHomeId(myHomeid);
            familyName = messageBean.getHomename();
        } catch (Exception e) {

        }

        if ("7".equals(action)) {
            txtTargetName.setText("自己家");
        }
        targetid = getIntent().getStringExtra("contactId");
        targetName = getIntent().getStringExtra("nikname");
        // For action "2" the title is the contact table's nickname for targetid; for every other
        // action it is the nikname extra.
        if ("2".equals(action)) {
            txtTargetName.setText(ContactDao.getInstance().queryNickName(targetid));
        } else {
            txtTargetName.setText(targetName);
        }

        ChatHelpter.getGroupMember(action, targetid, this);
        loadFromDB();
    }

    /**
     * Restores state for the current action and targetid: draft text, the hasConversation flag,
     * the right-hand icon, the stored messages and a new adapter. It then asks the server for
     * history.
     */
    private void loadFromDB() {
        // Any exception while reading the conversation is swallowed, so hasConversation keeps its
        // earlier value.
        try {
            fcConversation = FCConversationController.queryById(action, targetid);
            if (fcConversation != null) {
                Log.e("CHATACVITY", "Chat Query Conversation: " + fcConversation.toString());
                if (!TextUtils.isEmpty(fcConversation.getDraftMsg())) {
                    // Puts the saved draft back into the input with the cursor after its last
                    // character; a 5-character draft gets selection 5.
                    editorView.getmChatEdit().setText(fcConversation.getDraftMsg().toString());
                    editorView.getmChatEdit().setSelection(fcConversation.getDraftMsg().toString().length());
                    Log.e("CHATACVITY", "chat Query ConDrafMsg  is  not  null!");
                }
                hasConversation = true;
            } else if (fcConversation == null) {
                hasConversation = false;
            }
        } catch (Exception e) {

        }

        // Action "2" shows the self icon on the right and every other action shows the more icon;
        // both open ChatSetActivity through onClick.
        if (action.equals("2")) {
            imgRightInfo.setBackgroundResource(R.mipmap.abc_chat_self);
        } else {
            imgRightInfo.setBackgroundResource(R.mipmap.abc_chat_more);
        }


        // Each listed action runs the same ascending query from timestamp 0, so all stored
        // messages for the target load oldest first; only action "3" also calls initGroupMember.
        // For an action outside this list, datas keeps its earlier value.
        if (action.equals("2")) {
            datas = FCMessageController.queryAllByTimeAsc(action, targetid, seflId, 0L);
        } else if (action.equals("3")) {
            datas = FCMessageController.queryAllByTimeAsc(action, targetid, seflId, 0L);
            initGroupMember();
        } else if (action.equals("5")) {
            datas = FCMessageController.queryAllByTimeAsc(action, targetid, seflId, 0L);
        } else if (action.equals("6")) {
            datas = FCMessageController.queryAllByTimeAsc(action, targetid, seflId, 0L);
        } else if (action.equals("8")) {
            datas = FCMessageController.queryAllByTimeAsc(action, targetid, seflId, 0L);
        } else if (action.equals("7")) {
            datas = FCMessageController.queryAllByTimeAsc(action, targetid, seflId, 0L);
        }
        // Clears mention entries left from an earlier load, since onSendMsg attaches whatever
        // getAtUserInfos holds to the next text message.
        if (editorView.getAtUserInfos() != null && editorView.getAtUserInfos().size() > 0) {
            editorView.getAtUserInfos().clear();
        }
        SDLog.e("Query dbMsg Count:" + (datas.size() != 0 ? datas.size() : 0));
        // A new adapter is created on every load, and the scroll and touch listeners are set again
        // on each call.
        chatAdapters = new ChatAdapters(this, datas, this);
        sundayRecyclerView.setOnScrollListenerExtension(onScrollListenerExtension);
        sundayRecyclerView.setOnTouchListener(onTouchListener);
        LinearLayoutManager layoutManager = (LinearLayoutManager) sundayRecyclerView.getLayoutManager();
        sundayRecyclerView.setAdapter(chatAdapters);
        ChatHelpter.getGroupMember(action, targetid, this);
        scrollToBottom();
        // The server history is requested with the current time and merged into the list.
        FriendRequesManager.getHistoryMsgFromServer(targetid, PrefUtils.getUserId(this), action, TimeHelper.getTime24ForHistortory(), PrefUtils.getCookie(this), new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                excuteHistoryMsgMsg(s);
            }


        });

        if (datas.size() == 0) {
            Log.e("CHATACVITY", "meiyoushuju");
        }
        Log.e("CHATACVITY", "datas" + datas.size());
    }

    private SundayRecyclerView.OnScrollListenerExtension onScrollListenerExtension = new SundayRecyclerView.OnScrollListenerExtension() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    /**
     * Any touch on the message list hides the soft keyboard, the plugin panel and the emoji popup.
     * Returning false leaves the event unconsumed, so the RecyclerView still scrolls.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideSoftKeyboard(); // 隐藏软键盘
            editorView.hidePluginView();
            if (emojiPopup != null && emojiPopup.isShowing()) {
                emojiPopup.dismiss();
            }
            SDLog.e("ChatActivity SundayRecyclerView is onTouched ");

            return false;
        }
    };

    private TitleWindow.OnItemOnClickListener clickListener = new TitleWindow.OnItemOnClickListener() {
        @Override
        public void OnItemClick(ActionItem item, int position) {
        }
    };

    /**
     * Measures the keyboard on each layout pass of the input as the root view height minus the
     * bottom of the visible window frame. A 1920 px root with a visible bottom at 1200 gives 720
     * px. The value is only logged; onKeyboardChange drives the UI.
     */
    public void addEditListener() {
        editorView.getmChatEdit().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        ChatActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int screenHeight = ChatActivity.this.getWindow().getDecorView()
                                .getRootView()
                                .getHeight();
                        int heightDifference = screenHeight - r.bottom;
                        Log.e("Keyboard Size", "Size: " + heightDifference);
                    }
                });
    }

    /**
     * Acts only when errCode is "0000" and at least one message came back; any other reply leaves
     * the list unchanged.
     */
    public void excuteHistoryMsgMsg(String stringContent) {
        ResponseHistoryMsg msg = GsonUtils.parseJson(stringContent, ResponseHistoryMsg.class);
        if (msg.getErrCode().equals("0000") && msg.getMessages() != null && msg.getMessages().size() > 0) {

            List<FCMessage> locaServerMsg = new ArrayList<>();

            // Each server record goes through PushManager.historMsgToFCMessage with false; the
            // resulting local list only feeds the count log.
            for (int i = 0; i < msg.getMessages().size(); i++) {
                locaServerMsg.add(PushManager.getInstance(ChatActivity.this).historMsgToFCMessage(msg.getMessages().get(i), false));
            }
            SDLog.e("Server MsgCount:" + locaServerMsg.size());
            // Stored by key, so the list is read again: the server's messages in time order, once.
            datas.clear();
            datas.addAll(FCMessageController.queryAllByTimeAsc(action, targetid, seflId, 0L));
            chatAdapters.notifyDataSetChanged();
            scrollToBottom();
        }

    }

    private void initGroupMember() {
    }

    /**
     * Jumps to the last adapter row when datas is non-empty; 10 messages move to position 9. The
     * layout manager is cast to GridLayoutManager, and the last visible position is computed only
     * for the log.
     */
    private void scrollToBottom() {
        if (datas.size() > 0) {
            int postion = chatAdapters.getData().size() - 1;
            int lastVisibleItemPosition = ((GridLayoutManager) sundayRecyclerView.getLayoutManager())
                    .findLastVisibleItemPosition();
            SDLog.e("MoveToPositon : +  " + postion + " lastPositon: " + lastVisibleItemPosition);
            sundayRecyclerView.moveToPosition(chatAdapters.getData().size() - 1);
        }
    }

    private void scrollToBottoms() {
        if (datas.size() > 0) {
        }
    }

    /**
     * Adds both observers each time the screen resumes; they are removed only in onDestroy. The
     * static ChatSetActivity listener is set here, so a delete reported from there empties this
     * adapter's list and redraws it.
     */
    @Override
    protected void onResume() {
        PushManager.getInstance(this).addObserser(observer);
        MsgStatusObserVerManager.getSystemObserVerManager().addMsgStatusObserver(msgStatusObserver);
        ChatSetActivity.setoNlister(new ChatSetActivity.OnDeleteListener() {
            @Override
            public void onDelteListener() {
                SDLog.e(" Chat Activity 删除成功");
                if (chatAdapters.getData() != null) {
                    chatAdapters.getData().clear();
                    chatAdapters.notifyDataSetChanged();
                }

            }
        });
        SDLog.e("ChatActivity is OnResume");
        super.onResume();
    }

    public void checkUserid(String self, String friendid) {
        if (self == null || friendid == null) {
            Log.e("user", "userid is null");
        }
    }

    private final String tag = "CHATACVITY";


    public void test() {
    }

    /**
     * Trimmed non-empty text updates the loaded conversation's draft, or stores a new draft
     * conversation when none was found. Empty text blanks the stored draft, but only when a
     * conversation exists. Image requests are then paused and the conversation's messages are
     * marked read.
     */
    @Override
    protected void onPause() {
        SDLog.e(" Onpause Drag msg is null");
        String mgs = editorView.getmChatEdit().getText().toString().trim();
        if (!TextUtils.isEmpty(mgs)) {
            SDLog.e(" Onpause Drag msg is not null");
            // Errors while saving the draft are swallowed, so a failed write leaves no trace
            // beyond the log lines already printed.
            try {
                Log.e("CHATACVITY", "Drag msg is null" + mgs);
                if (hasConversation) {
                    fcConversation.setDraftMsg(mgs);
                    FCConversationController.addOrUpdate(fcConversation);
                } else {
                    Log.d("CHATACVITY", "noConversation");
                    // This local variable shadows the field, so fcConversation and hasConversation
                    // stay unchanged after the draft conversation is stored.
                    FCConversation fcConversation = FCConversation.createDrafConversation(action, targetid, targetName, mgs);
                    FCConversationController.addOrUpdate(fcConversation);
                }
            } catch (Exception e) {

            }
        } else {
            SDLog.e(" Onpause Drag msg is   null");
            if (hasConversation) {
                SDLog.e("updata start");
                // Both the in-memory conversation and the stored row are blanked; the update's row
                // count is only logged.
                fcConversation.setDraftMsg("");
                int result = FCConversationController.updataConversationDragMsgNull(action, targetid);
                SDLog.e("update fconversationmsg " + result);
                SDLog.e("updata success");
            }
        }


        Glide.with(this).pauseRequests();
        SDLog.e("ChatActivity is OnPause");
        Log.d("CHATACVITY", "ChatActivity is OnPause");
        // Marks the messages for this action and target as read for seflId on every pause, whether
        // or not anything new arrived.
        FCMessageController.markAsRead(action, targetid, seflId);
        super.onPause();
    }

    /**
     * Builds a type 1 message from the editor text, already marked read and sent, and attaches the
     * current mention list. Long.parseLong throws NumberFormatException if TimeHelper.getTime24
     * returns anything but digits. The list is not touched here; onSendMessgeUpdate appends
     * messages addressed to targetid.
     */
    @Override
    public void onSendMsg(CharSequence content) {
        if (content != null) {
            FCMessage messge = new FCMessage();
            messge.setFromid(seflId);
            messge.setFromHome(myHomeid);
            messge.setToid(targetid);
            messge.setContent(String.valueOf(content));
            messge.setTime(Long.parseLong(TimeHelper.getTime24()));
            messge.setType(1);
            messge.setStatus(FCMessage.FCStatus.ing);
            messge.setAction(action);
            messge.setKey(UUIDUtils.generate());
            messge.setToName(targetName);
            // fullname is not declared in this class; it is inherited from BaseActivity.
            messge.setFromName(fullname);
            messge.setHomeName(familyName);
            messge.setGroupName(targetName);
            messge.setFromHome(myHomeid);
            messge.setRead(true);
            messge.setSend(true);
            messge.setAtUserInfo(editorView.getAtUserInfos());

            // time1 and the values in the following log calls feed only the logs.
            String time1 = TimeHelper.getTimeRule2(TimeHelper.getTime24());
            SDLog.e("Time1：" + time1);
            Log.e("Times:", "times" + FileUtils.getAudioDir());
            Log.e("CHATACVITY", "SelfID; " + seflId + "targetId  " + targetid + "   action  " + action + "  Times:  " + Long.parseLong(TimeHelper.getHeadTimes()) + "message:" + messge.toString());
            PushManager.getInstance(this).sendFCMessage(messge);
        }
    }


    /**
     * Finds the row whose key matches the report and sets its status. An unknown key gives -1 and
     * returns early. notifyItemChanged redraws that one row rather than the whole list.
     */
    private void onMessageStatusChange(AttachmentProgress progress) {
        SDLog.e("chatactvity :" + progress.toString());
        int index = getItemIndex(progress.getKey());
        if (index < 0 || index >= chatAdapters.getData().size()) {
            return;
        }
        FCMessage msg = chatAdapters.getData().get(index);
        msg.setStatus(progress.getStatus());
        chatAdapters.notifyItemChanged(index);
    }


    private void onAttachmentProgressChange() {

    }

    /**
     * Linear scan by key where the first match wins. TextUtils.equals treats two nulls as equal,
     * so a null key matches the first message whose key is also null.
     */
    private int getItemIndex(String key) {
        for (int i = 0; i < chatAdapters.getData().size(); i++) {
            FCMessage msg = chatAdapters.getData().get(i);
            if (TextUtils.equals(msg.getKey(), key)) {
                return i;
            }
        }
        return -1;
    }


    public void testGlide() {
        Glide.with(this).load(new File(Environment.getExternalStorageDirectory() + File.separator + "one.jpg")).into(new ImageView(this));
        File file = Glide.getPhotoCacheDir(this, "haha.jpg");
        Glide.with(this).load(file).into(new ImageView(this));
        Glide.with(this).load("uri").into(new ImageView(this));
    }

    @Override
    public void onFinished(File audioFile, int duration) {
        PrefUtils.getString(this, "COOKIE", "");

    }

    private void postEvent(FTServiceEvent tpEvent) {
        HermesEventBus.getDefault().post(tpEvent);
    }

    @Override
    public void onSendEmo(String content) {
        SDLog.e("SDLong is: emojiView dissmiss");
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
    }

    /**
     * Dispatches the editor's plugin buttons: images, videos, location and card each start their
     * own picker, and any other plugin type does nothing.
     */
    @Override
    public void onPluginClick(PluginBean.PluginType pluginType) {
        if (pluginType == PluginBean.PluginType.Images) {
            sendImage();
        } else if (pluginType == PluginBean.PluginType.Videos) {
            sendVideo();
        } else if (pluginType == PluginBean.PluginType.Location) {
            sendLocation();
        } else if (pluginType == PluginBean.PluginType.Card) {
            sendSelfCar();
        }
    }


    /**
     * Passes the hold-to-talk touch to the recorder view; when recording completes, its callback
     * hands the file path and length to sendAudioMessage.
     */
    @Override
    public void onPressToTouchListenere(View v, MotionEvent motionevent) {
        recorder_view.onPressToSpeakBtnTouch(v, motionevent, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
            @Override
            public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                sendAudioMessage(voiceFilePath, voiceTimeLength);
            }
        });
    }

    /**
     * Opens GroupMemberActivity only for actions "3", "6" and "7". The pick comes back in
     * onActivityResult with result code 111111 and is turned into a mention through
     * setEditContent.
     */
    @Override
    public void onEditContentQqualAt() {
        if ("3".equals(action) || "6".equals(action) || "7".equals(action)) {
            Intent intent = new Intent(this, GroupMemberActivity.class);
            intent.putExtra("action", action);
            intent.putExtra("put_group_id", targetid);
            startActivityForResult(intent, 456);
        }
    }

    /**
     * Only the emoji popup is closed here; the plugin panel is hidden by onKeyboardChange when the
     * keyboard opens.
     */
    @Override
    public void onChatEditOnTouchListener() {
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
    }

    /**
     * Moves the recording into the mp3 folder as <currentTimeMillis>.mp3 and sends a type 3
     * message whose content is the AudioBean JSON, holding the new path and the length as a
     * string. A missing file only logs. The length is also stored under the preference key
     * "duration".
     */
    private void sendAudioMessage(String voiceFilePath, int voiceTimeLength) {
        Log.e("ChatAudi:", "FilePath" + voiceFilePath + "duration:   " + voiceTimeLength);
        File file = new File(voiceFilePath);
        if (!file.exists()) {
            Log.e("CHATACVITY", "Audio Messge is null");
        } else {
            File newFile = new File(FileUtils.getNewMp3url(), System.currentTimeMillis() + ".mp3");
            file.renameTo(newFile);
            AudioBean aubean = new AudioBean();
            aubean.setAudioLocalUrl(newFile.getAbsolutePath());
            aubean.setAudioLength(String.valueOf(voiceTimeLength));
            PrefUtils.setInt(this, "duration", voiceTimeLength);
            FCMessage fcMessage = new FCMessage();
            fcMessage.set_id(UUIDUtils.generate());
            fcMessage.setFromid(seflId);
            fcMessage.setToid(targetid);
            fcMessage.setFromHome(myHomeid);
            fcMessage.setContent(GsonUtils.parseBean(aubean));
            fcMessage.setTime(Long.parseLong(TimeHelper.getTime24()));
            fcMessage.setType(3);
            fcMessage.setStatus(FCMessage.FCStatus.ing);
            fcMessage.setAction(action);
            fcMessage.setKey(UUIDUtils.generate());
            fcMessage.setToName(targetName);
            fcMessage.setSend(true);
            fcMessage.setFromName(fullname);
            fcMessage.setHomeName(familyName);
            fcMessage.setGroupName(targetName);
            PushManager.getInstance(this).sendFCMessage(fcMessage);
            scrollToBottom();
        }
    }

    /**
     * Opens the map picker with request code 1000; onActivityResult passes its reply to
     * sendLogCations.
     */
    private void sendLocation() {

        startActivityForResult(new Intent(this, BaiduMapActivity.class), 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Request code 222; only a RESULT_OK reply reaches handleVideo.
     */
    private void sendVideo() {
        startActivityForResult(new Intent(this, RecorderActivity.class), 222);
    }

    /**
     * Request code for the image picker; onActivityResult requires it together with
     * ImagePicker.RESULT_CODE_ITEMS.
     */
    private int IMAGE_PICKER = 111;

    private void sendImage() {
        Intent mIntent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(mIntent, IMAGE_PICKER);
    }


    /**
     * Request code checked in onActivityResult, where a reply without a data Uri shows a toast.
     */
    public static final int PHOTO_REQUEST_GALLERY = 123;

    /**
     * The request-code switch covers gallery and location. The later checks go by result code:
     * RESULT_OK with 222 for video, 555 for a card contact, 111111 for a member to mention, and
     * ImagePicker.RESULT_CODE_ITEMS with IMAGE_PICKER for images. The 555 and 111111 checks do not
     * look at the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adds the push observer again after every picker reply, on top of the registration in
        // onResume.
        PushManager.getInstance(this).addObserser(observer);
        switch (requestCode) {
            case PHOTO_REQUEST_GALLERY:
                if (data.getData() == null) {
                    MyToast.show(this, "发送图片失败");
                }
                break;
            case 1000:
                sendLogCations(data);
                break;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 222) {
                Log.e(tag, "Result Chatactivity datas");
                handleVideo(data);
            }
        } else if (resultCode == 555) {
            // A card pick returns a ContactBean under "contact". Null shows the send_fail toast;
            // otherwise sendSelfCarForResult builds the card message.
            ContactBean bean = (ContactBean) data.getSerializableExtra("contact");
            if (bean == null) {
                Toast.makeText(this, R.string.send_fail, Toast.LENGTH_SHORT).show();
            } else {
                sendSelfCarForResult(bean);
            }
        }
        // The member picked in GroupMemberActivity arrives under "put_userid" and becomes an
        // ATUserInfo built from its user id, name and add date, which is then inserted as mention
        // text.
        if (resultCode != 0 && resultCode == 111111) {
            ContactBean contactBean = (ContactBean) data.getSerializableExtra("put_userid");
            SDLog.e("ChatActivity   GrouMember Activy" + contactBean.toString());
            ATUserInfo atUserInfo = ATUserInfo.create(String.valueOf(contactBean.getUserid()), contactBean.getNames(), contactBean.getAdddate());
            setEditContent(atUserInfo);
        }

        // result code of the image picker
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // Each picked path is compressed and sent on its own, so picking three images sends
            // three messages. A reply with the items code but another request code, or with null
            // data, shows a toast instead.
            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (ImageItem imageItems : images) {
                    sendImgFile(imageItems.path);
                }
            } else {
                Toast.makeText(ChatActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compresses the image into the image folder with Luban. Only onSuccess continues, passing the
     * compressed file's path to handleImg.
     */
    public void sendImgFile(String url) {
        String ext = FileUtils.getExtensionName(url);
        ImageUtils.getWritePath(ext);
        ImageUtils.isRotate(new File(url));
        Luban.compress(new File(url), new File(FileUtils.getImgDir()))
                .setMaxSize(200)                // limit the final image size（unit：Kb）
                .setMaxWidth(1920)             // limit image width
                .setMaxHeight(1080)           // limit image Height
                .setCompressFormat(Bitmap.CompressFormat.JPEG)   // set the format of compress images
                .putGear(4)      // set the compress mode
                .launch(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        SDLog.e("ChatActivity sendImage Cache" + file.getAbsolutePath());
                        handleImg(file.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Sends a type 6 message whose content is a JSON object with the contact's userid, headimg and
     * name keys. A null contact shows a toast and sends nothing.
     */
    public void sendSelfCarForResult(ContactBean contactBean) {
        if (contactBean == null) {
            Toast.makeText(this, "发送失败", Toast.LENGTH_LONG).show();
        } else {
            Map<String, String> cards = new HashMap<String, String>();
            cards.put("userid", String.valueOf(contactBean.getUserid()));
            cards.put("headimg", contactBean.getHeadimgUrl());
            cards.put("name", contactBean.getNames());
            FCMessage fcMessage = new FCMessage();
            fcMessage.set_id(UUIDUtils.generate());
            fcMessage.setFromid(seflId);
            fcMessage.setToid(targetid);
            fcMessage.setFromHome(myHomeid);
            fcMessage.setContent(String.valueOf(GsonUtils.parseBean(cards)));
            fcMessage.setTime(Long.parseLong(TimeHelper.getTime24()));
            fcMessage.setType(6);
            fcMessage.setStatus(FCMessage.FCStatus.ing);
            fcMessage.setAction(action);
            fcMessage.setKey(UUIDUtils.generate());
            fcMessage.setToName(targetName);
            fcMessage.setFromName(fullname);
            fcMessage.setHomeName(familyName);
            fcMessage.setGroupName(targetName);
            fcMessage.setSend(true);
            PushManager.getInstance(this).sendFCMessage(fcMessage);
        }
    }

    /**
     * Turns the recorder reply into a video message, where the "uri" extra is the file path and
     * "time" is the duration text. A null intent shows a toast, and a null path only logs.
     */
    private void handleVideo(Intent data) {
        if (data == null) {
            MyToast.show(this, "发送失败");
        } else {
            String url = data.getStringExtra("uri");
            String time = data.getStringExtra("time");
            if (url == null) {
                Log.e("CHATACVITY", "Result is null");
            } else {
                // The thumbnail may be null for unreadable files. If saving it fails, the video is
                // not sent and the send is shown as failed.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MICRO_KIND);
                String pat = BitmapUtils.save(this, bitmap, FileUtils.getVideoThumbDir(), Bitmap.CompressFormat.PNG, 100);
                FormatUtils.sizeFormatNum2String(url);
                SDLog.e("ChatActivity is file: " + new File(url).length() + "ReadlySize: " + FormatUtils.getTimes(time) + " finallySize: " + FormatUtils.getFileSize(new File(url)));
                VideoBean video = new VideoBean();
                // The VideoBean holds the duration from FormatUtils.getTimes, the saved thumbnail
                // path, the local video path and the size from getFileSizes.
                if (pat != null) {
                    video.setVideoLength(FormatUtils.getTimes(time));
                    video.setImgUrl(pat);
                    video.setVideoUrl(url);
                    video.setSize(FormatUtils.getFileSizes(new File(url)));
                    sendVideoMessage(video);
                } else {
                    MyToast.show(this, "发送失败");
                }
            }
        }
    }

    /**
     * Sends a type 4 message whose content is the VideoBean JSON, then scrolls to the bottom.
     */
    private void sendVideoMessage(VideoBean data) {
        FCMessage fcMessage = new FCMessage();
        fcMessage.set_id(UUIDUtils.generate());
        fcMessage.setFromid(seflId);
        fcMessage.setToid(targetid);
        fcMessage.setFromHome(myHomeid);
        fcMessage.setContent(String.valueOf(GsonUtils.parseBean(data)));
        fcMessage.setTime(Long.parseLong(TimeHelper.getTime24()));
        fcMessage.setType(4);
        fcMessage.setStatus(FCMessage.FCStatus.ing);
        fcMessage.setAction(action);
        fcMessage.setKey(UUIDUtils.generate());
        fcMessage.setToName(targetName);
        fcMessage.setFromName(fullname);
        fcMessage.setSend(true);
        fcMessage.setHomeName(familyName);
        fcMessage.setGroupName(targetName);
        PushManager.getInstance(ChatActivity.this).sendFCMessage(fcMessage);
        scrollToBottom();
    }

    /**
     * Moves the cursor to the end of the input; empty text is skipped.
     */
    public void setEditTextSelection() {
        if (editorView.getmChatEdit().getText().length() > 0) {
            editorView.getmChatEdit().setSelection(editorView.getmChatEdit().getText().length());
        }
    }

    /**
     * LAT and LOT default to 1.1 when missing, so only an explicit 0 fails the check. A valid pair
     * becomes a type 5 message whose content is the Location JSON, with ADS as title and DADS as
     * subtitle. A null intent does nothing.
     */
    private void sendLogCations(Intent data) {
        if (data != null) {
            double la = data.getDoubleExtra("LAT", 1.1);
            double ti = data.getDoubleExtra("LOT", 1.1);
            String des = data.getStringExtra("ADS");
            String address = data.getStringExtra("DADS");
            if (la != 0 && ti != 0) {
                Location cation = new Location();
                cation.setLongitude(ti);
                cation.setLatitude(la);
                cation.setTitle(des);
                cation.setSubtitle(address);
                Log.e("CHATACVITY", "Locatiion：" + cation.toString());
                FCMessage fcMessage = new FCMessage();
                fcMessage.set_id(UUIDUtils.generate());
                fcMessage.setFromid(seflId);
                fcMessage.setToid(targetid);
                fcMessage.setFromHome(myHomeid);
                fcMessage.setContent(String.valueOf(new Gson().toJson(cation)));
                fcMessage.setTime(Long.parseLong(TimeHelper.getTime24()));
                fcMessage.setType(5);
                fcMessage.setStatus(FCMessage.FCStatus.ing);
                fcMessage.setAction(action);
                fcMessage.setToName(targetName);
                fcMessage.setSend(true);
                fcMessage.setKey(UUIDUtils.generate());
                fcMessage.setFromName(fullname);
                fcMessage.setHomeName(familyName);
                fcMessage.setGroupName(targetName);
                PushManager.getInstance(ChatActivity.this).sendFCMessage(fcMessage);
                scrollToBottom();
            } else {
                Log.e("CHATACVITY", "LOng or Lot is null");
            }
        }
    }

    /**
     * Closes the emoji popup whenever the screen stops, so it is not left showing over a hidden
     * activity.
     */
    @Override
    protected void onStop() {
        if (emojiPopup != null) {
            emojiPopup.dismiss();
        }
        super.onStop();
    }

    /**
     * Sends a type 2 message whose content is the compressed image's local path. An empty path
     * only logs, and any exception while building or sending is swallowed.
     */
    private void handleImg(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.e("CHATACVITY", "Url is null");
        } else {
            try {
                FCMessage fcMessage = new FCMessage();
                fcMessage.set_id(UUIDUtils.generate());
                fcMessage.setFromid(seflId);
                fcMessage.setToid(targetid);
                fcMessage.setFromHome(myHomeid);
                fcMessage.setContent(String.valueOf(url));
                fcMessage.setTime(Long.parseLong(TimeHelper.getTime24()));
                fcMessage.setType(2);
                fcMessage.setToName(targetName);
                fcMessage.setStatus(FCMessage.FCStatus.ing);
                fcMessage.setAction(action);
                fcMessage.setKey(UUIDUtils.generate());
                fcMessage.setSend(true);
                fcMessage.setFromName(fullname);
                fcMessage.setHomeName(familyName);
                fcMessage.setGroupName(targetName);
                PushManager.getInstance(ChatActivity.this).sendFCMessage(fcMessage);
                scrollToBottom();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Duration 1 is Toast.LENGTH_LONG. InvaliedActivity opens with result_code "card" under
     * request code 666; a reply with result code 555 is read in onActivityResult as a card
     * contact.
     */
    private void sendSelfCar() {
        Toast.makeText(this, "亲,稍后再试哦!", 1).show();
        Intent intent = new Intent(this, InvaliedActivity.class);
        intent.putExtra("result_code", "card");
        startActivityForResult(intent, 666);
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column of the first row; a
     * null column value logs and returns null.
     */
    private String queryUri(Uri data) {
        String result = null;
        // Get the Uri of the selected file
        Uri uri = data;
        // Get the path
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String filePath = cursor.getString(columnIndex);
        if (filePath == null) {
            Log.e("CHATACVITY", "Query uri is null  Please check it");
        } else {
            result = filePath;
        }
        return result;
    }


    /**
     * Compares the contactId of the activity's current intent with targetid. On a match the new
     * intent is set and receivedData reloads; otherwise this screen finishes and the new intent
     * starts a fresh activity. A missing contactId does nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("CHATACVITY", "ONNEWINTENT");
        String id = getIntent().getStringExtra("contactId");
        Log.e("CHATACVITY", "onNewIntent " + id + "old targerdid" + targetid);
        if (id != null) {
            if (targetid.equals(id)) {
                setIntent(intent);
                receivedData(intent);
                super.onNewIntent(intent);
            } else {
                Log.e("CHATACVITY", "New intent is OnDestroy");
                finish();
                startActivity(intent);
            }
        }
    }

    private void receviedMessage(FCMessage messages) {
        SDLog.i("SelfMessage Received" + messages.toString());
        PushObserable.getInstance().notifyChangeObserver(messages, true);
    }

    /**
     * Removes both observers added in onResume, unregisters from HermesEventBus and unbinds the
     * views, which sets the bound fields back to null; nothing may touch them after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PushManager.getInstance(this).deleteObserser(observer);
        MsgStatusObserVerManager.getSystemObserVerManager().deleteMsgStatusObserver(msgStatusObserver);
        HermesEventBus.getDefault().unregister(this);
        Log.e("CHATACVITY", "ChatActivity is onDestroy");
        ButterKnife.unbind(this);
    }

    /**
     * Back closes one layer per press in this order: emoji popup, plugin panel, emoji panel, and
     * only then the screen.
     */
    @Override
    public void onBackPressed() {
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        } else if (editorView.getPluginView().getVisibility() == View.VISIBLE) {
            editorView.getPluginView().setVisibility(View.GONE);
        } else if (editorView.getEmoView().getVisibility() == View.VISIBLE) {
            editorView.getEmoView().setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The back icon closes the screen; the right icon opens ChatSetActivity with the action and
     * with the target id as put_userid. Other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.img_common_back:
                finish();
                break;

            case R.id.imgRightLInfo:
                //跳转到设置界面
                intent.putExtra("action", action);
                intent.putExtra("put_userid", targetid);
                intent.setClass(this, ChatSetActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens the sender's profile; a message with an empty sender id does nothing.
     */
    @Override
    public void onAvatorClickListener(FCMessage message, int position) {
        if (message == null || message == null) {
            return;
        }
        SDLog.e("ChatActivity ChatAvator onClickListener sdfsdf " + message.toString());
        if (!TextUtils.isEmpty(message.getFromid())) {
            ActivityFriendInfo.jumpToActivityFriendInfo(this, message.getFromid());
        }
        SDLog.e("ChatActivity ChatAvator onclick is over");
    }

    /**
     * Long-pressing an avatar in a message of action "3", "6" or "7" adds its sender as a mention
     * and replaces the input text with the mention string, cursor at the end. Other actions leave
     * the input alone.
     */
    @Override
    public void onVatorLongClickListener(FCMessage content, int positon) {
        SDLog.e("ChatAvator onLongClickListener  content " + content.toString());
        if (content == null) {
            SDLog.e("OnVattorLongClickListener is is null null");
        }
        ATUserInfo atUserInfo = null;
        if ("3".equals(content.getAction()) || "7".equals(content.getAction()) || "6".equals(content.getAction())) {
            atUserInfo = ATUserInfo.create(content.getFromid(), content.getFromName(), content.getHomeName());
            editorView.addAtuserInfo(atUserInfo);
            editorView.getmChatEdit().setText(getATConent(atUserInfo));
            editorView.getmChatEdit().setSelection(editorView.getmChatEdit().getText().length());
        } else if ("6".equals(action)) {
        }
        SDLog.e("Onavator is finished");
    }

    /**
     * Adds the mention and replaces, rather than appends to, the current input text; null is
     * ignored.
     */
    public void setEditContent(ATUserInfo atUserInfo) {
        if (atUserInfo != null) {
            editorView.addAtuserInfo(atUserInfo);
            editorView.getmChatEdit().setText(getATConent(atUserInfo));
            setEditTextSelection();
        }
    }

    private List<ATUserInfo> atUserInfoList = new ArrayList<>();

    public String getATConent(ATUserInfo atUserInfo) {
        String at = "";
        if (TextUtils.isEmpty(atUserInfo.getHomename())) {
            at = "@" + atUserInfo.getUserName() + " ";
        } else {
            String atContent = atUserInfo.getHomename() + ":" + atUserInfo.getUserName();
            at = "@" + atContent + " ";
        }
        return at;
    }


    /**
     * Logs the message, swallowing any logging error, then opens the action dialog for it.
     */
    @Override
    public void onContentLongClickListener(FCMessage collection, int position) {
        try {
            SDLog.e("collect message" + collection.toString());
        } catch (Exception e) {

        }
        self(collection);
    }

    public void setRecyclerViewHeight(int height) {
    }

    /**
     * Lists the actions ChatContants offers for the message's type. A tap runs delete, copy,
     * forward or collect on the message, and every tap dismisses the dialog. The local datas
     * shadows the message-list field.
     */
    public void self(final FCMessage collection) {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_collect, null);

        final CustomeDialogs dialog = new CustomeDialogs(ChatActivity.this, view, R.style.dialog);

        ListView listView = (ListView) dialog.findViewById(R.id.chatFunctions);
        final List<ChatShowFunction> datas = ChatContants.getTxtAdapterData(collection.getType());
        listView.setAdapter(new ChatShowFunctionAdapter(ChatActivity.this, datas));
        dialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (datas.get(position).getFunction() == ChatShowFunction.ShowFunction.DELETE) {
                    delteMsg(collection);

                } else if (datas.get(position).getFunction() == ChatShowFunction.ShowFunction.COPY) {
                    copy(collection);
                } else if (datas.get(position).getFunction() == ChatShowFunction.ShowFunction.TRANSIMIT) {
                    transMit(collection);
                } else if (datas.get(position).getFunction() == ChatShowFunction.ShowFunction.COLLECT) {
                    selfCollect(collection);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts TransmitActivity with the whole message under PUT_MSG; null only shows a toast.
     */
    public void transMit(FCMessage collection) {
        if (collection == null) {
            MyToast.show(ChatActivity.this, "转发失败!");
        } else {
            Intent intent = new Intent(ChatActivity.this, TransmitActivity.class);
            intent.putExtra(PUT_MSG, collection);
            startActivity(intent);
            MyToast.show(ChatActivity.this, "转发!");
        }
    }

    /**
     * Passes the raw content string to ChatHelpter.getSystemCoty. For image, audio, video,
     * location and card messages built here, that string is JSON or a local path, not display
     * text.
     */
    public void copy(FCMessage conent) {
        ChatHelpter.getSystemCoty(this, conent.getContent());
    }

    /**
     * Deletes the stored row by key first. The adapter drops the message and the toast shows only
     * when at least one row was deleted.
     */
    public void delteMsg(FCMessage collection) {
        //删除数据库
        int delteCount = FCMessageController.getIntance().delteMsgByKey(collection);
        if (delteCount > 0) {
            MyToast.show(this, "删除成功");
            chatAdapters.delteMsg(collection);
        }
    }

    /**
     * Chooses what to send to the collect service by type. Sent video, image and audio messages
     * reread their stored row by key to use its server URL. Received ones use their content, and
     * received audio takes the first URL of its AudioMessage. Text and location use the content as
     * is. Other types, or a missing row or server URL, leave content null and nothing is
     * requested.
     */
    public void selfCollect(FCMessage message) {
        if (message != null) {
            String content = null;
            if (message.getType() == 4) {
                VideoBean videoBean = GsonUtils.parseJson(message.getContent(), VideoBean.class);
                if (MessageUtils.isSend(message, this)) {
                    FCMessage message1 = FCMessageController.getIntance().queryById(message.getKey());
                    if (message1 != null && message1.getServerUrl() != null) {
                        // The stored server URL joins the thumbnail and video addresses at the
                        // first comma: "a.png,b.mp4" gives imgUrl "a.png" and videoUrl "b.mp4".
                        String imgUrl = message1.getServerUrl().substring(0, message1.getServerUrl().indexOf(","));//图片地址
                        String videoUrl = message1.getServerUrl().substring(message1.getServerUrl().indexOf(",") + 1);//地址
                        VideoBean bean = GsonUtils.parseJson(message1.getContent(), VideoBean.class);
                        bean.setImgUrl(imgUrl);
                        bean.setVideoUrl(videoUrl);
                        content = GsonUtils.parseBean(bean);
                    } else {

                        SDLog.e("Collect failed");
                    }
                } else {
                    content = message.getContent();
                }


            } else if (message.getType() == 2) {
                if (MessageUtils.isSend(message, this)) {
                    FCMessage message1 = FCMessageController.getIntance().queryById(message.getKey());
                    if (message1 != null) {
                        if (message1.getServerUrl() != null) {
                            content = message1.getServerUrl();
                            SDLog.e("IMG Local message1.getSErverurl" + message1.toString());
                        } else {
                            SDLog.e("IMG Local message1.getSErverurl");
                        }
                    } else {
                        SDLog.e("Query lcoal url is failed ");
                    }
                } else {
                    content = message.getContent();
                }

            } else if (message.getType() == 1) {
                content = message.getContent();
            } else if (message.getType() == 3) {
                if (MessageUtils.isSend(message, this)) {
                    FCMessage message1 = FCMessageController.getIntance().queryById(message.getKey());
                    if (message1 != null) {
                        if (message1.getServerUrl() != null) {
                            content = message1.getServerUrl();
                            SDLog.e("IMG Local message1.getSErverurl" + message1.toString());
                        } else {
                            SDLog.e("IMG Local message1.getSErverurl");
                        }
                    } else {
                        SDLog.e("Query lcoal url is failed ");
                    }
                } else {
                    AudioMessage audioMessage = GsonUtils.parseJson(message.getContent(), AudioMessage.class);
                    content = audioMessage.getUrl().get(0);
                }

            } else if (message.getType() == 5) {
                content = message.getContent();
            }

            SDLog.e("Collect content" + content);

            if (content != null) {
                // userId, like fullname, is inherited from BaseActivity; the reply goes to
                // excuteResults.
                FriendRequesManager.collectContent(userId, content, message.getFromid(), String.valueOf(message.getType()), PrefUtils.getCookie(this), new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        excuteResults(s);
                    }
                });
            }
        } else {
            SDLog.e("collect msg is null,pleas checked It");
        }
    }

    /**
     * errCode "0000" shows the success toast and any other code shows the failure toast. A reply
     * that is not JSON, or lacks errCode, only prints the stack trace.
     */
    private void excuteResults(String response) {
        try {
            if (new JSONObject(response).getString("errCode").equals("0000")) {
                MyToast.show(this, "收藏成功!");
            } else {
                MyToast.show(this, "收藏失败!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the keyboard opens, the plugin panel is hidden and the list scrolls to the last
     * message; a closing keyboard changes nothing.
     */
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        SDLog.e("isShow:" + isShow + "keyboardHeight " + keyboardHeight + "pxTODB: " + UIHelper.px2dp(this, keyboardHeight));
        if (isShow) {

            if (editorView.getPluginView().getVisibility() == View.VISIBLE) {
                editorView.getPluginView().setVisibility(View.GONE);
            }
            scrollToBottom();
        }
    }
}
