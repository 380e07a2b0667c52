/*
 * Empty marker type; AudioCaptureTask casts its consumer to AppConfig.
 */
package app.media.capture;

public interface AudioConsumer {
}
