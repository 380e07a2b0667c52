/*
 * Producer side of a Task: it creates a pending task and completes it with a result, an error or a
 * cancellation. The try methods return false on an already completed task, while setResult and
 * setCancelled throw IllegalStateException in that case.
 */
package tasks;

import android.util.Log;

public class TaskCompletionSource<TResult> {
    public final Task<TResult> task;

    public TaskCompletionSource() {
        task = new Task();
    }

    public boolean trySetError(Exception e){
        synchronized (task.lock) {
            if (task.completed) {
                return false;
            }
            task.completed = true;
            task.error = e;
            // Same order as Task's setters: flags, then notifyAll, then continuations, all under
            // the task's lock.
            task.cancelled = false;
            task.lock.notifyAll();
            task.runContinuations();
            if (e != null) {
                // String.valueOf turns a null message into the text "null" rather than failing.
                Log.e("trySetError", String.valueOf(e.getMessage()));
            }
            return true;
        }
    }

    public void setCancelled() {
        if (task.trySetCancelled()) return;

        throw new IllegalStateException("Cannot cancel a completed task.");
    }

    public void setResult(TResult result) {
        if (task.trySetResult(result)) return;
        throw new IllegalStateException("Cannot set the result of a completed task.");

    }
}
