/*
 * Forwards channel lifecycle changes to an IChannelCallback. When the connection becomes active or
 * inactive, Netty's default handling runs first, and then the callback receives the context.
 */
package cn.pritelix.factorservice.connection;

import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

public class ChannelBoundHandler extends ChannelHandlerAdapter {
    private IChannelCallback callback;

    public ChannelBoundHandler(IChannelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        callback.onConnected(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        callback.onDisconnected(ctx);
    }
}
