/*
 * Callable that starts an outgoing call. It creates a room on the chat client and waits for it,
 * then wraps the room's id, host and key/value list in a VideoMessageBody. It sends a request to
 * that body's host and port, and DialCallback continues the dial from there. It returns null.
 */
package app.video.call;

import com.welmelin.video.PhoneStatus;
import com.welmelin.video.callback.ITCallBack;

import java.util.concurrent.Callable;

import wire.codec.VideoMessageBody;

public class DialTask implements Callable {
    public final String peerId;
    public final String nickName;
    public final int callType;
    public final ITCallBack callback;
    public final AppConfig client;

    public DialTask(AppConfig appConfig, String peerId, String nickName, int callType, ITCallBack callBack) {
        this.client = appConfig;
        this.peerId = peerId;
        this.nickName = nickName;
        this.callType = callType;
        this.callback = callBack;
    }

    @Override
    public Object call() {
        try {
            client.room = client.chatClient.createRoom().get();
            client.body = new VideoMessageBody(client.room.getRoomId(), client.room.getRoomHost(), client.room.getKvList());
            // client.userId is the value ConnectTask stores after a successful connect, so that
            // connect must have run first.
            client.requestSender.sendRequest(client.body.getHost(),
                    client.body.getPort(),
                    client.userId,
                    client.room.getRoomId(),
                    new DialCallback(this));
        } catch (Exception e) {
            // Any failure resets state to PHONE_IDLE, reports -1 and cleans up the client.
            e.printStackTrace();
            client.state = PhoneStatus.PHONE_IDLE;
            callback.onError(-1, "拨打失败");
            client.clearCall();
        }
        return null;
    }

}
