/*
 * Fails itself with TimeoutException when nothing completes it within the given milliseconds. The
 * constructor schedules that check on one static pool sized to the processor count; if the future
 * finished first, the scheduled check finds it done and does nothing.
 */
package app.chat.client;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import java9.util.concurrent.CompletableFuture;

//创建定时线程 规定时间内未完成,自动将其终止
public class TimeoutFuture<T> extends CompletableFuture<T> {
    public static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());

    public TimeoutFuture(long timeoutMs) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                if (!isDone() && !isCancelled()) {
                    //异常结束
                    completeExceptionally(new TimeoutException());
                }
            }
        }, timeoutMs, TimeUnit.MILLISECONDS);
    }
}
