/*
 * Runs AppUpdate and SNQCloudTool against one in-process HTTP server on a free loopback port, so
 * the checks cover real requests, the dialogs shown and the events JS gets. The server returns the
 * update answer each test sets through answer(), an APK file, a 403 for any path under
 * /forbidden/, and keeps the body of every other request as an upload. Each request is also logged
 * in got by path, with its query and two auth headers, which is how tests assert on what the
 * modules sent. check waits out the module's 500 ms throttle and blocks until the promise settles.
 */
package com.cmcc.hmjz.bridge.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.JsSide.RecordingPromise;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.soltanex.hmzj.R;
import com.sun.net.httpserver.HttpServer;

import net.dortatra.app.sdk.net.SWHttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AppUpdate against an update server on 127.0.0.1, and SNQCloudTool against a storage server there.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndUploadTest {
    private HttpServer server;
    private String base;
    private Activity page;
    /** The update server's answer; the requests and uploads it got, by path. */
    private volatile String answer;
    private final Map<String, String> got = new ConcurrentHashMap<>();
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build base; backlog 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A later request to the same path overwrites this entry, and a missing query or
            // header is written as the text null, so assertions use contains and endsWith on the
            // string.
            got.put(path, exchange.getRequestURI().getQuery() + " auth=" + exchange.getRequestHeaders().getFirst("X-Authorization")
                    + " token=" + exchange.getRequestHeaders().getFirst("x-cos-security-token"));
            byte[] body;
            int code = 200;
            if (path.equals("/update")) {
                // answer must be set through answer() before any check, or the handler fails on
                // null; the field is volatile because the server thread reads what the test thread
                // writes.
                body = answer.getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/app.apk")) {
                body = "APK bytes".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/forbidden/")) {
                body = new byte[0];
                code = 403;
            } else {
                // Any other path counts as an upload: the whole request body is kept under its
                // path so a test can check what arrived.
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                try (InputStream is = exchange.getRequestBody()) {
                    is.transferTo(in);
                }
                stored.put(path, in.toByteArray());
                body = new byte[0];
            }
            // In this server API a length of -1 means no response body, while 0 would mean a
            // chunked body of unknown length, so empty answers pass -1.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // base carries the chosen port and prefixes every URL the tests hand to the modules.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        page = JsSide.resumedPage();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Builds the update server's JSON, with downloadUrl pointing back at this server's /app.apk.
     * For example, answer(1, "1.0.3.1000") yields versionName 1.0.3.1000 and the record notes of
     * 1.0.3.1000; model 2 is the forced case in the tests.
     */
    private void answer(int model, String versionName) {
        answer = "{\"result\":{\"model\":" + model + ",\"versionName\":\"" + versionName
                + "\",\"downloadUrl\":\"" + base + "/app.apk\",\"record\":\"notes of " + versionName + "\"}}";
    }

    private Object check(boolean checkIgnore, boolean isGray) throws InterruptedException {
        Thread.sleep(510); // AppUpdate drops a check within 500 ms of the last
        AppUpdate update = JsSide.module("AppUpdate");
        RecordingPromise promise = new RecordingPromise();
        update.appCheckUpdate(checkIgnore, isGray, base + "/update", promise);
        // await blocks until the module settles the promise, so the round trip to the local server
        // has finished when check returns.
        return promise.await().value;
    }

    @Test
    public void newerVersionShowsTheDialogAndConfirmDownloadsTheApk() throws Exception {
        answer(1, "1.0.3.1000");
        assertEquals(true, check(false, false));
        assertTrue(got.get("/update").contains("packageName=com.soltanex.hmzj"));
        // A check resolves true when it shows a dialog; the logged query shows the package name
        // and the running version code 301 were sent.
        assertTrue(got.get("/update").contains("versionCode=301"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog puts a V before the version name.
        assertTrue(((TextView) dialog.findViewById(R.id.versionName)).getText().toString().contains("V1.0.3.1000"));
        assertEquals("notes of 1.0.3.1000", ((TextView) dialog.findViewById(R.id.versionDesc)).getText().toString());

        dialog.findViewById(R.id.tv_confirm).performClick();
        // The download finishes off the main path, so the looper is idled until the install
        // activity start is recorded.
        JsSide.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK reaches the installer as a content URI under the app's FileProvider authority,
        // typed as a package archive.
        assertEquals("com.soltanex.hmzj.fileProvider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is saved in the external cache under a folder named after the version, here
        // 1.0.3.1000/app.apk.
        File apk = new File(page.getExternalCacheDir(), "1.0.3.1000/app.apk");
        assertEquals("APK bytes", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ignoredRemindedAndForcedVersions() throws Exception {
        android.content.SharedPreferences pref = page.getSharedPreferences("share", Context.MODE_PRIVATE);
        answer(0, "1.0.3.301");
        assertEquals(false, check(false, false));

        answer(0, "1.0.4");
        pref.edit().putString(AppUpdate.PREF_KEY_IGNOREVERSION, "1.0.4").apply();
        // With checkIgnore true, an answer equal to the stored ignored version stays quiet.
        assertEquals(false, check(true, false));
        // reminded of 1.0.4 within the week: quiet
        pref.edit().putString(AppUpdate.PREF_KEY_IGNOREVERSION, "1.0.40")
                .putString(AppUpdate.PREF_KEY_LASTREMIND_VERSION, "1.0.4")
                .putLong(AppUpdate.PREF_KEY_LASTREMIND_TIME, System.currentTimeMillis()).apply();
        assertEquals(false, check(true, false));
        // only the version ignored is quiet: 1.0.40 ignored leaves 1.0.4 to be shown
        pref.edit().remove(AppUpdate.PREF_KEY_LASTREMIND_TIME).apply();
        assertEquals(true, check(true, false));
        // Once the reminder time is gone, neither rule holds and the dialog comes back; cancel
        // closes it before the forced check.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();

        // a forced update (model 2): no way to ignore or cancel; gray checks send the user's token
        answer(2, "1.0.4");
        // SWHttpRequest.token is static; a gray check sends it to the server as the
        // X-Authorization header.
        SWHttpRequest.token = "tk";
        assertEquals(true, check(false, true));
        assertTrue(got.get("/update").contains("auth=tk"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_ignore).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancelBtn).getVisibility());
        // Gray checks record the reminded version under their own key, apart from
        // PREF_KEY_LASTREMIND_VERSION.
        assertEquals("1.0.4", pref.getString(AppUpdate.PREF_KEY_LASTREMIND_VERSION_GRAY, null));
    }

    @Test
    public void checksThatDoNotRunAreRejected() throws Exception {
        answer(0, "1.0.3.301");
        AppUpdate update = JsSide.module("AppUpdate");
        // An empty URL is rejected with code -1.
        assertEquals("-1", JsSide.call(p -> update.appCheckUpdate(false, false, "", p)).code);
        // check sleeps first, so this call passes the throttle and gets a normal false; the call
        // right after it falls inside 500 ms.
        assertEquals(false, check(false, false));
        // a second check within 500 ms
        assertEquals("-1", JsSide.call(p -> update.appCheckUpdate(false, false, base + "/update", p)).code);
    }

    private WritableMap cosParams() {
        WritableMap credentials = Arguments.createMap();
        credentials.putString("tmpSecretKey", "key");
        credentials.putString("tmpSecretId", "id");
        credentials.putString("sessionToken", "session");
        WritableMap params = Arguments.createMap();
        params.putMap("credentials", credentials);
        // Start and expiry are 1800 seconds apart; the bucket becomes the first segment of the
        // upload path on the local server, and sessionToken is what should come back as
        // x-cos-security-token.
        params.putDouble("startTime", 1700000000);
        params.putDouble("expiredTime", 1700001800);
        params.putString("region", "ap-guangzhou");
        params.putString("bucket", "photos");
        return params;
    }

    @Test
    public void uploadReachesTheStorageAndJsGetsItsUrl() throws Exception {
        // With cos.endpoint set to base, the tool's requests reach the local server, as the
        // request log and stored bodies below show.
        System.setProperty("cos.endpoint", base);
        File photo = new File(page.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        SNQCloudTool tool = JsSide.module("SNQCloudTool");
        tool.initQCloudTool(cosParams());
        tool.uploadWithFilePath("file://" + photo.getAbsolutePath(), "p1.jpg");
        JsSide.idleUntil(() -> !JsSide.events("FileUploadSuccess").isEmpty());

        // The upload path is the bucket, then iotplat/ehome/img/, then the name given to
        // uploadWithFilePath.
        String path = "/photos/iotplat/ehome/img/p1.jpg";
        assertEquals(base + path, ((ReadableMap) JsSide.events("FileUploadSuccess").get(0)).getString("fileUrl"));
        assertEquals(4, stored.get(path).length);
        // The session token from the credentials travels as the x-cos-security-token header, which
        // ends the logged entry.
        assertTrue(got.get(path).endsWith("token=session"));
    }

    @Test
    public void refusedUploadSendsFileUploadFailed() throws Exception {
        System.setProperty("cos.endpoint", base);
        File photo = new File(page.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1});
        WritableMap params = cosParams();
        // Changing the bucket makes the upload path start with /forbidden/, which the server
        // answers with 403 and no body.
        params.putString("bucket", "forbidden");
        SNQCloudTool tool = JsSide.module("SNQCloudTool");
        tool.initQCloudTool(params);
        tool.uploadWithFilePath("file://" + photo.getAbsolutePath(), "p2.jpg");
        JsSide.idleUntil(() -> !JsSide.events("FileUploadFailed").isEmpty());
        // The failure event carries the status code and reason phrase as one string.
        assertEquals("403 Forbidden", JsSide.events("FileUploadFailed").get(0));
    }
}
