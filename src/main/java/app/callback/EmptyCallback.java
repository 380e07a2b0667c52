/*
 * ITCallBack whose onSuccess and onError both ignore the call and its arguments.
 */
package app.callback;

import com.welmelin.video.callback.ITCallBack;

public class EmptyCallback implements ITCallBack {
    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(int code, String message) {

    }
}
