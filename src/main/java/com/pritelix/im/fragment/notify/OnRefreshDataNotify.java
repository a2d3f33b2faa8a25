/*
 * Callback through which a listener receives a refreshed list of conversations.
 */
package com.pritelix.im.fragment.notify;

import com.pritelix.im.bean.FCConversation;

import java.util.List;

public interface OnRefreshDataNotify {

    void onConversationRefresh(List<FCConversation> conversationList);
}
