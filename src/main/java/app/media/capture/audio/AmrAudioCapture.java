package app.media.capture.audio;

import android.media.AudioRecord;

import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;
import app.media.capture.AudioCapture;
import app.media.capture.CaptureStatus;
import app.video.call.AppConfig;

/**
 * Holds the recorder and AMR settings read by AudioCaptureTask. Codec mode and frame length both
 * come from AppConfig.voiceCoding at construction.
 */
public class AmrAudioCapture implements AudioCapture {
    public Logger log = BackgroundTaskRunner.createLogger(AmrAudioCapture.class);
    public AudioRecord audioRecord;

    public int frameSeq = 0;

    public CaptureStatus status = CaptureStatus.STATUS_NO_READY;

    public int bufferSize;

    public int codecMode;
    public int frameSize;

    public AmrAudioCapture() {
        this.codecMode = AppConfig.voiceCoding.ordinal();
        this.frameSize = AppConfig.voiceCoding.length;
    }



}
