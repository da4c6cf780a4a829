// Stand-in for android-gif-drawable's native decoder (libpl_droidsonroids_gif, which does not load
// under Robolectric): a Robolectric shadow of GifInfoHandle that reads the GIF it is given for its
// size, frame count and frame delays. It draws no pixels. Listed in src/test/resources/robolectric.properties.
package shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    private static final Map<Long, int[]> GIFS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    /**
     * closeOriginal is ignored and the descriptor stays open, while the library closes the
     * original descriptor when that flag is set.
     */
    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginal) throws IOException {
        FileChannel channel = new FileInputStream(fd).getChannel();
        channel.position(offset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer buf = ByteBuffer.allocate(8192);
        while (channel.read(buf) > 0) {
            out.write(buf.array(), 0, buf.position());
            buf.clear();
        }
        long ptr = NEXT.getAndIncrement();
        GIFS.put(ptr, parse(out.toByteArray()));
        return ptr;
    }

    /** {width, height, frames, duration in ms}; reads blocks until the trailer. */
    private static int[] parse(byte[] gif) throws IOException {
        // Input that is not a GIF throws a plain IOException, where the library throws its
        // GifIOException.
        if (gif.length < 13 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F') {
            throw new IOException("not a GIF");
        }
        int[] info = {u16(gif, 6), u16(gif, 8), 0, 0};
        int p = 13 + colorTable(gif[10]);
        while (p < gif.length && gif[p] != 0x3B) {
            if (gif[p] == 0x21) {
                if ((gif[p + 1] & 0xFF) == 0xF9) {
                    info[3] += u16(gif, p + 4) * 10;
                }
                p = skipSubBlocks(gif, p + 2);
            } else if (gif[p] == 0x2C) {
                info[2]++;
                p = skipSubBlocks(gif, p + 10 + colorTable(gif[p + 9]) + 1);
            } else {
                throw new IOException("bad GIF block at " + p);
            }
        }
        return info;
    }

    private static int colorTable(byte packed) {
        return (packed & 0x80) != 0 ? 3 << ((packed & 7) + 1) : 0;
    }

    private static int skipSubBlocks(byte[] gif, int p) {
        while (p < gif.length && gif[p] != 0) {
            p += (gif[p] & 0xFF) + 1;
        }
        return p + 1;
    }

    private static int u16(byte[] b, int p) {
        return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8;
    }

    @Implementation
    protected static int getWidth(long ptr) {
        return GIFS.get(ptr)[0];
    }

    @Implementation
    protected static int getHeight(long ptr) {
        return GIFS.get(ptr)[1];
    }

    @Implementation
    protected static int getNumberOfFrames(long ptr) {
        return GIFS.get(ptr)[2];
    }

    @Implementation
    protected static int getDuration(long ptr) {
        return GIFS.get(ptr)[3];
    }

    @Implementation
    protected static void free(long ptr) {
        GIFS.remove(ptr);
    }
}
