package com.welmelin.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.chat.client.ChatClient;
import app.chat.client.SdkConfig;
import app.client.video.VideoClient;
import app.client.video.VideoClientListener;
import app.protocol.Packet;
import app.protocol.request.RoomJoinRequest;
import app.proto.ProtoMessages;
import app.protocol.message.Reply;
import app.util.codec.CodecUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.welmelin.video.callback.ITCallBack;
import com.welmelin.video.callback.PhoneStatusListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;

import standin.StandIns;

/**
 * What the tests share: the stand-in servers (one set a JVM), a host Activity whose SDK is logged
 * in, a peer that is a bare ChatClient, and waiting while the main looper runs.
 */
final class TestHost {
    static final String APP_ID = "app";
    static final String SECRET = "secret";
    private static StandIns servers;

    static synchronized StandIns servers() throws Exception {
        if (servers == null) {
            servers = StandIns.start(APP_ID, SECRET, 0, 0, 0);
            System.setProperty("moonvideo.chat.host", "127.0.0.1");
            System.setProperty("moonvideo.chat.port", String.valueOf(servers.getChatPort()));
            System.setProperty("moonvideo.search.host", "127.0.0.1:" + servers.getHttpPort());
        }
        return servers;
    }

    /** Listens to the chat link, and notes whether it heard on the main thread. */
    static class Link implements MoonVideoSDK.ChatSDKListener {
        volatile int connects;
        volatile int disconnects;
        volatile boolean offMain;

        @Override
        public void connect() {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            connects++;
        }

        @Override
        public void disConnect() {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            disconnects++;
        }
    }

    /** Hears the call's progress as "status/action/uid" lines and its seconds. */
    static class Calls implements PhoneStatusListener {
        final List<String> heard = new CopyOnWriteArrayList<>();
        volatile int seconds = -1;

        @Override
        public void PhoneStatusChanged(int status, int action, String uid) {
            heard.add(status + "/" + action + "/" + uid);
        }

        @Override
        public void phoneTypeChage() {
        }

        @Override
        public void settime(int time) {
            seconds = time;
        }
    }

    /** What a call's callback was told: "ok" or "error N". */
    static class Result implements ITCallBack {
        volatile String told;

        @Override
        public void onSuccess() {
            told = "ok";
        }

        @Override
        public void onError(int code, String msg) {
            told = "error " + code;
        }
    }

    /** The microphone gives these samples over and over, 160 each 20 ms, as a real one would. */
    static void microphone(short[] pcm) {
        int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, at[0] = (at[0] + 1) % pcm.length) {
                    data[offset + i] = pcm[at[0]];
                }
                return size;
            }
        });
    }

    static MoonVideoSDK start(String secret) throws Exception {
        servers();
        microphone(new short[160]);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoonVideoSDK sdk = MoonVideoSDK.getInstance(activity);
        sdk.init(APP_ID, secret);
        return sdk;
    }

    static MoonVideoSDK login(String uid, Link link) throws Exception {
        MoonVideoSDK sdk = start(SECRET);
        sdk.setChatSDKListener(link);
        sdk.loginChatSDK(uid);
        await(() -> sdk.isLogin() && link.connects > 0);
        return sdk;
    }

    /** Runs the main looper until the condition holds, 15 s at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A second user: a bare ChatClient whose pushes are kept in pushes. */
    static class Peer {
        final ChatClient client;
        final List<Reply> pushes = new CopyOnWriteArrayList<>();

        Peer(String uid) throws Exception {
            SdkConfig config = new SdkConfig();
            config.appId = APP_ID;
            config.appSecret = SECRET;
            config.uid = uid;
            client = new ChatClient(config);
            client.authCallback = new ChatClient.AuthCallback() {
                @Override
                public void onAuthenticated() {
                }
            };
            client.connect();
            client.channel.pipeline().addBefore("process", "pushes", new ChannelInboundHandlerAdapter() {
                @Override
                public void channelRead(ChannelHandlerContext ctx, Object msg) {
                    if (((Reply) msg).type == 2) {
                        pushes.add((Reply) msg);
                    } else {
                        ctx.fireChannelRead(msg);
                    }
                }
            });
        }

        /** Calls uid as DialCallback does (a null chattype is left out), and waits until the SDK rings; returns the room. */
        String call(MoonVideoSDK sdk, String uid, String chattype) throws Exception {
            String roomId = client.createRoom().get().getRoomId();
            client.invite(roomId, "", java.util.Collections.singletonList(uid), chattype == null ? java.util.Collections.emptyList()
                    : java.util.Collections.singletonList(ProtoMessages.CallExtraParam.newBuilder().setKey("chattype").setVal(chattype).build())).get();
            await(() -> sdk.getCurrentStatus() == PhoneStatus.PHONE_RING);
            return roomId;
        }

        /** Waits for a push with this code and returns its room. */
        ProtoMessages.RoomMessage push(int code) throws Exception {
            await(() -> pushes.stream().anyMatch(r -> r.code == code));
            Reply reply = pushes.stream().filter(r -> r.code == code).findFirst().get();
            pushes.remove(reply);
            return ProtoMessages.RoomMessage.parseFrom(CodecUtil.readAll(reply.data));
        }

        void close() {
            client.authCallback = null;
            client.channel.close();
        }
    }

    static void answer(MoonVideoSDK sdk) throws InterruptedException {
        Result answered = new Result();
        sdk.answer(answered);
        await(() -> "ok".equals(answered.told));
    }

    /** Hangs up, then closes the peer's links and the SDK. */
    static void endCall(MoonVideoSDK sdk, Peer peer, Media media) throws InterruptedException {
        sdk.hanup();
        await(() -> !sdk.isCalling());
        media.client.close();
        peer.close();
        sdk.destroy();
    }

    /** A peer's media link, joined to a room; what it receives is kept in packets. */
    static class Media implements VideoClientListener {
        final VideoClient client = new VideoClient();
        final List<Packet> packets = new CopyOnWriteArrayList<>();

        Media(String uid, String roomId) throws Exception {
            client.listeners.add(this);
            Thread connect = new Thread(() -> client.connect(servers.getHost(), servers.getMediaPort(), null));
            connect.start();
            connect.join();
            client.send(new RoomJoinRequest(uid, roomId));
            await(() -> packets.stream().anyMatch(p -> p.getType() == 1));
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onMessage(Object packet) {
            packets.add((Packet) packet);
        }

        @Override
        public void onError(Throwable error) {
        }

        long count(int type) {
            return packets.stream().filter(p -> p.getType() == type).count();
        }
    }
}
