/*
 * Calls the KkSdk bridge module as JS does, against a local HTTP server loaded from the
 * kookong-cloud.json resource, with its URL passed through the kookong.cloud system property. The
 * helpers map, list and rejection run one call through JsSide.call and return its resolved map,
 * its resolved array or its rejection message. map also fails the test on rejection, using the
 * message as the failure text. The tests cover catalogue lookups, IR code downloads under a
 * per-run quota, and the air conditioner state driven step by step or through setupAcStatus. They
 * also cover saving and restoring that state, the timer, and key-by-key matching among candidate
 * remotes.
 */
package com.cmcc.hmjz.bridge.common;

import static com.cmcc.hmjz.JsSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.JsSide.RecordingPromise;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.kookong.cloud.IrCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** KkSdk as JS calls it, over the IR cloud stand-in serving src/test/resources/kookong-cloud.json. */
@RunWith(RobolectricTestRunner.class)
public class KKModuleTest {
    /**
     * Started in setUp and stopped in tearDown, so each test sees the resource's data and a fresh
     * quota.
     */
    private IrCloudServer cloud;
    private KKModule kk;

    @Before
    public void setUp() throws Exception {
        // The resource is read in 4096-byte chunks; the loop stops once read reports end of
        // stream.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = getClass().getResourceAsStream("/kookong-cloud.json")) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
        }
        // Decoded as UTF-8 because the tests compare the Chinese names in the data.
        cloud = new IrCloudServer(data.toString(StandardCharsets.UTF_8.name()));
        // The property has to be set before the module's first request;
        // airConditionerWithoutIrDataIsRejected overwrites it, and the next setUp sets it again.
        System.setProperty("kookong.cloud", cloud.start());
        kk = JsSide.module("KkSdk");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * A rejection fails the test here, with the module's message as the assertion text, before the
     * result is converted to a HashMap.
     */
    private static Map<String, Object> map(Consumer<Promise> job) {
        RecordingPromise promise = call(job);
        assertFalse(promise.message, promise.rejected());
        return ((ReadableMap) promise.value).toHashMap();
    }

    private static List<Object> list(Consumer<Promise> job) {
        // Unlike map, this does not check for rejection before converting.
        return ((ReadableArray) call(job).value).toArrayList();
    }

    /** The frame KKModule hands JS: a plain comma list of durations. */
    private static void hasPattern(Map<String, Object> state) {
        // The regex needs two or more numbers joined by commas and nothing else; the src value
        // itself is the failure message.
        assertTrue(String.valueOf(state.get("src")), String.valueOf(state.get("src")).matches("\\d+(,\\d+)+"));
    }

    /**
     * Asserts the call rejected and returns only its message, which the tests compare to the
     * module's exact text.
     */
    private static String rejection(Consumer<Promise> job) {
        RecordingPromise promise = call(job);
        assertTrue(promise.rejected());
        return promise.message;
    }

    @Test
    public void catalogue() {
        // The type list has 12 entries; the contains check relies on each map printing as
        // name=..., tid=....
        List<Object> types = list(p -> kk.getDeviceTypes(p));
        assertEquals(12, types.size());
        assertTrue(types.toString().contains("name=空调, tid=5"));
        List<Object> brands = list(p -> kk.getBrandListFromNet(5, p));
        assertEquals(1, brands.size());
        assertEquals(12, ((Map<?, ?>) brands.get(0)).get("bid"));
        // A province, city and district triple resolves to a plain integer id; a district the data
        // lacks rejects.
        assertEquals(101, call(p -> kk.getAreaId("广东", "深圳", "南山", p)).value);
        assertEquals("no such area", rejection(p -> kk.getAreaId("广东", "深圳", "福田", p)));
        // Area 101 lists its operators, and the first entry of getIPTV(7) has a name and a remotes
        // list whose first rid is 1001.
        Map<?, ?> sp = (Map<?, ?>) list(p -> kk.getOperaters(101, p)).get(0);
        assertEquals("天威", sp.get("name"));
        Map<?, ?> stb = (Map<?, ?>) list(p -> kk.getIPTV(7, p)).get(0);
        assertEquals("天威视讯", stb.get("name"));
        assertEquals(1001, ((Map<?, ?>) ((List<?>) stb.get("remotes")).get(0)).get("rid"));
        // For type 2 and brand 11, the remote ids come back joined into one comma string under
        // allRemote.
        assertEquals("2002,2003", map(p -> kk.getAllRemoteIds(2, 11, 0, 0, p)).get("allRemote"));
        // Channels are matched by a name fragment: one hit resolves a list, no hit rejects.
        List<Object> channels = list(p -> kk.manualMatchLineup(101, 7, "卫视", p));
        assertEquals(1, channels.size());
        assertEquals("湖南卫视", ((Map<?, ?>) channels.get(0)).get("name"));
        assertEquals("no channel found", rejection(p -> kk.manualMatchLineup(101, 7, "BBC", p)));
    }

