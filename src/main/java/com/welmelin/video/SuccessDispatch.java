/*
 * A Callable that delivers a success to the callback wrapped inside a MainThreadCallback when run
 * on the UI executor.
 */
package com.welmelin.video;

import java.util.concurrent.Callable;

public class SuccessDispatch implements Callable<Void> {
    public final MainThreadCallback mainCallback;

    public SuccessDispatch(MainThreadCallback mainCallback) {
        this.mainCallback = mainCallback;
    }

    @Override
    public Void call() throws Exception {
        mainCallback.callback.onSuccess();
        return null;
    }
}
