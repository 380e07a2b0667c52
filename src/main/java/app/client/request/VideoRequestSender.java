package app.client.request;

import tasks.Task;

import app.callback.ResultCallback;
import app.net.session.AuthManager;
import app.net.session.HeartBeatSource;
import app.net.session.SessionListener;
import app.net.session.impl.ConnectTask;
import app.net.session.impl.ConnectionManager;
import app.protocol.handler.AuthResponseHandler;
import app.video.call.CallManager;

/**
 * Starts the connection to the server and reports the authentication result to a callback.
 */
public class VideoRequestSender {

    public AuthManager requestRegistry;
    public HeartBeatSource requestTarget;

    /**
     * Both fields are fetched from CallManager once, at construction.
     */
    public VideoRequestSender() {
        this.requestRegistry = CallManager.getInstance().getAuthManager();
        this.requestTarget = CallManager.getInstance().getHeartbeatManager();
    }

    /**
     * Host, port, uid and videoId are written into shared objects, and the listener is added,
     * before the connect task is queued. The listener removes itself after the first success,
     * error or kick.
     */
    public void sendRequest(String host, int port, String uid, String videoId, ResultCallback<AuthResponseHandler> callback) {
        app.net.session.impl.AuthManager registry = (app.net.session.impl.AuthManager) requestRegistry;
        registry.roomId = videoId;
        registry.uid = uid;
        ConnectionManager client = (ConnectionManager) CallManager.getInstance().connector;
        client.host = host;
        client.port = port;
        AuthManager sessionManager = requestRegistry;
        SessionListener listener = new SessionListener() {

            @Override
            public void onAuthSuccess(AuthResponseHandler success) {
                // turn the server time into an offset from the local clock
                long current = System.currentTimeMillis();
                // Both branches give server minus local time. Server 1000 and local 1300 gives
                // -300; server 1300 and local 1000 gives 300.
                if (current > success.serviceTime) {
                    success.serviceTime =  - (current - success.serviceTime);
                }else {
                    success.serviceTime = success.serviceTime - current;
                }
                callback.onResult(success);
                ((app.net.session.impl.AuthManager) requestRegistry).listeners.remove(this);
            }

            @Override
            public void onAuthError() {
                // Every authentication error is reported as code -1.
                callback.onError(-1);
                ((app.net.session.impl.AuthManager) requestRegistry).listeners.remove(this);
            }

            @Override
            public void onKicked() {
                ((app.net.session.impl.AuthManager) requestRegistry).listeners.remove(this);
            }
        };
        ((app.net.session.impl.AuthManager) sessionManager).listeners.add(listener);
        Task.callInBackground(new ConnectTask(client, host, port));
    }
}
