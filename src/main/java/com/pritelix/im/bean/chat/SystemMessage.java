package com.pritelix.im.bean.chat;

import java.io.Serializable;

/**
 * Former system-message type; NewFriendMsg now carries system messages, this one is only named
 * by a few unused DAO methods.
 */
public class SystemMessage implements Serializable {
}
