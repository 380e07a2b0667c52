package tasks;

import java.util.concurrent.Executor;

/**
 * Used by Task for connecting continuation callbacks to their resulting Tasks.
 */
public class DelegatingContinuation implements Continuation{
    public final TaskCompletionSource task;
    public final Continuation continuation;
    public final Executor executor;

    /**
     * The task parameter is not kept; the task field holds the completion source.
     */
    public DelegatingContinuation(Task task, TaskCompletionSource source, Continuation continuation2, Executor executor2) {
        this.task = source;
        this.continuation = continuation2;
        this.executor = executor2;
    }

    @Override
    public Object continueWith(Task task) {
        // Always returns null; the continuation's outcome reaches callers only through the
        // completion source.
        Task.runContinuation(this.task, this.continuation, task, this.executor);
        return null;
    }
}
