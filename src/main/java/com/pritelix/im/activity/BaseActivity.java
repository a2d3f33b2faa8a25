/*
 * Shared base for the app's screens built on BaseLoadingActivity. onCreate runs the subclass hooks
 * in a fixed order around view binding, then copies the logged-in user's details from preferences
 * into public fields that subclasses read. It also offers screen navigation that finishes the
 * current screen, keyboard hiding, progress and alert dialogs, and two ways of putting fragments
 * into a container. switchMenu shows tab fragments inside R.id.tab_content, tagging each with its
 * class name and tracking the visible one in mCurrentFragment, while getFragmentName maps the four
 * tab button ids to those class names.
 */
package com.pritelix.im.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritelix.im.activity.listener.KeyBoardChangeListener;
import com.pritelix.im.fragment.AllDynamicFragment;
import com.pritelix.im.fragment.ConversationFrament;
import com.pritelix.im.fragment.FamilySpaceFragment;
import com.pritelix.im.fragment.SelfMsgFragment;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.NetUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;

public abstract class BaseActivity extends BaseLoadingActivity implements View.OnClickListener
{

    /**
     * Sentinel meaning "leave the Intent flags alone" in jumpActivity; any other value, including
     * 0, replaces the flags.
     */
    private static final int DEFAULT_FLAG = -1;
    protected static final int MODULE_DRAWER = 0x01;// 抽屉效果模块
    protected static final int MODULE_BACK = 0x01; // 左上角返回按钮模块




    private ProgressDialog mProgressDialog;
    private TextView       common_txt;
    private ImageView      common_imageview;


    private Toolbar                 common_toolbar;//顶部对应的toolbar
    /**
     * Field initializer, so the manager is fetched when the object is constructed; switchMenu uses
     * it, while switchFragment asks for the manager again on each call.
     */
    protected FragmentManager       mFragmentManager = getSupportFragmentManager();     // Fragment管理者
    /**
     * Null on first use and after the activity is recreated; switchMenu uses that to choose
     * between hiding this one fragment and sweeping every restored one.
     */
    private   Fragment              mCurrentFragment;     // 当前activity正在展示的Fragment
    protected KeyBoardChangeListener listener;
    /**
     * Snapshot taken once in initDataAll; getNetStates queries the current state instead.
     */
    protected NetUtils.NetState      netState;
    private   InputMethodManager     inputMethodManager;
    /**
     * Filled by initDataAll, which runs after initsizeChildView, so these are still null or false
     * inside initsizeContentView and initsizeChildView.
     */
    public    String                 userId;
    public    String                 phoneNum;
    public    String                 homeId;
    public    boolean                isadmin;
    public    String                 fullname;
    public    String                 cookie;
    /**
     * Set by switchMenu only once the matching tab has been shown; null until then.
     */
    public    AllDynamicFragment     allDynamicFragment;
    public FamilySpaceFragment familySpaceFragment;
    public AlertDialog.Builder builder;
    public AlertDialog         dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        SDLog.e("SuperActivity is oncreate");


        // Subclasses must call setContentView here, because the ButterKnife.bind on the next line
        // looks up the @Bind views in that layout and throws for any required view it cannot find.
        initsizeContentView(savedInstanceState);
        ButterKnife.bind(this);
        // Runs after binding, so bound view fields are usable, but before initDataAll, so the user
        // fields are not loaded yet.
        initsizeChildView();

        initDataAll();

