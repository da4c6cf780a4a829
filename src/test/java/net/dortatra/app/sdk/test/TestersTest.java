/*
 * Runs the SDK's tester chains and API callbacks against a local cloud server reached through the
 * Cloud helper, under Robolectric. Chain tests note how many requests the server has logged, run a
 * tester, wait until its last request arrives, and compare the requests logged from that point
 * with an expected list of method-and-path entries. The other tests use got() to turn an
 * asynchronous INetCallBack answer into a return value, covering typed answers, a cached answer on
 * the main thread and failed transfers. The last test runs two header-to-Java generators on
 * temporary files.
 */
package net.dortatra.app.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.bridge.iotsdk.Cloud;
import com.cmcc.hmjz.bridge.iotsdk.IotSDKImpl;

import net.dortatra.app.sdk.api.SWApi;
import net.dortatra.app.sdk.api.SWApiImpl;
import net.dortatra.app.sdk.bean.SWDevice;
import net.dortatra.app.sdk.bean.SWFamily;
import net.dortatra.app.sdk.bean.SWUser;
import net.dortatra.app.sdk.bean.SWVerificationType;
import net.dortatra.app.sdk.helper.SharedPreferencesHelper;
import net.dortatra.app.sdk.net.BaseRequest;
import net.dortatra.app.sdk.net.HostManager;
import net.dortatra.app.sdk.net.IDownloadCallBack;
import net.dortatra.app.sdk.net.SWHttpRequest;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import servers.IotCloud;

