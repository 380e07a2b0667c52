package app.net.session.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.client.video.VideoClientBase;
import app.client.video.VideoClientListener;
import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;
import app.net.session.HeartBeatSource;
import app.net.session.SessionListener;
import app.protocol.handler.AuthResponseHandler;
import app.video.call.CallManager;

import com.welmelin.video.socket.manager.VideoHeartBeatReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives a repeating wakeup alarm that broadcasts the heartbeat action about every 30 s. The
 * registered receiver handles the broadcast.
 */
public class HeartbeatManager implements HeartBeatSource {
    public Logger log = BackgroundTaskRunner.createLogger(HeartbeatManager.class);
    public Context context;
    public AlarmManager alarm;
    public PendingIntent pendingIntent;
    public VideoHeartBeatReceiver receiver;
    public AtomicBoolean running;
    public VideoClientBase transport;
    public app.net.session.AuthManager auth;
    /**
     * The callback registered on the media link; the heartbeat receiver relies on it.
     */
    public HeartbeatCallback callback;

    public HeartbeatManager(Context context) {
        this.context = context;
        alarm = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        transport = CallManager.getInstance().getVideoClient();
        auth = CallManager.getInstance().getAuthManager();

        Intent heartbeatIntent = new Intent("com.timoon.videolib_send_heartbeat");
        // stop() cancels with this same PendingIntent (action and request code 0), so it matches
        // the alarm set in start(). Immutable, as Android 12 and later require a mutability flag.
        pendingIntent = PendingIntent.getBroadcast(this.context, 0, heartbeatIntent, PendingIntent.FLAG_IMMUTABLE);
        running = new AtomicBoolean();
        receiver = new VideoHeartBeatReceiver(this);
    }

    public void start() {
        // start() runs on both connect and auth success. The receiver is registered only once, and
        // later calls just reschedule the alarm.
        if (true != running.get()) {
            IntentFilter intentFilter = new IntentFilter("com.timoon.videolib_send_heartbeat");
            context.registerReceiver(receiver, intentFilter);
            running.set(true);
        }
        long triggerAtTime = System.currentTimeMillis() + 30000L;
        // RTC_WAKEUP wakes the device on wall-clock time. Inexact repeats may be batched or
        // delayed. Setting the same PendingIntent again replaces the earlier alarm.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, 30000L, pendingIntent);
    }

    public void stop() {
        if (running.compareAndSet(true, false)) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // hence the running check, made at once so that a second stop() cannot pass it too.
            context.unregisterReceiver(receiver);
        }
        // The alarm is always cancelled, whether or not the receiver was registered.
        alarm.cancel(pendingIntent);
    }

    public class HeartbeatCallback implements VideoClientListener, SessionListener {
        @Override
        public void onConnected() {
            start();
        }

        @Override
        public void onDisconnected() {
            // Disconnecting stops both the receiver and the alarm. Reconnecting or authenticating
            // starts them again.
            stop();
        }

        @Override
        public void onMessage(Object message) {

        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onAuthSuccess(AuthResponseHandler responseHandler) {
            start();
        }

        @Override
        public void onAuthError() {

        }

        @Override
        public void onKicked() {

        }
    }
}
