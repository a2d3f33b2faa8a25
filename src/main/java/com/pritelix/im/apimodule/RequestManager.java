/*
 * Sends a friend request, or a reply to one, to the IM server. The raw reply string is logged
 * through excuteResult and then passed to the caller's OnResponseListener.
 */
package com.pritelix.im.apimodule;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.pritelix.im.bean.ContactBean;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 和服务器 交互的 api接口
 */

public class RequestManager {
    private static ContactBean contactBean;
    /**
     * 请求添加好友
     * @param userId  加好友者的的唯一标识
     * @param friendId  被加好友的唯一标识
     * @param desc 加好友时描述
     */
    public static void requestAddFriend(final String userId, String friendId,String isAgree,String desc,String cookkie,final FriendRequesManager.OnResponseListener getFriendListener){

        HashMap<String,String>maps=new HashMap<String, String>();
        maps.put("friendId",friendId);
        maps.put("userId",userId);
        maps.put("isAgree",isAgree);
        // desc is sent only when isAgree is "0"; isAgree must not be null, or equals throws.
        // String.valueOf sends the text "null" for a null desc.
        if (isAgree.equals("0")){
            maps.put("desc", String.valueOf(desc));
        }
        JSONObject   jsonObject =new JSONObject(maps);
        OkHttpUtils.post("https://www.imserver.example/api/10011002")//
                .headers("cookie", "__uc_ft_t__________t_____="+cookkie)
                .postJson(jsonObject.toString())//
                .execute(new StringCallback() {


                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                        // The reply is logged, then handed to the caller's listener.
                        excuteResult(s);
                        // Runs after logging, so the listener gets the raw string and Response
                        // whatever the errCode.
                        getFriendListener.onResPonseCallBack(s, response, null);


                    }

                });
    }

    private static void excuteResult(String s) {

        try {
            JSONObject rpJson =new JSONObject(s);
            // A missing errCode or errorMsg throws inside the try, and the exception is caught, so
            // nothing is logged for such replies.
            String code=  rpJson.getString("errCode");
            rpJson.getString("errorMsg");
            if (TextUtils.equals(code,"0000")){
                Log.e("QuestAddFrind","请求成功");
             }else{
                Log.e("QuestAddFrind","拒绝");
            }

        } catch (Exception e) {

        }
    }



}
