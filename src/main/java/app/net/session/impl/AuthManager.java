/*
 * Tracks the authentication state in an atomic reference and reports each change to the registered
 * SessionListeners. handleAuthState turns a result into a state change: AuthUnLogin always forces
 * AuthError, a result equal to the current state is ignored, and AuthSuccess, AuthError and
 * KickOut each set the state and notify. The inner AuthCallback listens to the transport: on
 * connect it resets the state to UnAuth and sends a room join request, and on disconnect it resets
 * the state to UnAuth. uid, roomId and transport must be set before a connect triggers login.
 */
package app.net.session.impl;

import app.client.video.VideoClientBase;
import app.client.video.VideoClientListener;
import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;
import app.net.session.SessionListener;
import app.protocol.handler.AuthResponseHandler;
import app.protocol.request.RoomJoinRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class AuthManager implements app.net.session.AuthManager {
	public Logger log = BackgroundTaskRunner.createLogger(AuthManager.class);
	public AtomicReference<AuthResult> state;
	public List<SessionListener> listeners;
	public String uid;
	public String roomId;
	public VideoClientBase transport;

	public AuthManager() {
		state = new AtomicReference<AuthResult>(AuthResult.UnAuth);
		// A copy-on-write list lets listeners be iterated while others are added, without locking.
		listeners = new CopyOnWriteArrayList<SessionListener>();
	}

	public final void setAuthError() {
		state.set(AuthResult.AuthError);
		for (SessionListener listener : listeners) {
			listener.onAuthError();
		}
	}

	public void handleAuthState(AuthResult result, AuthResponseHandler handler) {
		// AuthUnLogin is checked before the duplicate test, so it notifies onAuthError even when
		// the state is already AuthError.
		if (AuthResult.AuthUnLogin.equals(result)) {
			setAuthError();
			return;
		}

		AuthResult authResult = state.get();
		// Example: with state AuthSuccess, a second AuthSuccess returns here, so listeners are not
		// told the same result twice in a row.
		if (authResult.equals(result)) {
			return;
		}

		if (AuthResult.AuthSuccess.equals(result)) {
			state.set(AuthResult.AuthSuccess);
			for (SessionListener listener : listeners) {
				listener.onAuthSuccess(handler);
			}
		} else if (AuthResult.AuthError.equals(result)) {
			setAuthError();
		} else if (AuthResult.KickOut.equals(result)) {
			state.set(AuthResult.KickOut);
			for (SessionListener listener : listeners) {
				listener.onKicked();
			}
		} else {
			// Any other result that differs from the current state, such as UnAuth, lands here.
			throw new UnsupportedOperationException("Unsupported");
		}
	}

	public class AuthCallback implements VideoClientListener {
		@Override
		public void onConnected() {
			// Login runs on a new thread so that the caller of onConnected is not blocked while
			// the request is sent.
			new Thread(this::login).start();
		}

		private void login() {
			state.set(AuthResult.UnAuth);
			RoomJoinRequest request = new RoomJoinRequest(uid, roomId);
			transport.send(request);
			log.d("login: uid =" + uid + "  roomId = " + roomId);
		}

		@Override
		public void onDisconnected() {
			state.set(AuthResult.UnAuth);
		}

		@Override
		public void onMessage(Object message) {
		}

		@Override
		public void onError(Throwable throwable) {
			// Unlike setAuthError, this notifies onAuthError without changing state.
			log.e("onException: " + throwable.toString());
			for (SessionListener listener : listeners) {
				listener.onAuthError();
			}
		}
	}
}
