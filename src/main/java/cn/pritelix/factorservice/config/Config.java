/*
 * Shared string constants: keys under which login values such as user id, password, token, request
 * body and host are passed, and names for the current network state.
 */
package cn.pritelix.factorservice.config;

public class Config {
    /**
     * 登录所需参数的键
     */

    public static final String LOGIN_USERID = "userId";
    public static final String LOGIN_PWD = "pwd";
    public static final String LOGIN_TOKEN = "token";
    public static final String LOGIN_BODY = "loginBody";
    public static final String LOGIN_HOST = "loginHost";


    /**
     * 网络状态常量
     */
    public static final String NETWORK_ACTION_WIFI="wifi";
    public static final String NETWORK_ACTION_3G="3g";
    public static final String NETWORK_ACTION_NOT="not";
    public static final String NETWORK_ACTION_NORMAL="normal";
}
