/*
 * A Callable that delivers a stored error code and message to the callback wrapped inside a
 * MainThreadCallback.
 */
package com.welmelin.video;

import java.util.concurrent.Callable;

public class ErrorDispatch implements Callable<Void> {
    public final MainThreadCallback mainCallback;
    public final int code;
    public final String msg;

    public ErrorDispatch(MainThreadCallback mainCallback, int code, String msg) {
        this.mainCallback = mainCallback;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public Void call() throws Exception {
        // The call goes to the inner callback, not to mainCallback itself, so the error is not
        // scheduled a second time.
        mainCallback.callback.onError(code, msg);
        return null;
    }
}
