/*
 * Chat input bar that inflates an editor layout and switches between typing, voice recording, an
 * emoji panel and a plugin panel. Typed text flows through two text watchers: the view itself
 * swaps the send and plus buttons, and an inner watcher passes each change to checkedContent,
 * which reports a typed "@". Clicks, touches and sends all go to one OnPluginListener, which
 * setOnPluginListener also hands to the PluginView. Callers must call setOnPluginListener and
 * initializeData before any button click, because onClick uses listener and methodManager without
 * null checks. Emoji insertion comes either from EmotView callbacks, as image spans, or from an
 * EmojiPopup built by setEmojiViewContent.
 */
package com.pritelix.im.widget.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pritelix.im.activity.R;
import com.pritelix.im.bean.ATUserInfo;
import com.pritelix.im.bean.PluginBean;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天编辑区域控件
 */
public class EditorView extends LinearLayout implements TextWatcher, View.OnClickListener, EmotView.OnEmoClickListener {
    private EmotView mChatEmoView;
    private ImageButton mChatPluginBtn;
    private ImageView mChatEmoBtn;
    private EmojiEditText mChatEdit;
    private Button mChatSendBtn;
    private ImageButton mChatAudioBtn;
    /**
     * Public so the host can set the recorder callback directly; nothing in this class reads it.
     */
    public EaseVoiceRecorderView.EaseVoiceRecorderCallback callbacks;
    private Button recordButton;
    private RelativeLayout rlContent;
    private PluginView mChatPluginView;
    private OnPluginListener listener;
    private Editable Editable;
    /**
     * Side length in pixels of emoji images inserted by onNormalEmoClick, set to 25dp at init.
     */
    private int mEmosize;
    private EmojiPopup emojiPopup;
    /**
     * Supplied through initializeData and used by onClick to hide the soft keyboard when a panel
     * opens.
     */
    private InputMethodManager methodManager;   //管理软件界面显示状态的类
    /**
     * Users mentioned with "@" in the current draft; host code adds and removes entries, and the
     * list is recreated if it is ever null.
     */
    private List<ATUserInfo> atUserinfoLists = new ArrayList<>();
    public EditorView(Context context) {
        super(context);
        initaliseData();
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initaliseData();
    }

