/*
 * Drives the push bridge the way JS and the push SDKs would under Robolectric, and checks what
 * reaches JS: the device token, the pending message, the click event and the message left by a
 * tapped notification. SNPushNotificationCenter keeps its token provider, client ID and pending
 * message in static fields that outlive one test, so each test starts from a resumed page and
 * cleared statics. Robolectric records service starts without running them, so runStartedServices
 * plays the system's part. call runs one promise job and advances the main looper so delayed
 * answers arrive.
 */
package com.cmcc.hmjz.bridge.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.JsSide.RecordingPromise;
import com.cmcc.hmjz.bridge.activity.ReceiveMsgActivity;
import com.cmcc.hmjz.bridge.service.push.EmptyService;
import com.cmcc.hmjz.bridge.service.push.ReceiveService;
import com.cmcc.hmjz.help.AppConfig;
import com.dortatra.app.module.AppBaseImpl;
import com.dortatra.rnhotupdate.page.activity.InitActivity;
import com.facebook.react.bridge.ReadableMap;
import com.igexin.sdk.PushManager;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * AppBase, SNPushNotificationCenter and the two push channels as JS and the push SDKs call them,
 * and the app opened from a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SNPushNotificationCenter center;

    @Before
    public void startPage() {
        Activity page = JsSide.resumedPage();
        center = JsSide.module("SNPushNotificationCenter");
        // These statics are shared by every test in the JVM; without this reset a client ID or
        // message from an earlier test would make the assertions below depend on test order.
        SNPushNotificationCenter.setTokenProvider(null);
        SNPushNotificationCenter.ClientID = null;
        SNPushNotificationCenter.ntfctJson = null;
    }

    @After
    public void tpnsOnly() {
        // push_GeTui is a static switch, so turning it off after each test leaves the TPNS channel
        // in place for whatever runs next.
        AppConfig.push_GeTui = false;
    }

    /** The system's part: runs each ReceiveService start the SDK asked for; gives the services started. */
    private List<String> runStartedServices() {
        List<String> started = new ArrayList<>();
        // Drains the queue of recorded service starts until it is empty, so a second call sees
        // only starts made since the first. Every class name is recorded, but only ReceiveService
        // starts are built and given a start command, which is how SDK callbacks reach the app.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
            if (ReceiveService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(ReceiveService.class, intent).create().startCommand(0, 1);
            }
        }
        return started;
    }

    /** Calls the job and lets 100 ms pass (getAPNsPushData answers after that). */
    private ReadableMap call(Consumer<RecordingPromise> job) {
        RecordingPromise promise = new RecordingPromise();
        job.accept(promise);
        // Only the main looper is advanced, by 100 ms of virtual time; an answer posted later than
        // that leaves promise.value null, and the result is then null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (ReadableMap) promise.value;
    }

    @Test
    public void initTpnsGivesTheDeviceToken() {
        AppBaseImpl appBase = JsSide.module("AppBase");
        RecordingPromise init = new RecordingPromise();
        appBase.initTPNS(init);
        assertEquals(true, init.value);
        // The init promise resolves at once, but the token can only be read after the work posted
        // to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        String token = call(center::getAPNSDeviceToken).getString("token");
        assertNotNull(token);
        assertEquals(XGPushConfig.getToken(app), token);
    }

    @Test
    public void getuiChannelKeepsClientIdAndMessageAndTellsOfClicks() {
        AppConfig.push_GeTui = true;
        AppBaseImpl appBase = JsSide.module("AppBase");
        appBase.appStart();
        assertTrue(runStartedServices().contains(EmptyService.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The first drain held the SDK's EmptyService start; the posted work then starts three
        // more services, all run here before the client ID is read.
        assertEquals(3, runStartedServices().size());
        assertNotNull(SNPushNotificationCenter.ClientID);
        assertEquals(SNPushNotificationCenter.ClientID, call(center::getAPNSDeviceToken).getString("token"));

        PushManager.getInstance().deliverMessage("{\"page\":\"msg\"}".getBytes());
        runStartedServices();
        assertEquals("{\"page\":\"msg\"}", call(center::getAPNsPushData).getString("msg"));
        // A pending message is handed out once: the second read finds msg null.
        assertNull(call(center::getAPNsPushData).getString("msg"));
        // in the background (no activity) the pending message still comes
        JsSide.reactContext().onHostDestroy();
        // A message left while no activity is alive is still returned after the host is destroyed.
        SNPushNotificationCenter.ntfctJson = "{\"page\":\"bg\"}";
        assertEquals("{\"page\":\"bg\"}", call(center::getAPNsPushData).getString("msg"));

        PushManager.getInstance().deliverNotification();
        PushManager.getInstance().clickNotification();
        runStartedServices();
        // The click event is not sent at once; it reaches JS only after 500 ms of looper time,
        // with an empty string as payload.
        assertTrue(JsSide.events("didReceivePushData").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", JsSide.events("didReceivePushData").get(0));
    }

    @Test
    public void notificationOpensTheAppAndLeavesTheMessage() {
        Intent tap = new Intent(app, ReceiveMsgActivity.class).putExtra("msg", "{\"id\":7}");
        // setup() takes the activity through create, start and resume, so everything it does on
        // opening has happened before the checks.
        ReceiveMsgActivity activity = Robolectric.buildActivity(ReceiveMsgActivity.class, tap).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getPackageName(), next.getComponent().getPackageName());
        assertEquals(InitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The tapped message is kept in the static field for getAPNsPushData to hand out once the
        // app is running.
        assertEquals("{\"id\":7}", SNPushNotificationCenter.ntfctJson);
    }
}
