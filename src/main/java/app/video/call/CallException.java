/*
 * Unchecked exception for call client failures, with fixed message texts for the push client and
 * the video client: not connected, not connected on the main thread, closed twice and disconnected
 * twice.
 */
package app.video.call;

/**
 * Extends RuntimeException, so callers need not declare it; each of the four constructors only
 * passes its arguments to the superclass.
 */
public class CallException extends RuntimeException{
    public static final String UN_CONNECTED = "push client not connect";
    public static final String MAIN_THREAD = "push client not connect in MainThread";
    public static final String REPEAT_CLOSE = "push client repeat close";
    public static final String REPEAT_DISCONNECT = "push client repeat disconnect";
    public static final String VIDEO_UN_CONNECTED = "video client not connect";
    public static final String VIDEO_MAIN_THREAD = "video client not connect in MainThread";
    public static final String VIDEO_REPEAT_CLOSE = "video client repeat close";
    public static final String VIDEO_REPEAT_DISCONNECT = "video client repeat disconnect";

    public CallException() {
        super();
    }

    public CallException(String message) {
        super(message);
    }

    public CallException(String message, Throwable cause) {
        super(message, cause);
    }

    public CallException(Throwable cause) {
        super(cause);
    }
}
