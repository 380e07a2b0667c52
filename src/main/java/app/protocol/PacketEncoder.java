package app.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Frame: int32 length of what follows, the type byte, the field count (int16), then each field as
 * its key (int16 length + UTF-8), a tag and the value: 'I' int32, 'L' int64, 'S' int32 length +
 * UTF-8, 'B' int32 length + bytes.
 */
public class PacketEncoder extends MessageToByteEncoder<Packet> {
    @Override
    public void encode(ChannelHandlerContext ctx, Packet packet, ByteBuf out) {
        int start = out.writerIndex();
        out.writeInt(0);
        out.writeByte(packet.getType());
        out.writeShort(packet.map.size());
        for (Map.Entry<String, Object> field : packet.map.entrySet()) {
            byte[] key = field.getKey().getBytes(StandardCharsets.UTF_8);
            out.writeShort(key.length);
            out.writeBytes(key);
            Object value = field.getValue();
            if (value instanceof Integer) {
                out.writeByte('I');
                out.writeInt((Integer) value);
            } else if (value instanceof Long) {
                out.writeByte('L');
                out.writeLong((Long) value);
            } else {
                byte[] bytes = value instanceof byte[] ? (byte[]) value
                        : String.valueOf(value).getBytes(StandardCharsets.UTF_8);
                out.writeByte(value instanceof byte[] ? 'B' : 'S');
                out.writeInt(bytes.length);
                out.writeBytes(bytes);
            }
        }
        out.setInt(start, out.writerIndex() - start - 4);
    }
}
