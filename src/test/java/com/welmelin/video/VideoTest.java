/*
 * Runs a video call under Robolectric between the SDK, logged in as v1, and a test peer w1, and
 * checks the picture in both directions. A front camera is registered first. Two views are laid
 * out, one set to encode and one to decode, and the peer's call is answered. Synthetic NV21
 * preview frames are then pushed through the camera shadow until the media link holds three type-4
 * packets, which are decoded with AVPlayerLoad and checked for orientation. The peer then sends
 * H.264 encoded from an I420 picture until the remote view's onFrame records a bitmap, whose
 * colours are checked.
 */
package com.welmelin.video;

import static com.welmelin.video.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.LinearLayout;

import app.protocol.Packet;
import app.protocol.media.MediaPacket;
import app.video.call.CallManager;
import app.video.call.CameraPreview;

import com.welmelin.video.ui.widget.TouchMoveVideoSurfaceView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** J15: in a video call the camera's picture reaches the peer as H.264, and the peer's is drawn in the remote view. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private MoonVideoSDK sdk;
    private TestHost.Peer peer;
    private TestHost.Media media;
    /**
     * Written in the remote view's onFrame and read by the test's loop and await, possibly from
     * another thread; volatile makes the write visible to the test.
     */
    private volatile Bitmap shown;

    @After
    public void tearDown() throws Exception {
        // Runs after each test, pass or fail, and ends the call with whichever of the three fields
        // the test had set.
        TestHost.endCall(sdk, peer, media);
    }

    /** A camera as a phone has one: front, mounted at 270 degrees, with a 352x288 preview. */
    static void frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
        // Opening the camera once gives a shadow Parameters to add the 352x288 preview size to;
        // the camera is then released, leaving it free for the call to open.
        Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(camera.getParameters()).addSupportedPreviewSize(352, 288);
        camera.release();
    }

    /** Luma of the middle of the left and right halves of an ARGB picture. */
    static int[] halves(int[] argb, int width, int height) {
        // Index of the first pixel of the middle row; for width 288 and height 352 that is 176 *
        // 288 = 50688.
        int row = height / 2 * width;
        // Samples a quarter and three quarters of the way across that row, x 72 and 216 for width
        // 288, and keeps each int's low byte; for these grey pictures, whose chroma bytes are all
        // 128, one channel is enough.
        return new int[] {argb[row + width / 4] & 0xff, argb[row + width * 3 / 4] & 0xff};
    }

    @Test
    public void picturesCrossBothWays() throws Exception {
        frontCamera();
        sdk = TestHost.login("v1", new TestHost.Link());
        Activity activity = (Activity) sdk.getContext();
        TouchMoveVideoSurfaceView local = new TouchMoveVideoSurfaceView(activity);
        local.setCodeStatus(TouchMoveVideoSurfaceView.SurfaceView_ENCODE);
        // Keeps the bitmap the remote view is handed before the view's own drawing runs.
        TouchMoveVideoSurfaceView remote = new TouchMoveVideoSurfaceView(activity) {
            @Override
            public void onFrame(Bitmap bitmap) {
                shown = bitmap;
                super.onFrame(bitmap);
            }
        };
        remote.setCodeStatus(TouchMoveVideoSurfaceView.SurfaceView_DECODE);
        LinearLayout layout = new LinearLayout(activity);
        // Each view is 288 wide and 352 high, the 352x288 preview with its sides swapped, as the
        // picture is upright after the turn for the 270-degree mount.
        layout.addView(local, 288, 352);
        layout.addView(remote, 288, 352);
        activity.setContentView(layout);
        local.surfaceCreated(local.getHolder());
        remote.surfaceCreated(remote.getHolder());

        peer = new TestHost.Peer("w1");
        // peer.call returns the room id, which the media link then joins as w1.
        String room = peer.call(sdk, "v1", "video");
        TestHost.answer(sdk);
        media = new TestHost.Media("w1", room);

        // The camera sees a dark top half and a bright bottom half.
        byte[] nv21 = new byte[352 * 288 * 3 / 2];
        // NV21 is a 352*288 = 101376-byte Y plane followed by 50688 interleaved chroma bytes; the
        // first 144 rows of Y are 40 and the last 144 rows are 220.
        java.util.Arrays.fill(nv21, 0, 352 * 144, (byte) 40);
        java.util.Arrays.fill(nv21, 352 * 144, 352 * 288, (byte) 220);
        // Chroma of 128 leaves the picture grey.
        java.util.Arrays.fill(nv21, 352 * 288, nv21.length, (byte) 128);
        CameraPreview preview = CallManager.getInstance().session.cameraPreview;
        long end = System.currentTimeMillis() + 15000;
        // Each round pushes one preview frame and waits at least 50 ms; the loop fails the test if
        // three type-4 packets have not arrived within 15 seconds.
        while (media.count(4) < 3) {
            assertTrue("no video sent", System.currentTimeMillis() < end);
            shadowOf(preview.camera).invokePreviewCallback(nv21);
            await(() -> true);
            Thread.sleep(50);
        }
        // The decoder uses the upright size, 288 wide by 352 high, and is fed every type-4 packet
        // in arrival order.
        long decoder = AVPlayerLoad.H264decoderOpen(288, 352);
        int[] argb = new int[288 * 352];
        int pictures = 0;
        for (Packet packet : media.packets) {
            if (packet.getType() == 4) {
                byte[] h264 = (byte[]) packet.map.get("video");
                // A return of 0 counts as a decoded picture.
                pictures += AVPlayerLoad.H264decoderFrameRGB565(decoder, h264, 0, h264.length, 288, 352, argb) == 0 ? 1 : 0;
            }
        }
        AVPlayerLoad.H264decoderClose(decoder);
        assertTrue(pictures > 0);
        // Turned upright and mirrored, the camera's top is on the right.
        int[] seen = halves(argb, 288, 352);
        // Expect the left sample above 180 (from the 220 half) and the right below 80 (from the 40
        // half).
        assertTrue(seen[0] > 180 && seen[1] < 80);

        // The peer sends a bright left half and a dark right half.
        byte[] i420 = new byte[288 * 352 * 3 / 2];
        // I420 is a 288*352 = 101376-byte Y plane followed by separate U and V planes; all chroma
        // is 128, and in each row the first 144 luma bytes are 220 and the last 144 are 40.
        java.util.Arrays.fill(i420, 288 * 352, i420.length, (byte) 128);
        for (int y = 0; y < 352; y++) {
            java.util.Arrays.fill(i420, y * 288, y * 288 + 144, (byte) 220);
            java.util.Arrays.fill(i420, y * 288 + 144, y * 288 + 288, (byte) 40);
        }
        byte[] audio = new byte[13 * 5];
        for (int i = 0; i < audio.length; i += 13) {
            audio[i] = 4;
        }
        // The encoder is opened for 288x352 with the bitrate argument 100000.
        long encoder = AVPlayerLoad.H264encoderOpen(288, 352, 100000);
        byte[] out = new byte[288 * 352];
        // Sends up to ten frames, 150 ms apart, and stops as soon as the remote view has shown
        // one.
        for (int i = 0; i < 10 && shown == null; i++) {
            int size = AVPlayerLoad.H264encoderYuvdata(encoder, i420, i420.length, out, out.length);
            // size is the count of encoded bytes written into out, so only that prefix is sent.
            media.client.send(new MediaPacket(audio, java.util.Arrays.copyOf(out, size), i, System.currentTimeMillis()));
            Thread.sleep(150);
        }
        AVPlayerLoad.H264encoderrClose(encoder);
        // Still waits here in case the last frame sent is drawn after the loop ends.
        await(() -> shown != null);
        assertEquals(288, shown.getWidth());
        // Samples row 176 at x 72 and 216; the peer's picture should arrive as sent, bright on the
        // left and dark on the right, with no mirroring.
        int left = Color.red(shown.getPixel(72, 176));
        int right = Color.red(shown.getPixel(216, 176));
        assertTrue(left > 180 && right < 80);
        assertNotNull(remote);
    }
}
