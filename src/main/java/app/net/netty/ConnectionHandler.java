/*
 * Passes Netty inbound channel events (connect, disconnect, read, exception) to one
 * VideoClientListener, but only while this handler is part of a pipeline. The active flag is set
 * when the handler is added and cleared when it is removed. Each callback first calls super, which
 * forwards the event to the next handler, and then notifies the listener.
 */
package app.net.netty;

import app.client.video.VideoClientListener;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class ConnectionHandler extends ChannelInboundHandlerAdapter {
    public boolean active;
    public VideoClientListener listener;

    public ConnectionHandler(VideoClientListener listener) {
        this.listener = listener;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        super.handlerAdded(ctx);
        active = true;
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        super.handlerRemoved(ctx);
        active = false;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        // Events that arrive after handlerRemoved still go down the pipeline through super, but
        // they no longer reach the listener.
        if (true == active) {
            listener.onConnected();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        if (true == active) {
            listener.onDisconnected();
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        super.channelRead(ctx, msg);
        if (true == active) {
            listener.onMessage(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        if (true == active) {
            listener.onError(cause);
        }
    }

}
