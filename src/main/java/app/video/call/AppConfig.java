package app.video.call;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import app.audio.amr.AmrMode;
import app.buffer.IdleTimer;
import app.buffer.MediaBuffer;
import app.buffer.QueueHolder;
import app.chat.client.ChatClient;
import app.chat.client.SdkConfig;
import app.client.request.VideoRequestSender;
import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;
import app.media.capture.AudioConsumer;
import app.media.capture.VideoSink;
import app.proto.ProtoMessages;
import app.protocol.media.AudioPacket;

import com.welmelin.video.MoonVideoSDK;
import com.welmelin.video.PhoneStatus;
import com.welmelin.video.callback.ITCallBack;
import com.welmelin.video.callback.PhoneStatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import java9.util.concurrent.CompletableFuture;
import okhttp3.OkHttpClient;
import tasks.Task;
import wire.codec.VideoMessageBody;

/**
 * The state of the SDK's one call and chat login, shared by the facade, the chat client and the
 * media parts. state holds a PhoneStatus value; each change that listeners must hear goes through
 * sendState.
 */
public class AppConfig implements AudioConsumer, VideoSink, IdleTimer.IdleListener {

    public static final int DEFAULT_REQUEST_WIDTH = 288;
    public static final int DEFAULT_REQUEST_HEIGHT = 352;
    public static final int DEFAULT_YUV_WIDTH = 288;
    public static final int DEFAULT_YUV_HEIGHT = 352;
    /**
     * The encoder takes the camera frame scaled to encodeWidth x encodeHeight and turned upright.
     */
    public static final int ENCODE_WIDTH = 288;
    public static final int ENCODE_HEIGHT = 352;
    public static final int ENCODE_RATE = 100 * 1000;
    public static final int FRAME_RATE_DIVISOR = 1;
    public static final int MIN_FRAME_INTERVAL = 40;
    public static final int MAX_FRAME_INTERVAL = 1000;

    public static int encodeWidth = 352;
    public static int encodeHeight = 288;
    public static int videoWidth = ENCODE_WIDTH;
    public static int videoHeight = ENCODE_HEIGHT;
    public static int videoRotation = 0;
    /**
     * One AMR frame is 20 ms; the media link carries five of them a packet.
     */
    public static int frameIntervalMs = 20;
    public static int framesPerPacket = 5;

    // The call's media settings, as the room's extras give them.
    public static int yuvWidth = DEFAULT_YUV_WIDTH;
    public static int yuvHeight = DEFAULT_YUV_HEIGHT;
    public static int requestWidth = DEFAULT_REQUEST_WIDTH;
    public static int requestHeight = DEFAULT_REQUEST_HEIGHT;
    public static int rotation;
    public static int frameInterval = MIN_FRAME_INTERVAL;
    public static int bitrate = ENCODE_RATE;
    public static AmrMode voiceCoding = AmrMode.AMR475;
    /**
     * Set by the sender each time it has sent, so the encoder takes the next camera frame.
     */
    public static volatile boolean frameReady = true;

    public static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Logger logger = BackgroundTaskRunner.createLogger(AppConfig.class);
    public final List<PhoneStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    public final AtomicInteger queuedStates = new AtomicInteger();

    public volatile int state = PhoneStatus.PHONE_IDLE;
    /**
     * PhoneStatus.PHONE_VIDEO or PHONE_AUDIO: a video call sends camera frames while picked up.
     */
    public volatile int phoneType;
    public int callDirection;
    public boolean systemPhoneCalling;
    public ProtoMessages.RoomMessage room;
    public VideoMessageBody body;
    public String userId;
    public String toUid;

    public ChatClient chatClient;
    public SdkConfig sdkConfig;
    public VideoRequestSender requestSender;
    public MoonVideoSDK.ChatSDKListener chatSDKListener;
    public final AtomicInteger retryCount = new AtomicInteger();
    public volatile boolean manualLogout;
    public volatile boolean connected;
    public volatile boolean loggedIn;

    public Timer keepAliveTimer;
    public Timer statusTimer;
    public AudioPlayer audioPlayer;
    public AudioManager audioManager;
    public OkHttpClient httpClient = new OkHttpClient();
    public IdleTimer idleTimer = IdleTimer.getInstance();
    public boolean speakerOn;
    public volatile boolean muted;
    /**
     * The newest encoded video frame, waiting to be sent.
     */
    public final Queue<byte[]> encodedFrames = new ConcurrentLinkedQueue<>();

    /**
     * No answer: a call out is cancelled after 60 s, a ringing call goes back to idle after 65 s.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (state == PhoneStatus.PHONE_CALL) {
                try {
                    chatClient.cancel(room.getRoomId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cancelCall(PhoneStatus.ACTION_CANCLE_TIMEOUT_SEND);
            } else if (state == PhoneStatus.PHONE_RING) {
                cancelCall(PhoneStatus.ACTION_CANCLE_REC);
            }
        }
    };

    public AppConfig() {
        idleTimer.setListener(this);
    }

    public static void setConnected(AppConfig config, boolean connected) {
        config.connected = connected;
    }

    public static void setLoggedIn(AppConfig config, boolean loggedIn) {
        config.loggedIn = loggedIn;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isCalling() {
        return state != PhoneStatus.PHONE_IDLE;
    }

    /**
     * The media link reconnects by itself only during a picked-up call.
     */
    public boolean isReconnectEnabled() {
        return state == PhoneStatus.PHONE_PICKUP && !manualLogout;
    }

