package app.net.session.impl;

import app.callback.SessionContext;

/**
 * Ties a connect attempt to the task that made it, so a failure reaches its ConnectionManager.
 */
public class ConnectCallback implements SessionContext {
    public final ConnectTask task;

    public ConnectCallback(ConnectTask task) {
        this.task = task;
    }
}
