/*
 * Netty inbound handler for one chat connection. It keeps the channel alive with a
 * self-rescheduling HEART packet, completes pending request futures from type-1 replies, and runs
 * a call state machine from type-2 server notifications. Disconnect and notification handling
 * reach the shared call state through session.client.authCallback cast to ReconnectHandler, so
 * that callback must be set and must be a ReconnectHandler for them to run. Notifications parse
 * the payload into a RoomMessage, switch on reply.code, then update state, the static AppConfig
 * media fields and the timeout task before calling sendState. Channel close marks the client
 * disconnected in AppConfig and then calls onDisconnected.
 */
package app.chat.client;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

import app.protocol.message.Packet;
import app.protocol.message.Reply;
import app.util.codec.CodecUtil;
import app.video.call.AppConfig;
import app.video.call.ReconnectHandler;
import wire.codec.VideoMessageBody;
import app.proto.ProtoMessages;

import com.welmelin.video.PhoneStatus;

/**
 * Keeps no per-connection fields of its own; all mutable call state lives on objects reached
 * through session, so several events touch the same client fields in turn.
 */
public class ClientHandler extends ChannelInboundHandlerAdapter {

    /**
     * Source of the request sequence counter, pending-request map, logger and auth callback used
     * by every event method below.
     */
    public final ChatChannelInitializer session;

    public ClientHandler(final ChatChannelInitializer session) {
        this.session = session;
    }

    /**
     * Starts the heartbeat once Netty reports the channel active, after the default propagation
     * done by super.
     */
    @Override
    public void channelActive(final ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        // run() is called directly for the first beat, on the thread delivering channelActive;
        // each later beat comes from the schedule call in the finally block, which queues the next
        // run on the channel's event loop.
        new Runnable() {
            @Override
            public void run() {
                final Channel channel = ctx.channel();
                // An inactive channel makes the task return before the try, so it skips the
                // finally block and is not rescheduled, which ends the heartbeat loop for this
                // channel.
                if (!channel.isActive()) {
                    return;
                }
                // The finally block reschedules whether or not building or writing the packet
                // throws, so one failed heartbeat does not stop the later ones.
                try {
                    final Packet packet = new Packet();
                    // Takes the next value of the shared atomic counter, e.g. a counter at 41
                    // gives seq 42; no future is put in pendingRequests for it, so any reply to a
                    // heartbeat finds nothing in the type-1 branch.
                    packet.seq = session.client.requestSeq.incrementAndGet();
                    packet.method = "HEART";
                    channel.writeAndFlush(packet);
                    session.client.logger.info("en heart");
                } finally {
                    // heartbeat every 15 seconds
                    channel.eventLoop().schedule(this, SdkConfig.HEART_TIME, TimeUnit.MILLISECONDS);
                }
            }
        }.run();
    }

