/*
 * Lazily created holder for one AMR audio capture and one AMR player. CallManager fetches both
 * through getInstance when a call is picked up and again when it ends.
 */
package app.video.call;

import app.media.capture.AudioCapture;
import app.media.capture.audio.AmrAudioCapture;
import app.media.playback.AmrAudioPlayer;

public class AppState {

    public static AppState instance;

    /**
     * Synchronized so that two threads making the first call do not each build an instance.
     */
    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public AudioCapture audioRecorder;

    public AmrAudioPlayer audioPlayer;

    public AppState() {
        this.audioRecorder = new AmrAudioCapture();
        this.audioPlayer = new AmrAudioPlayer();
    }

}
