/*
 * Robolectric tests of the analytics collector and its helpers. Most tests start the SDK with
 * AppContext.initSDKWithPermission pointed at a local CollectionServer. They feed events through
 * the JS-side AnalyticsModule or the collector, call transmitEvents, and then wait with
 * JsSide.idleUntil until received finds the events in server.events(). The other tests build the
 * session, cookie store, Optimize test parser and Optimize database directly, and check what each
 * keeps or drops.
 */
package com.calnenix.mobile.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calnenix.server.CollectionServer;
import com.cmcc.hmjz.AppContext;
import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.bridge.common.AnalyticsModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.sun.net.httpserver.HttpServer;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The collector as the app starts it, fed by JS through AnalyticsModule. */
@RunWith(RobolectricTestRunner.class)
public class CollectorTest {
    /**
     * Only the tests that start a collection server set this field; in the others it stays null,
     * and stopServer allows for that.
     */
    private CollectionServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static WritableMap map(String key, String value) {
        WritableMap map = new WritableNativeMap();
        map.putString(key, value);
        return map;
    }

    /** Events the server got that carry this key/value. */
    private List<Map<String, String>> received(String key, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        // Compares with value.equals, so an event that lacks the key never matches.
        for (Map<String, String> event : server.events()) {
            if (value.equals(event.get(key))) {
                found.add(event);
            }
        }
        return found;
    }

    /** Waits until the collector's queue has run everything queued before. */
    private static void drainQueue() {
        assertNotNull(WTDataCollector.getInstance().appendSessionParamsToUrl("http://127.0.0.1/"));
    }

    @Test
    public void jsEventsReachTheCollectionServer() throws Exception {
        // Port 0 lets the system pick a free port, and server.url() carries the one chosen.
        server = new CollectionServer(0);
        AppContext.initSDKWithPermission(server.url());
        assertEquals("dcs0000000000000000000000_0000", WTDataCollector.getInstance().getConfigValue("wt_dc_dcsid"));
        AnalyticsModule module = JsSide.module("AnalyticsModule");
        // The Umeng event is checked through the MobclickAgent log tag further down, not through
        // the server.
        module.onUmengEvent("umeng_evt", map("room", "kitchen"));
        module.onCalnenixCustomEvent("lamp", "/home", map("run", "c1"));
        module.onCalnenixCustomEvent("fan", "/home", map("run", "c2"));
        module.onCalnenixButtonClick("switch", "/home/room", "section9", map("run", "b1"));
        // idleUntil waits only for b1, the last event queued, and by then the asserts below expect
        // c1 and c2 to have arrived as well.
        WTDataCollector.getInstance().transmitEvents();
        JsSide.idleUntil(() -> received("run", "b1").size() == 1);

        // A custom event maps its name to WT.oi and its path to dcsuri. A button click also adds
        // its section as WT.ti, a WT.ets time and WT.co set to yes.
        Map<String, String> c1 = received("run", "c1").get(0);
        assertEquals("lamp", c1.get("WT.oi"));
        assertEquals("/home", c1.get("dcsuri"));
        assertEquals("fan", received("run", "c2").get(0).get("WT.oi"));
        Map<String, String> b1 = received("run", "b1").get(0);
        assertEquals("switch", b1.get("WT.oi"));
        assertEquals("section9", b1.get("WT.ti"));
        assertNotNull(b1.get("WT.ets"));
        assertEquals("yes", b1.get("WT.co"));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").get(0).msg.contains("umeng_evt {room=kitchen}"));
        String visitor = WTDataCollector.getInstance().getSession().getVisitorId();
        // Each sent event carries the session's visitor id as WT.vtid.
        assertEquals(visitor, b1.get("WT.vtid"));
        // a second start reads the same visitor id back
        assertEquals(visitor, new WTCoreSession(WTDataCollector.getInstance().getContext(), WTDataCollector.getInstance().getConfig()).getVisitorId());
    }

