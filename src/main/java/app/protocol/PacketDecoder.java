/*
 * Cuts the incoming stream at each four-byte length prefix and rebuilds a Packet from the type
 * byte, the field count and the tagged fields that PacketEncoder writes.
 */
package app.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Reads the frames that PacketEncoder writes; a frame longer than maxFrame bytes fails.
 */
public class PacketDecoder extends LengthFieldBasedFrameDecoder {

    public PacketDecoder(int maxFrame) {
        // The 4-byte length is stripped, so a field-less packet, 7 bytes on the wire, arrives here
        // as 3 bytes: the type and the count.
        super(maxFrame, 0, 4, 0, 4);
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        ByteBuf frame = (ByteBuf) super.decode(ctx, in);
        // Null until the whole frame has arrived.
        if (frame == null) {
            return null;
        }
        try {
            int type = frame.readUnsignedByte();
            int count = frame.readUnsignedShort();
            HashMap<String, Object> map = new HashMap<>();
            for (int i = 0; i < count; i++) {
                String key = frame.readCharSequence(frame.readUnsignedShort(), StandardCharsets.UTF_8).toString();
                byte tag = frame.readByte();
                if (tag == 'I') {
                    map.put(key, frame.readInt());
                } else if (tag == 'L') {
                    map.put(key, frame.readLong());
                } else if (tag == 'S' || tag == 'B') {
                    byte[] bytes = new byte[frame.readInt()];
                    frame.readBytes(bytes);
                    // 'S' and 'B' share one layout; only 'B' keeps the raw bytes.
                    map.put(key, tag == 'B' ? bytes : new String(bytes, StandardCharsets.UTF_8));
                } else {
                    throw new CorruptedFrameException("unknown field tag " + tag);
                }
            }
            return new Packet(type, map);
        } finally {
            // The frame from super.decode is owned here and released whether or not parsing fails.
            frame.release();
        }
    }
}
