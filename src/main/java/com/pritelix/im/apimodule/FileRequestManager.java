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
     * Only one download callback is held at a time. A second downLoadFile call replaces it, so
     * results of the earlier download reach the newer callback.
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
    public static void downLoadFile(String  url, String fileDir,  String FileName, String cookie, IConvertCallback callbacks){
        call = callbacks;
        GetRequest requests = OkHttpUtils.get(url).headers("cookie", cookie);

        requests.execute(new FileCallback(fileDir,FileName) {
            @Override
            public void onResponse(boolean isFromCache, File file, Request request, @Nullable Response response) {

                // Reads the static field, not callbacks, so the latest registered callback gets
                // the file.
                call.onSuccess(file);
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                Log.e("RequestManaer:","Progress: "+currentSize+ "totalSize: "+ totalSize);
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // The static field is qualified because the parameter named call shadows it here.
                FileRequestManager.call.onFailure(e);
                super.onError(isFromCache, call, response, e);
            }
        });

    }

}