    @Test
    public void irCodesAndQuota() {
        // The ids go in as one comma string, and index 1 of datas holds remote 2002.
        List<?> datas = (List<?>) map(p -> kk.getIRDataById("2001,2002", 2, p)).get("datas");
        assertEquals(2, datas.size());
        assertEquals(2002, ((Map<?, ?>) datas.get(1)).get("rid"));
        // The second key of 2002 carries both a raw duration list in src and a shortValue.
        Map<?, ?> vol = (Map<?, ?>) ((List<?>) ((Map<?, ?>) datas.get(1)).get("remotekeys")).get(1);
        assertEquals("9000,4500,1690,560", vol.get("src"));
        assertEquals("V2", vol.get("shortValue"));

        // 3002 has a speed list for mode 0 only, and a mode without one has no speed_modeN key at
        // all.
        Map<String, Object> ac = map(p -> kk.getAcIrDataById("3002", p));
        assertEquals("[0, 1]", ac.get("speed_mode0").toString());
        assertFalse(ac.containsKey("speed_mode1"));
        assertEquals(3, ((List<?>) ac.get("datas")).size());
        // test keys: only the first state key ("M...") is offered, and they count against no quota
        assertEquals("[off, M0_T26_S0]", names(map(p -> kk.getAcTestKeyById("3002", p)).get("keys")));
        // For 3001 the test-key call rejects.
        assertEquals("获取测试码失败", rejection(p -> kk.getAcTestKeyById("3001", p)));
        // the quota of 3 remotes is used up by 2001, 2002 and 3002
        assertEquals("下载的遥控器超过了套数限制", rejection(p -> kk.getAcIrDataById("3001", p)));
    }

    /**
     * Joins each key's name with ", " inside brackets, matching how List.toString would print the
     * names alone.
     */
    private static String names(Object keys) {
        StringBuilder names = new StringBuilder();
        for (Object key : (List<?>) keys) {
            names.append(names.length() > 0 ? ", " : "").append(((Map<?, ?>) key).get("name"));
        }
        return "[" + names + "]";
    }

