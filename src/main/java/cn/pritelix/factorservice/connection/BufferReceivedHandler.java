/*
 * Final inbound stage of the Netty pipeline: each decoded FBuffer is wrapped into an FProtocol and
 * passed to the callback given at construction. The handler keeps no state besides that callback.
 */
package cn.pritelix.factorservice.connection;

import cn.pritelix.factorservice.codec.FBuffer;
import cn.pritelix.factorservice.transaction.FProtocol;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class BufferReceivedHandler extends SimpleChannelInboundHandler<FBuffer> {

    public interface IBufferReceivedCallback {
        public void onMessageReceived(FProtocol msg);
    }

    private IBufferReceivedCallback callback;

    public BufferReceivedHandler(IBufferReceivedCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void messageReceived(ChannelHandlerContext ctx, FBuffer msg)
            throws Exception {
        // Runs on the channel's event loop thread, so the callback's work also happens on that
        // thread.
        FProtocol protocol = FProtocol.newInstance(msg);
        callback.onMessageReceived(protocol);
    }
}
