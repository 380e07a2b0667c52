/*
 * Callback contract that reports either success or failure with an error code and a message.
 */
package com.welmelin.video.callback;

public interface ITCallBack {
    void onSuccess();
    void onError(int errorCode, String msg);
}
