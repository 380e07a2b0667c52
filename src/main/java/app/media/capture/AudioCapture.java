package app.media.capture;

/**
 * help app to record audio, then encode audio from PCM to [codec]
 */
public interface AudioCapture {
}
