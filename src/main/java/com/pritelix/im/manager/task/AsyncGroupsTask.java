/*
 * Brings local storage in line with the server for the logged-in user: family details, photo
 * albums, child records, relatives, discussion groups and the user's own groups.
 * asyncSelfAllGroups runs on a pooled thread and calls requestMsg, requestFrimyFriend and
 * initFamilyGroups in turn. These only start HTTP requests; their callbacks parse the JSON reply
 * and write to DAOs, so the syncs complete in no fixed order. The own-groups request is chained
 * from the discussion-group reply. Each request carries the login cookie, and an empty user or
 * family ID skips the matching sync.
 */
package com.pritelix.im.manager.task;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.apimodule.GroupRequestManager;
import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.bean.ChildRecordAlbumBean;
import com.pritelix.im.bean.ChildRecordAlbumInfo;
import com.pritelix.im.bean.ChildRecordInfo;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.GroupBean;
import com.pritelix.im.bean.UserBean;
import com.pritelix.im.bean.UserSelfInfo;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.bean.response.ResponseFamilyFriend;
import com.pritelix.im.bean.response.ResponseMyGroups;
import com.pritelix.im.bean.response.ResponseSelfGroups;
import com.pritelix.im.db.ChildRecordAlbumDao;
import com.pritelix.im.db.ChildRecordAllDao;
import com.pritelix.im.db.FamilyDataUtil;
import com.pritelix.im.db.UserDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.db.dao.FamilyFriendsDao;
import com.pritelix.im.db.dao.GroupDao;
import com.pritelix.im.db.dao.SelfGroupDao;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.manager.ThreadPoolFactory;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分组信息
 */
public class AsyncGroupsTask {
    /**
     * Created lazily by newInstance on its first call and returned unchanged on every later call.
     */
    private static AsyncGroupsTask asyncGroupsTask;
    /**
     * Holds the last non-empty type-3 group list received. It is written on the discussion-group
     * callback path.
     */
    private List<GroupBean> familyGroupDatas;

    private AsyncGroupsTask() {

    }

    public static AsyncGroupsTask newInstance() {
        if (asyncGroupsTask == null) {
            asyncGroupsTask = new AsyncGroupsTask();
        }
        return asyncGroupsTask;
    }