    @Test
    public void eventsWaitInTheStoreWhileTheServerIsDown() throws Exception {
        int port;
        // Binds port 0 and closes the socket again, which yields a port nobody listens on, so the
        // first transmit cannot connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        AppContext.initSDKWithPermission("http://127.0.0.1:" + port + "/v1/");
        AnalyticsModule module = JsSide.module("AnalyticsModule");
        module.onCalnenixCustomEvent("door", "/down", map("run", "d1"));
        WTDataCollector.getInstance().transmitEvents();
        drainQueue();
        // The check asks for at least one stored event, not exactly one: it only needs to show
        // that the failed send left d1 in the store.
        assertTrue(WTDataCollector.getInstance().getEventStoreSize() >= 1);

        // the server is up but fails for a while: the events wait too
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // Answers every request with 503 and no body (length -1), so the collector gets a server
        // error rather than a refused connection.
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        WTDataCollector.getInstance().transmitEvents();
        drainQueue();
        // Stopping with delay 0 frees the port for the CollectionServer that starts on the same
        // port next.
        failing.stop(0);

        server = new CollectionServer(port);
        WTDataCollector.getInstance().transmitEvents();
        JsSide.idleUntil(() -> received("run", "d1").size() == 1);
        drainQueue();
        // After delivery the store is back to 0, so sent events are removed from it.
        assertEquals(0, WTDataCollector.getInstance().getEventStoreSize());
    }

    @Test
    public void pausedTransmissionKeepsEventsAndApiV2PostsJson() throws Exception {
        server = new CollectionServer(0);
        // Uses the same server, with /v1/ swapped for /v2/ in its URL.
        String v2 = server.url().replace("/v1/", "/v2/");
        AppContext.initSDKWithPermission(v2);
        WTDataCollector collector = WTDataCollector.getInstance();
        // An ftp base URL is refused: setConfigSetting returns false, and the value read back
        // through the future is still the v2 URL.
        assertFalse(collector.setConfigSetting("wt_dc_collection_url_base", "ftp://127.0.0.1/v1/", false));
        assertEquals(v2, collector.getConfigValueAsync("wt_dc_collection_url_base").get());

        collector.pauseEventTransmission();
        JsSide.<AnalyticsModule>module("AnalyticsModule").onCalnenixCustomEvent("tv", "/v2", map("run", "p1"));
        // While paused, transmitEvents sends nothing, and drainQueue lets the transmit be handled
        // before the server is checked for emptiness.
        collector.transmitEvents();
        drainQueue();
        assertTrue(server.events().isEmpty());

        collector.resumeEventTransmission();
        // After resuming, the same transmit call delivers the event that was held during the
        // pause.
        collector.transmitEvents();
        JsSide.idleUntil(() -> received("run", "p1").size() == 1);
        assertEquals("tv", received("run", "p1").get(0).get("WT.oi"));
    }

