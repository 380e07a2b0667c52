/*
 * Writes each outgoing Packet as one frame: a varint32 length, a protobuf TcpRequest header
 * carrying seq, method, url, the key/value pairs and dataLen, then the payload bytes. This is the
 * layout ProtoFrameDecoder reads, with the request header type in place of the response one.
 */
package wire.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import app.net.tcp.TcpMessages;
import app.protocol.message.Packet;

import java.util.Map;

public class ProtoFrameEncoder extends MessageToByteEncoder<Packet> {
    @Override
    public void encode(ChannelHandlerContext channelHandlerContext, Packet msg, ByteBuf byteBuf) {
        TcpMessages.TcpRequest.Builder tcpBuilder = TcpMessages.TcpRequest.newBuilder();
        tcpBuilder.setSeq(msg.seq);
        tcpBuilder.setMethod(msg.method);
        // Protobuf string setters reject null, so url is set only when present.
        if (msg.url != null) {
            tcpBuilder.setUrl(msg.url);
        }
        for (Map.Entry<String, String> entry : msg.kv.entrySet()) {
            String value = entry.getValue();
            // A null value leaves val unset and sends only the key.
            if (value == null) {
                tcpBuilder.addKv(TcpMessages.Kv.newBuilder().setKey(entry.getKey()).build());
            } else {
                tcpBuilder.addKv(TcpMessages.Kv.newBuilder().setKey(entry.getKey()).setVal(value).build());
            }
        }

        if (msg.buffer != null) {
            // dataLen counts the bytes written below: the readable ones.
            tcpBuilder.setDataLen(msg.buffer.readableBytes());
        } else {
            tcpBuilder.setDataLen(0);
        }
        byte[] header = tcpBuilder.build().toByteArray();
        byte[] data;
        if (msg.buffer == null) {
            data = new byte[0];
        } else {
            data = new byte[msg.buffer.readableBytes()];
            // Advances the packet buffer's reader index, so its readable bytes are consumed.
            msg.buffer.readBytes(data);
        }

        int varLen = computeRawVarint32Size(header.length);

        // Reserves room for the whole frame at once.
        byteBuf.ensureWritable(varLen + header.length + data.length);

        int value = header.length;

        // Low 7 bits first, high bit set on every byte but the last: 300 is written as 0xAC 0x02.
        while ((value & ~0x7F) != 0) {
            byteBuf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        byteBuf.writeByte(value);
        byteBuf.writeBytes(header);
        byteBuf.writeBytes(data);
    }

    /**
     * Number of bytes needed to write the value as a varint32.
     */
    private static int computeRawVarint32Size(int value) {
        // Each extra byte holds 7 more bits: up to 7, 14, 21 and 28 bits need 1 to 4 bytes;
        // anything larger, negatives included, needs 5.
        if ((value & ~0x7f) == 0) {
            return 1;
        }
        if ((value & ~0x3fff) == 0) {
            return 2;
        }
        if ((value & ~0x1fffff) == 0) {
            return 3;
        }
        if ((value & 0xf0000000) == 0) {
            return 4;
        }
        return 5;
    }
}
