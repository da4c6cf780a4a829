package com.cmcc.hmjz.bridge.iotsdk;

import static com.cmcc.hmjz.bridge.iotsdk.Cloud.answer;
import static com.cmcc.hmjz.bridge.iotsdk.Cloud.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cmcc.hmjz.JsSide;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.sun.net.httpserver.HttpServer;

import net.dortatra.app.sdk.mqtt.IMQTTMsgReceiver;
import net.dortatra.app.sdk.mqtt.MQTTManager;
import net.dortatra.app.sdk.net.HostManager;
import net.dortatra.app.sdk.net.SWHttpRequest;
import net.dortatra.app.sdk.utils.Logger;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IotSDK as JS calls it, over the cloud stand-in and the Moquette broker.
 */
@RunWith(RobolectricTestRunner.class)
public class IotSDKTest {

    @Test
    public void loginAutoLoginAfterRestartAndLogout() throws Exception {
        IotSDKImpl iot = Cloud.initIotSDK();
        String mobile = Cloud.signUp(iot, "pw-1");

        // A wrong password still resolves the promise: the cloud's code 500 and its error message
        // reach JS unchanged.
        JSONObject wrong = Cloud.login(iot, mobile, "pw-2");
        assertEquals(500, wrong.getIntValue("code"));
        assertEquals("手机号或密码错误", wrong.getString("message"));

        JSONObject login = Cloud.login(iot, mobile, "pw-1");
        assertEquals(200, login.getIntValue("code"));
        assertEquals(mobile, login.getJSONObject("result").getString("mobile"));
        int uin = login.getJSONObject("result").getIntValue("uin");
        // After a good login the module subscribes to the user's own topic; the broker sees that
        // asynchronously, so the test waits before asking for the connection status.
        JsSide.idleUntil(() -> Cloud.subscribed.contains("/app/uin/" + uin + "/message"));
        assertEquals(true, call(iot::mqttConnStatus));

        // A restart loses what the process held (token, MQTT connection); the prefs stay.
        SWHttpRequest.setToken(null);
        // Clearing the in-memory token and closing MQTT leaves only what was stored, so autoLogin
        // below must sign in again from the stored refresh token.
        MQTTManager.getInstance().closeMQTT();
        JSONObject auto = answer(iot::autoLogin);
        assertEquals(uin, auto.getJSONObject("result").getIntValue("uin"));
        // A family list that succeeds shows autoLogin put a usable token back in place.
        assertEquals(200, answer(iot::queryFamilyList).getIntValue("code"));
        // The MQTT reconnect after autoLogin happens in the background, hence the wait rather than
        // an immediate assert.
        JsSide.idleUntil(() -> (Boolean) call(iot::mqttConnStatus));

        assertEquals(true, answer(iot::logout).getBoolean("result"));
        assertEquals(false, call(iot::mqttConnStatus));
        // Logout drops the stored refresh token, so autoLogin now fails at once with code -1
        // instead of calling the cloud.
        JSONObject afterLogout = answer(iot::autoLogin);
        assertEquals(-1, afterLogout.getIntValue("code"));
        assertEquals("refreshToken is null", afterLogout.getString("message"));
    }

