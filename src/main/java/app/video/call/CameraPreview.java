/*
 * Runs the camera preview and feeds its frames to the H.264 encoder. start opens the camera chosen
 * by cameraId, sets the display orientation from the device rotation, picks a supported preview
 * size with the requested aspect ratio, selects NV21 and registers itself as the frame callback.
 * onPreviewFrame resizes each frame to the encode size with YuvUtil while a video call is picked
 * up, and swaps it in as the encoder's newest pending frame. stop releases the camera; CallManager
 * calls it when a call ends.
 */
package app.video.call;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import app.media.capture.video.H264VideoEncoder;
import app.util.codec.CodecUtil;

import com.ixvetro.util.YuvUtil;
import com.welmelin.video.PhoneStatus;

import java.io.IOException;

public class CameraPreview implements android.hardware.Camera.PreviewCallback {
    public SurfaceHolder surfaceHolder;
    /**
     * Defaults to the front camera; CallManager sets it back to front after each call.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public Camera camera;
    /**
     * Holds the requested size before start and, after a successful start, the size the camera
     * actually uses.
     */
    public int previewWidth;
    public int previewHeight;
    public Context context;
    public FrameListener listener;
    /**
     * Starts at 90 and is replaced by CodecUtil.getCameraOrientation in start; it is passed to
     * compressYUV together with a flag that is true only for 270.
     */
    public int rotation = 90;
    public long timestamp;

    /**
     * Declares no methods; onPreviewFrame casts the listener to VideoSession to reach its encoder.
     */
    public interface FrameListener {

    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Without a Context the orientation lookup cannot run, so this returns at once. Any open
     * camera is stopped first so that reopening does not hold two handles.
     */
    public void start() {

        if(context==null){
            return;
        }
        try {
            if (camera != null) {
                stop();
            }
            camera = android.hardware.Camera.open(cameraId);
            rotation= CodecUtil.getCameraOrientation(context, cameraId);
            if (cameraId == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // The front camera gets the complementary angle: rotation 90 becomes (360 - 90) %
                // 360 = 270, and the modulo keeps 0 at 0 instead of 360.
                camera.setDisplayOrientation((360 - rotation) % 360);
            } else {
                camera.setDisplayOrientation(rotation);
            }
            android.hardware.Camera.Parameters parameters = camera.getParameters();
            // The size is chosen from the requested fields before they are overwritten below.
            setBestPreviewSize(parameters, previewWidth, previewHeight);
            //这是摄像头能输出的格式,不能随意给。先转化为这个。
            parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
            // Read back because setBestPreviewSize may pick a size other than the one requested;
            // onPreviewFrame scales from these values.
            android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;

        } catch (IOException e) {
            e.printStackTrace();
            // A failure to attach the preview surface releases the camera as well, leaving camera
            // null.
            stop();
        } catch (RuntimeException e) {
            // A camera that could not be opened or set up is not kept half configured.
            e.printStackTrace();
            stop();
        }
    }

    /**
     * Incremented once for each in-call frame that reaches a listener.
     */
    public long frameCount = 0;

    /**
     * Does nothing when no camera is open; the frame callback is detached before the preview is
     * stopped and the camera released.
     */
    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
        AppConfig appConfig = AppConfig.getInstance();
        // Frames are processed only in a picked-up video call.
        boolean inVideoCall = appConfig.phoneType == PhoneStatus.PHONE_VIDEO && appConfig.state == PhoneStatus.PHONE_PICKUP;
        if (inVideoCall)  {

            // The first in-call frame only sets up YuvUtil with the preview and encode sizes and
            // is then dropped.
            if (!YuvUtil.initialized) {
                YuvUtil.init(previewWidth, previewHeight, AppConfig.encodeWidth,AppConfig.encodeHeight);
                YuvUtil.initialized = true;
                return;
            }

            // Buffer for a 4:2:0 frame: width*height luma bytes plus half as many chroma bytes, so
            // 640x480 gives 307200 + 153600 = 460800 bytes. A new array is made per frame because
            // it is handed to the encoder's queue.
            byte[] scaledFrame = new byte[AppConfig.encodeWidth*AppConfig.encodeHeight*3/2];
            YuvUtil.compressYUV(data, previewWidth, previewHeight, scaledFrame, AppConfig.encodeHeight, AppConfig.encodeWidth,0, rotation, rotation==270);

            if (listener!=null) {
                // The listener must be a VideoSession whose videoEncoder is an H264VideoEncoder, or
                // the casts throw.
                H264VideoEncoder encoder = ((H264VideoEncoder) ((VideoSession) listener).videoEncoder);
                if(encoder.running){
                    // Drops the waiting frame so that the encoder takes the newest one instead of
                    // building a backlog.
                    if (encoder.frameQueue.size() >= 1) {
                        encoder.frameQueue.poll();
                    }
                    encoder.frameQueue.add(scaledFrame);
                }

                frameCount++;
            }
        }
    }

    /**
     * Compares aspect ratios by cross-multiplying, so no division is needed: for 640x480, 320x240
     * matches because 320*480 == 240*640. An exact size is set at once; otherwise the widest
     * matching size no wider than requested wins, and with no match the camera's preferred video
     * size is used. With width and height both 0, every size passes the ratio test but none fits,
     * so the preferred size is chosen.
     */
    public void setBestPreviewSize(android.hardware.Camera.Parameters parameters, int width, int height) {
        android.hardware.Camera.Size bestPreviewSize = null;
        for (android.hardware.Camera.Size previewSize : parameters.getSupportedPreviewSizes()) {
            if (previewSize.width * height == previewSize.height * width) {
                if (previewSize.width <= width && (bestPreviewSize == null || bestPreviewSize.width < previewSize.width)) {
                    bestPreviewSize = previewSize;
                }
                if (previewSize.width == width && previewSize.height == height) {
                    parameters.setPreviewSize(width, height);
                    return;
                }
            }
        }

        if (bestPreviewSize != null) {
            parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
        } else {
            android.hardware.Camera.Size preferredSize = parameters.getPreferredPreviewSizeForVideo();
            parameters.setPreviewSize(preferredSize.width, preferredSize.height);
        }
    }
}
