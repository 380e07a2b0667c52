/*
 * Checks where the SDK sends sound and how it plays its ring and call tones, by reading the shadow
 * AudioManager's speaker flag and mode. setUp starts the SDK and makes every media source report a
 * 400 ms length so the tones can be prepared. The first test walks setSoundType, changeSoundType,
 * toHeadSet and toLastSound through different call states and call types. The second test plays
 * each tone and checks its resource, its looping, its release, and the route it leaves.
 */
package com.welmelin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app.video.call.AppConfig;
import app.video.call.AudioPlayer;

import com.timoon.videolib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J18 and J19: where the sound goes, and the ring and call tones. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private MoonVideoSDK sdk;
    private AudioManager audio;
    private AppConfig config;

    @Before
    public void setUp() throws Exception {
        sdk = TestHost.start(TestHost.SECRET);
        audio = (AudioManager) sdk.getContext().getSystemService(Context.AUDIO_SERVICE);
        config = AppConfig.getInstance();
        // ShadowMediaPlayer needs a MediaInfo for each data source; this one gives a 400 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @After
    public void tearDown() {
        MoonVideoSDK.getInstance(null).destroy();
    }

    private void assertRoute(boolean speaker, int mode) {
        assertEquals(speaker, audio.isSpeakerphoneOn());
        assertEquals(mode, audio.getMode());
    }

    @Test
    public void routeFollowsTheSoundTypeAndTheCall() {
        // With no call going on, setSoundType sets the speaker from its flag, and the mode stays
        // in-communication either way.
        sdk.setSoundType(true);
        assertRoute(true, AudioManager.MODE_IN_COMMUNICATION);
        sdk.setSoundType(false);
        assertRoute(false, AudioManager.MODE_IN_COMMUNICATION);
        // While the phone is ringing or calling, setSoundType(true) is expected to leave the
        // speaker off.
        for (int state : new int[] {PhoneStatus.PHONE_RING, PhoneStatus.PHONE_CALL}) {
            config.state = state;
            sdk.setSoundType(true);
            assertRoute(false, AudioManager.MODE_IN_COMMUNICATION);
        }
        // changeSoundType does turn the speaker on in the calling state, unlike setSoundType.
        sdk.changeSoundType();
        assertRoute(true, AudioManager.MODE_IN_COMMUNICATION);

        // The headset keeps the preference; toLastSound goes back to it only once picked up.
        config.phoneType = PhoneStatus.PHONE_VIDEO;
        sdk.toHeadSet();
        assertRoute(false, AudioManager.MODE_NORMAL);
        // Before pickup, toLastSound leaves the headset route as it is.
        sdk.toLastSound();
        assertRoute(false, AudioManager.MODE_NORMAL);
        config.state = PhoneStatus.PHONE_PICKUP;
        sdk.toLastSound();
        assertRoute(true, AudioManager.MODE_IN_COMMUNICATION);
        // Switching the preference to the earpiece means the route restored after the headset has
        // the speaker off.
        sdk.changeSoundType();
        sdk.toHeadSet();
        sdk.toLastSound();
        assertRoute(false, AudioManager.MODE_IN_COMMUNICATION);
        // In an audio call, toLastSound is expected to use the speaker even after the earpiece was
        // chosen.
        config.phoneType = PhoneStatus.PHONE_AUDIO;
        sdk.toLastSound();
        assertRoute(true, AudioManager.MODE_IN_COMMUNICATION);
    }

    /** Plays a tone as the SDK does, checks it loops from its resource, then stops it. */
    private void playsAndStops(Runnable play, int resId) {
        play.run();
        // AudioPlayer.instance.player is the MediaPlayer created by the most recent play call.
        MediaPlayer player = AudioPlayer.instance.player;
        assertEquals(resId, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying() && player.isLooping());
        sdk.stopplay();
        assertNull(AudioPlayer.instance.player);
        // END is the state a MediaPlayer reaches once it is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void tonesLoopThroughTheirRouteUntilStopped() {
        playsAndStops(() -> sdk.playdefaultRing(sdk.getContext()), R.raw.ring_music);
        assertRoute(true, AudioManager.MODE_IN_COMMUNICATION);
        // The audio-call tone plays through the earpiece and clears speakerOn, even though it was
        // set to true.
        config.phoneType = PhoneStatus.PHONE_AUDIO;
        config.speakerOn = true;
        playsAndStops(() -> sdk.playdefaultcall(sdk.getContext()), R.raw.call_music);
        assertRoute(false, AudioManager.MODE_IN_COMMUNICATION);
        assertFalse(config.speakerOn);
        config.phoneType = PhoneStatus.PHONE_VIDEO;
        playsAndStops(() -> sdk.playdefaultcall(sdk.getContext()), R.raw.call_music);
        assertRoute(true, AudioManager.MODE_IN_COMMUNICATION);

        // The call tone takes over from a ring that was not stopped.
        sdk.playdefaultRing(sdk.getContext());
        MediaPlayer ring = AudioPlayer.instance.player;
        playsAndStops(() -> sdk.playdefaultcall(sdk.getContext()), R.raw.call_music);
        // Starting the call tone is expected to release the ring that was still playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
    }
}
