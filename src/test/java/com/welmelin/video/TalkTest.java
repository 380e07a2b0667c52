/*
 * Tests a voice call end to end, and tests how CodecUtil reads AMR frames out of a packet. The
 * first test builds two different periodic tones, feeds the SDK's microphone with one of them and
 * pre-encodes the peer's tone as AMR 4.75. A Peer calls and the SDK answers, and a Media link
 * joins the room to exchange type-2 audio packets. likeness compares sound to a tone whatever its
 * delay or gain, so checks hold despite codec latency and level changes. tearDown hangs up and
 * closes the links only if the SDK was started.
 */
package com.welmelin.video;

import static com.welmelin.video.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.audio.amr.AmrMode;
import app.protocol.Packet;
import app.protocol.media.AudioPacket;
import app.util.codec.CodecUtil;
import app.video.call.AppConfig;

import io.kvh.media.amr.AmrDecoder;
import io.kvh.media.amr.AmrEncoder;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: in a voice call, the microphone's sound reaches the peer as AMR, the peer's reaches the AudioTrack; mute stops sending. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {
    private MoonVideoSDK sdk;
    private TestHost.Peer peer;
    private TestHost.Media media;

    /** Two tones, periodic every 80 samples at 8 kHz. */
    static short[] tones(int low, int high) {
        // 80 samples at 8 kHz last 10 ms; 300, 700, 500 and 1100 Hz complete 3, 7, 5 and 11 whole
        // cycles in that time, so the array repeats without a seam.
        short[] pcm = new short[80];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (6000 * Math.sin(2 * Math.PI * low * i / 8000) + 4000 * Math.sin(2 * Math.PI * high * i / 8000));
        }
        return pcm;
    }

    /** The best normalised correlation of sound, after its first 800 samples, with the periodic tone. */
    static double likeness(short[] sound, int length, short[] tone) {
        double best = 0;
        // Every lag from 0 to 79 is tried as a circular shift of the tone, and the best score is
        // kept.
        for (int lag = 0; lag < tone.length; lag++) {
            double sum = 0, a = 0, b = 0;
            // The first 800 samples (100 ms) are skipped, so the codec's start-up does not lower
            // the score.
            for (int i = 800; i < length; i++) {
                double t = tone[(i + lag) % tone.length];
                sum += sound[i] * t;
                a += (double) sound[i] * sound[i];
                b += t * t;
            }
            // The +1 keeps silent input from dividing by zero; a score near 1 means the same
            // waveform at some scale.
            best = Math.max(best, sum / Math.sqrt(a * b + 1));
        }
        return best;
    }

    @After
    public void tearDown() throws Exception {
        if (sdk != null) {
            TestHost.endCall(sdk, peer, media);
        }
    }

    @Test
    public void soundCrossesBothWaysAndMuteStopsSending() throws Exception {
        short[] mine = tones(300, 700);
        short[] theirs = tones(500, 1100);
        int frame = AmrMode.AMR475.length;
        byte[] spoken = new byte[frame * 60];
        AmrEncoder.init(0);
        // 60 frames of 160 samples (20 ms each) make 1.2 s of the peer's tone; the index wraps at
        // 80, so each frame holds two periods.
        for (int i = 0; i < 60; i++) {
            short[] pcm = new short[160];
            for (int j = 0; j < 160; j++) {
                pcm[j] = theirs[(i * 160 + j) % theirs.length];
            }
            byte[] out = new byte[frame];
            assertEquals(frame, AmrEncoder.encode(0, pcm, out));
            System.arraycopy(out, 0, spoken, i * frame, frame);
        }
        AmrEncoder.exit();

        sdk = TestHost.login("t1", new TestHost.Link());
        TestHost.microphone(mine);
        peer = new TestHost.Peer("q1");
        String room = peer.call(sdk, "t1", "voice");
        TestHost.answer(sdk);
        media = new TestHost.Media("q1", room);

        // Waits for at least 12 audio packets sent from the SDK's microphone.
        await(() -> media.count(2) >= 12);
        byte[] heard = new byte[0];
        for (Packet packet : media.packets) {
            if (packet.getType() == 2) {
                heard = CodecUtil.concat(heard, (byte[]) packet.map.get("audio"));
            }
        }
        // Only whole frames are decoded: heard.length / frame of them, at 160 samples each.
        short[] decoded = new short[heard.length / frame * 160];
        long decoder = AmrDecoder.init();
        for (int i = 0; i < heard.length / frame; i++) {
            byte[] amr = new byte[frame];
            short[] pcm = new short[160];
            System.arraycopy(heard, i * frame, amr, 0, frame);
            AmrDecoder.decode(decoder, amr, pcm);
            System.arraycopy(pcm, 0, decoded, i * 160, 160);
        }
        AmrDecoder.exit(decoder);
        assertTrue(likeness(decoded, decoded.length, mine) > 0.9);

        // count is static, so it is reset here so that played holds only this call's playback.
        PcmTrack.count = 0;
        // 12 packets of five frames make the 60 encoded frames, and they are sent 100 ms apart,
        // which is real time for 5 × 20 ms.
        for (int i = 0; i < 12; i++) {
            byte[] five = new byte[frame * 5];
            System.arraycopy(spoken, i * five.length, five, 0, five.length);
            media.client.send(new AudioPacket(five, i, System.currentTimeMillis()));
            Thread.sleep(100);
        }
        // 160 * 50 = 8000 samples, or 1 s at 8 kHz, out of the 9600 samples sent.
        await(() -> PcmTrack.count >= 160 * 50);
        assertTrue(likeness(PcmTrack.played, PcmTrack.count, theirs) > 0.9);
        // A low score against the SDK's own tone shows that the played sound is not the microphone
        // looped back.
        assertTrue(likeness(PcmTrack.played, PcmTrack.count, mine) < 0.5);

        sdk.setMute();
        // The first second lets packets already in flight arrive; after it, no new audio packets
        // should appear while muted.
        Thread.sleep(1000);
        long sent = media.count(2);
        Thread.sleep(1000);
        assertEquals(sent, media.count(2));
        // setMute toggles, so this second call unmutes and sending resumes.
        sdk.setMute();
        await(() -> media.count(2) > sent + 2);
    }

    @Test
    public void frameAfterAFalseStartIsKeptForTheNextRead() {
        // AMR 4.75 frames are 13 bytes, each starting with its TOC byte 4, which the next frame repeats.
        AppConfig.voiceCoding = AmrMode.AMR475;
        // The 28 bytes are one stray TOC byte, then two 13-byte frames, then one extra byte.
        byte[] data = new byte[1 + 13 * 2 + 1];
        data[0] = 4;
        data[1] = 4;
        data[2] = 1;
        data[14] = 4;
        AudioPacket packet = new AudioPacket(data, 0, 0);
        byte[] frame = new byte[13];
        // A frame taken from byte 0 would be followed by byte 13, which is 0 and not the TOC 4, so
        // this call fails without losing the frame at byte 1.
        assertFalse(CodecUtil.consumeFrame(packet, frame));
        assertTrue(CodecUtil.consumeFrame(packet, frame));
        // The second call reads bytes 1 to 13, whose next byte (14) is 4, so frame[1] is data[2],
        // which is 1.
        assertEquals(1, frame[1]);
    }
}
