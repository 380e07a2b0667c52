/*
 * Splits an inbound byte stream into frames and turns each into a Reply. A frame is a varint32
 * header length, a protobuf TcpResponse header of that length, then dataLen raw payload bytes.
 * decode emits nothing until the whole frame is buffered; otherwise it rewinds to the frame start
 * so the next call retries from there. The payload is copied into a new heap buffer owned by the
 * Reply.
 */
package wire.codec;

import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;

import app.net.tcp.TcpMessages;
import app.protocol.message.Reply;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

public abstract class ProtoFrameDecoder<T extends Message> extends ByteToMessageDecoder {
    public MessageLite prototype;

    public ProtoFrameDecoder(MessageLite prototype) {
        this.prototype = prototype;
    }

    public void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // readRawVarint32 marks again at this same index, so every reset below returns to the
        // frame start.
        in.markReaderIndex();
        int preIndex = in.readerIndex();
        int length = readRawVarint32(in);
        // No byte consumed means the buffer was empty or the varint was incomplete;
        // ByteToMessageDecoder calls decode again when more bytes arrive.
        if (preIndex == in.readerIndex()) {
            return;
        } else if (length < 0) {
            // Only reachable when the fifth varint byte sets the sign bit of the result.
            throw new CorruptedFrameException("negative length: " + length);
        } else {
            // E.g. a header length of 20 with only 12 bytes readable rewinds and waits.
            if (in.readableBytes() < length) {
                in.resetReaderIndex();
                return;
            } else {
                byte[] array = new byte[length];
                in.readBytes(array);
                // The cast requires the prototype to parse into TcpResponse; any other type throws
                // ClassCastException.
                TcpMessages.TcpResponse msg = (TcpMessages.TcpResponse) this.prototype.getParserForType().parseFrom(array);

                int len = msg.getDataLen();
                if (in.readableBytes() < len) {
                    // Rewinding here means the header is parsed again on the next attempt.
                    in.resetReaderIndex();
                    return;
                } else {
                    ByteBuf bb = ctx.alloc().heapBuffer(len);
                    // Copies as many bytes as bb has writable space, which is len for a new buffer
                    // of that capacity.
                    in.readBytes(bb);

                    Reply response = new Reply();
                    if (TcpMessages.RespType.Resp.equals(msg.getType())) {
                        response.type = 1;
                    } else if (TcpMessages.RespType.Push.equals(msg.getType())) {
                        response.type = 2;
                    } else {
                        // Released before throwing because no Reply takes ownership of it.
                        bb.release();
                        throw new UnsupportedOperationException();
                    }
                    response.seq = msg.getSeq();
                    response.code = msg.getCode();

                    for (TcpMessages.Kv kv : msg.getKvList()) {
                        String key = kv.getKey();
                        String val = kv.getVal();

                        response.params.put(key, val);
                    }
                    response.data = bb;
                    out.add(response);
                }
            }
        }
    }

    /**
     * Reads a varint32 length prefix. Returns 0 and rewinds the reader index
     * when the prefix is incomplete.
     */
    private static int readRawVarint32(ByteBuf in) {
        if (!in.isReadable()) {
            return 0;
        }
        in.markReaderIndex();
        byte tmp = in.readByte();
        // A non-negative first byte is the whole value, 0 to 127.
        if (tmp >= 0) {
            return tmp;
        }
        int result = tmp & 0x7f;
        if (!in.isReadable()) {
            in.resetReaderIndex();
            return 0;
        }
        if ((tmp = in.readByte()) >= 0) {
            // Each byte gives 7 bits, least significant first: bytes 0xAC 0x02 give 0x2C | 2 << 7
            // = 300.
            return result | tmp << 7;
        }
        result |= (tmp & 0x7f) << 7;
        if (!in.isReadable()) {
            in.resetReaderIndex();
            return 0;
        }
        if ((tmp = in.readByte()) >= 0) {
            return result | tmp << 14;
        }
        result |= (tmp & 0x7f) << 14;
        if (!in.isReadable()) {
            in.resetReaderIndex();
            return 0;
        }
        if ((tmp = in.readByte()) >= 0) {
            return result | tmp << 21;
        }
        result |= (tmp & 0x7f) << 21;
        if (!in.isReadable()) {
            in.resetReaderIndex();
            return 0;
        }
        tmp = in.readByte();
        // The fifth byte supplies bits 28 and up; a set high bit would mean a sixth byte, which
        // this reader rejects.
        result |= tmp << 28;
        if (tmp < 0) {
            throw new CorruptedFrameException("malformed varint.");
        }
        return result;
    }
}
