/*
 * Manages one TCP session to a chat server on Android: it connects through Netty, runs a login
 * handshake, keeps the session alive with heartbeats, sends messages as tracked transactions, and
 * turns server traffic into events posted on HermesEventBus. initTransManager must run first,
 * because it creates the transaction manager, the Netty bootstrap and the sequence counter that
 * connecting and sending use. login starts the chain: connect queues a connect task on the Android
 * Handler, onConnected asks for a random key, and a successful key reply calls login again to send
 * the login request. A successful login schedules a heartbeat that reschedules itself after each
 * OK reply. Netty callbacks arrive on the event loop thread while posted tasks run on the
 * handler's thread, and both touch channel and connectStatus.
 */
package cn.pritelix.factorservice.connection;

import android.os.Handler;
import android.util.Log;

import cn.pritelix.factorservice.FTServiceEvent;
import cn.pritelix.factorservice.FTServiceEventBuilder;
import cn.pritelix.factorservice.codec.FBuffer;
import cn.pritelix.factorservice.transaction.FProtocol;
import cn.pritelix.factorservice.transaction.FTransaction;
import cn.pritelix.factorservice.transaction.FTransactionManager;
import cn.pritelix.factorservice.transaction.ITransactionCallback;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class FTConnection implements IChannelCallback, ITransactionCallback {

    /**
     * 常量
     */

    //Action常量
    public static final byte ACTION_USER = 0x01;
    public static final byte ACTION_MESSAGE = 0x02;
    public static final byte ACTION_GROUP_CHAT = 0x03;
    public static final byte ACTION_GROUP_MESSAGE = 0x03;
    public static final byte ACTION_SYSTEM_MESSAGE = 0x04;

    public static final byte ACTION_FAMILY_IN_MESSAGE = 0x07;
    public static final byte ACTION_FAMILY_FIREND_MESSAGE = 0x05;
    public static final byte ACTION_FAMILY_GROUP_MESSAGE = 0x06;


    public static final byte ACTION_OTHER_LOGIN = 0x64;

    //消息发送事件
    public static final int EVENT_MESSAGE_SEND = 0x01;

    //用户相关事件
    public static final int EVENT_GET_RANDOMEKEY = 0x01;
    /**
     * Event codes are read per action: with ACTION_USER they name session steps. This is why
     * EVENT_GET_RANDOMEKEY and EVENT_MESSAGE_SEND can both be 1 without clashing in
     * handleTransaction.
     */
    public static final int EVENT_USER_LOGIN = 0x02;
    public static final int EVENT_USER_KEEP_AILVE = 0x03;
    public static final int EVENT_USER_ASK = 0x04;

    /**
     * Values of connectStatus. The field starts at -1, which matches none of them; connect treats
     * it like any non-connected state.
     */
    public static final int STATUS_DISCONNECT = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;

    /**
     * Status codes carried in the action byte of a response, and onResponseReceived counts only
     * RESP_OK as success. The casts are needed because 0x80 and above exceed Java's signed byte
     * range, so RESP_OK is stored as -128.
     */
    public static final byte RESP_OK = (byte) 0x80;
    public static final byte RESP_ERROR = (byte) 0x81;
    public static final byte RESP_NOT_EXIST = (byte) 0x82;
    public static final byte RESP_NOT_AVALIABLE = (byte) 0x83;
    public static final byte RESP_CLIENT_ILLEGAL = (byte) 0x84;

    //Notify 返回结果
    public static final int RECEIVED_MSG_NOTIFY = 888888;

    /**
     * Delay in milliseconds, as passed to Handler.postDelayed, between an OK login or heartbeat
     * reply and the next heartbeat.
     */
    private static final int KEEP_ALIVE_INTERVAL = 10000;


    public static String TAGS = "FTConnection";

    /**
     * Built once by initChannelClient and reused by connectServer for each connection attempt.
     */
    private Bootstrap bootstrap;
    /**
     * Current connection: set by connectServer and again by onConnected, and cleared by
     * onDisconnected. sendRequest treats null as not connected.
     */
    private Channel channel;
    private String host;
    private int port;

    private NioEventLoopGroup group;

    public FTransactionManager transManager;
    /**
     * Sequence number written into each outgoing buffer. It starts at 1 and is incremented
     * atomically per request, so concurrent sends get distinct values.
     */
    private AtomicInteger seq;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object; the connect, retry and heartbeat tasks run on that thread.
     */
    private final Handler handler = new Handler();
    private int connectStatus = -1;

    /**
     * Optional server address in the form "host:port". login parses it and falls back to the
     * built-in address when it is null or empty.
     */
    private String loginHost; //登陆的host

    private String string;


    /**
     * 登录所需值
     * */
    private String randomKey; // 随机生成key值
    /**
     * Last body passed to login. It is reused by the random-key request, by the second login call
     * after the key reply, and by the imState retry.
     */
    private String logonBody; // 登录请求体

    /**
     * Sets up the reusable Netty client: a new NIO event loop group and a bootstrap whose pipeline
     * is built by FTChannelInitializer with this object as the callback.
     */
    private void initChannelClient() {
        group = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        bootstrap.group(group);
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.handler(new FTChannelInitializer(this));
    }

    /**
     * 连接服务器
     */
    private void connectServer() {
        // Runs on the handler's thread via connectRunnables. An open channel is closed first so
        // only one connection is held, then sync() blocks that thread until the attempt finishes.
        // Any failure, including a refused connection rethrown by sync(), goes to connectFailed.
        Log.e(TAGS, "connectserver");
        try {
            if (channel != null && channel.isOpen()) {
                channel.close();
            }
            Log.e(TAGS, "connectserver");

            channel = bootstrap
                    .connect(new InetSocketAddress(host, port)).sync().channel();
        } catch (Exception e) {
            Log.e(TAGS, "Connected fail" + e.getMessage());
            e.printStackTrace();
            connectFailed();
        }
    }

    private void startRequest() {
    }

    private void stopRequest() {
    }

    /**
     * 连接失败之后进行提示网络连接问题
     */
    private void connectFailed() {
        // Notifies listeners and schedules imState after 4 seconds. imState calls login again, so
        // each failed attempt that reaches here leads to another try 4 seconds later, until one
        // succeeds or stopConnecting removes the task.
        postEvent(EVENT_MESSAGE_SEND, EVENT_USER_ASK, null);
        Log.e(TAGS, "ConnectFailed");
        handler.postDelayed(imState, 4000);

    }

    /**
     * Must run before login or any send: it creates the transaction manager on the same Handler,
     * the Netty bootstrap, and the sequence counter starting at 1. The timeout callback given here
     * only logs.
     */
    public void initTransManager() {
        transManager = new FTransactionManager(handler, new onTimeoutInterface() {
            @Override
            public void onLoginAgain() {
                Log.e(TAGS, "OnTimeout LoginAgain");
            }
        });
        initChannelClient();
        seq = new AtomicInteger(1);

    }

    public void initConnectionThread() {
    }

    /**
     * 准备连接Tcp服务器
     */
    private void connect(String host, int port) {
        // Stores the target for connectServer. When already connected, it only posts an event and
        // opens nothing. Otherwise it marks the state as connecting and queues connectRunnables,
        // so the connection opens asynchronously and the handshake continues in onConnected.
        this.host = host;
        this.port = port;
        if (connectStatus == STATUS_CONNECTED) {
            postEvent(EVENT_MESSAGE_SEND, EVENT_USER_LOGIN, null);
        } else {
            Log.e(TAGS, "connect");
            connectStatus = STATUS_CONNECTING;
            postEvent(EVENT_MESSAGE_SEND, EVENT_GET_RANDOMEKEY, null);
            handler.post(connectRunnables);
        }

    }

    /**
     * 关闭连接线程
     */
    public void stopConnecting() {
        // Removes pending connect, keep-alive and imState tasks.
        if (connectRunnables != null) {
            handler.removeCallbacks(connectRunnables);
        }
        handler.removeCallbacks(keepAliveRunnable);
        handler.removeCallbacks(imState);
        // transManager is null until initTransManager has run, so stopping before setup skips the
        // close.
        if (transManager != null) {
            Log.e(TAGS, "FTConnection close Method");
            transManager.close();
        }
    }

    /**
     * 断开Tcp连接
     */
    public void disconnect() {
        // The status is set to disconnected at once, so the next login reconnects. The channel
        // field stays set until onDisconnected clears it when Netty reports the channel inactive.
        if (channel != null) {
            channel.disconnect();
            Log.e(TAGS, "channel loginout is success");

        }
        connectStatus = STATUS_DISCONNECT;
    }

    public void stopFtransationService() {
        Log.e(TAGS, "ftConnct stop Service ");
        // Unlike stopConnecting, this has no null check, so initTransManager must have run.
        transManager.close();
    }

    /**
     * 登录之前的连接
     */
    public void login(String logonBody) {

        // The body is saved first because the connect path sends it later, from onConnected and
        // handleTransaction. Without a connection this starts connecting; with one it sends the
        // login request at once.
        this.logonBody=logonBody;
        Log.e(TAGS, "loginMethod " + connectStatus);
        if (connectStatus != STATUS_CONNECTED) {
            // The stored login host ("host:port") when one is set, else the code's address.
            if (loginHost == null || loginHost.isEmpty()) {
                connect("203.0.113.10", 12580);
            } else {
                // Splits at the last colon, so "host:9000" gives host "host" and port 9000. A
                // value without a colon makes substring throw StringIndexOutOfBoundsException, and
                // a non-numeric port throws NumberFormatException.
                int colon = loginHost.lastIndexOf(':');
                connect(loginHost.substring(0, colon), Integer.parseInt(loginHost.substring(colon + 1)));
            }
        } else {
            sendRequest(ACTION_USER, EVENT_USER_LOGIN, logonBody, this);
        }
    }

    @Override
    public void onConnected(ChannelHandlerContext ctx) {
        // Called from ChannelBoundHandler on the Netty event loop when the socket becomes active.
        // The context's channel replaces whatever connectServer stored. The first handshake
        // request asks for the random key; its OK reply makes handleTransaction call login, which
        // now sends EVENT_USER_LOGIN.
        channel = ctx.channel();
        connectStatus = STATUS_CONNECTED;
        Log.e(TAGS, "Connected");
        postEvent(EVENT_MESSAGE_SEND, EVENT_USER_LOGIN, null);
        sendRequest(ACTION_USER, EVENT_GET_RANDOMEKEY, logonBody, this);


    }

    @Override
    public void onDisconnected(ChannelHandlerContext ctx) {
        // Clearing channel makes sendRequest treat later sends as offline, and removing
        // keepAliveRunnable ends the heartbeat chain. No reconnect is scheduled here.
        connectStatus = STATUS_DISCONNECT;
        channel = null;
        Log.e(TAGS, "onDisConnected");
        handler.removeCallbacks(keepAliveRunnable);
        //断开连接提醒重新登录
        postEvent(EVENT_MESSAGE_SEND, EVENT_USER_KEEP_AILVE, null);
    }


    public void setLoginHost(String loginHost) {
        this.loginHost = loginHost;
    }

    /**
     * Each send helper wraps sendRequest with a fixed action and event, passing this object as the
     * transaction callback, so outcomes come back through onResponseReceived or
     * onTransactionFailed.
     */
    public void askPeer(String body) {
        sendRequest(ACTION_USER, EVENT_USER_ASK, body, this);
    }

    public void sendMessage(String body) {
        sendRequest(ACTION_MESSAGE, EVENT_MESSAGE_SEND, body, this);
    }
    public void sendGrouMessage(String logonBody) {
        sendRequest(ACTION_GROUP_MESSAGE, EVENT_MESSAGE_SEND, logonBody, this);
    }

    public void sendFamilyInMessage(String logonBody) {
        sendRequest(ACTION_FAMILY_IN_MESSAGE, EVENT_MESSAGE_SEND, logonBody, this);
    }
    public void sendFamilyFriendMessage(String logonBody) {
        Log.e("FtService","Family Friend message: "+logonBody);

        sendRequest(ACTION_FAMILY_FIREND_MESSAGE, EVENT_MESSAGE_SEND, logonBody, this);
    }
    public void sendFamilyGroupMessage(String logonBody) {
        Log.e("FtService","Family group  message: "+logonBody);
        sendRequest(ACTION_FAMILY_GROUP_MESSAGE, EVENT_MESSAGE_SEND, logonBody, this);
    }



    /**
     * 发送请求
     *
     * @param saction
     * @param event
     * @param body
     * @param callback
     */
    private void sendRequest(byte saction, int event, String body,
                             ITransactionCallback callback) {
        // Without a channel no transaction is created. The body is returned in a send event with
        // result 2, the same failure value handleTransaction uses, and a login event is posted.
        if (channel == null) {
            //没有连接,提示重新登录
            postEvent(4, 2, body);
            Log.e(TAGS, "Send req no connection" + body);
            sendLoginNotify();

        } else {
            if (body == null) {
                Log.e(TAGS, "Logins body is Serveraction" + saction + "event" + event);
            }
            FBuffer buf = new FBuffer();
            buf.setAction(saction);
            buf.setEvent(event);
            //设置唯一记录号
            buf.setSeq(seq.getAndIncrement());
            Log.e(TAGS, "SendServer: buf " + buf.toString());

            // getBytes() uses the platform default charset. A null body leaves the buffer without
            // a body.
            if (body != null) {
                buf.setBody(body.getBytes());
            }

            FProtocol protocol = FProtocol.newInstance(buf);
            // The transaction is registered before the write, so a reply that arrives quickly can
            // already be matched in onMessageReceived.
            final FTransaction trans = transManager.createTransaction(protocol, false);
            trans.setCallback(callback);
            transManager.addTransaction(trans);

            //发送消息到对方服务器,等待对方回应
            ChannelFuture future = channel.writeAndFlush(buf);
            // Runs once the write completes. A successful write marks the transaction sent; a
            // failed write removes it from the manager and reports it with requestFailed(false),
            // meaning not a timeout.
            future.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        trans.requestSent();
                    } else {
                        transManager.removeTransaction(trans.getKey());
                        trans.requestFailed(false);

                    }
                }
            });
        }
    }

    /**
     * 当接受服务器的消息
     *
     * @param protocol
     */
    @Override
    public void onMessageReceived(FProtocol protocol) {
        // Called on the Netty event loop. Messages flagged as requests come from the server and
        // are handled here; anything else is a reply to one of this side's requests.
        if (protocol.isRequest()) {
            FTransaction trans = transManager.createTransaction(protocol, true);
            // The event and sequence number of the incoming request are read once and passed, with
            // the body, to the message events below.
            int readlyEvent=trans.request().getFBuffer().getEvent();
            int seq=trans.request().getFBuffer().getSeq();
            // Each branch below tests the action on its own, not as else-if. The compared actions
            // are all different values, so at most one event is posted per message.
            Log.e("FTConnection    MEssage", "Received " + trans.request().getBodyString().toString() + "action " + trans.request().getFBuffer().getAction() + " Event:  " + trans.request().getFBuffer().getEvent());

            //1.
            // 正常的服务器对会话的消息,点对点 聊天消息
            if (trans.request().getFBuffer().getAction()== 2&& trans.request().getFBuffer().getEvent()==1){
                Log.e("Self Messages:  ","Received" + trans.request().getBodyString());

                 // Only action 2 with event 1 counts as a point-to-point message; action 2 with
                 // any other event posts nothing.
                 postEvent(5, 1, trans.request().getBodyString(),trans.request().getFBuffer().getSeq(),trans.request().getFBuffer().getEvent());

            }
            //2.
            //群组聊天消息
            if (trans.request().getFBuffer().getAction()== ACTION_GROUP_MESSAGE){
                postEvent(6, 1, trans.request().getBodyString(),seq,readlyEvent);
                Log.e("GROUP  MEssage ", "Received " + trans.request().getBodyString().toString());
            }

            //3.
            //系统消息
            if (trans.request().getFBuffer().getAction()== ACTION_SYSTEM_MESSAGE){
                Log.e("SYSTEM MEssage ","Received "+trans.request().getBodyString().toString());
                postEvent(12, 1, trans.request().getBodyString(),seq,readlyEvent);
            }

            if (trans.request().getFBuffer().getAction()== ACTION_FAMILY_IN_MESSAGE){
                Log.e("Family In MEssage ","Received "+trans.request().getBodyString().toString());
                postEvent(111, 1, trans.request().getBodyString(),seq,readlyEvent);
            }

            if (trans.request().getFBuffer().getAction()== ACTION_FAMILY_FIREND_MESSAGE){
                Log.e("Family Friend MEssage  ","Received "+trans.request().getBodyString().toString());
                postEvent(222, 1, trans.request().getBodyString(),seq,readlyEvent);
            }

            if (trans.request().getFBuffer().getAction()== ACTION_FAMILY_GROUP_MESSAGE){
                Log.e("FamilYIN group  MEssage","Received "+trans.request().getBodyString().toString());
                postEvent(333, 1, trans.request().getBodyString(),seq,readlyEvent);
            }
            // 其他设备登录消息
            if (trans.request().getFBuffer().getAction()== ACTION_OTHER_LOGIN){
                Log.e("FamilYIN group  MEssage","Received "+trans.request().getBodyString().toString());
                // Unlike the message branches, this posts without seq and event, using the
                // three-argument builder.
                postEvent(100, 1, trans.request().getBodyString());
            }

            // Every server request reaches sendResponse, including actions that none of the
            // branches above match.
            sendResponse(trans);

        } else {
            // Replies are matched by key and removed. A null result means no pending transaction
            // matches, for example one that already failed, and the reply is dropped.
            FTransaction trans = transManager.removeTransaction(protocol.getKey());
            if (trans != null) {
                trans.responseReceived(protocol);
            }
        }
    }

    /**
     * 构建消息的响应
     *
     * @param trans
     */
    private void sendResponse(FTransaction trans) {
        FBuffer buf = trans.request().buildResponsBuffer(RESP_OK);
        Log.e(TAGS, "ResponseServer: buf  " + buf.toString());
    }

    public void sendOkFBuffer(int event,int seq) {
        try{
            // Builds a bare RESP_OK buffer for the given event and sequence number. Any exception,
            // including one from a null channel, is caught here.
            FBuffer fBuffer=new FBuffer(RESP_OK,event,seq);
            Log.e(TAGS, "ResponseServer: buf twee " + fBuffer.toString());
            channel.writeAndFlush(fBuffer);
        }catch (Exception e){

        }


    }


    /**
     * 发送登录通知
     */
    private void sendLoginNotify() {
        // Login event with all three arguments null, posted when a send finds no channel.
        FTServiceEvent event = FTServiceEventBuilder.buildLoginEvent(null, null, null);
        postEvent(event);
    }

    private void postEvent(FTServiceEvent event) {
        HermesEventBus.getDefault().post(event);
    }

    /**
     * 发送心跳包
     */
    private void keepAlive() {
        // Sends one heartbeat. The next one is scheduled only by handleTransaction after an OK
        // reply, so a failed or timed-out heartbeat ends the chain.
        Log.e(TAGS, "Start keepAlive");
        sendRequest(ACTION_USER, EVENT_USER_KEEP_AILVE, "keepAliveServer", this);
    }

    private void postEvent(int complex, int result, String message) {
        // complex and result go unchanged to FTServiceEventBuilder. In handleTransaction, result
        // is 1 for success and 2 for failure.
        HermesEventBus.getDefault().post(FTServiceEventBuilder.buildOKResultEvent(complex, result, message));
    }

    private void postEvent(int complex, int result, String message, int seq, int event) {
        HermesEventBus.getDefault().post(FTServiceEventBuilder.buildOKResultEvent(complex, result, message, seq, event));

    }

    @Override
    public void onResponseReceived(FTransaction trans, FProtocol protocol) {
        // Success depends only on the response's action byte: RESP_OK succeeds, and any other
        // status, such as RESP_ERROR, counts as failure.
        handleTransaction(trans.response().getFBuffer().getAction() == RESP_OK, trans, false);
    }

    @Override
    public void onTransactionFailed(FTransaction trans, boolean isTimeout) {
        // Failures and timeouts go through the same handler with isOK false.
        handleTransaction(false, trans, isTimeout);
    }

    private int getActionType(byte sendAction) {
        // Maps an outgoing action to the code reported with timeout events. For example,
        // ACTION_FAMILY_FIREND_MESSAGE (5) gives 4. ACTION_USER and any unlisted action, including
        // ACTION_FAMILY_GROUP_MESSAGE, give 0.
        int loginAction = 0;
        switch (sendAction) {
            case  ACTION_MESSAGE:
                loginAction = 2;
                break;
            case  ACTION_GROUP_MESSAGE:
                loginAction = 3;
                break;
            case  ACTION_FAMILY_IN_MESSAGE:
                loginAction = 5;
                break;
            case  ACTION_FAMILY_FIREND_MESSAGE:
                loginAction = 4;
                break;
            default:
                loginAction = 0;
        }
        return loginAction;
    }

    /**
     * 获取结果之后的相应
     *
     * @param isOK
     * @param trans
     */
    private void handleTransaction(boolean isOK, FTransaction trans, boolean isTimeOut) {
        // A timeout first posts an event with the action code and the original body, then
        // schedules connectRunnables after 5 seconds to rebuild the connection. The per-action
        // handling below still runs, with isOK false.
        if (isTimeOut) {
            postEvent(88, getActionType(trans.request().getFBuffer().getAction()), trans.request().getBodyString());

            if (connectRunnables != null) {
                handler.postDelayed(connectRunnables, 5000);
            }

        }
        Log.e(TAGS, "server action " + " " + trans.request().getFBuffer().getAction() + "event：" + trans.request().getFBuffer().getEvent());
        switch (trans.request().getFBuffer().getAction()) {
            case ACTION_USER:
                switch (trans.request().getFBuffer().getEvent()) {
                    case EVENT_GET_RANDOMEKEY:
                        // An OK random-key reply triggers the second login call. That call now
                        // finds the status connected and sends EVENT_USER_LOGIN with the saved
                        // body.
                        if (isOK) {
                             login(logonBody);
                        }
                        break;
                    case EVENT_USER_LOGIN:
                        if (isOK) {
                            Log.e(TAGS, "User LoginSuces");
                            // The heartbeat chain starts only after a successful login.
                            handler.postDelayed(keepAliveRunnable, KEEP_ALIVE_INTERVAL);
                        } else {
                            Log.e(TAGS, "User LoginFailed");

                        }
                        postEvent(2, isOK ? 1 : 2, trans.response().getBodyString());
                        break;
                    case EVENT_USER_KEEP_AILVE:
                        if (isOK) {
                            Log.e(TAGS, "keepAliveRunable");

                            // Each OK heartbeat reply schedules the next one, so the chain
                            // continues only while the server answers RESP_OK.
                            handler.postDelayed(keepAliveRunnable, KEEP_ALIVE_INTERVAL);
                        } else {
                            Log.e(TAGS, "Dont't hava keepAliveRunable");

                        }

                        break;

                    case EVENT_USER_ASK:
                        postEvent(3, isOK ? 1 : 2, trans.response().getBodyString());
                        break;
                }
                break;
            case ACTION_MESSAGE:
            case ACTION_GROUP_MESSAGE:
            case ACTION_FAMILY_GROUP_MESSAGE:
            case  ACTION_FAMILY_FIREND_MESSAGE:
            case  ACTION_FAMILY_IN_MESSAGE:
                // For message actions, only EVENT_MESSAGE_SEND results are reported, with complex
                // value 4, result 1 or 2, and the response body.
                if (trans.request().getFBuffer().getEvent() == EVENT_MESSAGE_SEND) {
                    postEvent(4, isOK ? 1 : 2, trans.response().getBodyString());
                    Log.e(TAGS, "send result: " + isOK + " result " + trans.response().getBodyString() + "request body" + trans.request().getBodyString());
                }
                break;
        }
    }
    private void postReconnect() {
    }

    /**
     * 重新连接与重新登录线程
     */

    private Runnable keepAliveRunnable = new Runnable() {
        // Posted by handleTransaction after an OK login or heartbeat reply; removed by
        // stopConnecting and onDisconnected.
        @Override
        public void run() {
            keepAlive();
        }
    };
    private final Handler keepHandler = new Handler();

    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            // A missing host or port is only logged; the connect attempt below still runs.
            if (host == null || port == 0) {
                Log.e(TAGS, "ConnectRunable object null");
            }
            Log.e(TAGS, "ConnectRunable ");
            try {
                // Builds its own event loop group and bootstrap and connects without blocking,
                // calling connectFailed when the future fails. It assigns the group field,
                // replacing the reference set by initChannelClient.
                group = new NioEventLoopGroup();
                Bootstrap bootstrap = new Bootstrap();
                bootstrap.group(group);
                bootstrap.channel(NioSocketChannel.class);
                bootstrap.handler(new FTChannelInitializer(FTConnection.this));
                ChannelFuture future = bootstrap.connect(host, port);
                future.addListener(new ChannelFutureListener() {

                    @Override
                    public void operationComplete(ChannelFuture future) throws Exception {
                        if (!future.isSuccess())
                            connectFailed();
                    }
                });
            } catch (Exception e) {
                Log.e(TAGS, "Connect failed");
                connectFailed();
            }
        }
    };




    /***
     * 再次连接
     */
    private Runnable imState = new Runnable() {
        // Retry task scheduled by connectFailed. It calls login with the saved body, which
        // connects again unless the status is already connected. Exceptions from login are caught
        // inside the task.
        @Override
        public void run() {
            try {
                if (connectStatus == -1 || connectStatus == STATUS_DISCONNECT) {
                    Log.e(TAGS, "Connected Again");
                }
                if (logonBody == null) {
                    Log.e(TAGS, "Connected Again loginBody shenghuo 版本的类型的建立");
                }

                if (logonBody == null) {
                }
                login(logonBody);
            } catch (Exception e) {
            } finally {
            }
            Log.e(TAGS, "Connecting runable status  " + connectStatus);
        }
    };

    private Runnable connectRunnables = new Runnable() {
        // Queued by connect and by the timeout path in handleTransaction. It runs connectServer on
        // the handler's thread, where sync() blocks.
        @Override
        public void run() {
            connectServer();
        }
    };
    /**
     * Callback type passed to FTransactionManager; the instance created in initTransManager only
     * logs.
     */
    public interface onTimeoutInterface {
        public void onLoginAgain();
    }
}
