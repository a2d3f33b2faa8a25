/*
 * Acts as the app's single hub between the chat server's payloads and the local FCMessage and
 * FCConversation records. Incoming JSON bodies, live or from history, are parsed into
 * BusynissMessage and mapped to an FCMessage. Each FCMessage is tagged with an action string ("2",
 * "3", "5", "6" or "7"), may trigger vibration or a status-bar notification, and is pushed to
 * observers through PushObserable. System notices (NewFriendMsg) are sorted by type into local
 * database updates and observer notices. Outgoing messages take the reverse path: sendTransmitMsg
 * chooses a JSON serializer by action and posts it as an FTServiceEvent on HermesEventBus, while
 * sendSelfMessages hands the message to PushService. getInstance must be called first, with an
 * Activity.
 */
package com.pritelix.im.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.pritelix.factorservice.FTServiceEvent;
import cn.pritelix.factorservice.FTServiceEventBuilder;
import cn.pritelix.factorservice.transaction.GroupMessage;
import cn.pritelix.factorservice.transaction.Message;

import com.pritelix.im.SplashActivity;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.app.PushService;
import com.pritelix.im.bean.ATUserInfo;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.bean.GroupBean;
import com.pritelix.im.bean.chat.BusynissMessage;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.bean.chat.SelfGroups;
import com.pritelix.im.bean.chat.VideoBean;
import com.pritelix.im.bean.response.HistoryMsg;
import com.pritelix.im.bean.response.ResponseRecentConversation;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.FCMessageController;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.db.dao.FamilyFriendsDao;
import com.pritelix.im.db.dao.GroupDao;
import com.pritelix.im.db.dao.SelfGroupDao;
import com.pritelix.im.push.PushObserable;
import com.pritelix.im.push.PushObserver;
import com.pritelix.im.push.SystemMsgContentBuilder;
import com.pritelix.im.push.system.SystemObserverable;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.NetUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.UUIDUtils;
import com.pritelix.im.utils.VoiceAndVibrationManager;
import com.tencent.bugly.crashreport.inner.InnerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Holds one shared instance. Most methods read InnerApi.context rather than the stored contextss,
 * so they work no matter which context created the instance.
 */
public class PushManager {
   private static PushManager manager;
    /**
     * Set only by the first getInstance call. Later calls that pass a different context do not
     * replace it.
     */
    public static Context contextss;
    /**
     * Static so that the static showVoice can reach it. It is created once in getInstance and is
     * null before that; checkMsgKey tests it for null before use.
     */
    private static VoiceAndVibrationManager  voiceAndVibrationManager;
    /**
     * Replaced by a new builder on every showCustomeNotify call, so it only ever holds the last
     * builder used.
     */
    private  NotificationCompat.Builder mBuilder;


    private PushManager() {
    }

    /**
     * Lazy singleton with no locking. Only the first caller's context is kept, and that context is
     * cast to Activity for VoiceAndVibrationManager. The first call must therefore pass an
     * Activity, or a ClassCastException is thrown and no instance is stored.
     */
    public static PushManager getInstance(Context context) {

            if (manager == null) {
                manager = new PushManager();
                contextss = context;
                voiceAndVibrationManager=new VoiceAndVibrationManager((Activity) context);
            }
            return manager;

    }

    /**
     * Registers with the process-wide PushObserable rather than with this object, so the observer
     * stays registered until deleteObserser or deletesObserver removes it.
     */
    public void addObserser(PushObserver observer) {
        PushObserable.getInstance().addObserver(observer);
    }


    /**
     * Removes one observer from the shared PushObserable. Observers registered by other screens
     * are left in place.
     */
    public void deleteObserser(PushObserver observer) {
        PushObserable.getInstance().deleteObserver(observer);
    }

    /**
     * 接受的消息  监听事件
     *
     * @param message
     */
    public void  handleMessage(FCMessage message) {

        // Forwards an already built FCMessage with the sync flag true, the same flag
        // receiveSeldMessage uses.
        PushObserable.getInstance().notifyChangeObserver(message,true);

    }

    // 服务器  socket 发送的自己信息 类型为 SendMsg  的转换
    public FCMessage handleSelfMessageServer(Message message) {

        // Converts a socket Message echoing this user's own send into an FCMessage with a fresh
        // local id and action "2". The time is copied as is, with no fallback. Nothing is sent to
        // observers; the caller only gets the object back.
        FCMessage fcMessage = new FCMessage();
        fcMessage.set_id(UUIDUtils.generate());
        fcMessage.setFromid(String.valueOf(message.getFrom()));
        fcMessage.setToid(String.valueOf(message.getTo()));
        fcMessage.setTime(message.getTime());
        fcMessage.setKey(message.getKey());
        fcMessage.setAttach(message.getAttach());
        fcMessage.setContent(message.getContent());
        fcMessage.setType(message.getType());
        fcMessage.setAction("2");
        return fcMessage;
    }

    // 服务器 群消息的封装
    public FCMessage  handleGroupMessage(GroupMessage message) {
        // Same mapping as handleSelfMessageServer for group traffic. The group id becomes toid and
        // the action is "3". Again no observer is notified.
        FCMessage fcMessage = new FCMessage();
        fcMessage.set_id(UUIDUtils.generate());
        fcMessage.setFromid(String.valueOf(message.getFrom()));
        fcMessage.setToid(String.valueOf(message.getGroup()));
        fcMessage.setTime(message.getTime());
        fcMessage.setKey(message.getKey());
        fcMessage.setAttach(message.getAttach());
        fcMessage.setContent(message.getContent());
        fcMessage.setType(message.getType());
        fcMessage.setAction("3");
        return fcMessage;
    }


    // 接收好友消息
    public void receiveSeldMessage(final Message message) {

        // Unlike handleSelfMessageServer, this path generates no local _id and sets no status. The
        // message goes straight to observers with sync true.
        FCMessage fcMessage = new FCMessage();
        fcMessage.setFromid(String.valueOf(message.getFrom()));
        fcMessage.setToid(String.valueOf(message.getTo()));
        fcMessage.setTime(message.getTime());
        fcMessage.setKey(message.getKey());
        fcMessage.setAttach(message.getAttach());
        fcMessage.setContent(message.getContent());
        fcMessage.setType(message.getType());
        fcMessage.setAction("2");

        PushObserable.getInstance().notifyChangeObserver(fcMessage,true);


    }



