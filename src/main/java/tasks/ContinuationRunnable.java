package tasks;

import java.util.concurrent.CancellationException;

/**
 * Runs a continuation on its executor and completes the source with what it returned or threw.
 */
public class ContinuationRunnable implements Runnable {
    public final TaskCompletionSource tcs;
    public final Continuation continuation;
    public final Task task;

    public ContinuationRunnable(TaskCompletionSource tcs, Continuation continuation, Task task) {
        this.tcs = tcs;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            tcs.setResult(continuation.continueWith(task));
        } catch (CancellationException e) {
            tcs.setCancelled();
        } catch (Exception e) {
            tcs.trySetError(e);
        }
    }
}
