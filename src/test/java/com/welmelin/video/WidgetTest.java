/*
 * Robolectric tests of two widgets on a plain activity. The first covers VideoSurfaceView's
 * display mode, which each click advances and stores in shared preferences, and the rectangle
 * onFrame draws into in mode 2. The second covers MoonTextView's trailing dots, advanced by the
 * main looper, which stop once plain text is set or the view is removed from its parent.
 */
package com.welmelin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;

import com.welmelin.video.decoder.h264.VideoSurfaceView;
import com.welmelin.video.ui.widget.MoonTextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

/** J21 and J22: the video view's display modes and drawing, and the animated dots. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void clicksCycleAndSaveTheDisplayMode() {
        VideoSurfaceView view = new VideoSurfaceView(activity);
        // From the view's initial mode, clicks give 1, 2, 3 and then 1 again; each value is
        // expected under video_disp_mode in the video_surface_view preferences.
        for (int mode : new int[] {1, 2, 3, 1}) {
            assertTrue(view.performClick());
            assertEquals(mode, view.getDispMode());
            assertEquals(mode, activity.getSharedPreferences("video_surface_view", 0).getInt("video_disp_mode", 0));
        }
    }

    @Test
    public void frameIsDrawnInTheModesRectangle() {
        Canvas[] drawn = new Canvas[1];
        VideoSurfaceView view = new VideoSurfaceView(activity);
        // The fake holder returns a fresh 1080x720 canvas on each lock and keeps the latest in
        // drawn[0], so the test can read what was drawn.
        view.surfaceHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return drawn[0] = new Canvas(Bitmap.createBitmap(1080, 720, Bitmap.Config.ARGB_8888));
            }
        };
        view.surfaceCreated(view.surfaceHolder);
        // Reports a 1080x720 surface, the space the mode's rectangle is fitted into.
        view.surfaceChanged(view.surfaceHolder, 0, 1080, 720);
        view.setDispMode(2);
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);

        view.onFrame(frame);
        // Mode 2 scales 320x240 by 2.5 to 800x600 and centres it: left (1080-800)/2 = 140, top
        // (720-600)/2 = 60.
        assertEquals(new Rect(140, 60, 940, 660), view.dispRect);
        // Robolectric's default (legacy) graphics keep no pixels, only what the canvas was told.
        assertEquals("Bitmap (1080 x 720)draw color " + Color.BLACK
                + "\nBitmap (320, 240) erased with 0xffff0000 at (140,60) with height=600 and width=800",
                shadowOf(drawn[0]).getDescription());

        // 2.5 times 640x480 is higher than the view: the frame takes the full height.
        view.onFrame(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        // At 2.5 the frame would be 1600x1200, so it is fitted to 720 high instead, giving 960
        // wide and a left edge of (1080-960)/2 = 60.
        assertEquals(new Rect(60, 0, 1020, 720), view.dispRect);
    }

    @Test
    public void dotsCycleUntilTextIsSet() {
        MoonTextView text = new MoonTextView(activity);
        text.setTextWithAnim("Calling...");
        // The dots start at none, grow by one every 300 ms up to three, then wrap back to none.
        for (String shown : new String[] {"Calling", "Calling.", "Calling..", "Calling...", "Calling"}) {
            assertEquals(shown, text.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // setText ends the animation, so another second of looper time leaves the text unchanged.
        text.setText("Connected");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Connected", text.getText().toString());

        // Taken off its screen, the view stops its dots.
        activity.setContentView(text);
        // Runs pending main-looper work before the animation is started.
        shadowOf(Looper.getMainLooper()).idle();
        text.setTextWithAnim("Ringing...");
        // Whatever dot count is showing at removal must still be showing a second later.
        String shown = text.getText().toString();
        ((ViewGroup) text.getParent()).removeView(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, text.getText().toString());
    }
}