    /**
     * Handles a private-chat body in four steps: parse the JSON, maybe vibrate, build an action
     * "2" FCMessage marked success, then call showNotify before notifying observers. Because of
     * that step, a backgrounded app gets a status-bar notification for private chats; the group
     * and family receivers do not do this. isSyncCon is passed through to observers unchanged as
     * their sync flag.
     */
    public FCMessage receiveSeldMessages(final long time, String bodys,boolean isShow,boolean isSyncCon) {
        BusynissMessage message = GsonUtils.parseJson(bodys, BusynissMessage.class);
        // 如果是锁屏状态   并且是闪动消息   震动
        showVoice(message,isShow);

        final FCMessage fcMessage = new FCMessage();
        fcMessage.set_id(UUIDUtils.generate());
        fcMessage.setFromid(String.valueOf(message.getFrom()));
        fcMessage.setToid(String.valueOf(message.getTo()));
        /***************************时间管理************************************/
        if (message.getTime() == 0) {
            fcMessage.setTime(time);
        } else {
            fcMessage.setTime(message.getTime());
        }
        fcMessage.setFromName(message.getFromName());
        fcMessage.setKey(message.getKey());
        fcMessage.setAttach(message.getAttach());
        fcMessage.setContent(message.getContent());
        fcMessage.setType(message.getType());
        fcMessage.setStatus(FCMessage.FCStatus.success);
        fcMessage.setAction("2");
        showNotify(fcMessage.getContent());
        PushObserable.getInstance().notifyChangeObserver(fcMessage,isSyncCon);
        return fcMessage;
    }

    /**
     * Beeps and vibrates only when all three hold: the parsed body is non-null, its state is 1,
     * and the caller passed isShow true. History replays pass the caller's isShow through, so they
     * can vibrate too.
     */
    private static void showVoice(final BusynissMessage message, boolean isShow) {
        // 如果是锁屏状态   并且是闪动消息   震动
        if (message != null && message.getState() == 1 && isShow) {
            voiceAndVibrationManager.playVibrateAndBeepSound();
        }
    }


    /**
     * Group-chat variant of receiveSeldMessages. The target is the body's group id, the @-flag
     * comes from isAtMe, and the action is "3". No status-bar notification is posted on this path.
     */
    public FCMessage  receivedGroupMessage(final long time, String bodys,boolean isShow,boolean isSync) {
        BusynissMessage message = GsonUtils.parseJson(bodys, BusynissMessage.class);

        // 如果是锁屏状态   并且是闪动消息   震动
        showVoice(message,isShow);

        FCMessage fcMessage = new FCMessage();
        fcMessage.set_id(UUIDUtils.generate());
        fcMessage.setFromid(String.valueOf(message.getFrom()));
        fcMessage.setToid(String.valueOf(message.getGroup()));
        // 设置时间
        if (message.getTime() == 0) {
            fcMessage.setTime(time);
        } else {
            fcMessage.setTime(message.getTime());
        }

        fcMessage.setKey(message.getKey());
        fcMessage.setGroupName(message.getGroupName());
        fcMessage.setFromName(message.getFromName());
        fcMessage.setAttach(message.getAttach());
        fcMessage.setAt(isAtMe(message.getATuserInfo()));
        fcMessage.setContent(message.getContent());
        fcMessage.setStatus(FCMessage.FCStatus.success);
        fcMessage.setType(message.getType());
        fcMessage.setAction("3");
        PushObserable.getInstance().notifyChangeObserver(fcMessage, isSync);
        return fcMessage;
    }


    /**
     * Returns true when the current user's id, read from preferences, equals the userid of any
     * entry. A null or empty list returns false before preferences are read. Example: entries with
     * userids "7" and "9" and a current user of "9" return true after the second comparison.
     */
    public boolean isAtMe(List<ATUserInfo> aTuserInfo) {
        if (aTuserInfo==null||aTuserInfo.size()==0) return false;
        String userId = PrefUtils.getUserId(InnerApi.context);
        for (int j = 0; j < aTuserInfo.size(); j++) {
            if (userId.equals(aTuserInfo.get(j).getUserid())) {
                return  true;
            }
        }
        return false;
    }




    /**
     * Family-group variant. It adds the sender's home id, converted to text, plus the home name
     * and group name, and it uses action "6".
     */
    public FCMessage  receivedFamilyGroupMessage( final long time, String bodys,boolean isShow,boolean isSync) {
        BusynissMessage message = GsonUtils.parseJson(bodys, BusynissMessage.class);
        // 如果是锁屏状态   并且是闪动消息   震动
        showVoice(message,isShow);
        FCMessage fcMessage = new FCMessage();
        fcMessage.set_id(UUIDUtils.generate());
        fcMessage.setFromid(String.valueOf(message.getFrom()));
        fcMessage.setToid(String.valueOf(message.getGroup()));
        fcMessage.setFromHome(toStrings(message.getFromhome()));
        if (message.getTime() == 0) {
            fcMessage.setTime(time);
        } else {
            fcMessage.setTime(message.getTime());
        }
        fcMessage.setFromName(message.getFromName());
        fcMessage.setHomeName(message.getHomeName());
        fcMessage.setGroupName(message.getGroupName());
        fcMessage.setKey(message.getKey());
        fcMessage.setAttach(message.getAttach());
        fcMessage.setContent(message.getContent());
        fcMessage.setAt(isAtMe(message.getATuserInfo()));
        fcMessage.setType(message.getType());
        fcMessage.setStatus(FCMessage.FCStatus.success);
        fcMessage.setAction("6");
        PushObserable.getInstance().notifyChangeObserver(fcMessage,isSync);
        return fcMessage;
    }



    /**
     * Family-to-family chat, where the conversation key (toid) is always the other home. If the
     * sender's home equals this user's stored FAMILY_ID, toid is the body's tohome; otherwise it
     * is fromhome. With no stored id, the default "no" never equals a numeric home, so toid
     * becomes fromhome.
     */
    public FCMessage receivedFamilyFriendMessage(final long time, String bodys, boolean isShow,boolean isSynConver) {

        String family_id = PrefUtils.getString(InnerApi.context, Constants.FAMILY_ID, "no");
        Log.e("PushManager","FamilyID"+family_id);
        SDLog.e("FamilyId" +family_id);
        BusynissMessage message = GsonUtils.parseJson(bodys, BusynissMessage.class);
        // 如果是锁屏状态   并且是闪动消息   震动
        showVoice(message,isShow);
        FCMessage fcMessage = new FCMessage();
        fcMessage.set_id(UUIDUtils.generate());
        fcMessage.setFromid(String.valueOf(message.getFrom()));
        // 来源家庭 如果id 不是当前用户家庭id  储存的tohome  为来源id  相反 为to home
        fcMessage.setFromHome(String.valueOf(message.getFromhome()));
        fcMessage.setHomeName(message.getHomeName());
        fcMessage.setFromName(message.getFromName());
        fcMessage.setStatus(FCMessage.FCStatus.success);
        // Example: stored family 100, fromhome 100, tohome 200 gives toid 200. Stored family 100,
        // fromhome 200, tohome 100 also gives toid 200. Both directions of the chat therefore land
        // in one conversation.
        if (family_id.equals(String.valueOf(message.getFromhome()))) {
            fcMessage.setToid(String.valueOf(message.getTohome()));
        } else {
            fcMessage.setToid(String.valueOf(message.getFromhome()));
        }
        // 设置时间
        if (message.getTime() == 0) {
            fcMessage.setTime(time);
        } else {
            fcMessage.setTime(message.getTime());
        }


        fcMessage.setKey(message.getKey());
        fcMessage.setAttach(message.getAttach());
        fcMessage.setContent(message.getContent());
        fcMessage.setType(message.getType());
        fcMessage.setAction("5");

        PushObserable.getInstance().notifyChangeObserver(fcMessage,isSynConver);
        return fcMessage;
    }



