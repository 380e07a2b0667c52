package app.media.capture;

/**
 * Where the microphone capture stands.
 */
public enum CaptureStatus {
    STATUS_NO_READY, STATUS_READY, STATUS_START, STATUS_STOP
}