    @Test
    public void familiesFromRequestApiAndMqttBothWays() throws Exception {
        IotSDKImpl iot = Cloud.initIotSDK();
        // A fresh user per test keeps these families apart from those of other tests.
        int uin = Cloud.login(iot, Cloud.signUp(iot, "pw"), "pw").getJSONObject("result").getIntValue("uin");
        for (String name : new String[]{"Home", "Office"}) {
            // syncFlag goes as a JSON number: the form takes it as its text.
            JSONObject created = answer(p -> iot.requestApi("/family/create", "post",
                    "{\"name\":\"" + name + "\",\"syncFlag\":1}", null, true, p));
            // The raw answer is the assertion message, so a failure shows what the cloud said.
            assertEquals(created.toString(), true, created.getBoolean("result"));
        }
        JSONArray families = answer(iot::queryFamilyList).getJSONArray("result");
        assertEquals(2, families.size());
        // The list comes back in creation order, so index 1 is the second family created, Office.
        JSONObject office = families.getJSONObject(1);
        assertEquals("Office", office.getString("familyName"));
        // Fields the SDK does not read still reach JS.
        assertEquals("1", office.getString("syncFlag"));
        assertEquals(uin, office.getIntValue("creatorUin"));
        String homeTopic = "/app/family/" + families.getJSONObject(0).getIntValue("familyId") + "/message";
        String officeTopic = "/app/family/" + office.getIntValue("familyId") + "/message";
        // Office is created last; once its topic is subscribed, the module has handled the loaded
        // family list.
        JsSide.idleUntil(() -> Cloud.subscribed.contains(officeTopic));

        MqttClient js = new MqttClient(Cloud.mqttUrl, "js-side", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("" + uin);
        // The broker checks these credentials through cloud.acceptsMqtt: uin as user name and the
        // module's access token as password, the same pair the module itself connects with.
        options.setPassword(((String) call(iot::debugPrintToken)).toCharArray());
        js.connect(options);
        List<String> gotByDevice = Collections.synchronizedList(new ArrayList<String>());
        // Whatever the module sends to this device topic is collected here, on Paho's callback
        // thread, hence the synchronized list.
        js.subscribe("/app/device/d1/message", 1, (topic, message) -> gotByDevice.add(new String(message.getPayload())));

        js.publish("/app/uin/" + uin + "/message", "to user".getBytes(), 1, false);
        // The user's own topic is forwarded to JS as an mqttMessage event.
        JsSide.idleUntil(() -> JsSide.events("mqttMessage").size() == 1);
        WritableArray officeOnly = Arguments.createArray();
        officeOnly.pushInt(office.getIntValue("familyId"));
        // Narrowing the family list to Office alone should stop forwarding for Home. Home's
        // message is published first, so the second event being Office's shows that Home's was not
        // passed on.
        iot.onFamilyListChange(officeOnly);
        js.publish(homeTopic, "to home".getBytes(), 1, false);
        js.publish(officeTopic, "to office".getBytes(), 1, false);
        JsSide.idleUntil(() -> JsSide.events("mqttMessage").size() == 2);
        List<Object> got = JsSide.events("mqttMessage");
        assertEquals("to user", ((WritableMap) got.get(0)).getString("message"));
        assertEquals(officeTopic, ((WritableMap) got.get(1)).getString("topic"));
        assertEquals("to office", ((WritableMap) got.get(1)).getString("message"));

        assertEquals(true, call(p -> iot.mqttLogEnable(false, p)));
        assertEquals(true, call(p -> iot.sendMqttMessage("/app/device/d1/message", "switch on", 1, p)));
        JsSide.idleUntil(() -> gotByDevice.contains("switch on"));
        // Once the QoS 1 message is delivered, the connection stays up for the next send.
        JsSide.idleUntil(() -> JsSide.logged(Logger.TAG, "deliveryComplete:"));
        assertEquals(true, call(p -> iot.sendMqttMessage("/app/device/d1/message", "switch off", 0, p)));
        JsSide.idleUntil(() -> gotByDevice.contains("switch off"));
        // Among the state changes JS was told about, at least one is the connected state.
        assertTrue(JsSide.events("mqttStateDidChanged").stream().anyMatch(
                e -> ((WritableMap) e).getInt("state") == IMQTTMsgReceiver.MQTT_STATE.STATE_CONNECTED.getState()));
        js.disconnect();
        answer(iot::logout);
    }

    @Test
    public void loginAsAnotherUserEndsThePreviousUsersSession() throws Exception {
        IotSDKImpl iot = Cloud.initIotSDK();
        int first = Cloud.login(iot, Cloud.signUp(iot, "pw"), "pw").getJSONObject("result").getIntValue("uin");
        JsSide.idleUntil(() -> Cloud.subscribed.contains("/app/uin/" + first + "/message"));
        // Logging in a second user while the first is still signed in.
        int second = Cloud.login(iot, Cloud.signUp(iot, "pw"), "pw").getJSONObject("result").getIntValue("uin");
        JsSide.idleUntil(() -> Cloud.subscribed.contains("/app/uin/" + second + "/message"));

        MqttClient js = new MqttClient(Cloud.mqttUrl, "js-side", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("" + second);
        // The token printed now belongs to the second user, so the Paho client connects as that
        // user.
        options.setPassword(((String) call(iot::debugPrintToken)).toCharArray());
        js.connect(options);
        int from = JsSide.events("mqttMessage").size();
        js.publish("/app/uin/" + first + "/message", "to first".getBytes(), 1, false);
        js.publish("/app/uin/" + second + "/message", "to second".getBytes(), 1, false);
        JsSide.idleUntil(() -> JsSide.events("mqttMessage").size() > from);
        // "to first" is published before "to second". So if the first new event is "to second",
        // the previous user's topic no longer reaches JS.
        assertEquals("to second", ((WritableMap) JsSide.events("mqttMessage").get(from)).getString("message"));
        js.disconnect();
        answer(iot::logout);
    }

    @Test
    public void requestsWithTokenCommonHeadersHttpAndUpload() throws Exception {
        IotSDKImpl iot = Cloud.initIotSDK();
        Cloud.login(iot, Cloud.signUp(iot, "pw"), "pw");
        String token = (String) call(iot::debugPrintToken);

        // With the flag false and no common headers, the request goes out without the token, and
        // the cloud answers 401 "token invalid" as the resolved value.
        JSONObject noToken = answer(p -> iot.requestApi("/family/list", "get", null, null, false, p));
        assertEquals(401, noToken.getIntValue("status"));
        assertEquals("token invalid", noToken.getString("message"));
        WritableMap headers = Arguments.createMap();
        headers.putString("X-Authorization", token);
        // Common headers are added to later requests; here they carry the token by hand, so the
        // same call now succeeds.
        call(p -> iot.setCommonHeaders(headers, p));
        assertEquals(200, answer(p -> iot.requestApi("/family/list", "get", null, null, false, p)).getIntValue("code"));
        // Clearing the headers again keeps the hand-set token out of the calls that follow.
        call(p -> iot.setCommonHeaders(Arguments.createMap(), p));

        // requestHttp takes a full URL, here the config that names the broker under url.emqx.
        String config = (String) call(p -> iot.requestHttp(Cloud.cloud.configUrl(), "get", null, null, p));
        assertEquals(Cloud.mqttUrl, JSON.parseObject(config).getJSONObject("url").getString("emqx"));

        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        JSONObject uploaded = answer(p -> iot.uploadFile("/file/upload", "file://" + photo.getPath(), "{\"album\":\"a1\"}",
                "{\"kind\":\"photo\"}", "image/png", "file", "p.png", p)).getJSONObject("result");
        assertEquals("p.png", uploaded.getString("file"));
        assertEquals("5", uploaded.getString("file.size"));
        assertEquals("photo", uploaded.getString("kind"));
        assertEquals("a1", uploaded.getString("album"));
        answer(iot::logout);
    }

    @Test
    public void queryValuesAreEncodedAndJoinAQueryInThePath() throws Exception {
        IotSDKImpl iot = Cloud.initIotSDK();
        Cloud.login(iot, Cloud.signUp(iot, "pw"), "pw");
        // A query already in the path is joined with the encoded params; the space, & and = in
        // kind must be encoded to arrive as one value.
        JSONObject got = answer(p -> iot.requestApi("/file/upload?album=a1", "get", "{\"kind\":\"photo & video=1\"}",
                null, true, p)).getJSONObject("result");
        assertEquals("a1", got.getString("album"));
        assertEquals("photo & video=1", got.getString("kind"));

        File photo = File.createTempFile("photo", ".png");
        // The album value holds a space, & and = as well; it must be encoded into the upload's
        // query to arrive whole.
        JSONObject uploaded = answer(p -> iot.uploadFile("/file/upload", "file://" + photo.getPath(), "{\"album\":\"a 1&b=2\"}",
                null, "image/png", "file", "p.png", p)).getJSONObject("result");
        assertEquals("a 1&b=2", uploaded.getString("album"));
        answer(iot::logout);
    }

    @Test
    public void uploadWithoutATokenIsAnsweredByTheCloud() throws Exception {
        IotSDKImpl iot = Cloud.initIotSDK();
        // Logging out first makes the upload go without a token; the cloud's refusal still comes
        // back as the answer.
        answer(iot::logout);
        File photo = File.createTempFile("photo", ".png");
        JSONObject uploaded = answer(p -> iot.uploadFile("/file/upload", "file://" + photo.getPath(), null, null,
                "image/png", "file", "p.png", p));
        assertEquals("token invalid", uploaded.getString("message"));
    }

    @Test
    public void oneKeySignInGivesNoTokenAndInitWithUrl() throws Exception {
        Cloud.start();
        IotSDKImpl iot = JsSide.module("IotSDK");
        // initWithUrl sets the API host directly, with no config to fetch.
        assertEquals(true, call(p -> iot.initWithUrl(Cloud.cloud.apiUrl(), Cloud.mqttUrl, p)));
        assertEquals(Cloud.cloud.apiUrl(), HostManager.getHost());

        JSONObject signIn = JSON.parseObject((String) call(iot::doOneKeyLogin));
        // Without a token in the one-key answer, signIn.getString("token") below is null. The
        // cloud then refuses the token login with code 500 and its own message.
        assertFalse(signIn.containsKey("token"));
        JSONObject login = answer(p -> iot.loginOneKeyWithToken(signIn.getString("token"), 2, Arguments.createMap(), p));
        assertEquals(500, login.getIntValue("code"));
        assertEquals("one-key sign-in token invalid", login.getString("message"));
    }

    @Test
    public void aCallRightAfterInitGoesToTheHostItsConfigNames() throws Exception {
        Cloud.start();
        IotSDKImpl iot = JsSide.module("IotSDK");
        // The host set first is not the cloud. The requestApi below succeeds only if it waits for
        // the slow config and uses the API host that config names.
        call(p -> iot.initWithUrl("http://127.0.0.1:9", Cloud.mqttUrl, p));
        // A config that takes half a second to come, as over a slow network.
        HttpServer config = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        config.createContext("/config", exchange -> {
            byte[] answer = ("{\"url\":{\"api\":\"" + Cloud.cloud.apiUrl() + "\",\"emqx\":\"" + Cloud.mqttUrl + "\"}}").getBytes();
            try {
                // The delay is what makes the config arrive after init returns; an interruption
                // just ends the wait early.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        config.start();
        call(p -> iot.init("http://127.0.0.1:" + config.getAddress().getPort() + "/config", p));
        JSONObject vcode = answer(p -> iot.requestApi("/user/open/vcode/get", "get",
                "{\"mobile\":\"13800000001\",\"type\":1}", null, false, p));
        assertEquals(vcode.toString(), 200, vcode.getIntValue("code"));
        // Stopped after the call, since the request had to wait for this server's answer.
        config.stop(0);
    }

    @Test
    public void initStatisticsSDKAsksPermissionsThenStartsAnalytics() {
        Activity page = JsSide.resumedPage();
        IotSDKImpl iot = JsSide.module("IotSDK");
        assertEquals(true, call(p -> iot.initStatisticsSDK("http://127.0.0.1:9/collect", p)));
        // On the resumed page, initStatisticsSDK first asks for permissions; the request code
        // asserted is the one the module uses.
        assertEquals(123, shadowOf(page).getLastRequestedPermission().requestCode);
        // with no activity attached, no permission is asked for and analytics still start
        JsSide.reactContext().onHostDestroy();
        assertEquals(true, call(p -> iot.initStatisticsSDK("http://127.0.0.1:9/collect", p)));
    }
}
