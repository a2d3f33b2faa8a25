/*
 * Reads and writes ContactBean rows through the shared LiteOrm instance from LiteDbHelper, and
 * fetches a contact from the server by user id. Most lookups parse the string user id to a long
 * and query by primary key, while each update targets rows by the userid column and changes one
 * column. The server path is asynchronous: addFriendFromServer sends a search request, and its
 * callback passes the JSON to requestSearchResult, which marks the first returned user and
 * notifies observers of the added friend. queryLocalAllData falls back to the SelfGroupMember
 * table when no contact row matches the id.
 */
package com.pritelix.im.db.chat;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.SearchFriend;
import com.pritelix.im.bean.chat.SelfGroupMember;
import com.pritelix.im.db.LiteDbHelper;
import com.pritelix.im.db.dao.SelfGroupMemberDao;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.push.system.SystemObserverable;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.SDLog;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 联系人表DAO
 */

public class ContactDao {
    /**
     * Shared instance. It stays null until the first getInstance call creates it, and every later
     * call returns that same object.
     */
    private static ContactDao dao;

    /**
     * Private so that instances only come from getInstance.
     */
    private ContactDao() {
    }

    public static ContactDao getInstance() {
        if (dao == null) {
            dao = new ContactDao();
        }
        return dao;
    }

    /**
     * query by filter
     */