    /**
     * 同步群组信息
     */
    public void asyncSelfAllGroups() {
        // The whole sync runs on a pool thread, so the caller returns immediately.
        ThreadPoolFactory.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                SDLog.e("AsyncGroupTask Start ");
                //同步家庭信息、相册和孩子档案
                requestMsg();
                //同步亲友信息
                requestFrimyFriend();
                //自建讨论组
                initFamilyGroups();

                SDLog.e("AsyncGroupTask onStop ");
            }
        });
    }

    /**
     * 获取亲友信息
     */
    private void requestFrimyFriend() {
        HashMap<Object, Object> params = new HashMap<>();
        String homeId = LoginManager.getFamilyId();
        // Without a family ID no request is sent, and the stored friends stay as they are.
        if (!TextUtils.isEmpty(homeId)) {//获取亲友信息
            SDLog.e("LoginFamilyId: " + homeId);
            params.put("homeId", homeId);
            JSONObject jsonObject = new JSONObject(params);
            String cookie = LoginManager.getLoginCookie();
            // The login cookie is appended to the fixed cookie name in the cookie header. The
            // other requests in this class use the same header.
            OkHttpUtils.post("https://www.im-service.example/api/10041012").tag(this)
                    .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                    .postJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            try {
                                // Reading Set-Cookie is only for logging. The empty catch keeps
                                // any failure there from blocking the parse below.
                                String cookids = response.header("Set-Cookie");
                                SDLog.e("Main Showcookie " + cookids);
                            } catch (Exception e) {
                            }
                            // No errCode check is made here; saving depends only on the parse
                            // result and a non-empty friends list.
                            excuteFamilyFriendResult(s);
                        }
                    });

        }
    }


    private void excuteFamilyFriendResult(String content) {
        // The friend list is saved only when the reply parses and holds at least one friend.
        ResponseFamilyFriend reponseFriendGroup = GsonUtils.parseJson(content, ResponseFamilyFriend.class);
        if (reponseFriendGroup == null) {
            return;
        }
        List<FamilyFriends> friends = reponseFriendGroup.getFriends();
        if (friends != null && friends.size() > 0) {
            FamilyFriendsDao.addCollections(friends);
        }
    }

    /**
     * 自建的讨论组信息
     */
    public void initFamilyGroups() {
        String loginUserId = LoginManager.getLoginUserId();
        // With no logged-in user ID, neither the discussion-group request nor the own-groups
        // request is sent.
        if (TextUtils.isEmpty(loginUserId)) {
            SDLog.e("AsyncTask MyGroup  Id is null: ");
        } else {
            SDLog.e("AsyncTask MyGroupId: " + loginUserId);
            // The "3" argument pairs with reading getGroup3 from the reply and tagging each entry
            // with type 3.
            GroupRequestManager.requestAllFailyDiscusGroups(LoginManager.getLoginUserId(), "3", LoginManager.getLoginCookie(), new FriendRequesManager.OnResponseListener() {
                @Override
                public void onResPonseCallBack(String content, Response response, List<ContactBean> contactBean) {
                    excuteSelfGroupResultss(content);
                }

            });
        }
    }


    private void excuteSelfGroupResultss(String content) {
        // The own-groups request is started on every discussion-group reply, before and regardless
        // of that reply's content.
        initGroups();
        ResponseMyGroups familyGroups = GsonUtils.parseJson(content, ResponseMyGroups.class);
        if (familyGroups != null && familyGroups.getGroupList() != null && familyGroups.getGroupList().getGroup3() != null
                && familyGroups.getGroupList().getGroup3().size() > 0) {
            familyGroupDatas = familyGroups.getGroupList().getGroup3();

            // Tags every received group with type 3 before saving. For example, a reply with two
            // groups sets both to type 3 and then logs a count of 2.
            for (int i = 0; i < familyGroupDatas.size(); i++) {
                familyGroupDatas.get(i).setGroupType(3);
            }
            SDLog.e("AsyncGroupTAsk  saveFamilyGroups " + familyGroupDatas.size());
            GroupDao.addCollections(familyGroups.getGroupList().getGroup3());
            SDLog.e("FamilyGroup Ddata: " + familyGroupDatas.size());

        }
    }


    private void initGroups() {
        LoginManager.getLoginUserId();
        // The "1" argument pairs with excuteResult reading getGroup1 from the reply.
        GroupRequestManager.requestAllGroups(LoginManager.getLoginUserId(), "1", LoginManager.getLoginCookie(), new FriendRequesManager.OnResponseListener() {
            @Override
            public void onResPonseCallBack(String content, Response response, List<ContactBean> contactBean) {
                excuteResult(content);
            }
        });
    }

    private void excuteResult(String content) {
        // The reply is parsed twice. It is first read as ResponseMyGroups to check that group1
        // exists and is non-empty, then read as ResponseSelfGroups, whose group1 list is what
        // SelfGroupDao saves.
        ResponseMyGroups responseMyGroups = GsonUtils.parseJson(content, ResponseMyGroups.class);
        if (responseMyGroups != null && responseMyGroups.getGroupList() != null && responseMyGroups.getGroupList().getGroup1() != null
                && responseMyGroups.getGroupList().getGroup1().size() > 0) {
            SDLog.e("AsyncGroupTAsk  saveSelfGroup " + responseMyGroups.getGroupList().getGroup1().size());
            ResponseSelfGroups responseMyGroupss = GsonUtils.parseJson(content, ResponseSelfGroups.class);
            if (responseMyGroupss != null) {
                // The cast relies on Gson filling a List field with an ArrayList.
                SelfGroupDao.getInstance().addOrSaveSelfGroups((ArrayList<com.pritelix.im.bean.chat.SelfGroups>) responseMyGroupss.getGroupList().getGroup1());
            }
        }
    }

    private void requestMsg() {
        final String userId = LoginManager.getLoginUserId();
        final String homeId = LoginManager.getFamilyId();
        final String cookie = LoginManager.getLoginCookie();
        // A family ID of "-1" is treated the same as no family, and nothing is requested.
        if (!TextUtils.isEmpty(homeId) && !TextUtils.equals(homeId, "-1")) {

            // Home details, albums and child records are each started from their own thread. Each
            // request's reply is handled in its callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestHomeMsg(userId, homeId, cookie);
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestRecordPhotos(userId, homeId, cookie);
                }
            }).start();

            requestHomeMsg(userId, homeId, cookie);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestAllChileRecode(homeId, cookie);
                }
            }).start();
        }
    }


    /**
     * 用户个人信息
     */
    private void requestUserMsg(final String userId, String cookie) {
        // The search is by user ID; saveMsg accepts the reply only if its first user matches that
        // ID.
        HashMap<String, String> params = new HashMap<>();
        params.put("search", userId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.im-service.example/api/10011008").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            // A reply that is not JSON, or that lacks errCode, is printed and
                            // nothing is saved.
                            boolean errCode = TextUtils.equals(new JSONObject(s).getString("errCode"), "0000");
                            if (errCode) {
                                saveMsg(s, userId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void saveMsg(String msg, String userId) {
        UserDao userDao = UserDao.getInstance();
        if (!TextUtils.isEmpty(msg)) {
            Gson gson = new Gson();
            UserSelfInfo userSelfInfo = gson.fromJson(msg, UserSelfInfo.class);

            if (userSelfInfo != null) {
                List<UserSelfInfo.UsersBean> users = userSelfInfo.getUsers();
                // Only the first user is used, and only when its ID, compared as text, equals
                // userId. For example, a search for "42" whose first result is user 42 is saved,
                // but a first result of 420 saves nothing.
                if (users.size() > 0 && TextUtils.equals("" + users.get(0).getUserid(), userId)) {

                    String imagePath = users.get(0).getHeadimgUrl();
                    // The avatar URL is also kept in preferences under Constants.USER_IMAGE.
                    PrefUtils.setString(FactorApplication.getContext(), Constants.USER_IMAGE, imagePath);
                    UserBean userBean = new UserBean();
                    userBean.setUserid(Integer.parseInt(userId));
                    userBean.setHeadimgUrl(imagePath);
                    userBean.setHeadimg(users.get(0).getHeadimg());
                    userBean.setTelnum(users.get(0).getTelnum());
                    userBean.setSex(users.get(0).getSex());
                    userBean.setSignature(users.get(0).getSignature());
                    userBean.setUsername(users.get(0).getUsername());
                    userBean.setName(users.get(0).getName());
                    userBean.setSurname(users.get(0).getSurname());
                    userBean.setArea(users.get(0).getArea());
                    userBean.setStyled(users.get(0).getStyled());
                    userBean.setBirthday(users.get(0).getBirthday());

                    // The profile is written twice: as a full user record in UserDao and as a
                    // smaller contact entry with ID, signature, avatar, area and names in
                    // ContactDao.
                    userDao.addOrUpateUserMsg(userBean);

                    UserSelfInfo.UsersBean bean = users.get(0);
                    ContactBean contactBean = new ContactBean();
                    contactBean.setUserid(bean.getUserid());
                    contactBean.setSignature(bean.getSignature());
                    contactBean.setHeadimgUrl(bean.getHeadimgUrl());
                    contactBean.setArea(bean.getArea());
                    contactBean.setSurname(bean.getSurname());
                    contactBean.setName(bean.getName());
                    ContactDao.getInstance().addOrUpate(contactBean);

                }
            }
        }
    }

    /**
     * homeId is not sent with the request. It is only passed to FamilyDataUtil.getInstance, which
     * is called before parsMsg when the reply succeeds.
     */
    private void requestHomeMsg(final String userId, final String homeId, String cookie) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.im-service.example/api/10041002").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                        try {
                            boolean errCode = TextUtils.equals(new JSONObject(s).getString("errCode"), "0000");
                            if (errCode) {
                                FamilyDataUtil.getInstance(homeId);
                                FamilyDataUtil.parsMsg(s);

                            }

                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks errCode, is only logged.
                            SDLog.e(e.toString());
                        }

                    }
                });
    }


    /**
     * The album request is keyed by user ID; homeId only scopes the local delete in showPhotoMsg.
     */
    private void requestRecordPhotos(final String userId, final String homeId, String cookie) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.im-service.example/api/10041039").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                        try {
                            boolean errCode = TextUtils.equals(new JSONObject(s).getString("errCode"), "0000");
                            if (errCode) {
                                showPhotoMsg(s, homeId);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 相册
     */
    private void showPhotoMsg(String msg, String homeId) {
        Gson gson = new Gson();
        ChildRecordAlbumDao childRecordAlbumDao = ChildRecordAlbumDao.getInstance();
        ChildRecordAlbumInfo childRecordAlbumInfo = gson.fromJson(msg, ChildRecordAlbumInfo.class);
        if (childRecordAlbumInfo != null) {
            List<ChildRecordAlbumBean> albums = childRecordAlbumInfo.getAlbums();

            if (albums != null && albums.size() > 0) {

                // Stored albums for the home are deleted only when the reply holds at least one
                // album, so an empty reply keeps the old ones. Otherwise the received albums
                // replace them; for example, three stored and two received leaves the two
                // received.
                childRecordAlbumDao.deleteAlbumAll(homeId);
                for (ChildRecordAlbumBean childRecordAlbumBean : albums) {
                    childRecordAlbumDao.addOrUpateAlbumMsg(childRecordAlbumBean);
                }


            }

        }
    }


    /**
     * Child records are requested by family ID; each parsed record is tagged with that ID.
     */
    private void requestAllChileRecode(final String homeId, String cookie) {
        HashMap<String, String> params = new HashMap<>();
        params.put("homeId", homeId);
        JSONObject jsonObject = new JSONObject(params);
        OkHttpUtils.post("https://www.im-service.example/api/10041008").tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                        try {
                            boolean errCode = TextUtils.equals(new JSONObject(s).getString("errCode"), "0000");
                            if (errCode) {
                                showRecodeMsg(s, homeId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * 解析并保存孩子档案列表
     */
    private void showRecodeMsg(String s, String homeId) {
        if (!TextUtils.isEmpty(s)) {
            ChildRecordAllDao childRecordAllDao = ChildRecordAllDao.getInstance();
            List<ChildRecordInfo> list = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(s);
                // getJSONArray throws when childList is missing, which ends the method with
                // nothing saved.
                JSONArray jsonArray = jsonObject.getJSONArray("childList");

                // Each entry is read as a string and parsed again as an object. Records are saved
                // only after every entry parses, so one bad entry saves none.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String record = jsonArray.getString(i);
                    JSONObject mJson = new JSONObject(record);
                    String childid = mJson.getString("childid");
                    String recordname = mJson.getString("recordname");
                    String createuser = mJson.getString("createuser");
                    ChildRecordInfo childListInfo = new ChildRecordInfo();
                    // childid becomes the record's long ID. Non-numeric text throws
                    // NumberFormatException, which the JSONException handler does not catch.
                    childListInfo.setId(Long.parseLong(childid));
                    childListInfo.setRecordname(recordname);
                    childListInfo.setCreateuser(createuser);
                    childListInfo.setHomeid(homeId);
                    list.add(childListInfo);
                }


                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // Records are added or updated; nothing here removes stored records that
                        // are missing from the reply.
                        childRecordAllDao.addOrUpateRecord(list.get(i));
                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


}
