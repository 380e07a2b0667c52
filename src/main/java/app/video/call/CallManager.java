/*
 * Wires the call's networking and media parts together and starts or stops media when the call
 * state changes. init builds one VideoClient transport, attaches the auth, connection, heartbeat
 * and message dispatch listeners, creates the VideoSession and registers this manager with
 * AppConfig's status listeners. PhoneStatusChanged answers PHONE_PICKUP by starting the playback
 * worker, AMR recording and playback, audio focus and a status timer. It answers PHONE_IDLE by
 * stopping the encoder, decoder, playback worker, camera and recording, then disconnecting the
 * transport. init must run before any status change, because both branches dereference the fields
 * it sets.
 */
package app.video.call;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.buffer.MediaBuffer;
import app.buffer.PlaybackController;
import app.client.video.VideoClient;
import app.media.capture.CaptureStatus;
import app.media.capture.audio.AmrAudioCapture;
import app.media.capture.audio.AudioCaptureTask;
import app.media.capture.video.H264VideoEncoder;
import app.decoder.VideoDecoder;
import app.net.session.AuthManager;
import app.net.session.Connector;
import app.net.session.HeartBeatSource;
import app.net.session.SessionFactory;
import app.net.session.impl.ConnectionManager;
import app.net.session.impl.HeartbeatManager;
import app.net.session.impl.MessageDispatcher;
import app.protocol.handler.AudioPacketHandler;
import app.protocol.handler.AuthResponseHandler;
import app.protocol.handler.MediaPacketHandler;

import com.welmelin.video.PhoneStatus;
import com.welmelin.video.callback.PhoneStatusListener;

import io.kvh.media.amr.AmrEncoder;

import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registered as a PhoneStatusListener on AppConfig by init; phoneTypeChage and settime take no
 * action.
 */
public class CallManager implements PhoneStatusListener {
    /**
     * Set by getInstance; init reads videoClient and authManager back through it, so init must be
     * called on this same instance.
     */
    public static CallManager instance;


    public VideoClient videoClient;
    public AuthManager authManager;
    public VideoSession session;
    public Connector connector;
    public SessionFactory messageDispatcher;
    public HeartBeatSource heartbeatManager;
    public AudioManager audioManager;
    public PlaybackController playback;
    /**
     * Asks for audio focus when a call is picked up; the same listener gives it back at the end.
     */
    public final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Focus changes are ignored; the object exists so that the request and the abandon calls
        // pass the same listener.
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /**
     * Needs a Context before any status change arrives. Calling it again builds a fresh transport
     * and fresh managers, while the contains check keeps this manager in AppConfig's list only
     * once.
     */
    public void init(Context context) {
        videoClient = new VideoClient();
        app.net.session.impl.AuthManager authManager = new app.net.session.impl.AuthManager();
        this.authManager = authManager;
        // Read back through getInstance, so it matches videoClient only when init runs on the
        // shared instance.
        VideoClient transport = getInstance().videoClient;
        authManager.transport = transport;
        // Inner listener bound to this AuthManager; adding it to the transport's listener list
        // lets the auth manager react to transport events.
        app.net.session.impl.AuthManager.AuthCallback authCallback = authManager.new AuthCallback();
        transport.listeners.add(authCallback);

        ConnectionManager connectionManager = new ConnectionManager();
        connector = connectionManager;
        // The retry counter starts at zero and the connecting and closed flags start false.
        connectionManager.retryCount = new AtomicInteger();
        connectionManager.connecting = new AtomicBoolean();
        connectionManager.closed = new AtomicBoolean();
        connectionManager.transport = getInstance().videoClient;
        connectionManager.authManager = getInstance().authManager;
        // One SocketCallback is registered with both the transport and the auth manager, so it
        // receives socket events as well as auth results.
        ConnectionManager.SocketCallback connectionListener = connectionManager.new SocketCallback();
        connectionManager.transport.listeners.add(connectionListener);
        ((app.net.session.impl.AuthManager) connectionManager.authManager).listeners.add(connectionListener);

        playback = new PlaybackController();

        // The heartbeat manager's transport and auth fields must be non-null by the time its
        // listener is registered with them below.
        HeartbeatManager heartbeatManager = new HeartbeatManager(context);
        this.heartbeatManager = heartbeatManager;
        // The callback is stored on the manager itself and then added to the listeners of its
        // transport and of its auth manager.
        HeartbeatManager.HeartbeatCallback heartbeatListener = heartbeatManager.callback = heartbeatManager.new HeartbeatCallback();
        heartbeatManager.transport.listeners.add(heartbeatListener);
        ((app.net.session.impl.AuthManager) heartbeatManager.auth).listeners.add(heartbeatListener);

        // Loads the native library and sets up the camera preview, H.264 encoder and decoder that
        // the PHONE_IDLE branch tears down.
        session = new VideoSession(context);
        messageDispatcher = new MessageDispatcher();
        // Kept for the audio focus request on pickup and the abandon call on idle.
        audioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // 按消息类型注册处理类
        MessageDispatcher dispatcher = (MessageDispatcher) messageDispatcher;
        // Keys are boxed Integer type codes and values are handler classes, not instances: 1, 2
        // and 4 are registered, so 3 and any other code has no entry.
        ConcurrentHashMap handlers = new ConcurrentHashMap<>();
        dispatcher.typeMap = handlers;
        handlers.put(1, AuthResponseHandler.class);
        handlers.put(2, AudioPacketHandler.class);
        handlers.put(4, MediaPacketHandler.class);
        MessageDispatcher.MessageCallback packetListener = dispatcher.new MessageCallback();
        dispatcher.transport.listeners.add(packetListener);

        AppConfig appConfig = AppConfig.getInstance();
        // Without this check, each repeated init would add this manager again and every status
        // change would be handled twice.
        if (!appConfig.statusListeners.contains(this)) {
            appConfig.statusListeners.add(this);
        }
    }

