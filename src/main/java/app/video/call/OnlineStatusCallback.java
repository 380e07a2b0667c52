/*
 * OkHttp callback that turns an online-status reply into a boolean for the listener. It gives true
 * only when the JSON body's code field is 200, and false on a network failure, any other code,
 * unparseable JSON or a missing code field.
 */
package app.video.call;

import com.welmelin.video.MoonVideoSDK;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineStatusCallback implements Callback {
    public final MoonVideoSDK.UserOnlineListener listener;

    public OnlineStatusCallback(AppConfig appConfig, MoonVideoSDK.UserOnlineListener userOnlineListener) {
        this.listener = userOnlineListener;
    }

    public void onFailure(Call call, IOException e) {
        this.listener.userOnline(false);
    }

    public void onResponse(Call call, Response response) throws IOException {
        // Reads the whole body as a string; an IOException while reading propagates to OkHttp and
        // the listener is not called.
        String json = response.body().string();
        try {
            JSONObject body = new JSONObject(json);
            int code = body.getInt("code");
            if (code == 200) {
                this.listener.userOnline(true);
            } else {
                this.listener.userOnline(false);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            this.listener.userOnline(false);
        }
    }
}
