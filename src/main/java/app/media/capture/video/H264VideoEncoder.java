/*
 * Holds what VideoEncodeTask reads: the frame size, the running flag, a one-slot input queue, the
 * native encoder and a single-thread executor.
 */
package app.media.capture.video;

import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;
import app.media.capture.VideoEncoder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State shared with {@link VideoEncodeTask}: the input frame queue and the native H.264 encoder.
 */

public class H264VideoEncoder implements VideoEncoder {
    public Logger log = BackgroundTaskRunner.createLogger(H264VideoEncoder.class);

    public int width;
    public int height;

    /**
     * Volatile, so clearing it from another thread ends the loop in VideoEncodeTask.
     */
    public volatile boolean running = false;

    /**
     * Capacity 1, so it holds at most one pending raw frame.
     */
    public ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<>(1);

    public H264NativeEncoder nativeEncoder = new H264NativeEncoder();

    public ExecutorService executor = Executors.newSingleThreadExecutor();
}
