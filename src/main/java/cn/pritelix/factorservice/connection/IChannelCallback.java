/*
 * Receives connection lifecycle events and decoded protocol messages from the Netty pipeline;
 * FTConnection implements it.
 */
package cn.pritelix.factorservice.connection;

import cn.pritelix.factorservice.transaction.FProtocol;

import io.netty.channel.ChannelHandlerContext;

public interface IChannelCallback {
    void onConnected(ChannelHandlerContext ctx);
    void onDisconnected(ChannelHandlerContext ctx);
    void onMessageReceived(FProtocol msg);
}