    public void deleteMsg(final String userId) {




    }

    private void showNotify(int state) {
    }


    // 家庭圈插入的信息
    public FCMessage receivedFamilyINpMessage(final long time, String bodys, boolean isshow,boolean isSycConver) {

        BusynissMessage message = GsonUtils.parseJson(bodys, BusynissMessage.class);
        // 如果是锁屏状态   并且是闪动消息   震动
        showVoice(message,isshow);
        FCMessage fcMessage = new FCMessage();
        fcMessage.set_id(UUIDUtils.generate());
        fcMessage.setFromid(String.valueOf(message.getFrom()));
        fcMessage.setToid(String.valueOf(message.getTohome()));
        // 设置时间
        if (message.getTime() == 0) {
            fcMessage.setTime(time);
        } else {
            fcMessage.setTime(message.getTime());
        }
        fcMessage.setStatus(FCMessage.FCStatus.success);
            fcMessage.setHomeName(message.getHomeName());
        fcMessage.setKey(message.getKey());
        fcMessage.setAttach(message.getAttach());
        fcMessage.setContent(message.getContent());
        fcMessage.setType(message.getType());
        fcMessage.setAt(isAtMe(message.getATuserInfo()));
        fcMessage.setAction("7");

        PushObserable.getInstance().notifyChangeObserver(fcMessage,isSycConver);
        return fcMessage;
    }




    /**
     * Rebuilds a timed-out outgoing message from its JSON, with a fresh local id and fail status,
     * under the caller's action. The toid always comes from the body's tohome field, whatever the
     * action. If either argument is null, the method only logs.
     */
    public void receivedTimeOutMessage(String acton,String msg) {
        // 超时未发送成功的消息  标记为发送失败

        if (acton!=null&&msg!=null) {
            BusynissMessage conten = GsonUtils.parseJson(msg, BusynissMessage.class);

            FCMessage fcMessage1 = new FCMessage();
            fcMessage1.set_id(UUIDUtils.generate());
            fcMessage1.setFromid(String.valueOf(conten.getFrom()));
            fcMessage1.setToid(String.valueOf(conten.getTohome()));
            fcMessage1.setTime(conten.getTime());
            fcMessage1.setKey(conten.getKey());
            fcMessage1.setAttach(conten.getAttach());
            fcMessage1.setContent(conten.getContent());
            fcMessage1.setStatus(FCMessage.FCStatus.fail);
            fcMessage1.setType(conten.getType());
            fcMessage1.setAction(acton);

            PushObserable.getInstance().notifyChangeObserver(fcMessage1, fcMessage1.setStatus(FCMessage.FCStatus.fail));
            SDLog.e("OnTimeOUtSend Observer  Fail");
        }
        else {
            SDLog.e("OnTimeoutMsg send is null");
        }
    }


    private String toStrings(long data) {
        return String.valueOf(data);
    }


