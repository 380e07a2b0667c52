package app.protocol.request;

import app.protocol.Packet;

/**
 * Joins the room on the media server; the server answers with a packet of the same type that
 * carries its clock (serviceTime).
 */
public class RoomJoinRequest extends Packet {
    public RoomJoinRequest(String uid, String roomId) {
        super(1);
        map.put("uid", uid);
        map.put("roomId", roomId);
    }
}
