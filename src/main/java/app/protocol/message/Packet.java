/*
 * Outbound request message: sequence number, method name, url, string key-value map and payload
 * buffer.
 */
package app.protocol.message;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

public class Packet {

    public Integer seq;
    public String method;
    public String url;
    public Map<String,String> kv = new HashMap<>();
    public ByteBuf buffer;

}
