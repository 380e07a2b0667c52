package app.net.session;

/**
 * Tracks whether this side has joined its room on the media server.
 */
public interface AuthManager {
    enum AuthResult {
        UnAuth, AuthSuccess, AuthError, AuthUnLogin, KickOut
    }
}