    public static List<ContactBean> queryByFilter(String target) {
        // The result stays null if building or running the query throws, so on failure callers get
        // null rather than an empty list.
        List<ContactBean> resultList = null;
        try {
            // Substring match on surname. A target of "li" becomes the pattern "%li%" and matches
            // any surname containing "li". The target is bound as an argument, not spliced into
            // the SQL text.
            QueryBuilder<ContactBean> queryBuilder = new QueryBuilder<ContactBean>(ContactBean.class)
                    .where("surname LIKE ?", new String[]{"%" + target + "%"});
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            resultList = liteOrm.query(queryBuilder);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return resultList;
    }

    /**
     * add or update a contact
     */
    public void addOrUpate(ContactBean contactBean) {
        try {
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            // single() saves only this object and leaves related entities alone. Any exception is
            // printed and swallowed, so the caller cannot tell whether the write happened.
            liteOrm.single().save(contactBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param userId Query server
     */

    public void addFriendFromServer(String userId) {
        // A null or empty id sends no request.
        if (!TextUtils.isEmpty(userId)) {
            SDLog.e("AddFriendFromServer is Start");
            HashMap<String, String> params = new HashMap<>();
            params.put("search", userId);
            JSONObject jsonObject = new JSONObject(params);
            // The request runs asynchronously, so this method returns before any result exists. A
            // successful response is handled in requestSearchResult, and the failure callback does
            // nothing.
            FriendRequesManager.searchFriends(params, LoginManager.getLoginCookie(), new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    requestSearchResult(s);
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {

                }
            });
        }
    }

    /**
     * Acts only when errCode is "0000" and the users list is non-null and non-empty. Only the
     * first user is used: a response with errCode "0000" and two users handles users[0] alone.
     */
    private void requestSearchResult(String jsonObject) {
        SearchFriend searchFriend = GsonUtils.parseJson(jsonObject, SearchFriend.class);
        if (searchFriend.getErrCode().equals("0000") && searchFriend.getUsers() != null && searchFriend.getUsers().size() > 0) {
            ContactBean contact = searchFriend.getUsers().get(0);
            if (contact != null) {
                // The type is set before the copy and the notification, so both see type "1".
                contact.setType("1");
                SDLog.e("AddFriendFromServer is sucess: " + contact.toString());
                contact.copyToSelfGroupMember();
                SystemObserverable.getSystemObserverable().notifySelfFriendAdd(contact);
            }
        }
    }

    /**
     * Sets the literal column to literalName on rows whose userid matches. Ids of zero or below
     * are ignored. ConflictAlgorithm.Fail makes SQLite abort the statement on a constraint
     * conflict, and the logged number is the count LiteOrm reports.
     */
    public void updateLiteralNull(int userId, String literalName) {
        if (userId > 0) {
            WhereBuilder whereBuilder = WhereBuilder.create(ContactBean.class).where("userid =? ", new Integer[]{userId});
            ColumnsValue columnsValue = new ColumnsValue(new String[]{"literal"}, new String[]{literalName});
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            int columns = liteOrm.update(whereBuilder, columnsValue, ConflictAlgorithm.Fail);
            SDLog.e("ContactDao updateContacLiteral " + columns);
        }
    }

    /**
     * Same pattern as updateLiteralNull, but it writes the nickname column. Ids of zero or below
     * are ignored.
     */
    public void updateNickName(int userId, String nickName) {
        if (userId > 0) {
            WhereBuilder whereBuilder = WhereBuilder.create(ContactBean.class).where("userid =? ", new Integer[]{userId});
            ColumnsValue columnsValue = new ColumnsValue(new String[]{"nickname"}, new String[]{nickName});
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            int columns = liteOrm.update(whereBuilder, columnsValue, ConflictAlgorithm.Fail);
            SDLog.e("ContactDao updateLocalNickNmae " + columns);
        }
    }

    /**
     * Deletes the row matching the bean's primary key. Exceptions are swallowed without logging.
     */
    public void delete(ContactBean contactBean) {
        try {
            LiteDbHelper.newInstance().getLiteOrm().delete(contactBean);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes by the userid column, not the primary key. It returns true only when at least one
     * row was removed, and false when none matched or the delete threw.
     */
    public boolean delete(String id) {
        try {
            WhereBuilder messagedelet = WhereBuilder.create(ContactBean.class).where("userid =?", new String[]{id});
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            int flag = liteOrm.delete(messagedelet);
            SDLog.e("delete Contact count" + flag);
            if (flag > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Prefers the nickname and uses names when the nickname is null or empty. For example,
     * nickname "" with names "Ann" yields "Ann".
     */
    public String queryNickName(String userid) {
        String nickName = "";
        ContactBean contact = queryById(userid);
        // queryById may return null for a bad id or a missing row; an empty name is returned then.
        if (contact == null) {
            return nickName;
        }
        if (TextUtils.isEmpty(contact.getNickname())) {
            nickName = contact.getNames();
        } else {
            nickName = contact.getNickname();
        }
        return nickName;
    }

    /**
     * A non-numeric or null id makes Long.parseLong throw. The exception is caught and printed, so
     * "abc" yields null, as does an id with no row.
     */
    public ContactBean queryById(String userid) {
        ContactBean contact = null;
        try {
            long id = Long.parseLong(userid);
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            contact = liteOrm.queryById(id, ContactBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    /**
     * Unlike queryById, this method does not catch exceptions, so a non-numeric id throws
     * NumberFormatException to the caller. A SelfGroupMember found by the fallback is converted to
     * a ContactBean but is not saved to the contact table.
     */
    public ContactBean queryLocalAllData(String userid) {
        long id = Long.parseLong(userid);
        LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
        ContactBean contact = liteOrm.queryById(id, ContactBean.class);
        if (contact == null) {
            SelfGroupMember selfGroupMember = SelfGroupMemberDao.queryById(userid);
            if (selfGroupMember != null) {
                SDLog.e("Query GroupMember" + selfGroupMember.toString());
                contact = selfGroupMember.toContactBean();
            }
        }
        return contact;
    }


    public void queryLocalOrServer(String userId) {
        queryLocalAllData(userId);
    }

    public ContactBean queryServerById(String id) {
        FriendRequesManager.requestFriendtByUserId(id, "", new FriendRequesManager.OnSuccessListener() {
            @Override
            public void complete(ContactBean contactBean) {
                getData(contactBean);
            }
        });
        return null;
    }

    public ContactBean getData(ContactBean contactBean) {
        return contactBean;
    }

    /**
     * query a contact
     */
    public ContactBean queryContactById(String userid) {
        ContactBean contact = null;
        try {
            long id = Long.parseLong(userid);
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            contact = liteOrm.queryById(id, ContactBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    public ContactBean isMyFriend1(String userid) {
        return null;
    }

    /**
     * A user counts as a friend when a contact row with that primary key exists. An unparseable id
     * throws to the caller.
     */
    public ContactBean isMyFriend(String userid) {
        long id = Long.parseLong(userid);
        ContactBean contact = null;
        LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
        contact = liteOrm.queryById(id, ContactBean.class);
        if (contact == null) {
            return null;
        }
        return contact;
    }

    public ContactBean isMyFriendByPhoneAndUserId(String userid, String phoneNum) {
        return null;
    }

    public void deleteCollections(List<ContactBean> contacts) {
    }

    /**
     * Only a null list is skipped, and an empty list does nothing. Each item is saved in its own
     * call, and addOrUpate swallows its own errors, so one failed item does not stop the rest.
     */
    public void addCollections(List<ContactBean> contacts) {
        if (contacts != null && contacts.size() >= 0) {
            try {
                for (int i = 0; i < contacts.size(); i++) {
                    addOrUpate(contacts.get(i));
                }
            } catch (Exception e) {
            }
        }
    }

    public List<ContactBean> queryByType1() {
        return null;
    }

    /**
     * Returns every contact row; no type filter is applied.
     */
    public List<ContactBean> queryByType() {
        List<ContactBean> contacts = LiteDbHelper.newInstance().getLiteOrm().query(ContactBean.class);
        return contacts;
    }


    /**
     * Unlike the other update methods, this one has no positive-id guard, so any id is sent to the
     * query.
     */
    public void updateMsgState(int userID, int messageState) {
        WhereBuilder whereBuilder = WhereBuilder.create(ContactBean.class).where("userid =? ", new Integer[]{userID});
        ColumnsValue columnsValue = new ColumnsValue(new String[]{"messagestate"}, new Integer[]{messageState});
        LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
        int columns = liteOrm.update(whereBuilder, columnsValue, ConflictAlgorithm.Fail);
        SDLog.e("ContactDao updateMsgState " + columns);
    }

    /**
     * The table comes from clazz and whereKey is concatenated into the SQL text, so whereKey must
     * be a real column name. For example, "groupid" gives "groupid =? " with id bound. The
     * affected count is not logged.
     */
    public <T> void updateMsgState(Class<T> clazz, String whereKey, int id, int messageState) {
        WhereBuilder whereBuilder = WhereBuilder.create(clazz).where(whereKey + " =? ", new Integer[]{id});
        ColumnsValue columnsValue = new ColumnsValue(new String[]{"messagestate"}, new Integer[]{messageState});
        LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
        liteOrm.update(whereBuilder, columnsValue, ConflictAlgorithm.Fail);
    }

    /**
     * Primary-key lookup on any mapped class. It returns whatever LiteOrm's queryById gives and
     * does not catch exceptions.
     */
    public <T> T queryBYId(Class<T> clazz, long id) {
        T t = LiteDbHelper.newInstance().getLiteOrm().queryById(id, clazz);
        return t;
    }


    /**
     * Returns all contact rows, the same result as queryByType().
     */
    public List<ContactBean> queryAll() {
        return LiteDbHelper.newInstance().getLiteOrm().query(ContactBean.class);
    }

    public List<ContactBean> queryAllByType() {
        return null;
    }

    public void addContactById(String userid) {
    }

    public List<ContactBean> queryAll(String type) {
        return null;
    }

}
