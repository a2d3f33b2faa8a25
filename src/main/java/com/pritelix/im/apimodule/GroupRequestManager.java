/*
 * Sends group and family requests to the IM server and hands back the raw replies. It also builds
 * two strings from ContactBean lists: a comma-joined user-id list and a default group name. Every
 * request method follows the same steps: put the parameters in a HashMap, wrap it in an org.json
 * JSONObject, and POST it through OkHttpUtils with the caller's cookie value in a cookie header.
 * The reply string then goes to a StringCallback supplied by the caller, or to a listener through
 * an inner callback. Methods are independent and need no particular call order.
 */
package com.pritelix.im.apimodule;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.ReponseFamilyInfo;
import com.pritelix.im.bean.ResPonseGroupBean;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 和服务器 交互的 api接口
 */

public class GroupRequestManager {

    /**
     * Static holder for listeners and callbacks shared by every call in this class; each new
     * request that sets one replaces the previous value; replies use their own call's listener.
     */
    private static StringCallback calssBacks;
    /**
     * Overwritten by createGroupChat, invalidUser, requestAllGroups and
     * requestAllFailyDiscusGroups; each reply goes to the listener passed to its own call.
     */
    private static FriendRequesManager.OnResponseListener liseter;
    /**
     * Set by requetFamilyById; that method's reply still goes to the listener passed to that call,
     * not to this field.
     */
    private static OnSuccessFamilyListener successListener;

