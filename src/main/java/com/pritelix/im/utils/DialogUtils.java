/*
 * Shows and dismisses progress and confirmation dialogs through static state. Every progress
 * method stores its dialog in one shared field, and dismissProgressDialog closes only what that
 * field holds, so a dialog replaced by a later call stays on screen. Confirmation dialogs use the
 * public builder field and are not tracked for dismissal.
 */
package com.pritelix.im.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
	public static AlertDialog.Builder builder;
	private static ProgressDialog dialog;

	public static void showDialog(Context context) {
		dialog = newDialog(context);
		// 圆形进度条
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
	}


	public static void showProgressDialog(Context context,String title, String msg) {
		dialog = null;

		if (context != null) {
			if (dialog == null  ) {
				// The field was just cleared, so a new dialog is built on every call.
				dialog = newDialog(context);
			}

			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The back key cancels, but a tap outside does not.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle(title);
			dialog.setMessage(msg);

			dialog.show();
		}
	}




	public static void showProgressDialog2(Context context,String title,  String msg) {
		if (context != null) {
			// This reuses the last dialog unless it belongs to a different Activity.
			if (dialog == null || (context instanceof Activity && dialog.getOwnerActivity() != context)) {
				// For example, a second call from the same Activity reuses and retitles the
				// dialog, and a call with a non-Activity context keeps any existing dialog.
				dialog = newDialog(context);
			}
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle(title);
			dialog.setMessage(msg);

			dialog.show();
		}
	}



	/** A new dialog, owned by context when it is an Activity, so showProgressDialog2 can tell. */
	private static ProgressDialog newDialog(Context context) {
		ProgressDialog newDialog = new ProgressDialog(context);
		if (context instanceof Activity) {
			newDialog.setOwnerActivity((Activity) context);
		}
		return newDialog;
	}

	public static void dismissProgressDialog() {
		// The field is null when no dialog was ever created, and the isShowing test skips dismiss
		// on one already closed.
		if (dialog != null && dialog.isShowing() == true) {
			dialog.dismiss();
		}
	}



	public static void showDialog(Context context,String title,String message,DialogInterface.OnClickListener onClickListener1,DialogInterface.OnClickListener onClickListener2) {
		builder=null;

		if (context != null) {
			if (builder == null) {
				builder = new AlertDialog.Builder(context);
			}
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("确定", onClickListener1);
			builder.setNegativeButton("取消", onClickListener2);
			// The AlertDialog returned by show is dropped, so dismissProgressDialog cannot reach
			// it.
			builder.show();
		}
	}

	public static void showMyDialog(Activity context,int layout,int id,String title,String message,DialogInterface.OnClickListener onClickListener1,DialogInterface.OnClickListener onClickListener2){
	}



}
