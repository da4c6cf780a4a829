// Stand-in for the P2P downloader of the camera library (libswmobileplayer, not in the project): a
// Robolectric shadow of net.dortatra.sz.p2p.P2PDownloader's native methods. The camera's recording
// is the file at the path given as the third argument of nativeCreate; nativeStart copies it from
// the start offset into dstPath on its own thread, telling the library's downloadCallback the
// percentage done (type 1), or an error (type -1, -2 when there is no such recording).
// Listed in src/test/resources/robolectric.properties.
package shadows;

import net.dortatra.sz.p2p.P2PDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = P2PDownloader.class, isInAndroidSdk = false)
public class ShadowP2PDownloader {
    private static final Map<Long, Download> DOWNLOADS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private static class Download {
        P2PDownloader downloader;
        String dst;
        String src;
        String recording;
        String dstPath;
        volatile boolean stopped;
    }

    @Implementation
    protected long nativeCreate(P2PDownloader downloader, String dst, String src, String srcPath, String dstPath) {
        Download download = new Download();
        download.downloader = downloader;
        download.dst = dst;
        download.src = src;
        download.recording = srcPath;
        download.dstPath = dstPath;
        long handle = NEXT.getAndIncrement();
        DOWNLOADS.put(handle, download);
        return handle;
    }

    @Implementation
    protected int nativeStart(long handler, final long startPos, int quality, int playId, int speed) {
        final Download download = DOWNLOADS.get(handler);
        if (download == null) {
            return -1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy(download, startPos);
            }
        }, "p2p-download").start();
        return 0;
    }

    private static void copy(Download download, long startPos) {
        File recording = new File(download.recording);
        if (!recording.isFile()) {
            callback(download, -1, -2);
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(recording, "r");
             OutputStream out = new FileOutputStream(download.dstPath)) {
            long total = Math.max(1, in.length() - startPos);
            in.seek(startPos);
            byte[] buf = new byte[1024];
            long done = 0;
            for (int len; !download.stopped && (len = in.read(buf)) != -1; ) {
                out.write(buf, 0, len);
                done += len;
                callback(download, 1, (int) (done * 100 / total));
            }
        } catch (IOException e) {
            callback(download, -1, -1);
        }
    }

    private static void callback(Download download, int type, int progress) {
        try {
            Method method = download.downloader.getClass().getDeclaredMethod("downloadCallback",
                    String.class, String.class, String.class, int.class, int.class);
            method.setAccessible(true);
            method.invoke(download.downloader, download.dst, download.src, download.dstPath, type, progress);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected int nativeStop(long handler) {
        Download download = DOWNLOADS.get(handler);
        if (download != null) {
            download.stopped = true;
        }
        return 0;
    }

    @Implementation
    protected void nativeDestroy(long handler) {
        DOWNLOADS.remove(handler);
    }
}
