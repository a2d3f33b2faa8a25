/*
 * Runs as a sticky foreground Android service that owns one FTConnection and turns cross-process
 * bus events into connection calls. onCreate registers with HermesEventBus, then builds and starts
 * the connection. onStartCommand puts the service in the foreground, and onEvent dispatches each
 * request addressed to the service by its event code. Login data and host are stored in shared
 * preferences, so a login reads back the saved body and host rather than the event passed in.
 */
package cn.pritelix.factorservice;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import cn.pritelix.factorservice.connection.FTConnection;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class FTService extends Service {

    /**
     * InnerService uses the same notification id, so both foreground calls share it.
     */
    public static  final int GRAY_SERVICE_ID = -1001;
    private FTConnection connection;
    public static  final  String TAG = "FTSERVice";
    private static FTService ftService;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(FTConnection.TAGS,"FTSERvice onCreateed");
        HermesEventBus.getDefault().register(this);
        // The null check keeps one connection per service instance; the connection thread and the
        // transfer manager are set up right after construction.
        if(connection==null){
            connection = new FTConnection();
            connection.initConnectionThread();
            connection.initTransManager();
        }
        ftService = this;
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(FTConnection.TAGS,"FTSERvice onStartCommond");
        // Below API 18 a blank Notification is enough. Otherwise InnerService is started too, and
        // it calls startForeground with the same id and then stops itself.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(GRAY_SERVICE_ID, new Notification());
        } else {
            Intent innerIntent = new Intent(this, InnerService.class);
            startService(innerIntent);
            startForeground(GRAY_SERVICE_ID, new Notification());
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Delivered on the main thread. Events built with toService false, such as results and
     * notifications, skip every branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FTServiceEvent event) {
        if(event.isToService()){
            switch (event.getEvent()) {
                case BusEventConst.BUS_EVENT_USER_LOGIN:
                    Log.e(FTConnection.TAGS, "user Login");
                    // A body whose id is empty or the text "null" is not saved, so the previously
                    // stored body stays and is the one Login uses.
                    if(userIdIsEmpty(event.getBody())){
                        Log.e(FTConnection.TAGS, "user LoginBody is empty");
                    }else{
                        Log.e(FTConnection.TAGS, "save  user LoginBody");
                        SharedPrefUtil.saveString(this,"loginBody",event.getBody());
                    }
                    Login(null);
                    break;
                case BusEventConst.BUS_EVENT_USER_LOGIN_HOST:
                    saveLoginHost(event.getBody());
                    break;
                case BusEventConst.BUS_EVENT_USER_ASK:
                    connection.askPeer(event.getBody());
                    break;
                case BusEventConst.BUS_EVENT_MESSAGE_SEND:
                    Log.e(FTConnection.TAGS, "self msg send"+event.getBody());
                    connection.sendMessage(event.getBody());
                    break;
                case BusEventConst.BUS_EVENT_GROUP_MESSAGE_SEND:
                    connection.sendGrouMessage(event.getBody());
                    break;

                case BusEventConst.BUS_EVENT_FAMILY_IN_MESSAGE_SEND:
                    connection.sendFamilyInMessage(event.getBody());
                    break;
                case BusEventConst.BUS_EVENT_FAMILY_FRIEND_MESSAGE_SEND:
                    connection.sendFamilyFriendMessage(event.getBody());
                    break;
                case BusEventConst.BUS_EVENT_FAMILY_GROUP_MESSAGE_SEND:
                    connection.sendFamilyGroupMessage(event.getBody());
                    break;
                case BusEventConst.BUS_EVENT_DIS_CONNECT:
                    Log.e("FTConnection","stop  Server");
                    connection.stopConnecting();
                    connection.disconnect();
                    break;
                case BusEventConst.BUS_EVENT_KILL_SERVER:
                    Log.e("FTConnection","kill Servers");
                    // Kills this service's own process, which ends the connection along with it.
                    int pid = Process.myPid();
                    Process.killProcess(pid);
                    break;
                case BusEventConst.BUS_EVENT_RESPONSESERVER:
                    //event对应event ， body修改为 seq号
                    connection.sendOkFBuffer(event.getReadlyEvent(),event.getSeq());
                    break;

            }
        }
    }

    /**
     * Empty or null hosts are ignored, so the last saved host is kept.
     */
    public void saveLoginHost(String loginhost) {
        if (!TextUtils.isEmpty(loginhost)) {
            SharedPrefUtil.saveString(this, "loginHost", loginhost);
        }
    }

    public String getLoginHost() {
        return SharedPrefUtil.getString(this, "loginHost", "");
    }

    /**
     * Returns true only when the body parses and its "id" is empty or the literal "null". A body
     * that fails to parse or lacks "id" throws JSONException inside, which is caught, so the
     * result is false. Example: {"id":"null"} gives true, and that is what buildLoginEvent
     * produces for a null userid through String.valueOf.
     */
    public  boolean userIdIsEmpty (String logbody){
        boolean isEmpty = false;
        String userid;
        JSONObject json;
        try {
            json = new JSONObject(logbody);
            userid = json.getString("id");
            if(TextUtils.isEmpty(userid)||"null".equals(userid)){
                isEmpty = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isEmpty;
    }


    /**
     * Static helper that uses notification id 1, not GRAY_SERVICE_ID. On API 18 and above it also
     * puts innerService in the foreground with the same id and then stops it.
     */
    public  static void setForeGround(Service keepLiveService , Service innerService ){
        if(keepLiveService!=null){
           if (Build.VERSION.SDK_INT < 18) {
               keepLiveService.startForeground(1, new Notification());
           } else {
               keepLiveService.startForeground(1, new Notification());
               if(null  != innerService ){
                   innerService.startForeground(1, new Notification());
                   innerService.stopSelf();
                 }
               }
           }
    }

    /**
     * The argument is ignored. Both the id check and the login use the body read from preferences,
     * and the saved host is handed to the connection before login.
     */
    private  void Login(String getLoginBody){
        if(!userIdIsEmpty(getLoginBody())){
            connection.setLoginHost(getLoginHost());
            connection.login(getLoginBody());
        }
    }

    public  String  getLoginBody(){
        String loginbody = SharedPrefUtil.getString(this,"loginBody","");
        // the body holds the password and token, so only its length is logged
        Log.e(FTConnection.TAGS,"loginBody length "+(loginbody == null ? 0 : loginbody.length()));
        return loginbody;
    }

    /**
     * Builds the same id/pwd/token JSON as buildLoginEvent; String.valueOf turns a null argument
     * into the text "null".
     */
    private String parseLoginData(String userid, String passwd,String token) {
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("id", String.valueOf(userid));
        loginMap.put("pwd", String.valueOf(passwd));
        loginMap.put("token", String.valueOf(token));
        return new Gson().toJson(loginMap);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(FTConnection.TAGS, "FTSservice onDestroy");
        HermesEventBus.getDefault().unregister(this);
    }

    /**
     * 用于开启后台服务
     */
    public static class InnerService extends Service {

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
            // Enters the foreground with GRAY_SERVICE_ID and stops right away, so it lives only
            // for this one start.
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }


}
