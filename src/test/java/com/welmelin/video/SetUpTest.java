package com.welmelin.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the SDK starts in a host Activity and does nothing before init. */
@RunWith(RobolectricTestRunner.class)
public class SetUpTest {

    @After
    public void tearDown() {
        MoonVideoSDK.getInstance(null).destroy();
    }

    @Test
    public void initOnceInActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoonVideoSDK sdk = MoonVideoSDK.getInstance(activity);
        assertFalse(sdk.isinit());
        sdk.loginChatSDK("alice");
        assertFalse(sdk.isLogin());
        sdk.init("app", "secret");
        assertTrue(sdk.isinit());
        assertSame(activity, sdk.getContext());
        assertSame(sdk, MoonVideoSDK.getInstance(null));
    }
}
