/*
 * Copies the outcome of a finished future into a target CompletableFuture and then runs a cleanup
 * action; ChatClient attaches one per request through whenComplete to drop that request's
 * pendingRequests entry.
 */
package app.chat.client;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.BiConsumer;

public class FutureCompleter<T> implements BiConsumer<T, Throwable> {

    public final CompletableFuture<T> future;
    public final Runnable onDone;

    public FutureCompleter(TimeoutFuture<T> timeoutFuture, CompletableFuture<T> future, Runnable onDone) {
        this.future = future;
        this.onDone = onDone;
    }

    @Override
    public void accept(T value, Throwable error) {
        try {
            if (error != null) {
                future.completeExceptionally(error);
            } else {
                future.complete(value);
            }
        } finally {
            onDone.run();
        }
    }

}
