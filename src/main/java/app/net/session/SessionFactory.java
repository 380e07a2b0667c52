package app.net.session;

/**
 * Turns the packets of the media link into work for their handlers.
 */
public interface SessionFactory {
}
