package com.cmcc.hmjz.bridge.ipc;

import static com.cmcc.hmjz.JsSide.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.TextureView;

import com.cmcc.hmjz.AppContext;
import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.bridge.ipc.reactlive.IpcTalkTask;
import com.cmcc.hmjz.bridge.ipc.reactlive.ReactLiveVideoView;
import com.cmcc.hmjz.bridge.ipc.reactlive.ReactVideoViewManager;
import com.cmcc.hmjz.bridge.ipc.recorderModules.Result;
import com.cmcc.hmjz.bridge.ipc.recorderModules.SNIpcRecorderModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.iot.recorderModules.RecorderPlugin;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.dortatra.sz.player.SWMediaPlayer;
import shadows.ShadowP2PManager;
import shadows.ShadowSWMediaPlayer;

/**
 * The camera jobs as JS calls them, over the stand-in camera library (shadows in stubs/shadows).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Test
    public void p2pStartsWithThePhonesSerialAndForwardsTheClientsEvents() {
        SNIpcP2PModule p2p = JsSide.module("IpcP2PModule");
        call(p -> p2p.releaseP2p(p));
        Object serial = call(p -> p2p.initP2PV2("10.0.0.1,10.0.0.2", true, 7000, p)).value;
        JsSide.idleUntil(() -> !JsSide.events("onP2pEvent").isEmpty());
        ReadableMap event = (ReadableMap) JsSide.events("onP2pEvent").get(0);
        assertEquals("p2pStateChange", event.getString("eventName"));
        assertEquals(serial, event.getMap("data").getString("clientId"));
        assertEquals("10.0.0.1", event.getMap("data").getString("address"));

        // running already: the same serial, and the new servers with the port JS gave
        assertEquals(serial, call(p -> p2p.initP2P("10.0.0.3", 7001, p)).value);
        assertEquals("10.0.0.3", ShadowP2PManager.servers);
        assertEquals(7001, ShadowP2PManager.port);
        assertEquals(serial, AppContext.initP2PSERIAL());
        assertEquals(0, call(p -> p2p.setP2pNode("10.0.0.4", 7002, p)).value);
        assertEquals("10.0.0.4:7002", ShadowP2PManager.servers + ":" + ShadowP2PManager.port);
        // these only answer 0
        assertEquals(Arrays.asList(0, 0, 0, 0), Arrays.asList(call(p -> p2p.connectP2P("cam1", 1, p)).value,
                call(p -> p2p.stopConnectP2P("cam1", p)).value, call(p -> p2p.setP2pStatus("cam1", 1, "{}", p)).value,
                call(p -> p2p.removeAllHole(p)).value));
    }

    @Test
    public void p2pDownloadPullsTheRecordingIntoDstPath() throws Exception {
        File dir = AppContext.getContext().getCacheDir();
        File recording = new File(dir, "camera-rec.ts");
        byte[] bytes = new byte[5000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(recording.toPath(), bytes);
        File local = new File(dir, "local.ts");
        SNIpcP2PModule p2p = JsSide.module("IpcP2PModule");
        WritableMap config = Arguments.createMap();
        config.putString("dst", "cam1");
        config.putString("clientId", "client1");
        config.putString("srcPath", recording.getAbsolutePath());
        config.putString("dstPath", local.getAbsolutePath());
        config.putInt("startPos", 0);
        config.putInt("quality", 1);
        config.putInt("playId", 9);
        config.putInt("timeout", 30);
        ReadableMap done = (ReadableMap) call(p -> p2p.startP2pDownload(config, p)).value;
        assertEquals(200, done.getInt("code"));
        assertEquals(local.getAbsolutePath(), done.getString("dstPath"));
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));

        assertEquals(0, call(p -> p2p.stopP2pDownLoad(9, true, p)).value);
        assertFalse(local.exists());
        assertEquals(-1, call(p -> p2p.stopP2pDownLoad(9, true, p)).value);
    }

    @Test
    public void albumListsDownloadsAndDeletes() throws Exception {
        SNIpcAlbum album = JsSide.module("IpcAlbum");
        String images = album.getImagePath("u1", "dev1", "c1");
        String videos = album.getVideoPath("u1", "dev1", "c1");
        new File(images).mkdirs();
        new File(videos).mkdirs();
        Files.write(new File(images, "a(1700000000000).jpeg").toPath(), new byte[200]);
        Files.write(new File(images, "b(1700000001000).jpeg").toPath(), new byte[200]);
        Files.write(new File(images, "broken.jpeg").toPath(), new byte[10]);
        Files.write(new File(videos, "v(1700000000000).ts").toPath(), new byte[300]);

        ReadableMap info = (ReadableMap) call(p -> album.getFilePathInfo("u1", "dev1", "c1", 0, "a(1700000000000).jpeg", p)).value;
        assertTrue(info.getBoolean("exists"));
        assertEquals(videos + "n.ts", call(p -> album.getFilePath("u1", "dev1", "c1", 1, "n.ts", p)).value);
        assertEquals(true, call(p -> album.generateImageThumbnail("u1", "dev1", "c1", "x", p)).value);

        ReadableArray imageList = (ReadableArray) call(p -> album.getImageList("u1", "dev1", "c1", p)).value;
        assertEquals(2, imageList.size());
        ReadableArray videoList = (ReadableArray) call(p -> album.getVideoList("u1", "dev1", "c1", p)).value;
        assertEquals(1, videoList.size());
        ReadableMap video = videoList.getMap(0);
        assertEquals("1700000000000", video.getString("startUTC"));
        File thumbnail = new File(video.getString("thumbnail"));
        JsSide.idleUntil(thumbnail::exists);

        assertEquals(true, call(p -> album.deleteFile(imageList.getMap(0).getString("filePath"), p)).value);
        assertEquals(1, ((ReadableArray) call(p -> album.getImageList("u1", "dev1", "c1", p)).value).size());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 150);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(new byte[150]);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("true", call(p -> album.downloadImageFile("u1", "dev1", "c1", url + "/shot.jpeg", "c(1700000002000).jpeg", p)).value);
            assertEquals("true", call(p -> album.downloadVideoFile("u1", "dev1", "c1", url + "/clip.ts", "w(1700000004000).ts", p)).value);
        } finally {
            server.stop(0);
        }
        assertEquals(150, new File(images, "c(1700000002000).jpeg").length());
        File clip = new File(videos, "w(1700000004000).ts");
        assertEquals(150, clip.length());
        JsSide.idleUntil(() -> new File(album.getVideoThumbnailByVideoPath(clip.getPath())).exists());
    }

    /** The microphone: 8 kHz 16-bit mono, every sample 0x0102, delivered in real time. */
    private static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    audioData[i] = 2;
                    audioData[i + 1] = 1;
                }
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Holds AsyncTask's serial executor until the latch is counted down, so tasks queue behind. */
    private static CountDownLatch busyAsyncTasks() {
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return busy;
    }

    /** Records what the recorder answered a start. */
    private static class Answer implements Result {
        volatile Object value;
        volatile String error;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode;
        }

        @Override
        public void notImplemented() {
        }
    }

    /** Starts a file recording into the folder, stops it once written, and returns the promise. */
    private static JsSide.RecordingPromise record(SNIpcRecorderModule recorder, File folder) {
        JsSide.RecordingPromise started = new JsSide.RecordingPromise();
        recorder.startRecorder(folder.getAbsolutePath(), "1", started);
        JsSide.idleUntil(() -> new File(folder, "temp.pcm").length() > 0);
        call(p -> recorder.stopRecorder(p));
        return started.await();
    }

    @Test
    public void recorderWritesTheMicrophonesPcmIntoTheFolder() throws Exception {
        microphone();
        File folder = new File(AppContext.getContext().getCacheDir(), "talk");
        File pcm = new File(folder, "temp.pcm");
        SNIpcRecorderModule recorder = JsSide.module("IpcRecorderModule");
        // the recording loop ends with its next read, closes the file and answers the start with the path
        assertEquals(pcm.getAbsolutePath(), record(recorder, folder).value);
        byte[] written = Files.readAllBytes(pcm.toPath());
        assertTrue(written.length > 0);
        assertEquals(2, written[0]);
        assertEquals(1, written[written.length - 1]);

        // a folder that cannot be made: the start is rejected
        File file = new File(AppContext.getContext().getCacheDir(), "not-a-folder");
        Files.write(file.toPath(), new byte[1]);
        JsSide.RecordingPromise failed = new JsSide.RecordingPromise();
        recorder.startRecorder(new File(file, "talk").getAbsolutePath(), "1", failed);
        assertTrue(failed.await().rejected());
    }

    @Test
    public void recorderStreamEndsAtStopAndAFileRecordingFollows() throws Exception {
        microphone();
        RecorderPlugin plugin = SNIpcRecorderModule.getRecorderPlugin(AppContext.getContext());
        try (ServerSocket camera = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            String url = "http://127.0.0.1:" + camera.getLocalPort() + "/talk";
            // a stop before the stream's task has begun
            CountDownLatch busy = busyAsyncTasks();
            Answer stoppedEarly = new Answer();
            plugin.onStartRecord("p3", url, stoppedEarly);
            plugin.onStopRecord();
            busy.countDown();
            JsSide.idleUntil(() -> "record".equals(stoppedEarly.value));

            // a second stream while one runs: the first ends, the second runs until stopped
            Answer first = new Answer();
            Answer second = new Answer();
            plugin.onStartRecord("p3", url, first);
            int ended = ShadowLog.getLogsForTag("RecordPlugin").size();
            plugin.onStartRecord("p3", url, second);
            assertEquals("-1", first.error);
            JsSide.idleUntil(() -> ShadowLog.getLogsForTag("RecordPlugin").stream().skip(ended)
                    .anyMatch(log -> log.msg.startsWith("on PostExecute = record")));
            assertEquals(null, second.value);
            plugin.onStopRecord();
            JsSide.idleUntil(() -> "record".equals(second.value));
        }
        // a file recording after the stream gets a recorder of its own
        File folder = new File(AppContext.getContext().getCacheDir(), "talk2");
        SNIpcRecorderModule recorder = JsSide.module("IpcRecorderModule");
        assertEquals(new File(folder, "temp.pcm").getAbsolutePath(), record(recorder, folder).value);
    }

    @Test
    public void liveVideoPlaysItsSourceAndSavesAScreenShot() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().visible().get();
        ThemedReactContext themed = new ThemedReactContext((ReactApplicationContext) JsSide.reactContext(), page);
        ReactVideoViewManager manager = (ReactVideoViewManager) JsSide.reactContext().getCatalystInstance().getViewManager("RCTLiveVideo");
        ReactLiveVideoView view = manager.createView(themed);
        view.setId(11);
        page.setContentView(view);
        manager.setPlayerTag(view, "p1");
        WritableMap src = Arguments.createMap();
        src.putString("uri", "rtmp://127.0.0.1/live/cam1");
        src.putString("type", "ts");
        src.putBoolean("isNetwork", true);
        src.putBoolean("isAsset", false);
        src.putInt("mainVer", 0);
        src.putInt("patchVer", 0);
        src.putMap("requestHeaders", Arguments.createMap());
        manager.setSrc(view, src);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WritableArray args = Arguments.createArray();
        args.pushString("u1");
        args.pushString("dev1");
        args.pushString("shot(1700000003000).jpeg");
        args.pushBoolean(false);
        // no picture yet: the shot fails and JS gets no path
        manager.receiveCommand(view, manager.getCommandsMap().get("screenShot"), args);
        assertEquals("截图失败", ShadowToast.getTextOfLatestToast());
        assertTrue(JsSide.events("screenCutPath").isEmpty());

        // the window's renderer makes the view's surface
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());

        JsSide.idleUntil(() -> !JsSide.events("onVideoLoad").isEmpty());
        assertEquals("rtmp://127.0.0.1/live/cam1", ((ReadableMap) JsSide.events("onVideoLoadStart").get(0)).getString("src"));
        assertEquals(1, JsSide.events("onReadyForDisplay").size());
        assertTrue(view.isPlaying());

        manager.receiveCommand(view, manager.getCommandsMap().get("screenShot"), args);
        ReadableMap shot = (ReadableMap) JsSide.events("screenCutPath").get(0);
        assertEquals("p1", shot.getString("playerTag"));
        assertTrue(new File(shot.getString("path")).length() > 0);
        assertTrue(new File(shot.getString("thumbnail")).length() > 0);

        manager.setPaused(view, true);
        assertFalse(view.isPlaying());
    }

    @Test
    public void playerWaitsForATextureThatIsNotYetAvailable() {
        SWMediaPlayer player = new SWMediaPlayer(new TextureView(AppContext.getContext()), null, null, null);
        player.start("rtmp://127.0.0.1/live/cam2", true);
        // the picture's size comes before the view's texture
        JsSide.idleUntil(() -> JsSide.logged("SWMediaPlayer", "datacallback surface videosize: " + ShadowSWMediaPlayer.WIDTH));
        // the playing picture moves to a view whose texture is not there yet either
        player.setTextureView(new TextureView(AppContext.getContext()), true);
        player.release();
    }

    @Test
    public void liveVideoAppliesAMuteSetBeforeItStarted() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().visible().get();
        List<SWMediaPlayer> players = new ArrayList<>();
        ReactLiveVideoView view = new ReactLiveVideoView(new ThemedReactContext((ReactApplicationContext) JsSide.reactContext(), page)) {
            {
                players.add(mMediaPlayer);
            }
        };
        page.setContentView(view);
        view.setMutedModifier(true);
        view.setSrc("rtmp://127.0.0.1/live/cam3", "ts", true, false, null);
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 0, 0);
        JsSide.idleUntil(() -> !JsSide.events("onReadyForDisplay").isEmpty());
        assertEquals(0, ShadowSWMediaPlayer.volume(players.get(0)));
        // unmuted, at half volume panned to the left: the player plays at the louder channel's level
        view.setStereoPan(-0.5f);
        view.setVolumeModifier(0.5f);
        view.setMutedModifier(false);
        assertEquals(50, ShadowSWMediaPlayer.volume(players.get(0)));
        view.release();
    }

    @Test
    public void talkEndsAtAnEarlyStopAndReportsAUrlWithoutPort() {
        microphone();
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 640);
        IpcTalkTask talk = new IpcTalkTask(record, 640, null);
        CountDownLatch busy = busyAsyncTasks();
        talk.execute();
        talk.stop();
        busy.countDown();
        JsSide.idleUntil(() -> talk.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, record.getRecordingState());

        ReactVideoViewManager manager = (ReactVideoViewManager) JsSide.reactContext().getCatalystInstance().getViewManager("RCTLiveVideo");
        ReactLiveVideoView view = manager.createView(new ThemedReactContext((ReactApplicationContext) JsSide.reactContext(),
                Robolectric.buildActivity(Activity.class).setup().get()));
        manager.setPlayerTag(view, "p4");
        manager.setPropTalk(view, "http://127.0.0.1/talk");
        JsSide.idleUntil(() -> !JsSide.events("onTalk").isEmpty());
        assertEquals("error", ((ReadableMap) JsSide.events("onTalk").get(0)).getString("event"));
        manager.setPropTalk(view, "");
    }

    @Test
    public void talkStreamsTheMicrophoneToTheUrl() throws Exception {
        microphone();
        ReactVideoViewManager manager = (ReactVideoViewManager) JsSide.reactContext().getCatalystInstance().getViewManager("RCTLiveVideo");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ReactLiveVideoView view = manager.createView(new ThemedReactContext((ReactApplicationContext) JsSide.reactContext(), page));
        manager.setPlayerTag(view, "p2");
        try (ServerSocket camera = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            camera.setSoTimeout(5000);
            manager.setPropTalk(view, "http://127.0.0.1:" + camera.getLocalPort() + "/talk");
            try (Socket talk = camera.accept()) {
                talk.setSoTimeout(5000);
                JsSide.idleUntil(() -> !JsSide.events("recordVolumeChanged").isEmpty());
                manager.setPropTalk(view, "");
                String received = new String(talk.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
                assertTrue(received.startsWith("POST /talk HTTP/1.1"));
                assertTrue(received.contains("\u0002\u0001\u0002\u0001"));
                assertTrue(received.trim().endsWith("--"));
            }
        }
        assertEquals("start", ((ReadableMap) JsSide.events("onTalk").get(0)).getString("event"));

        // talk v2: over the P2P intercom
        WritableMap talk = Arguments.createMap();
        talk.putString("clientId", "cam1");
        talk.putString("server", "10.0.0.1");
        talk.putInt("ipType", 0);
        long before = ShadowP2PManager.intercomBytes.get();
        manager.setPropTalkV2(view, talk);
        JsSide.idleUntil(() -> ShadowP2PManager.intercomBytes.get() > before);
        manager.setPropTalkV2(view, null);
    }
}
