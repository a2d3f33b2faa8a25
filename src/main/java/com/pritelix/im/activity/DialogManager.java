/*
 * Holds one static helper that ignores its arguments, shows nothing and returns null.
 */
package com.pritelix.im.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogManager {
    public static AlertDialog showDialog(Context context, String content, String title, DialogInterface.OnClickListener button) {
        return null;
    }
}
