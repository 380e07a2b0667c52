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

    public AuthManager authManager;
    public HeartBeatSource heartBeatSource;

    /**
     * Both fields are fetched from CallManager once, at construction.
     */
    public VideoRequestSender() {
        this.authManager = CallManager.getInstance().getAuthManager();
        this.heartBeatSource = CallManager.getInstance().getHeartbeatManager();
    }

    /**
     * Host, port, uid and roomId are written into shared objects, and the listener is added,
     * before the connect task is queued. The listener removes itself after the first success,
     * error or kick.
     */
    public void sendRequest(String host, int port, String uid, String roomId, ResultCallback<AuthResponseHandler> callback) {
        app.net.session.impl.AuthManager sessionManager = (app.net.session.impl.AuthManager) authManager;
        sessionManager.roomId = roomId;
        sessionManager.uid = uid;
        ConnectionManager connectionManager = (ConnectionManager) CallManager.getInstance().connector;
        connectionManager.host = host;
        connectionManager.port = port;
        SessionListener listener = new SessionListener() {

            @Override
            public void onAuthSuccess(AuthResponseHandler response) {
                // turn the server time into an offset from the local clock
                long current = System.currentTimeMillis();
                // Both branches give server minus local time. Server 1000 and local 1300 gives
                // -300; server 1300 and local 1000 gives 300.
                if (current > response.serviceTime) {
                    response.serviceTime =  - (current - response.serviceTime);
                }else {
                    response.serviceTime = response.serviceTime - current;
                }
                callback.onResult(response);
                sessionManager.listeners.remove(this);
            }

            @Override
            public void onAuthError() {
                // Every authentication error is reported as code -1.
                callback.onError(-1);
                sessionManager.listeners.remove(this);
            }

            @Override
            public void onKicked() {
                sessionManager.listeners.remove(this);
            }
        };
        sessionManager.listeners.add(listener);
        Task.callInBackground(new ConnectTask(connectionManager, host, port));
    }
}