        // Last hook, so the user fields, netState and listener are all set by the time it runs.
        initsizeData();

    }

    protected void hideSoftKeyboard()
    {
        // Skips the call only when the soft input mode equals SOFT_INPUT_STATE_HIDDEN exactly; any
        // other value, including combined flags, goes on to hide.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        {
            // The focused view supplies the window token, so with no focused view nothing is
            // hidden.
            if (getCurrentFocus() != null)
            {
                // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected abstract void initsizeContentView(Bundle saveInstance);

    protected abstract void initsizeChildView();

    protected abstract void initsizeData();

    protected void initDataAll()
    {
        // Missing ids default to "-1" and missing text to the empty string; the check below treats
        // a homeId of "-1" as unset.
        userId = PrefUtils.getString(this, Constants.LOING_USER_ID, "-1");
        phoneNum = PrefUtils.getString(this, Constants.LOING_USER_PHONE, "");
        homeId = PrefUtils.getString(this, Constants.FAMILY_ID, "-1");
        isadmin = PrefUtils.getBoolean(this, Constants.FAMILY_IF_HZ, false);
        fullname = PrefUtils.getString(this, Constants.LOING_USER_FULLNAME, "");
        cookie = PrefUtils.getString(this, "COOKIE", "");
        // Only ever sets the flag to true when a family id is stored; nothing here resets it to
        // false.
        if (!TextUtils.equals(homeId, "-1"))
        {
            PrefUtils.setBoolean(this, Constants.FAMILY_IF_CREAT, true);
        }
        netState = NetUtils.getNetState();
        listener = new KeyBoardChangeListener(this);
    }


    protected NetUtils.NetState getNetStates()
    {
        return NetUtils.getNetState();
    }




    protected void jumActivity(Class<? extends BaseActivity> activity)
    {
        jumActivity(activity, null);
    }

    protected void jumActivity(Class<? extends BaseActivity> activity, Bundle extras)
    {

        // Passes 0, which is not DEFAULT_FLAG (-1), so setFlags(0) runs and the Intent carries no
        // flags.
        jumpActivity(activity, extras, 0);
    }

    protected void jumpActivity(Class<? extends BaseActivity> activity, Bundle extras, int flag)
    {

        Intent intent = new Intent(this, activity);

        if (extras != null)
        {
            intent.putExtras(extras);

        }

        if (flag != DEFAULT_FLAG)
        {

            intent.setFlags(flag);
        }
        startActivity(intent);

        // The current screen closes right after the next one starts, so Back does not return to
        // it.
        finish();
    }

    protected <T extends View> T getView(int id)
    {
        return null;
    }


    protected final void getViews()
    {
    }

    protected void switchFragment(Fragment fragmentName, int tabContent)
    {
        // replace removes whatever fragment is already in the container; commitAllowingStateLoss
        // lets this run after onSaveInstanceState, but the change can be lost if the activity is
        // restored.
        getSupportFragmentManager().beginTransaction().replace(tabContent, fragmentName).commitAllowingStateLoss();
    }






    protected void showDialog() {}

    /**
     * 显示加载框
     *
     * @param msg
     */
    protected void showProgressDialog(String title, String msg)
    {
        // Each call creates a new dialog and the field keeps only the latest, so
        // dismissProgressDialog closes only the one shown last.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The Back key cancels it, but a touch outside does not.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    /**
     * 隐藏加载框
     */
    protected void dismissProgressDialog()
    {
        // Does nothing when no dialog has been shown yet or it is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    protected void showDialog(String title, String message, DialogInterface.OnClickListener listener, DialogInterface
            .OnClickListener listener2)
    {
        // The builder is kept in the public field, but the dialog built here is not stored, so
        // dismissDialog does not close it.
        builder = new AlertDialog.Builder(this);

        builder.setTitle(title);

        builder.setMessage(message);
        // Either listener may be null, in which case that button only closes the dialog.
        builder.setPositiveButton("确定", listener);

        builder.setNegativeButton("取消", listener2);

        builder.show();
    }

    protected void showDialog2(String title, String message)
    {
        builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        builder.setMessage(message);

        // Stored so that dismissDialog can close it.
        dialog = builder.show();

        dialog.show();
    }

    protected void dismissDialog()
    {
        // Requires showDialog2 to have run first, because dialog is null otherwise.
        dialog.dismiss();
    }

    protected void kickOut()
    {
        // This screen is not finished; MainActivity receives the extra "key_main_action" set to 1.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("key_main_action", 1);
        startActivity(intent);
    }

    /**
     * 切换模块
     *
     * @param fragmentName
     */
    protected void switchMenu(String fragmentName)
    {
        // The tag is the fragment's class name, so the same string serves for lookup and for
        // Fragment.instantiate.
        Fragment fragment = mFragmentManager.findFragmentByTag(fragmentName);
        if (fragment != null)
        {
            // 如果存在当前模块，直接显示
            if (fragment == mCurrentFragment)
            {
                // Reselecting the visible tab returns before any transaction runs.
                return;
            }
            // Each step commits its own transaction; unlike switchFragment, commit() here throws
            // if called after the activity state has been saved.
            mFragmentManager.beginTransaction().show(fragment).commit();
        }
        else
        {
            // 如果不存在，直接创建添加
            fragment = Fragment.instantiate(this, fragmentName);
            // Fragment.instantiate needs a full class name with a public no-argument constructor,
            // such as the names getFragmentName returns.
            mFragmentManager.beginTransaction().add(R.id.tab_content, fragment, fragmentName).commit();
        }
        if (mCurrentFragment != null)
        {
            mFragmentManager.beginTransaction().hide(mCurrentFragment).commit();
        }
        else if (mFragmentManager.getFragments() != null)
        {
            // Fragments restored after recreation are not tracked yet, so hide every other one in the tab content.
            for (Fragment restored : mFragmentManager.getFragments())
            {
                // Skips null slots in the list, the fragment being shown now, and fragments held
                // in other containers.
                if (restored != null && restored != fragment && restored.getId() == R.id.tab_content)
                {
                    mFragmentManager.beginTransaction().hide(restored).commit();
                }
            }
        }
        mCurrentFragment = fragment; // 当前显示的置为选中
        // Example: tab_rb_c maps to AllDynamicFragment's class name, so the fragment just shown is
        // cached in allDynamicFragment; the cast holds as long as only this method adds fragments
        // under these tags.
        if (TextUtils.equals(getFragmentName(R.id.tab_rb_c), fragmentName))
        {
            allDynamicFragment = (AllDynamicFragment) fragment;
        }
        else if (TextUtils.equals(getFragmentName(R.id.tab_rb_b), fragmentName))
        {
            familySpaceFragment = (FamilySpaceFragment) fragment;
        }
    }

    /**
     * 通过RadioButton的id获取管理者模块
     *
     * @param checkedId
     * @return
     */
    protected String getFragmentName(int checkedId)
    {
        // Stays null for any id other than the four tab buttons.
        String fragmentName = null;
        switch (checkedId)
        {
            case R.id.tab_rb_a:
                fragmentName = ConversationFrament.class.getName();
                break;
            case R.id.tab_rb_b:
                fragmentName = FamilySpaceFragment.class.getName();
                break;
            case R.id.tab_rb_c:
                fragmentName = AllDynamicFragment.class.getName();
                break;
            case R.id.tab_rb_d:
                fragmentName = SelfMsgFragment.class.getName();
                break;
        }
        return fragmentName;
    }

    @Override
    protected void onDestroy()
    {
        // Clears the bound view fields before the framework tears the activity down.
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
