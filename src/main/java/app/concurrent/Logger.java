package app.concurrent;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes each line with android.util.Log from the runner's queue, so no caller waits on logging.
 * A line is dropped when the queue is full.
 */
public class Logger {
    public final String tag;
    public final LinkedBlockingQueue<Runnable> queue;

    public Logger(Class<?> cls, LinkedBlockingQueue<Runnable> queue) {
        this.tag = cls.getSimpleName();
        this.queue = queue;
    }

    public void d(String msg) {
        queue.offer(() -> Log.d(tag, msg));
    }

    public void info(String msg) {
        queue.offer(() -> Log.i(tag, msg));
    }

    public void w(String msg) {
        queue.offer(() -> Log.w(tag, msg));
    }

    public void e(String msg) {
        queue.offer(() -> Log.e(tag, msg));
    }

    public void startTrack(String msg) {
        d("[track] " + msg);
    }

    public void encode(String msg) {
        d("[encode] " + msg);
    }

    public void connectServer(String msg) {
        d("[connect] " + msg);
    }

    public void log(String tag, String[] lines) {
        queue.offer(() -> Log.d(tag, String.join(" ", lines)));
    }
}
