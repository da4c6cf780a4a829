/*
 * Runs the hot-update module's JS-facing methods under Robolectric after startApp has brought the
 * app to its first bundle page, with each result caught in a RecordingPromise. Robolectric only
 * records the Intents that a call asks for, so each test takes the queued Intent, builds that
 * activity itself, and then checks which component the page shows, which scripts the catalyst
 * instance loaded, or which events reached JS. BundleManager's singleton is marked loaded through
 * onLoadSuccess to choose between the BuzActivity and ExistsBuzActivity paths. A loopback HTTP
 * server serves one zip for the network-bundle tests and counts how often it is asked for.
 */
package com.dortatra.rnhotupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;

import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.JsSide.RecordingPromise;
import com.dortatra.rnhotupdate.core.BundleManager;
import com.dortatra.rnhotupdate.core.RnBundle;
import com.dortatra.rnhotupdate.core.ScriptLoadUtil;
import com.dortatra.rnhotupdate.module.BuzTestModule;
import com.dortatra.rnhotupdate.module.DevSupportImpl;
import com.dortatra.rnhotupdate.module.MultiBundleHelperModule;
import com.dortatra.rnhotupdate.page.activity.BuzActivity;
import com.dortatra.rnhotupdate.page.activity.ExistsBuzActivity;
import com.dortatra.rnhotupdate.page.activity.IBuzActivity;
import com.dortatra.rnhotupdate.page.activity.InitActivity;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The hot-update framework's jobs, called as JS calls them from the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    /**
     * Bound to a port picked by the system in startApp and stopped after each test, so url() must
     * read the port back from it.
     */
    private HttpServer server;
    /**
     * Counts requests for /buz2002.zip during one test, so a preload that reuses a loaded bundle
     * can be shown to fetch nothing.
     */
    private final AtomicInteger zipRequests = new AtomicInteger();
    private MultiBundleHelperModule helper;

    /**
     * Port 0 lets the system choose a free port. InitActivity does not queue its next page at
     * once, so the test waits for that Intent, then builds ExistsBuzActivity itself, because
     * Robolectric records started activities rather than launching them.
     */
    @Before
    public void startApp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A fresh zip is built for every request, and its length is sent in the headers, so the
        // body goes out with a fixed length rather than chunked.
        server.createContext("/buz2002.zip", exchange -> {
            zipRequests.incrementAndGet();
            byte[] zip = zip("buz2002.android.bundle");
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        server.start();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        JsSide.idleUntil(() -> shadowOf(init).peekNextStartedActivity() != null);
        start(ExistsBuzActivity.class);
        // Looked up only after the bundle page is running, by the module's JS name.
        helper = JsSide.module("MultiBundleHelper");
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * Builds in memory a zip with one entry under the given name and a one-line script. Closing
     * the ZipOutputStream in the try block writes the central directory before the bytes are read
     * out.
     */
    private static byte[] zip(String bundleFileName) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(bundleFileName));
            zip.write("// bundle".getBytes());
        }
        return bytes.toByteArray();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Starts the page that the last open asked for, as Android would. */
    private Activity start(Class<? extends Activity> expected) {
        // getNextStartedActivity removes the Intent from Robolectric's queue, so each queued open
        // can be used once. If nothing was queued, the null Intent fails the next line.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Passing the queued Intent hands its extras to the page just as a real launch would.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Returns null until the page has put a view into its content frame. After that it casts the
     * first child to ReactRootView and returns its JS module name, which the tests compare with
     * the bundleName they passed.
     */
    private static String shownComponent(Activity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        return content.getChildCount() == 0 ? null : ((ReactRootView) content.getChildAt(0)).getJSModuleName();
    }

    private static List<String> loadedScripts() {
        return JsSide.reactContext().getCatalystInstance().getLoadedScripts();
    }

    @Test
    public void openBuzLoadsAnAssetBundleOnceThenReusesTheContext() {
        // Saved before the call, because opening a bundle changes which page is current.
        Activity mainPage = JsSide.reactContext().getCurrentActivity();
        RecordingPromise promise = new RecordingPromise();
        // buzId 2001 has not been marked loaded, so this open queues BuzActivity. The promise is
        // read without waiting, so it is settled by the time openBuz returns.
        helper.openBuz(1, 2001, "p2001", 1, "sw_bundle_buz2001", "buz1000.android.bundle", "buz1000.android.bundle",
                1, "md5", true, "t2001", "{\"a\":1}", promise);
        assertTrue(((ReadableMap) promise.value).getBoolean("result"));
        assertTrue(mainPage.isFinishing());

        Activity page = start(BuzActivity.class);
        // BuzActivity shows its component only after the asset script has loaded, hence the wait
        // for the root view's module name.
        JsSide.idleUntil(() -> "sw_bundle_buz2001".equals(shownComponent(page)));
        assertTrue(loadedScripts().contains("assets://buz1000.android.bundle"));

        // The same buzId, now that its script is loaded, so the queued page is ExistsBuzActivity,
        // and it shows the component straight after setup.
        helper.openBuz(1, 2001, "p2001", 2, "sw_bundle_buz2001", "buz1000.android.bundle", "buz1000.android.bundle",
                1, "md5", false, "t2001", null, new RecordingPromise());
        assertEquals("sw_bundle_buz2001", shownComponent(start(ExistsBuzActivity.class)));
    }

    @Test
    public void pagesRecreatedInANewProcessShowTheBundleOfTheirIntent() {
        // 2007 is not loaded, so its Intent is for BuzActivity. It is taken off the queue here but
        // not started until the static fields are cleared.
        helper.openBuz(1, 2007, "p2007", 1, "sw_bundle_buz2007", "buz1000.android.bundle", "buz1000.android.bundle",
                1, "md5", true, "t2007", null, new RecordingPromise());
        Intent buz = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Marking buzId 1000 as loaded makes the next open queue ExistsBuzActivity.
        BundleManager.getInstance().onLoadSuccess(bundle(1000));
        helper.openBuz(1, 1000, "p", 1, "sw_bundle_buz1000", "buz1000.android.bundle", "buz1000.android.bundle",
                1, null, false, "t1000", null, new RecordingPromise());
        Intent existing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // a new process holds no bundle in the pages' static fields
        ReflectionHelpers.setStaticField(BuzActivity.class, "rnBundleTemp", null);
        ReflectionHelpers.setStaticField(ExistsBuzActivity.class, "rnBundleTemp", null);

        // With the static fields cleared, only the saved Intent can tell each page its bundle.
        Activity page = Robolectric.buildActivity(BuzActivity.class, buz).setup().get();
        JsSide.idleUntil(() -> "sw_bundle_buz2007".equals(shownComponent(page)));
        assertEquals("sw_bundle_buz1000", shownComponent(Robolectric.buildActivity(ExistsBuzActivity.class, existing).setup().get()));
    }

    @Test
    public void openBuzV2DownloadsANetworkBundleKeepingVersionInTheCacheName() {
        // The V2 call takes the same settings by name. Version 7 and md5 m show up in the cached
        // zip name checked below.
        WritableMap map = Arguments.createMap();
        map.putInt("type", 3);
        map.putInt("buzId", 2002);
        map.putString("productId", "p2002");
        map.putInt("buzIndex", 1);
        map.putString("bundleName", "sw_bundle_buz2002");
        map.putString("md5", "m");
        map.putString("tag", "t2002");
        map.putString("buzParams", null);
        map.putString("bundleFileName", "buz2002.android.bundle");
        map.putBoolean("checkJSLoaded", true);
        map.putInt("version", 7);
        map.putBoolean("useLocalCache", true);
        map.putBoolean("isCloseCurrent", false);
        // Points the download at the local server's single zip context.
        map.putString("fileUrl", url("/buz2002.zip"));
        helper.openBuz_V2(map, new RecordingPromise());

        Activity page = start(BuzActivity.class);
        JsSide.idleUntil(() -> "sw_bundle_buz2002".equals(shownComponent(page)));
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The zip is kept under bundles/zips, while its entry is unpacked to bundles/buzResources,
        // and the script is loaded from there by absolute path.
        assertTrue(new File(files, "bundles/zips/buz2002_7_m.zip").exists());
        assertTrue(loadedScripts().contains(new File(files, "bundles/buzResources/buz2002.android.bundle").getAbsolutePath()));
        // Only the last progress event is checked. It must report 100 together with this open's
        // buzId and productId.
        List<Object> progress = JsSide.events("buzLoadProgress");
        ReadableMap last = (ReadableMap) progress.get(progress.size() - 1);
        assertEquals(100, last.getInt("progress"));
        assertEquals(2002, last.getInt("buzId"));
        assertEquals("p2002", last.getString("productId"));
    }

    @Test
    public void preLoadNetBuzLoadsOnceAndReportsFailures() {
        // Preloading finishes after the download, so the promise is awaited rather than read at
        // once.
        RecordingPromise first = new RecordingPromise();
        helper.preLoadNetBuz(2003, "p2003", "sw_bundle_buz2003", "buz2002.android.bundle", url("/buz2002.zip"), 1, "m", true, first);
        ReadableMap result = (ReadableMap) first.await().value;
        assertTrue(result.getBoolean("result"));
        assertEquals(0, result.getInt("code"));
        // A bundle carrying only buzId 2003 counts as loaded here, so the lookup matches on buzId.
        assertTrue(BundleManager.getInstance().isLoaded(bundle(2003)));

        RecordingPromise again = new RecordingPromise();
        // A second preload of the same buzId is settled at once, and the request count stays at 1,
        // so nothing is downloaded again.
        helper.preLoadNetBuz(2003, "p2003", "sw_bundle_buz2003", "buz2002.android.bundle", url("/buz2002.zip"), 1, "m", true, again);
        assertTrue(((ReadableMap) again.value).getBoolean("result"));
        assertEquals(1, zipRequests.get());

        RecordingPromise missing = new RecordingPromise();
        // No context matches /nothing.zip, so the JDK server answers 404, the promise carries
        // result false, and 2004 is not marked loaded.
        helper.preLoadNetBuz(2004, "p2004", "sw_bundle_buz2004", "buz2004.android.bundle", url("/nothing.zip"), 1, "m", true, missing);
        assertFalse(((ReadableMap) missing.await().value).getBoolean("result"));
        assertFalse(BundleManager.getInstance().isLoaded(bundle(2004)));
    }

    @Test
    public void preLoadAssertBuzUnzipsTheAssetAndLoadsItsScript() {
        RecordingPromise promise = new RecordingPromise();
        // The buzId does not need to match the file names. The asset zip is unpacked into the same
        // bundles/buzResources folder that downloads use.
        helper.preLoadAssertBuz(2005, "p2005", "sw_bundle_buz2000", "buz2000.android.bundle", "buz2000.zip", promise);
        assertTrue(((ReadableMap) promise.await().value).getBoolean("result"));
        File script = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bundles/buzResources/buz2000.android.bundle");
        assertTrue(loadedScripts().contains(script.getAbsolutePath()));
    }

    /**
     * Only buzId is set. That is all the BundleManager calls in this class use to mark or look up
     * a load.
     */
    private static RnBundle bundle(int buzId) {
        RnBundle bundle = new RnBundle();
        bundle.buzId = buzId;
        return bundle;
    }

    /**
     * Relies on buzId 1000 already being marked loaded, so each call queues a new
     * ExistsBuzActivity. The index is added to tag and params so the pages can be told apart; for
     * example, index 4 gives params4.
     */
    private Activity openExisting(int buzIndex) {
        helper.openBuz(1, 1000, "p", buzIndex, "sw_bundle_buz1000", "buz1000.android.bundle", "buz1000.android.bundle",
                1, null, false, "tag" + buzIndex, "params" + buzIndex, new RecordingPromise());
        return start(ExistsBuzActivity.class);
    }

    @Test
    public void closeJobsFinishTheAskedPages() {
        BundleManager.getInstance().onLoadSuccess(bundle(1000));
        Activity first = openExisting(1);
        Activity second = openExisting(2);
        Activity third = openExisting(3);
        RecordingPromise promise = new RecordingPromise();
        // Finishes only the page opened with buzIndex 1, and the promise gets a plain true rather
        // than a map.
        helper.closeBuzByBuzIndex(1, promise);
        assertEquals(true, promise.value);
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
        // Keeps only the page with index 3, which leaves second finishing as well.
        helper.closeBuzExceptBuzIndex(3, new RecordingPromise());
        assertTrue(second.isFinishing());
        assertFalse(third.isFinishing());
        // Takes no promise and finishes the bundle page that is left.
        helper.closeBuz();
        assertTrue(third.isFinishing());
    }

    @Test
    public void pageInfoJobs() {
        BundleManager.getInstance().onLoadSuccess(bundle(1000));
        openExisting(4);
        RecordingPromise params = new RecordingPromise();
        // The page opened last, with index 4, is current, so its params come back.
        helper.getBuzParams("any", params);
        assertEquals("params4", params.value);

        RecordingPromise info = new RecordingPromise();
        helper.appInfo(info);
        ReadableMap map = (ReadableMap) info.value;
        assertEquals("1.0.3.301", map.getString("versionName"));
        assertEquals("301", map.getString("versionCode"));
        assertEquals("com.soltanex.hmzj", map.getString("packageName"));
        assertFalse(map.getBoolean("multiAble"));

        RecordingPromise time = new RecordingPromise();
        helper.getAppStartTime(time);
        // The start time comes as a string of epoch milliseconds, so it is parsed before it is
        // compared.
        assertTrue(Long.parseLong((String) time.value) <= System.currentTimeMillis());

        // ShadowProcess records the kill instead of ending the test JVM.
        helper.appExit();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void getBuzParamsRejectsOutsideABundlePage() {
        // After resumedPage the current page is not a bundle page, so the promise is rejected,
        // with the string code -1.
        JsSide.resumedPage();
        RecordingPromise promise = new RecordingPromise();
        helper.getBuzParams("any", promise);
        assertEquals("-1", promise.code);
    }

    @Test
    public void devSupportJobs() {
        DevSupportImpl devSupport = JsSide.module("DevSupport");
        RecordingPromise mode = new RecordingPromise();
        // Dev mode starts off.
        devSupport.getDevMode(mode);
        assertEquals(false, mode.value);

        // Changing the mode kills the process. Running initTagPath again, as a new process would,
        // shows that the stored mode sets MULTI_DEBUG, and that setting it back clears it.
        devSupport.changeDevMode(true, new RecordingPromise());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ScriptLoadUtil.initTagPath(RuntimeEnvironment.getApplication());
        assertTrue(ScriptLoadUtil.MULTI_DEBUG);
        devSupport.changeDevMode(false, new RecordingPromise());
        ScriptLoadUtil.initTagPath(RuntimeEnvironment.getApplication());
        assertFalse(ScriptLoadUtil.MULTI_DEBUG);

        devSupport.debugSetJsServerHost("127.0.0.1:8081", new RecordingPromise());
        RecordingPromise host = new RecordingPromise();
        devSupport.debugGetJsServerHost(host);
        assertEquals("127.0.0.1:8081", host.value);

        // A reload builds a new React context, so the test waits until the current context is no
        // longer the one saved here.
        ReactContext before = JsSide.reactContext();
        devSupport.debugReloadJS();
        JsSide.idleUntil(() -> JsSide.reactContext() != before);
        assertNotEquals(before, JsSide.reactContext());
    }

    @Test
    public void buzTestModuleLogsTheCurrentPagesTag() {
        BuzTestModule module = JsSide.module("BuzTestModule");
        // The current page is a bundle page, and the tag of its bundle is what one of the two
        // calls below must log under NativeLog.
        String tag = ((IBuzActivity) JsSide.reactContext().getCurrentActivity()).getBundle().tag;
        module.testA();
        module.test(Arguments.createMap());
        assertTrue(JsSide.logged("NativeLog", "tag:" + tag));
    }

    @Test
    public void pagesReportTheirStatusAndTheAppItsForeground() {
        // buzId 1000 is loaded but 2006 is not, so the first open queues BuzActivity. After 2006
        // is marked loaded, the second open queues ExistsBuzActivity.
        BundleManager.getInstance().onLoadSuccess(bundle(1000));
        helper.openBuz(1, 2006, "p", 1, "sw_bundle_buz1000", "buz1000.android.bundle", "buz1000.android.bundle",
                1, null, false, "t2006", null, new RecordingPromise());
        BundleManager.getInstance().onLoadSuccess(bundle(2006));
        helper.openBuz(1, 2006, "p", 1, "sw_bundle_buz1000", "buz1000.android.bundle", "buz1000.android.bundle",
                1, null, false, "t2006", null, new RecordingPromise());
        // The BuzActivity Intent is thrown away, and only the second page is run.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ExistsBuzActivity> page = Robolectric.buildActivity(ExistsBuzActivity.class, intent).setup();
        // Setup produces open, appActive and focus, and pause, stop and destroy then add blur,
        // appBackground and close.
        page.pause().stop().destroy();
        StringBuilder statuses = new StringBuilder();
        for (Object event : JsSide.events("nativePageStatus")) {
            ReadableMap map = (ReadableMap) event;
            // Events that have no buzId are kept along with those for 2006, so app-level statuses
            // fall in line with this page's own statuses in the expected order.
            if (!map.hasKey("buzId") || map.getInt("buzId") == 2006) {
                statuses.append(map.getString("status")).append(' ');
            }
        }
        assertEquals("open appActive focus blur appBackground close ", statuses.toString());
    }
}