    @Test
    public void openUrlOfAStoppedCollectorOpensTheUrlAsGiven() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Built by name and shut down at once, so this collector is never started through
        // AppContext.
        WTDataCollector stopped = new WTDataCollector("stopped");
        stopped.shutdown();
        stopped.openUrl(page, "http://127.0.0.1/offer?id=7");
        // openUrl still starts an activity whose data is the URL exactly as given, with no session
        // parameters added.
        assertEquals("http://127.0.0.1/offer?id=7", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void sessionStartsAfterTimeoutAndCountsNewDays() {
        Context context = RuntimeEnvironment.getApplication();
        WTCoreSession session = new WTCoreSession(context, new WTConfig(context));
        // A fixed start time in milliseconds makes each later offset exact.
        long t = 1700000000000L;
        WTCoreKeyValuePairs first = event(session, t);
        assertEquals("1", first.get("WT.vt_f"));
        // One minute later is still the same session: there is no WT.vt_f_s, and WT.vtvs stays at
        // the start time t.
        WTCoreKeyValuePairs same = event(session, t + 60000);
        assertFalse(same.containsKey("WT.vt_f_s"));
        assertEquals(String.valueOf(t), same.get("WT.vtvs"));
        // At t + 1860000 the gap since the event at t + 60000 is exactly 1800000 ms (30 minutes).
        // That starts a new session: WT.vt_f_s is 1 and WT.vtvs becomes t + 1860000.
        WTCoreKeyValuePairs later = event(session, t + 1800000 + 60000);
        assertEquals("1", later.get("WT.vt_f_s"));
        assertEquals(String.valueOf(t + 1860000), later.get("WT.vtvs"));
        assertEquals("1", event(session, t + 86400000).get("WT.vt_f_d"));
        // The event at t + 86400000 came more than 30 minutes after the previous one and started a
        // session. The event 1 ms later therefore has a session id made of the visitor id, '.',
        // and that start time.
        assertEquals(session.getVisitorId() + "." + (t + 86400000), event(session, t + 86400001).get("WT.vt_sid"));
    }

    /**
     * Each call feeds one event that holds only a WT.ets time, and returns the pairs after
     * processNextEvent has filled them in.
     */
    private static WTCoreKeyValuePairs event(WTCoreSession session, long ets) {
        WTCoreKeyValuePairs kvp = new WTCoreKeyValuePairs();
        kvp.put("WT.ets", String.valueOf(ets));
        session.processNextEvent(kvp);
        return kvp;
    }

    @Test
    public void savedCookiesComeBackAndExpiredOnesGo() {
        Context context = RuntimeEnvironment.getApplication();
        URI uri = URI.create("http://127.0.0.1/ots/");
        WTPersistentCookieStore store = new WTPersistentCookieStore(context);
        long now = System.currentTimeMillis();
        String[] names = {"old", "a", "b"};
        // 'old' expired one second ago, while 'a' and 'b' expire in an hour; their values are v0,
        // v1 and v2.
        long[] expires = {now - 1000, now + 3600000, now + 3600000};
        for (int i = 0; i < names.length; i++) {
            // as WTOptStore.saveCookies makes them: a domain and a path, no comment or port list
            HttpCookie http = new HttpCookie(names[i], "v" + i);
            http.setDomain("127.0.0.1");
            http.setPath("/ots/");
            // SerializableCookie is an inner class, so each one is created through the store
            // instance.
            WTPersistentCookieStore.SerializableCookie cookie = store.new SerializableCookie(http);
            cookie.setExpire(expires[i]);
            store.add(uri, cookie);
        }
        // a second URI whose one cookie has expired
        URI gone = URI.create("http://127.0.0.1/gone/");
        WTPersistentCookieStore.SerializableCookie expired = store.new SerializableCookie(new HttpCookie("left", "v"));
        expired.setExpire(now - 1000);
        store.add(gone, expired);
        // Each of two fresh stores reads back only 'a' and 'b' for the first URI, in the order
        // they were added. 'b' keeps v2, 'old' is dropped, and the other URI's expired cookie does
        // not appear either.
        for (int start = 0; start < 2; start++) {
            List<WTPersistentCookieStore.SerializableCookie> loaded = new WTPersistentCookieStore(context).get(uri);
            assertEquals(2, loaded.size());
            assertEquals("a", loaded.get(0).getName());
            assertEquals("v2", loaded.get(1).getValue());
        }
        assertTrue(new WTPersistentCookieStore(context).removeAll());
        // After removeAll succeeds, a new store reports no cookies as null, not as an empty list.
        assertNull(new WTPersistentCookieStore(context).getCookies());
    }

    /** A test whose server sends its conversion list as an empty array keeps its factors. */
    @Test
    public void optimizeTestWithAnEmptyConversionArrayIsKept() throws Exception {
        // A factor's value is JSON text: an array holding one object keyed by the view identifier.
        String value = new JSONArray().put(new JSONObject().put("txt_title", new JSONObject().put("text", "Hi"))).toString();
        JSONObject body = new JSONObject().put("conversionEvents", new JSONArray()).put("factors",
                new JSONArray().put(new JSONObject().put("name", "f_title").put("operation", 0).put("value", value)));
        WTOptTest test = WTOptTest.testWithDictionary(new JSONObject().put("body", body), "home", "temp");
        assertEquals(1, test.factors.size());
        assertNull(test.conversions);
    }

    /** A project is read back without its expired tests, and the cleanup keeps the others. */
    @Test
    public void expiredOptimizeTestsLeaveTheirProject() {
        Context context = RuntimeEnvironment.getApplication();
        WTOptDatabase db = WTOptDatabase.getInstance(context);
        // 64 is the domain identifier used again in the lookup below; the new project's row id is
        // read back as the largest identifier.
        db.insertProject(64, "current");
        long project = db.getProjectsMaxIdentifier();
        long now = System.currentTimeMillis();
        db.insertTests("g1", project, 1, 1, "1", 1, "kept", now + 3600000, "home", null, "current");
        // Both tests share the project and the location 'home'; g1 expires in an hour, and g2
        // expired a second ago.
        db.insertTests("g2", project, 2, 2, "1", 2, "expired", now - 1000, "home", null, "current");
        WTOptStore store = new WTOptStore(context);
        // In both rounds, before and after cleanExpiredTests, only 'kept' is listed. Reading
        // already hides the expired test, and the cleanup removes nothing that is still valid.
        for (int clean = 0; clean < 2; clean++) {
            List<WTOptTest> tests = store.projectWithDomainIdentifier(64).tests;
            assertEquals(1, tests.size());
            assertEquals("kept", tests.get(0).testAlias);
            store.cleanExpiredTests();
        }
    }
}