    public String getUid() {
        return userId;
    }

    /**
     * Tells every status listener on the main thread: at once when called there while no other
     * state is queued or being told (so a call's teardown is done before the caller's next step)
     * or when direct, else posted to it, so that listeners hear the states in order.
     */
    public void sendState(final int status, final int action, boolean direct) {
        final String uid = toUid;
        final Runnable tell = new Runnable() {
            @Override
            public void run() {
                try {
                    for (PhoneStatusListener listener : statusListeners) {
                        try {
                            listener.PhoneStatusChanged(status, action, uid);
                        } catch (CallException e) {
                            // A media link that was never up cannot be taken down; the others still hear.
                            logger.w("PhoneStatusChanged: " + e.getMessage());
                        }
                    }
                } finally {
                    queuedStates.decrementAndGet();
                }
            }
        };
        boolean now = direct || (Looper.myLooper() == Looper.getMainLooper() && queuedStates.get() == 0);
        queuedStates.incrementAndGet();
        if (now) {
            tell.run();
        } else {
            handler.post(tell);
        }
    }

    public void addListener(PhoneStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    /**
     * The media server has been joined after answer: the peer is told through the chat server
     * when sendAnswer is set, then the call is picked up.
     */
    public static void accept(final AppConfig client, final ITCallBack callback, boolean sendAnswer) {
        try {
            CompletableFuture<Void> sent = sendAnswer
                    ? client.chatClient.answer(client.room.getRoomId(), new ArrayList<ProtoMessages.CallExtraParam>())
                    : CompletableFuture.<Void>completedFuture(null);
            sent.whenComplete((done, error) -> {
                if (error != null || client.state != PhoneStatus.PHONE_PICKUP_WAITING) {
                    // Not answered, or ended meanwhile: the media link just joined is not needed.
                    CallManager.getInstance().videoClient.close();
                    client.state = PhoneStatus.PHONE_IDLE;
                    client.clearCall();
                    callback.onError(-1, "接听失败");
                    return;
                }
                client.state = PhoneStatus.PHONE_PICKUP;
                client.sendState(PhoneStatus.PHONE_PICKUP, PhoneStatus.ACTION_PICKUP_SEND, false);
                callback.onSuccess();
            });
        } catch (Exception e) {
            e.printStackTrace();
            client.state = PhoneStatus.PHONE_IDLE;
            client.clearCall();
            callback.onError(-1, "接听失败");
        }
    }

    /**
     * Ends the call here and tells the peer; busy gives the peer the reason "busy".
     */
    public void hangUp(boolean busy) {
        handler.removeCallbacks(timeoutTask);
        try {
            List<ProtoMessages.CallExtraParam> ext = new ArrayList<>();
            if (busy) {
                ext.add(ProtoMessages.CallExtraParam.newBuilder().setKey("reason").setVal("busy").build());
            }
            chatClient.hangUp(room.getRoomId(), ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelCall(busy ? PhoneStatus.ACTION_HANUP_BUSY : PhoneStatus.ACTION_HANUP_SEND);
    }

    public void cancelCall(int action) {
        state = PhoneStatus.PHONE_IDLE;
        sendState(PhoneStatus.PHONE_IDLE, action, false);
        clearCall();
    }

    /**
     * Switches the call to voice and tells the peer; with pickUp, the ringing call is then
     * answered as voice.
     */
    public void changeToVoice(final ITCallBack callback, final boolean pickUp) {
        try {
            chatClient.changeType(room.getRoomId()).whenComplete((done, error) -> {
                if (error != null) {
                    callback.onError(-1, "切换失败");
                    return;
                }
                phoneType = PhoneStatus.PHONE_AUDIO;
                if (!pickUp) {
                    callback.onSuccess();
                    return;
                }
                handler.removeCallbacks(timeoutTask);
                state = PhoneStatus.PHONE_PICKUP_WAITING;
                sendState(PhoneStatus.PHONE_PICKUP_WAITING, PhoneStatus.ACTION_PICKUP_SEND, false);
                requestSender.sendRequest(body.getHost(), body.getPort(), userId, room.getRoomId(),
                        new AnswerCallback(this, callback));
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(-1, "切换失败");
        }
    }

    /**
     * Drops what the ended call left: its timeout, its timers, its room.
     */
    public void clearCall() {
        handler.removeCallbacks(timeoutTask);
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
        callDirection = 0;
        room = null;
        body = null;
        encodedFrames.clear();
    }

    /**
     * The chat link has closed: the listener hears disConnect, and unless logged out the client
     * logs in again, a few times at most until one succeeds.
     */
    public void onDisconnected() {
        loggedIn = false;
        if (chatSDKListener != null) {
            chatSDKListener.disConnect();
        }
        if (!manualLogout && userId != null && retryCount.incrementAndGet() <= 5) {
            Task.callInBackground(new ConnectTask(this, userId));
        }
    }

    public void useSpeaker() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    public void useEarpiece() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * One AMR frame from the microphone, to be sent by PlaybackController's worker.
     */
    public void onAudioFrame(byte[] frame, long timestamp) {
        QueueHolder.getInstance().capturedAudio.put(new AudioPacket(frame, 0, timestamp));
    }

    /**
     * Nothing came from the peer for a while: what is buffered is stale, so playback starts afresh.
     */
    @Override
    public void onIdleTimeout() {
        logger.info("media idle");
        MediaBuffer.getInstance().reset();
    }
}
