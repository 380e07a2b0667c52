/*
 * When Netty initializes each new channel, appends a fixed list of handlers to the channel's
 * pipeline in list order; every channel gets the same handler instances.
 */
package app.net.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;

import java.util.List;

public class PipelineInitializer extends ChannelInitializer<Channel> {
    public List<ChannelHandler> handlers;

    public PipelineInitializer(List<ChannelHandler> handlers) {
        this.handlers = handlers;
    }

    @Override
    public void initChannel(Channel ch) {
        for (ChannelHandler handler : handlers) {
            ch.pipeline().addLast(handler);
        }
    }
}
