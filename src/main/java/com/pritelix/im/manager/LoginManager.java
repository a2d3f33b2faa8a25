/*
 * Static accessors over app preferences, all read and written through the application context.
 * They cover the family id, login user id, server URL, the relation-guide flag and the login
 * cookie. The class also stores a welcome conversation for a first login. Getters fall back to
 * "no" for the family and user ids, "" for the server URL and false for the flag. The string
 * setters ignore null or empty input, so they cannot clear a stored value.
 */
package com.pritelix.im.manager;

import android.text.TextUtils;

import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.LiteDbHelper;
import com.pritelix.im.manager.task.AsyncGroupsTask;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.utils.TimeHelper;

public class LoginManager {
    /*
 * change family id
 * */
    public static void changeFamilyId(String familyId) {
        // Same effect as setFamilyId, plus a log line.
        if (!TextUtils.isEmpty(familyId)) {
            SDLog.e("FamilyID: " + familyId);
            PrefUtils.setString(FactorApplication.getContext(), Constants.FAMILY_ID, familyId);

        }
    }

    /**
     * Returns "no" when nothing is stored, or "-1" after setNoFamily.
     */
    public static String getFamilyId() {
        return PrefUtils.getString(FactorApplication.getContext(), Constants.FAMILY_ID, "no");
    }

    public static void setFamilyId(String familyId) {
        if (!TextUtils.isEmpty(familyId)) {
            PrefUtils.setString(FactorApplication.getContext(), Constants.FAMILY_ID, familyId);
        }
    }

    public static String getLoginUserId() {
        return PrefUtils.getString(FactorApplication.getContext(), Constants.LOING_USER_ID, "no");
    }

    /**
     * Writes "-1" directly, which bypasses the empty check in the setters.
     */
    public static void setNoFamily() {
        PrefUtils.setString(FactorApplication.getContext(), Constants.FAMILY_ID, "-1");
    }


    public static void setLoginUserId(String userID) {
        if (!TextUtils.isEmpty(userID)) {
            PrefUtils.setString(FactorApplication.getContext(), Constants.LOING_USER_ID, userID);
        }
    }


    public static void setServerUlr(String serverUlr) {

        if (!TextUtils.isEmpty(serverUlr)) {
            PrefUtils.setString(FactorApplication.getContext(), "Factorserver", serverUlr);
        }
    }

    public static String getServerUlr() {
        return PrefUtils.getString(FactorApplication.getContext(), "Factorserver", "");
    }


    /**
     * Same "show_realation" key that GuideManager reads and sets for the relation guide.
     */
    public static boolean isShowRealationGuideView(){
        return PrefUtils.getBoolean(FactorApplication.getContext(),"show_realation",false);
    }
    public static void setRelationViewStatus(boolean yes){
        PrefUtils.setBoolean(FactorApplication.getContext(),"show_realation",yes);
    }

    /**
     * Starts syncing the user's groups. It then clears every local table when a non-empty stored
     * user id differs from the given userId. If either id is empty, the tables are kept.
     */
    private void isClearTable(String userId) {
        AsyncGroupsTask.newInstance().asyncSelfAllGroups();
        if (!TextUtils.isEmpty(userId)) {
            String localUserId = PrefUtils.getUserId(FactorApplication.getContext());
            if (!TextUtils.isEmpty(localUserId)) {
                if (!localUserId.equals(userId)) {
                    int i = LiteDbHelper.newInstance().clearTables();
                    SDLog.e("LoginOneClearTables" + i);
                }
            }
        }
    }


    public static String getLoginCookie() {
        return PrefUtils.getCookie(FactorApplication.getContext());
    }








    /**
     * save the welcome conversation
     */
    public static void saveFirstConversation() {
        saveConversation();
    }
    /**
     * Builds the welcome entry and stores it with FCConversationController.addOrUpdate.
     */
    private static void saveConversation() {
        FCConversation conversation = createLoginConversation();
        SDLog.e("Splash ：" + conversation.toString());
        FCConversationController.addOrUpdate(conversation);
    }

    /**
     * first login
     */
    private static FCConversation createLoginConversation() {
        FCConversation fcConversation = new FCConversation();
        fcConversation.setTargetId("12345678");
        fcConversation.setContent("点击了解Factor");
        fcConversation.setAction("loginOneFirst");
        fcConversation.setTarget_name("欢迎来到Factor！");
        fcConversation.setTimestamp(Long.parseLong(TimeHelper.getTime24()));
        return fcConversation;
    }



}
