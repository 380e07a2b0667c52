/*
 * Callbacks for authentication success, authentication failure and being kicked from the session.
 */
package app.net.session;

import app.protocol.handler.AuthResponseHandler;

public interface SessionListener {

    void onAuthSuccess(AuthResponseHandler responseHandler);

    void onAuthError();

    void onKicked();
}