    @Test
    public void airConditionerStateSavedAndTimer() {
        // desc reads power_Mmode_Ttemperature_Sspeed, e.g. 0_M0_T26_S0 is off, mode 0, 26 degrees,
        // speed 0.
        Map<String, Object> state = map(p -> kk.initAcIRSDK("3001", p));
        assertEquals("0_M0_T26_S0", state.get("desc"));
        // While powered off, temperature changes reject.
        assertEquals("设备已关机", rejection(p -> kk.changeTemperTo(24, p)));
        state = map(p -> kk.changePower(p));
        assertEquals(true, state.get("on"));
        // One step down from 26 gives 25; changeTemperTo then sets it back to 26.
        assertEquals(25, map(p -> kk.changeTemper(false, p)).get("temper"));
        state = map(p -> kk.changeTemperTo(26, p));
        assertEquals(26, state.get("temper"));
        // Mode is passed as the JS tag 1502 and echoed as 1502, while desc shows it as M1.
        state = map(p -> kk.changeModeTo(1502, p));
        assertEquals(1502, state.get("mode"));
        state = map(p -> kk.changeWindSpeedTo(2, p));
        assertEquals("1_M1_T26_S2", state.get("desc"));
        assertEquals(38000, state.get("fre"));
        hasPattern(state);

        // The state is saved as a string, then power is toggled and 3001 is loaded without state.
        // initAcIRSDK must still restore 1_M1_T26_S2, and saving again must yield the same string.
        String saved = (String) call(p -> kk.saveStateSetting(p)).value;
        map(p -> kk.changePower(p));
        map(p -> kk.initNoSateAcIRSDK("3001", p));
        state = map(p -> kk.initAcIRSDK("3001", p));
        assertEquals("1_M1_T26_S2", state.get("desc"));
        assertEquals(saved, call(p -> kk.saveStateSetting(p)).value);

        assertEquals("1小时30分钟", map(p -> kk.timeingChange(true, p)).get("displayTime"));
        // timeingSet toggles: the first call sets the timer, timeingCheck reports it set, and the
        // second call clears it.
        state = map(p -> kk.timeingSet(p));
        assertEquals(true, state.get("isSet"));
        // The display time depends on the clock, so only its shape is checked: an optional prefix,
        // HH:MM, then a fixed suffix.
        assertTrue((String) state.get("displayTime"), ((String) state.get("displayTime")).matches("(明天)?\\d\\d:\\d\\d关闭空调"));
        state = map(p -> kk.timeingCheck(p));
        assertEquals(true, state.get("isSet"));
        assertEquals(false, map(p -> kk.timeingSet(p)).get("isSet"));
    }

    @Test
    public void airConditionerRules() {
        map(p -> kk.initAcIRSDK("3001", p));
        // setPowerState is a plain call without a promise; isPowerOn then resolves true.
        kk.setPowerState(true);
        assertEquals(true, call(p -> kk.isPowerOn(p)).value);
        // For 3001 both the mode list and the wind speed list have four entries.
        assertEquals(4, list(p -> kk.getSupportedMode(p)).size());
        assertEquals(4, list(p -> kk.getSupportedWindSpeed(p)).size());
        // At 30 degrees a further raise rejects.
        map(p -> kk.changeTemperTo(30, p));
        assertEquals("已是最高温度", rejection(p -> kk.changeTemper(true, p)));
        // auto mode: no temperature, one speed; cool again keeps 30 degrees
        Map<String, Object> state = map(p -> kk.changeModeTo(1503, p));
        assertEquals("1_M2_S0", state.get("desc"));
        assertEquals("在该模式下温度不能调节", rejection(p -> kk.changeTemper(true, p)));
        assertEquals("设置失败", rejection(p -> kk.changeWindSpeedTo(3, p)));
        // changeACModel steps to the next mode without an argument, here M3 with speed S1.
        assertEquals("1_M3_S1", map(p -> kk.changeACModel(p)).get("desc"));

        // changeWindDirect and changeWindDirectTo(0) switch the windMode label between two texts;
        // changeWindDirectMode then reports direction 2.
        assertEquals("手动风向", map(p -> kk.changeWindDirect(p)).get("windMode"));
        assertEquals("自动风向", map(p -> kk.changeWindDirectTo(0, p)).get("windMode"));
        assertEquals(2, map(p -> kk.changeWindDirectMode(p)).get("windDirect"));
        assertEquals("1_M3_S2", map(p -> kk.changeWindSpeed(p)).get("desc"));
        // Extended key -113 answers a 12-entry ext list, while -101 is refused in the current
        // mode.
        assertEquals(12, ((List<?>) map(p -> kk.pressExtKey(-113, p)).get("ext")).size());
        assertEquals("不能在当前模式下使用", rejection(p -> kk.pressExtKey(-101, p)));

        // setupAcStatus: mode as JS's tag (1502) or the SDK's index (0), temperature, speed, power
        WritableMap status = Arguments.createMap();
        status.putInt("mode", 1502);
        status.putInt("temper", 20);
        status.putInt("speed", 3);
        assertEquals("1_M1_T20_S3", map(p -> kk.setupAcStatus(status, p)).get("desc"));
        // The same map is sent again with mode 0 as the SDK index and on false; the temperature
        // and speed still in it are applied too, giving 0_M0_T20_S3.
        status.putInt("mode", 0);
        status.putBoolean("on", false);
        assertEquals("0_M0_T20_S3", map(p -> kk.setupAcStatus(status, p)).get("desc"));

        // an air conditioner without a protocol: its state, and a code for each
        assertEquals("0_M0_T26_S0", map(p -> kk.initNoSateAcIRSDK("3002", p)).get("desc"));
        assertEquals("1_M0_T26_S0", map(p -> kk.changePower(p)).get("desc"));
        Map<String, Object> warmer = map(p -> kk.changeTemper(true, p));
        assertEquals("1_M0_T27_S0", warmer.get("desc"));
        hasPattern(warmer);
        // With no protocol, wind direction and timer calls reject.
        assertEquals("不可调整风向", rejection(p -> kk.getSupportedWindDirect(p)));
        assertEquals("定时键不可用", rejection(p -> kk.timeingCheck(p)));
    }