    /**
     * Runs after the channel closes; the order below means the connected flag is already false
     * when onDisconnected runs.
     */
    @Override
    public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        // With no auth callback the close is only passed on by super and no client state is
        // changed.
        if (session.client.authCallback == null){
            return;
        }
        // Marks the config disconnected before telling it so, and logs the retry count in between.
        AppConfig.setConnected(((ReconnectHandler)session.client.authCallback).task.client, false);
        ((ReconnectHandler)session.client.authCallback).task.client.logger.info("reconnect:连接关闭 "+((ReconnectHandler)session.client.authCallback).task.client.retryCount.get());
        ((ReconnectHandler)session.client.authCallback).task.client.onDisconnected();
    }

    /**
     * Every inbound message must already be a Reply; any other object throws ClassCastException
     * here, which Netty hands to exceptionCaught.
     */
    @Override
    public void channelRead(final ChannelHandlerContext ctx, final Object msg) throws Exception {
        final Reply reply = (Reply) msg;
        // An unknown reply type or an unknown notification code throws
        // UnsupportedOperationException, which Netty passes to exceptionCaught.
        switch (reply.type) {
            // response to a pending request
            case 1: {
                // remove both finds and clears the entry, so a second reply with the same seq
                // finds nothing and is dropped, as is a reply whose seq has no waiting future.
                final CompletableFuture<Reply> pending = session.client.pendingRequests.remove(reply.seq);
                if (pending != null) {
                    pending.complete(reply);
                }
                break;
            }

            // notification pushed by the server
            case 2: {
                // Without an auth callback a notification is dropped and its data buffer is not
                // read.
                if(session.client.authCallback != null) {
                    // The body is parsed before the code is checked, so every notification kind
                    // must carry a Room. readAll consumes the data buffer.
                    final ProtoMessages.RoomMessage room = ProtoMessages.RoomMessage.parseFrom(CodecUtil.readAll(reply.data));
                    switch (reply.code) {
                        // incoming call
                        case 1:
                            // A new call is taken only when PHONE_IDLE and not in a system phone call.
                            // Otherwise it is hung up with reason "busy".
                            if(((ReconnectHandler)session.client.authCallback).task.client.state == PhoneStatus.PHONE_IDLE && !((ReconnectHandler)session.client.authCallback).task.client.systemPhoneCalling) {
                                ((ReconnectHandler)session.client.authCallback).task.client.room = room;
                                ((ReconnectHandler)session.client.authCallback).task.client.body = new VideoMessageBody(room.getRoomId(),room.getRoomHost(),((ReconnectHandler)session.client.authCallback).task.client.room.getKvList());
                                if(((ReconnectHandler)session.client.authCallback).task.client.state != PhoneStatus.PHONE_IDLE){
                                    ((ReconnectHandler)session.client.authCallback).task.client.handler.removeCallbacks(((ReconnectHandler)session.client.authCallback).task.client.timeoutTask);
                                    try {
                                        final List<ProtoMessages.CallExtraParam> reasonParams = new ArrayList<>();
                                        reasonParams.add(ProtoMessages.CallExtraParam.newBuilder().setKey("reason").setVal("busy").build());
                                        ((ReconnectHandler)session.client.authCallback).task.client.chatClient.hangUp(((ReconnectHandler)session.client.authCallback).task.client.room.getRoomId(), reasonParams);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }else {
                                    ((ReconnectHandler)session.client.authCallback).task.client.callDirection = PhoneStatus.CALL_IN;
                                    ((ReconnectHandler)session.client.authCallback).task.client.handler.postDelayed(((ReconnectHandler)session.client.authCallback).task.client.timeoutTask,65000L);
                                    // The 65-second timeout is already posted at this point. When
                                    // the body has no peerUid, the "Uid" param is used instead.
                                    if(((ReconnectHandler)session.client.authCallback).task.client.body.peerUid == null){
                                        ((ReconnectHandler)session.client.authCallback).task.client.body.peerUid = ((ReconnectHandler)session.client.authCallback).task.client.body.params.get("Uid");
                                    }
                                    ((ReconnectHandler)session.client.authCallback).task.client.toUid = ((ReconnectHandler)session.client.authCallback).task.client.body.peerUid;
                                    // The caller's media settings go into the static AppConfig
                                    // fields, which are shared with other code such as
                                    // CodecUtil.consumeFrame, which reads AppConfig.voiceCoding to
                                    // find audio frame markers.
                                    AppConfig.yuvWidth = ((ReconnectHandler)session.client.authCallback).task.client.body.getYuvWidth();
                                    AppConfig.yuvHeight = ((ReconnectHandler)session.client.authCallback).task.client.body.getYuvHeight();
                                    AppConfig.requestWidth = ((ReconnectHandler)session.client.authCallback).task.client.body.getRequestWidth();
                                    AppConfig.requestHeight = ((ReconnectHandler)session.client.authCallback).task.client.body.getRequestHeight();
                                    AppConfig.rotation = ((ReconnectHandler)session.client.authCallback).task.client.body.getRotation();
                                    AppConfig.voiceCoding = ((ReconnectHandler)session.client.authCallback).task.client.body.getVoiceCoding();
                                    AppConfig.frameInterval = ((ReconnectHandler)session.client.authCallback).task.client.body.getFrameInterval();
                                    AppConfig.bitrate = ((ReconnectHandler)session.client.authCallback).task.client.body.getBitrate();
                                    // Without a positive requested width and height, the state
                                    // stays PHONE_IDLE and no state is sent, even though room, body and
                                    // timeout are already set.
                                    if(AppConfig.requestHeight >= 1 && AppConfig.requestWidth >= 1){
                                        ((ReconnectHandler)session.client.authCallback).task.client.state = PhoneStatus.PHONE_RING;
                                        if(((ReconnectHandler)session.client.authCallback).task.client.body.callType == -1) {
                                            // A callType of -1 means unset. A "chattype" equal to
                                            // "video" gives PHONE_VIDEO, any other value gives
                                            // PHONE_AUDIO, and null params or no "chattype" give
                                            // PHONE_VIDEO.
                                            if(((ReconnectHandler)session.client.authCallback).task.client.body.params != null)
                                                try {
                                                    // get returns null when "chattype" is absent, so
                                                    // equals throws NullPointerException and the catch
                                                    // below sets PHONE_VIDEO.
                                                    if (((ReconnectHandler)session.client.authCallback).task.client.body.params.get("chattype").equals("video")) {
                                                        ((ReconnectHandler)session.client.authCallback).task.client.body.callType = PhoneStatus.PHONE_VIDEO;
                                                    } else {
                                                        ((ReconnectHandler)session.client.authCallback).task.client.body.callType = PhoneStatus.PHONE_AUDIO;
                                                    }
                                                } catch (NumberFormatException | NullPointerException e) {
                                                    ((ReconnectHandler)session.client.authCallback).task.client.body.callType = PhoneStatus.PHONE_VIDEO;
                                                }
                                            else {
                                                ((ReconnectHandler)session.client.authCallback).task.client.body.callType = PhoneStatus.PHONE_VIDEO;
                                            }
                                        }
                                        ((ReconnectHandler)session.client.authCallback).task.client.phoneType = ((ReconnectHandler)session.client.authCallback).task.client.body.callType;
                                        ((ReconnectHandler)session.client.authCallback).task.client.sendState(((ReconnectHandler)session.client.authCallback).task.client.state, PhoneStatus.ACTION_INVITE_REC,false);
                                    }
                                }
                            }else {
                                // The hang-up uses the id of the incoming room, not the stored
                                // one, so the call already in progress is left as it is; a failure
                                // to send it is only printed.
                                try {
                                    final List<ProtoMessages.CallExtraParam> reasonParams = new ArrayList<>();
                                    reasonParams.add(ProtoMessages.CallExtraParam.newBuilder().setKey("reason").setVal("busy").build());
                                    ((ReconnectHandler)session.client.authCallback).task.client.chatClient.hangUp(room.getRoomId(), reasonParams);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // Logged after an incoming call is taken, left idle for lack of a
                            // size, or refused as busy.
                            session.client.logger.info("en CLi");
                            break;
                        // room update while calling out
                        case 2:
                            ((ReconnectHandler)session.client.authCallback).task.client.room = room;
                            ((ReconnectHandler)session.client.authCallback).task.client.body = new VideoMessageBody(room.getRoomId(),room.getRoomHost(),((ReconnectHandler)session.client.authCallback).task.client.room.getKvList());
                            // The room and body are replaced in any state. The media settings and
                            // the move to PHONE_PICKUP happen only from PHONE_CALL.
                            if(((ReconnectHandler)session.client.authCallback).task.client.state == PhoneStatus.PHONE_CALL){
                                AppConfig.yuvWidth = ((ReconnectHandler)session.client.authCallback).task.client.body.getYuvWidth();
                                AppConfig.yuvHeight = ((ReconnectHandler)session.client.authCallback).task.client.body.getYuvHeight();
                                AppConfig.requestWidth = ((ReconnectHandler)session.client.authCallback).task.client.body.getRequestWidth();
                                AppConfig.requestHeight = ((ReconnectHandler)session.client.authCallback).task.client.body.getRequestHeight();
                                AppConfig.rotation = ((ReconnectHandler)session.client.authCallback).task.client.body.getRotation();
                                AppConfig.voiceCoding = ((ReconnectHandler)session.client.authCallback).task.client.body.getVoiceCoding();
                                AppConfig.frameInterval = ((ReconnectHandler)session.client.authCallback).task.client.body.getFrameInterval();
                                AppConfig.bitrate = ((ReconnectHandler)session.client.authCallback).task.client.body.getBitrate();
                                ((ReconnectHandler)session.client.authCallback).task.client.state = PhoneStatus.PHONE_PICKUP;
                                ((ReconnectHandler)session.client.authCallback).task.client.sendState(PhoneStatus.PHONE_PICKUP, PhoneStatus.ACTION_PICKUP_REC,false);
                            }
                            break;
                        // call finished or refused
                        case 3:
                            // Only the first "reason" entry counts; with none, reason stays empty
                            // and the state-based branch below picks the action.
                            String reason = "";
                            for (ProtoMessages.CallExtraParam p:room.getKvList()) {
                                if (p.getKey().equals("reason")) {
                                    reason = p.getVal();
                                    break;
                                }
                            }
                            // A finish that arrives while already idle changes nothing; otherwise
                            // the pending timeout is cancelled before any state is sent, so it
                            // cannot fire after the call ends.
                            if(((ReconnectHandler)session.client.authCallback).task.client.state != PhoneStatus.PHONE_IDLE){
                                ((ReconnectHandler)session.client.authCallback).task.client.handler.removeCallbacks(((ReconnectHandler)session.client.authCallback).task.client.timeoutTask);
                                // The explicit reason is checked before the state, e.g. reason
                                // "refuse" while in PHONE_RING sends ACTION_REFUSE_REC rather than
                                // ACTION_CANCLE_REC.
                                if ("busy".equals(reason)) {
                                    ((ReconnectHandler)session.client.authCallback).task.client.state = PhoneStatus.PHONE_IDLE;
                                    ((ReconnectHandler)session.client.authCallback).task.client.sendState(PhoneStatus.PHONE_IDLE, PhoneStatus.ACTION_HANUP_BUSY,false);
                                }else if ("refuse".equals(reason)) {
                                    ((ReconnectHandler)session.client.authCallback).task.client.state = PhoneStatus.PHONE_IDLE;
                                    ((ReconnectHandler)session.client.authCallback).task.client.sendState(PhoneStatus.PHONE_IDLE, PhoneStatus.ACTION_REFUSE_REC,false);
                                    ((ReconnectHandler)session.client.authCallback).task.client.clearCall();
                                } else {
                                    // With no known reason, the action sent depends on the state
                                    // being left: PHONE_CALL sends ACTION_REFUSE_REC, PHONE_RING
                                    // ACTION_CANCLE_REC, and any other state ACTION_HANUP_REC.
                                    if (((ReconnectHandler)session.client.authCallback).task.client.state == PhoneStatus.PHONE_CALL){
                                        ((ReconnectHandler)session.client.authCallback).task.client.state = PhoneStatus.PHONE_IDLE;
                                        ((ReconnectHandler)session.client.authCallback).task.client.sendState(PhoneStatus.PHONE_IDLE, PhoneStatus.ACTION_REFUSE_REC,false);
                                    } else if (((ReconnectHandler)session.client.authCallback).task.client.state == PhoneStatus.PHONE_RING) {
                                        ((ReconnectHandler)session.client.authCallback).task.client.state = PhoneStatus.PHONE_IDLE;
                                        ((ReconnectHandler)session.client.authCallback).task.client.sendState(PhoneStatus.PHONE_IDLE, PhoneStatus.ACTION_CANCLE_REC,false);
                                    } else {
                                        ((ReconnectHandler)session.client.authCallback).task.client.state = PhoneStatus.PHONE_IDLE;
                                        ((ReconnectHandler)session.client.authCallback).task.client.sendState(PhoneStatus.PHONE_IDLE, PhoneStatus.ACTION_HANUP_REC,false);
                                    }
                                }
                                ((ReconnectHandler)session.client.authCallback).task.client.clearCall();
                            }
                            session.client.logger.info("en CLF");
                            break;
                        // caller cancelled
                        case 4:
                            // The room id check makes a cancel for any room other than the stored
                            // one do nothing, and the null check keeps getRoomId from being called
                            // on a missing room.
                            if (((ReconnectHandler)session.client.authCallback).task.client.room != null
                                    && room.getRoomId().equals(((ReconnectHandler)session.client.authCallback).task.client.room.getRoomId())
                                    && ((ReconnectHandler)session.client.authCallback).task.client.state != PhoneStatus.PHONE_IDLE) {
                                ((ReconnectHandler)session.client.authCallback).task.client.handler.removeCallbacks(((ReconnectHandler)session.client.authCallback).task.client.timeoutTask);
                                ((ReconnectHandler)session.client.authCallback).task.client.state = PhoneStatus.PHONE_IDLE;
                                ((ReconnectHandler)session.client.authCallback).task.client.sendState(PhoneStatus.PHONE_IDLE, PhoneStatus.ACTION_CANCLE_REC,false);
                                ((ReconnectHandler)session.client.authCallback).task.client.clearCall();
                            }
                            session.client.logger.info("en CLC");
                            break;
                        // switch to audio
                        case 5:
                            // Only phoneType changes and getUid is called; state stays as it was
                            // and this branch makes no sendState call.
                            if(((ReconnectHandler)session.client.authCallback).task.client.state != PhoneStatus.PHONE_IDLE){
                                ((ReconnectHandler)session.client.authCallback).task.client.phoneType = PhoneStatus.PHONE_AUDIO;
                                ((ReconnectHandler)session.client.authCallback).task.client.getUid();
                            }
                            session.client.logger.info("en CLR");
                            break;
                        default:
                            throw new UnsupportedOperationException();
                    }
                }
                break;
            }

            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Logs only the message, which is null for the argument-less UnsupportedOperationException
     * thrown by channelRead; the exception is not passed on and nothing here closes the channel.
     */
    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, Throwable cause) {
        session.client.logger.info(cause.getMessage());
    }
}
