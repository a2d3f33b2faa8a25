/*
 * Holds an icon and a title for one action entry, built either from ready objects or from resource
 * ids.
 */
package com.pritelix.im.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
    public Drawable mDrawable;
    public CharSequence mTitle;

    public ActionItem(Drawable drawable, CharSequence title) {
        mDrawable = drawable;
        mTitle = title;
    }

    public ActionItem(Context context, int drawableId, int titleId) {
        // A drawable id of 0 means no icon, so mDrawable stays null; the title id is always
        // resolved through the resources.
        if (drawableId == 0) {
            mDrawable = null;
        } else {
            mDrawable = context.getResources().getDrawable(drawableId);
        }
        mTitle = context.getResources().getText(titleId);
    }
}