    @SuppressLint("NewApi")
    public EditorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initaliseData();
    }


    /**
     * Inflates the panel layout into this view, so the findViewById lookups below find its
     * children; the layout must hold every id used here or the casts and listener calls fail.
     */
    private void initaliseData() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_chat_editor_pannel, this);
        recordButton = (Button) findViewById(R.id.audioSendBtn);
        mChatAudioBtn = (ImageButton) findViewById(R.id.mChatAudioBtn);
        mChatAudioBtn.setOnClickListener(this);
        mChatEdit = (EmojiEditText) findViewById(R.id.mChatEdt);
        //给文本输入控件添加内容监听
        mChatEdit.addTextChangedListener(this);
        mChatEmoBtn = (ImageView) findViewById(R.id.mChatEmoBtn);
        mChatPluginBtn = (ImageButton) findViewById(R.id.mChatPluginBtn);
        mChatPluginBtn.setOnClickListener(this);

        mChatSendBtn = (Button) findViewById(R.id.mChatSendBtn);
        mChatSendBtn.setOnClickListener(this);
        mChatEmoView = (EmotView) findViewById(R.id.mChatEmoView);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        mChatEmoView.initializeListener(this);
        mChatPluginView = (PluginView) findViewById(R.id.mChatPluginView);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.editViewGroup);

        // Converts 25dp to pixels, e.g. density 3.0 gives mEmosize 75.
        float density = getResources().getDisplayMetrics().density;
        mEmosize = (int) (density * 25);
        initFoursChangeListener();
    }

    public ImageView getEmojiButton(){
        return mChatEmoBtn;
    }
    /**
     * A null root leaves emojiPopup unchanged, so getEmojiPopup returns null until a valid root is
     * passed. The popup is built against mChatEdit, so emoji chosen in it are entered into the
     * chat field; the listeners here only log or do nothing.
     */
    public void setEmojiViewContent(ViewGroup viewContent){
        if(viewContent == null){
            return;
        }
            emojiPopup = EmojiPopup.Builder.fromRootView(viewContent)
            .setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
                @Override
                public void onEmojiBackspaceClick(final View v) {
                    Log.d("main", "Clicked on Backspace");
                }
            })
            .setOnEmojiClickListener(new OnEmojiClickListener() {
                @Override
                public void onEmojiClick(com.vanniktech.emoji.EmojiImageView view, final Emoji emoji) {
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
                public void onKeyboardOpen(final int keyBoardHeight) {
                    Log.d("main", "Opened soft keyboard");
                }
            })
            .setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                @Override
                public void onEmojiPopupDismiss() {
                }
            })
            .setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                @Override
                public void onKeyboardClose() {
                    Log.d("main", "Closed soft keyboard");
                }
            })
            .build(mChatEdit);
    }

    public EmojiPopup getEmojiPopup(){
        return emojiPopup;
    }
    public PluginView getPluginView() {
        return mChatPluginView;
    }

    /**
     * Sets up the touch, focus and text listeners on the record button and the edit field; called
     * once at the end of initaliseData, after those views are found.
     */
    private void initFoursChangeListener() {
        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    listener.onPressToTouchListenere(v, event);
                }
                // Returning false leaves the touch unconsumed, so the button's own press handling
                // still runs after the listener sees the event.
                return false;
            }
        });
        mChatEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Second watcher beside the view itself; only onTextChanged is used, to feed each change
        // to checkedContent.
        mChatEdit.addTextChangedListener(new TextWatcher() {
            // 编辑框的内容发送改变之前的回调方法
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // 编辑框的内容正在发送改变的回调方法
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                checkedContent(s.toString(), start, before, count);
            }

            // 编辑框的内容改变以后,用户没有继续输入时 的回调方法
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 文本编辑区域监听
        mChatEdit.setOnTouchListener(new OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    listener.onChatEditOnTouchListener();
                }
                // Returns false so the edit field still takes focus and moves the cursor as
                // normal.
                return false;
            }
        });
    }

    /**
     * 获取@用户信息集合
     *
     * @return @用户信息集合
     */
    public List<ATUserInfo> getAtUserInfos(){
        // Lazily recreates the list if it is null, so callers always get a usable list.
        if (atUserinfoLists == null) {
            atUserinfoLists = new ArrayList<>();
        }
        return atUserinfoLists;
    }

    /**
     * 添加@用户信息
     *
     * @param info 要添加的@用户信息
     */
    public void addAtuserInfo(ATUserInfo info){
        // List.remove(Object) drops only the first entry equal to info; adding the same user twice
        // therefore needs two removals.
        if (atUserinfoLists != null) {
            atUserinfoLists.add(info);
        }
    }
    /**
     * 移除@用户信息
     *
     * @param info 要移除的@用户信息
     */
    public void removeAtUserInfo(ATUserInfo info){
        if (atUserinfoLists != null) {
            atUserinfoLists.remove(info);
        }
    }


    /**
     * 验证编辑框改变的新内容
     *
     * @param addContent 改变之后整个编辑框的内容
     * @param start      发送变化的开始位置
     * @param befor      被替换的原有字符数
     * @param count      新输入的字符数
     */
    public void checkedContent(String addContent, int start, int befor,
                               int count) {
        Log.e("Green", "TextChanged" + addContent.toString() + "ContentLength" + addContent.length());
        // Empty content, such as after send clears the field, takes the empty branch and reports
        // nothing.
        if (addContent.length() == 0) {

        } else {
            // 变化后的内容与输入的@相同
            if (addContent.substring(start, start + count).equals("@")) {
                Log.e("Green","AddContent is contains @");
                listener.onEditContentQqualAt();
            }

            // 发送改变后的内容等于@
            if (addContent.equals("@")) {
                Log.e("Green", "OnChencted name");

            }
            if (addContent.contains("@")) {

            }
        }
    }


    public EmojiEditText getmChatEdit() {
        return mChatEdit;
    }

    public EmotView getEmoView() {
        return mChatEmoView;
    }

    /**
     * 加号插件监听接口
     */
    public void setOnPluginListener(OnPluginListener listener) {
        // Forwarding to the plugin panel is also what fills its pager, since PluginView only
        // builds its entries and adapter in setOnCustomePluginListerner.
        this.listener = listener;
        mChatPluginView.setOnCustomePluginListerner(listener);
    }


    /**
     * Must be called before the audio or plus button is clicked, since onClick hides the keyboard
     * through this manager.
     */
    public void initializeData(InputMethodManager methodManager) {
        this.methodManager = methodManager;
    }

    @Override
    @TargetApi(3)
    public void onClick(View v) {
        // Each toggle branch calls listener.onSendEmo("") before changing any views.
        switch (v.getId()) {
            case R.id.mChatAudioBtn:
                listener.onSendEmo("");

                // Entering voice mode hides the keyboard and both panels, swaps the text area for
                // the hold-to-record button and changes the icon to a keyboard; pressing again
                // restores the text area and the audio icon.
                if (recordButton.getVisibility() == View.GONE) {
                    methodManager.hideSoftInputFromWindow(
                            mChatEdit.getWindowToken(), 0);
                    mChatEmoView.setVisibility(View.GONE);
                    mChatPluginView.setVisibility(View.GONE);
                    rlContent.setVisibility(View.GONE);
                    recordButton.setVisibility(View.VISIBLE);
                    mChatAudioBtn.setBackgroundResource(R.mipmap.ic_chat_editor_key);
                } else {
                    recordButton.setVisibility(View.GONE);
                    rlContent.setVisibility(View.VISIBLE);
                    mChatAudioBtn.setBackgroundResource(R.mipmap.ic_chat_editor_audio);
                }
                break;

            case R.id.mChatPluginBtn:
                listener.onSendEmo("");

                // Opening the plugin panel hides the keyboard and the emoji panel; closing it also
                // resets the emoji button image.
                if (mChatPluginView.getVisibility() == View.GONE) {
                    methodManager.hideSoftInputFromWindow(
                            mChatEdit.getWindowToken(), 0);
                    mChatEmoView.setVisibility(View.GONE);
                    mChatPluginView.setVisibility(View.VISIBLE);

                } else {
                    mChatPluginView.setVisibility(View.GONE);
                    mChatEmoBtn.setImageResource(R.mipmap.ic_cheat_emo);
                }
                break;
            case R.id.mChatSendBtn:
                if(mChatEdit.getText().toString() != null){
                    // Sends the raw, untrimmed text, then clears the field; the clear fires
                    // afterTextChanged, which brings the plus button back.
                    listener.onSendMsg(mChatEdit.getText().toString());
                    mChatEdit.setText(null);
                }
                break;
        }
    }


    public void setChatEditTextContent(String content) {
        mChatEdit.setText(content);
    }

    public String getChatEditContent() {
        // Unlike the send path, this returns the text trimmed of surrounding whitespace.
        return mChatEdit.getText().toString().trim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 有内容时显示发送按钮，否则显示加号按钮
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Typing "a" shows send and hides plus; deleting back to "" reverses this, so exactly one
        // of the two buttons is visible at any time.
        if (s.length() > 0) {
            mChatSendBtn.setVisibility(View.VISIBLE);
            mChatPluginBtn.setVisibility(View.GONE);
        } else {
            mChatPluginBtn.setVisibility(View.VISIBLE);
            mChatSendBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEmoAddMoreClick() {

    }


    @Override
    public void onNormalEmoClick(String emo, int res) {
        // Inserts the code "[emo]" at the cursor, drawn as the resource image over its whole
        // length. For emo "smile" with the cursor at 3, "[smile]" (7 chars) goes in at 3 and the
        // cursor moves to 10. A cursor at the end takes the append branch instead.
        Editable addContent = mChatEdit.getText();
        // 判断插入表情的位置
        int position = mChatEdit.getSelectionEnd();
        // 当前光标结束位置
        String insertEmo = "[" + emo + "]";
        SpannableStringBuilder ssb = new SpannableStringBuilder(
                "[" + emo + "]");
        Drawable drawable = getResources().getDrawable(res);
        // Fixes the image to mEmosize square so emoji line up with the text whatever the
        // drawable's own size.
        drawable.setBounds(0, 0, mEmosize, mEmosize);
        ImageSpan span = new ImageSpan(drawable);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the emoji out of its
        // image span.
        ssb.setSpan(span, 0, insertEmo.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (position < mChatEdit.length()) {
            addContent.insert(position, ssb);
        } else {
            addContent.append(ssb);
        }
        mChatEdit.setSelection(position + insertEmo.length());

    }

    @Override
    public void onDeleteButtonClick() {
        // Sends a down and up pair of DEL key events so the field deletes one character before the
        // cursor, as a hardware backspace would.
        mChatEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        mChatEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

    }

    /**
     * Callbacks for the host screen: sending text, typed "@", touches on the edit field and record
     * button, and plugin choices from PluginView.
     */
    public interface OnPluginListener {
        void onSendMsg(CharSequence msg);
        void onSendEmo(String id);
        void onEditContentQqualAt();
        void onChatEditOnTouchListener();
        void onPressToTouchListenere(View v, MotionEvent event);
        void onPluginClick(PluginBean.PluginType type);
    }
    /**
     * Hides the plugin panel only if it is showing; the emoji button image is left as it is.
     */
    public void hidePluginView() {
        if (getPluginView().getVisibility() == View.VISIBLE) {
            getPluginView().setVisibility(View.GONE);
        }
    }
}
