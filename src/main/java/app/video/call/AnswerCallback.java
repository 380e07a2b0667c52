/*
 * Completion callback for answering a call. On error it puts the shared AppConfig back to
 * PHONE_IDLE, clears the call and passes the error code on; on success it hands off to
 * AppConfig.accept with true.
 */
package app.video.call;

import app.callback.ResultCallback;

import com.welmelin.video.PhoneStatus;
import com.welmelin.video.callback.ITCallBack;

public class AnswerCallback implements ResultCallback {
    public final ITCallBack callback;
    public final AppConfig client;

    public AnswerCallback(AppConfig appConfig, ITCallBack callBack) {
        this.client = appConfig;
        this.callback = callBack;
    }

    @Override
    public void onError(Object response) {
        client.state = PhoneStatus.PHONE_IDLE;
        client.clearCall();
        // The response is cast to Integer, so an error response must carry an Integer code or this
        // line throws ClassCastException.
        callback.onError((Integer) response, "接听失败");

    }

    @Override
    public void onResult(Object response) {

        AppConfig.accept(client, callback, true);
    }
}
