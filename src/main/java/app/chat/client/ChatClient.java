/*
 * Connects to the chat server through Netty, authenticates, then sends request/reply calls tracked
 * by sequence number. connect must run first: it opens the channel, sends an AUTH packet and waits
 * for a 200 reply before calling authCallback. Each call method takes the next requestSeq value,
 * builds a POST packet whose URL query carries appid, appsecret and uid, and hands it to
 * sendRequest, which parks a TimeoutFuture in pendingRequests under that seq until the future
 * completes in any way. The typed methods then check the reply code.
 */
package app.chat.client;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Consumer;
import java9.util.function.Function;

import app.concurrent.Logger;
import app.concurrent.BackgroundTaskRunner;
import app.protocol.message.Packet;
import app.protocol.message.Reply;
import app.util.codec.CodecUtil;
import app.proto.ProtoMessages;

public class ChatClient {
    public Logger logger = BackgroundTaskRunner.createLogger(ChatClient.class);
    /**
     * Supplies appId, appSecret and uid to AUTH and every request URL; getUid throws
     * ClientException for a null uid, so each method fails before sending.
     */
    public SdkConfig config;
    /**
     * Set by connect once the TCP connection succeeds; sendRequest writes to it directly, so
     * connect must have completed before any request method is called.
     */
    public Channel channel;
    //AtomicInteger生成自增请求序号
    public AtomicInteger requestSeq = new AtomicInteger();
    /**
     * Must be assigned before connect, which invokes it only after a 200 AUTH reply.
     */
    public AuthCallback authCallback;
    /**
     * One entry per in-flight request keyed by seq; concurrent because entries are removed on
     * whichever thread completes the future, including the TimeoutFuture scheduler thread.
     */
    public Map<Integer, CompletableFuture<Reply>> pendingRequests = new ConcurrentHashMap<>();
    public static ChatClient instance;

    public ChatClient(SdkConfig config) {
        this.config = config;
    }

