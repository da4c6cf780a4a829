package com.cmcc.hmjz.bridge.iotsdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cmcc.hmjz.JsSide;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;

import net.dortatra.app.sdk.net.HostManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import servers.IotCloud;

/**
 * The cloud stand-in on 127.0.0.1 and the real MQTT broker (Moquette) beside it, which takes the
 * cloud's uin / accessToken pairs; started once, and the JS calls the tests make on IotSDK.
 */
public class Cloud {
    public static IotCloud cloud;
    public static String mqttUrl;
    /** Topic filters the broker has seen subscribed. */
    public static final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    private static int users;

    /**
     * Synchronized and started once per run. Later calls get the same cloud and broker, so state
     * such as users and subscribed carries across tests. Port 0 picks a free port, and the socket
     * is closed so the broker can bind it.
     */
    public static synchronized IotCloud start() throws IOException {
        if (cloud == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = socket.getLocalPort();
            }
            Properties config = new Properties();
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", "" + port);
            // Only the TCP port is opened, which is the one mqttUrl names.
            config.setProperty("websocket_port", "disabled");
            // With anonymous access off, every MQTT connect goes through the authenticator below.
            // It asks the cloud whether the uin / password pair is one it issued.
            config.setProperty("allow_anonymous", "false");
            config.setProperty("persistence_enabled", "false");
            // The authenticator reads cloud, which is assigned only after the broker starts; it
            // runs when a client connects. A missing password is passed on as null, and otherwise
            // it is decoded as UTF-8.
            new Server().startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
                @Override
                public String getID() {
                    return "subscriptions";
                }

                @Override
                public void onSubscribe(InterceptSubscribeMessage msg) {
                    subscribed.add(msg.getTopicFilter());
                }

                @Override
                public void onSessionLoopError(Throwable error) {
                }
            }), null, (clientId, uin, password) -> cloud.acceptsMqtt(uin, password == null ? null
                    : new String(password, StandardCharsets.UTF_8)), null);
            // The cloud serves this URL as the config's emqx entry.
            mqttUrl = "tcp://127.0.0.1:" + port;
            cloud = new IotCloud(mqttUrl);
        }
        return cloud;
    }

    /** JS's init with the cloud's config URL, then waits until this init's config was served and read. */
    public static IotSDKImpl initIotSDK() throws IOException {
        start();
        IotSDKImpl iot = JsSide.module("IotSDK");
        // Only a GET /config made after this point counts, so a fetch from an earlier test cannot
        // satisfy the wait.
        int from = cloud.calls.size();
        assertTrue(call(p -> iot.init(cloud.configUrl(), p)));
        // Both steps are needed: the config must be fetched and its api URL must have become
        // HostManager's host.
        JsSide.idleUntil(() -> cloud.calls.lastIndexOf("GET /config") >= from
                && cloud.apiUrl().equals(HostManager.getHost()));
        return iot;
    }

    /**
     * Takes Object and compares with true, so null or a non-Boolean fails the test instead of
     * throwing a cast error.
     */
    private static void assertTrue(Object value) {
        org.junit.Assert.assertEquals(true, value);
    }

    /** What a call's promise resolved with. */
    public static Object call(Consumer<Promise> jsCall) {
        return JsSide.call(jsCall).value;
    }

    /** The module's answer text (lenient JSON) as an object. */
    public static JSONObject answer(Consumer<Promise> jsCall) {
        return JSON.parseObject((String) call(jsCall));
    }

    /** A new user signed up through requestApi (verification code, then register); its mobile. */
    public static String signUp(IotSDKImpl iot, String password) {
        // Gives 11 digits, for example "13900000001" for the first user. Numbers stay unique
        // across tests because users is static. Past 9999 the number grows to 12 digits.
        return signUp(iot, "1390000" + String.format("%04d", ++users), password);
    }

    /** Signs up this mobile. */
    public static String signUp(IotSDKImpl iot, String mobile, String password) {
        // The cloud answers the verification code in "result".
        JSONObject vcode = answer(p -> iot.requestApi("/user/open/vcode/get", "get",
                "{\"mobile\":\"" + mobile + "\",\"type\":1}", null, false, p));
        JSONObject register = answer(p -> iot.requestApi("/user/open/register", "post", "{\"mobile\":\"" + mobile
                + "\",\"password\":\"" + password + "\",\"verificationCode\":\"" + vcode.getString("result") + "\"}", null, false, p));
        org.junit.Assert.assertEquals(register.toString(), 200, register.getIntValue("code"));
        return mobile;
    }

    /** JS's login; after a good one, waits for the family list the module then loads. */
    public static JSONObject login(IotSDKImpl iot, String mobile, String password) {
        // Only a family-list call after this point counts.
        int from = cloud.calls.size();
        JSONObject login = answer(p -> iot.login(mobile, password, "", null, Arguments.createMap(), p));
        // A failed login loads no family list, so waiting would never end.
        if (login.getIntValue("code") == 200) {
            JsSide.idleUntil(() -> cloud.calls.lastIndexOf("GET /family/list") >= from);
        }
        return login;
    }
}
