/*
 * Builds the pipeline of each new socket channel and relays decoded messages to the shared
 * IChannelCallback. One callback object therefore receives both lifecycle events and protocol
 * messages.
 */
package cn.pritelix.factorservice.connection;

import cn.pritelix.factorservice.codec.FDecoder;
import cn.pritelix.factorservice.codec.FEncoder;
import cn.pritelix.factorservice.transaction.FProtocol;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

public class FTChannelInitializer extends ChannelInitializer<SocketChannel>
        implements BufferReceivedHandler.IBufferReceivedCallback {

    private IChannelCallback callback;

    public FTChannelInitializer(IChannelCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // Order matters: the bound handler comes first so it sees activation. FDecoder must
        // produce FBuffer objects before BufferReceivedHandler, because that is the only type the
        // handler accepts.
        pipeline.addLast(new ChannelBoundHandler(callback));
        pipeline.addLast(new FDecoder());
        pipeline.addLast(new FEncoder());
        pipeline.addLast(new BufferReceivedHandler(this));
    }

    @Override
    public void onMessageReceived(FProtocol msg) {
        callback.onMessageReceived(msg);
    }
}
