/*
 * A Robolectric JUnit test that can also be started from main, which passes a user id and an
 * optional peer through system properties and exits with 0 or 1 from the result. The test fakes a
 * front camera with a 352x288 preview and a microphone that plays a sine tone, starts
 * HostActivity, and polls the main looper every 50 ms. HostActivity logs in, calls the peer once
 * connected if one is set, and answers any ring. Its status callbacks set pickedUp and ended; the
 * test loop reads these to start feeding camera frames and to stop, or stops after 120 seconds.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;

import app.video.call.CallManager;

import com.welmelin.video.MoonVideoSDK;
import com.welmelin.video.PhoneStatus;
import com.welmelin.video.callback.ITCallBack;
import com.welmelin.video.callback.PhoneStatusListener;
import com.welmelin.video.ui.widget.TouchMoveVideoSurfaceView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

/**
 * The example host app, run under Robolectric: logs in as the first argument, then calls the
 * second if there is one, or answers the call that rings; hangs up after five seconds of talk.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleCall {

    public static void main(String[] args) {
        // Properties are how main reaches the test, which JUnit constructs itself; args[0] must be
        // given, and an empty peer means this run answers instead of calling.
        System.setProperty("example.uid", args[0]);
        System.setProperty("example.peer", args.length > 1 ? args[1] : "");
        // runClasses runs the test in this same JVM, so it sees the properties set above.
        org.junit.runner.Result result = JUnitCore.runClasses(ExampleCall.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status reflects the test result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class HostActivity extends Activity implements PhoneStatusListener, ITCallBack {
        MoonVideoSDK sdk;
        TouchMoveVideoSurfaceView local;
        TouchMoveVideoSurfaceView remote;
        /**
         * These three are set in callbacks and polled by the test's loop; volatile makes each
         * write visible to that thread.
         */
        volatile boolean pickedUp;
        volatile boolean ended;
        volatile int framesShown;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            sdk = MoonVideoSDK.getInstance(this);
            // The defaults apply when example.appId or example.appSecret are not set.
            sdk.init(System.getProperty("example.appId", "demo"), System.getProperty("example.appSecret", "s3cret"));
            local = new TouchMoveVideoSurfaceView(this);
            local.setCodeStatus(TouchMoveVideoSurfaceView.SurfaceView_ENCODE);
            // Counts each frame handed to the remote view before it is drawn; the total is printed
            // at the end.
            remote = new TouchMoveVideoSurfaceView(this) {
                @Override
                public void onFrame(android.graphics.Bitmap bitmap) {
                    framesShown++;
                    super.onFrame(bitmap);
                }
            };
            remote.setCodeStatus(TouchMoveVideoSurfaceView.SurfaceView_DECODE);
            LinearLayout layout = new LinearLayout(this);
            layout.addView(local, 288, 352);
            layout.addView(remote, 288, 352);
            setContentView(layout);
            sdk.addPhoneStatusListener(this);
            final String peer = System.getProperty("example.peer");
            sdk.setChatSDKListener(new MoonVideoSDK.ChatSDKListener() {
                @Override
                public void connect() {
                    System.out.println("logged in: " + sdk.isLogin());
                    // Calls only when a peer was given and no call is already running, so a
                    // repeated connect does not start a second call.
                    if (!peer.isEmpty() && !sdk.isCalling()) {
                        sdk.startCalling(peer, PhoneStatus.PHONE_VIDEO, "example", HostActivity.this);
                    }
                }

                @Override
                public void disConnect() {
                    System.out.println("chat link closed");
                }
            });
            sdk.loginChatSDK(System.getProperty("example.uid"));
        }

        @Override
        public void PhoneStatusChanged(int status, int action, String uid) {
            System.out.println("PhoneStatusChanged status=" + status + " action=" + action + " peer=" + uid);
            if (status == PhoneStatus.PHONE_RING) {
                sdk.answer(this);
            }
            // Both flags only ever turn true: ended needs PHONE_IDLE after a pickup, so an idle
            // state before the call does not end the test.
            pickedUp |= status == PhoneStatus.PHONE_PICKUP;
            ended |= pickedUp && status == PhoneStatus.PHONE_IDLE;
        }

        @Override
        public void phoneTypeChage() {
        }

        @Override
        public void settime(int seconds) {
            System.out.println("settime " + seconds);
            // Hangs up when settime reports 5 and isCallOut is true.
            if (seconds == 5 && sdk.isCallOut()) {
                sdk.hanup();
            }
        }

        @Override
        public void onSuccess() {
            System.out.println("callback: success");
        }

        @Override
        public void onError(int code, String msg) {
            System.out.println("callback: error " + code);
        }
    }

    @Test
    public void call() throws Exception {
        // The device: a front camera with a 352x288 preview, and a microphone that hears a 440 Hz tone.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        // Registered under id 1, the value of CAMERA_FACING_FRONT.
        ShadowCamera.addCameraInfo(1, info);
        Camera camera = Camera.open(1);
        shadowOf(camera.getParameters()).addSupportedPreviewSize(352, 288);
        camera.release();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int at;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeping size / 8 ms paces reads in real time at 8000 samples a second, 8
                    // samples per millisecond; an interrupt ends the read with 0 samples.
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, at++) {
                    // A 440 Hz sine of amplitude 8000 at 8000 samples a second; at carries the
                    // phase across reads, so the tone stays continuous.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * at / 8000));
                }
                return size;
            }
        });
        byte[] picture = new byte[352 * 288 * 3 / 2];
        // A grey NV21 picture, with every byte 128.
        Arrays.fill(picture, (byte) 128);

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.local.surfaceCreated(host.local.getHolder());
        host.remote.surfaceCreated(host.remote.getHolder());
        long end = System.currentTimeMillis() + 120000;
        while (!host.ended && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Camera preview = CallManager.getInstance().session.cameraPreview.camera;
            // Frames are fed only after pickup, and only while the session has a camera.
            if (host.pickedUp && preview != null) {
                // Each 100 ms bumps one byte at an index below 10000, so successive frames differ.
                picture[(int) (System.currentTimeMillis() / 100 % 10000)]++;
                shadowOf(preview).invokePreviewCallback(picture);
            }
            Thread.sleep(50);
        }
        // A last idle runs work posted as the call ended, before the summary is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("call ended: " + host.ended + ", remote frames drawn " + host.framesShown
                + ", PCM samples played " + com.welmelin.video.PcmTrack.count);
        // Reached whether the call ended or the 120-second limit ran out.
        host.sdk.logoutChatSDK();
        host.sdk.destroy();
    }
}
