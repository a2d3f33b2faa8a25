/*
 * Holds one shared endpoint constant; the private constructor keeps the class from being
 * instantiated.
 */
package com.pritelix.im.net;

/**
 * URLs of HTTP endpoints that are shared by several screens.
 */
public class ConstantsUtil {

    /**
     * Sends a friend request (POST JSON: userId, friendId, optional code, literal, nickname,
     * description); the answer to it goes to /api/10011002.
     */
    public static final String REQUEST_FRIEND_ADD_FRIEND = "https://www.im-service.example/api/10011001";

    private ConstantsUtil() {
    }
}
