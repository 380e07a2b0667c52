package app.video.call;

import com.welmelin.video.callback.PhoneStatusListener;

import java.util.TimerTask;

/**
 * Ticks every second of a call: each status listener hears settime with the seconds since pickup,
 * on the main thread.
 */
public class StatusTask extends TimerTask {
    public final AppConfig client;
    public int seconds;

    public StatusTask(AppConfig appConfig) {
        this.client = appConfig;
    }

    @Override
    public void run() {
        final int time = seconds++;
        client.handler.post(() -> {
            for (PhoneStatusListener listener : client.statusListeners) {
                listener.settime(time);
            }
        });
    }
}
