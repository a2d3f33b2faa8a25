/*
 * Process-wide Application that sets up shared static state and, depending on which process it
 * starts in, either boots the app's services and libraries or only joins the cross-process event
 * bus. onCreate stores static handles to itself and a Handler, initializes HermesEventBus, then
 * compares the current process name with the package name. The process whose name matches starts
 * PushService and FTService and runs initOther, which configures networking, audio conversion,
 * crash reporting, emoji, the image picker and logging. Any other process only connects its event
 * bus to the main app. Static getters and setters expose the shared self id, profile, Handler and
 * request map. When called as an uncaught-exception handler, it posts an empty login event and
 * relaunches the launcher activity.
 */
package com.pritelix.im.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.pritelix.factorservice.FTService;
import cn.pritelix.factorservice.FTServiceEvent;
import cn.pritelix.factorservice.FTServiceEventBuilder;

import com.pritelix.im.audioconverter.AndroidAudioConverter;
import com.pritelix.im.audioconverter.module.ILoadCallback;
import com.pritelix.im.utils.ChatGlideUtils;
import com.pritelix.im.utils.FileUtils;
import com.pritelix.im.utils.SDLog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cookie.store.PersistentCookieStore;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class FactorApplication extends MultiDexApplication implements Thread.UncaughtExceptionHandler {

    /**
     * Set in onCreate and returned by getContext; null until onCreate has run in this process.
     */
    private static FactorApplication application;
    private long time;
    /**
     * Static holder filled only through setProfile; getProfile returns null until then.
     */
    private static ContactsContract.Profile profile;

    public static ContactsContract.Profile getProfile() {
        return profile;
    }

    //应用的上下文
    public static FactorApplication gContext;

    /**
     * Returns the Handler built in onCreate with no Looper argument, so it posts to the thread
     * that ran onCreate.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void setMainHandler(Handler mainHandler) {
        FactorApplication.mainHandler = mainHandler;
    }

    private static Handler mainHandler;

    public static boolean selfImage = false;
    public static boolean homeImage = false;

    @Override
    public void onCreate() {
        super.onCreate();
        gContext = this;
        application = this;
        // Must run before connectApp or any post through postEvent, because both use the bus that
        // init sets up.
        HermesEventBus.getDefault().init(this);
        SDLog.e("FactorApplication  is onCreate");
        SDLog.e("FactorApplication  is onCreate");
        Log.e("FTConnection", "FactorApplication onCreate");
        time = System.currentTimeMillis();
        // Stores the process id from myPid; getmMainThreadId returns this same value.
        mMainThreadId = android.os.Process.myPid();
        mainHandler = new Handler();

        //一定要判断进程
        if (getPackageName().equals(getProcessNames() != null ? getProcessNames() : getRunningProcessName())) {
            Intent intent = new Intent(this, PushService.class);
            startService(intent);
            intent = new Intent(this, FTService.class);
            startService(intent);
            SDLog.e("FactorApplication:  Main Thread  onCreate" + getProcessNames());
            initOther();
        } else {
            // Links this secondary process's bus to the main app's bus, so events posted here can
            // reach subscribers there.
            HermesEventBus.getDefault().connectApp(this, getPackageName());
        }
        // The elapsed time is taken modulo 1000, so a 1234 ms startup logs as 234.
        Log.e("performInit", " end:" + ((System.currentTimeMillis() - time) % 1000 + "endtimes;" + System.currentTimeMillis()));

    }

    /**
     * Called from onCreate only in the main process; networking is set up first and logging last.
     */
    public void initOther() {
        initNet();
        initAndroidAudioConvert();
        initImagePickers();
        initBugly();
        initEmoji();
        initImageChatPicker();

        initLogger();

    }

    private String YOUR_TAG = "LOGGER";


    private void initLogger() {
        // With LogLevel.NONE, Logger prints nothing, so the method count and offset only matter if
        // the level is raised.
        Logger.init(YOUR_TAG)                 // default PRETTYLOGGER or use just init()
                .methodCount(3)                 // default 2
                .hideThreadInfo()               // default shown
                .logLevel(LogLevel.NONE)        // default LogLevel.FULL
                .methodOffset(2);
    }

    /**
     * Reads the name from /proc without a system service call; returns null if the file cannot be
     * read, and onCreate then asks ActivityManager instead.
     */
    public static String getProcessNames() {
        String processName = null;
        BufferedReader mBufferedReader = null;
        try {
            //读取/proc/<pid>/cmdline获取当前进程名
            File mFile = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            mBufferedReader = new BufferedReader(new FileReader(mFile));
            // /proc cmdline is NUL-terminated, and trim drops those bytes because it strips every
            // char at or below a space. An empty file makes readLine return null, the resulting
            // exception is caught, and null is returned.
            processName = mBufferedReader.readLine().trim();
            if(mBufferedReader!=null){
                mBufferedReader.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * Posts a login event with all-null fields over the bus, then relaunches the package's launch
     * activity with CLEAR_TOP so existing activities above it are removed.
     */
    public void restart() {
        postEvent(FTServiceEventBuilder.buildLoginEvent(null,null,null));

        Intent intent = getContext().getPackageManager()
                .getLaunchIntentForPackage(getContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
    }

    private void postEvent(FTServiceEvent event) {
        HermesEventBus.getDefault().post(event);
    }



    private void initImageChatPicker() {
        // 图片选择
        ImagePicker imagePicker = ImagePicker.getInstance();
        // Up to 9 images can be picked. Cropping uses an 800x800 box and saves the result at
        // 1000x1000.
        imagePicker.setImageLoader(new ChatGlideUtils());   //设置图片加载器   只需要重写该类 设置自己的加载图片的规则;
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(9);    //选中数量限制
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);     //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);     //保存文件的高度。单位像素
    }

    private void initEmoji() {
        EmojiManager.install(new EmojiOneProvider());
    }

    public static long getmMainThreadId() {
        return mMainThreadId;
    }

    private static long mMainThreadId;


    public static void setmMainThreadId(long mMainThreadId) {
        FactorApplication.mMainThreadId = mMainThreadId;
    }

    private void initImagePickers() {

    }

    /**
     * Registers Bugly crash reporting for the given app id; the third argument turns on its debug
     * mode.
     */
    private void initBugly() {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    private void initAndroidAudioConvert() {

        // Loading reports through the callback: success does nothing, and failure is only logged,
        // so startup goes on either way.
        AndroidAudioConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(Exception error) {
                SDLog.e("FactorApplication errors" + error.toString());
            }
        });


    }

    public static void setProfile(ContactsContract.Profile profile) {
        FactorApplication.profile = profile;
    }

    /**
     * Scans the running processes for the entry whose pid equals this process's pid, and returns
     * null if none matches.
     */
    public String getRunningProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    public static FactorApplication getContext() {
        return application;
    }

    /**
     * Shared identity of the current user; getSelfId returns null until setSelfId is called.
     */
    private static String SELF_ID;

    public static String getSelfId() {
        return SELF_ID;
    }

    public static void setSelfId(String selfId) {
        SELF_ID = selfId;
    }


    //全局统一网络的请求;
    public static Map<String, String> sMap = new HashMap<>();

    public void initNet() {
        // OkHttpUtils.init must come before getInstance. Exceptions from the debug and cookie
        // setup are printed and swallowed, so the other init steps still run.
        OkHttpUtils.init(this);
        try {
            OkHttpUtils.getInstance()
                    .debug("OkHttpUtils")
                    .setCookieStore(new PersistentCookieStore());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        SDLog.e("Exception is Application is first ");
        restart();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        //用户释放除主要的图片资源
        try {
            // Clears the image cache at every trim level; any exception is ignored so the callback
            // never throws.
            FileUtils.clearImgCache(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


}
