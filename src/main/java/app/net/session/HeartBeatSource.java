package app.net.session;

/**
 * Keeps the media link alive while it is up.
 */
public interface HeartBeatSource {
}
