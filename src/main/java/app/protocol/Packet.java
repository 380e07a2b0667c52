package app.protocol;

import java.util.HashMap;

/**
 * One message of the media link: its type (1 room join and its answer, 2 audio, 4 audio with
 * video) and its named fields, which PacketEncoder writes and PacketDecoder reads back.
 */
public class Packet {
    public final int type;
    public final HashMap<String, Object> map;

    public Packet(int type) {
        this(type, new HashMap<String, Object>());
    }

    public Packet(int type, HashMap<String, Object> map) {
        this.type = type;
        this.map = map;
    }

    public int getType() {
        return type;
    }
}
