package app.net.session;

/**
 * Connects and reconnects the media link.
 */
public interface Connector {
}
