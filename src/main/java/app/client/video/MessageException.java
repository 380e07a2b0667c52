package app.client.video;

/**
 * A packet that no handler is registered for.
 */
public class MessageException extends RuntimeException {
    public MessageException(String message) {
        super(message);
    }
}
