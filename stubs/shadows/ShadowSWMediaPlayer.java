// Stand-in for the camera player of the camera library (libswmobileplayer, not in the project): a
// Robolectric shadow of net.dortatra.sz.player.SWMediaPlayer's native methods. A started source
// "plays" a 1280x720 picture: the library's playerDataCallBack hears its size and then the time,
// and the play time is the time since the start (no duration: a live stream). It decodes and
// draws nothing, and keeps the volume level it is set to. A video's thumbnail is a plain grey
// frame of that shape.
// Listed in src/test/resources/robolectric.properties.
package shadows;

import net.dortatra.sz.player.SWMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = SWMediaPlayer.class, isInAndroidSdk = false)
public class ShadowSWMediaPlayer {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    private static final Map<Long, Player> PLAYERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private static class Player {
        SWMediaPlayer javaObj;
        volatile long startedAt;
        volatile boolean playing;
        volatile boolean paused;
        volatile int volume = 100;
    }

    /** The volume level (0 to 100) this player plays at. */
    public static int volume(SWMediaPlayer javaObj) {
        for (Player player : PLAYERS.values()) {
            if (player.javaObj == javaObj) {
                return player.volume;
            }
        }
        throw new IllegalArgumentException("no such player");
    }

    @Implementation
    protected long nativeCreate(SWMediaPlayer javaObj) {
        Player player = new Player();
        player.javaObj = javaObj;
        long handle = NEXT.getAndIncrement();
        PLAYERS.put(handle, player);
        return handle;
    }

    @Implementation
    protected int nativeStart(long handle, String url) {
        final Player player = PLAYERS.get(handle);
        if (player == null || url == null || url.isEmpty()) {
            return -1;
        }
        player.startedAt = System.currentTimeMillis();
        player.playing = true;
        player.paused = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50); // the first frame
                } catch (InterruptedException e) {
                    return;
                }
                callback(player, 1, WIDTH, HEIGHT);
                callback(player, 2, time(player), 0);
            }
        }, "player").start();
        return 0;
    }

    private static long time(Player player) {
        return player.playing ? System.currentTimeMillis() - player.startedAt : 0;
    }

    private static void callback(Player player, int type, long arg0, long arg1) {
        if (!player.playing) {
            return;
        }
        try {
            Method method = player.javaObj.getClass().getDeclaredMethod("playerDataCallBack", int.class, long.class, long.class);
            method.setAccessible(true);
            method.invoke(player.javaObj, type, arg0, arg1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Player player(long handle) {
        Player player = PLAYERS.get(handle);
        return player == null ? new Player() : player;
    }

    @Implementation
    protected boolean nativeIsPlaying(long handle) {
        Player player = player(handle);
        return player.playing && !player.paused;
    }

    @Implementation
    protected int nativePause(long handle) {
        player(handle).paused = true;
        return 0;
    }

    @Implementation
    protected int nativePlay(long handle) {
        player(handle).paused = false;
        return 0;
    }

    @Implementation
    protected int nativeSetVolume(long handle, int level) {
        player(handle).volume = level;
        return 0;
    }

    @Implementation
    protected void nativeStop(long handle) {
        player(handle).playing = false;
    }

    @Implementation
    protected long nativeGetTime(long handle) {
        return time(player(handle));
    }

    @Implementation
    protected int nativeGetWidth(long handle) {
        return player(handle).playing ? WIDTH : 0;
    }

    @Implementation
    protected int nativeGetHeight(long handle) {
        return player(handle).playing ? HEIGHT : 0;
    }

    @Implementation
    protected void nativeDestroy(long handle) {
        PLAYERS.remove(handle);
    }

    /** Writes dstPath.bmp: a grey 64x36 frame (24-bit BMP) of an existing video. */
    @Implementation
    protected static int nativeGetVideoThumb(String srcPath, String dstPath) {
        if (!new java.io.File(srcPath).isFile()) {
            return -1;
        }
        int width = 64;
        int height = 36;
        int row = width * 3;
        ByteBuffer bmp = ByteBuffer.allocate(54 + row * height).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54)
                .putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(row * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
        while (bmp.hasRemaining()) {
            bmp.put((byte) 0x80);
        }
        try (FileOutputStream out = new FileOutputStream(dstPath + ".bmp")) {
            out.write(bmp.array());
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
