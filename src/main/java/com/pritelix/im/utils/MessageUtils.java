/*
 * Decides whether a message was sent by the logged-in user by comparing its sender id with the
 * stored user id.
 */
package com.pritelix.im.utils;

import android.app.Activity;

import com.pritelix.im.bean.FCMessage;

public class MessageUtils {
    public static boolean isSend(FCMessage message, Activity activity) {
        String userId = PrefUtils.getUserId(activity);
        return userId.equals(message.getFromid());
    }
}
