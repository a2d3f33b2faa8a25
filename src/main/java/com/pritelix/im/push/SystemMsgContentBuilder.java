/*
 * Turns a NewFriendMsg into display text for its type code, filling in the sender name or identity
 * value where the case uses them. A type with no case, such as AGREEN_FAMILY_AGREE, yields null.
 */
package com.pritelix.im.push;

import android.text.TextUtils;

import com.pritelix.im.bean.chat.NewFriendMsg;

public class SystemMsgContentBuilder {
	public static final int NEW_FRIEND = 1;
	public static final int NEW_FAMILY = 13;
	public static final int NEW_FAMILY_ADD = 17;
	public static final int NEW_FRIEND_RELATION = 27;
	public static final int NEW_FAMILY_RELATION = 28;
	public static final int AGREEN_RELATION_SET = 29;
	public static final int FAMILY_DELETE = 30;
	public static final int AGREEN_FAMILY_DELETE = 33;
	public static final int AGREEN_FAMILY_AGREE = 18;

	public static String getContent(NewFriendMsg msg) {
		String content = null;
		switch (msg.getType()) {
		case NEW_FRIEND:

			// An empty identity value drops the identity clause and leads with the sender name
			// instead; for example, fromName "A" gives "A请求添加好友".
			if (!TextUtils.isEmpty(msg.getIdentityValue())) {
				content = "请求添加好友,并设置您是Ta的: " + msg.getIdentityValue();
			} else {
				content = msg.getFromName() + "请求添加好友";
			}

			break;
		case NEW_FAMILY:
			if (!TextUtils.isEmpty(msg.getIdentityValue())) {
				content = "请求添加家庭好友,并设置您是Ta的: " + msg.getIdentityValue();
			} else {
				content = "请求添加家庭好友";
			}
			break;
		case NEW_FAMILY_ADD:
			// There is no empty check here, so a null identity value is appended as the text null.
			content = msg.getFromName() + "邀请你加入家庭并为你设置身份:"
					+ msg.getIdentityValue();
			break;
		case NEW_FRIEND_RELATION:
			content = "请求设置您是Ta的：" + msg.getIdentityValue();
			break;
		case NEW_FAMILY_RELATION:
			content = "请求设置您是Ta的：" + msg.getIdentityValue();
			break;
		case AGREEN_RELATION_SET:
			content = "同意了你对Ta设置的关系:"
					+ (TextUtils.isEmpty(msg.getIdentityValue()) ? "" : msg.getIdentityValue());
			break;
		case FAMILY_DELETE:
			content = msg.getFromName() + "请求将你移出家庭";
			break;
		case AGREEN_FAMILY_DELETE:
			content = msg.getFromName() + "同意移除家庭关系";

			break;

		default:

		}
		return content;
	}
}
