/*
 * Opens one TCP client channel through Netty. createBootstrap builds a fresh NIO event loop group
 * and a bootstrap that uses the shared PipelineInitializer. connect then blocks until the attempt
 * succeeds or fails. On failure it reads the call state from the ConnectionManager reached through
 * the session context, may report a lost login to AuthManager, and shuts down the group that
 * createBootstrap created, so group must have been set by that call first.
 */
package app.net.netty;

import app.callback.SessionContext;
import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;
import app.net.session.AuthManager.AuthResult;
import app.net.session.impl.AuthManager;
import app.net.session.impl.ConnectCallback;
import app.net.session.impl.ConnectTask;
import app.net.session.impl.ConnectionManager;

import com.welmelin.video.PhoneStatus;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class NettyConnection {
    public Logger log = BackgroundTaskRunner.createLogger(NettyConnection.class);
    public PipelineInitializer initializer;
    public Channel channel;
    public EventLoopGroup group;

    public NettyConnection(PipelineInitializer initializer) {
        this.initializer = initializer;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
	public void connect(String host, int port, SessionContext sessionContext) {
        try {
            // sync() blocks the calling thread until the connect finishes and rethrows any
            // failure, such as the 10000 ms connect timeout. channel is assigned only on success.
            channel = createBootstrap().connect(host, port).sync().channel();
        }catch (Exception e) {
            // The failure path requires sessionContext to be a ConnectCallback; any other type
            // throws ClassCastException from inside this catch.
            ConnectCallback callback = (ConnectCallback) sessionContext;
            ConnectTask task = callback.task;
            ConnectionManager connManager = task.manager;
            int code = connManager.config.state;
            // Only PHONE_PICKUP_WAITING and PHONE_CALL turn a failed connect into AuthUnLogin. That reports an
            // auth error to every session listener.
            boolean logout = PhoneStatus.PHONE_PICKUP_WAITING == code
                    || PhoneStatus.PHONE_CALL == code;
            if (logout) {
                ((AuthManager) connManager.authManager).handleAuthState(AuthResult.AuthUnLogin, null);
            }
            log.w("mChannelFuture  operationComplete: e=" + e.getMessage());
            // Shuts down this attempt's event loop group and waits for the shutdown to complete,
            // ignoring interrupts, so its threads are stopped before connect returns.
            group.shutdownGracefully().awaitUninterruptibly();
        }
    }

    public final Bootstrap createBootstrap() {
        Bootstrap bootstrap = new Bootstrap();
        // Each call creates a new group and replaces the field, so group always refers to the
        // group of the most recent bootstrap.
        group = new NioEventLoopGroup();
        bootstrap.group(group);
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.handler(initializer);
        // Connect attempts fail after 10000 ms, TCP_NODELAY turns off Nagle's algorithm so small
        // writes go out at once, and SO_KEEPALIVE enables TCP keepalive probes.
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        return bootstrap;
    }


}
