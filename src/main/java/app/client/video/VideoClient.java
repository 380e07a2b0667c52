/*
 * Opens, uses and closes a Netty connection for the video call. connect must run off the Android
 * main thread with a non-empty host. It builds a pipeline of a packet decoder, a packet encoder
 * and a ConnectionHandler that is given the inner listener, which sets state to Active or Inactive
 * and forwards every event to each registered listener. A read-write lock guards the connection
 * field: connect replaces it under the write lock, while disconnect, close, send and isConnected
 * use its channel under the read lock.
 */
package app.client.video;

import android.os.Looper;
import android.text.TextUtils;

import app.callback.SessionContext;
import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;
import app.net.netty.ConnectionHandler;
import app.net.netty.NettyConnection;
import app.net.netty.PipelineInitializer;
import app.protocol.PacketDecoder;
import app.protocol.PacketEncoder;
import app.video.call.CallException;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * the connection who supported connect to server
 */
public class VideoClient extends VideoClientBase {
    public Logger log = BackgroundTaskRunner.createLogger(VideoClient.class);

    /**
     * Starts Inactive, and this class sets only Active and Inactive, from the inner listener,
     * while disconnect and close test for Disconnecting and Closing.
     */
    public AtomicReference<ConnectionState> state = new AtomicReference<>(ConnectionState.Inactive);

    public ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Null until the first connect, and each connect installs a new one.
     */
    public NettyConnection connection;

    public ConnectionListener listener = new ConnectionListener();

    /**
     * One instance is shared by the pipeline handler and by send, which reports its own write
     * errors through it.
     */
    public class ConnectionListener implements app.client.video.VideoClientListener {

        public final VideoClient client = VideoClient.this;

        /**
         * Connection connected, and ready to send message to target
         */
        @Override
        public void onConnected() {
            // State changes before the listeners run, so listeners that read state see Active.
            client.state.set(ConnectionState.Active);
            client.log.connectServer("");
            // listeners is copy-on-write, so a listener may remove itself during its callback
            // without breaking this loop.
            for (app.client.video.VideoClientListener listener : client.listeners) {
                client.log.connectServer("VideoClient onConnected: " + listener.toString());
                listener.onConnected();
            }
        }

        /**
         * Connection disconnected
         */
        @Override
        public void onDisconnected() {
            client.state.set(ConnectionState.Inactive);
            client.log.connectServer("");
            for (app.client.video.VideoClientListener listener : client.listeners) {
                listener.onDisconnected();
            }
        }

        /**
         * Called when receive message from target
         *
         * @param object the object decoded from stream
         */
        @Override
        public void onMessage(Object object) {
            for (app.client.video.VideoClientListener listener : client.listeners) {
                listener.onMessage(object);
            }
        }

        /**
         * Connection has error occurred
         *
         * @param throwable exception
         */
        @Override
        public void onError(Throwable throwable) {
            client.log.connectServer("onException " + throwable.toString());
            for (app.client.video.VideoClientListener listener : client.listeners) {
                listener.onError(throwable);
            }
        }
    }

    @Override
    public void connect(String host, int port, SessionContext context) {
        if (TextUtils.isEmpty(host)) {
            throw new NullPointerException("host null");
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new CallException(CallException.VIDEO_MAIN_THREAD);
        }
        Lock lock = this.lock.writeLock();
        lock.lock();
        try {
            List handlers = new ArrayList<>();

            // 100 * 1024 = 102400, the largest frame size the decoder is given.
            int maxFrameSize = 100 * 1024;
            handlers.add(new PacketDecoder(maxFrameSize));
            handlers.add(new PacketEncoder());
            handlers.add(new ConnectionHandler(listener));

            final PipelineInitializer initializer = new PipelineInitializer(handlers);
            // A new connection on each call replaces any earlier one, while the write lock keeps
            // readers out.
            this.connection = new NettyConnection(initializer);
            this.connection.connect(host, port, context);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void disconnect() {
        // Both this case and the unconnected one throw instead of returning, so callers must catch
        // CallException.
        if (ConnectionState.Disconnecting.equals(state.get())) {
            throw new CallException(CallException.VIDEO_REPEAT_DISCONNECT);
        }
        if (!isConnected()) {
            throw new CallException(CallException.VIDEO_UN_CONNECTED);
        }
        Lock lock = this.lock.readLock();
        lock.lock();
        try {
            // Only the channel closes here; the event loop group stays, unlike in close.
            connection.channel.close();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        // Unlike disconnect, close returns quietly in these cases.
        if (ConnectionState.Closing.equals(state.get())) {
            return;
        }
        if (!isConnected()) {
            return;
        }
        Lock lock = this.lock.readLock();
        lock.lock();
        try {
            try{
                connection.channel.close();
            }finally {
                // Runs even if closing the channel throws, so the group is shut down either way.
                connection.group.shutdownGracefully();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Still writes when not connected. The caller blocks until the write future completes; a write
     * that fails, or finds no connection, is told to the listeners' onError.
     */
    @Override
    public void send(Object data) {
        if (!isConnected()) {
            log.connectServer("");
        }
        Lock lock = this.lock.readLock();
        lock.lock();
        try {
            try {
                // await blocks the caller until the write finishes, and an interrupt raises
                // InterruptedException, which the catch below reports.
                ChannelFuture written = connection.channel.writeAndFlush(data).await();
                if (!written.isSuccess()) {
                    listener.onError(written.cause());
                }
            } catch (Exception e) {
                listener.onError(e);
            }
        } finally {
            log.connectServer("");
            lock.unlock();
        }
    }

    public boolean isConnected() {
        // Returns false at once, without the lock, when no connection exists and state is
        // Inactive.
        if (connection == null && ConnectionState.Inactive.equals(state.get())) {
            return false;
        }
        Lock lock = this.lock.readLock();
        lock.lock();
        try {
            Channel channel = this.connection.channel;
            // An open channel means connected, and a null channel counts as not connected.
            return channel != null && channel.isOpen();
        } finally {
            lock.unlock();
        }
    }
}
