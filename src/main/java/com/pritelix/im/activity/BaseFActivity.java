/*
 * Base for FragmentActivity screens that removes the title bar, sets the layout whose resource id
 * the subclass returns, and then calls initView, initDataAll and initData in that order.
 * initDataAll copies the logged-in user's details from preferences into public fields, so initView
 * still sees them unset while initData can use them. One progress dialog at a time is tracked by
 * the show and dismiss helpers.
 */
package com.pritelix.im.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.PrefUtils;

public abstract class BaseFActivity extends FragmentActivity implements View.OnClickListener
{
    public    String          userId;
    public    String          homeId;

    public    String          phoneNum;
    public    String          fullname;
    public    String          cookie;
    public    boolean         isadmin;
    private   ProgressDialog  mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //requestFeature 必须在setContentView之前
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // initContentView must return a valid layout resource id; it is inflated before initView
        // runs.
        setContentView(initContentView());
        initView();
        initDataAll();
        initData();
    }

    public  abstract int initContentView();

    public  abstract void initView();

    public  abstract void initData();



    protected void initDataAll()
    {
        // Missing ids fall back to "-1" and missing text to the empty string.
        userId = PrefUtils.getString(this, Constants.LOING_USER_ID, "-1");
        phoneNum = PrefUtils.getString(this, Constants.LOING_USER_PHONE, "");
        homeId = PrefUtils.getString(this, Constants.FAMILY_ID, "-1");
        isadmin = PrefUtils.getBoolean(this, Constants.FAMILY_IF_HZ, false);
        fullname = PrefUtils.getString(this, Constants.LOING_USER_FULLNAME, "");
        cookie = PrefUtils.getString(this, "COOKIE", "");
        if (!TextUtils.equals(homeId, "-1"))
        {
            // Set true whenever a family id other than "-1" is stored; never set false here.
            PrefUtils.setBoolean(this, Constants.FAMILY_IF_CREAT, true);
        }
    }



    /**
     * 显示加载框
     *
     * @param msg
     */
    protected void showProgressDialog(String title, String msg)
    {
        // A new dialog is created on every call and only the latest is kept for dismissal.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }
}
