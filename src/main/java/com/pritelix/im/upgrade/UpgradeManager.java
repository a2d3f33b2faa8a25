/*
 * Keeps one shared instance that asks a server for a newer build, downloads the APK through the
 * system DownloadManager and opens the package installer for it. init must run first: it stores
 * the application context and registers two receivers, one for download completion and one for
 * notification clicks; unInit unregisters them and clears the context. checkVersion posts a
 * request, compares the returned version code with the installed one, and records a flag and the
 * version info in preferences. downloadApk later reads that info back, reuses or skips existing
 * work, or enqueues a new download whose id is saved. When that download completes,
 * DownloadReceiver matches the saved id and posts the file URI to a main-thread handler, which
 * installs it only if the file exists and has the installed app's package name and signature set.
 */
package com.pritelix.im.upgrade;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.upgrade.Internal.UpgradeHelper;
import com.pritelix.im.upgrade.Internal.UpgradeSPHelper;
import com.pritelix.im.upgrade.Internal.VersionInfo;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Request;
import okhttp3.Response;

public class UpgradeManager implements UpgradeInterface {

    /**
     * Created eagerly; the constructor is private, so getInstance always returns this one object.
     */
    private static  UpgradeManager ourInstance = new UpgradeManager();
    private NotificationClickReceiver notificationClickReceiver;

    public static UpgradeManager getInstance() {
        return ourInstance;
    }

    /**
     * Set by init and checked by unInit, so receivers are unregistered only after they were
     * registered.
     */
    private boolean isInit;
    private Context appContext;
    private DownloadManager downloader;
    /**
     * Written by the handler just before installAPKFile reads it; holds either a plain file path
     * or a file URI string.
     */
    private String uriDownload;
    private DownloadReceiver downloaderReceivers;
    private VersionInfo latestVersion;
    /**
     * apkName and downloadApkPath are filled by setDownloadApkPath, which downloadApk must call
     * before startDownload uses apkName.
     */
    private String apkName;
    private String downloadApkPath;

