/*
 * Tests logging in to the chat server started by TestHost, with a wrong secret, after the server
 * drops the link, after logging out, and when asking who is online. Each test counts connects and
 * disconnects through a fresh Link, and tearDown destroys the SDK singleton. One test checks the
 * chat link's frame encoder on its own in an EmbeddedChannel.
 */
package com.welmelin.video;

import static com.welmelin.video.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.net.tcp.TcpMessages;
import app.protocol.message.Packet;
import app.video.call.AppConfig;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wire.codec.ProtoFrameEncoder;

/** J2 to J5: log in to the chat stand-in, stay connected, log out, ask who is online. */
@RunWith(RobolectricTestRunner.class)
public class ChatLoginTest {
    /**
     * JUnit builds a new test object for each test, so these counters start at zero every time.
     */
    private final TestHost.Link link = new TestHost.Link();

    @After
    public void tearDown() {
        MoonVideoSDK.getInstance(null).destroy();
    }

    @Test
    public void loginIsAcceptedAndToldOnTheMainThread() throws Exception {
        MoonVideoSDK sdk = TestHost.login("alice", link);
        assertTrue(sdk.isConnect());
        // offMain turns true if either callback ever ran off the main looper.
        assertFalse(link.offMain);
        assertTrue(TestHost.servers().isOnline("alice"));
    }

    @Test
    public void frameAnnouncesTheBodyBytesItCarries() throws Exception {
        // The chat link's encoder, on a body whose first byte was already read.
        MoonVideoSDK.getInstance(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        Packet packet = new Packet();
        packet.seq = 1;
        packet.method = "POST";
        packet.buffer = Unpooled.wrappedBuffer(new byte[] {9, 8, 7, 6, 5});
        // Reading one byte leaves 4 readable bytes (8, 7, 6, 5) out of 5 written, and the frame
        // must announce those 4.
        packet.buffer.readByte();
        EmbeddedChannel channel = new EmbeddedChannel(new ProtoFrameEncoder());
        channel.writeOutbound(packet);
        ByteBuf frame = channel.readOutbound();
        // The frame is laid out as a one-byte header length, then the TcpRequest header, then the
        // body bytes.
        byte[] header = new byte[frame.readByte()];
        frame.readBytes(header);
        assertEquals(4, TcpMessages.TcpRequest.parseFrom(header).getDataLen());
        assertEquals(4, frame.readableBytes());
        frame.release();
    }

    @Test
    public void refusedSecretLeavesTheUserLoggedOut() throws Exception {
        MoonVideoSDK sdk = TestHost.start("wrong");
        sdk.setChatSDKListener(link);
        sdk.loginChatSDK("mallory");
        // A refused login is expected to end in a disconnect without a connect ever being
        // reported.
        await(() -> link.disconnects > 0);
        assertFalse(sdk.isLogin());
        assertFalse(sdk.isConnect());
        assertEquals(0, link.connects);
        assertFalse(TestHost.servers().isOnline("mallory"));
    }

    @Test
    public void droppedLinkIsToldAndLoggedInAgain() throws Exception {
        MoonVideoSDK sdk = TestHost.login("bob", link);
        assertTrue(TestHost.servers().dropUser("bob"));
        // One disconnect followed by a second connect means the SDK logged in again on its own,
        // with no call from the test.
        await(() -> link.disconnects == 1 && link.connects == 2 && sdk.isConnect());
        assertTrue(TestHost.servers().isOnline("bob"));
        assertEquals(0, AppConfig.getInstance().retryCount.get());
    }

    @Test
    public void logoutClosesTheLinkForGood() throws Exception {
        MoonVideoSDK sdk = TestHost.login("carol", link);
        standin.StandIns servers = TestHost.servers();
        sdk.logoutChatSDK();
        await(() -> link.disconnects == 1 && !servers.isOnline("carol"));
        assertFalse(sdk.isConnect());
        // The pause gives any reconnect time to happen; connects still being 1 afterwards shows
        // that logging out is final.
        Thread.sleep(300);
        await(() -> true);
        assertEquals(1, link.connects);
        assertFalse(servers.isOnline("carol"));
    }

    @Test
    public void onlineSearchTellsLoggedInUsersApart() throws Exception {
        MoonVideoSDK sdk = TestHost.login("dave", link);
        // Each reference starts at null, so the wait below holds until both answers have arrived.
        AtomicReference<Boolean> dave = new AtomicReference<>();
        AtomicReference<Boolean> erin = new AtomicReference<>();
        sdk.checkUserOnline("dave", dave::set);
        sdk.checkUserOnline("erin", erin::set);
        await(() -> dave.get() != null && erin.get() != null);
        assertTrue(dave.get());
        assertFalse(erin.get());
    }
}