    /**
     * Synchronized so concurrent callers check and assign channel one at a time. Each call builds
     * its own event loop group; failures shut it down and rethrow, success keeps it until the
     * channel closes.
     */
    public synchronized void connect() throws Exception {
        final NioEventLoopGroup group = new NioEventLoopGroup(Runtime.getRuntime().availableProcessors());
        try {
            Bootstrap bootstrap = createBootstrap(group);
            //这里判断当前Netty连接是否为空,健入主流程
            if (channel != null && channel.isActive()) {
                // The group was already created above, so it is shut down here even though this
                // call opens no new connection.
                group.shutdownGracefully();
                return;
            }
            //启动客户端得到其中的ChannelFuture,提供了与I/O操作相关的方法
            ChannelFuture channelFuture = bootstrap.connect(System.getProperty("moonvideo.chat.host", "messaging.example"), Integer.getInteger("moonvideo.chat.port", 40200));
            // Blocks up to TIMEOUT, 30 000 ms; a refused or failed connect makes get throw, which
            // sends control to the catch block.
            channelFuture.get(SdkConfig.TIMEOUT, TimeUnit.MILLISECONDS);
            this.channel = channelFuture.channel();
            //监听器,当本次operation执行完毕,触发operationComplete()方法
            this.channel.closeFuture().addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) {
                    // After connect returns, only this listener refers to the group, so closing
                    // the channel is what releases its threads.
                    group.shutdownGracefully();
                }
            });

            // AUTH carries the credentials as kv entries, not a URL; its wait below ends by the
            // TimeoutFuture or by get's own TIMEOUT, whichever fires first.
            Packet packet = new Packet();
            packet.seq = requestSeq.incrementAndGet();
            packet.method = "AUTH";
            packet.kv.put("Appid", config.appId);
            packet.kv.put("Appsecret", config.appSecret);
            packet.kv.put("Uid", config.getUid());
            //发送鉴权请求
            Reply reply = sendRequest(packet, SdkConfig.TIMEOUT).get(SdkConfig.TIMEOUT, TimeUnit.MILLISECONDS);
            // 200 marks success. Any other code means the body holds an error text, decoded
            // with the platform default charset.
            if (200 != reply.code) {
                // readBytes advances the reader index, so the error body is consumed by this read.
                ByteBuf data = reply.data;
                byte[] bytes = new byte[data.readableBytes()];
                data.readBytes(bytes);
                String message = new String(bytes);
                throw new ClientException(message);
            }
            authCallback.onAuthenticated();
        } catch (Exception ex) {
            // Connect failures, timeouts, uid checks and non-200 AUTH replies all land here: the
            // group is shut down and the exception rethrown.
            group.shutdownGracefully();
            throw ex;
        }
    }

    //发送消息体的方法,为各渠道端提供了SDK发包接口
    public CompletableFuture<Reply> sendRequest(Packet packet, long timeout) {
        // The future is registered before the write, so a reply that arrives at once can already
        // find it under packet.seq.
        TimeoutFuture<Reply> future = new TimeoutFuture<>(timeout);
        pendingRequests.put(packet.seq, future);
        channel.writeAndFlush(packet);
        //移除指定的packet
        Runnable cleanOnDone = () -> pendingRequests.remove(packet.seq);
        CompletableFuture<Reply> result = new CompletableFuture<>();
        // FutureCompleter runs on the thread that completes the future, copies the outcome into
        // result, then removes the seq entry, so timed-out requests leave pendingRequests too.
        future.whenComplete(new FutureCompleter<Reply>(future, result, cleanOnDone));
        // Callers receive the TimeoutFuture itself, so a timeout reaches them as a
        // TimeoutException after timeout milliseconds.
        return future;
    }

    //创建房间
    public CompletableFuture<ProtoMessages.RoomMessage> createRoom() {
        // A 200 reply is parsed as RoomMessage. An unparsable body fails with a ClientException
        // that has no message; any other code fails with one carrying the URL.
        Packet packet = new Packet();
        packet.seq = requestSeq.incrementAndGet();
        packet.method = "POST";
        // URLEncoder.encode without a charset uses the platform default; a null uid throws here,
        // before anything is registered or sent.
        final String url = String.format("http://internal/video/api/createRoom?appid=%s&appsecret=%s&uid=%s", URLEncoder.encode(config.appId), URLEncoder.encode(config.appSecret), URLEncoder.encode(config.getUid()));
        packet.url = url;
        // An exception thrown inside apply completes the returned future exceptionally, wrapped in
        // a CompletionException.
        return sendRequest(packet, SdkConfig.TIMEOUT).thenApply(new Function<Reply, ProtoMessages.RoomMessage>() {
            @Override
            public ProtoMessages.RoomMessage apply(Reply reply) {
                if (200 == reply.code) {
                    try {
                        return ProtoMessages.RoomMessage.parseFrom(CodecUtil.readAll(reply.data));
                    } catch (Exception e) {
                        throw new ClientException();
                    }
                } else {
                    throw new ClientException(url);
                }
            }
        });
    }

    /**
     * Same flow as createRoom, but the body is a serialized RoomMessage with room id, media type,
     * invitees and extra params.
     */
    public CompletableFuture<ProtoMessages.RoomMessage> invite(String roomId, String mediaType, List<String> invitees, List<ProtoMessages.CallExtraParam> ext) {
        Packet packet = new Packet();
        packet.seq = requestSeq.incrementAndGet();
        packet.method = "POST";
        final String url = String.format("http://internal/video/api/invite?appid=%s&appsecret=%s&uid=%s", URLEncoder.encode(config.appId), URLEncoder.encode(config.appSecret), URLEncoder.encode(config.getUid()));
        packet.url = url;
        // Protobuf setters and addAll reject null, so a null roomId, mediaType or list element
        // throws here on the caller's thread before the request is sent.
        packet.buffer = Unpooled.wrappedBuffer(ProtoMessages.RoomMessage.newBuilder().setRoomId(roomId).addAllInvitees(invitees).setMediaType(mediaType).addAllExt(ext).build().toByteArray());
        return sendRequest(packet, SdkConfig.TIMEOUT).thenApply(new Function<Reply, ProtoMessages.RoomMessage>() {
            @Override
            public ProtoMessages.RoomMessage apply(Reply reply) {
                if (200 != reply.code) {
                    throw new ClientException(url);
                }
                try {
                    return ProtoMessages.RoomMessage.parseFrom(CodecUtil.readAll(reply.data));
                } catch (Exception e) {
                    throw new ClientException();
                }
            }
        });
    }

    /**
     * Sends roomId in both the query and the body. Only the code is checked; the reply body is
     * ignored.
     */
    public CompletableFuture<Void> answer(String roomId, List<ProtoMessages.CallExtraParam> ext) {
        Packet packet = new Packet();
        packet.seq = requestSeq.incrementAndGet();
        packet.method = "POST";
        final String url = String.format("http://internal/video/api/answer?appid=%s&appsecret=%s&uid=%s&roomId=%s",
                URLEncoder.encode(config.appId),
                URLEncoder.encode(config.appSecret),
                URLEncoder.encode(config.getUid()),
                URLEncoder.encode(roomId));
        packet.url = url;
        packet.buffer = Unpooled.wrappedBuffer(ProtoMessages.RoomMessage.newBuilder().setRoomId(roomId).addAllExt(ext).build().toByteArray());
        // thenAccept yields Void on a 200 reply; any other code becomes an exceptional completion
        // carrying the URL.
        return sendRequest(packet, SdkConfig.TIMEOUT).thenAccept(new Consumer<Reply>() {
            @Override
            public void accept(Reply reply) {
                if (200 != reply.code) {
                    throw new ClientException(url);
                }
            }
        });
    }

    /**
     * Same request shape as answer, sent to the hangUp endpoint: roomId in query and body with
     * ext, reply body ignored.
     */
    public CompletableFuture<Void> hangUp(String roomId, List<ProtoMessages.CallExtraParam> ext) {
        Packet packet = new Packet();
        packet.seq = requestSeq.incrementAndGet();
        packet.method = "POST";
        final String url = String.format("http://internal/video/api/hangUp?appid=%s&appsecret=%s&uid=%s&roomId=%s",
                URLEncoder.encode(config.appId),
                URLEncoder.encode(config.appSecret),
                URLEncoder.encode(config.getUid()),
                URLEncoder.encode(roomId));
        packet.url = url;
        packet.buffer = Unpooled.wrappedBuffer(ProtoMessages.RoomMessage.newBuilder().setRoomId(roomId).addAllExt(ext).build().toByteArray());
        return sendRequest(packet, SdkConfig.TIMEOUT).thenAccept(new Consumer<Reply>() {
            @Override
            public void accept(Reply reply) {
                if (200 != reply.code) {
                    throw new ClientException(url);
                }
            }
        });
    }

    /**
     * Like hangUp, but the body holds only the room id, with no extra params.
     */
    public CompletableFuture<Void> cancel(String roomId) {
        Packet packet = new Packet();
        packet.seq = requestSeq.incrementAndGet();
        packet.method = "POST";
        final String url = String.format("http://internal/video/api/cancel?appid=%s&appsecret=%s&uid=%s&roomId=%s",
                URLEncoder.encode(config.appId),
                URLEncoder.encode(config.appSecret),
                URLEncoder.encode(config.getUid()),
                URLEncoder.encode(roomId));
        packet.url = url;
        packet.buffer = Unpooled.wrappedBuffer(ProtoMessages.RoomMessage.newBuilder().setRoomId(roomId).build().toByteArray());
        return sendRequest(packet, SdkConfig.TIMEOUT).thenAccept(new Consumer<Reply>() {
            @Override
            public void accept(Reply reply) {
                if (200 != reply.code) {
                    throw new ClientException(url);
                }
            }
        });
    }

    /**
     * Same shape as cancel against the changeType endpoint.
     */
    public CompletableFuture<Void> changeType(String roomId) {
        Packet packet = new Packet();
        packet.seq = requestSeq.incrementAndGet();
        packet.method = "POST";
        final String url = String.format("http://internal/video/api/changeType?appid=%s&appsecret=%s&uid=%s&roomId=%s",
                URLEncoder.encode(config.appId),
                URLEncoder.encode(config.appSecret),
                URLEncoder.encode(config.getUid()),
                URLEncoder.encode(roomId));
        packet.url = url;
        packet.buffer = Unpooled.wrappedBuffer(ProtoMessages.RoomMessage.newBuilder().setRoomId(roomId).build().toByteArray());
        return sendRequest(packet, SdkConfig.TIMEOUT).thenAccept(new Consumer<Reply>() {
            @Override
            public void accept(Reply reply) {
                if (200 != reply.code) {
                    throw new ClientException(url);
                }
            }
        });
    }

    /**
     * Same shape as cancel against the heart endpoint.
     */
    public CompletableFuture<Void> heart(String roomId) {
        Packet packet = new Packet();
        packet.seq = requestSeq.incrementAndGet();
        packet.method = "POST";
        final String url = String.format("http://internal/video/api/heart?appid=%s&appsecret=%s&uid=%s&roomId=%s",
                URLEncoder.encode(config.appId),
                URLEncoder.encode(config.appSecret),
                URLEncoder.encode(config.getUid()),
                URLEncoder.encode(roomId));
        packet.url = url;
        packet.buffer = Unpooled.wrappedBuffer(ProtoMessages.RoomMessage.newBuilder().setRoomId(roomId).build().toByteArray());
        return sendRequest(packet, SdkConfig.TIMEOUT).thenAccept(new Consumer<Reply>() {
            @Override
            public void accept(Reply reply) {
                if (200 != reply.code) {
                    throw new ClientException(url);
                }
            }
        });
    }

    /**
     * Configures without connecting: each new channel gets a pipeline from a
     * ChatChannelInitializer bound to this client, and buffers come from the pooled allocator.
     */
    public final Bootstrap createBootstrap(final NioEventLoopGroup group) {
        Bootstrap b = new Bootstrap();
        b.group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_BACKLOG, 1024)
                .option(ChannelOption.SO_REUSEADDR, true)
                .option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
                .handler(new ChatChannelInitializer(this));
        return b;
    }

    /**
     * The base onAuthenticated throws a NullPointerException, which connect's catch rethrows, so
     * connect returns normally only when a subclass overrides it.
     */
    public static class AuthCallback {
        public void onAuthenticated() {
            throw null;
        }
    }
}
