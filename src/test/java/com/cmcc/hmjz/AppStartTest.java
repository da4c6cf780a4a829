/*
 * Drives the launch path under Robolectric: the launcher activity is created, the looper is pumped
 * until it asks for another activity, and that intent then builds the main page. The test checks
 * that the launcher finishes itself and that the page mounts a React root for the expected JS
 * module. It also checks that the shared React context now points at that page with its bundle
 * loaded.
 */
package com.cmcc.hmjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.dortatra.rnhotupdate.page.activity.ExistsBuzActivity;
import com.dortatra.rnhotupdate.page.activity.InitActivity;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher boots the React host, then hands over to the main page 1000. Run alone,
 * it is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainPage() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        JsSide.idleUntil(() -> shadowOf(init).peekNextStartedActivity() != null);
        Intent next = shadowOf(init).getNextStartedActivity();
        assertTrue(init.isFinishing());
        assertEquals(ExistsBuzActivity.class.getName(), next.getComponent().getClassName());

        ExistsBuzActivity page = Robolectric.buildActivity(ExistsBuzActivity.class, next).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        // The React root is expected as the first child of the content frame, and the cast fails
        // if the page put anything else there.
        ReactRootView rootView = (ReactRootView) content.getChildAt(0);
        assertEquals("sw_bundle_buz1000", rootView.getJSModuleName());
        ReactContext reactContext = AppContext.getReactApplication().getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        assertEquals(page, reactContext.getCurrentActivity());
        assertTrue(reactContext.getCatalystInstance().getLoadedScripts().contains("assets://buz1000.android.bundle"));
        System.out.println("Started " + init.getClass().getSimpleName() + ", opened "
                + page.getClass().getSimpleName() + " with bundle " + page.getBundle().bundleName);
    }
}
