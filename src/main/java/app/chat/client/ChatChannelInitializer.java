/*
 * Builds the pipeline of each new client connection: inbound bytes are decoded into TcpResponse
 * protobuf messages, outbound messages pass the frame encoder, and ClientHandler, given this
 * initializer and through it the client, sits last for decoded messages.
 */
package app.chat.client;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

import app.net.tcp.TcpMessages;
import wire.codec.ProtoFrameDecoder;
import wire.codec.ProtoFrameEncoder;

public class ChatChannelInitializer extends ChannelInitializer<SocketChannel> {
    public final ChatClient client;

    public ChatChannelInitializer(ChatClient client) {
        this.client = client;
    }

    @Override
    public void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();
        pipeline.addLast("tcpDecoder", new ProtoFrameDecoder<TcpMessages.TcpResponse>(TcpMessages.TcpResponse.getDefaultInstance()) {});
        pipeline.addLast("tcpEncoder", new ProtoFrameEncoder());
        pipeline.addLast("process", new ClientHandler(this));
    }
}
