/*
 * Process-wide one-shot timer on the main looper: callers post timeoutTask and set scheduled
 * themselves, cancel clears both, and when the task runs it calls the current listener on the main
 * thread.
 */
package app.buffer;

import android.os.Handler;
import android.os.Looper;

public class IdleTimer {
    public static IdleTimer instance;
    public Handler handler;
    public IdleListener listener;
    public boolean scheduled = false;

    public Runnable timeoutTask = new Runnable() {
        public void run() {
            // Read once so the null check and the call use the same listener.
            IdleListener l = IdleTimer.this.listener;
            if (l != null)
                l.onIdleTimeout();
        }
    };

    public interface IdleListener {
        void onIdleTimeout();
    }

    public IdleTimer() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static IdleTimer getInstance() {
        if(instance==null)
            instance = new IdleTimer();
        return instance;
    }

    public void cancel() {
        scheduled = false;
        handler.removeCallbacks(timeoutTask);
    }

    public void setListener(IdleListener l) {
        this.listener = l;
    }


}
