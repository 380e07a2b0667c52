package app.net.session.impl;

import java.util.concurrent.Callable;

public class ConnectTask implements Callable {
    public final ConnectionManager manager;
    public final String host;
    public final int port;

    public ConnectTask(ConnectionManager connManager, String host, int port) {
        manager = connManager;
        this.host = host;
        this.port = port;
    }

    @Override
    public Object call() {
        manager.log.d("run: ");
        // When retriesExhausted returns true, the transport is closed instead of connecting, and the
        // count has restarted at 0.
        if (ConnectionManager.retriesExhausted(manager)) {
            manager.transport.close();
        } else {
            manager.connecting.set(false);
            manager.closed.set(false);
            try {
                ConnectCallback connectCallback = new ConnectCallback(this);
                manager.transport.connect(host, port, connectCallback);
            } catch (RuntimeException e) {
                e.printStackTrace();
                // A RuntimeException schedules another ConnectTask. That counts toward
                // retriesExhausted, so the loop ends on the fifth call.
                manager.connect(host, port);
            }
        }
        return null;
    }
}