/**
 * The SDK's own API, through its Testers' chains and its callbacks, over the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TestersTest {
    /**
     * JUnit builds a new instance for each test, so this stays null in tests that never start the
     * SDK, and logOut then does nothing.
     */
    private IotSDKImpl iot;
    private IotCloud cloud;
    /**
     * The number that signUp created, used later to check the user and to reset its password.
     */
    private String mobile;

    /** Logs out, which also closes the MQTT connection, so no later test class finds a session. */
    @After
    public void logOut() {
        if (iot != null) {
            Cloud.call(iot::logout);
        }
    }

    /**
     * The order matters: the SDK is set up before signUp, and login uses the number that signUp
     * returned.
     */
    private void signedIn() throws Exception {
        iot = Cloud.initIotSDK();
        cloud = Cloud.cloud;
        mobile = Cloud.signUp(iot, "pw");
        Cloud.login(iot, mobile, "pw");
    }

    /**
     * Creates a family through the raw API, then reads it back as the first entry of the list. The
     * account is new, so that entry is the family just created.
     */
    private int newFamily() {
        Cloud.answer(p -> iot.requestApi("/family/create", "post", "{\"name\":\"Lab\"}", null, true, p));
        return Cloud.answer(iot::queryFamilyList).getJSONArray("result").getJSONObject(0).getIntValue("familyId");
    }

    /** Runs the chain and answers the calls the cloud got from it, once it got lastCall. */
    private List<String> chain(Runnable test, String lastCall) {
        // Counting starts before the run, so requests from sign-up and login are left out.
        int from = cloud.calls.size();
        test.run();
        // lastIndexOf is compared with from, so a matching request made before this run does not
        // end the wait.
        JsSide.idleUntil(() -> cloud.calls.lastIndexOf(lastCall) >= from);
        // The list is locked while it is copied, because the server may still be adding to it. Any
        // requests that arrived after lastCall are included in the copy.
        synchronized (cloud.calls) {
            return new ArrayList<>(cloud.calls.subList(from, cloud.calls.size()));
        }
    }

    @Test
    public void testerLogsInThenLoadsFamiliesAndDevices() throws Exception {
        iot = Cloud.initIotSDK();
        cloud = Cloud.cloud;
        // This local variable hides the field. Tester logs in by itself, so only the sign-up
        // happens here.
        String mobile = Cloud.signUp(iot, "pw");
        assertEquals(Arrays.asList("POST /user/open/login", "GET /family/list", "GET /device/family/list"),
                chain(() -> new Tester(mobile, "pw").test(), "GET /device/family/list"));
    }

    @Test
    public void userTesterRunsTheUserChainAgainstTheConfigUrlOfItsSetting() throws Exception {
        iot = Cloud.initIotSDK();
        cloud = Cloud.cloud;
        // Signs up with explicit credentials, unlike the generated number that signUp(iot, pw)
        // gives.
        Cloud.signUp(iot, "13800000000", "123456");
        // Saving the server's config URL under UserTester's key is what sends its GET /config to
        // the local server.
        SharedPreferencesHelper.getInstance().save(UserTester.CONFIG_URL, cloud.configUrl());
        List<String> calls = chain(() -> new UserTester(new ArrayList<TestTask>()).test(), "POST /user/open/password/reset");
        // Uses containsAll, not equals, so neither the order nor the other requests of this chain
        // are fixed. The full list is the failure message.
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList("GET /config", "POST /user/open/login",
                "GET /user/open/refreshToken", "GET /user/info",
                "POST /user/modify", "GET /user/open/vcode/get", "POST /user/open/register")));
        // after the logout, the auto-login has no refresh token
        JsSide.idleUntil(() -> JsSide.logged("NativeLog", "自动登录失败 onError code=-1"));
    }

    @Test
    public void familyTesterCreatesSharesAndDeletesItsFamily() throws Exception {
        signedIn();
        assertEquals(Arrays.asList("POST /family/create", "GET /family/list", "GET /family/detail",
                "POST /family/editFamily", "GET /family/listMembers", "POST /family/editMember", "GET /family/listMembers",
                "POST /family/share", "POST /family/join", "POST /family/kickout", "POST /family/quit", "POST /family/delete"),
                chain(() -> new FamilyTester(new ArrayList<TestTask>()).test(), "POST /family/delete"));
        // Waits until the family list comes back empty, which shows that the family created by the
        // chain was deleted.
        JsSide.idleUntil(() -> Cloud.answer(iot::queryFamilyList).getJSONArray("result").isEmpty());
    }

    @Test
    public void roomTesterWorksOnARoomOfAFamily() throws Exception {
        signedIn();
        RoomTester tester = new RoomTester(new ArrayList<TestTask>());
        // The family id must be set on the tester before test() runs.
        tester.familyID = newFamily();
        assertEquals(Arrays.asList("POST /family/room/add", "GET /family/room/list", "POST /family/room/edit",
                "GET /family/room/getOne", "POST /family/room/delete"), chain(tester::test, "POST /family/room/delete"));
    }

    @Test
    public void deviceApiTesterCallsTheApiOfEachStep() throws Exception {
        signedIn();
        DeviceApiTester tester = new DeviceApiTester(new ArrayList<TestTask>());
        // As with rooms, the device chain works inside an existing family.
        tester.familyId = newFamily();
        assertEquals(Arrays.asList("GET /product/listPage", "POST /device/add", "GET /device/family/list",
                "GET /device/isBind", "GET /device/online/query", "POST /device/upgrade/confirm", "POST /device/upgrade/check",
                "GET /device/subDevice/list", "POST /device/setProperty", "POST /device/property/owner/set",
                "POST /device/rename", "GET /device/property", "POST /device/discovery/open", "GET /device/getDetail",
                "POST /device/register", "POST /device/callService", "POST /device/delete"),
                chain(tester::test, "POST /device/delete"));
    }

    /** What a callback got: its answer, or its error. */
    @SuppressWarnings("rawtypes")
    private static Object got(Consumer<INetCallBack> call) {
        // A one-element array lets the anonymous callback store a value that this method reads. A
        // null answer would never end the wait, so every call here has to expect non-null data.
        final Object[] got = new Object[1];
        call.accept(new INetCallBack<Object>() {
            @Override
            public void onResponse(Object data) {
                got[0] = data;
            }

            @Override
            public void onError(Exception e, int code) {
                got[0] = e;
            }
        });
        JsSide.idleUntil(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void answersReachCallbacksInTheirTypes() throws Exception {
        signedIn();
        int familyId = newFamily();
        SWApi api = SWApiImpl.getInstance();
        // The gateway is added first, and sensor s1 names gw1 in its fifth argument, so that gw1
        // has a sub-device to list below.
        assertEquals(true, got(b -> api.getDeviceApi().addDeviceToFamily("gw1", "p1", "", "Gateway", "", 0, familyId, b)));
        assertEquals(true, got(b -> api.getDeviceApi().addDeviceToFamily("s1", "p2", "", "Sensor", "gw1", 0, familyId, b)));

        // The first property set on gw1 answers with the Integer 1.
        Integer seq = (Integer) got(b -> api.getDeviceApi().setDeviceProperty("gw1", "p1", "{\"switch\":\"1\"}", b));
        assertEquals(1, (int) seq);
        // The value set above reads back as the string 1.
        Map<?, ?> properties = (Map<?, ?>) got(b -> api.getDeviceApi().getDeviceProperty("gw1", "p1", b));
        assertEquals("1", properties.get("switch"));
        assertEquals(true, got(b -> api.getDeviceApi().renameDevice("gw1", 0, "Hall gateway", b)));
        List<?> subDevices = (List<?>) got(b -> api.getDeviceApi().getGatewaySubDevice("gw1", "p1", b));
        assertTrue(subDevices.get(0) instanceof SWDevice);
        // The user the SDK loads carries the cloud's fields, as UserTester sends them back.
        SWUser user = (SWUser) got(b -> api.getUserApi().getUserInfo(b));
        // mobile is read through a JSON round trip of the SWUser rather than a getter.
        assertEquals(mobile, JSON.parseObject(JSON.toJSONString(user)).getString("mobile"));
        assertTrue(got(b -> api.getDeviceApi().checkFirmwareUpdate("gw1", "p1", b)) instanceof Map);
        // got hands back the Exception passed to onError, so its message can be checked.
        assertEquals("no firmware update for this device",
                ((Exception) got(b -> api.getDeviceApi().startFirmwareUpdate("gw1", "p1", b))).getMessage());

        // The code issued for RESET_PWD goes into resetPassword, and a login with the new password
        // must then return code 200.
        String vcode = (String) got(b -> api.getUserApi().getVerificationCode(mobile, SWVerificationType.RESET_PWD, b));
        assertEquals(true, got(b -> api.getUserApi().resetPassword("pw-new", mobile, vcode, b)));
        assertEquals(200, Cloud.login(iot, mobile, "pw-new").getIntValue("code"));
    }

    @Test
    public void cachedAnswerAfterANetworkErrorComesOnTheMainThread() throws Exception {
        // The first getFamilies call succeeds before the host is broken. RESPONSE_MAIN_THREAD and
        // the host are static, so finally restores both, or later tests would inherit them.
        signedIn();
        SWApi api = SWApiImpl.getInstance();
        got(b -> api.getFamilyApi().getFamilies(b));
        SWHttpRequest.RESPONSE_MAIN_THREAD = true;
        // A host on loopback port 9 makes the request fail, so the answer waited for has to come
        // from the cache.
        HostManager.setHost("http://127.0.0.1:9");
        try {
            final Boolean[] onMainThread = new Boolean[1];
            got(b -> api.getFamilyApi().getFamilies(new INetCallBack<List<SWFamily>>() {
                @Override
                public void onResponse(List<SWFamily> data) {
                    // The thread is recorded inside onResponse, before the data is handed on,
                    // because that is the only place the delivering thread is known.
                    onMainThread[0] = Looper.getMainLooper().isCurrentThread();
                    b.onResponse(data);
                }

                @Override
                public void onError(Exception e, int code) {
                    b.onError(e, code);
                }
            }));
            assertEquals(true, onMainThread[0]);
        } finally {
            SWHttpRequest.RESPONSE_MAIN_THREAD = false;
            HostManager.setHost(cloud.apiUrl());
        }
    }

    /** A download's saved path, or its error. */
    private static Object downloaded(String url, File file) {
        // Adapts IDownloadCallBack to got: success gives the saved path, failure gives the
        // Exception, and progress is ignored.
        return got(b -> BaseRequest.getInstance().download(url, file.getPath(), new IDownloadCallBack() {
            @Override
            public void onSuccess(String localPath) {
                b.onResponse(localPath);
            }

            @Override
            public void onError(Exception e, int servercode) {
                b.onError(e, servercode);
            }

            @Override
            public void onProgress(float fraction, long current, long total) {
            }
        }));
    }

    @Test
    public void failedTransfersReachTheirCallbacks() throws Exception {
        // Only the server is started here, with no SDK sign-in.
        cloud = Cloud.start();
        // An answer whose body ends before its length.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The thread reads request lines up to the blank line, answers with a Content-Length of 10
        // but only 3 body bytes, and closes the socket.
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                while (!request.readLine().isEmpty()) {
                }
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc".getBytes());
            } catch (IOException e) {
            }
        }).start();
        // The client must report the short body as an error rather than pass on the partial text.
        assertTrue(got(b -> BaseRequest.getInstance().get("http://127.0.0.1:" + server.getLocalPort() + "/", null, null, b))
                instanceof Exception);
        server.close();

        File file = new File(Files.createTempDirectory("download").toFile(), "families.json");
        // Loopback port 9 fails the download before anything is saved.
        assertTrue(downloaded("http://127.0.0.1:9/families.json", file) instanceof Exception);
        // Nobody is logged in, so /family/list answers 401, which the download reports as HTTP
        // 401. The file must not be left behind.
        assertEquals("HTTP 401", ((Exception) downloaded(cloud.apiUrl() + "/family/list", file)).getMessage());
        assertFalse(file.exists());
    }

    @Test
    public void ocGeneratorsWriteJavaTypesAndNames() throws Exception {
        // Each generator reads .h files from its static path and writes .java files under pathOut.
        // Both fields are static, so they are set before main runs.
        File models = Files.createTempDirectory("oc").toFile();
        // An object property, a block property and a generic array property. The asserts check
        // only the object and the array.
        Files.write(new File(models, "SWProfile.h").toPath(), ("@property (nonatomic, strong) NSString* nickname;\n"
                + "@property (nonatomic, copy) void (^onChange)(NSString *data);\n"
                + "@property (nonatomic, strong) NSArray<NSString *> *tags;\n").getBytes());
        net.dortatra.app.sdk.oc.Model.OC2Java.path = models.getPath();
        net.dortatra.app.sdk.oc.Model.OC2Java.pathOut = models.getPath() + "/out";
        net.dortatra.app.sdk.oc.Model.OC2Java.main(null);
        String model = new String(Files.readAllBytes(new File(models, "out/SWProfile.java").toPath()));
        assertTrue(model, model.contains("private String nickname;"));
        assertTrue(model, model.contains("public void setNickname(String nickname) {"));
        // Matches the generator's spacing exactly, including the blank before the closing angle
        // bracket.
        assertTrue(model, model.contains("public List<String > getTags() {"));

        File apis = Files.createTempDirectory("oc").toFile();
        Files.write(new File(apis, "SWProfileApi.h").toPath(),
                "@interface SWProfileApi : NSObject\n/// The SDK's version.\n+ (NSString *)version;\n@end\n".getBytes());
        net.dortatra.app.sdk.oc.Api.OC2Java.path = apis.getPath();
        net.dortatra.app.sdk.oc.Api.OC2Java.pathOut = apis.getPath() + "/out";
        net.dortatra.app.sdk.oc.Api.OC2Java.main(null);
        String api = new String(Files.readAllBytes(new File(apis, "out/SWProfileApi.java").toPath()));
        // In the generated output the method follows the end of its doc comment on the same line.
        assertTrue(api, api.contains("*/String version();"));
    }
}