    @Test
    public void airConditionerWithoutIrDataIsRejected() throws Exception {
        // the cloud answers success with an empty list
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same body, so any request the module makes sees success with no IR
        // data.
        empty.createContext("/", exchange -> {
            byte[] body = "{\"code\":0,\"data\":{\"irDataList\":[]}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        // Only the property is redirected; tearDown still stops the resource server, and the next
        // setUp points the property back to it.
        System.setProperty("kookong.cloud", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            // Both init calls must reject on an empty irDataList instead of building a state.
            assertTrue(call(p -> kk.initAcIRSDK("3001", p)).rejected());
            assertTrue(call(p -> kk.initNoSateAcIRSDK("3001", p)).rejected());
        } finally {
            // stop(0) closes at once without waiting for open exchanges.
            empty.stop(0);
        }
    }

    @Test
    public void matchKeyByKey() {
        // power: 2001 and 2002 share a code, 2003 has its own
        ReadableMap next = (ReadableMap) call(p -> kk.getMatchKey(false, 1, "2001,2002,2003", false, p)).value;
        // keys groups candidates that share a code; the first group holds rids 2001 and 2002.
        assertEquals(0, next.getInt("result"));
        ReadableArray keys = next.getArray("keys");
        assertEquals(2, keys.size());
        assertEquals("2001,2002", keys.getMap(0).getString("rids"));
        // it works: volume tells 2001 and 2002 apart
        ReadableMap volume = ((ReadableMap) call(p -> kk.keyIsWorking(false, keys.getMap(0), p)).value);
        assertEquals(0, volume.getInt("result"));
        assertEquals(2, volume.getArray("keys").size());
        // Each volume entry carries an fid; choosing the second group resolves to a single remote,
        // 2002.
        assertEquals(2, volume.getArray("keys").getMap(0).getInt("fid"));
        assertEquals("2002", map(p -> kk.keyIsWorking(false, volume.getArray("keys").getMap(1), p)).get("rid"));

        // zip: the compact codes, and none of them works
        ReadableArray zipped = ((ReadableMap) call(p -> kk.getMatchKey(true, 1, "2001,2002,2003", true, p)).value).getArray("keys");
        assertEquals("38000,P1", zipped.getMap(0).getString("src"));
        // Reporting all zipped groups as not working leaves no candidate, and result is -1.
        assertEquals(-1, map(p -> kk.groupKeyNotWork(true, zipped, p)).get("result"));
    }
}
