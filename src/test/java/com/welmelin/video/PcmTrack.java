/*
 * Robolectric shadow for AudioTrack that copies every short buffer written to it into the static
 * played array, with count as its fill level.
 */
package com.welmelin.video;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/** Keeps the PCM that the SDK writes to any AudioTrack, which Robolectric's shadow drops. */
@Implements(AudioTrack.class)
public class PcmTrack extends ShadowAudioTrack {
    public static final short[] played = new short[8000 * 10];
    public static int count;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        synchronized (played) {
            // The copy is capped at the remaining space (80000 samples, or 10 s at 8 kHz). The
            // full size is still returned, so the writer always sees success.
            int n = Math.min(size, played.length - count);
            System.arraycopy(data, offset, played, count, n);
            count += n;
        }
        return size;
    }
}
