package tasks;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Serves as a container for the {@link ExecutorService}s used by tasks.
 */
public final class TaskSchedulers {
    /**
     * An Executor that queues tasks on a thread pool. The implementation differs depending on what
     * platform it's running on.
     */
    public final ExecutorService backgroundExecutor;

    public final ScheduledExecutorService scheduledExecutor;

    /**
     * An Executor that aggressively reuses the current thread or Executor whenever possible. Be
     * quite careful with usage of this. Inappropriate usage may cause deadlocks to occur.
     */
    public final Executor immediateExecutor;
    /**
     * Null until ensureInstance runs. Task reads it in its static initializers, so ensureInstance
     * must be called before Task is first touched.
     */
    public static TaskSchedulers instance;


    public TaskSchedulers() {
        // On Android this is the bounded-core pool from TaskExecutors; elsewhere it is a cached
        // pool.
        backgroundExecutor = isAndroid() ? TaskExecutors.newThreadPool() : Executors
                .newCachedThreadPool();

        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        immediateExecutor = new ImmediateExecutor();
    }

    /**
     * We can't know about Android from here, so we have to use heuristics.
     */
    public static boolean isAndroid() {
        String javaRuntimeName = System.getProperty("java.runtime.name");
        // A missing property counts as not Android. Locale.US keeps the lowercasing free of
        // locale-specific case rules.
        return (javaRuntimeName == null ? false : javaRuntimeName.toLowerCase(Locale.US)
                .contains("android"));
    }

    /**
     * Ensures the singleton has been created.
     */
    public static synchronized void ensureInstance(){
        if (instance == null) {
            instance = new TaskSchedulers();
        }
    }

    public static class ImmediateExecutor implements Executor {

        // Nesting depth of execute calls, tracked per thread.
        public ThreadLocal<Integer> executionDepth = new ThreadLocal<>();

        @Override
        public void execute(Runnable command) {
            int depth = incrementDepth();
            try {
                // Depths 1 to 15 run inline on the calling thread; the 16th nested call goes to
                // the background executor, which needs the singleton to exist.
                if (depth <= 15) {
                    command.run();
                } else {
                    // if we're crazy deep, it's likely we're going to blow out the stack,
                    // so repost to an executor
                    instance.backgroundExecutor.execute(command);
                }
            } finally {
                // Runs even when the command throws or is handed off, so the depth always unwinds
                // with the call nesting.
                decrementDepth();
            }
        }

        private int incrementDepth() {
            Integer oldDepth = executionDepth.get();
            if (oldDepth == null) {
                oldDepth = 0;
            }
            int newDepth = oldDepth + 1;
            executionDepth.set(newDepth);
            return newDepth;
        }

        public final int decrementDepth() {
            Integer oldDepth = executionDepth.get();
            if (oldDepth == null) {
                oldDepth = 0;
            }
            int newDepth = oldDepth - 1;
            if (newDepth == 0) {
                // Removing at zero leaves no per-thread entry once the outermost call returns.
                executionDepth.remove();
            } else {
                executionDepth.set(newDepth);
            }
            return newDepth;
        }
    }
}
