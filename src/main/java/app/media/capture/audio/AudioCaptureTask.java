/*
 * Runs a busy loop that reads 160-sample PCM blocks from the capture's AudioRecord, AMR-encodes
 * each one and hands the frame, with a millisecond timestamp, to the consumer cast to AppConfig.
 * The loop runs while the capture's status stays STATUS_START, so another thread stops it by
 * changing that status.
 */
package app.media.capture.audio;

import android.media.AudioRecord;

import app.media.capture.AudioConsumer;
import app.media.capture.CaptureStatus;
import app.video.call.AppConfig;

import io.kvh.media.amr.AmrEncoder;

/**
 * A Thread-task to process the audio capture task, and invoke the {@link AudioConsumer}
 * once we retrieved the encoded audio frame(s);
 */
public class AudioCaptureTask implements Runnable {

    public final AmrAudioCapture capture;
    public final AudioConsumer consumer;

    public AudioCaptureTask(AmrAudioCapture capture, AudioConsumer consumer) {
        this.capture = capture;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        capture.status = CaptureStatus.STATUS_START;
        AudioRecord record = null;
        // Status is read on each pass, and the loop spins without sleeping while audioRecord is
        // null.
        while (capture.status == CaptureStatus.STATUS_START) {
            if (capture.audioRecord != null) {
                record = capture.audioRecord;
                try{
                    // A fresh buffer is made on each pass, and the output is sized from frameSize,
                    // which must hold one encoded frame for codecMode. Any exception is printed
                    // and the loop goes on.
                    short[] sample = new short[160];

                    int read = record.read(sample, 0, sample.length);
                    if (read > 0) {
                        byte[] encoded = new byte[capture.frameSize];
                        read = AmrEncoder.encode(capture.codecMode, sample, encoded);
                        if (read > 0) {
                            long ts = System.currentTimeMillis();

                            ((AppConfig) consumer).onAudioFrame(encoded, ts);
                        }
                    }
                }catch (Exception e){e.printStackTrace();}

            }
        }
    }
}