    private UpgradeManager() {
        // Bound to the main looper, so installs requested from the HTTP callback path or from
        // broadcast receivers all start on the main thread, with the file location carried in
        // msg.obj.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_ID_INSTALL_APK){
                    uriDownload = (String) msg.obj;
                    installAPKFile();
                }
            }
        };
        // Both receivers exist from construction but only receive broadcasts after init registers
        // them.
        downloaderReceivers = new DownloadReceiver();
        notificationClickReceiver = new NotificationClickReceiver();
    }


    private Handler mHandler;
    private final int WHAT_ID_INSTALL_APK = 1;


    @Override
    public void init(Context context) {
        // The application context is kept instead of the caller's context, so the singleton does
        // not hold on to an activity.
        appContext = context.getApplicationContext();
        isInit = true;
        appContext.registerReceiver(downloaderReceivers,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        appContext.registerReceiver(notificationClickReceiver,new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
    }


    private void setDownloadApkPath(){
        String packageName = appContext.getPackageName();
        apkName = UpgradeHelper.downloadTempName(packageName);
        // The public Downloads directory path usually lacks a trailing separator, so one is added;
        // for example ".../Download" becomes ".../Download/" followed by apkName.
        String apkFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if (!apkFilePath.endsWith(File.separator))
            apkFilePath += File.separator;
        downloadApkPath = apkFilePath + apkName;
        Log.e("tags","save apkFilePath: "+downloadApkPath);
    }

    @Override
    public void unInit() {
        // After unInit, appContext is null, so methods that use it need init to have run again.
        if (isInit){
            if (downloaderReceivers != null)
                appContext.unregisterReceiver(downloaderReceivers);
            if (notificationClickReceiver != null)
                appContext.unregisterReceiver(notificationClickReceiver);
            isInit = false;
            appContext = null;
        }
    }

    @Override
    public void checkVersion() {
        requestServerInfo();
    }

    public void requestServerInfo(){
        // The login cookie is sent as a request header so the server can identify the user.
        String userSip = LoginManager.getLoginCookie();
        String requestUrl = "https://upgrade.example/api/10071002";
        PostRequest request = (PostRequest) OkHttpUtils.post(requestUrl)
                .tag(UpgradeManager.this)
                .headers("cookie", "__uc_ft_t__________t_____=" + userSip);
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String versionobject, Request request, Response response) {
                // Nothing is recorded when parsing yields null or the error code is not "0000", so
                // the previous VERSION_UPDATE flag stays as it was.
                VersionInfo resultInfo =  GsonUtils.parseJson(versionobject,VersionInfo.class);
                if (null != resultInfo
                        && "0000".equals(resultInfo.getErrCode())){
                    // Only a newer version has its info saved; the else branch clears the flag but
                    // leaves any earlier saved info in place.
                    if(UpgradeManager.this.checkIsUprade(resultInfo.getServerVersionCode())){
                        PrefUtils.setBoolean(UpgradeManager.this.appContext,
                                "VERSION_UPDATE", true);//有新版本
                        UpgradeSPHelper.saveVersionInfo(appContext,resultInfo);
                    } else {
                        PrefUtils.setBoolean(UpgradeManager.this.appContext,
                                "VERSION_UPDATE", false);//没有新版本
                    }
                }

            }
        });
    }

    /**
     * Runs the same compare-and-save path as a server response, but with a fixed VersionInfo and
     * no network request; the constructor takes update text, version code, version name, URL and
     * the must-update flag in that order.
     */
    public void localTest(){
        String updateUrl = "http://203.0.113.29:8888/group1/M00/00/5A/ezjyHVkUFnWALcfAAiQAUTwUtpI518.apk";
        String updateInfo = "2.0更新啦啦!";
        String versionCode = "2";
        String versionName = "2.0.0";
        String ifMustUpdate = "false";

        VersionInfo versionInfos = new VersionInfo(updateInfo,versionCode,versionName,updateUrl,ifMustUpdate);

        if (checkIsUprade(versionInfos.getServerVersionCode())) {
            PrefUtils.setBoolean(UpgradeManager.this.appContext,
                    "VERSION_UPDATE", true);//有新版本
            UpgradeSPHelper.saveVersionInfo(appContext,versionInfos);
        } else {
            PrefUtils.setBoolean(UpgradeManager.this.appContext,
                    "VERSION_UPDATE", false);//没有新版本
        }
    }

    /**
     * Returns false for a null or empty code. If the package lookup fails, the local code stays 0,
     * so any positive server code counts as newer. For example, a server code "12" against
     * installed 11 gives true, and "11" gives false. A non-numeric string such as "2.0" makes
     * Integer.parseInt throw NumberFormatException out of this method.
     */
    private boolean checkIsUprade(String versionStr){
        boolean isUpgrade = false;

        if (!TextUtils.isEmpty(versionStr)) {
            int localVersion = 0;

            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                localVersion = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            int onLineVersion = Integer.parseInt(versionStr);
            SDLog.e("UpgradeManger： " + onLineVersion);
            if (onLineVersion > localVersion) {
                isUpgrade = true;
            }
        }
        return isUpgrade;
    }

    //直接下载服务器apk 信息
    public void downloadApk() {


        Log.e("tags","downloadapks Start");
        // Reads the info saved by requestServerInfo; if no newer version was ever saved, nothing
        // is downloaded.
        latestVersion = UpgradeSPHelper.getVersionInfo(appContext);
        if (latestVersion == null){
            Log.e("tags","downloadapks Start versioninfo is null");
            return;
        }
        setDownloadApkPath();
        File packageFile = new File(downloadApkPath);
        //下载apk的时候 有可能刚安装完，或者在其它地方就下载了
        if (packageFile != null && packageFile.exists()) {

            PackageManager pm = appContext.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                Log.e("tags","gepakcinfo apk info： " + info.versionCode + "   name: " + info.versionName);
                if (info != null) {
                    String localversionCode = String.valueOf(info.versionCode);
                    //判断时候相同
                    Log.e("tags","Compare code： " + latestVersion.getServerVersionCode()+"  local: "+localversionCode);
                    // If a file already exists at the path and the saved server code equals the
                    // installed code, that file is posted for install and no download starts. For
                    // example, saved "12" with installed 12 posts it, while installed 11 falls
                    // through to delete and download again.
                    if (String.valueOf(latestVersion.getServerVersionCode()).equals(localversionCode)) {

                        mHandler.obtainMessage(WHAT_ID_INSTALL_APK, downloadApkPath).sendToTarget();

                        return;
                    }
                }else {
                    Log.e("tags"," info is null ");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }else {
            Log.e("tags"," packageFile  is null ");
        }

        //删除file ，重新下载

         File file = new File(downloadApkPath);
            if (file != null && file.exists()) {
                boolean isDel =  file.delete();
                SDLog.e("UpgradedManger delectOtherApk isSuccess: "+isDel);
            }



        // The DownloadManager is fetched here and kept; until then DownloadReceiver ignores
        // broadcasts, because it checks for a non-null downloader.
        if(downloader == null){
            downloader = (DownloadManager)appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        DownloadManager.Query query = new DownloadManager.Query();
        // The saved task id must parse as a long, or Long.parseLong throws NumberFormatException.
        long downloadId = Long.parseLong(UpgradeSPHelper.getDownloadTaskId(appContext));

        Log.e("tags","downLoadTask: id start "+downloadId);
        query.setFilterById(downloadId);
        Cursor cur = downloader.query(query);
        // 上次的下载任务仍在进行中则不重复下载
        if (cur.moveToFirst()) {
            int sIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int statusInt = cur.getInt(sIndex);
            if (DownloadManager.STATUS_PAUSED == statusInt
                    || DownloadManager.STATUS_PENDING == statusInt
                    || DownloadManager.STATUS_RUNNING == statusInt) {
                cur.close();
                return;
            }
        }
        cur.close();

        String labelTitle = "最新版本:" + latestVersion.getServerVersionName();
        file = new File(downloadApkPath);

        if (!file.exists()) {
            file.mkdirs();
        }

        //开启下载,返回的是id
        if (!TextUtils.isEmpty(latestVersion.getUpdateUrl())) {
            long downloadId2 = startDownload(latestVersion.getUpdateUrl(),labelTitle, latestVersion.getUpdateinfo(),"Factor");
            SDLog.e("Save DownloadTastk id"+downloadId2);
            UpgradeSPHelper.saveDownloadTaskId(appContext,downloadId2);
            SDLog.e("Save DownloadTastk id  save other "+UpgradeSPHelper.getDownloadTaskId(appContext));
        }

    }

    /**
     * Enqueues a download that runs only over Wi-Fi and shows a notification while running and
     * after completion. It saves to the app's external files Downloads directory under apkName and
     * returns the DownloadManager id. It needs downloader and apkName to be set beforehand.
     */
    public long startDownload(String uri, String title,String description,String appName) {
        //创建下载请求对象
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(uri));
        //只允许在wifi下下载
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        //在通知栏中显示
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        //保存在sdcard/Android/data/应用包名/files/Download/下
        req.setDestinationInExternalFilesDir(appContext,Environment.DIRECTORY_DOWNLOADS,apkName);

        //设置通知栏中显示的标题和描述
        req.setTitle(title);
        req.setDescription(description);

        //将该下载请求放入队列
        return downloader.enqueue(req);
    }



    private void installAPKFile(){
        if (TextUtils.isEmpty(uriDownload)) {
            return ;
        }
        File file = new File(Uri.parse(uriDownload).getPath());
        if (null != file
                && file.exists()
                && isSignedAsInstalledApp(file)) {
            long timestart = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);

            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(appContext,"com.pritelix.im.activity.provider",file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // If no activity can handle the install intent, the exception is caught and nothing
            // else happens.
            try {
                appContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }

    }

    /**
     * Returns false when the archive cannot be read, has no signatures, declares another package
     * name, or the installed signatures cannot be read. Comparing HashSets makes the check ignore
     * signature order and duplicates.
     */
    private boolean isSignedAsInstalledApp(File apkFile) {
        PackageManager pm = appContext.getPackageManager();
        String packageName = appContext.getPackageName();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !packageName.equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 下载完成后获取本地文件路径并安装
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SDLog.e("Updategrade managet DownloadReceiver onReceive");
            if (downloader != null) {
                // The id defaults to 0 when the extra is missing; only the task whose id was saved
                // by downloadApk is handled, and all others are ignored.
                long receiverTask = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                long downloadId = Long.parseLong(UpgradeSPHelper.getDownloadTaskId(context));
                SDLog.e("Updategra managet DownloadReceiver onReceive"+receiverTask+"Downtoas "+downloadId);

                if (receiverTask == downloadId) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cur = downloader.query(query);
                    if (cur.moveToFirst()) {
                        int sIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // On success the file's local URI is posted to the handler for install;
                        // any other status is only logged.
                        if (DownloadManager.STATUS_SUCCESSFUL == cur.getInt(sIndex)) {
                            int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                            String uriString = cur.getString(columnIndex);

                            mHandler.obtainMessage(WHAT_ID_INSTALL_APK, uriString).sendToTarget();
                        } else {
                            SDLog.e("DownloadReceive 下载细心版本失败！");
                        }
                        cur.close();
                    }

                }
            }
        }
    }

    /**
     * Opens the system downloads list when a clicked notification includes the saved task id, or
     * when the broadcast carries no ids at all.
     */
    public class NotificationClickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SDLog.e("UpgradeManger NotifycationClickReceive  onReceive ==== ");
            long [] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            long downloadId = Long.parseLong(UpgradeSPHelper.getDownloadTaskId(context));
            if (ids != null && ids.length > 0) {
                for (long id : ids) {
                    if (id == downloadId) {
                        openDownloadsPage(UpgradeManager.this.appContext);
                        break;
                    }
                }
            } else {
                openDownloadsPage(UpgradeManager.this.appContext);
            }
        }

        private void openDownloadsPage(Context context) {
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // The new-task flag is needed because the activity is started from a non-activity
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
