package app.protocol.message;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

/**
 * Outgoing request; seq comes from the client's shared request counter.
 */
public class Packet {

    public Integer seq;
    public String cmd;
    public String text;
    public Map<String,String> extras = new HashMap<>();
    public ByteBuf buffer;

}
