/*
 * Plays AMR audio from MediaBuffer. initAudioTrack creates an 8 kHz mono 16-bit streaming track,
 * then startPlayback opens the AMR decoder, starts the track and launches decodeLoop on a new
 * thread. The loop pulls packets, splits them into AMR frames, decodes each to 160 samples and
 * writes them, pacing about 20 ms per frame and carrying partial data into the next packet.
 * Clearing playing ends the loop, which then stops and releases the track and exits the decoder,
 * and initAudioTrack must run before startPlayback.
 */
package app.media.playback;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import app.buffer.MediaBuffer;
import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;
import app.protocol.media.AudioPacket;
import app.util.codec.CodecUtil;
import app.video.call.AppConfig;

import io.kvh.media.amr.AmrDecoder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AmrAudioPlayer {
    public Logger log = BackgroundTaskRunner.createLogger(AmrAudioPlayer.class);

    /**
     * The decode loop checks this before each packet and each frame, and stops once it becomes
     * false.
     */
    public boolean playing = false;
    public long decoderHandle;

    public int bufferSize;
    public AudioTrack audioTrack;

    public int frameCount = 0;

    public final ExecutorService writer = Executors.newSingleThreadExecutor();

    private void decodeLoop() {
        playing = true;
        AudioPacket leftover = null;
        while (playing) {
            try {
                // A null packet means nothing to play yet, and the loop retries at once.
                AudioPacket packet = MediaBuffer.getInstance().readAudio();
                if (packet != null) {
                    // prepend what is left of the previous packet
                    if (leftover != null) {
                        // Only nonempty leftovers are joined; for example, 10 leftover bytes and a
                        // 64-byte packet give 74 bytes to split.
                        if (leftover.audioData != null && leftover.audioData.length > 0) {
                            packet.audioData = CodecUtil.concat(leftover.audioData, packet.audioData);
                            leftover.audioData = null;
                        }
                    }

                    // One frame buffer, sized to the configured AMR frame length, is reused for
                    // every frame of this packet.
                    byte[] amrFrame = new byte[AppConfig.voiceCoding.length];
                    log.startTrack("startTrack: AmrDecoder  seq = " + packet.seq+ " starttime = "+System.currentTimeMillis());

                    // From API 23 the non-blocking write is called directly; below that, writes go
                    // through writeSamples.
                    if (Build.VERSION.SDK_INT >= 23) {
                        while (CodecUtil.consumeFrame(packet, amrFrame) && playing) {
                            long start = System.currentTimeMillis();
                            short[] sample = new short[160];
                            AmrDecoder.decode(decoderHandle, amrFrame, sample);
                            audioTrack.write(sample, 0, sample.length, AudioTrack.WRITE_NON_BLOCKING);
                            // 160 samples at 8000 Hz last 20 ms, so the sleep fills the rest of
                            // that time less 1 ms; for example, 4 ms of work gives 20 - 4 - 1 = 15
                            // ms, and there is no sleep once the work takes 19 ms or more.
                            long delay = 20L - (System.currentTimeMillis() - start) - 1;

                            frameCount++;
                            if (delay > 0) {
                                Thread.sleep(delay);
                            }
                        }
                    } else {
                        while (CodecUtil.consumeFrame(packet, amrFrame) && playing) {
                            long start = System.currentTimeMillis();
                            short[] sample = new short[160];
                            AmrDecoder.decode(decoderHandle, amrFrame, sample);

                            writeSamples(sample);
                            long delay = 20L - (System.currentTimeMillis() - start) - 1;
                            frameCount++;
                            if (delay > 0) {
                                Thread.sleep(delay);
                            }
                        }
                    }
                    log.startTrack("startTrack: AmrDecoder  seq = " + packet.seq+ " end = "+System.currentTimeMillis());
                    // Whatever consumeFrame left in packet.audioData is prepended to the next packet.
                    leftover = packet;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // audioTrack is nulled here, so a startPlayback after a stop needs initAudioTrack first.
        try {
            log.startTrack("Release audio track");
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            AmrDecoder.exit(decoderHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAudioTrack() {
        int sampleRate = 8000;
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO; // Nếu chỉ dùng 1 kênh
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // 16-bit PCM

        this.bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat) * 10; // Tăng buffer 10 lần
        audioTrack = new AudioTrack(
                AudioManager.STREAM_VOICE_CALL, sampleRate,
                channelConfig, audioFormat,
                bufferSize,
                AudioTrack.MODE_STREAM
        );
    }

    public void startPlayback() {
        // Returns when a loop has already set playing.
        if (playing) return;
        // A new decoder handle is made on each start, and decodeLoop exits it when it ends.
        decoderHandle = AmrDecoder.init();
        audioTrack.play();
        new Thread(this::decodeLoop).start();
    }

    /**
     * Used below API 23. The blocking writes run in order on one thread of their own so the decode
     * loop keeps its pacing; each goes to the track it was queued for, even once that is released.
     */
    public final void writeSamples(short[] sample) {
        final AudioTrack track = audioTrack;
        writer.execute(()->{
            track.write(sample, 0, sample.length);
        });

    }
}
