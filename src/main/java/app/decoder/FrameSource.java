package app.decoder;

import android.graphics.Bitmap;

/**
 * Where VideoDecoder hands its decoded frames: frameCallback, while decoding.
 */
public class FrameSource {
    public boolean decoding;
    public boolean enabled;
    public boolean running;
    public FrameCallback frameCallback;

    public interface FrameCallback {
        void onFrame(Bitmap bitmap);
    }
}
