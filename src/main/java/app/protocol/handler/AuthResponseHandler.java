package app.protocol.handler;

import app.net.session.AuthManager.AuthResult;
import app.net.session.impl.AuthManager;
import app.protocol.media.MessageProcessor;
import app.video.call.CallManager;

import java.util.HashMap;

/**
 * The media server's answer to RoomJoinRequest: the room is joined, and serviceTime is its clock.
 */
public class AuthResponseHandler implements MessageProcessor {
    public long serviceTime;

    @Override
    public void process(HashMap map) {
        serviceTime = (Long) map.get("serviceTime");
        ((AuthManager) CallManager.getInstance().getAuthManager()).handleAuthState(AuthResult.AuthSuccess, this);
    }
}
