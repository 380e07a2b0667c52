/*
 * Bundles a call's video parts. The constructor loads the native library and then creates a camera
 * preview that reports to this session, an H.264 encoder and a decoder over a new FrameSource.
 */
package app.video.call;

import android.content.Context;
import android.view.SurfaceView;

import app.media.capture.VideoEncoder;
import app.media.capture.video.H264VideoEncoder;
import app.decoder.FrameSource;
import app.decoder.VideoDecoder;

import com.welmelin.video.AVPlayerLoad;

public class VideoSession implements CameraPreview.FrameListener {


    public SurfaceView localView;


    public SurfaceView remoteView;

    public VideoEncoder videoEncoder;

    public VideoDecoder decoder;

    public CameraPreview cameraPreview;

    public VideoSession(Context context) {

        AVPlayerLoad.loadNativeLibrary();
        cameraPreview =new CameraPreview();
        cameraPreview.setListener(this);
        cameraPreview.setContext(context);
        videoEncoder = new H264VideoEncoder();
        decoder = new VideoDecoder(new FrameSource());
    }

    public void stopDecoding() {
       // Only clears the decoder player's running flag; it does not wait for the player to stop.
       this.decoder.player.running = false;
    }


}
