package app.net.netty;

import app.callback.SessionContext;
import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;
import app.net.session.AuthManager.AuthResult;
import app.net.session.impl.AuthManager;
import app.net.session.impl.ConnectCallback;
import app.net.session.impl.ConnectTask;
import app.net.session.impl.ConnectionManager;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class NettyConnection {
    public Logger log = BackgroundTaskRunner.createHandler(NettyConnection.class);
    public PipelineInitializer handler;
    public Channel channel;
    public EventLoopGroup group;

    public NettyConnection(PipelineInitializer handler) {
        this.handler = handler;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
	public void connect2(String host, int port, SessionContext sessionContext) {
        try {
            // sync() blocks until the connect succeeds or fails. A failure, including the 10 s
            // connect timeout, is thrown and lands in the catch.
            channel = createBootstrap().connect(host, port).sync().channel();
        }catch (Exception e) {
            // The cast assumes sessionContext is a ConnectCallback. Any other type throws
            // ClassCastException out of this catch.
            ConnectCallback proxy = (ConnectCallback) sessionContext;
            ConnectTask task = proxy.task;
            ConnectionManager connManager = task.manager;
            int code = connManager.config.state;
            // Only config codes 20 and 3 turn a failed connect into AuthUnLogin. That reports an
            // auth error to every session listener.
            boolean logout = 20 == code
                    || 3 == code;
            if (logout) {
                ((AuthManager) connManager.listener).handleAuthState(AuthResult.AuthUnLogin, null);
            }
            log.w("mChannelFuture  operationComplete: e=" + e.getMessage());
            // This shuts down the group built by this attempt's createBootstrap and blocks until
            // its threads stop.
            group.shutdownGracefully().awaitUninterruptibly();
        }
    }

    /**
     * Each call builds a new NioEventLoopGroup and overwrites the group field.
     */
    public final Bootstrap createBootstrap() {
        Bootstrap bootstrap = new Bootstrap();
        group = new NioEventLoopGroup();
        bootstrap.group(group);
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.handler(handler);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        return bootstrap;
    }


}
