/*
 * Runs queued Runnables one at a time on a single shared worker thread. The thread starts when the
 * class is initialised. Loggers created here are handed the same queue, so their work joins that
 * serial order.
 */
package app.concurrent;

import java.util.concurrent.LinkedBlockingQueue;

/**
 *
 * 一个线程串行执行队列中的所有任务
 *
 */
public class BackgroundTaskRunner {
    /**
     * The queue is bounded at 4096 entries, and it is shared by every Logger that createLogger
     * builds.
     */
    public static LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(4096);

    public static Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    Runnable task = taskQueue.take();
                    task.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    });

    static {
        thread.start();
    }

    public static Logger createLogger(Class<?> cls) {
        return new Logger(cls, taskQueue);
    }
}
