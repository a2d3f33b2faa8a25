package com.pritelix.im.apimodule;

import android.support.annotation.Nullable;
import android.util.Log;

import com.pritelix.im.audioconverter.module.IConvertCallback;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static helpers for uploading and downloading files against the IM server with a session cookie.
 */
public class FileRequestManager {

    /**
     * Only one download callback is held at a time. A second downLoadFile call replaces it, but
     * each download still reports its result to the callback it was started with.
     */
    private static IConvertCallback call;
    public static void uploadFile(File file, String cookie, StringCallback callback) {
        PostRequest requests = OkHttpUtils.post("https://www.im-server.example/upload")
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .params("txt", file);
        requests.execute(callback);

    }

    public static void uploadFiles(List<File> file, String cookie, StringCallback callback){

        PostRequest requests = OkHttpUtils.post("https://www.im-server.example/upload")
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .addFileParams("file1", file);
        requests.execute(callback);

    }
    /**
     * Unlike the uploads, the cookie is sent exactly as given, with no name prefix added.
     */
    public static void downLoadFile(String  url, String fileDir,  String FileName, String cookie, final IConvertCallback callbacks){
        call = callbacks;
        GetRequest requests = OkHttpUtils.get(url).headers("cookie", cookie);

        requests.execute(new FileCallback(fileDir,FileName) {
            @Override
            public void onResponse(boolean isFromCache, File file, Request request, @Nullable Response response) {

                // Reports to the callback passed with this download, not the static field, so
                // each caller gets its own file.
                callbacks.onSuccess(file);
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                Log.e("RequestManaer:","Progress: "+currentSize+ "totalSize: "+ totalSize);
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // Reports to the callback passed with this download; the parameter named call
                // shadows the static field here.
                callbacks.onFailure(e);
                super.onError(isFromCache, call, response, e);
            }
        });

    }

}
