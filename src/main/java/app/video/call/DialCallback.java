/*
 * Continues a dial once DialTask's request succeeds. It builds an invite for the single peer that
 * carries the room host and id, the platform, an optional nickname and the voice or video type,
 * and it blocks on the chat client's reply. It then reports busy, offline or a generic failure,
 * cancels the invite if the state has moved on, or moves to PHONE_CALL and reports success. On
 * success it also arms a 60-second timeout and starts a 20-second heartbeat. A request error only
 * resets the state to PHONE_IDLE and reports -1.
 */
package app.video.call;

import android.text.TextUtils;

import app.callback.ResultCallback;
import app.proto.ProtoMessages;

import com.welmelin.video.PhoneStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class DialCallback implements ResultCallback {
    public final DialTask dialTask;

    public DialCallback(DialTask task) {
        this.dialTask = task;
    }

    @Override
    public void onError(Object response) {

        dialTask.client.state = PhoneStatus.PHONE_IDLE;
        dialTask.callback.onError(-1, "拨打失败");
    }

    @Override
    public void onResult(Object response) {
        // PHONE_AUDIO is sent as voice and every other value as video; the nickname is added only
        // when it is non-empty.
        List<String> uids = new ArrayList<>();
        uids.add(dialTask.peerId);
        // Set before the state check, so it changes even when the dial is abandoned below.
        dialTask.client.toUid = dialTask.peerId;
        List<ProtoMessages.CallExtraParam> extras = new ArrayList<>();
        // Host and id come from the room that DialTask created.
        extras.add(ProtoMessages.CallExtraParam.newBuilder().setKey("servers").setVal(dialTask.client.room.getRoomHost()).build());
        extras.add(ProtoMessages.CallExtraParam.newBuilder().setKey("roomId").setVal(dialTask.client.room.getRoomId()).build());
        extras.add(ProtoMessages.CallExtraParam.newBuilder().setKey("plat").setVal("smart").build());
        if (!TextUtils.isEmpty(dialTask.nickName)) {
            extras.add(ProtoMessages.CallExtraParam.newBuilder().setKey("nick").setVal(dialTask.nickName).build());
        }
        if (dialTask.callType == PhoneStatus.PHONE_AUDIO) {
            extras.add(ProtoMessages.CallExtraParam.newBuilder().setKey("chattype").setVal("voice").build());
        } else {
            extras.add(ProtoMessages.CallExtraParam.newBuilder().setKey("chattype").setVal("video").build());
        }

        try {
            // Continues only while state is still PHONE_CALL_BEFORE; otherwise it returns without any callback.
            if(dialTask.client.state!= PhoneStatus.PHONE_CALL_BEFORE){
                return;
            }
            // Blocks this thread on the invite future; the reply replaces client.room, so the
            // later calls use the returned room.
            dialTask.client.room = dialTask.client.chatClient.invite(dialTask.client.room.getRoomId(), dialTask.client.room.getRoomHost(), uids, extras).get();
            //invite uid 不在线返回的失败
            if (dialTask.client.room.getUidsList().size() == 0) {
                // An empty uid list means nobody was invited. The peer's entry in the key/value
                // list decides the outcome: 7 and 8 each get their own error, and any other value
                // hangs up the room with an empty list and reports -1.
                dialTask.client.state = PhoneStatus.PHONE_IDLE;
                boolean isFailed = false;
                for (ProtoMessages.CallExtraParam param : dialTask.client.room.getKvList()) {
                    if (param.getKey().equals(dialTask.peerId)) {
                        // A value that is not numeric makes parseInt throw, and the outer catch
                        // reports -1.
                        if (Integer.parseInt(param.getVal()) == 7) {
                            dialTask.callback.onError(7, "对方正忙");
                            isFailed = true;
                            break;
                        } else if (Integer.parseInt(param.getVal()) == 8) {
                            dialTask.callback.onError(8, "对方不在线");
                            isFailed = true;
                            break;
                        }
                    }
                }
                if (!isFailed) {
                    dialTask.client.chatClient.hangUp(dialTask.client.room.getRoomId(), new ArrayList<>());
                    dialTask.callback.onError(-1, "拨打失败");
                }
                return;
            }

            //发送邀请成功后，改变状态，等待对端接听
            if (dialTask.client.state != PhoneStatus.PHONE_CALL_BEFORE) {
                // Reached when the state moved on while invite was blocking. The peer already has
                // the invite, so it is cancelled, errors are ignored and no callback fires.
                try {
                    dialTask.client.chatClient.cancel(dialTask.client.room.getRoomId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            dialTask.client.state = PhoneStatus.PHONE_CALL;
            dialTask.callback.onSuccess();

            // The timeout task runs after 60000 ms unless it is removed from the handler before
            // then.
            dialTask.client.handler.postDelayed(dialTask.client.timeoutTask, 60000);
            // Start the heart beat
            if (dialTask.client.keepAliveTimer == null) {
                // Created once per AppConfig; the first heartbeat goes out 20 s after success and
                // then one every 20 s.
                dialTask.client.keepAliveTimer = new Timer();
                dialTask.client.keepAliveTimer.schedule(new HeartbeatTask(dialTask.client), 20000, 20000);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failed invite future, resets the state and reports -1,
            // but does not clear the call.
            dialTask.client.state = PhoneStatus.PHONE_IDLE;
            dialTask.callback.onError(-1, "拨打失败");
        }
    }
}
