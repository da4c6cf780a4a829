/*
 * Calls the app-level bridge modules directly, the way JS reaches them, against the running React
 * context. Before each test a plain page is resumed as the host activity, because several modules
 * act on the current activity's window. Results come back through recording promises, through
 * events read from the context, through the log, and through Robolectric shadows of the audio,
 * process, toast and started-activity state. The last tests cover the per-device cache folders and
 * the JSON-to-bridge conversion.
 */
package com.cmcc.hmjz.bridge.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.JsSide.RecordingPromise;
import com.cmcc.hmjz.bridge.bpoint.BpointModule;
import com.cmcc.hmjz.utils.Json2WritableObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.soltanex.hmzj.R;

import net.dortatra.app.sdk.net.SWHttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The bridge's app-level modules, called as JS calls them from the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {
    /**
     * Modules that need the current activity find this page. Tests that call onHostDestroy leave
     * those modules without an activity for the rest of the test.
     */
    private Activity page;

    @Before
    public void startPage() {
        page = JsSide.resumedPage();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next started
     * intent only once.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void utilsAndroidAppJobs() {
        UtilsModule utils = JsSide.module("UtilsAndroid");
        RecordingPromise version = new RecordingPromise();
        utils.getApplicationVersion(version);
        assertEquals("1.0.3.301", version.value);

        // getUserToken is expected to hand back this static token wrapped in a map under the key
        // token.
        SWHttpRequest.token = "tk";
        RecordingPromise token = new RecordingPromise();
        utils.getUserToken(token);
        assertEquals("tk", ((ReadableMap) token.value).getString("token"));

        // The flag is set back to true right after the check, so it stays active for the rest of
        // the test.
        utils.setIsApplicationActive(false);
        assertFalse(UtilsModule.isApplicationActive);
        utils.setIsApplicationActive(true);

        utils.enterWifiSetting();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        // Only called, with no result checked: the step passes as long as it does not throw.
        utils.getMacAddress();
        // ShadowProcess records the kill of this pid instead of ending the test JVM, so the test
        // can assert it.
        utils.killApp();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void setMutedRestoresTheSavedVolume() {
        UtilsModule utils = JsSide.module("UtilsAndroid");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Muting takes the volume from 3 to 0, and unmuting must bring back exactly 3, so
        // setMuted(true) has to keep the earlier volume before zeroing it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        utils.setMuted(true, new RecordingPromise());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        RecordingPromise unmuted = new RecordingPromise();
        utils.setMuted(false, unmuted);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(true, unmuted.value);
    }

    @Test
    public void utilsAndroidWindowJobs() {
        UtilsModule utils = JsSide.module("UtilsAndroid");
        // JsSide.call waits until the promise settles, so the value true means the mode was
        // applied.
        assertEquals(true, JsSide.call(p -> utils.requestSoftInputMode("ADJUST_RESIZE", p)).value);
        // Masking with SOFT_INPUT_MASK_ADJUST keeps only the adjust bits, because softInputMode
        // also carries the keyboard-state bits.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                page.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        // An unaccepted mode name rejects the promise rather than throwing.
        assertTrue(JsSide.call(p -> utils.requestSoftInputMode("ADJUST_NOTHING", p)).rejected());

        utils.addKeyBoardListener();
        assertNotNull(utils.mOnGlobalLayoutListener);
        // A layout pass with no keyboard change must not send any keyBoardChange event.
        page.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(JsSide.events("keyBoardChange").isEmpty());
        utils.removeKeyBoardListener();
        assertNull(utils.mKeyBoardListener);
        utils.hideKeyboard();

        // in the background (no activity): nothing to change, no crash
        JsSide.reactContext().onHostDestroy();
        assertTrue(JsSide.call(p -> utils.requestSoftInputMode("ADJUST_PAN", p)).rejected());
        utils.hideKeyboard();
    }

    @Test
    public void sendEventReachesJs() {
        WritableMap map = Arguments.createMap();
        map.putString("k", "v");
        // One call per sendEvent overload (map, string, double, boolean) plus the array variant.
        // Each value must arrive unchanged as that event's data, and the empty array still
        // produces one event.
        UtilsModule.sendEvent("e1", map);
        UtilsModule.sendEvent("e2", "s");
        UtilsModule.sendEvent("e3", 1.5);
        UtilsModule.sendEvent("e4", true);
        UtilsModule.sendArrayEvent("e5", Arguments.createArray());
        assertEquals(map, JsSide.events("e1").get(0));
        assertEquals("s", JsSide.events("e2").get(0));
        assertEquals(1.5, JsSide.events("e3").get(0));
        assertEquals(true, JsSide.events("e4").get(0));
        assertEquals(1, JsSide.events("e5").size());
    }

    @Test
    public void loadAppInfo() {
        SNSystemInfoModule module = JsSide.module("SNSystemInfo");
        RecordingPromise promise = new RecordingPromise();
        module.loadAppInfo(promise);
        ReadableMap info = (ReadableMap) promise.value;
        // OSCode must equal the SDK level Robolectric is running. versionFlag 301 matches the last
        // dotted part of the version 1.0.3.301.
        assertEquals(android.os.Build.VERSION.SDK_INT, info.getInt("OSCode"));
        assertEquals("1.0.3.301", info.getString("appVersion"));
        assertEquals(301, info.getInt("versionFlag"));
        assertFalse(info.getString("SERIAL").isEmpty());
    }

    @Test
    public void toastShowsTheTextOnTheToastBackground() {
        ToastUtilBridge module = JsSide.module("ToastUtil");
        module.toast("hello", 1);
        TextView view = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("hello", view.getText().toString());
        // getCreatedFromResId shows that the text view's background was inflated from the toast_bg
        // drawable.
        assertEquals(R.drawable.toast_bg, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    @Test
    public void screenAndJumpJobs() {
        ScreenModule screen = JsSide.module("SNScreenTool");
        screen.setIdleTimerDisabled(true);
        // The flag is polled rather than checked once, so the change may land after a posted task
        // has run.
        JsSide.idleUntil(() -> (page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        screen.setIdleTimerDisabled(false);
        JsSide.idleUntil(() -> (page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
        // With the host destroyed there is no activity, so this call only has to run through the
        // looper without throwing. A new page is then resumed for the jump module.
        JsSide.reactContext().onHostDestroy();
        screen.setIdleTimerDisabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        JsSide.resumedPage();

        SNJumpToApp jump = JsSide.module("SNJumpToApp");
        jump.jumpToSettings("any", new RecordingPromise());
        // Even with the argument any, jumpToSettings opens the Wi-Fi settings screen, the same
        // action as enterWifiSetting.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void localCacheFoldersPerDevice() {
        LocalCacheModule cache = JsSide.module("LocalCacheModule");
        RecordingPromise privatePath = new RecordingPromise();
        cache.get_device_path_private("CHA", "D1", privatePath);
        RecordingPromise sdPath = new RecordingPromise();
        cache.get_device_path_sd("CHA", "D1", sdPath);
        File privateDir = new File((String) privatePath.value);
        // The private folder's last part joins both arguments with an underscore: CHA and D1 give
        // CHA_D1.
        assertEquals("CHA_D1", privateDir.getName());
        // mkdirs returning true shows the path call did not create the folder. Creating it here
        // gives deleteDeviceDir something to remove.
        assertTrue(privateDir.mkdirs());
        assertTrue(new File((String) sdPath.value).mkdirs());
        // One delete call must remove both the private folder and the SD folder for the pair.
        cache.deleteDeviceDir("CHA", "D1", new RecordingPromise());
        assertFalse(privateDir.exists());
        assertFalse(new File((String) sdPath.value).exists());

        TestModule test = JsSide.module("TestModule");
        test.testA();
        RecordingPromise made = new RecordingPromise();
        cache.get_device_path_private("CHAFwbfF", "F848FDFDA31E", made);
        // After testA, the private folder for this pair is expected to exist already, unlike
        // CHA_D1 above.
        assertTrue(new File((String) made.value).isDirectory());
    }

    @Test
    public void logOnlyJobs() {
        WritableMap map = Arguments.createMap();
        map.putString("k", "v");
        ((TestModule) JsSide.module("TestModule")).test(map);
        BpointModule bpoint = JsSide.module("BPoint");
        bpoint.onEvent("bu", "ev");
        bpoint.onEventMap("bu", "ev2", map);
        // Only onEventMap's log line is asserted. The other calls pass as long as they do not
        // throw.
        assertTrue(JsSide.logged("BpointModule", "dataMap = {k=v}"));
    }

    @Test
    public void jsonKeepsDecimalsAndNestedArraysForTheBridge() {
        // Decimals stay doubles, while whole numbers inside arrays come back as ints (2 and 1).
        // The value 12345678901234567890 is too large for a long and arrives as a double.
        ReadableMap map = (ReadableMap) new Json2WritableObject().getRNData("{\"t\":26.5,\"a\":[0.5,[2]]}");
        assertEquals(26.5, map.getDouble("t"), 0);
        assertEquals(Arrays.asList(0.5, Arrays.asList(2)), map.getArray("a").toArrayList());
        ReadableArray array = (ReadableArray) new Json2WritableObject().getRNData("[[1],12345678901234567890]");
        assertEquals(Arrays.asList(Arrays.asList(1), 12345678901234567890d), array.toArrayList());
    }
}
