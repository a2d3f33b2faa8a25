/*
 * Sends friend, family, group, collection, conversation and logout requests to numbered endpoints
 * on one server. Each method builds a JSON body from its arguments and posts it with OkHttpUtils,
 * usually with a cookie header made by putting a fixed name before the caller's value. Responses
 * reach the caller's StringCallback directly, or a wrapper that forwards the raw text to an
 * OnResponseListener, or a callback that parses the result and logs it or picks from it. Each call
 * that takes a listener overwrites the matching static field, and removeListener clears only
 * sucssListener.
 */
package com.pritelix.im.apimodule;

import android.support.annotation.Nullable;
import android.util.Log;

import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.Friends;
import com.pritelix.im.bean.SearchFriend;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequesManager {

    /**
     * Set by every OnResponseListener call. Each response is delivered to the listener passed
     * with its own request.
     */
    private static OnResponseListener listener;
    /**
     * Returned at once by requestFriendInfo and requestArgeeOrNot; no shown code assigns it.
     */
    private static ContactBean contactBean;
    private static OnSuccessListener sucssListener;
    private static OnFamilyInfoListener onFamilyInfoListner;
    private static Friends friends;

    /**
     * Posts {"userId": userid} and passes the raw response text and Response to the given
     * listener, with a null list.
     */
    public static void rquestQueryAllFriend(String userid,String cookie, OnResponseListener onResponseListener) {
        listener = onResponseListener;
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userid);
        JSONObject object = new JSONObject(params);
        // Some callers get the raw response through the listener passed in; others pass a
        // StringCallback straight to the library.
        String url = "https://www.im-server.example/api/10011006";
        // Captured in a final local, so this request answers to its own listener even if a later
        // call overwrites the static listener.
        final OnResponseListener callListener = onResponseListener;
        StringCallback myCallback = new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                callListener.onResPonseCallBack(s, response, null);
            }
        };

         String mycookie = "__uc_ft_t__________t_____=" + cookie;

        OkHttpUtils.post(url)
                .headers("cookie", mycookie)
                .postJson(object.toString()).execute(myCallback);
        android.util.Log.e("FriendManager", "b");


    }

    /**
     * Sends no cookie header. The callback parses into a local Friends that shadows the static
     * field, so neither the field nor the returned value changes because of the response.
     */
    public static ContactBean requestFriendInfo(String userid, OnResponseListener onResponseListener) {
        listener = onResponseListener;
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userid));
        StringCallback myCallback = new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.e(" Search ContactFriends：", "Friends " + s);
                Friends friends = GsonUtils.parseJson(s, Friends.class);

            }
        };
        String url = "https://www.im-server.example/api/10011005";
        OkHttpUtils.post(url)
                .postJson(new JSONObject(params).toString())
                .execute(myCallback);

        return contactBean;

    }

    /**
     * Unlike most methods here, it takes the cookie from LoginManager.getLoginCookie() instead of
     * a parameter.
     */
    public static void requestFamilyInfo(String homeID, StringCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("homeId", String.valueOf(homeID));
        OkHttpUtils.post("https://www.im-server.example/api/10041017")
                .headers("cookie", "__uc_ft_t__________t_____=" + LoginManager.getLoginCookie())
                .postJson(new JSONObject(params).toString())
                .execute(callback);
    }


    /**
     * Returns null for every input.
     */
    public static ContactBean excuteResults(String result) {
        return null;
    }

    /**
     * Returns contactBean right after sending, without waiting. The callback only logs the friend
     * list, and skips logging if the parsed friends or their list is null.
     */
    public static ContactBean requestArgeeOrNot(String userid, String cookie) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userid));
        String urls = "https://www.im-server.example/api/10021001";
        StringCallback myCallback = new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Friends friends = GsonUtils.parseJson(s, Friends.class);

                if (friends != null && friends.getFriendList() != null) {
                    Log.e("ContactFriends：", "Friends" + friends.getFriendList().toString());
                }
            }
        };
        String mycookie = "__uc_ft_t__________t_____=" + cookie;
        OkHttpUtils.post(urls).headers("cookie", mycookie)
                .postJson(new JSONObject(params).toString())
                .execute(myCallback);
        return contactBean;
    }


    /**
     * Sends friendId, userId and state exactly as given; the server decides what each state value
     * means.
     */
    public static void setNoMsg(String userID, String friendId, String state, String cookie, StringCallback callback) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("friendId", friendId);
        maps.put("userId", userID);
        maps.put("state", state);
        JSONObject object = new JSONObject(maps);
        String url = "https://www.im-server.example/api/10011024";

        OkHttpUtils.post(url)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(object.toString())
                .execute(callback);
    }

    public static void  getCollects(String userID, String cookie, StringCallback callback){

        HashMap<String, String> maps = new HashMap<>();
        maps.put("userId", userID);

        JSONObject object = new JSONObject(maps);
        String url = "https://www.im-server.example/api/10011022";

     // Tags the request with the cache key "collection" before it runs.
     PostRequest    request = (PostRequest)OkHttpUtils.post(url)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(object.toString()).cacheKey("collection");
       request.execute(callback);
    }

    public static void deleteCollect(String collectionId, String cookie, StringCallback callback) {

        HashMap<String, String> maps = new HashMap<>();
        // The key is the all-lowercase "collectionid", unlike the camel-case keys used elsewhere.
        maps.put("collectionid", collectionId);

        JSONObject object = new JSONObject(maps);
        String url = "https://www.im-server.example/api/10011023";
        OkHttpUtils.post(url)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(object.toString())
                .execute(callback);

    }

    public static void setFamilyFriendMsg(String homeId, String friendId, String state, String cookie, StringCallback callback){
        HashMap<String, String> maps = new HashMap<>();
        maps.put("homeId", homeId);
        maps.put("friendId", friendId);
        maps.put("state",state);
        JSONObject object = new JSONObject(maps);
        String url = "https://www.im-server.example/api/10041018";

        OkHttpUtils.post(url)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(object.toString())
                .execute(callback);

    }


    /**
     * Body keys are groupId, userId and state, all passed through unchanged.
     */
    public static void setGroupMsgdMsg(String userID, String groupId, String state, String cookie, StringCallback callback) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("groupId", groupId);
        maps.put("userId", userID);
        maps.put("state", state);
        JSONObject object = new JSONObject(maps);
        String url = "https://www.im-server.example/api/10021009";

        OkHttpUtils.post(url)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(object.toString())
                .execute(callback);

    }

    public static void searchFriends(HashMap<String, String> maps, String cookie, StringCallback onResponseListener) {

        JSONObject object = new JSONObject(maps);
        // An empty map returns without sending anything, so the callback is never called.
        if (maps == null || maps.size() == 0) {
            return;
        }
        // Same endpoint as requestFriendtByUserId, but the caller supplies every search field.
        PostRequest requests = OkHttpUtils.post("https://www.im-server.example/api/10011008")
                .postJson(object.toString())
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie);

        requests.execute(onResponseListener);


    }


    /**
     * Sends friendId, userId, isAgree and code; the mark argument is not part of the body.
     */
    public static void requestAddFriend(String code, String userId, String friendId, String isAgree, String mark, String cookie, StringCallback callback) {

        SDLog.e("FriendRequestManger:  AgreenAddFriend");

        HashMap<String, String> maps = new HashMap<>();
        maps.put("friendId", friendId);
        maps.put("userId", userId);
        maps.put("isAgree", isAgree);
        maps.put("code", code);
        JSONObject object = new JSONObject(maps);
        String url = "https://www.im-server.example/api/10011002";

        OkHttpUtils.post(url)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(object.toString())
                .execute(callback);

    }


    public static void requestNotFamilyAvator(
            String identity, String userId, String homeid, String adminid, String isAgree, String desc, String cookie,
            OnResponseListener onResponseListener
    ) {

        listener = onResponseListener;
        HashMap<String, String> maps = new HashMap<>();
        maps.put("homeId", homeid);
        maps.put("adminId", adminid);
        maps.put("isAgree", isAgree);
        maps.put("desc", desc);
        maps.put("identity", identity);
        maps.put("userId", userId);

        // isAgree must be non-null because equals is called on it. When it is "0", desc is put
        // again through String.valueOf, so a null desc becomes the text "null".
        if (isAgree.equals("0")) {
            maps.put("desc", String.valueOf(desc));
        }


        JSONObject object = new JSONObject(maps);
        String url = "https://www.im-server.example/api/10041013";

        final OnResponseListener callListener = onResponseListener;
        StringCallback myCallback = new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                callListener.onResPonseCallBack(s, response, null);
            }
        };
        OkHttpUtils.post(url)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(object.toString())
                .execute(myCallback);
    }


    public static void requestNotFamilyFriend(
            String code, String homeid, String friendId, String isAgree, String desc, String userId, String applyUser, String cookie,
            OnResponseListener onResponseListener) {
        listener = onResponseListener;
        HashMap<String, String> maps = new HashMap<>();
        maps.put("homeId", homeid);
        maps.put("friendId", friendId);
        maps.put("isAgree", isAgree);
        maps.put("userId", userId);
        // code is added only when it is non-null; applyUser is sent under the lowercase key
        // "applyuser".
        if (code != null) {
            maps.put("code", code);
        }

        maps.put("applyuser", applyUser);

        JSONObject object = new JSONObject(maps);
        String url = "https://www.im-server.example/api/10041014";

        final OnResponseListener callListener = onResponseListener;
        StringCallback myCallback = new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                callListener.onResPonseCallBack(s, response, null);
            }
        };
        OkHttpUtils.post(url)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(object.toString())
                .execute(myCallback);

    }


    /**
     * Posts without a cookie header and forwards the raw response to the listener captured for
     * this call.
     */
    public static void deleteFriendRequest(String usrid, String friendid, OnResponseListener onResponseListener) {
        listener = onResponseListener;
        HashMap<String, String> maps = new HashMap<>();
        maps.put("friendId", friendid);
        maps.put("userId", usrid);

        JSONObject object = new JSONObject(maps);
        String url = "https://www.im-server.example/api/10011010";

        final OnResponseListener callListener = onResponseListener;
        StringCallback myCallback = new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                callListener.onResPonseCallBack(s, response, null);
            }
        };
        OkHttpUtils.post(url)
                .postJson(object.toString())
                .execute(myCallback);
    }


    /**
     * The server matches the given userId against its search field, so several users may come
     * back. Only the first user in the list is handed to the listener passed here.
     */
    public static void requestFriendtByUserId(String userId, String cookies, final OnSuccessListener listener) {
        sucssListener = listener;

        JSONObject object = new JSONObject();
        try {
            object.put("search", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://www.im-server.example/api/10011008";
        OkHttpUtils.post(url)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookies)
                .postJson(object.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        SearchFriend searchFriend = GsonUtils.parseJson(s, SearchFriend.class);
                        // Nothing is delivered if parsing fails or the user list is null or empty.
                        if (searchFriend == null) return;
                        List<ContactBean> users = searchFriend.getUsers();
                        if (users != null && users.size() > 0) {
                            // Delivery depends on the static sucssListener: if removeListener runs
                            // before the response arrives, the listener passed in is not called.
                            if (null != sucssListener)
                                listener.complete(users.get(0));
                        }
                    }
                });


    }

    /**
     * Posts {"userId": userId} with the session cookie; the caller's StringCallback handles the
     * result.
     */
    public static void loginOut(String userId, String cookies, StringCallback listener) {

        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://www.im-server.example/api/10011020";
        OkHttpUtils.post(url)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookies)
                .postJson(object.toString())
                .execute(listener);

    }


    public static void collectContent(String userId, String content, String publisher, String type, String cookie, StringCallback callback) {
        // Every value is a string; userId goes through String.valueOf, so a null becomes "null".
        HashMap<Object, Object> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("content", content);
        params.put("publisher", publisher);
        params.put("type", type);
        JSONObject object = new JSONObject(params);

        String url = "https://www.im-server.example/api/10011021";
        OkHttpUtils.post(url).headers("cookie", "__uc_ft_t__________t_____=" + cookie).postJson(object.toString())
                .execute(callback);


    }

    //获取最近的会话
    public static void getRecentCovnersation(String userId, String cooki, StringCallback callback) {

        // The body carries only userId; the server uses it to pick the recent conversations.
        HashMap<Object, Object> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        JSONObject object = new JSONObject(params);

        String url = "https://www.im-server.example/api/10081001";
        OkHttpUtils.post(url).headers("cookie", "__uc_ft_t__________t_____=" + cooki).postJson(object.toString())
                .execute(callback);
    }

    /**
     * Sends the same endpoint and the same body as getRecentCovnersation, so the two requests are
     * identical.
     */
    public static void getHistoryFromTargetID(String userId, String cooki, StringCallback callback) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        JSONObject object = new JSONObject(params);

        String url = "https://www.im-server.example/api/10081001";
        OkHttpUtils.post(url).headers("cookie", "__uc_ft_t__________t_____=" + cooki).postJson(object.toString())
                .execute(callback);

    }

    public static void getHistoryMsgFromServer(String fromid, String toid, String action, String date, String cooki, StringCallback callback) {

        // All four values go through String.valueOf, so a null argument arrives as "null". The
        // body is logged before sending.
        HashMap<Object, Object> params = new HashMap<>();
        params.put("from", String.valueOf(fromid));
        params.put("to", String.valueOf(toid));
        params.put("action", String.valueOf(action));
        params.put("date", String.valueOf(date));
        JSONObject josns = new JSONObject(params);
        Log.e("Friend", "FriendRequest Manager " + josns.toString());
        String url = "https://www.im-server.example/api/10081002";
        OkHttpUtils.post(url).headers("cookie", "__uc_ft_t__________t_____=" + cooki).postJson(josns.toString())
                .execute(callback);
    }

    /**
     * Clears only sucssListener; listener and the other static fields keep their values.
     */
    public static void removeListener() {
        sucssListener = null;

    }

    public static void deleteServerConversation(String userId, String cooki, StringCallback callback) {

        HashMap<Object, Object> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));

        JSONObject object = new JSONObject(params);
        String url = "https://www.im-server.example/api/10081003";
        OkHttpUtils.post(url).headers("cookie", "__uc_ft_t__________t_____=" + cooki).postJson(object.toString())
                .execute(callback);
    }

    /**
     * Calls deleteServerConversation and logs success only when errCode is "0000". Any other code
     * is ignored without a log line. A body without errCode, or one that is not JSON, raises a
     * JSONException that is caught and printed.
     */
    public static void delteRecentConversation(String userId, String cookie) {
        SDLog.e("DeleteConversationSelff");
        deleteServerConversation(userId, cookie, new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    String errorCode = object.getString("errCode");
                    if ("0000".equals(errorCode)) {
                        SDLog.e("DeleteRecent Conversation is Success！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The familyId argument is sent under the key adminId, and isAgree is always "1".
     */
    public static void agreeFamilyDelete(String userId, String familyId, String cookie, StringCallback callback) {

        HashMap<Object, Object> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("adminId", String.valueOf(familyId));
        params.put("isAgree", String.valueOf("1"));
        JSONObject object = new JSONObject(params);

        String url = "https://www.im-server.example/api/10041019";
        OkHttpUtils.post(url).headers("cookie", "__uc_ft_t__________t_____=" + cookie).postJson(object.toString())
                .execute(callback);

    }


    /**
     * Every shown caller passes null for list and the raw response text as result.
     */
    public interface OnResponseListener {
        void onResPonseCallBack(String result, Response response, List<ContactBean> list);

    }

    /**
     * Receives the first user found by requestFriendtByUserId.
     */
    public interface OnSuccessListener {
        void complete(ContactBean contactBean);
    }

    public interface OnFamilyInfoListener {
        void onComplete(FamilyFriends familyFriends);
    }
}
