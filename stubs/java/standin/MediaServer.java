// Stand-in for the media server: joins connections to rooms and relays their audio/video packets
// to the other connections of the same room, served locally for the SDK's tests.
package standin;

import app.protocol.Packet;
import app.protocol.PacketDecoder;
import app.protocol.PacketEncoder;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.AttributeKey;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MediaServer {
    static final AttributeKey<String> ROOM = AttributeKey.valueOf("standin.media.room");
    static final int JOIN = 1, AUDIO = 2, AUDIO_VIDEO = 4;

    final Map<String, Set<Channel>> rooms = new HashMap<>();

    Channel bind(EventLoopGroup boss, EventLoopGroup workers, String host, int port) throws InterruptedException {
        return new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new PacketDecoder(100 * 1024), new PacketEncoder(), new Handler());
                    }
                }).bind(host, port).sync().channel();
    }

    class Handler extends SimpleChannelInboundHandler<Packet> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Packet packet) {
            handle(ctx.channel(), packet);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            leave(ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    synchronized void handle(Channel ch, Packet packet) {
        if (packet.getType() == JOIN) {
            Object roomId = packet.map.get("roomId");
            if (roomId == null) {
                return;
            }
            leave(ch);
            ch.attr(ROOM).set(roomId.toString());
            rooms.computeIfAbsent(roomId.toString(), k -> new LinkedHashSet<>()).add(ch);
            Packet joined = new Packet(JOIN);
            joined.map.put("serviceTime", System.currentTimeMillis());
            ch.writeAndFlush(joined);
        } else if (packet.getType() == AUDIO || packet.getType() == AUDIO_VIDEO) {
            Set<Channel> members = rooms.get(ch.attr(ROOM).get());
            if (members != null) {
                for (Channel other : members) {
                    if (other != ch) {
                        other.writeAndFlush(packet);
                    }
                }
            }
        }
    }

    synchronized void leave(Channel ch) {
        String roomId = ch.attr(ROOM).getAndSet(null);
        Set<Channel> members = roomId == null ? null : rooms.get(roomId);
        if (members != null) {
            members.remove(ch);
            if (members.isEmpty()) {
                rooms.remove(roomId);
            }
        }
    }
}
