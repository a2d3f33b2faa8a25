/*
 * Sends outgoing chat messages that arrive in a start intent and handles chat events coming back
 * over HermesEventBus. Text-like messages go straight to sendMsgOver. Image, audio and video
 * messages are uploaded first; the server URLs are written into the stored message, and then
 * sendMsgOver passes the message to a PushManager call picked by its action code and posts the
 * returned string as an FTServiceEvent. Incoming events reach onEvent on the main thread: receipt
 * events are acknowledged first, and send results change the stored message status through
 * updateLocaoStatus. A connectivity receiver and the bus registration are set up in onCreate and
 * removed in onDestroy, and onStartCommand keeps the service in the foreground.
 */
package com.pritelix.im.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.pritelix.factorservice.FTServiceEvent;
import cn.pritelix.factorservice.FTServiceEventBuilder;
import cn.pritelix.factorservice.transaction.GroupMessage;

import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.apimodule.FileRequestManager;
import com.pritelix.im.audioconverter.AndroidAudioConverter;
import com.pritelix.im.audioconverter.module.AudioFormat;
import com.pritelix.im.audioconverter.module.IConvertCallback;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.bean.chat.AudioBean;
import com.pritelix.im.bean.chat.BusynissMessage;
import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.bean.chat.VideoBean;
import com.pritelix.im.bean.request.RequestBean;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.FCMessageController;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.manager.PushManager;
import com.pritelix.im.push.PushObserable;
import com.pritelix.im.push.system.MsgStatusObserverable;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.callback.StringCallback;
import com.tencent.bugly.crashreport.inner.InnerApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * function:消息服务
 */
public class PushService extends Service implements NetWorkReceiver.OnNetWorkChangeListener {

    /**
     * Set inside the connectivity receiver on each broadcast, so they hold the state from the last
     * broadcast rather than a live value.
     */
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    private NotificationCompat.Builder mBuilder;
    private ConcurrentHashMap<String, FCMessage> maps;
    /**
     * Registered in onCreate for CONNECTIVITY_ACTION only. Each broadcast is reduced to one of two
     * local actions, connected or no connection.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter has only this action, so the check passes for every delivered intent.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                // A null active network counts as no connection, and so does one that is present
                // but not available. For example, a network reported as unavailable while it
                // switches sends ACTION_NO_CONNECTION.
                if (info != null && info.isAvailable()) {
                    sendNetworkStateBroadCast(ACTION_CONNECTIONED);
                } else {
                    sendNetworkStateBroadCast(ACTION_NO_CONNECTION);
                }
            }
        }
    };
    private List<FCMessage> msgs = new ArrayList<>();
    /**
     * Only passes messages to the base class, so any message posted to it has no effect here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Set to the running instance in onCreate, giving other code static access to the service.
     */
    public static PushService pushService;
    public static final String tag = "PUShService";
    /**
     * Holds the message from the most recent start intent. A type 4 event in onEvent clears it. A
     * START_STICKY restart delivers a null intent, so a value that was never cleared is dispatched
     * again by onStartCommand.
     */
    private FCMessage fcMessage;
    /**
     * Written from the image upload callback, so it changes on the network callback thread after
     * sendImgMessage has returned.
     */
    private RequestBean requestBean;
    /**
     * These strings are local broadcast actions. sendNetworkStateBroadCast sends only
     * ACTION_NO_CONNECTION and ACTION_CONNECTIONED.
     */
    public static final String ACTION_NO_CONNECTION = "ACTION_NO_CONNECTION";
    public static final String ACTION_CONNECTIONED = "ACTION_CONNECTIONED";
    public static final String ACTION_CONNECTED_WIFI = "ACTION_CONNECTED_WIFI";

    public boolean isFirst = true;
    /**
     * Format types for receivedFmessage. In onEvent, event codes 5, 6, 111, 222 and 333 map to
     * types 1 to 5 in that order.
     */
    public static final int SERVERMSG_TYPE_SELF = 1;//个人消息接收
    public static final int SERVERMSG_TYPE_SELF_group = 2;//群组消息
    public static final int SERVERMSG_TYPE_FAMILY_IN = 3;//家族消息接收
    public static final int SERVERMSG_TYPE_FAMIY_FRIEND = 4;//家族-好友消息
    public static final int SERVERMSG_TYPE_FAMILY_GROUP = 5;//家族-群组消息
    /**
     * Any action other than the two known ones is dropped without a broadcast.
     */
    private void sendNetworkStateBroadCast(String action) {
        if (TextUtils.equals(ACTION_CONNECTIONED, action)
                || TextUtils.equals(ACTION_NO_CONNECTION, action)) {
            // On a connection the login event is posted before the local broadcast goes out, so
            // reconnecting to the server starts before local receivers hear of the change.
            if (TextUtils.equals(ACTION_CONNECTIONED, action)) {
                onNetWorkConnected();
            }
            Intent intent = new Intent(action);
            // The intent carries only the action string. Receivers learn the state from the action
            // alone.
            LocalBroadcastUtils.send(getApplication(), intent);
        }
    }