    /**
     * 请求添加群
     * @param groupId
     * @param userId
     * @param toId
     * @param cookkie
     */
    public static void requestAddFriend(String groupId,String userId,String toId,String cookkie){

        // fromId carries the requesting userId and toId the invitee, both scoped to groupId.
        HashMap<String,String>maps=new HashMap<String, String>();
        maps.put("groupId",groupId);
        maps.put("fromId",userId);
        maps.put("toId",toId);
        JSONObject   jsonObject =new JSONObject(maps);
        // Posts to the same endpoint as createGroupChat and invalidUser; only the body keys
        // differ.
        OkHttpUtils.post("https://www.imserver.example/api/10021002")//
                .headers("cookie", "__uc_ft_t__________t_____="+cookkie)
                .postJson(jsonObject.toString())//
                .execute(new StringCallback() {


                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                        // The reply is only parsed and logged by excuteResult; the caller gets no
                        // result and no callback from this method.
                        excuteResult(s);


                    }

                });
    }

    /**
     * 创建一个群聊
     * groupName,userId,  type,desc
     */
    public static void createGroupChat(List<ContactBean>ids, String groupName, String type, String cookkie, final FriendRequesManager.OnResponseListener listener){

        // Stored in the shared static field; the callback uses the listener passed to this call.
        liseter =listener;
        Log.e("GroupChat","ids："+getUserids(ids));
        HashMap<Object,Object>params=new HashMap<>();
        params.put("groupName",groupName);
        // userIds is the comma-joined string from getUserids, or null when ids is null or empty.
        params.put("userIds",getUserids(ids));
        params.put("desc", "HEllow Friends");
        params.put("type",type);
        // location and headimg are fixed values here, not taken from any parameter.
        params.put("location","\u5317\u4eac\u4e1c\u57ce");//暂时为北京
        params.put("headimg","wwww.baidu.com");
        JSONObject jsonObject= new JSONObject(params);
        OkHttpUtils.post("https://www.imserver.example/api/10021002")//
                .headers("cookie", "__uc_ft_t__________t_____="+cookkie)
                .postJson( jsonObject.toString())//
                .execute(new StringCallback() {



                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // Delivers to the listener passed to this call.
                        listener.onResPonseCallBack(s,response,null);

                    }

                });
    }

    /**
     * 将ids组合成一个以逗号分隔的userId字符串
     * @return
     */
    public static String getUserids(List<ContactBean>ids){
        // Stays null when ids is null or empty, so callers get null rather than an empty string.
        String resutl=null;
        if (ids!=null&&ids.size()!=0){
            System.out.println("return ");
            StringBuffer  buffer =new StringBuffer();

            for (int i=0;i<ids.size();i++){

                // Each id is followed by a comma, including the last; a null id is appended as the
                // text "null".
                buffer.append(ids.get(i).getUserid()+",");
            }
          // Cuts the trailing comma: ids "7" and "9" build "7,9,", lastIndexOf finds index 3, and
          // substring(0,3) gives "7,9".
          resutl=  buffer.substring(0,buffer.lastIndexOf(","));
        }

        return  resutl;
    }

    /**
     *
     * 将某个人踢出群
     * @param userid
     * @param groupId
     * @param friendId
     * @param cookiess
     * @param callback
     */
    public static void invalidUser(String userid, String groupId, String friendId, String cookiess, final FriendRequesManager.OnResponseListener callback) {
        liseter =callback;
        HashMap<Object,Object>params=new HashMap<>();
        // The acting user goes out as fromId and the member being removed as toId.
        params.put("groupId",groupId);
        params.put("fromId",userid);
        params.put("toId",friendId);
        JSONObject jsonObject= new JSONObject(params);
        OkHttpUtils.post("https://www.imserver.example/api/10021002")//
                .headers("cookie", "__uc_ft_t__________t_____="+cookiess)
                .postJson( jsonObject.toString())//
                .execute(new StringCallback() {



                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // Delivers to the listener passed to this call.
                        callback.onResPonseCallBack(s,response,null);
                    }

                });
    }

    /**
     * 请求所有群
     * @param userid
     * @param type
     * @param cookiess
     * @param callback
     */
    public static void requestAllGroups(String userid, String type, String cookiess, final FriendRequesManager.OnResponseListener callback) {
        // Replaces the shared listener; the reply still goes to the callback passed to this call.
        liseter=callback;
        HashMap<Object,Object>params=new HashMap<>();
        // userId and types are the whole body; the list comes back as the raw reply string.
        params.put("userId",userid);
        params.put("types",type);
        JSONObject jsonObject= new JSONObject(params);
        // Shares its endpoint with requestAllFailyDiscusGroups, which sends the same two keys.
        OkHttpUtils.post("https://www.imserver.example/api/10021005")//
                .headers("cookie", "__uc_ft_t__________t_____="+cookiess)
                .postJson(jsonObject.toString())//
                .execute(new StringCallback() {


                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        callback.onResPonseCallBack(s,response,null);
                    }

                });
    }

    /**
     * 请求所有家庭讨论组
     * @param homeId
     * @param type
     * @param cookiess
     * @param callback
     */
    public static void requestAllFailyDiscusGroups(String homeId, String type, String cookiess, final FriendRequesManager.OnResponseListener callback) {
        liseter=callback;
        HashMap<Object,Object>params=new HashMap<>();
        // homeId is sent under the key userId, so the body has the same shape as in
        // requestAllGroups.
        params.put("userId",homeId);
        params.put("types",type);
        JSONObject jsonObject= new JSONObject(params);
        OkHttpUtils.post("https://www.imserver.example/api/10021005")//
                .headers("cookie", "__uc_ft_t__________t_____="+cookiess)
                .postJson(jsonObject.toString())//
                .execute(new StringCallback() {


                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        callback.onResPonseCallBack(s,response,null);
                    }

                });
    }

    /**
     * 根据成员名字来填写群聊的名字
     * @param datas
     * @return
     */
    public static String getGroupChatNameFromIds(Context context,List<ContactBean>datas) {

        String result=null;

        if (datas!=null&&datas.size()!=0){
            StringBuffer  buffer =new StringBuffer();

            // Falls back to "no" when no full name is stored, so the name always starts with the
            // current user's name or "no".
            String userName =  PrefUtils.getString(context, Constants.LOING_USER_FULLNAME,"no");
            if (userName!=null){
                 buffer.append(userName+"、");
               }
                 // Only the first two contacts are used: with three or more, the rest are left out
                 // of the name.
                 if (datas.size()<=2){
                         for (int i=0;i<datas.size();i++){

                             buffer.append(datas.get(i).getNames()+"、");
                         }
                     }else {
                     for (int i=0;i<2;i++){

                         buffer.append(datas.get(i).getNames()+"、");
                     }
                 }
            // Cuts the trailing separator: user "A" with contacts "B", "C", "D" builds "A、B、C、",
            // which becomes "A、B、C".
            result=buffer.toString().substring(0,buffer.toString().lastIndexOf("、"));
             }else {
                 // With a null or empty list, only a warning is logged and null is returned.
                 SDLog.w("create group chat ids is null");
             }
        return result;
    }

    /**
     * 解析服务器返回的请求成功或失败消息
     * @param s
     */
    private static void excuteResult(String s) {

        // getString throws when errCode or errorMsg is missing; errorMsg is read only for that
        // check. The exception, like any parse failure, is caught and nothing is logged.
        try {
            JSONObject rpJson =new JSONObject(s);
            String code=  rpJson.getString("errCode");
            rpJson.getString("errorMsg");
            // The code "0000" is treated as success; any other code is logged as a refusal.
            if (TextUtils.equals(code,"0000")){
                Log.e("GroupRequestManger","请求成功");
            }else{
                Log.e("QuestAddFrind","拒绝");
            }

        } catch (Exception e) {

        }
    }

    /**
     * 查询群成员
     * @param groupId
     * @param cookkie
     */
    public static void getGroupMember( String groupId, String cookkie,StringCallback callback ){
        // The caller's callback receives the reply directly; this method does no parsing.
        HashMap<Object,Object>params=new HashMap<>();
            params.put("groupId",groupId);
            JSONObject jsonObject=new JSONObject(params);
         OkHttpUtils.post("https://www.imserver.example/api/10021008")//
                .headers("cookie", "__uc_ft_t__________t_____="+cookkie)
                .postJson( jsonObject.toString())//
                .execute(callback);
    }

    /**
     * 请求成员缓存到本地
     * @param groupId
     * @param cookkie
     */
    public static void initGroupMember(String groupId, String cookkie){
        // Fetches members through getGroupMember and passes the raw reply string to CacheMember.
        getGroupMember(groupId, cookkie, new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                   CacheMember(s);
            }
        });
    }

    private static void CacheMember(String s) {


    }

    public static void updateGroupInfo(String userid,ResPonseGroupBean.GroupBean bean,String cookie,StringCallback callback){
        HashMap<Object,Object>params=new HashMap<>();
        // String.valueOf makes the group id a string in the JSON body, whatever type the bean
        // returns.
        params.put("groupId", String.valueOf(bean.getGroupid()));
        params.put("groupName",bean.getGroupname());
        params.put("userId",userid);
             // desc is a fixed literal; only name, location and headimg come from the bean.
             params.put("desc","hellow");
        params.put("location",bean.getLocation());
        params.put("headimg",bean.getHeadimg());
        OkHttpUtils.post("https://www.imserver.example/api/10021004")//
                .headers("cookie", "__uc_ft_t__________t_____="+cookie)
                .postJson( new JSONObject(params).toString())//
                .execute(callback);
    }

    public static void getGroupInfo(String groupId, String cookkie, StringCallback callback) {
        // The only key is groupId; the reply goes unparsed to the caller's callback.
        HashMap<Object,Object>params=new HashMap<>();
            params.put("groupId",groupId);
            JSONObject jsonObject=new JSONObject(params);
        OkHttpUtils.post("https://www.imserver.example/api/10021006")//
                .headers("cookie", "__uc_ft_t__________t_____="+cookkie)
                .postJson( jsonObject.toString())//
                .execute(callback);
    }

    /**
     * 删除群组
     * @param userId
     * @param groupId
     * @param cookie
     * @param callback
     */
    public static void delteGroup(String userId, String groupId, String  cookie, StringCallback callback) {
        // Sends both the acting userId and the groupId; the reply goes unparsed to the caller's
        // callback.
        HashMap<Object,Object>params=new HashMap<>();
        params.put("userId",userId);
        params.put("groupId",groupId);
        JSONObject jsonObject=new JSONObject(params);
        OkHttpUtils.post("https://www.imserver.example/api/10021007")//
                .headers("cookie", "__uc_ft_t__________t_____="+cookie)
                .postJson( jsonObject.toString())//
                .execute(callback);
    }

    /**
     * 回应是否同意同意请求家庭成员
     * @param userId
     * @param groupId
     * @param toId
     * @param cookie
     * @param isAgree
     * @param callback
     */
    public static void avatorFamilyGroup(String userId, String groupId, String toId, String cookie, String isAgree, StringCallback callback) {
        HashMap<Object,Object>params=new HashMap<>();
        params.put("fromId",userId);
        params.put("groupId",groupId);
        params.put("toId",toId);
        // isAgree is passed through as the caller's string, so its accepted values are set by the
        // server.
        params.put("isAgree",isAgree);
        JSONObject jsonObject=new JSONObject(params);
        OkHttpUtils.post("https://www.imserver.example/api/100211003")//
                .headers("cookie", "__uc_ft_t__________t_____="+cookie)
                .postJson( jsonObject.toString())//
                .execute(callback);

    }

    /**
     * 回应添加家庭成员
     * @param userId
     * @param toId
     * @param type
     * @param code
     * @param isAgree
     * @param cookiess
     * @param literal
     * @param callback
     */
    public static void agreeRelationSet(String userId, String toId, String type, String code, String isAgree,String cookiess , String literal ,StringCallback callback) {
        HashMap<Object,Object>params=new HashMap<>();
        // The ids are swapped on purpose: the person who sent the original request becomes fromId,
        // and the responder userId becomes toId.
        params.put("fromId",toId);//请求则from是请求发出方
        params.put("type",type);
        params.put("toId",userId);
        params.put("code",code);
        params.put("isAgree",isAgree);
        params.put("literal", literal );
        JSONObject jsonObject=new JSONObject(params);
        OkHttpUtils.post("https://www.imserver.example/api/10061003")//
                .headers("cookie", "__uc_ft_t__________t_____="+cookiess)
                .postJson( jsonObject.toString())//
                .execute(callback);
    }

    //-------------------查找家庭--------------

    /**
     * 请求具体的家庭对象
     * @param userId
     * @param familyId
     * @param cookkie
     */
    public static void requetFamilyById(String userId, final String familyId, String cookkie, final OnSuccessFamilyListener listener){
        // Stored in a static field; the callback uses the listener passed to this call.
        successListener=listener;
        HashMap<String,String>params=new HashMap<String, String>();
        // familyId goes under the key search, next to the requesting userId.
        params.put("search",familyId);
        params.put("userId",userId);
        JSONObject jsonObject=new JSONObject(params);
        OkHttpUtils.post("https://www.imserver.example/api/10041005")//
                .headers("cookie", "__uc_ft_t__________t_____="+cookkie)
                .postJson( jsonObject.toString())//
                .execute(new StringCallback() {


                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                        try {
                            // Parses the reply and passes only the first home to complete. If
                            // parsing fails, the result is null, or the list is empty, the
                            // exception is caught and complete is never called.
                            ReponseFamilyInfo responseFamilyBean = GsonUtils.parseJson(s, ReponseFamilyInfo.class);
                           listener.complete(responseFamilyBean.getHomes().get(0));
                        } catch (Exception e) {
                        }
                    }

                });
            }

    /**
     * Receives the single FamilyFriends entry picked from a successful requetFamilyById reply.
     */
    public interface OnSuccessFamilyListener {


          void complete(FamilyFriends friends);
    }
}
