/*
 * Checks the SDK singleton's lifecycle in a host Activity: calls made before init do nothing, and
 * destroy before init clears AppConfig's static instance and lets getInstance build a new SDK.
 * After init, the instance keeps its Activity as its context and is what getInstance(null)
 * returns. A second test checks how Task records a callable that throws CancellationException.
 */
package com.welmelin.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.video.call.AppConfig;

import java.util.concurrent.CancellationException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tasks.Task;

/** J1: the SDK starts in a host Activity and does nothing before init. */
@RunWith(RobolectricTestRunner.class)
public class SetUpTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        MoonVideoSDK.getInstance(null).destroy();
    }

    @Test
    public void initOnceInActivity() {
        MoonVideoSDK sdk = MoonVideoSDK.getInstance(activity);
        assertFalse(sdk.isinit());
        sdk.loginChatSDK("alice");
        // Before init, loginChatSDK is expected to leave the user logged out.
        assertFalse(sdk.isLogin());
        // Torn down before init, it leaves no shared state behind.
        sdk.destroy();
        assertNull(AppConfig.instance);
        MoonVideoSDK first = sdk;
        sdk = MoonVideoSDK.getInstance(activity);
        assertNotSame(first, sdk);
        sdk.init("app", "secret");
        assertTrue(sdk.isinit());
        assertSame(activity, sdk.getContext());
        // tearDown depends on getInstance(null) returning this same instance.
        assertSame(sdk, MoonVideoSDK.getInstance(null));
    }

    @Test
    public void cancelledTaskIsToldApartFromADoneOne() {
        // This creates the singleton that tearDown destroys.
        MoonVideoSDK.getInstance(activity);
        Task<Object> task = Task.call(() -> {
            throw new CancellationException();
        }, Task.IMMEDIATE_EXECUTOR, null);
        // The assertions right after call rely on the immediate executor having run the callable
        // before call returns; a cancellation is expected to leave error null.
        assertTrue(task.completed && task.cancelled);
        assertNull(task.error);
    }
}
