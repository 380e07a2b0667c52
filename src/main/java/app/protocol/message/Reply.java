/*
 * Inbound message: type 1 answers a request by seq, type 2 is a notification chosen by code.
 */
package app.protocol.message;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

public class Reply {

    public Integer type = 1;
    public Integer seq = -1;
    public Integer code = 0;
    public Map<String,String> params = new HashMap<>();
    public ByteBuf data;
}
