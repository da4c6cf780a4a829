// Stand-in for the P2P client of the camera library (libswmobileplayer, not in the project): a
// Robolectric shadow of net.dortatra.sz.p2p.P2PManager's native methods. init reports, through the
// library's own p2pCallback, that the client reached the first server it was given; setSvr keeps
// the server list and port; the intercom gives a handle and takes the audio.
// Listed in src/test/resources/robolectric.properties.
package shadows;

import net.dortatra.sz.p2p.P2PManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = P2PManager.class, isInAndroidSdk = false)
public class ShadowP2PManager {
    /** The last server list and port setSvr got. */
    public static volatile String servers;
    public static volatile int port;
    /** How much intercom audio the camera got. */
    public static final AtomicLong intercomBytes = new AtomicLong();

    @RealObject
    private P2PManager realManager;

    @Implementation
    protected int init(final String id, int port, boolean pnput, final String server, String key) {
        ShadowP2PManager.servers = server;
        ShadowP2PManager.port = port;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = server == null ? "" : server.split("[,;]")[0];
                callback(2, "{\"clientId\":\"" + id + "\",\"address\":\"" + address + "\",\"status\":1}");
            }
        }, "p2p").start();
        return 0;
    }

    @Implementation
    protected int setSvr(String addr, int port) {
        servers = addr;
        ShadowP2PManager.port = port;
        return 0;
    }

    @Implementation
    protected long startIntercom(String srcId, String dstId, int pnputType) {
        return 1;
    }

    @Implementation
    protected int sendIntercomData(long intercomHandler, int type, int encodeType, int deviceType, byte[] data) {
        intercomBytes.addAndGet(data.length);
        return data.length;
    }

    private void callback(int type, String message) {
        try {
            Method method = realManager.getClass().getDeclaredMethod("p2pCallback", int.class, String.class);
            method.setAccessible(true);
            method.invoke(realManager, type, message);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
