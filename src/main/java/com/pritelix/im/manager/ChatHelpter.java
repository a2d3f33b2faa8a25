/*
 * Copies text to the system clipboard, and fetches a group's member list from the server so it can
 * be stored on the local group record. The action code picks one of two paths. Both paths send the
 * same GroupRequestManager.getGroupMember request with the stored cookie. The self-group path
 * parses the reply as SelfMember and saves it through SelfGroupDao. The family path parses it as
 * FamilyMember and saves it through GroupDao. After each save the group is read back, and that
 * read is only logged.
 */
package com.pritelix.im.manager;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritelix.im.apimodule.GroupRequestManager;
import com.pritelix.im.bean.GroupBean;
import com.pritelix.im.bean.chat.FamilyGroupMember;
import com.pritelix.im.bean.chat.SelfGroupMember;
import com.pritelix.im.bean.chat.SelfGroups;
import com.pritelix.im.bean.response.FamilyMember;
import com.pritelix.im.bean.response.SelfMember;
import com.pritelix.im.db.dao.GroupDao;
import com.pritelix.im.db.dao.SelfGroupDao;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class ChatHelpter {

    /**
     * Trims the text before copying it. Null or empty content does nothing and shows no toast.
     */
    public static void getSystemCoty(Context mContext , String content){
        if (!TextUtils.isEmpty(content)){
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            //将文本内容放到系统剪贴板里。
            cmb.setText(content.trim());
            Toast.makeText(mContext, "复制成功!", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Action "3" selects the self-group path and "6" selects the family-group path. Any other
     * value, including null, does nothing, because the constant is the receiver of equals.
     */
    public static void getGroupMember(String action , final String groupId , final Context context){
        SDLog.e("............................. >>>>  "+ action + "target  " + groupId);
        if ("3".equals(action)){
            SDLog.e("............................. >>>>  ");
            getSelfGroupMember(groupId,context);
        }else if ("6".equals(action)){
            grouFamilyGroupMember(groupId,context);
        }
    }

    /**
     * The reply arrives asynchronously in the callback. The captured groupId tells it which local
     * record to update.
     */
    private static void getSelfGroupMember(final String groupId, final Context context){
        GroupRequestManager.getGroupMember(groupId,PrefUtils.getCookie(context),new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                excuteCallBack(groupId,s);
            }
        });
    }

    /**
     * Storage changes only when errCode is "0000", the user list is non-empty and a local
     * SelfGroups row already exists for groupId. In that case the row's member list is replaced by
     * the server list. If no local row exists, the members are dropped.
     */
    private static void excuteCallBack(final String groupId, String s) {
        SelfMember selfMember = GsonUtils.parseJson(s,SelfMember.class);
        if (selfMember.getErrCode().equals("0000")){
            List<SelfGroupMember> users = selfMember.getUsers();
            if (users != null && users.size() >0){
                SDLog.e("SelfGrouu Member data" + users.size() + "user content: " + users.toString());
                SelfGroups groupBean = SelfGroupDao.getInstance().queryById(groupId);
                if (groupBean != null){
                    SDLog.e("SelfF Grouu Member data"+users.size() + "loca Group bena: " +groupBean.toString());
                    groupBean.setSelfGroupMember(selfMember.getUsers());
                    //保存群成员到群里去
                    SelfGroupDao.getInstance().addOrSaveSelfGroup(groupBean);
                }
                //测试查询结果
                SelfGroups selfGroups = SelfGroupDao.getInstance().queryById(groupId);
                if (selfGroups !=null){
                    SDLog.e("Query last  loca gorup beaan : "+selfGroups.toString());
                }
            }
        }
    }


    /**
     * Sends the same request as the self-group path. Only the parsing and storage in the callback
     * differ.
     */
    private static void grouFamilyGroupMember(final String groupId, Context context){
        GroupRequestManager.getGroupMember(groupId,PrefUtils.getCookie(context),new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    excuteFamiyMemberCallBack(groupId,s);
            }
        });
    }

    /**
     * Family counterpart of excuteCallBack. It needs "0000", a non-empty member list and an
     * existing GroupBean, and then replaces that bean's family members and saves it with
     * GroupDao.addOrUpdate.
     */
    private static void excuteFamiyMemberCallBack(final String groupId, String s) {
        FamilyMember familyMember = GsonUtils.parseJson(s,FamilyMember.class);
        if (familyMember.getErrCode().equals("0000")){
            ArrayList<FamilyGroupMember> users = familyMember.getUsers();
            if (users != null && users.size() >0){
                SDLog.e("FamilyGrouu Member data" + users.size());
            GroupBean groupBean = GroupDao.qurayAllGroupById(groupId);
            if (groupBean != null){
                SDLog.e("FamilyGrouu Member data"+users.size() + "loca Group bena: " +groupBean.toString());
                groupBean.setFamilyGroupMembers(users);
                //保存群成员到群里去
                GroupDao.addOrUpdate(groupBean);
            }
                //测试查询结果
                GroupBean groupBeans = GroupDao.qurayAllGroupById(groupId);
                if (groupBeans !=null){
                    SDLog.e("Query loca gorup beaan : "+groupBeans.toString());
                }

            }
        }

    }
}
