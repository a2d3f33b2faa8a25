/*
 * Defines the integer codes carried in FTServiceEvent. Event codes name what happened or what is
 * requested, and result codes describe an outcome. FTServiceEventBuilder puts these codes into
 * events, and FTService switches on the event code. The value, not the constant name, decides
 * which branch runs.
 */
package cn.pritelix.factorservice;

public class BusEventConst {

    /*0 进程通信使用 接受消息*/
    // 事件  连接
    public static  final int BUS_EVENT_CONNECT = 1;
    //事件 登录
    public static  final  int BUS_EVENT_USER_LOGIN = 2;
    //事件 用户问事件类型
    public static  final  int BUS_EVENT_USER_ASK = 3;
    //事件 1对1消息发送类型
    public static  final  int BUS_EVENT_MESSAGE_SEND = 4;
    //事件 1对1消息接收类型
    public static  final int BUS_EVENT_MESSAGE_RECEIVED = 5;
    //事件收到群组消息
    public static  final  int BUS_EVENT_GROUP_MESSAGE_RECEIVED = 6;
    //事件 群组消息发送类型
    public static  final  int BUS_EVENT_GROUP_MESSAGE_SEND = 7;
    //家庭圈内 发送
    public static  final  int BUS_EVENT_FAMILY_IN_MESSAGE_SEND = 8;
    //家庭圈内 接收
    public static  final  int  BUS_EVENT_FAMILY_IN_MESSAGE_RECEIVED = 111;
    //事件家庭圈内联系人私聊
    public static  final  int  BUS_EVENT_FAMILY_FRIEND_MESSAGE_SEND = 9;
    public static  final  int  BUS_EVENT_FAMILY_FRIEND_MESSAGE_RECEIVED = 222;
    //事件家庭组群聊
    public static  final  int  BUS_EVENT_FAMILY_GROUP_MESSAGE_SEND = 10;
    public static  final  int  BUS_EVENT_FAMILY_GROUP_MESSAGE_RECEIVED = 333;
    //接收系统消息推送
    public static  final  int  BUS_EVENT_SYSTEM_MESSAGE_RECEIVED = 12;
    //断开连接
    public static final int BUS_EVENT_DIS_CONNECT = 12;
    //新朋友推送
    public static  final  int  BUS_EVENT_NEW_FRIEND_SHOW = 13;
    public static  final  int  BUS_EVENT_NEW_FRIEND_CLOSE = 14;
    public static  final  int  BUS_EVENT_NEW_FRIEND_RESULT_OK = 14;
    public static  final  int  BUS_EVENT_NEW_FRIEND_RESULT_FALSE = 14;
    //kill server
    public static final int BUS_EVENT_KILL_SERVER = 20;
    //用户顶替登录
    public static final int BUS_EVENT_OTHER_LOGIN = 17;
    //登出应用程序
    public static final int BUS_EVENT_LOGIN_OUT = 23;
    //响应通知
    public static final int BUS_EVENT_RESPONSESERVER = 30;
    //登录主机
    public static  final  int BUS_EVENT_USER_LOGIN_HOST = 99;
    //自己发送OK 超时
    public static  final int BUS_EVENT_MESSAGE_SEND_TIME_OUT = 88;

    /*1 进程通信使用 发送消息*/
    //执行结果 确认
    public static  final int BUS_RESULT_OK = 1;
    //执行结果 失败
    public static  final int BUS_RESULT_FAILED = 2;

    /**
     * buildDisconnectEvent sends this as the result of a BUS_EVENT_CONNECT event, not as an event
     * code of its own.
     */
    public static  final int BUS_RESULT_DISCONNECT = 3;
    //执行结果 失败 ,发送，连接失败
    public static  final String BUS_RESULT_MSG_SEND_CONNECT_FAILED = "3";

    /**
     * Connection-state results for BUS_EVENT_CONNECT. They are compared as plain ints, so
     * CONNECTING (1) also makes FTServiceEvent.isOK return true.
     */
    public static  final int BUS_RESULT_CONNECTING = 1;
    public static  final int BUS_RESULT_CONNECTTED = 2;
    public static  final int BUS_RESULT_CONNECT_FAILED = 4;

}