    /**
     * 判断程序是否在前台
     *
     * @return boolean 是否
     */
    public boolean isAppInForeground() {
        // Judges only the top task. The result is true when that task has running activities, the
        // screen is on, and the top activity belongs to this app's package. getRunningTasks is
        // deprecated since API 21.
        ActivityManager am = (ActivityManager) InnerApi.context.getSystemService(Context.ACTIVITY_SERVICE);
        PowerManager pm = (PowerManager) InnerApi.context.getSystemService(Context.POWER_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo task = tasks.get(0);
        ComponentName topActivity = task.topActivity;
        boolean isInBackAndIsScreenOn = task.numRunning > 0 && pm.isScreenOn() && topActivity != null
                && topActivity.getPackageName().equals(InnerApi.context.getPackageName());
        return isInBackAndIsScreenOn;

    }


    /**
     * Scans running processes for the one named after this package. It returns true when that
     * process's importance is anything other than IMPORTANCE_FOREGROUND. It returns false when the
     * process is foreground or when no process matches, so a missing entry is treated as
     * foreground.
     */
    public boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "此appimportace ="
                        + appProcess.importance
                        +",context.getClass().getName()="+context.getClass().getName());
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台"
                            + appProcess.processName);
                    return true;
                }else{
                    Log.i(context.getPackageName(),"处于前台"
                            +appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }
    /**
     * 系统通知
     *
     * @param title1 标题
     */
    public void startNotification(String title1) {
        // Defaults the tap target to SplashActivity when the caller supplies no intent.
        Intent intent = new Intent(InnerApi.context,SplashActivity.class);
        startNotification(title1, intent);
    }

    public void startNotification(String title1, Intent intent) {
        // Builds a bare Notification with lights, auto-cancel and default vibration; only
        // tickerText carries the caller's text. It always uses the same fixed id, so each call
        // replaces the previous notification from this method instead of stacking.
        NotificationManager mNotifMan = (NotificationManager) InnerApi.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses request code 0 with FLAG_UPDATE_CURRENT, so a later matching intent updates the
        // extras of the existing PendingIntent instead of creating another one.
        PendingIntent pendingIntent = PendingIntent.getActivity(InnerApi.context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification mNotify = new Notification();
        mNotify.contentIntent = pendingIntent;
        mNotify.flags |= Notification.FLAG_SHOW_LIGHTS;
        mNotify.flags |= Notification.FLAG_AUTO_CANCEL;
        // 使用系统默认震动
        mNotify.defaults |= Notification.DEFAULT_VIBRATE;
        // 必须设置icon，否则状态栏上显示不出来
        mNotify.icon = R.mipmap.ic_launcher;
        mNotify.when = System.currentTimeMillis();
        mNotify.tickerText = title1;
        mNotifMan.notify(88591, mNotify);

    }


    public PendingIntent getDefalutIntent(int flags) {
        // Request code 1 keeps this PendingIntent apart from the code-0 ones built in
        // startNotification and showCustomeNotify, even though they also target activities of this
        // app.
        PendingIntent pendingIntent = PendingIntent.getActivity(InnerApi.context, 1, new Intent(InnerApi.context, MainActivity.class), flags);
        return pendingIntent;
    }

    // 通知 后台 二推送
    private void showNotify(String content) {
        // Posts a notification only when isBackground reports the process as not in the
        // foreground; otherwise it only logs.
        Log.e("Pushmamager", "后台运行");
       if (isBackground(InnerApi.context)) {
           Log.e("Pushmamager", "后台运行着 我们之间");
           showCustomeNotify(content);
       }
    }



    private void showCustomeNotify(String mgs) {
        // SINGLE_TOP makes the tap reuse MainActivity if it is already on top instead of stacking
        // a new copy.
        Intent resultIntent = new Intent(InnerApi.context, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(InnerApi.context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotifMan = (NotificationManager) InnerApi.context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(InnerApi.context);
        mBuilder.setContentTitle("新的消息").
                setContentText(mgs).
                setContentIntent(pendingIntent)
                .setAutoCancel(true).
                        setTicker("新的通知来啦").
                        setWhen(System.currentTimeMillis()).
                        setPriority(Notification.PRIORITY_DEFAULT).
                        setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE).
                        setSmallIcon(R.mipmap.logo);


        Notification notify = mBuilder.build();
        // Fixed notification id 1: each new message replaces the previous message notification, so
        // only the latest text is shown.
        mNotifMan.notify(1, notify);
    }



    public void deletesObserver() {
        // Clears every observer from the shared PushObserable, including any registered by other
        // screens.
        PushObserable.getInstance().deleteObservers();
    }


    /**************************发送消息的服务器转化 ***************************************************************************************************************************************************/

    // 家庭圈插入的信息
    public String sendFamilyInMessage(FCMessage message, String voiceMessage) {
        // Serialises an action "7" message to JSON. A non-null voiceMessage replaces the content.
        // Long.parseLong throws NumberFormatException for non-numeric from or to ids; inside
        // sendTransmitMsg that reaches its catch block and no event is posted.
        HashMap<Object, Object> body = new HashMap<Object, Object>();
        body.put("from", Long.parseLong(message.getFromid()));
        body.put("tohome", Long.parseLong(message.getToid()));
        body.put("fromName", message.getFromName());
        if (voiceMessage != null) {
            body.put("content", voiceMessage);
        } else {
            body.put("content", message.getContent());
        }
        body.put("key", message.getKey());
        body.put("time", message.getTime());
        body.put("type", message.getType());
        body.put("ATuserInfo", message.getAtUserInfo());
        return GsonUtils.parseBean(body);

    }


    //  家庭圈  topic 的转化
    public String sendFamilyFriendMessage(FCMessage message, String voiceMessage) {
        // Family-to-family format. It also needs a numeric fromHome and includes homeName, but
        // carries no @ list.
        HashMap<Object, Object> body = new HashMap<Object, Object>();
        body.put("from", Long.parseLong(message.getFromid()));
        body.put("fromhome", Long.parseLong(message.getFromHome()));
        body.put("tohome", Long.parseLong(message.getToid()));
        body.put("fromName", message.getFromName());
        body.put("homeName", message.getHomeName());
        if (voiceMessage != null) {
            body.put("content", voiceMessage);
        } else {
            body.put("content", message.getContent());
        }
        body.put("key", message.getKey());
        body.put("time", message.getTime());
        body.put("type", message.getType());
        return GsonUtils.parseBean(body);
    }


    // 家庭群聊
    public String sendFamilyGroupMessage(FCMessage message, String voiceMessage) {
        // Family-group format. It carries group, fromhome, all three names and the @ list;
        // sendTransmitMsg uses it for both action "6" and action "8".
        HashMap<Object, Object> body = new HashMap<Object, Object>();
        body.put("from", Long.parseLong(message.getFromid()));
        body.put("fromhome", Long.parseLong(message.getFromHome()));
        body.put("group", Long.parseLong(message.getToid()));
        body.put("fromName", message.getFromName());
        body.put("homeName", message.getHomeName());
        body.put("groupName", message.getGroupName());
        if (voiceMessage != null) {
            body.put("content", voiceMessage);
        } else {
            body.put("content", message.getContent());
        }
        body.put("key", message.getKey());
        body.put("time", message.getTime());
        body.put("type", message.getType());
        body.put("ATuserInfo", message.getAtUserInfo());
        return GsonUtils.parseBean(body);
    }


    // 自由人单聊
    public String sendSelfMessagess(FCMessage fcmessage, String voiceMessage) {
        // Private-chat format. The "attach" key carries the message's action string, not its
        // attach field, so the receiver sees "2" there.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("from", Long.parseLong(fcmessage.getFromid()));
        body.put("to", Long.parseLong(fcmessage.getToid()));
        body.put("fromName", fcmessage.getFromName());
        if (voiceMessage != null) {
            body.put("content", voiceMessage);
        } else {
            body.put("content", fcmessage.getContent());
        }
        body.put("key", fcmessage.getKey());
        body.put("time", fcmessage.getTime());
        body.put("type", fcmessage.getType());
        body.put("attach", fcmessage.getAction());
        return GsonUtils.parseBean(body);
    }

    public void sendTranmitMsg(final FCMessage msg) {
    }

    // 自由人群聊
    public String sendSelfGroupMessagess(FCMessage fcmessage, String voiceMessage) {
        // Free-user group format. Like the private one, it puts the action string under "attach",
        // and it adds the group name and @ list.
        HashMap<Object, Object> body = new HashMap<Object, Object>();
        body.put("from", Long.parseLong(fcmessage.getFromid()));
        body.put("group", Long.parseLong(fcmessage.getToid()));
        body.put("fromName", fcmessage.getFromName());
        body.put("groupName", fcmessage.getGroupName());
        if (voiceMessage != null) {
            body.put("content", voiceMessage);
        } else {
            body.put("content", fcmessage.getContent());
        }
        body.put("key", fcmessage.getKey());
        body.put("time", fcmessage.getTime());
        body.put("type", fcmessage.getType());
        body.put("attach", fcmessage.getAction());
        body.put("ATuserInfo", fcmessage.getAtUserInfo());
        return GsonUtils.parseBean(body);
    }


    /********************************** 聊天对象的分发 *******************************************************************************************************************************************************/


    //发送 离线消息
    public void sendFCMessage(FCMessage fcMessage) {
        // Always ends in sendSelfMessages, which hands the message to PushService whatever its
        // action is.
        sendSelfMessage(fcMessage);
    }


    private void sendGroupMessage(FCMessage fcMessage) {
        // Builds a GroupMessage from the FCMessage's numeric ids and posts it as a group event.
        // Afterwards it notifies observers through messageUptas with no replacement message.
        GroupMessage message = new GroupMessage();
        message.setFrom(Long.parseLong(fcMessage.getFromid()));
        message.setGroup(Long.parseLong(fcMessage.getToid()));
        message.setAttach(message.getAttach());
        message.setKey(fcMessage.getKey());
        message.setContent(fcMessage.getContent());
        message.setType(fcMessage.getType());
        message.setTime(fcMessage.getTime());
        postEvent(FTServiceEventBuilder.buildGroupMsgEvent(GsonUtils.parseBean(message)));
        messageUptas(fcMessage, null);

    }


    private void sendSelfMessage(final FCMessage message) {
        sendSelfMessages(message);
    }

    // 直接发送消息
    public void sendSelfMessages(final FCMessage message) {
      // With no network, this only shows a toast and logs. The message is still handed to
      // PushService under the extra "message", which requires FCMessage to be Serializable or
      // Parcelable for putExtra.
      if(NetUtils.NetState.NET_NO== NetUtils.getNetState()){
          Toast.makeText(InnerApi.context, "请检查网络连接",Toast.LENGTH_SHORT).show();
          SDLog.e("Pushseservice  is not NtWork");
      }
        Intent intent = new Intent(InnerApi.context, PushService.class);
        intent.putExtra("message", message);
        InnerApi.context.startService(intent);
    }



    // 把历史消息  转换成  FCMessage
    public FCMessage historMsgToFCMessage(HistoryMsg histoy,boolean isShow) {
        // Dispatches on the history record's action and always passes a sync flag of false. Action
        // 4, or any value not listed, returns null, so callers must handle null. Action 2 goes
        // through receiveSeldMessages and can still post a notification when the app is in the
        // background.
        FCMessage message=null;
        if (histoy.getAction()==2){
            message=receiveSeldMessages(histoy.getMsgtime(),histoy.getBody(),isShow,false);
        }
        else if (histoy.getAction()==3)
        {
            message=receivedGroupMessage(histoy.getMsgtime(),histoy.getBody(),isShow,false);
        }
        // 家庭 圈
        else if (histoy.getAction()==5) {
            message = receivedFamilyFriendMessage(histoy.getMsgtime(), histoy.getBody(), isShow, false);

        }
        else if (histoy.getAction()==6)
        {
            message=receivedFamilyGroupMessage(histoy.getMsgtime(),histoy.getBody(),isShow,false);
        }
        else if (histoy.getAction()==7) {
            message = receivedFamilyINpMessage(histoy.getMsgtime(), histoy.getBody(), isShow, false);

        }
        return message;
    }

    public List<FCConversation>   convertConversation(List<ResponseRecentConversation.SessionsBean> datas) {
        // Returns null rather than an empty list for null or empty input. Sessions that
        // newFConversation rejects with null are dropped. The remaining list is saved in one
        // addOrUpdateCollectio call before being returned.
        List<FCConversation> coverrsctionList=null;
          if (datas==null||datas.size()==0) return null;
          coverrsctionList=new ArrayList<>();
        for (int i = 0; i <datas.size() ; i++) {
            FCConversation conversation=newFConversation(datas.get(i));
            if (conversation!=null)
                coverrsctionList.add(conversation);
        }
        FCConversationController.addOrUpdateCollectio(coverrsctionList);
        return coverrsctionList;




    }
    public FCConversation  newFConversation(ResponseRecentConversation.SessionsBean data){
        FCConversation conversation =new FCConversation();
        BusynissMessage messgae=null;
        // Action 4 bodies are system notices and are parsed as NewFriendMsg below; every other
        // action is parsed as BusynissMessage. An action outside 2 to 7 falls through with no
        // action or target set, but it is still timestamped and looked up.
        if (data.getAction() != 4) {
           messgae= GsonUtils.parseJson(data.getMsg(),BusynissMessage.class);
        }
        if(data.getAction()==4)
        {
            //好友精灵
            NewFriendMsg newFriendMsg= GsonUtils.parseJson(data.getMsg(),NewFriendMsg.class);
            if (newFriendMsg.getType()==26)
            {
                // For type 26, identity "1" yields an action "3" row and identity "3" yields an
                // action "6" row, each keyed by the group id in to. Any other identity leaves the
                // row with no action or target.
                if("1".equals(newFriendMsg.getIdentity()))
                {
                    conversation.setFromName(newFriendMsg.getFromName());
                    conversation.setAction("3");
                    conversation.setContent(newFriendMsg.getContent());
                    conversation.setTargetId(String.valueOf(newFriendMsg.getTo()));
                    conversation.setTarget_name(newFriendMsg.getToName());
                }
                else if("3".equals(newFriendMsg.getIdentity()))
                {
                    conversation.setTargetId(String.valueOf(newFriendMsg.getTo()));
                    conversation.setFromHome(newFriendMsg.getFromName());
                    conversation.setContent(newFriendMsg.getContent());
                    conversation.setAction("6");
                    conversation.setTarget_name(newFriendMsg.getToName());
                }
            }
            else if (newFriendMsg.getType()==8)
            {
                conversation.setFromName(newFriendMsg.getFromName());
                conversation.setAction("3");
                conversation.setTarget_name(newFriendMsg.getFromName());
                conversation.setTargetId(String.valueOf(newFriendMsg.getFrom()));
                conversation.setContent(newFriendMsg.getContent());

            }
            else if (newFriendMsg.getType()==20)
            {
                conversation.setAction("6");
                conversation.setTargetId(String.valueOf(newFriendMsg.getFrom()));
                conversation.setFromName(newFriendMsg.getFromName());
                conversation.setTarget_name(newFriendMsg.getFromName());
                conversation.setContent(newFriendMsg.getContent());
            }
            else if (newFriendMsg.getType()==1||newFriendMsg.getType()== 13||newFriendMsg.getType()==27||newFriendMsg.getType()==28||newFriendMsg.getType()==30)
            {

                // These notice types share one fixed target id, so they collapse into a single
                // conversation row instead of one row per sender.
                conversation.setAction("22");
                conversation.setTargetId("primary_key");
                conversation.setContent(SystemMsgContentBuilder.getContent(newFriendMsg));

            }
            else if (newFriendMsg.getType()==17)
            {
                SDLog.e("NewFamilyMemberAdd:");
                conversation.setAction("22");
                conversation.setTargetId("primary_key");
                conversation.setContent(SystemMsgContentBuilder.getContent(newFriendMsg));
            }
            else if (newFriendMsg.getType()==24||newFriendMsg.getType()==25)
            {

                // Types 24 and 25 share the "primary_danamic" row. The preview text combines the
                // sender's name with either the comment text or a like phrase.
                conversation.setAction("23");
                conversation.setTargetId("primary_danamic");
                conversation.setTarget_name("我的动态");
                if(newFriendMsg.getType()==24)
                    conversation.setContent(newFriendMsg.getFromName()+ "评论了你的动态:"+
                            newFriendMsg.getContent());
                else if (newFriendMsg.getType()==25)
                    conversation.setContent (newFriendMsg.getFromName() + " 点赞了你的动态");
            }
            else if (newFriendMsg.getType()==29||newFriendMsg.getType()==33||newFriendMsg.getType()==34)
            {
                SDLog.e("PushManager:  ReceivedSystem Notify ");
                // Types 29, 33 and 34 collapse into one row under their own fixed target id,
                // separate from the other system notices.
                conversation.setAction("25");
                conversation.setTargetId("primary_key_system_msg");
                conversation.setContent(SystemMsgContentBuilder.getContent(newFriendMsg));
            }
            else
            {
                SDLog.e("PushManager:  is null  Notify ");
                // Unlisted notice types return null, and convertConversation then leaves them out.
                return null;
            }
            // Every notice row gets message type 1, whatever the notice's own type was.
            conversation.setMEssagetypes(1);
        }
        else if (data.getAction() == 2) {
            // 自由人单聊
            conversation.setAction("2");
            conversation.setContent(messgae.getContent());
            conversation.setTargetId(String.valueOf(messgae.getFrom()));
            conversation.setTarget_name(String.valueOf(messgae.getFromName()));
            conversation.setMEssagetypes(messgae.getType());
        }
        else if (data.getAction() == 3) {
            // Group id 0 means the body had no group, so the session is rejected with null instead
            // of creating a row keyed "0".
            if (messgae.getGroup() == 0) {
                SDLog.e("Server type is null");
                return null;
            }
            conversation.setTargetId(String.valueOf(messgae.getGroup()));
            conversation.setAction("3");
            conversation.setContent(messgae.getContent());
            conversation.setTarget_name(String.valueOf(messgae.getGroupName()));
            conversation.setMEssagetypes(messgae.getType());

            conversation.setFromName(messgae.getFromName());

        } else if (data.getAction() == 5) {

            //这个是家庭消息
          if (messgae.getFromhome()==0)  return  null;
            conversation.setTargetId(String.valueOf(messgae.getFromhome()));
            conversation.setAction("5");
            conversation.setContent(messgae.getContent());
            conversation.setTarget_name(messgae.getHomeName());
            conversation.setMEssagetypes(messgae.getType());


        } else if (data.getAction() == 6) {

            if (messgae.getGroup() == 0) {
                SDLog.e("Server type is null");
                return null;
            }
            conversation.setTargetId(String.valueOf(messgae.getGroup()));
            conversation.setTarget_name(String.valueOf(messgae.getGroupName()));
            conversation.setAction("6");
            conversation.setFromHome(messgae.getHomeName());
            conversation.setContent(messgae.getContent());
            conversation.setMEssagetypes(messgae.getType());

        } else if (data.getAction() == 7) {
            // The target name comes from the stored FAMILY_NAME, which defaults to "no" when
            // nothing is stored.
            String fanilyName = PrefUtils.getString(InnerApi.context, Constants.FAMILY_NAME, "no");
            conversation.setTargetId(String.valueOf(messgae.getTohome()));
            conversation.setTarget_name(fanilyName==null?null:fanilyName);
            conversation.setContent(messgae.getContent());
            conversation.setMEssagetypes(messgae.getType());
            conversation.setAction("7");
        }

        conversation.setTimestamp(data.getMsgtime());

        conversation.setIsAt(data.getIsat());
        // Looks up any stored row with the same action and target so its draft is kept and its
        // unread count is added to the server count. Example: 3 stored unread plus a msgcount of 2
        // gives 5; with 0 stored, the result is 2.
        FCConversation fconver=FCConversationController.queryById(conversation.getAction(),conversation.getTargetId());
        if (fconver !=null)
        {
           conversation.setDraftMsg(TextUtils.isEmpty(fconver.getDraftMsg())?"":fconver.getDraftMsg());
            if (fconver.getUnReadNum()>0)
                conversation.setUnReadNum(data.getMsgcount()+fconver.getUnReadNum());
            else
                conversation.setUnReadNum(data.getMsgcount());
        }
        else
        {
            conversation.setUnReadNum(data.getMsgcount());
            conversation.setDraftMsg("");
        }
        return conversation;
    }




    // 接收系统精灵  通知
    public void receiveddSystemHistoryMsg(List<NewFriendMsg> list) {
        // Replays history notices with isSync false and isHistroyMsg true. checkMsgKey still
        // vibrates for them but posts no received-notify event.
        if (list==null||list.size()==0) return;

        for (int i = 0; i <list.size() ; i++) {
            handleSysMessage(list.get(i),false,true);
        }
    }

    public void handleSysMessage(NewFriendMsg newFriendMsg, boolean isSync,boolean isHistroyMsg) {

        // Types above 0 pass through checkMsgKey first. The switch then does one of two things: it
        // tags a local type ("8", "9", "10" or "22") and notifies system observers, or it performs
        // a side effect without the generic notify. Types 9, 10 and 12 only get a local type and
        // no notify, and types not listed reach default and are only logged.
        if (newFriendMsg.getType()>0)
        {
            checkMsgKey(newFriendMsg, isHistroyMsg);
        }

        switch (newFriendMsg.getType()) {

            case 1:
            case 5:
            case 6:
            case 7:
                newFriendMsg.setLocalType("9");
                PushObserable.getInstance().notifySysMessageObserser(newFriendMsg, isSync);
                break;
            case 2:
                // No notify here; newFriendAgree stores the contact and pushes a ready
                // conversation instead.
                newFriendAgree(newFriendMsg);
                break;
            case 4:
                // The action passed matches the one used elsewhere for that chat kind: "2" for the
                // private-chat list, "5" for family friends in case 16.
                deleteNotify("2",newFriendMsg);
                break;
            case 8:
                // Type 1 in addMemberToGroup creates the group through SelfGroups before observers
                // are told about the notice.
                addMemberToGroup(newFriendMsg, "3", false,1);
                newFriendMsg.setLocalType("9");
                PushObserable.getInstance().notifySysMessageObserser(newFriendMsg, isSync);
                break;
            case 9:
            case 10:
            case 12:
                newFriendMsg.setLocalType("9");
                break;

            //家庭系统通知
            case 13:
            case 15:
            case 17:
            case 19:
                newFriendMsg.setLocalType("10");
                newFriendMsg.setLocalType("10");
                PushObserable.getInstance().notifySysMessageObserser(newFriendMsg, isSync);
                break;
            case 14:
                newFriendAgree(newFriendMsg);
                break;
            case 16:
                deleteNotify("5",newFriendMsg);
                break;
            case 18:
                // Only this case announces a new action "7" conversation; no system observer
                // notice is sent.
                agreeJoinFamily(newFriendMsg);
                break;
            case 20:
                // Type 3 creates the group through GroupBean, the family side, before observers
                // are notified.
                addMemberToGroup(newFriendMsg, "6", false, 3);
                newFriendMsg.setLocalType("10");
                PushObserable.getInstance().notifySysMessageObserser(newFriendMsg, isSync);
                break;
            case 21:
                PushObserable.getInstance().notifySysMessageObserser(newFriendMsg, isSync);
                break;
            case 22:
            case 23:
                newFriendMsg.setLocalType("10");
                PushObserable.getInstance().notifySysMessageObserser(newFriendMsg, isSync);
                break;
            case 24:
            case 25:
            case 31:
            case 32:
                newFriendMsg.setLocalType("8");
                PushObserable.getInstance().notifySysMessageObserser(newFriendMsg, isSync);
                break;
            case 26:
                // Group renames are stored and, for history replays, patched into the conversation
                // list. They are not forwarded to notifySysMessageObserser.
                updateLocalGroupInfo(newFriendMsg, isHistroyMsg);
                break;
            case 27:
            case 28:
            case 30:
                newFriendMsg.setLocalType("10");
                PushObserable.getInstance().notifySysMessageObserser(newFriendMsg, isSync);
                break;

            //系统通知
            case 29:
            case 33:
            case 34:
                // Status "2" is set before the notice reaches observers, so these arrive already
                // carrying it.
                newFriendMsg.setStatus("2");
                newFriendMsg.setLocalType("22");
                PushObserable.getInstance().notifySysMessageObserser(newFriendMsg, isSync);
                break;
            default:

        }

        Log.e("Pushservice", "SytemMessge" + newFriendMsg.toString());

    }

    /**
     * For a fixed set of types, this vibrates when the manager exists and overwrites the key with
     * the sender id followed by the type. Live messages also post a received-notify event.
     * Example: from 1234 and type 2 give the key "12342", so repeats from the same sender and type
     * share one key.
     */
    private void checkMsgKey(NewFriendMsg newFriendMsg,boolean isHistroyMsg) {
        /*****************************通知 震动  **************************************/
        if (newFriendMsg.getType()== 1 ||
                newFriendMsg.getType()== 2 ||
                newFriendMsg.getType()==27||
                newFriendMsg.getType()==13||
                newFriendMsg.getType()==14||
                newFriendMsg.getType()==28||
                newFriendMsg.getType()==17||
                newFriendMsg.getType()==29||
                newFriendMsg.getType()==30)

        {
            if (voiceAndVibrationManager!=null)
            voiceAndVibrationManager.playVibrate();
            newFriendMsg.setKey(String.valueOf(newFriendMsg.getFrom())+String.valueOf(newFriendMsg.getType()));
            if (!isHistroyMsg)
            receivMsgNotify();
        }
    }




    /**
     * 新的家庭 同意申请时 通知新成员的会话
     * @param newFriendMsg
     */
    private void agreeJoinFamily(NewFriendMsg newFriendMsg) {
        // Acts only when to is positive. It builds an action "7" conversation keyed by to, with
        // the notice content as its text, and pushes it to observers.
        if (newFriendMsg.getTo()>0)
        {
            FCConversation conversation=FCConversation.Builder.setTargetId(String.valueOf(newFriendMsg.getTo()))
                    .setAction("7").build(newFriendMsg.getContent());
            PushObserable.getInstance().notifyFconversation(conversation);
        }
    }

    private void deleteNotify(String action, NewFriendMsg newFriendMsg) {
        // Passes the action and the sender's id, converted to text, to SystemObserverable, which
        // handles the removal.
        SystemObserverable.getSystemObserverable().notifySelfOrFamilyFriendDelete(action,String.valueOf(newFriendMsg.getFrom()));
    }


    /**
     * 更新群名信息
     * @param newFriendMsg
     * @param isHistroyMsg
     */
    private void updateLocalGroupInfo(NewFriendMsg newFriendMsg, boolean isHistroyMsg) {
        // Identity "1" renames the group in SelfGroupDao, but only when to is positive; identity
        // "3" renames it in GroupDao. The info message is stored for any non-null notice. Only
        // history replays also rewrite the stored conversation and broadcast "1"; live renames
        // just store the message.
        if (newFriendMsg!=null)
        {
           final String identity=newFriendMsg.getIdentity();
            String action=null;
            if ("1".equals(identity))
            {
                 action="3";
                if (newFriendMsg.getTo()>0)
                {
                    updateGroupInfoNmaes(1, newFriendMsg.getTo(), newFriendMsg.getToName());
                }
            }
            else if("3".equals(identity))
            {
                action="6";
                updateGroupInfoNmaes(3,newFriendMsg.getTo(),newFriendMsg.getToName());
            }
            // 储存 次条消息
            FCMessage message=FCMessage.createUpdateInfo(newFriendMsg);
            SDLog.e("upldate info Messge"+message.toString());
            FCMessageController.getIntance().addOrUpdate(message, true);
            if (action!=null)
            {
                if (isHistroyMsg)
                {
                    FCConversation conversation=FCConversationController.queryById(action,String.valueOf(newFriendMsg.getTo()));
                    if (conversation!=null) {
                        conversation.setTarget_name(newFriendMsg.getToName());
                        conversation.setContent(newFriendMsg.getContent());
                        FCConversationController.addOrUpdate(conversation);
                        PushObserable.getInstance().notifyObservers("1");
                        SDLog.e("PushsService update GroupInfo Success");
                    }
                }

            }
            else
            {
                SDLog.e("action is null");
            }
        }
    }


    /**
     * Type 1 updates SelfGroupDao and type 3 updates GroupDao. Any other type changes nothing.
     */
    public void updateGroupInfoNmaes(int type,int groupId,String groupName) {
        if(type==1)
        {
            SelfGroupDao.getInstance().updateGroupInfoName(groupId,groupName);
        }
        else if (type ==3)
        {
            GroupDao.newInstance().updateGroupInfoName(groupId, groupName);
        }

    }






    public void addMemberToGroup(NewFriendMsg newFriendMsg, String action,boolean isSyncCon,int type) {
        // Makes sure the group record exists before storing the add-member message under the given
        // action.
        createGroupInfo(newFriendMsg, type);
        FCMessage msg = FCMessage.createAddGroupMemberMessage(newFriendMsg,action);
        FCMessageController.getIntance().addOrUpdate(msg, false);
        SDLog.e("Constans addInvalied " + newFriendMsg.toString());


    }

    public void createGroupInfo(NewFriendMsg newFriendMsg, int type) {
        // Skips null notices, non-positive sender ids and missing sender names. The sender id and
        // name are used as the group's id and name, built through SelfGroups for type 1 or
        // GroupBean for type 3.
        if (newFriendMsg==null||newFriendMsg.getFrom()<=0||newFriendMsg.getFromName()==null) return;

        if (type>0&&type ==1)
        {
            SelfGroups.Builder.setGroupId(String.valueOf(newFriendMsg.getFrom()))
                    .setHeadImageUrl(newFriendMsg.getImg()).setTargetName(newFriendMsg.getFromName()).build(true);
        }
        else if (type>0&&type ==3)
        {
            GroupBean.Builder.setGroupId(String.valueOf(newFriendMsg.getFrom())).setHeadImageUrl(
                    newFriendMsg.getImg()).setTargetName(newFriendMsg.getFromName()).build(true,type);

        }
    }





    //自由人   家庭圈  同意好友申请
    public void newFriendAgree(NewFriendMsg newFriendMsg) {
         // handleSysMessage calls this only for types 2 and 14. Type 2 saves the contact: the full
         // record when userinfo is present, otherwise by id from the server. Type 14 saves the
         // family friend. Each creates an agree message with code 10 and a conversation pushed to
         // observers.
         FCMessage agreeMsg=null;
         if (newFriendMsg.getType()==2)
         {
             ContactBean friend= newFriendMsg.getUserinfo();
             // 好友表
             String name=null;
             if (friend!=null) {
                 ContactDao.getInstance().addOrUpate(friend);
                 // The nickname wins over fromName unless it is empty.
                 name = TextUtils.isEmpty(friend.getNickname()) ? newFriendMsg.getFromName() : friend.getNickname();
             }
             else
             {
                  ContactDao.getInstance().addFriendFromServer(String.valueOf(newFriendMsg.getFrom()));
                 name=newFriendMsg.getFromName();
             }

             agreeMsg=FCMessage.createNewFriendAgreeMsg(10, "2", String.valueOf(newFriendMsg.getFrom()), newFriendMsg.getTime());

             // 生成FConversation
             if (newFriendMsg.getFrom()>0)
             {
                 FCConversation fcConversation = FCConversation.createFriendAgreeConversaction(
                         2, String.valueOf(newFriendMsg.getFrom()), name, newFriendMsg.getTime());
                 // 更新 所有Fconversation
                 PushObserable.getInstance().notifyFconversation(fcConversation);
             }
         }
         else if (newFriendMsg.getType()==14)
         {
             FamilyFriends familyFriend= newFriendMsg.getHomeInfo();
             FamilyFriendsDao.addOrUpate(familyFriend);
             agreeMsg=FCMessage.createNewFriendAgreeMsg(10, "5", String.valueOf(familyFriend.getHomeid()), newFriendMsg.getTime());
             /**
              * 生成FConversation
              */
             if (familyFriend.getUserid()>0)
             {
                 FCConversation fcConversation = FCConversation.createFriendAgreeConversaction(14, String.valueOf(familyFriend.getHomeid()), familyFriend.getHomename(), newFriendMsg.getTime());
                 /**
                  * 更新 所有Fconversation
                  */
                 PushObserable.getInstance().notifyFconversation(fcConversation);
             }
         }
        FCMessageController.getIntance().addOrUpdate(agreeMsg, false);
    }


  public boolean changeLocalMsg(FCMessage msg, Context context) throws Exception {
      // Messages already flagged as sent have their media content swapped for server URLs before
      // resending. Type 2 content becomes serverUrl. Type 4 splits serverUrl at its first comma
      // into image and video URLs and rewrites the VideoBean JSON. Returns false without sending
      // if the needed serverUrl is empty.
      if (msg.isSend()) {
          if (msg.getType() == 2) {
              if (TextUtils.isEmpty(msg.getServerUrl())) return false;
              msg.setContent(msg.getServerUrl());
          } else if (msg.getType() == 4) {
              if (TextUtils.isEmpty(msg.getServerUrl())) return false;
              VideoBean videoBean = GsonUtils.parseJson(msg.getContent(), VideoBean.class);
              // Example: "a.jpg,b.mp4" gives imgUrl "a.jpg" and videoUrl "b.mp4". With no comma,
              // indexOf returns -1 and substring throws, which leaves through this method's throws
              // clause.
              String imgUrl=msg.getServerUrl().substring(0,msg.getServerUrl().indexOf(","));
              String videoUrl = msg.getServerUrl().substring(msg.getServerUrl().indexOf(",") + 1);
              videoBean.setImgUrl(imgUrl);
              videoBean.setVideoUrl(videoUrl);
              msg.setContent(GsonUtils.parseBean(videoBean));
          }
      }
      // Marked sent before transmission, so any later resend takes the URL-swap path above.
      msg.setSend(true);
      sendTransmitMsg(msg, null,context);
      return true;
  }


  private void sendTransmitMsg(final FCMessage msg,String tmp,Context applicationContext) {

      // A null action returns silently. Otherwise observers are notified first, then the action
      // selects the serializer and event builder; "6" and "8" share the family-group format.
      // Private messages to oneself are not sent. Any exception, such as a non-numeric id, is
      // swallowed, and nothing is posted.
      if (msg.getAction() == null) {
          return;
      }
      try {
          messageUptas(msg, null);
          if (msg.getAction().equals("2")) {
              try {
                  if (msg.getFromid().equals(msg.getToid()))
                      return;
              } catch (Exception e) {
              }
              // getInstance here returns the existing singleton, so the context argument has no
              // effect.
              String message = PushManager.getInstance(applicationContext).sendSelfMessagess(msg, tmp);
              postEvent(FTServiceEventBuilder.buildSendMsgEvents(message));


          } else if (msg.getAction().equals("3")) {
              String message = PushManager.getInstance(applicationContext).sendSelfGroupMessagess(msg, tmp);
              postEvent(FTServiceEventBuilder.buildGroupMsgEvent(message));


          } else if (msg.getAction().equals("5")) {
              String message = PushManager.getInstance(applicationContext).sendFamilyFriendMessage(msg, tmp);
              postEvent(FTServiceEventBuilder.buildFamilyFriendChatEvent(message));


          } else if (msg.getAction().equals("6")) {
              postEvent(FTServiceEventBuilder.buildFamilyGroupChatChatEvent(PushManager.getInstance(applicationContext).sendFamilyGroupMessage(msg, tmp)));


          } else if (msg.getAction().equals("8")) {
              postEvent(FTServiceEventBuilder.buildFamilyGroupChatChatEvent(PushManager.getInstance(applicationContext).sendFamilyGroupMessage(msg, tmp)));

          } else if (msg.getAction().equals("7")) {
              String message = PushManager.getInstance(applicationContext).sendFamilyInMessage(msg, tmp);
              postEvent(FTServiceEventBuilder.buildFamilyInChatEvent(message));

          }
      } catch (Exception e) {

      }

  }


    public void receivMsgNotify() {
        // Posts a received-message notify event on the bus with fixed arguments each time.
        postEvent(FTServiceEventBuilder.buildReceivedMsgNotify(888888, 0, null));

    }

    private void messageUptas(FCMessage basemessage,FCMessage newMassage)
    {
       // Uses PushObserable's two-message overload; every caller in this class passes null as the
       // replacement.
       PushObserable.getInstance().notifyChangeObserver(basemessage,newMassage);
    }


    /************************ 发送 事件 统一  通道  ************************************/
    private void postEvent(FTServiceEvent event) {
        // HermesEventBus delivers events across processes as well as within one, so any process
        // subscribed to FTServiceEvent can receive these.
        HermesEventBus.getDefault().post(event);
    }


}
