/*
 * Drives the SNRemoteSDK bridge module against a local HTTP cloud built from the ykcloud.json
 * resource, then checks the lock module's temporary password. The module calls covered are device
 * types, brand and match lists, single-remote fetches and their rejections. It also steps an
 * AirV3Command built from a fetched remote's codes. Each test gets a fresh cloud in startCloud,
 * and its URL is written to the shared preferences the IR interface reads; stopCloud shuts that
 * cloud down afterwards. Promise results come back through RecordingPromise.await, while brand and
 * match lists are read from recorded JS events through nextEvent.
 */
package com.cmcc.hmjz.bridge.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.JsSide.RecordingPromise;
import com.cmcc.hmjz.utils.YKUtil;
import com.dorlavex.api.YkanIRInterfaceImpl;
import com.dorlavex.api.model.Air;
import com.dorlavex.api.model.AirConCatogery;
import com.dorlavex.api.model.AirV3Command;
import com.dorlavex.api.model.KeyCode;
import com.dorlavex.api.model.kyenum.AirV3KeyMode;
import com.dorlavex.api.model.kyenum.Mode;
import com.dorlavex.api.model.kyenum.Power;
import com.dorlavex.api.model.kyenum.Speed;
import com.dorlavex.api.model.kyenum.Temp;
import com.dorlavex.api.model.kyenum.WindH;
import com.dorlavex.api.model.kyenum.WindV;
import com.dorlavex.cloud.YkCloudServer;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * IR remotes from the IR cloud (SNRemoteSDK), the air conditioner state machine over a fetched
 * remote's codes, and the lock's temporary password.
 */
@RunWith(RobolectricTestRunner.class)
public class IrRemoteTest {
    /**
     * Started before and stopped after every test; a test that points the preferences at another
     * URL leaves this server running, so stopCloud always has it to stop.
     */
    private YkCloudServer cloud;
    private SNYaoKanRemote remote;

