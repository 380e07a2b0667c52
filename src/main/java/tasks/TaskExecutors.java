/*
 * Provides a main-thread executor that posts work to the Android main looper and a factory for a
 * background thread pool sized from the processor count. Task reads mainThreadExecutor through the
 * shared INSTANCE.
 */
package tasks;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Serves as a container for executors that specialize on specific kinds of work.
 */
public final class TaskExecutors {
    public static final TaskExecutors INSTANCE = new TaskExecutors();

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors: core size 5, maximum 9.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAX_POOL_SIZE = (CPU_COUNT * 2) + 1;

    /**
     * Uses the application's main thread.
     */
    public final Executor mainThreadExecutor;

    public TaskExecutors() {
        mainThreadExecutor = new MainThreadExecutor();
    }

    public static ExecutorService newThreadPool() {
        // The LinkedBlockingQueue is unbounded, so once the core threads are busy new work waits
        // in the queue rather than adding threads toward MAX_POOL_SIZE.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

        if (Build.VERSION.SDK_INT >= 9) {
            // Lets even core threads exit after the 1-second keep-alive, so an idle pool can
            // shrink to no threads.
            executor.allowCoreThreadTimeOut(true);
        }

        return executor;
    }

    public static class MainThreadExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            // Posting always queues the command for a later run on the main thread, even when
            // execute is called from that thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(command);
        }
    }
}
