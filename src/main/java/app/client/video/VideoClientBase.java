/*
 * Defines the client contract of connect, disconnect, close and send, the connection states, and a
 * copy-on-write listener list that subclasses notify.
 */
package app.client.video;

import app.callback.SessionContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class VideoClientBase {

    public abstract void connect(String host, int port, SessionContext context);

    public abstract void disconnect();

    public abstract void close();

    public abstract void send(Object data);

    public enum ConnectionState {
        Connecting, Disconnecting, Closing, Active, Inactive,
    }

    public List<VideoClientListener> listeners = new CopyOnWriteArrayList<>();
}
