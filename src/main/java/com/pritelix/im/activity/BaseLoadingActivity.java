/*
 * One ProgressDialog per activity is created lazily and reused. showLoading and dismissLoading
 * toggle it, error hides it before showing a toast, and onDestroy dismisses and drops it.
 */
package com.pritelix.im.activity;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.pritelix.im.activity.listener.LoadView;

/**
 * AppCompat base of BaseActivity: adds a shared "loading" spinner dialog (LoadView) on top of
 * AppCompatActivity.
 */
public abstract class BaseLoadingActivity extends AppCompatActivity implements LoadView {

    /**
     * Created on the first showLoading and reused afterwards; it is null again after onDestroy.
     */
    private ProgressDialog loadingDialog;

    /**
     * Shows the loading spinner; calling it again while it shows keeps the same dialog.
     */
    @Override
    public void showLoading() {
        // Showing a dialog for an activity that is finishing can fail on its window, so the call
        // is skipped.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setCanceledOnTouchOutside(false);
            // Back can dismiss the spinner, but a touch outside it cannot.
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage("加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hides the spinner and shows the error message (or a generic one) as a short toast.
     */
    @Override
    public void error(Throwable e) {
        dismissLoading();
        // The spinner is always hidden first, even when the toast is then skipped for a finishing
        // activity.
        if (isFinishing()) {
            return;
        }
        String msg = e == null ? null : e.getMessage();
        Toast.makeText(this, TextUtils.isEmpty(msg) ? "网络请求失败,请稍后再试" : msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the window goes away would leak it.
        dismissLoading();
        // Dropping the reference lets the dialog, and through it this activity, be collected.
        loadingDialog = null;
        super.onDestroy();
    }
}
