/*
 * Parses a home's JSON into HomeMemberInfo and stores it locally, keeping everything in shared
 * static fields. One of the getInstance overloads must run first so that mFamilyMessageDao and
 * mHomeId are set. parsMsg then parses with Gson and, when home info is present, calls saveToDB.
 * saveToDB does its work on a new thread: it writes the home image URL and name to preferences,
 * saves a FamilyMessageBean copied field by field, and replaces the home's stored member rows.
 */
package com.pritelix.im.db;

import android.text.TextUtils;

import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.bean.FamilyMemberBean;
import com.pritelix.im.bean.FamilyMessageBean;
import com.pritelix.im.bean.HomeMemberInfo;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.google.gson.Gson;

import java.util.List;

public class FamilyDataUtil {

    /**
     * Static fields shared by every caller. Each getInstance call resets the two beans to empty
     * objects.
     */
    public static HomeMemberInfo homeMemberInfo;
    public static HomeMemberInfo.HomeInfoBean homeInfoBean;
    public static FamilyMessageDao mFamilyMessageDao;
    public static String mHomeId;

    /**
     * Returns nothing; it only resets the beans and sets the DAO and home id. The one-argument
     * overload fetches the DAO from FamilyMessageDao.getInstance() instead.
     */
    public static void getInstance(String mhomeId, FamilyMessageDao messageDao) {

        homeMemberInfo = new HomeMemberInfo();

        homeInfoBean = new HomeMemberInfo.HomeInfoBean();

        mFamilyMessageDao = messageDao;

        mHomeId = mhomeId;

    }

    public static void getInstance(String mhomeId) {

        homeMemberInfo = new HomeMemberInfo();

        homeInfoBean = new HomeMemberInfo.HomeInfoBean();

        mFamilyMessageDao = FamilyMessageDao.getInstance();

        mHomeId = mhomeId;

    }

    public static void parsMsg(String msg) {

        // A null or empty message is ignored. Parse errors are logged, not thrown.
        if (!TextUtils.isEmpty(msg)) {

            try {
                Gson gson = new Gson();

                homeMemberInfo = gson.fromJson(msg, HomeMemberInfo.class);

                if (homeMemberInfo != null) {
                    homeInfoBean = homeMemberInfo.getHomeInfo();

                    if (homeInfoBean != null) {
                        saveToDB();
                    }

                }
            } catch (Exception e) {

                SDLog.e(e.getMessage());
            }

        }
    }

    private static void saveToDB() {

        // The thread reads the static homeInfoBean and mHomeId when it runs, not at the moment it
        // was started.
        new Thread(new Runnable() {

            public void run() {
                PrefUtils.setString(FactorApplication.getContext(), Constants.FAMILY_IMAGE, homeInfoBean.getHomeimgUrl());

                PrefUtils.setString(FactorApplication.getContext(), Constants.FAMILY_NAME, homeInfoBean.getHomename());

                FamilyMessageBean familyMessageBean = new FamilyMessageBean();
                familyMessageBean.setAllowadminid(homeInfoBean.getAllowadminid());
                familyMessageBean.setAllowhomeid(homeInfoBean.getAllowhomeid());
                familyMessageBean.setCreatedate(homeInfoBean.getCreatedate());
                familyMessageBean.setHomeid(homeInfoBean.getHomeid());
                familyMessageBean.setHomeimgUrl(homeInfoBean.getHomeimgUrl());
                familyMessageBean.setHomename(homeInfoBean.getHomename());
                familyMessageBean.setLocation(homeInfoBean.getLocation());
                familyMessageBean.setUserid(homeInfoBean.getUserid());

                mFamilyMessageDao.addOrUpateFamilyMsg(familyMessageBean);


                List<FamilyMemberBean> memberBeenList = homeInfoBean.getMembers();
                if (memberBeenList != null) {

                    // Stored members of this home are deleted before the list is re-added, so
                    // members absent from the JSON disappear. When the list is null, stored
                    // members are left untouched.
                    mFamilyMessageDao.deleteFamilyMemberById(homeInfoBean.getHomeid() + "");
                    for (int i = 0; i < memberBeenList.size(); i++) {
                        FamilyMemberBean familyMemberBean = memberBeenList.get(i);
                        // Each member's homeid comes from mHomeId parsed as an int, not from the
                        // JSON. A non-numeric mHomeId throws inside the thread.
                        familyMemberBean.setHomeid(Integer.parseInt(mHomeId));
                        mFamilyMessageDao.addOrUpateFamilyMember(familyMemberBean);

                    }
                }


            }
        }).start();


    }


}
