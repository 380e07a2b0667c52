// Stand-in for the chat server: the SDK's signalling link (AUTH, HEART, room API posts and
// pushes) served locally, so the client can be run and tested without the real servers.
package standin;

import app.net.tcp.TcpMessages;
import app.proto.ProtoMessages.CallExtraParam;
import app.proto.ProtoMessages.RoomMessage;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.codec.ReplayingDecoder;
import io.netty.util.AttributeKey;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ChatServer {
    static final AttributeKey<String> UID = AttributeKey.valueOf("standin.chat.uid");
    static final int MAX_FRAME = 16 * 1024 * 1024;
    static final int CALL = 1, ROOM_UPDATE = 2, HANG_UP = 3, CANCEL = 4, CHANGE_TYPE = 5;

    /** One client frame: the TcpRequest header and its dataLen body bytes. */
    static class Request {
        TcpMessages.TcpRequest head;
        byte[] body;
    }

    /** One server frame: a Resp (answer to seq) or a Push, with its code and body. */
    static class Response {
        final boolean push;
        final int seq, code;
        final byte[] body;

        Response(boolean push, int seq, int code, byte[] body) {
            this.push = push;
            this.seq = seq;
            this.code = code;
            this.body = body;
        }
    }

    final String appId, appSecret, roomHost;
    final Map<String, Channel> online = new HashMap<>();
    /** Room id -> member uids. */
    final Map<String, Set<String>> rooms = new HashMap<>();

    ChatServer(String appId, String appSecret, String roomHost) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.roomHost = roomHost;
    }

    Channel bind(EventLoopGroup boss, EventLoopGroup workers, String host, int port) throws InterruptedException {
        return new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new RequestDecoder(), new ResponseEncoder(), new Handler());
                    }
                }).bind(host, port).sync().channel();
    }

    class Handler extends SimpleChannelInboundHandler<Request> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Request req) {
            handle(ctx.channel(), req);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            synchronized (ChatServer.this) {
                offline(ctx.channel().attr(UID).get(), ctx.channel());
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    public synchronized boolean isOnline(String uid) {
        return online.containsKey(uid);
    }

    /** Closes uid's current connection from the server side; false if uid is not logged in. */
    public synchronized boolean dropUser(String uid) {
        Channel ch = online.get(uid);
        if (ch == null) {
            return false;
        }
        offline(uid, ch);
        ch.close();
        return true;
    }

    synchronized void handle(Channel ch, Request req) {
        TcpMessages.TcpRequest h = req.head;
        String uid = ch.attr(UID).get();
        if ("HEART".equals(h.getMethod())) {
            return;
        } else if ("AUTH".equals(h.getMethod())) {
            auth(ch, h);
        } else if (uid == null) {
            answer(ch, h.getSeq(), 401, text("not authenticated"));
        } else if (!"POST".equals(h.getMethod())) {
            answer(ch, h.getSeq(), 400, text("unknown method " + h.getMethod()));
        } else {
            try {
                post(ch, uid, h.getSeq(), h.getUrl(), req.body);
            } catch (Exception e) {
                answer(ch, h.getSeq(), 400, text("bad request: " + e));
            }
        }
    }

    void auth(Channel ch, TcpMessages.TcpRequest h) {
        Map<String, String> kv = new HashMap<>();
        for (TcpMessages.Kv p : h.getKvList()) {
            kv.put(p.getKey(), p.getVal());
        }
        String uid = kv.get("Uid");
        if (!appId.equals(kv.get("Appid")) || !appSecret.equals(kv.get("Appsecret"))) {
            answer(ch, h.getSeq(), 401, text("invalid appid or appsecret"));
        } else if (uid == null || uid.isEmpty()) {
            answer(ch, h.getSeq(), 400, text("missing uid"));
        } else {
            String old = ch.attr(UID).getAndSet(uid);
            if (old != null && !old.equals(uid)) {
                offline(old, ch);
            }
            online.put(uid, ch);
            answer(ch, h.getSeq(), 200, new byte[0]);
        }
    }

    void post(Channel ch, String uid, int seq, String url, byte[] body) throws Exception {
        URI uri = URI.create(url);
        String action = uri.getPath().startsWith("/video/api/") ? uri.getPath().substring(11) : "";
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        if (!appId.equals(q.get("appid")) || !appSecret.equals(q.get("appsecret"))) {
            answer(ch, seq, 401, text("invalid appid or appsecret"));
            return;
        }
        RoomMessage msg = RoomMessage.parseFrom(body);
        if ("createRoom".equals(action)) {
            String id = UUID.randomUUID().toString();
            rooms.put(id, new LinkedHashSet<>(List.of(uid)));
            answer(ch, seq, 200, roomMessage(id).build().toByteArray());
            return;
        }
        String id = q.containsKey("roomId") ? q.get("roomId") : msg.getRoomId();
        Set<String> members = rooms.get(id);
        if (members == null) {
            answer(ch, seq, 404, text("no such room"));
            return;
        }
        byte[] reply = new byte[0];
        switch (action) {
            case "invite":
                RoomMessage.Builder result = roomMessage(id);
                for (String who : msg.getInviteesList()) {
                    Channel target = online.get(who);
                    if (target == null) {
                        result.addKv(param(who, "8"));
                    } else if (busyElsewhere(who, id)) {
                        result.addKv(param(who, "7"));
                    } else {
                        members.add(who);
                        result.addUids(who);
                        push(target, CALL, roomMessage(id).addAllKv(msg.getExtList()).addKv(param("Uid", uid)).build());
                    }
                }
                reply = result.build().toByteArray();
                break;
            case "answer":
                pushOthers(members, uid, ROOM_UPDATE, roomMessage(id).build());
                break;
            case "hangUp":
                pushOthers(members, uid, HANG_UP, RoomMessage.newBuilder().setRoomId(id).addAllKv(msg.getExtList()).build());
                rooms.remove(id);
                break;
            case "cancel":
                pushOthers(members, uid, CANCEL, RoomMessage.newBuilder().setRoomId(id).build());
                rooms.remove(id);
                break;
            case "changeType":
                pushOthers(members, uid, CHANGE_TYPE, RoomMessage.newBuilder().setRoomId(id).build());
                break;
            case "heart":
                break;
            default:
                answer(ch, seq, 404, text("unknown api " + action));
                return;
        }
        answer(ch, seq, 200, reply);
    }

    /** Takes uid offline if ch is still its current connection; its rooms end with a push 3. */
    void offline(String uid, Channel ch) {
        if (uid == null || online.get(uid) != ch) {
            return;
        }
        online.remove(uid);
        for (String id : new ArrayList<>(rooms.keySet())) {
            if (rooms.get(id).contains(uid)) {
                pushOthers(rooms.remove(id), uid, HANG_UP, RoomMessage.newBuilder().setRoomId(id).build());
            }
        }
    }

    /** A call is under way when uid shares another room with someone else. */
    boolean busyElsewhere(String uid, String exceptId) {
        for (Map.Entry<String, Set<String>> room : rooms.entrySet()) {
            if (!room.getKey().equals(exceptId) && room.getValue().size() > 1 && room.getValue().contains(uid)) {
                return true;
            }
        }
        return false;
    }

    RoomMessage.Builder roomMessage(String id) {
        return RoomMessage.newBuilder().setRoomId(id).setRoomHost(roomHost);
    }

    void pushOthers(Set<String> members, String uid, int code, RoomMessage msg) {
        for (String member : members) {
            Channel target = online.get(member);
            if (!member.equals(uid) && target != null) {
                push(target, code, msg);
            }
        }
    }

    static void push(Channel ch, int code, RoomMessage msg) {
        ch.writeAndFlush(new Response(true, 0, code, msg.toByteArray()));
    }

    static void answer(Channel ch, int seq, int code, byte[] body) {
        ch.writeAndFlush(new Response(false, seq, code, body));
    }

    static CallExtraParam param(String key, String val) {
        return CallExtraParam.newBuilder().setKey(key).setVal(val).build();
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** varint32 length, TcpRequest of that length, then dataLen body bytes (replayed until all arrived). */
    static class RequestDecoder extends ReplayingDecoder<Void> {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
            int len = 0;
            for (int shift = 0; ; shift += 7) {
                byte b = in.readByte();
                len |= (b & 0x7f) << shift;
                if (b >= 0) {
                    break;
                } else if (shift == 28) {
                    throw new CorruptedFrameException("malformed varint");
                }
            }
            Request req = new Request();
            req.head = TcpMessages.TcpRequest.parseFrom(ByteBufUtil.getBytes(in.readSlice(checkLength(len))));
            req.body = ByteBufUtil.getBytes(in.readSlice(checkLength(req.head.getDataLen())));
            out.add(req);
        }

        static int checkLength(int len) {
            if (len < 0 || len > MAX_FRAME) {
                throw new CorruptedFrameException("bad length " + len);
            }
            return len;
        }
    }

    /** varint32 length, TcpResponse of that length, then the body. */
    static class ResponseEncoder extends MessageToByteEncoder<Response> {
        static final Descriptors.Descriptor TYPE = TcpMessages.TcpResponse.getDescriptor();

        @Override
        protected void encode(ChannelHandlerContext ctx, Response r, ByteBuf out) throws Exception {
            Descriptors.FieldDescriptor type = TYPE.findFieldByName("type");
            DynamicMessage head = DynamicMessage.newBuilder(TYPE)
                    .setField(type, type.getEnumType().findValueByNumber(r.push ? TcpMessages.RespType.Push_VALUE : TcpMessages.RespType.Resp_VALUE))
                    .setField(TYPE.findFieldByName("seq"), r.seq)
                    .setField(TYPE.findFieldByName("code"), r.code)
                    .setField(TYPE.findFieldByName("dataLen"), r.body.length)
                    .build();
            head.writeDelimitedTo(new ByteBufOutputStream(out));
            out.writeBytes(r.body);
        }
    }
}
