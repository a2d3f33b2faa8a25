/*
 * Base for plain Activity screens: it removes the title bar, sets the subclass's layout id, then
 * calls initView, initDataAll and initData in that order, so the user fields read from preferences
 * are only available from initData on. It adds a progress dialog and two alert dialog helpers,
 * sharing the public dialog, builder and mProgressDialog fields with subclasses.
 */
package com.pritelix.im.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.PrefUtils;

public abstract class BaseXActivity extends Activity implements View.OnClickListener
{
    public    String         userId;
    public    String         homeId;

    public    String         phoneNum;
    public    String         fullname;
    public    String         cookie;
    public    boolean        isadmin;
    public AlertDialog         dialog;
    public ProgressDialog      mProgressDialog;
    public AlertDialog.Builder builder;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must come before setContentView below; the window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(initContentView());
        initView();
        initDataAll();
        initData();
    }



    public abstract int initContentView();

    public abstract void initView();

    public abstract void initData();

    protected void initDataAll()
    {
        // Missing ids default to "-1" and missing text to the empty string.
        userId = PrefUtils.getString(this, Constants.LOING_USER_ID, "-1");
        phoneNum = PrefUtils.getString(this, Constants.LOING_USER_PHONE, "");
        homeId = PrefUtils.getString(this, Constants.FAMILY_ID, "-1");
        isadmin = PrefUtils.getBoolean(this, Constants.FAMILY_IF_HZ, false);
        fullname = PrefUtils.getString(this, Constants.LOING_USER_FULLNAME, "");
        cookie = PrefUtils.getString(this, "COOKIE", "");
        // Marks the flag true whenever a family id other than "-1" is stored; it is never cleared
        // here.
        if (!TextUtils.equals(homeId, "-1"))
        {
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
        // Replaces any earlier dialog reference, so dismissProgressDialog only closes the latest;
        // Back cancels it, but an outside touch does not.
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

    protected void showDialog(String title, String message, DialogInterface.OnClickListener listener, DialogInterface
            .OnClickListener listener2)
    {
        // The dialog built here is not stored in dialog, so dismissDialog cannot close it; a null
        // listener makes its button simply close the dialog.
        builder = new AlertDialog.Builder(this);

        builder.setTitle(title);

        builder.setMessage(message);
        builder.setPositiveButton("确定", listener);

        builder.setNegativeButton("取消", listener2);

        builder.show();
    }

    protected void showDialog2(String title, String message)
    {
        builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        builder.setMessage(message);

        // Stored so that dismissDialog can close it later.
        dialog = builder.show();

        dialog.show();
    }

    protected void dismissDialog()
    {
        // Does nothing if showDialog2 has never been called.
        if(dialog!=null) {
            dialog.dismiss();
        }
    }
}
