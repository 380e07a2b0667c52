package tasks;

/**
 * A function to be called after a task completes.
 */
public interface Continuation<TTaskResult, TContinuationResult> {
    TContinuationResult continueWith(Task<TTaskResult> task) throws Exception;
}
