/*
 * Wraps a native H.264 encoder handle with an opened flag, so open and close each act once. When
 * the native library isn't loaded, open records a zero handle and close skips the native call.
 */
package app.media.capture.video;

import com.welmelin.video.AVPlayerLoad;

/**
 * 视频YUV数据H264编码在AVPlayer中编写，然后通过JNI通知给Java调用
 */
public class H264NativeEncoder {
    public int width;
    public int height;
    public int bitrate;

    public long nativeHandle;
    public byte[] outputBuffer;
    public boolean opened;

    public void open() {
        if (!opened) {
            nativeHandle = AVPlayerLoad.loaded ? AVPlayerLoad.H264encoderOpen(width, height, bitrate) : 0;
            opened = true;
        }
    }

    public void close() {
        if (opened) {
            if (nativeHandle != 0 && AVPlayerLoad.loaded) {
                AVPlayerLoad.H264encoderrClose(nativeHandle);
            }
            opened = false;
        }
    }
}
