/*
 * Builds FTServiceEvent values so callers need not pick constructors or codes by hand. Request
 * builders set toService true, and FTService dispatches those events. Result and notification
 * builders set it false, so FTService's handler skips them. Several bodies are JSON that Gson
 * makes from a string map.
 */
package cn.pritelix.factorservice;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class FTServiceEventBuilder {
    /**
     * build 事件
     * 前台，后台
     *
     * @return connectOk
     */

    public static FTServiceEvent buildConnectEvent() {
        // Both connect builders use BUS_EVENT_CONNECT and differ only in result: CONNECTING (1)
        // here and DISCONNECT (3) below.
        return new FTServiceEvent(true,BusEventConst.BUS_EVENT_CONNECT, BusEventConst.BUS_RESULT_CONNECTING, null);
    }

    public static FTServiceEvent buildDisconnectEvent() {
        return new FTServiceEvent(true,BusEventConst.BUS_EVENT_CONNECT,BusEventConst.BUS_RESULT_DISCONNECT,null);
    }
    /**
     * build 登录事件
     *
     */

    public static FTServiceEvent buildLoginEvent(String userid, String passwd,String token){
        // userid and token go through String.valueOf, so null becomes the text "null", which
        // FTService's id check treats as empty. For example, ("7","p","t") gives a body with id
        // "7", pwd "p" and token "t".
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("id", String.valueOf(userid));
        loginMap.put("pwd", passwd);
        loginMap.put("token", String.valueOf(token));
        new Gson().toJson(loginMap);
        return new FTServiceEvent(true,BusEventConst.BUS_EVENT_USER_LOGIN,0,new Gson().toJson(loginMap));
    }

    public static  FTServiceEvent buildLoginHost(String baseUrl){
        // The URL becomes the body; FTService saves it only when it is non-empty.
        return new  FTServiceEvent(true,BusEventConst.BUS_EVENT_USER_LOGIN_HOST,0,baseUrl);
    }

    /**
     * build 1对1消息
     *
     * @return sendMessage
     */

    public static FTServiceEvent buildSendMsgEvent(long froUserId, long toUserId, String content,String key) {
        // Ids are written as decimal strings, so 12 and 34 give "from":"12" and "to":"34", with
        // content and key beside them.
        Map<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(froUserId));
        map.put("to", String.valueOf(toUserId));
        map.put("content", content);
        map.put("key",key);
        return new FTServiceEvent(true,BusEventConst.BUS_EVENT_MESSAGE_SEND, 0, new Gson().toJson(map));
    }

    public static FTServiceEvent buildSendMsgEvents(String body) {
        // For callers that already hold the JSON body; it uses the same event code and result as
        // buildSendMsgEvent.
        return new FTServiceEvent(true, BusEventConst.BUS_EVENT_MESSAGE_SEND, 0, body);
    }

    /**
     * build 群组消息
     *
     * @return sendMessage
     */
    public static FTServiceEvent buildGroupMsgEvent(String body) {
        return new FTServiceEvent(true,BusEventConst.BUS_EVENT_GROUP_MESSAGE_SEND, 0, body);
    }

    /**
     * 家庭圈内聊天
     *
     * @param content
     * @return
     */
    public static FTServiceEvent buildFamilyInChatEvent(String content) {
        return new FTServiceEvent(true,BusEventConst.BUS_EVENT_FAMILY_IN_MESSAGE_SEND, 0, content);
    }

    /**
     * 家庭圈联系人聊天
     *
     * @param content
     * @return
     */
    public static FTServiceEvent buildFamilyFriendChatEvent(String content) {
        return new FTServiceEvent(true,BusEventConst.BUS_EVENT_FAMILY_FRIEND_MESSAGE_SEND, 0, content);
    }

    /**
     * 家庭圈 家庭群聊
     * @param content
     * @return
     */
    public static FTServiceEvent buildFamilyGroupChatChatEvent(String content) {
        return new FTServiceEvent(true,BusEventConst.BUS_EVENT_FAMILY_GROUP_MESSAGE_SEND, 0, content);
    }




    /**
     * build ASK
     *
     * @return ask
     */

    public static FTServiceEvent buildAskEvent(long userId) {
        // The body is the decimal user id, which FTService passes to askPeer.
        return new FTServiceEvent(true,BusEventConst.BUS_EVENT_USER_ASK, 0, String.valueOf(userId));
    }

    /**
     * build DISCONNECT
     */
    public static FTServiceEvent buildDisConnect() {
        // Carries code 12, which FTService answers by stopping and closing the connection.
        return new FTServiceEvent(true,BusEventConst.BUS_EVENT_DIS_CONNECT, 0, null);
    }


    /**
     * kill Servers
     * @return
     */
    public static FTServiceEvent buildKillsServer(){
        // FTService handles this by killing the service's process.
        return new FTServiceEvent(true,BusEventConst.BUS_EVENT_KILL_SERVER,0,null);
    }

    /**
     * 响应服务器
     * seq    event  body
     * @return
     */
    public static FTServiceEvent buildResponseServer(int event , int seq){
        // Picks the constructor that takes (event, realyEvent, seq). The answered event goes into
        // readlyEvent, and result and body stay empty. This matches FTService's call to
        // sendOkFBuffer with those two values.
        return new FTServiceEvent(true,BusEventConst.BUS_EVENT_RESPONSESERVER,event,seq);
    }

    /**
     * build TimeOut
     *
     * @param event
     * @return
     */

    public static FTServiceEvent buildTimeOutResultEvent(int event, int result, String body) {
        // Fills the same fields as the short form of buildOKResultEvent; toService false keeps it
        // out of FTService's handler.
        return new FTServiceEvent(false, event, result, body);
    }

    /**
     * build LogOut
     *
     * @return
     */
    public static FTServiceEvent buildLognOutApplication() {
        // Logout is sent with toService false, result 0 and no body.
        return new FTServiceEvent(false, BusEventConst.BUS_EVENT_LOGIN_OUT, 0, null);
    }

    /**
     * 执行结果返回
     *
     * @param event
     * @param result
     * @param body
     * @return resultOK
     */
    public static FTServiceEvent buildOKResultEvent(int event, int result, String body) {
        return new FTServiceEvent(false, event, result, body);
    }

    /**
     * 执行结果返回
     *
     * @param event
     * @param result
     * @param body
     * @return resultOK
     */
    public static FTServiceEvent buildOKResultEvent(int event, int result, String body, int seq , int realyEvent) {
        // Also carries seq and readlyEvent alongside result and body.
        return new FTServiceEvent(false, event, result, body,seq,realyEvent);
    }

    /**
     * build 新朋友请求添加时
     * @param event
     * @param result
     * @param body
     * @return   event show    body    data
     */

    public static FTServiceEvent buildNewFriendShowNotify(int event , int result ,String body){
        // The caller supplies the event code, so the show and close builders produce the same
        // shape.
        return new FTServiceEvent(false,event,result,body);
    }

    /**
     * build 新朋友请求关闭时
     * @param event
     * @param result
     * @param body
     * @return   event close    body    data
     */

    public static FTServiceEvent buildNewFriendCloseNotify(int event , int result ,String body){
        return new FTServiceEvent(false,event,result,body);
    }

    /**
     * build 消息接收
     * @param event
     * @param result
     * @param body
     * @return
     */

    public  static FTServiceEvent buildReceivedMsgNotify(int event , int result , String body){
        return new FTServiceEvent(false,event,result,body);
    }
}
