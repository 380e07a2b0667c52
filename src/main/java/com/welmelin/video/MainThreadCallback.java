/*
 * Wraps a caller's callback so that each success or error is queued onto the UI thread executor
 * instead of running on the thread that reports it. The report returns without waiting for
 * delivery.
 */
package com.welmelin.video;

import tasks.Task;

import com.welmelin.video.callback.ITCallBack;

/**
 * 将回调转到main-thread中执行
 */
public class MainThreadCallback implements ITCallBack {
    public final ITCallBack callback;

    public MainThreadCallback(MoonVideoSDK moonVideoSDK, ITCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        Task.call(new SuccessDispatch(this), Task.UI_THREAD_EXECUTOR, null);
    }

    @Override
    public void onError(int code, String msg) {
        Task.call(new ErrorDispatch(this, code, msg), Task.UI_THREAD_EXECUTOR, null);
    }
}
