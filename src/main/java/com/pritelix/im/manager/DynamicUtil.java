/*
 * Fetches a user's recent tracks from one of two endpoints and gathers up to three attachment
 * paths into the shared static list. It then signals the caller's Handler with empty message 0.
 * Each public method starts a new thread that sends the request, and the reply is handled in a
 * StringCallback. On a network error, the JSON cached in preferences under userId +
 * "DYNAMIC_LIST_2" is parsed instead. This code only reads that key and never writes it. Every
 * parse replaces the static list, so readers should read it after message 0. Overlapping calls
 * overwrite each other's result.
 */
package com.pritelix.im.manager;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelix.im.bean.DynamicAttachListBean;
import com.pritelix.im.bean.DynamicInfo;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicUtil {
    /**
     * Result shared with callers. It holds at most three attachment paths and is replaced by each
     * getImages call that gets past the null-tracks check. It stays null until such a call
     * happens.
     */
    public static List<String> list ;
    /**
     * The Handler is the only completion signal. A reply with a non-"0000" code, or one that fails
     * JSON parsing, never signals it.
     */
    public static void getDynamicImages(final Context context, final String userId, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDynamicList(context, userId, handler);
            }
        }).start();
    }




    /**
     * Same as getDynamicImages, but it calls the home-page endpoint through getDynamicHomeList.
     */
    public static void getDynamicHomeImages(final Context context  , final String userId , final Handler handler){
        new Thread(new Runnable() { //主页动态
            @Override
            public void run() {
                getDynamicHomeList(context,userId,handler);
            }
        }).start();
    }

    /**
     * The body asks for the first 15 items (offset 0, limit 15) of type "1" for userId. The cookie
     * comes from the "COOKIE" preference and is sent under a fixed cookie name. The fallback cache
     * is read before the request, so it reflects the stored value at call time.
     */
    private static void getDynamicList(final Context context, final String userId, final Handler handler) {
        String cookie = PrefUtils.getString(context, "COOKIE", "");
        final String saveMsg = PrefUtils.getString(context, userId + "DYNAMIC_LIST_2", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("type", "1");
        params.put("offset", "0");
        params.put("limit", "15");
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.api-host.example/api/10031001")
                .tag(context).headers("cookie", "__uc_ft_t__________t_____=" + cookie).postJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject rpJson = new JSONObject(s);
                    String errCode = rpJson.getString("errCode");
                    String errMsg = rpJson.getString("errMsg");
                    // Only "0000" leads to parsing. Any other code logs errMsg and leaves both the
                    // list and the handler untouched.
                    if (TextUtils.equals(errCode, "0000")) {
                        getImages(s,handler);
                    } else {
                        SDLog.i(errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // The cached JSON stands in for the failed reply, so the caller can still get
                // paths from the last stored response.
                getImages(saveMsg,handler);
                super.onError(isFromCache, call, response, e);
            }
        });
    }





    /**
     * Differs from getDynamicList only in the endpoint path. It uses the same parameters and the
     * same cache key, so both share one fallback.
     */
    private static void getDynamicHomeList(final Context context , final String userId , final Handler handler ){
        String cookie = PrefUtils.getString(context,"COOKIE","");
        final String saveMsg = PrefUtils.getString(context,userId + "DYNAMIC_LIST_2","");
        HashMap<String ,String> params = new HashMap<>();
        params.put("userId",userId);
        params.put("type","1");
        params.put("offset","0");
        params.put("limit","15");
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.api-host.example/api/10031014").tag(context).headers("cookie","__uc_ft_t__________t_____="+cookie).postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject rpJson = new JSONObject(s);
                            String errCode = rpJson.getString("errCode");
                            String errMsg = rpJson.getString("errMsg");
                            if (TextUtils.equals(errCode,"0000")){
                                getImages(s,handler);
                            }else {
                                SDLog.i(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        getImages(saveMsg,handler);
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }


    /**
     * Parses msg with Gson. If the tracks field is null, the method returns before touching the
     * list or signalling. Otherwise it sorts the tracks and walks them in order, appending each
     * attachment path. When dynamicInfo itself is null, tracks stays the empty list, so the list
     * is reset to empty and message 0 is still sent. Example: tracks with ids 5, 9 and 7 holding
     * 1, 2 and 2 attachments sort to 9, 7, 5. The two paths of 9 and the first of 7 fill the list
     * to three, so message 0 is sent and the method returns.
     */
    private static void getImages(String msg , final Handler handler){
        List<DynamicInfo.TracksBean> tracks = new ArrayList<>();
        Gson gson = new Gson();
        DynamicInfo dynamicInfo = gson.fromJson(msg, DynamicInfo.class);
        if (dynamicInfo != null){
            tracks = dynamicInfo.getTracks();
            if (tracks == null){
                return;
            }
            // newest tracks (highest id) first
            Collections.sort(tracks, new Comparator<DynamicInfo.TracksBean>()
            {
                public int compare(DynamicInfo.TracksBean o1, DynamicInfo.TracksBean o2)
                {
                    // Returns -1 when o1 has the larger id, so higher ids sort first.
                    return o1.getTrackid() > o2.getTrackid() ? -1 :(o1.getTrackid() == o2.getTrackid() ? 0 : 1);
                }
            });
        }
        list = new ArrayList<>();
        for (int i = 0 ; i < tracks.size() ; i++){
            DynamicInfo.TracksBean tracksBean = tracks.get(i);
            List<DynamicAttachListBean> attachmentVoList = tracksBean.getAttachmentVoList();
            if (attachmentVoList != null){
                if (attachmentVoList!= null && attachmentVoList.size() > 0){
                    for (int j = 0; j < attachmentVoList.size(); j++) {
                        list.add(attachmentVoList.get(j).getPath());
                        // Caps the result at three paths. Signalling and returning here skips the
                        // final send, so the handler gets exactly one message per call.
                        if (list.size() >= 3){
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }
                }
            }
        }
        // Reached when all tracks together had fewer than three paths, so the list holds zero to
        // two entries.
        handler.sendEmptyMessage(0);
    }
}
