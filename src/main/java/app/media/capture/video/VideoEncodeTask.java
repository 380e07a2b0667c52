/*
 * Loops while the encoder's running flag is set, taking a raw frame from the one-slot queue only
 * when AppConfig.frameReady is also set. It encodes the frame through the native encoder and, on a
 * video call, replaces the single frame held in the sink's encodedFrames. The native encoder is
 * opened at start if needed and closed when the loop ends, and clearing running is the way to stop
 * it.
 */
package app.media.capture.video;

import app.media.capture.VideoSink;
import app.video.call.AppConfig;

import com.welmelin.video.AVPlayerLoad;
import com.welmelin.video.PhoneStatus;

/**
 * video encoder, read image data from input buffer, and encoded it to H.264;
 * then queue the encoded frame on the sink
 */
public class VideoEncodeTask implements Runnable {

    public final H264VideoEncoder encoder;

    public final VideoSink sink;

    public VideoEncodeTask(H264VideoEncoder encoder, VideoSink sink) {
        this.encoder = encoder;
        this.sink = sink;
    }

    @Override
    public void run() {
        // Set here, so a stop that clears running before the task starts is overwritten.
        encoder.running = true;

        // close does nothing while the encoder is not opened, so this pair amounts to open.
        if (!encoder.nativeEncoder.opened) {
            encoder.nativeEncoder.close();
            encoder.nativeEncoder.open();
        }
        byte[] input;
        while (encoder.running) {
            if (encoder.frameQueue.size() > 0 &&AppConfig.frameReady) {
                // Cleared before polling, so a later frame is taken only after frameReady is set
                // true again.
                AppConfig.frameReady = false;

                input = encoder.frameQueue.poll();
                long ts = System.currentTimeMillis();
                // expect one YUV420 frame: width * height * 1.5 bytes
                if (input == null || input.length != (encoder.width * encoder.height * 1.5)) {
                    // For 640x480 that is 460800 bytes; missing or wrong-sized frames are dropped.
                    continue;
                }
                int size = 0;
                try {
                    H264NativeEncoder nativeEncoder = encoder.nativeEncoder;
                    if (!nativeEncoder.opened) {
                        throw new RuntimeException("Decoder is closed.");
                    }
                    byte[] output = nativeEncoder.outputBuffer;
                    if (output == null) {
                        throw new RuntimeException("Decoder not setting.");
                    }
                    // Returns the number of encoded bytes written into output, or 0 when the
                    // library isn't loaded, which is logged below as a failure to encode.
                    size = AVPlayerLoad.loaded
                            ? AVPlayerLoad.H264encoderYuvdata(nativeEncoder.nativeHandle, input, input.length, output, output.length)
                            : 0;
                }catch (Throwable e){
                    e.printStackTrace();
                }

                if (size > 0) {
                    // The copy is needed because the same outputBuffer is reused for the next
                    // frame.
                    byte[] data = new byte[size];
                    System.arraycopy(encoder.nativeEncoder.outputBuffer, 0, data, 0, size);
                    ts = System.currentTimeMillis() - ts;
                    encoder.log.encode("run: H264 encoder time = " + ts);

                    // The sink must be an AppConfig. Only a video call queues the frame, keeping
                    // just the newest one; a voice call discards it.
                    AppConfig config = (AppConfig) sink;
                    if(config.phoneType == PhoneStatus.PHONE_VIDEO){
                        // keep only the latest encoded frame
                        if(config.encodedFrames.size() >= 1){
                            config.encodedFrames.poll();
                        }
                        config.encodedFrames.add(data);
                        AppConfig.frameReady = false;
                    }
                } else {
                    encoder.log.encode( "run: Cannot encode!");
                }
            } else {
                Thread.yield();
            }
        }
        encoder.nativeEncoder.close();
    }
}
