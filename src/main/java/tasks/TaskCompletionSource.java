package tasks;

import android.util.Log;

public class TaskCompletionSource<TResult> {
    public final Task<TResult> task;

    public TaskCompletionSource() {
        task = new Task();
    }

    /**
     * Returns false and leaves the task untouched if it already completed. Otherwise it marks the
     * task failed, wakes waiters, runs continuations, and logs, all under the task's lock. A null
     * e still completes the task but logs nothing.
     */
    public boolean trySetError(Exception e){
        Task task1 = task;
        Task task2 = task1;
        synchronized (task1.lock) {
            if (task1.completed) {
                return false;
            }
            task2.completed = true;
            task2.error = e;
            task2.cancelled = false;
            task2.lock.notifyAll();
            task2.runContinuations();
            if (e != null) {
                Log.e("trySetError", String.valueOf(e.getMessage()));
            }
            return true;
        }
    }

    /**
     * Throws if the task already completed.
     */
    public void setCancelled() {
        if (task.trySetCancelled()) return;

        throw new IllegalStateException("Cannot cancel a completed task.");
    }

    public void setResult(TResult result) {
        if (task.trySetResult(result)) return;
        throw new IllegalStateException("Cannot set the result of a completed task.");

    }
}
