package tasks;

import java.util.concurrent.Executor;

/**
 * Used by Task for connecting continuation callbacks to their resulting Tasks.
 */
public class DelegatingContinuation implements Continuation{
    public final TaskCompletionSource source;
    public final Continuation continuation;
    public final Executor executor;

    /**
     * The task parameter is not kept.
     */
    public DelegatingContinuation(Task task, TaskCompletionSource source, Continuation continuation, Executor executor) {
        this.source = source;
        this.continuation = continuation;
        this.executor = executor;
    }

    @Override
    public Object continueWith(Task task) {
        // Always returns null; the continuation's outcome reaches callers only through the
        // completion source.
        Task.runContinuation(this.source, this.continuation, task, this.executor);
        return null;
    }
}