    public VideoClient getVideoClient() {
        return videoClient;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public VideoSession getSession() {
        return session;
    }

    /**
     * Returns the AppConfig singleton rather than a field of this manager.
     */
    public AppConfig getCallClient() {
        return AppConfig.getInstance();
    }

    public HeartBeatSource getHeartbeatManager() {
        return heartbeatManager;
    }


    /**
     * Only PHONE_PICKUP and PHONE_IDLE act; action and uid are not read, and any other status
     * reaches default and does nothing.
     */
    @Override
    public void PhoneStatusChanged(int status, int action, String uid) {
        switch (status) {
            // 通话接通：开始播放和录音
            case PhoneStatus.PHONE_PICKUP:
            {
                // idle stays false while this worker is active; PHONE_IDLE stops the worker only
                // when idle is false. A worker already running is kept.
                if (playback.idle) {
                    playback.idle = false;
                    playback.worker  =playback.new Worker();
                    playback.worker.start();
                }
                // The capture and player come from AppState, while the call state and status timer
                // live on AppConfig.
                AppState  appState = AppState.getInstance();
                AppConfig callClient = AppConfig.getInstance();
                // 8kHz 单声道 16bit 录音
                AmrAudioCapture audioCapture = (AmrAudioCapture) appState.audioRecorder;
                // A capture that is recording keeps its AudioRecord, so the guard below refuses it.
                if (audioCapture.status != CaptureStatus.STATUS_START) {
                    audioCapture.bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    // The buffer uses the minimum size reported for this format.
                    audioCapture.audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioCapture.bufferSize);
                    // READY lets the checks below pass; codec mode and frame size are taken from
                    // the ordinal and length of AppConfig.voiceCoding.
                    audioCapture.status = CaptureStatus.STATUS_READY;
                    audioCapture.codecMode = AppConfig.voiceCoding.ordinal();
                    audioCapture.frameSize = AppConfig.voiceCoding.length;
                }
                // Re-read after the optional setup. NO_READY means the recorder was never
                // prepared. Either throw leaves the pickup half done, and the playback worker
                // started above keeps running.
                CaptureStatus captureStatus = audioCapture.status;
                if (captureStatus == CaptureStatus.STATUS_NO_READY) {
                    throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
                }
                if (captureStatus == CaptureStatus.STATUS_START) {
                    throw new IllegalStateException("正在录音");
                }
                // The encoder is initialized and the AudioRecord started before the capture thread
                // is launched with the capture and AppConfig; AmrEncoder.exit in the PHONE_IDLE
                // branch undoes this init.
                AmrEncoder.init(0);
                audioCapture.audioRecord.startRecording();
                new Thread(new AudioCaptureTask(audioCapture, callClient)).start();
                // The playback track is initialized before playback starts.
                appState.audioPlayer.initAudioTrack();
                appState.audioPlayer.startPlayback();
                // Asks for transient focus on the voice-call stream; changes reported to the
                // listener are ignored.
                audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // Started at most once, and only in PHONE_PICKUP. It ticks every second beginning
                // immediately.
                if(callClient.state== PhoneStatus.PHONE_PICKUP && callClient.statusTimer==null) {
                    callClient.statusTimer = new Timer();
                    callClient.statusTimer.schedule(new StatusTask(callClient), 0, 1000);
                }
            }
            break;
            // 通话结束：停止编解码、播放和录音
            case PhoneStatus.PHONE_IDLE:
            {
                // Focus is given back first, using the same listener object that requested it.
                audioManager.abandonAudioFocus(focusListener);

                H264VideoEncoder encode = (H264VideoEncoder) session.videoEncoder;
                // Clearing the queue drops frames left from this call, and CameraPreview adds no
                // new ones once running is false.
                if (encode.running) {
                    encode.running = false;
                    encode.frameQueue.clear();
                }

                VideoDecoder decoder = session.decoder;
                // idle false means the decode thread is active. It is joined before the shared
                // buffer is cleared so it cannot refill it.
                if (!decoder.idle) {
                    // Sets the stop flag and then waits for the decode thread to exit; an
                    // interrupt is only printed and cleanup goes on.
                    try {
                        decoder.decodeThread.stopped = true;
                        decoder.decodeThread.join();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    MediaBuffer buffer = MediaBuffer.getInstance();
                    // Queue and packet count are reset together under the buffer's own lock.
                    synchronized (buffer) {
                        buffer.videoQueue.queue.clear();
                        buffer.packetCount = 0;
                    }
                    // Marking idle and clearing both request flags leaves the decoder ready for
                    // the next call.
                    decoder.idle = true;
                    decoder.flushRequested = false;
                    decoder.clearRequested = false;
                }
                // The preview returns to the front camera after each ended call.
                session.cameraPreview.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

                // As with the decoder, the worker is asked to stop and joined before its two
                // queues are cleared, each under the queueHolder lock.
                if (!playback.idle) {
                    playback.worker.stopRequested = true;
                    try {
                        playback.worker.join();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    synchronized (playback.queueHolder) {
                        playback.queueHolder.secondQueue.queue.clear();
                    }
                    synchronized (playback.queueHolder) {
                        playback.queueHolder.capturedAudio.queue.clear();
                    }
                }

                // Reset only after the decode and playback threads have been joined.
                MediaBuffer.getInstance().reset();

                // Releases the camera, then clears the decoder player's running flag.
                session.cameraPreview.stop();
                session.stopDecoding();
                AppState appState = AppState.getInstance();
                AmrAudioCapture audioCapture = (AmrAudioCapture)appState.audioRecorder;
                // Teardown runs only for a capture that was started; a READY capture keeps its
                // AudioRecord and status.
                CaptureStatus captureStatus = audioCapture.status;
                if(captureStatus != CaptureStatus.STATUS_NO_READY && captureStatus != CaptureStatus.STATUS_READY){
                    // STOP is set first, then the recorder is stopped, released and nulled and the
                    // encoder exited; the status ends at NO_READY, so the next pickup builds a new
                    // recorder.
                    audioCapture.status = CaptureStatus.STATUS_STOP;
                    audioCapture.audioRecord.stop();
                    if (audioCapture.audioRecord != null) {
                        audioCapture.audioRecord.release();
                        audioCapture.audioRecord = null;
                    }
                    AmrEncoder.exit();
                    audioCapture.status = CaptureStatus.STATUS_NO_READY;
                }
                // The player's playing flag is cleared before the connection manager's transport
                // is disconnected.
                appState.audioPlayer.playing = false;
                ((ConnectionManager) connector).transport.disconnect();
            }
            break;
            default:
                break;
        }
    }

    /**
     * No action is taken when the call type changes.
     */
    @Override
    public void phoneTypeChage() {

    }

    /**
     * Time updates are ignored.
     */
    @Override
    public void settime(int time) {
    }
}
