/*
 * Drives the SDK's camera and view-swapping calls under Robolectric and checks the objects they
 * share through the call session. The first test registers a front and a back shadow camera. It
 * opens the camera, feeds it preview frames, flips between the cameras twice, stops it, and then
 * checks that a flip after stopping opens nothing. The second test wires two surface views into
 * the session the way a picked-up call does, and checks that each swap exchanges their roles and
 * the decoder's frame callback. It also checks that detaching a view removes it from the config's
 * status listeners.
 */
package com.welmelin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.ViewGroup;

import app.video.call.AppConfig;
import app.video.call.CallManager;
import app.video.call.CameraPreview;
import app.video.call.VideoSession;

import com.ixvetro.util.YuvUtil;
import com.welmelin.video.ui.widget.TouchMoveVideoSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** J16 and J17: the camera preview, and swapping the local and remote views. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewsTest {

    @After
    public void tearDown() {
        // The flag is static, so it outlives a test in the same JVM; clearing it lets the next
        // test's first preview frame again be the one that sets up the scaler.
        YuvUtil.initialized = false;
        // getInstance(null) hands back the instance that already exists, so this destroys whatever
        // the test started.
        MoonVideoSDK.getInstance(null).destroy();
    }

    /** A camera as a phone reports it: its facing, its mounting, its preferred video size. */
    private static void camera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Registering the info under the id makes Camera.getCameraInfo report this facing and
        // mounting for it.
        ShadowCamera.addCameraInfo(id, info);
        // The camera is opened only to reach its parameters, and it is released again so the SDK
        // can open it later.
        Camera c = Camera.open(id);
        Camera.Parameters p = c.getParameters();
        shadowOf(p).addSupportedPreviewSize(352, 288);
        p.set("preferred-preview-size-for-video", "640x480");
        c.release();
    }

    @Test
    public void cameraStartsFlipsAndStops() throws Exception {
        MoonVideoSDK sdk = TestHost.start(TestHost.SECRET);
        // The front camera is registered as id 1 and the back camera as id 0, so the open below
        // choosing id 1 shows that the front camera is preferred over the lowest id.
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // The same preview object is checked after every flip and stop, so these calls are
        // expected to reuse it rather than replace it.
        CameraPreview preview = CallManager.getInstance().session.cameraPreview;

        sdk.openCamera();
        Camera front = preview.camera;
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isPreviewing());
        assertEquals(270, preview.rotation);
        // The expected size is the preferred video size, not the 352x288 entry in the supported
        // list.
        assertEquals("640x480", preview.previewWidth + "x" + preview.previewHeight);
        // In a picked-up video call the first frame sets up the scaler and the next is counted.
        AppConfig.getInstance().phoneType = PhoneStatus.PHONE_VIDEO;
        AppConfig.getInstance().state = PhoneStatus.PHONE_PICKUP;
        // 640 * 480 * 3 / 2 = 460800 bytes is one YUV 4:2:0 frame: 307200 bytes of luma plus
        // 153600 bytes of chroma.
        shadowOf(front).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(front).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertEquals(1, preview.frameCount);

        sdk.changeCamera();
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // CAMERA_FACING_BACK is 0, which here is also the back camera's id.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, preview.cameraId);
        assertEquals(90, preview.rotation);
        assertTrue(shadowOf(preview.camera).isPreviewing());
        sdk.changeCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        Camera last = preview.camera;
        sdk.stopCamera();
        assertNull(preview.camera);
        assertTrue(shadowOf(last).isReleased() && !shadowOf(last).isPreviewing());
        // A flip after stopping is expected to leave the camera closed rather than reopen it.
        sdk.changeCamera();
        assertNull(preview.camera);
    }

    @Test
    public void changeViewSwapsLocalAndRemote() throws Exception {
        MoonVideoSDK sdk = TestHost.start(TestHost.SECRET);
        Activity activity = (Activity) sdk.getContext();
        TouchMoveVideoSurfaceView local = new TouchMoveVideoSurfaceView(activity);
        TouchMoveVideoSurfaceView remote = new TouchMoveVideoSurfaceView(activity);
        local.setCodeStatus(TouchMoveVideoSurfaceView.SurfaceView_ENCODE);
        remote.setCodeStatus(TouchMoveVideoSurfaceView.SurfaceView_DECODE);
        // Adding both views to the content view attaches them, which the isShown checks and the
        // listener checks below need; -1 is MATCH_PARENT, so the remote view fills the screen.
        activity.addContentView(local, new android.view.ViewGroup.LayoutParams(320, 240));
        activity.addContentView(remote, new android.view.ViewGroup.LayoutParams(-1, -1));
        // As the views do when the call is picked up.
        VideoSession session = CallManager.getInstance().session;
        session.localView = local;
        session.remoteView = remote;
        session.decoder.player.frameCallback = remote;

        sdk.chageView();
        // The first swap exchanges the two codes, and the second one restores them.
        assertEquals(0, local.codeStatus);
        assertEquals(1, remote.codeStatus);
        // The player's frame callback follows whichever view is now the decoding one, and the
        // player stays enabled across the swap.
        assertSame(local, session.decoder.player.frameCallback);
        assertTrue(session.decoder.player.enabled);
        assertTrue(local.isShown() && remote.isShown());

        sdk.chageView();
        assertEquals(1, local.codeStatus);
        assertEquals(0, remote.codeStatus);
        assertSame(remote, session.decoder.player.frameCallback);

        // Taken off the screen, a view no longer hears the call; put back, it does again.
        ViewGroup parent = (ViewGroup) local.getParent();
        parent.removeView(local);
        assertFalse(AppConfig.getInstance().statusListeners.contains(local));
        parent.addView(local);
        assertTrue(AppConfig.getInstance().statusListeners.contains(local));
    }
}
