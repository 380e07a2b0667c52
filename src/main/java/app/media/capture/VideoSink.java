package app.media.capture;

/**
 * Marker type for receivers of encoded video frames. It declares no methods.
 */
public interface VideoSink {
}
