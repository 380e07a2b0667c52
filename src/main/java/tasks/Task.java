/*
 * Represents one asynchronous outcome (a result, an error or a cancellation) guarded by a per-task
 * lock object. Completion happens once: the first successful trySet call, or
 * TaskCompletionSource.trySetError, marks the task completed, wakes threads waiting on the lock,
 * then runs the queued continuations while still holding the lock. The static call and
 * runContinuation hand work to an executor and complete a TaskCompletionSource's task from what
 * that work produces. The static executors read TaskSchedulers.instance during class
 * initialization, so TaskSchedulers.ensureInstance must run before this class is first used.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Represents the result of an asynchronous operation.
 *
 * @param <TResult> type of the asynchronous result
 */
public class Task<TResult> {
    /**
     * Evaluated when the class initializes; TaskSchedulers.instance is only assigned by
     * ensureInstance, so it must already exist here.
     */
    public static final ExecutorService BACKGROUND_EXECUTOR =
            TaskSchedulers.instance.backgroundExecutor;
    public static final Executor IMMEDIATE_EXECUTOR = TaskSchedulers.instance.immediateExecutor;
    public static final Executor UI_THREAD_EXECUTOR = TaskExecutors.INSTANCE
            .mainThreadExecutor;

    public static Task<?> NULL_RESULT_TASK = new Task<>(null);
    public static Task<Boolean> TRUE_TASK = new Task<>(Boolean.TRUE);
    public static Task<Boolean> FALSE_TASK = new Task<>(Boolean.FALSE);
    /**
     * The boolean constructor with true completes this task as cancelled rather than with a
     * result.
     */
    public static Task<?> CANCELLED_TASK = new Task<>(true);

    /**
     * Guards completed, cancelled, result, error and continuations; notifyAll on it wakes threads
     * waiting for completion.
     */
    public final Object lock;
    public boolean completed;
    public boolean cancelled;

    public TResult result;
    public Exception error;

    /**
     * Run in list order when the task completes, then replaced by null.
     */
    public List<Continuation<TResult, Void>> continuations;

    /**
     * Completes at once, so a task built this way is already finished with the given result.
     */
    public Task(TResult result) {
        lock = new Object();
        continuations = new ArrayList<>();
        trySetResult(result);
    }

    public Task(boolean cancelled) {
        lock = new Object();
        continuations = new ArrayList<>();
        if (cancelled) {
            trySetCancelled();
        } else {
            trySetResult(null);
        }
    }

    /**
     * Left pending; TaskCompletionSource creates tasks this way and completes them later.
     */
    public Task() {
        lock = new Object();
        continuations = new ArrayList<>();
    }

    /**
     * Invokes the callable on the background thread, which produces a Task.
     */
    public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable) {
        return call(callable, BACKGROUND_EXECUTOR, null);
    }

    /**
     * Invokes the callable using the given executor, which produces a Task.
     */
    public static <TResult> Task<TResult> call(final Callable<TResult> callable, Executor executor, final CancellationToken ct) {
        final TaskCompletionSource tcs = new TaskCompletionSource();
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        tcs.setResult(callable.call());
                    } catch (CancellationException e) {
                        tcs.setCancelled();
                    } catch (Exception e) {
                        // An IllegalStateException thrown by setResult on an already completed
                        // task also lands here; trySetError then returns false and the exception
                        // propagates on the executor's thread.
                        if (!tcs.trySetError(e)) {
                            throw new IllegalStateException("Cannot set the error on a completed task.");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Covers the executor refusing the work, for example a shut-down pool rejecting it;
            // the caller still gets back a task that is completed with the wrapped error instead
            // of an exception.
            if (!tcs.trySetError(new WrappedException(e))) {
                throw new IllegalStateException("Cannot set the error on a completed task.");
            }
        }
        // Returned while the callable may still be pending, unless the executor ran it inline.
        return tcs.task;
    }

    /**
     * Like {@code Task#call}, but runs the {@code Continuation} given via the
     * {@link DelegatingContinuation}.
     */
    public static void runContinuation(final TaskCompletionSource tcs, final Continuation continuation, final Task task,
                                Executor executor) {
        try {
            // Same rejection handling as call: a refused submission completes tcs with a
            // WrappedException.
            executor.execute(new ContinuationRunnable(tcs, continuation, task));
        } catch (Exception e) {
            if (!tcs.trySetError(new WrappedException(e))) {
                throw new IllegalStateException("Cannot set the error on a completed task.");
            }
        }
    }

    /**
     * Callers already hold the lock; Java monitors are reentrant, so entering it again is fine. An
     * exception from a continuation stops the loop, so later continuations do not run and the list
     * is not cleared; checked exceptions are wrapped in RuntimeException.
     */
    public final void runContinuations() {
        synchronized (lock) {
            for (Continuation<TResult, Void> continuation : this.continuations) {
                try {
                    continuation.continueWith(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            continuations = null;
        }
    }

    public boolean trySetCancelled() {
        synchronized (lock) {
            // Only the first completion wins; later calls return false and change nothing.
            if (completed) {
                return false;
            }
            completed = true;
            cancelled = true;
            // Waiters are woken and continuations run only after the flags are set, so both see
            // the final state.
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    public boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (completed) {
                return false;
            }
            completed = true;
            // A null result is allowed and still marks the task completed.
            this.result = result;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }
}