    @Before
    public void startCloud() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/ykcloud.json")) {
            cloud = new YkCloudServer(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The URL is stored again before every test, so a test that redirects it does not carry
        // that into the next one.
        setCloud(cloud.start());
        remote = JsSide.module("SNRemoteSDK");
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private static void setCloud(String url) {
        // commit, unlike apply, writes synchronously, so the new URL is in place before the next
        // module call.
        RuntimeEnvironment.getApplication().getSharedPreferences(YkanIRInterfaceImpl.SETTINGS, Context.MODE_PRIVATE)
                .edit().putString(YkanIRInterfaceImpl.CLOUD_URL, url).commit();
    }

    /** Waits for the next event of that name. */
    private static ReadableArray nextEvent(String name, Runnable job) {
        // Counting first keeps an event recorded by an earlier call from being taken as the new
        // one; the newest event is returned once the count has grown.
        int before = JsSide.events(name).size();
        job.run();
        JsSide.idleUntil(() -> JsSide.events(name).size() > before);
        List<Object> events = JsSide.events(name);
        return (ReadableArray) events.get(events.size() - 1);
    }

    /**
     * After this fetch, YKUtil.findRemoteControl and findRemoteControlKey find the remote's codes,
     * which oneRemotesKeysResolve and airConditioner rely on.
     */
    private ReadableMap fetchRemote(String rid) {
        RecordingPromise fetched = new RecordingPromise();
        remote.fetchRemoteDeivceWithYKCId("dev1", rid, fetched);
        return (ReadableMap) fetched.await().value;
    }

    @Test
    public void deviceTypes() throws Exception {
        RecordingPromise types = new RecordingPromise();
        remote.fetchRemoteDeviceTypeWithYKCId("dev1", types);
        ReadableArray list = (ReadableArray) types.await().value;
        // The resource holds two types; index 1 has tid 7, the same tid the brand tests pass in.
        assertEquals(2, list.size());
        assertEquals("空调", list.getMap(1).getString("name"));
        assertEquals(7, list.getMap(1).getInt("tid"));

        // A second cloud whose type list is empty checks that an empty answer resolves with an
        // empty array instead of rejecting.
        YkCloudServer none = new YkCloudServer("{\"types\": []}");
        setCloud(none.start());
        try {
            assertEquals(0, ((ReadableArray) JsSide.call(p -> remote.fetchRemoteDeviceTypeWithYKCId("dev1", p)).value).size());
        } finally {
            // Stopped even when the assertion fails; the preferences keep its URL until the next
            // startCloud rewrites it.
            none.stop();
        }
    }

    @Test
    public void brandsOfOneTypeArriveAsEvent() {
        // The brand list is read from the remoteBrandListUpdate event; the promise handed to the
        // call is never inspected.
        ReadableArray brands = nextEvent("remoteBrandListUpdate",
                () -> remote.fetchRemoteDeviceBrandWithYKCId("dev1", 7, new RecordingPromise()));
        assertEquals(2, brands.size());
        assertEquals("格力", brands.getMap(0).getString("name"));
        assertEquals(21, brands.getMap(0).getInt("bid"));
        // common is an int flag, and the second brand has it at 0.
        assertEquals(0, brands.getMap(1).getInt("common"));
    }

    @Test
    public void matchedRemotesArriveWithPowerFirst() {
        // Type 2 with brand 11 gives two remotes, also delivered as an event rather than through
        // the promise.
        ReadableArray matched = nextEvent("matchRemoteDeviceListUpdate",
                () -> remote.fetchMatchRemoteDeviceWithYKCId("dev1", 2, 11, new RecordingPromise()));
        assertEquals(2, matched.size());
        ReadableMap first = matched.getMap(0);
        assertEquals("tv-1", first.getString("rid"));
        assertEquals("L32", first.getString("model"));
        assertEquals(2, first.getInt("typeId"));
        assertEquals("", matched.getMap(1).getString("model"));
        // Each remote's matchKeys start with power; the first remote has 3 keys and the second 2.
        for (int i = 0; i < 2; i++) {
            ReadableArray keys = matched.getMap(i).getArray("matchKeys");
            assertEquals("power", keys.getMap(0).getString("key"));
            assertEquals(i == 0 ? 3 : 2, keys.size());
        }
        assertEquals("sp1", first.getArray("matchKeys").getMap(0).getString("shortCMD"));
        // the kept match still holds each remote's power code
        assertEquals("p1", YKUtil.findRemoteControlWithBranchId(11, 0));
        assertEquals("p2", YKUtil.findRemoteControlWithBranchId(11, 1));
    }

    @Test
    public void oneRemotesKeysResolve() {
        ReadableMap fetched = fetchRemote("tv-1");
        // The reply carries the cloud's msg text and the remote's three keys; the first key's zip
        // field is 1.
        assertEquals("保存成功", fetched.getString("msg"));
        ReadableArray keys = fetched.getArray("remoteKeys");
        assertEquals(3, keys.size());
        assertEquals(1, keys.getMap(0).getInt("zip"));
        assertEquals("m1", YKUtil.findRemoteControlKey("tv-1", "mute"));
        // Called after a fetch only to check that it runs without throwing.
        remote.generatRemoteFeedback();
    }

    @Test
    public void unknownRemoteOrNoCloud() {
        // An rid the cloud does not know rejects with code "-1" and a message naming that rid.
        RecordingPromise unknown = new RecordingPromise();
        remote.fetchRemoteDeivceWithYKCId("dev1", "nope", unknown);
        assertTrue(unknown.await().rejected());
        assertEquals("-1", unknown.code);
        assertEquals("no remote nope", unknown.message);

        // Port 1 on loopback has no listener, so the type promise rejects, while brand and match
        // lookups still emit their events, each with an empty list.
        setCloud("http://127.0.0.1:1/");
        RecordingPromise types = new RecordingPromise();
        remote.fetchRemoteDeviceTypeWithYKCId("dev1", types);
        assertTrue(types.await().rejected());
        assertEquals(0, nextEvent("remoteBrandListUpdate",
                () -> remote.fetchRemoteDeviceBrandWithYKCId("dev1", 7, new RecordingPromise())).size());
        assertEquals(0, nextEvent("matchRemoteDeviceListUpdate",
                () -> remote.fetchMatchRemoteDeviceWithYKCId("dev1", 7, 21, new RecordingPromise())).size());
    }

    /**
     * Each call fetches ac-1 and builds a new machine from that remote's key-to-code map, so every
     * test starts from the machine's initial, powered-off state.
     */
    private AirV3Command airConditioner() {
        fetchRemote("ac-1");
        return new AirV3Command(YKUtil.findRemoteControl("ac-1").getRcCommand());
    }

    @Test
    public void airConditionerStepsThroughTheRemotesCodes() {
        AirV3Command air = airConditioner();
        assertTrue(air.isOff());
        // Each step moves one segment and returns the code for the whole new state: power on gives
        // H16, one temperature step gives H17.
        assertEquals("H16", air.getNextValueByCatogery(AirConCatogery.Power).getSrcCode());
        assertFalse(air.isOff());
        assertEquals("H17", air.getNextValueByCatogery(AirConCatogery.Temp).getSrcCode());
        // cool mode takes the speed the remote has for it; its code leaves wind left and sleep blank
        assertEquals("R17", air.getNextValueByCatogery(AirConCatogery.Mode).getSrcCode());
        assertEquals("s1", air.getCurrValue(AirConCatogery.Speed));
        assertEquals("SWING", air.getNextValueByCatogery(AirConCatogery.WindUp).getSrcCode());
        // The status key has six underscore-separated segments; after the swing step only the
        // fourth reads u1.
        assertEquals("*_*_*_u1_*_*", air.getCurrStatus().getKeyValue());
        // Stepping power backward switches it off and returns the OFF code.
        assertEquals("OFF", air.getForwardValueByCatogery(AirConCatogery.Power).getSrcCode());
        assertTrue(air.isOff());

        // getAirCode asks for a code by explicit settings; HOT, AUTO speed, both winds off and T17
        // give H17, the same code stepping reached.
        assertEquals("H17", air.getAirCode(Mode.HOT, Speed.AUTO, WindV.OFF, WindH.OFF, Temp.T17).getSrcCode());
        // a code whose key has no sleep segment
        assertEquals("R17", air.getAirCode(Mode.COOL, Speed.LOW, WindV.OFF, WindH.OFF, Temp.T17).getSrcCode());
        // auto mode's code has no speed
        assertEquals("A20", air.getAirCode(Mode.AUTO, Speed.HIGH, WindV.ON, WindH.OFF, Temp.T20).getSrcCode());
        // getAirPower returns the plain power code, ON here.
        assertEquals("ON", air.getAirPower(Power.ON).getSrcCode());
    }

    @Test
    public void temperatureStopsAtItsEndsWhileOtherSegmentsWrap() {
        AirV3Command air = airConditioner();
        // One backward step on temperature from the initial state leaves 16, the lowest value the
        // remote has.
        air.getForwardValueByCatogery(AirConCatogery.Temp);
        assertEquals("16", air.getCurrValue(AirConCatogery.Temp));
        // no code for wind mode at 16 degrees
        assertNull(air.getForwardValueByCatogery(AirConCatogery.Mode));
        // Although null came back, the mode segment still moved, to w.
        assertEquals("w", air.getCurrValue(AirConCatogery.Mode));

        // The saved state has temperature 14, below any code, and wind left at index 1; mode is
        // not set, and the machine then reports mode h.
        Air saved = new Air();
        saved.setAirSwitch(1);
        saved.setTemp(14);
        saved.setWindl(1);
        air.setCurrStatus(saved);
        // From 14, the next temperature step reads 30.
        air.getNextValueByCatogery(AirConCatogery.Temp);
        assertEquals("30", air.getCurrStatus().getTemp().getValue());
        air.getNextValueByCatogery(AirConCatogery.WindLeft);
        // Wind left wraps from index 1 to 0 instead of stopping.
        assertEquals(0, air.getCurrStatus().getWindLeft().getIndex());
        assertEquals("h", air.getCurrValue(AirConCatogery.Mode));
    }

    @Test
    public void airConditionerTakesShortKeysAndPatternsCompareByValue() {
        fetchRemote("ac-1");
        // A copy of the codes gets an extra short key r_s1 carrying the code of r_s1_17_u0__; a
        // machine built from that map must still find H17 for HOT at 17.
        HashMap<String, KeyCode> codes = new HashMap<>(YKUtil.findRemoteControl("ac-1").getRcCommand());
        codes.put("r_s1", codes.get("r_s1_17_u0__"));
        assertEquals("H17", new AirV3Command(codes).getAirCode(Mode.HOT, Speed.AUTO, WindV.OFF, WindH.OFF, Temp.T17).getSrcCode());

        // Two patterns with the same six flags collapse to one HashSet entry, so equals and
        // hashCode go by value; equals(null) must be false.
        AirV3KeyMode pattern = new AirV3KeyMode(true, true, true, false, false, true);
        assertEquals(1, new HashSet<>(Arrays.asList(pattern, new AirV3KeyMode(true, true, true, false, false, true))).size());
        assertFalse(pattern.equals(null));
    }

    @Test
    public void tempPasswordIsSixDigitsAndFollowsTheTime() {
        // The password depends on the time argument: two calls at the same second must agree, and
        // one 3600 seconds later must differ.
        NBLockPswModule lock = JsSide.module("NBLockPswModule");
        String[] passwords = new String[3];
        int[] times = {1700000000, 1700000000, 1700003600};
        for (int i = 0; i < 3; i++) {
            RecordingPromise promise = new RecordingPromise();
            lock.generateTempPsw("123456", "861234567890123", 1, 42, times[i], promise);
            // value is read without await, so generateTempPsw must resolve before it returns.
            passwords[i] = ((ReadableMap) promise.value).getString("password");
            assertTrue(passwords[i].matches("\\d{6}"));
        }
        assertEquals(passwords[0], passwords[1]);
        assertNotEquals(passwords[0], passwords[2]);
    }
}
