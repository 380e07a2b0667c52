/*
 * Drives connecting and reconnecting. connect stores the host and port and schedules a ConnectTask
 * on a background thread. The task calls retriesExhausted, which shares retryCount with
 * SocketCallback. SocketCallback reconnects on disconnect when the config allows it, resets
 * retryCount after a successful login, and sets closed when the session is kicked. config comes
 * from CallManager when the object is constructed.
 */
package app.net.session.impl;

import tasks.Task;

import app.client.video.VideoClientBase;
import app.client.video.VideoClientListener;
import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;
import app.net.session.Connector;
import app.net.session.SessionListener;
import app.protocol.handler.AuthResponseHandler;
import app.video.call.AppConfig;
import app.video.call.CallManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * transport, authManager, connecting, closed and retryCount are not set here. They must be
 * assigned before connect or retriesExhausted runs.
 */
public class ConnectionManager implements Connector {
    public Logger log = BackgroundTaskRunner.createLogger(ConnectionManager.class);
    public VideoClientBase transport;
    public app.net.session.AuthManager authManager;
    public AtomicBoolean connecting;
    public AtomicBoolean closed;
    public AtomicInteger retryCount;
    public AppConfig config;
    public String host;
    public int port;

    public ConnectionManager() {
        config = CallManager.getInstance().getCallClient();
    }

    public void connect(String host, int port) {
        this.host = host;
        this.port = port;
        ConnectTask connectTask = new ConnectTask(this, host, port);
        // Returns at once; the attempt, and any retry it schedules, runs in the background.
        Task.callInBackground(connectTask);
    }

    // Counts an attempt; once more than three were counted, resets the count and returns true.
    public static boolean retriesExhausted(ConnectionManager manager) {
        boolean exhausted = false;
        // Example: counts 0 to 3 are incremented and return false, giving four attempts; when the
        // count reaches 4, the fifth call resets it to 0 and returns true.
        if (3 < manager.retryCount.get()) {
            manager.retryCount.set(0);
            exhausted = true;
        } else {
            manager.retryCount.getAndIncrement();
        }
        return exhausted;
    }



    public class SocketCallback implements VideoClientListener, SessionListener {

        @Override
        public void onConnected() {
            log.d("onConnected: ");
        }

        @Override
        public void onDisconnected() {
            if (config.isReconnectEnabled()) {
                // A reconnect reuses the host and port of the last connect call, and each
                // reconnect counts toward retriesExhausted until a successful login resets
                // retryCount.
                connect(host, port);
            }
        }

        @Override
        public void onMessage(Object message) {
            log.d("onReceive: " + message);
        }

        @Override
        public void onError(Throwable throwable) {
            log.e("onException: " + throwable.toString());
        }

        @Override
        public void onAuthSuccess(AuthResponseHandler responseHandler) {
            log.d("onAuthSuccess: ");
            // A successful login restarts the retry budget, so later disconnects get four fresh
            // attempts.
            retryCount.set(0);
        }

        @Override
        public void onAuthError() {
        }

        @Override
        public void onKicked() {
            // This only sets the flag; the next ConnectTask attempt clears closed again.
            closed.set(true);
        }
    }
}