    private void onNetWorkConnected() {
        SDLog.e("PushService onnected to again");
        Log.e("FTConnecion", "PushService onnected to again");
        // The login event is built with all three arguments null. Its reply reaches onEvent as
        // event 2, which only logs success or failure.
        this.postEvent(FTServiceEventBuilder.buildLoginEvent(null, null, null));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound. Clients talk to it by startService
        // intents and by bus events.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This registration is what makes onEvent receive FTServiceEvents. onDestroy removes it.
        HermesEventBus.getDefault().register(this);
        pushService = this;
        Log.e("FTConnection", "Pushservice  onCreate");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy. Without the matching call the receiver
        // would leak when the service is destroyed.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SDLog.e("Pushservice OnStartCommand");
        Log.e("FTConnection", "Pushservice  onstartCommand");
        // After a START_STICKY restart the system passes a null intent, and the message stays
        // whatever the field last held.
        if (intent != null) {
            fcMessage = (FCMessage)intent.getSerializableExtra("message");
        }
        if (fcMessage != null) {
            // Types 1, 5 and 6 all go through the text path with no upload, 2 is image, 3 is audio
            // and 4 is video. Any other type is ignored, and the service still goes to the
            // foreground below.
            switch (fcMessage.getType()) {

                case 1:
                case 5:
                case 6:
                    sendTxtMessage(fcMessage);
                    break;
                case 2:
                    sendImgMessage(fcMessage);
                    break;
                case 3:
                    sendAudioMessage(fcMessage);
                    break;
                case 4:
                    sendVideoMessagee(fcMessage);
                    break;

            }
        }
        // Below API 18 the service goes to the foreground with an empty Notification. From API 18
        // on, it first starts PushInnerService, which takes the same GRAY_SERVICE_ID in the
        // foreground and then stops itself.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(GRAY_SERVICE_ID, new Notification());
        } else {
            Intent innerIntent = new Intent(this,PushInnerService.class);
            startService(innerIntent);
            startForeground(GRAY_SERVICE_ID,new Notification());
        }
        // START_STICKY asks the system to recreate the service after it is killed. It then calls
        // onStartCommand with a null intent, which is why the intent is null-checked above.
        return START_STICKY;
    }


    @Override
    public boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
        return super.startInstrumentation(className, profileFile, arguments);
    }

    /**
     * 发送视频消息
     *
     * @param fcMessage
     */
    private void sendVideoMessagee(final FCMessage fcMessage) {
        // PushObserable observers get the message before the upload starts. The null second
        // argument matches every other caller in this class.
        messageUptas(fcMessage, null);
        Log.e(tag, "VideoMessage old " + fcMessage.toString());
        // For video the message content is JSON that parses into a VideoBean holding the local
        // video path and thumbnail path.
        VideoBean videoBean = GsonUtils.parseJson(fcMessage.getContent(), VideoBean.class);
        File file = new File(videoBean.getVideoUrl());
        File imgFile = new File(videoBean.getImgUrl());
        // The video is added before the thumbnail. responseVideoSend reads the returned URL array
        // in that order, taking url[0] as the video and url[1] as the image.
        List<File> list = new ArrayList<File>();
        list.add(file);
        list.add(imgFile);

        // Only the video file is checked. If it is missing, nothing is uploaded and the message
        // status is not changed here.
        if (file.exists()) {
            // The session cookie is read from preferences under "COOKIE", defaulting to an empty
            // string, and sent with the upload.
            String cookie = PrefUtils.getString(PushService.this, "COOKIE", "");
            FileRequestManager.uploadFiles(list, cookie, new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    Log.e(tag, "upload files" + s);
                    // The raw reply string goes to responseVideoSend, which decides success or
                    // failure.
                    responseVideoSend(fcMessage, s);
                }
            });
        }
    }

    /**
     * 处理视频服务器返回结果
     *
     * @param fcMessage
     */
    private void responseVideoSend(final FCMessage fcMessage, String string) {
        // Expects a reply with a "url" array and an "errCode" string. If either is absent, a
        // JSONException is thrown before the success check is reached.
        String code = null;
        JSONArray array = null;
        try {
            JSONObject jsonObject = new JSONObject(string);
            array = jsonObject.getJSONArray("url");
            // A reply that can't be read, or a failure without "url", marks the message failed.
            code = jsonObject.getString("errCode");
        } catch (JSONException e) {
            e.printStackTrace();
            updateLocaoStatus(fcMessage.getKey(), FCMessage.FCStatus.fail);
            return;
        }
        // Called here only for its logging. The RequestBean it returns is not kept.
        parseJson(string);
        // Copies the URL array into strings. An element that fails to read stays null in its slot.
        String urls[] = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            try {
                urls[i] = array.get(i).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // "0000" is the success code. On success the stored server URL is built with the image
        // first, so urls ["v.mp4","t.jpg"] store "t.jpg,v.mp4". The outgoing body uses named keys
        // instead.
        if (!code.equals("0000")) {
            Log.e("Pushservice", "uploadVideo  file fail ");
            updateLocaoStatus(fcMessage.getKey(), FCMessage.FCStatus.fail);
        } else {
            //更新本地消息，使其包含服务器的下载地址
            updateServerMessage(fcMessage, urls[1],urls[0]);
            Log.e("Pushservice", "urls ");
            VideoBean videoBean = GsonUtils.parseJson(fcMessage.getContent(), VideoBean.class);
            // The new message body replaces the local paths with server URLs and keeps length and
            // size. It looks like
            // {"videoUrl":"v.mp4","imgUrl":"t.jpg","videoLength":"12","size":...}.
            HashMap<String, String> maps = new HashMap<>();
            maps.put("videoUrl", urls[0]);
            maps.put("imgUrl", urls[1]);
            maps.put("videoLength", String.valueOf(videoBean.getVideoLength()));
            maps.put("size", videoBean.getSize());
            String videoMsg = GsonUtils.parseBean(maps);
            // A null body is only logged. It is still passed on, and sendMsgOver then takes its
            // null-body branch.
            if (videoMsg == null) {
                Log.e("Pushser is", "Video msg url is fail");
            }
            sendMsgOver(fcMessage, videoMsg);
        }
    }

    /**
     * 发送到本地消息列表
     *
     * @param maps
     */
    private void sendLocal(HashMap<String, String> maps) {


    }

    /**
     * 发送语音消息
     *
     * @param fcMessage
     */
    private void sendAudioMessage(final FCMessage fcMessage) {
        // Observers are told of the message before conversion and upload begin, as in the video
        // path.
        messageUptas(fcMessage, null);
        // For audio the content is JSON that parses into an AudioBean. Its local path points at
        // the recorded file.
        AudioBean audioBean = GsonUtils.parseJson(fcMessage.getContent(), AudioBean.class);
        File file = new File(audioBean.getAudioLocalUrl());
        // The recording is converted to AAC before upload, and only the converted file is sent. If
        // conversion fails, the failure is only logged and the message status is not changed.
        AndroidAudioConverter.with(PushService.this)
                .setFormat(AudioFormat.AAC)
                .setFile(file)
                .setCallback(new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        // Upload starts from the converter's callback, so it runs only after
                        // conversion has finished.
                        sendAudioFile(convertedFile, fcMessage);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        SDLog.e("Convert Audio is faild");
                    }
                }).convert();
    }


    /**
     * 发送音频文件
     *
     * @param file
     * @param fcMessage
     */
    private void sendAudioFile(File file, final FCMessage fcMessage) {
        // A missing file is only logged. The upload below is still attempted.
        if (!file.exists()) {
            Log.e(tag, "audio File is not exits");
        }

        String cookie = PrefUtils.getString(PushService.this, "COOKIE", "");
        // Audio uses the single-file upload. Its reply also carries a "url" array and an
        // "errCode".
        FileRequestManager.uploadFile(file, cookie, new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.e(tag, "requestAudioFile:" + s.toString());
                // Success or failure of the upload is decided in sendMessages from this reply
                // string.
                sendMessages(fcMessage, s);

            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                super.upProgress(currentSize, totalSize, progress, networkSpeed);
                Log.e(tag, "Request total Size：" + totalSize + "CurrentSize: " + currentSize);
            }
        });
    }

    /**
     * 处理音频服务器返回结果
     *
     * @param fcMessage
     */
    private void sendMessages(FCMessage fcMessage, String s) {
        // Reads the "url" array and "errCode" from the audio upload reply. A missing key or bad
        // JSON marks the message failed and returns.
        String responseCode = null;
        JSONArray array = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            array = jsonObject.getJSONArray("url");
            responseCode = jsonObject.getString("errCode");
        } catch (JSONException e) {
            e.printStackTrace();
            updateLocaoStatus(fcMessage.getKey(), FCMessage.FCStatus.fail);
            return;
        }
        parseJson(s);
        // As in responseVideoSend, a response that can't be read marks the message failed.
        String urls[] = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            try {
                urls[i] = array.get(i).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Any code other than "0000" marks the message failed. The body is then not built and
        // nothing is sent.
        if (!responseCode.equals("0000")) {
            Log.e("PushServie", "upload audio messge is fail");
            updateLocaoStatus(fcMessage.getKey(), FCMessage.FCStatus.fail);
        } else {

            // The values are Objects so the whole urls array is put in as "audioUrl". When
            // serialized, the body holds a JSON array of URLs plus the audio length and the type
            // string "2".
            HashMap<String, Object> maps = new HashMap<>();
            Log.e(tag, "Server URIL:" + array.toString());
            PrefUtils.getInt(PushService.this, "duration", 0);
            AudioBean audioBean = GsonUtils.parseJson(fcMessage.getContent(), AudioBean.class);
            maps.put("audioUrl", urls);
            maps.put("audioLength", audioBean.getAudioLength());
            maps.put("type", "2");
            String audioMsg = GsonUtils.parseBean(maps);
            //更新本地消息服务路径
            updateServerMessage(fcMessage, urls[0], null);
            if (audioBean == null) {
                Log.e("Pushservice", "AudioMsgss is null");
            } else {
                // The stored server URL is the first URL only, but the sent body carries the full
                // URL array.
                sendMsgOver(fcMessage, audioMsg);
            }
        }
    }

    /**
     * 解析基本上传参数
     *
     * @param msg
     */
    public RequestBean parseJson(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONArray array = jsonObject.getJSONArray("url");
            array.toString();
            Log.e(tag, "urls：" + array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBean requestBen = GsonUtils.parseJson(msg, RequestBean.class);
        Log.e(tag, "requetBEn: " + requestBen);
        return requestBen;
    }

    /**
     * 发送图片消息
     *
     * @param fcMessage
     */
    private void sendImgMessage(final FCMessage fcMessage) {
        // The cookie is read before observers are notified, and the upload follows with the same
        // cookie key as the other upload paths.
        String cookie = PrefUtils.getString(PushService.this, "COOKIE", "");
        messageUptas(fcMessage, null);
        // For images the content is the local file path itself, not JSON as in the audio and video
        // paths.
        File file2 = new File(fcMessage.getContent());
        FileRequestManager.uploadFile(file2, cookie, new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                // Stores the parsed reply in the shared field from the network callback. It is
                // overwritten by each image upload.
                requestBean = parseJson(s);
                Log.e(tag, "requestAudioFile:" + s.toString());
                // The raw reply string goes to sendPuImgMessage, which repeats the errCode check.
                sendPuImgMessage(fcMessage, s);
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                super.upProgress(currentSize, totalSize, progress, networkSpeed);
                SDLog.e("Request total Size：" + totalSize + "CurrentSize: " + currentSize);
            }
        });

        if (requestBean != null) {

        }
    }

    /**
     * 发送图片消息上传结果
     *
     * @param fcMessage
     */
    private void sendPuImgMessage(FCMessage fcMessage, String s) {
        // Uses the same reply format as the other uploads. Bad JSON or a missing key marks the
        // message failed and returns.
        String responseCode = null;
        JSONArray array = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            array = jsonObject.getJSONArray("url");
            responseCode = jsonObject.getString("errCode");
        } catch (JSONException e) {
            e.printStackTrace();
            updateLocaoStatus(fcMessage.getKey(), FCMessage.FCStatus.fail);
            return;
        }
        String urls[] = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            try {
                urls[i] = array.get(i).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A non-"0000" code marks the image message failed, and nothing is sent.
        if (!responseCode.equals("0000")) {
            Log.e("Pushservice", "uploadVideo  file fail ");
            updateLocaoStatus(fcMessage.getKey(), FCMessage.FCStatus.fail);
        } else {

            // The first URL of the parsed RequestBean becomes both the stored server URL and the
            // whole message body. For example, a reply with url ["p.jpg"] stores "p.jpg" and sends
            // "p.jpg".
            RequestBean requestBean = parseJson(s);
            String imgMsg = (String) requestBean.getUrl().get(0);
            //更新本地服务器的路径
            updateServerMessage(fcMessage, imgMsg, null);
            // A null URL is only logged. Nothing is sent and the status is left as it was.
            if (imgMsg == null) {
                Log.e("PushService", "The vertice is null");
            } else {
                sendMsgOver(fcMessage, imgMsg);
            }
        }

    }

    /**
     * 获取图片或者视频消息体
     *
     * @param url
     * @param videoUrl
     * @return
     */
    private String getImgOrVidoeMsg(String url, String videoUrl) {
        return null;
    }

    /**
     * 将服务器地址写入本地消息（有视频地址时以逗号拼接）
     *
     * @param fcMessage
     * @param url
     * @param videoUrl
     */
    private void updateServerMessage(FCMessage fcMessage, String url, String videoUrl) {
        // Needs both a message and a first URL. Otherwise nothing is stored. With videoUrl null
        // the stored value is the single URL.
        if (fcMessage != null && url != null) {
            String content;
            if (videoUrl != null) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(url);
                buffer.append(",");
                buffer.append(videoUrl);
                content = buffer.toString();
            } else {
                content = url;
            }
            SDLog.e("Coolect Urls " + content.toString());
            fcMessage.setServerUrl(content);
            SDLog.e("Pushser CollecMsg" + fcMessage.toString());
            // Saves the message with its new server URL before the message is sent, so the stored
            // copy has the remote address even if sending fails.
            FCMessageController.getIntance().addOrUpdate(fcMessage, false);
        }
    }

    private void requestImgSend() {

    }

    private void receivedMessage() {

    }

    /**
     * 发送文本消息
     *
     * @param fcMessage
     */
    private void sendTxtMessage(final FCMessage fcMessage) {
        // Text-like messages need no upload. The null body makes sendMsgOver pick the PushManager
        // calls without a prepared body.
        messageUptas(fcMessage, null);
        sendMsgOver(fcMessage, null);
    }

    /**
     * 消息分发完成情况
     */
    private void messageUptas(FCMessage msg, FCMessage fcMessage) {
        // Passes both arguments straight to PushObserable. Every caller in this class passes null
        // as the second.
        PushObserable.getInstance().notifyChangeObserver(msg, fcMessage);
    }

    /**
     * 发送消息给服务器
     *
     * @param fcMessage
     * @param audioMsg
     */
    private void sendMsgOver(FCMessage fcMessage, String audioMsg) {
        // Chooses the sender by action string: "2" for personal, "3" for personal group, "5" for
        // family friend, "6" and "8" for family group, and "7" for family in. A null or other
        // action sends nothing. Any exception in the chain is swallowed, so the caller gets no
        // signal of failure.
        try {
            if (fcMessage.getAction()!= null) {
                if (fcMessage.getAction().equals("2")) {
                //个人消息
                try {
                    // Personal messages to oneself return before anything is sent. If the ids
                    // cannot be compared, for example because fromid is null, the exception is
                    // ignored and sending goes on.
                    if (fcMessage.getFromid().equals(fcMessage.getToid())) {
                       //如果文件消息的接收者和发送者是同一人就直接退出
                        return;
                    }
                }catch (Exception e){

                }
                String msg = null;
                if (audioMsg != null) {
                    msg = PushManager.getInstance(this).sendSelfMessagess(fcMessage, audioMsg);
                } else {
                    msg = PushManager.getInstance(this).sendSelfMessagess(fcMessage, null);
                }
                Log.e(tag,"Send self  Msg： "+fcMessage.toString());
                // The string PushManager returns becomes the payload of the send event posted on
                // the bus.
                postEvent(FTServiceEventBuilder.buildSendMsgEvents(msg));
            }else if(fcMessage.getAction().equals("3")){

                //个人群组信息
                String msg = null;
                if (audioMsg != null) {
                    msg = PushManager.getInstance(this).sendSelfGroupMessagess(fcMessage, audioMsg);
                } else {
                    msg = PushManager.getInstance(this).sendSelfGroupMessagess(fcMessage, null);
                }
                //发送到服务
                postEvent(FTServiceEventBuilder.buildGroupMsgEvent(msg));
            }else if(fcMessage.getAction().equals("5")){
                //家族好友消息
                Log.e(tag," Send Family Friend  Msg： "+fcMessage.toString());
                String msg = null;
                if (audioMsg != null) {
                    msg = PushManager.getInstance(this).sendFamilyFriendMessage(fcMessage, audioMsg);
                } else {
                    msg = PushManager.getInstance(this).sendFamilyFriendMessage(fcMessage, null);
                }
                //发送到服务
               postEvent(FTServiceEventBuilder.buildFamilyFriendChatEvent(msg));
            }else if(fcMessage.getAction().equals("6")){
                //家族群组消息
                Log.e(tag," Send Family Group  Msg： "+fcMessage.toString());
                String msg = null;
                if (audioMsg != null) {
                    msg = PushManager.getInstance(this).sendFamilyGroupMessage(fcMessage, audioMsg);
                } else {
                    msg = PushManager.getInstance(this).sendFamilyGroupMessage(fcMessage, null);
                }
                //发送到服务
                postEvent(FTServiceEventBuilder.buildFamilyGroupChatChatEvent(msg));
            }else if(fcMessage.getAction().equals("8")){
                //家族群组讨论
                Log.e(tag,"Family Send discuss  Msg： "+fcMessage.toString());
                String msg = null;
                if (audioMsg != null) {
                    msg = PushManager.getInstance(this).sendFamilyGroupMessage(fcMessage, audioMsg);
                } else {
                    msg = PushManager.getInstance(this).sendFamilyGroupMessage(fcMessage, null);
                }
                //发送到服务
                postEvent(FTServiceEventBuilder.buildFamilyGroupChatChatEvent(msg));
            }else if(fcMessage.getAction().equals("7")){
                Log.e(tag,"Family Send  Msg： "+fcMessage.toString());
                String msg = null;
                if (audioMsg != null) {
                    msg = PushManager.getInstance(this).sendFamilyInMessage(fcMessage, audioMsg);
                } else {
                    msg = PushManager.getInstance(this).sendFamilyInMessage(fcMessage, null);
                }
                //发送到服务
                postEvent(FTServiceEventBuilder.buildFamilyInChatEvent(msg));
            }
            }
        }catch (Exception e){

        }
    }

    /**
     * This service is itself registered on the bus, so its own posts also reach onEvent. onEvent
     * handles only events whose isToService is false.
     */
    private void postEvent(FTServiceEvent ftServiceEvent) {
        HermesEventBus.getDefault().post(ftServiceEvent);
    }

    /**
     * Runs on the main thread, so the database and observer calls below happen there as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FTServiceEvent event) {
        if (!event.isToService()) {

            // The acknowledgement to the server goes out before the event is processed, and
            // regardless of isOK.
            checkIsResponseServer(event);

            // 2 is the login result, 4 the send result, 88 a timeout, 5 a personal message, 6 a
            // group message, 111, 222 and 333 family messages, and 12 a system notice. Code 1 and
            // any unlisted code do nothing.
            switch (event.getEvent()) {
                case 1:
                    switch (event.getResult()) {
                        default:
                            break;
                    }
                    break;
                case 2:
                    if (event.isOK()) {
                        Log.i("MainIn", "Login Success 登录成功");
                        SDLog.e("Pushservice  Login Success");
                    } else {
                        SDLog.e("Pushservice  Login Failed");
                        SDLog.e("登陆失败");
                    }
                    break;
                case 4:
                    if ("3".equals(event.getBody())) {

                    }
                    // A successful send body must carry "time" and "key" for the status to change.
                    // On failure the body is read as a BusynissMessage key.
                    if (event.isOK()) {
                        SDLog.e("发送成功： " + event.getBody());
                        changeStatusByType(1, event.getBody());
                    } else {
                        SDLog.e("发送失败： " + event.getBody());
                        changeStatusByType(2, event.getBody());
                    }
                    // Clearing the message means a later onStartCommand with a null intent finds
                    // nothing to dispatch again.
                    fcMessage = null;
                    break;
                case 88://事件超时服务
                    SDLog.e("PushserVice  Time out Message :" + event.getBody() + "actionL " + String.valueOf(event.getResult()));
                    // Timeouts are marked failed the same way as send failures, by the key in the
                    // body.
                    changeStatusByType(3, event.getBody());
                    break;
                case 5://消息接收
                    if (event.isOK()) {
                        // Parsed only for the log line. PushManager gets the raw body string.
                        BusynissMessage msgs = GsonUtils.parseJson(event.getBody(), BusynissMessage.class);
                        Log.e("PushService ", "ReSelf   msg : " + msgs.toString());
                        PushManager.getInstance(this).receiveSeldMessages(0, event.getBody(), true, true);
                        receivedFmessage(SERVERMSG_TYPE_SELF, event.getBody());
                        PushManager.getInstance(this).receivMsgNotify();
                    }
                    break;
                case 12://系统通知
                    Log.e("PushService", "Re  Sys msg : " + event.getBody().toString());
                    // Unlike the message cases, system notices are handled without checking isOK.
                    NewFriendMsg newFriendMsg = GsonUtils.parseJson(event.getBody(), NewFriendMsg.class);
                    PushManager.getInstance(this).handleSysMessage(newFriendMsg, true, false);
                    //处理系统消息
                    break;
                case 6:
                    if (event.isOK()) {
                        GroupMessage groupMsgs = GsonUtils.parseJson(event.getBody(), GroupMessage.class);
                        Log.e("PushService:  ", "Re Self group msg : " + groupMsgs.toString());
                        // For group messages the notification call runs before the message is
                        // stored. The other receive cases store first and notify after.
                        PushManager.getInstance(this).receivMsgNotify();
                        PushManager.getInstance(this).receivedGroupMessage(0, event.getBody(), true, true);
                        receivedFmessage(PushService.SERVERMSG_TYPE_SELF_group, event.getBody());
                    }
                    break;
                case 111:
                    if ((event.isOK())) {
                        BusynissMessage fms = GsonUtils.parseJson(event.getBody(), BusynissMessage.class);
                        Log.e("PushserVice", "ReReceive Family in:  " + fms.toString());
                        PushManager.getInstance(this).receivedFamilyINpMessage(0, event.getBody(), true, true);
                        receivedFmessage(SERVERMSG_TYPE_FAMILY_IN, event.getBody());
                        PushManager.getInstance(this).receivMsgNotify();
                    }
                    break;
                case 222:
                    if (event.isOK()) {
                        BusynissMessage fms = GsonUtils.parseJson(event.getBody(), BusynissMessage.class);
                        Log.e("PushserVice", "ReFamily Friend Msg :" + fms.toString());
                        PushManager.getInstance(this).receivedFamilyFriendMessage(0, event.getBody(), true, true);
                        receivedFmessage(SERVERMSG_TYPE_FAMIY_FRIEND, event.getBody());
                        PushManager.getInstance(this).receivMsgNotify();
                    }
                    break;
                case 333:
                    if (event.isOK()) {
                        BusynissMessage fms = GsonUtils.parseJson(event.getBody(), BusynissMessage.class);
                        Log.e("PushserVice", "ReFamily Group :" + fms.toString());
                        PushManager.getInstance(this).receivedFamilyGroupMessage(0, event.getBody(), true, true);
                        receivedFmessage(SERVERMSG_TYPE_FAMILY_GROUP, event.getBody());
                        PushManager.getInstance(this).receivMsgNotify();
                    }
                    break;
            }
        }
    }

    /**
     * 检查是否需要回复服务器数据
     * @param event
     */
    private void checkIsResponseServer(FTServiceEvent event) {
        // Returns for a null event or code 0. Only the six receipt codes are acknowledged. Any
        // exception is swallowed so onEvent goes on processing the event.
        try {
            //只有用户消息接收才回调消息给服务器
            if(event==null||event.getEvent() == 0){
                return;
            }
            if (event.getEvent()==111
                    ||(event.getEvent()==6)
                    ||(event.getEvent()==222)
                    ||(event.getEvent()==5)
                    ||(event.getEvent()==333)
                    ||(event.getEvent()==12)){
                //发送消息到服务器
                senMsgResponseServer(event);
            }
        }catch (Exception e){

        }
    }

    /**
     * 给服务器发送回复信息
     * @param event
     */
    private void senMsgResponseServer(FTServiceEvent event) {
        //构建发送给服务器的参数信息(类型+唯一标识)
        FTServiceEvent ftServiceEvent = FTServiceEventBuilder.buildResponseServer(event.getReadlyEvent(), event.getSeq());

        //发送服务器回传数据
        postEvent(ftServiceEvent);
    }

    /**
     * 修改信息状态和时间
     *
     * @param type
     * @param body
     */

    public void changeStatusByType(int type, String body) {
        // Type 1 is success, type 2 send failure and type 3 timeout. Other values do nothing. For
        // type 1, a body lacking "time" or "key" throws JSONException, which is printed, and
        // nothing is updated.
        if (type == 1) {
            if (body == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(body);
                String time = jsonObject.getString("time");
                String key = jsonObject.getString("key");
                if (key != null) {
                    updateLocaoStatus(key, FCMessage.FCStatus.success);
                    // The stored message time is replaced by the server time from the
                    // acknowledgement.
                    FCMessageController.updateMsgTime(key, time);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 2) {
            // The failure body is read as a BusynissMessage. An empty key returns without any
            // update. Any exception is printed and ignored.
            try {
                BusynissMessage busynissMessage = GsonUtils.parseJson(body, BusynissMessage.class);
                SDLog.e("Pushservice  fail "+busynissMessage.toString());
                if (TextUtils.isEmpty(busynissMessage.getKey())) {
                    return;
                } else {
                    SDLog.e("Pushservice  fail "+busynissMessage.toString());
                    updateLocaoStatus(busynissMessage.getKey(), FCMessage.FCStatus.fail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 3) {
            // Same handling as type 2 without the logging. Timeouts end with the message marked
            // failed.
            try {
                BusynissMessage busynissMessage = GsonUtils.parseJson(body, BusynissMessage.class);
                if (TextUtils.isEmpty(busynissMessage.getKey())) {
                    return;
                } else {
                    updateLocaoStatus(busynissMessage.getKey(), FCMessage.FCStatus.fail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 更新状态
     *
     * @param key
     */
    public void updateLocaoStatus(String key, FCMessage.FCStatus status) {
        // Writes the status to storage first and then tells MsgStatusObserverable the same key and
        // status. Most status changes in this class go through here.
        FCMessageController.updateMsgStatues(key, status);
        MsgStatusObserverable.getSystemObserverable().notifyMsgStatus(key,status);
    }

    /**
     * 修改消息发送状态
     *
     * @param body
     */
    private void changeStatus(String body) {
            // A null body returns at once without touching storage.
            if (body == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(body);
                // The value is not used, but a body without "time" throws here, so the status
                // stays unchanged.
                jsonObject.getString("time");
                String key = jsonObject.getString("key");
                if (key != null) {
                    FCMessageController.updateMsgStatues(key, FCMessage.FCStatus.success);
                    MsgStatusObserverable.getSystemObserverable().notifyMsgStatus(key,FCMessage.FCStatus.success);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }


    public PendingIntent getDefalutIntent(int flags) {
        // Request code 1 opens MainActivity, and the caller's flags decide how an existing
        // PendingIntent is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(this, MainActivity.class), flags);
        return pendingIntent;
    }

    /**
     * 服务器消息逻辑处理
     *
     * @param format_type
     * @param msg
     */
    private void receivedFmessage(int format_type, String msg) {
        // A null body is logged and rejected before the type switch.
        if (msg == null) {
            Log.e(PushService.tag, "serviceMessge is null");
            return;
        }
        switch (format_type) {
            case SERVERMSG_TYPE_SELF://个人接收
                break;
            case SERVERMSG_TYPE_SELF_group://群组接收
                break;
            case SERVERMSG_TYPE_FAMILY_IN://家族消息接收
                break;
            case SERVERMSG_TYPE_FAMIY_FRIEND://家组-好友消息接收
                break;
            case SERVERMSG_TYPE_FAMILY_GROUP://家族-群组消息接收
                break;
        }
    }


    private void updateLocalGroupInfo(NewFriendMsg newFriendMsg) {
        //判断发送过来的是否是群改名提示
        //用于定义是个人还是群
        if (newFriendMsg != null) {
            String action = null;
            // Identity "1" maps to conversation type "3" and identity "3" to type "6", matching
            // the group action codes used in sendMsgOver. Any other identity leaves action null.
            if ("1".equals(newFriendMsg.getIdentity())) {
                action = "3";
            } else if ("3".equals(newFriendMsg.getIdentity())) {
                action = "6";
            }
            // The info message is stored even when no conversation type matches.
            FCMessage infoMessage = FCMessage.createUpdateInfo(newFriendMsg);
            SDLog.e("upldate info Messge"+infoMessage.toString());
            FCMessageController.getIntance().addOrUpdate(infoMessage,true);
            if (action != null) {
                SDLog.e("action is haha");
                // The conversation is looked up by type and the target id. Name and content are
                // updated only when it exists, and then observers get "1".
                FCConversation conversation = FCConversationController.queryById(action, String.valueOf(newFriendMsg.getTo()));
                if (conversation != null) {
                    conversation.setTarget_name(newFriendMsg.getToName());
                    conversation.setContent(newFriendMsg.getContent());
                    FCConversationController.addOrUpdate(conversation);
                    PushObserable.getInstance().notifyObservers("1");
                    SDLog.e("PushsService update GroupInfo Success");
                }
            }else {
                SDLog.e("action is null");
            }
        }
    }

    /**
     * 处理删除消息
     * @param newFriendMsg
     */
    private void deleteNotify(NewFriendMsg newFriendMsg) {
        // Deletes, for the sender of the notice, the personal ("2") messages with the current
        // user, the contact and the personal conversation. If any step throws, the catch block
        // runs the whole sequence again from the start, and a second exception there propagates.
        if (newFriendMsg != null) {
            try{
                //删除个人消息
                FCMessageController.deleteMessage("2", String.valueOf(newFriendMsg.getFrom()), PrefUtils.getUserId(InnerApi.context), true);
                ContactDao.getInstance().delete(String.valueOf(newFriendMsg.getFrom()));
                boolean coversResult =FCConversationController.deleteForUserId(String.valueOf(newFriendMsg.getFrom()),"2");
                if(coversResult){
                    // Observers get "1" only when a conversation was actually deleted.
                    PushObserable.getInstance().notifyObservers("1");
                }
            }catch (Exception e){
                //删除个人消息
                FCMessageController.deleteMessage("2", String.valueOf(newFriendMsg.getFrom()), PrefUtils.getUserId(InnerApi.context), true);
                ContactDao.getInstance().delete(String.valueOf(newFriendMsg.getFrom()));
                boolean coversResult =FCConversationController.deleteForUserId(String.valueOf(newFriendMsg.getFrom()),"2");
                if(coversResult){
                    PushObserable.getInstance().notifyObservers("1");
                }
            }
        }
    }

    private void postEvents(int event, int result, String body) {
        // Posts an OK-result event built from the given event code, result and body.
        HermesEventBus.getDefault().post(FTServiceEventBuilder.buildOKResultEvent(event, result, body));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("FTConnection", "Pushservice is Ondestory");
        SDLog.e("PushService is Ondestroy");
        // Undoes both registrations from onCreate, the receiver and then the bus.
        unregisterReceiver(broadcastReceiver);
        HermesEventBus.getDefault().unregister(this);
    }

    @Override
    public void netWork3g() {
        Log.e("PUShService","3g");
        // The 3g, wifi and 4g callbacks all lead to connectedAgain. netWorkNo only logs.
        connectedAgain();
    }

    @Override
    public void netWorkWifi() {
        Log.e("PUShService","wifi");
        connectedAgain();
    }

    @Override
    public void netWork4g() {
        connectedAgain();
    }

    /**
     * 再次连接服务器
     */
    public void connectedAgain() {
        // Reads the user id, the "login_pwd" preference with default "no", and the cookie.
        String globleId = PrefUtils.getUserId(this);
        String globleName = PrefUtils.getString(this,"login_pwd","no");
        String cookie  = PrefUtils.getCookie(this);
        // The condition holds when the id and the name are both present but the cookie is missing,
        // as judged by checked.
        if(!checked(globleId)&&!checked(globleName)&&checked(cookie)){

        }
    }
    //验证是否符合指令
    public boolean checked(String name){
        // True means missing: null or "no", the default for login_pwd. For example, checked(null)
        // and checked("no") are true, while checked("") is false.
        if((name==null)||("no".equals(name))){
            return true;
        }
        return false;
    }

    @Override
    public void netWorkNo() {
        Log.e("PUShService","No");
    }

    @Override
    public void netWorkNormal() {
    }

    /**
     * 防止服务杀进程，在前台启动一个service并取消通知
     */
    public static final int GRAY_SERVICE_ID = -1002;
    /**
     * Started from onStartCommand on API 18 and above. It shares GRAY_SERVICE_ID with the outer
     * service's foreground call.
     */
    public static class PushInnerService extends Service{

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // It goes to the foreground with the same id and empty Notification as PushService,
            // then stops itself at once.
            startForeground(GRAY_SERVICE_ID,new Notification());
            stopSelf();
            // Returns the base class result. By then stopSelf has already been requested.
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
