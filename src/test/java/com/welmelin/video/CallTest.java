/*
 * Drives whole calls between the SDK and a peer user over TestHost's links, and each test logs in
 * its own pair of user ids. Results arrive asynchronously, so steps poll with await. Timeouts are
 * reached by advancing Robolectric's main looper clock, which is where AppConfig posts its call
 * timeout and its state notifications. The shared Result is reset before each call whose outcome
 * is awaited. calls records what the SDK's status listener heard, so the assertions check both the
 * SDK's state and what the peer received.
 */
package com.welmelin.video;

import static com.welmelin.video.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioManager;

import app.client.video.VideoClient;
import app.client.video.VideoClientListener;
import app.net.session.impl.HeartbeatManager;
import app.protocol.request.RoomJoinRequest;
import app.proto.ProtoMessages;
import app.video.call.AppConfig;
import app.video.call.CallManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioManager;

/** J6 to J13: calls between the SDK and a peer through the chat and media stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Handed to TestHost.login; destroyLetsANewInstanceLogIn reads its connects and disconnects
     * counts.
     */
    private final TestHost.Link link = new TestHost.Link();
    private final TestHost.Calls calls = new TestHost.Calls();
    /**
     * One callback object is reused across calls, and its told field stays null until the callback
     * reports, so each await needs it cleared first.
     */
    private final TestHost.Result result = new TestHost.Result();
    private MoonVideoSDK sdk;
    private TestHost.Peer peer;

    /**
     * Every test calls this first, because tearDown uses sdk and peer without a null check.
     */
    private void login(String uid, String peerUid) throws Exception {
        sdk = TestHost.login(uid, link);
        sdk.addPhoneStatusListener(calls);
        peer = new TestHost.Peer(peerUid);
    }

    /**
     * Ends any call still open and waits for idle. It then runs the main looper's posted tasks, so
     * queued state notifications finish before the peer closes and the SDK is destroyed.
     */
    @After
    public void tearDown() throws Exception {
        if (sdk.isCalling()) {
            sdk.hanup();
        }
        await(() -> !sdk.isCalling());
        shadowOf(Looper.getMainLooper()).idle();
        peer.close();
        sdk.destroy();
    }

    private static ProtoMessages.CallExtraParam kv(String key, String val) {
        return ProtoMessages.CallExtraParam.newBuilder().setKey(key).setVal(val).build();
    }

    /** The SDK calls the peer; returns the room the peer rings in. */
    private String sdkCalls(String peerUid) throws Exception {
        // Cleared so that the await below waits for this call's answer and not an earlier one.
        result.told = null;
        sdk.startCalling(peerUid, PhoneStatus.PHONE_VIDEO, result);
        await(() -> result.told != null);
        assertEquals("ok", result.told);
        // The room message the peer receives gives the room id that later steps answer, hang up or
        // cancel.
        return peer.push(1).getRoomId();
    }

    @Test
    public void callingRingsThePeer() throws Exception {
        login("c1", "p1");
        // This overload also passes a nick, which must reach the peer among the ring's key-value
        // pairs, together with the caller's Uid and chattype.
        sdk.startCalling("p1", PhoneStatus.PHONE_VIDEO, "Carl", result);
        await(() -> result.told != null);
        assertEquals("ok", result.told);
        assertEquals(PhoneStatus.PHONE_CALL, sdk.getCurrentStatus());
        assertTrue(sdk.isCallOut() && sdk.isCalling());
        assertEquals("p1", sdk.toUid());
        // The media link is already up while the call is still ringing out.
        assertTrue(CallManager.getInstance().videoClient.isConnected());
        ProtoMessages.RoomMessage ring = peer.push(1);
        assertTrue(ring.getKvList().containsAll(Arrays.asList(kv("Uid", "c1"), kv("chattype", "video"), kv("nick", "Carl"))));
        // The listener heard exactly one state record for the call out.
        assertEquals(Collections.singletonList("30/8/p1"), calls.heard);
    }

    @Test
    public void callingFailsWhenThePeerCannotTakeIt() throws Exception {
        login("c2", "p2");
        // No peer has logged in as nobody here, so the call fails and the state goes back to idle.
        sdk.startCalling("nobody", PhoneStatus.PHONE_AUDIO, result);
        await(() -> result.told != null);
        assertEquals("error 8", result.told);
        assertEquals(PhoneStatus.PHONE_IDLE, sdk.getCurrentStatus());

        // A third user invites p2 into a room of its own, so p2 is busy. The call then fails with
        // another code, even though the listener heard the same call-out record as for a
        // successful call.
        TestHost.Peer third = new TestHost.Peer("t2");
        String busy = third.client.createRoom().get().getRoomId();
        third.client.invite(busy, "", Collections.singletonList("p2"), Collections.emptyList()).get();
        result.told = null;
        sdk.startCalling("p2", PhoneStatus.PHONE_AUDIO, result);
        await(() -> result.told != null);
        assertEquals("error 7", result.told);
        assertTrue(calls.heard.contains("30/8/p2"));
        // The busy room is cancelled and the third user closed, so p2 is free again.
        third.client.cancel(busy).get();
        third.close();

        // While a system phone call is on, calling is refused; the flag is then cleared so that
        // the next call can go through.
        sdk.setSystemPhoneCalling(true);
        result.told = null;
        sdk.startCalling("p2", PhoneStatus.PHONE_AUDIO, result);
        await(() -> result.told != null);
        assertEquals("error 3", result.told);
        sdk.setSystemPhoneCalling(false);

        // A call already ringing out blocks a second one, with the same code as a system call.
        sdkCalls("p2");
        TestHost.Result again = new TestHost.Result();
        sdk.startCalling("p2", PhoneStatus.PHONE_AUDIO, again);
        await(() -> again.told != null);
        assertEquals("error 3", again.told);
    }

    @Test
    public void incomingCallRingsThenTimesOut() throws Exception {
        login("c3", "p3");
        // peer.call rings the SDK and returns the room; the chattype voice makes it an audio call.
        String room = peer.call(sdk, "c3", "voice");
        assertTrue(sdk.isCallIn());
        assertEquals(PhoneStatus.PHONE_AUDIO, sdk.getPhoneType());
        assertEquals("p3", sdk.toUid());
        await(() -> calls.heard.contains("1/7/p3"));
        // Advances the main looper 65 seconds, so AppConfig's timeoutTask, posted there for a
        // ringing call, runs and cancels the call back to idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals(PhoneStatus.PHONE_IDLE, sdk.getCurrentStatus());
        assertTrue(calls.heard.contains("0/3/p3"));

        // A caller that names no chattype calls with video.
        peer.client.cancel(room).get();
        // After the peer has cancelled the timed-out room, a null chattype still gives a video
        // call, and the ring record then appears a second time.
        peer.call(sdk, "c3", null);
        assertEquals(PhoneStatus.PHONE_VIDEO, sdk.getPhoneType());
        await(() -> calls.heard.stream().filter("1/7/p3"::equals).count() == 2);
    }

    @Test
    public void answerPicksUpBothSidesAndCountsSeconds() throws Exception {
        login("c4", "p4");
        peer.call(sdk, "c4", "video");
        sdk.answer(result);
        await(() -> "ok".equals(result.told));
        assertEquals(PhoneStatus.PHONE_PICKUP, sdk.getCurrentStatus());
        peer.push(2);
        // calls.seconds rises once the per-second status timer has ticked, and that timer counts
        // from pickup.
        await(() -> calls.seconds >= 1);
        // Exactly these three state records, in the order they were heard.
        assertEquals(Arrays.asList("1/7/p4", "20/10/p4", "2/10/p4"), calls.heard);
        assertTrue(CallManager.getInstance().videoClient.isConnected());
    }

    @Test
    public void refusalEndsTheCallOnBothSides() throws Exception {
        login("c5", "p5");
        String room = peer.call(sdk, "c5", "video");
        // refuse changes the state at once, with no await, and the peer's next message carries the
        // reason refuse.
        sdk.refuse();
        assertEquals(PhoneStatus.PHONE_IDLE, sdk.getCurrentStatus());
        assertTrue(peer.push(3).getKvList().contains(kv("reason", "refuse")));

        room = sdkCalls("p5");
        // The reverse case: the peer refuses the SDK's call by hanging up with the same reason.
        peer.client.hangUp(room, Collections.singletonList(kv("reason", "refuse"))).get();
        await(() -> calls.heard.contains("0/5/p5"));
        assertFalse(sdk.isCalling());
    }

    @Test
    public void cancelAndNoAnswerEndTheRinging() throws Exception {
        login("c6", "p6");
        sdkCalls("p6");
        // The caller cancels its own ringing call, and both the peer's next message and a listener
        // record confirm it.
        sdk.cancel();
        assertEquals(PhoneStatus.PHONE_IDLE, sdk.getCurrentStatus());
        peer.push(4);
        await(() -> calls.heard.contains("0/2/p6"));

        sdkCalls("p6");
        // Sixty seconds on the main looper fire the call-out timeout, which cancels the room with
        // the chat server and goes idle with its own action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        peer.push(4);
        await(() -> calls.heard.contains("0/21/p6"));

        String room = peer.call(sdk, "c6", "video");
        // The peer cancels its own incoming call while the SDK is ringing.
        peer.client.cancel(room).get();
        await(() -> calls.heard.contains("0/3/p6"));
        assertFalse(sdk.isCalling());
    }

    @Test
    public void hangUpStopsTheMediaOnBothSides() throws Exception {
        login("c7", "p7");
        String room = sdkCalls("p7");
        // Here the peer's answer, not the SDK, picks up this outgoing call.
        peer.client.answer(room, Collections.emptyList()).get();
        await(() -> sdk.getCurrentStatus() == PhoneStatus.PHONE_PICKUP && calls.heard.contains("2/9/p7"));
        // hanup closes the media link; the await checks both the listener record and the link.
        sdk.hanup();
        peer.push(3);
        await(() -> calls.heard.contains("0/1/p7") && !CallManager.getInstance().videoClient.isConnected());
        // The audio focus taken for the call is given back, and a send on the closed link is told as an error.
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
        // The focus request made for the call and the abandon share one listener, which shows that
        // the focus is given back.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        VideoClient link = CallManager.getInstance().videoClient;
        // Only onError matters here, so the other callbacks are left empty.
        link.listeners.add(new VideoClientListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onMessage(Object message) {
            }

            @Override
            public void onError(Throwable error) {
                errors.add(error);
            }
        });
        // Sending on the closed link reports exactly one error through the listeners rather than
        // throwing.
        link.send(new RoomJoinRequest("c7", room));
        assertEquals(1, errors.size());

        room = peer.call(sdk, "c7", "video");
        result.told = null;
        sdk.answer(result);
        await(() -> "ok".equals(result.told));
        // The peer hangs up an answered incoming call, and the SDK must go idle and close the
        // media link on its own.
        peer.client.hangUp(room, Collections.emptyList()).get();
        await(() -> calls.heard.contains("0/0/p7") && !CallManager.getInstance().videoClient.isConnected());
    }

    @Test
    public void voiceSwitchReachesThePeer() throws Exception {
        login("c8", "p8");
        String room = peer.call(sdk, "c8", "video");
        assertEquals(PhoneStatus.PHONE_VIDEO, sdk.getPhoneType());
        // changetoVoicePickUp switches a ringing video call to audio and answers it in one step.
        sdk.changetoVoicePickUp(result);
        await(() -> "ok".equals(result.told));
        assertEquals(PhoneStatus.PHONE_AUDIO, sdk.getPhoneType());
        assertEquals(PhoneStatus.PHONE_PICKUP, sdk.getCurrentStatus());
        peer.push(5);
        peer.push(2);
        sdk.hanup();
        peer.push(3);

        room = sdkCalls("p8");
        // The peer can switch the type while the SDK's call is still ringing out, and the SDK
        // follows.
        peer.client.changeType(room).get();
        await(() -> sdk.getPhoneType() == PhoneStatus.PHONE_AUDIO);
        sdk.cancel();

        room = sdkCalls("p8");
        peer.client.answer(room, Collections.emptyList()).get();
        await(() -> sdk.getCurrentStatus() == PhoneStatus.PHONE_PICKUP);
        // After pickup the SDK switches by itself; the await lets the asynchronous switch finish.
        sdk.changetoVoice();
        peer.push(5);
        await(() -> sdk.getPhoneType() == PhoneStatus.PHONE_AUDIO);
    }

    @Test
    public void removedListenerHearsNothing() throws Exception {
        login("c9", "p9");
        TestHost.Calls removed = new TestHost.Calls();
        // The second listener is added before the first is removed, so the await below has a
        // listener to wait on.
        sdk.addPhoneStatusListener(removed);
        sdk.removePhoneStatusListener(calls);
        peer.call(sdk, "c9", "audio");
        await(() -> removed.heard.contains("1/7/p9"));
        // By the time removed has heard the ring, the removed listener would have heard it as
        // well.
        assertTrue(calls.heard.isEmpty());
    }

    @Test
    public void mediaHeartbeatRunsWhileTheMediaLinkIsUp() throws Exception {
        login("c10", "p10");
        peer.call(sdk, "c10", "video");
        sdk.answer(result);
        await(() -> "ok".equals(result.told));
        HeartbeatManager heartbeat = (HeartbeatManager) CallManager.getInstance().heartbeatManager;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        assertTrue(heartbeat.running.get());
        // The alarm's PendingIntent is immutable and repeats every 30 seconds, and its receiver is
        // registered on the application.
        assertTrue(shadowOf(heartbeat.pendingIntent).isImmutable());
        assertEquals(30000L, alarms.getNextScheduledAlarm().getIntervalMs());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() == heartbeat.receiver));
        sdk.hanup();
        // Hanging up stops the heartbeat and removes its alarm.
        await(() -> !heartbeat.running.get() && alarms.getNextScheduledAlarm() == null);
    }

    @Test
    public void destroyLetsANewInstanceLogIn() throws Exception {
        login("c11", "p11");
        AppConfig old = AppConfig.getInstance();
        // destroy clears both singletons, so the next login builds fresh ones.
        sdk.destroy();
        assertTrue(CallManager.instance == null && AppConfig.instance == null);
        // The new login gets its own Link, which leaves the field's counts to the first session.
        sdk = TestHost.login("c11", new TestHost.Link());
        assertFalse(old == AppConfig.getInstance());
        // The first session's link saw one connect and, after destroy, one disconnect; old is no
        // longer logged in.
        await(() -> link.disconnects == 1);
        assertEquals(1, link.connects);
        assertFalse(old.loggedIn);
    }
}
