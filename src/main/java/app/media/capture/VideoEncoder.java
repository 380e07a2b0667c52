/*
 * Empty marker type implemented by H264VideoEncoder, declaring no methods.
 */
package app.media.capture;

public interface VideoEncoder {
}
