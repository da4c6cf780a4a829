package com.cmcc.hmjz.bridge.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.JsSide.RecordingPromise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The local network jobs (SocketManager, SNLocalDeviceSearch, SNLocalDeviceService) with the
 * test's own sockets on 127.0.0.1 as the devices. The two singleton modules keep their UDP ports
 * for the whole run: their dealloc (which nothing in the app calls) blocks on the JVM while a
 * receive is pending.
 */
@RunWith(RobolectricTestRunner.class)
public class LanModulesTest {
    /**
     * Every device socket, send and connection in this file uses this address, so no traffic
     * leaves the machine.
     */
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /**
     * Port 0 picks a free port; the 5 s timeout turns a lost packet into a SocketTimeoutException
     * instead of a hang.
     */
    private static DatagramSocket device() throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0));
        socket.setSoTimeout(5000);
        return socket;
    }

    private static void send(DatagramSocket from, String data, int port) throws IOException {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        from.send(new DatagramPacket(bytes, bytes.length, LOOPBACK, port));
    }

    private static DatagramPacket receive(DatagramSocket socket) throws IOException {
        // 1024 bytes covers the test's messages; a longer datagram would be cut to the buffer
        // size.
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        socket.receive(packet);
        return packet;
    }

    /**
     * Only getLength bytes are decoded, since the buffer is larger than the message.
     */
    private static String text(DatagramPacket packet) {
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    /**
     * Waits for a total count rather than a new event, so callers pass how many events of that
     * name the test has produced so far.
     */
    private static ReadableMap lastEvent(String name, int count) {
        JsSide.idleUntil(() -> JsSide.events(name).size() >= count);
        List<Object> events = JsSide.events(name);
        return (ReadableMap) events.get(events.size() - 1);
    }

    @Test
    public void socketManagerSendsAndReceivesUdp() throws Exception {
        for (Method method : SocketManager.class.getMethods()) {
            // React Native refuses a module with two methods of one name.
            if (method.getName().equals("initSocketManager")) {
                // Only the no-argument overload may carry @ReactMethod.
                assertEquals(method.getParameterCount() == 0, method.isAnnotationPresent(ReactMethod.class));
            }
        }
        SocketManager sockets = JsSide.module("SocketManager");
        int port;
        // Binding to port 0 and closing the socket yields a port number to hand the module.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        // Reports network id 7 to every registered callback so the module has a network to bind
        // its socket to; boundSocketCount later confirms one bound socket.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network wifiNetwork = ShadowNetwork.newInstance(7);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(wifiNetwork);
        }
        try (DatagramSocket device = device()) {
            sockets.initSocketManagerWithPort(String.valueOf(port));
            sockets.sendUdpData("ping", "127.0.0.1:" + device.getLocalPort());
            DatagramPacket ping = receive(device);
            assertEquals("ping", text(ping));
            // The source port must be the one given to initSocketManagerWithPort.
            assertEquals(port, ping.getPort());
            assertEquals(1, shadowOf(wifiNetwork).boundSocketCount());
            send(device, "pong", port);
            ReadableMap event = lastEvent("socketDataReminder", 1);
            assertEquals("data", event.getString("name"));
            assertEquals("pong", event.getString("data"));
            // The address field is the sender's host and port joined by a colon.
            assertEquals("127.0.0.1:" + device.getLocalPort(), event.getString("address"));
            sockets.closeSocket();

            // Without a port the module picks its own; the device replies to hello's source port,
            // and this second event brings the count to 2.
            sockets.initSocketManager();
            sockets.sendBroadcastDataToIP("127.0.0.1", device.getLocalPort(), "hello");
            DatagramPacket hello = receive(device);
            assertEquals("hello", text(hello));
            send(device, "again", hello.getPort());
            assertEquals("again", lastEvent("socketDataReminder", 2).getString("data"));
            sockets.closeSocket();
            // closed: no pool, nothing sent, no crash
            sockets.sendUdpData("late", "127.0.0.1:" + device.getLocalPort());
            sockets.sendBroadcastDataToIP("127.0.0.1", device.getLocalPort(), "late");
        }
    }

    /**
     * Sends a minimal HTTP/1.1 request with Connection: close, then reads until the server closes.
     * The full response, headers and body, is returned as one string.
     */
    private static String get(String path) throws IOException {
        try (Socket socket = new Socket(LOOPBACK, 9000)) {
            // a connect that races the server's close can still be accepted, then never answered
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reading to -1 depends on the server closing the connection; the 5 s timeout ends the
            // wait otherwise.
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            return reply.toString("UTF-8");
        }
    }

    @Test
    public void localServerReportsDeviceStatus() throws Exception {
        SocketManager sockets = JsSide.module("SocketManager");
        // The server listens on the fixed port 9000 that get connects to.
        sockets.startLocalServer();
        try {
            String reply = get("/device/status?status=1&deviceId=d1");
            assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
            assertTrue(reply, reply.endsWith("{\"code\":\"200\",\"msg\":\"success\"}"));
            ReadableMap status = lastEvent("socketStatusReminder", 1);
            assertEquals(1, status.getInt("status"));
            assertEquals("d1", status.getString("deviceId"));

            // A request without deviceId answers code 401 and adds no event; status=on still emits
            // an event, with status -1.
            assertTrue(get("/device/status?status=1").contains("\"code\":\"401\""));
            get("/device/status?status=on&deviceId=d2");
            assertEquals(-1, lastEvent("socketStatusReminder", 2).getInt("status"));

            // After closing, the connect or the read must fail; a timeout on a connect accepted
            // but never answered is an IOException too.
            sockets.closeLocalServer();
            try {
                get("/device/status?status=1&deviceId=d3");
                fail("the server was closed");
            } catch (IOException expected) {
                // closed
            }
            sockets.startLocalServer();
            // The same server also serves files: buz1000.android.bundle answers 200 and an unknown
            // path 404.
            String asset = get("/buz1000.android.bundle");
            assertTrue(asset, asset.startsWith("HTTP/1.1 200"));
            assertTrue(get("/missing.js").startsWith("HTTP/1.1 404"));
            // Neither the 401 request nor the file requests added a status event, so exactly the
            // two device reports remain.
            assertEquals(2, JsSide.events("socketStatusReminder").size());
        } finally {
            sockets.closeLocalServer();
        }
    }

    @Test
    public void localDeviceSearchReceivesAndMulticasts() throws Exception {
        LocalDeviceSearchModule search = JsSide.module("SNLocalDeviceSearch");
        // The module listens on 7321, where the device sends hi.
        search.initUdpManager();
        try (DatagramSocket device = device()) {
            send(device, "hi", 7321);
            ReadableMap event = lastEvent("ReceivedUdpData", 1);
            assertEquals("receive data", event.getString("name"));
            assertEquals("hi", event.getString("data"));
        }
        // Multicast may not be routed where the test runs, so a probe first checks whether a
        // member on 9588 receives a packet sent to the group.
        InetAddress group = InetAddress.getByName("239.1.1.100");
        try (MulticastSocket member = new MulticastSocket(9588); DatagramSocket probe = new DatagramSocket()) {
            member.setSoTimeout(2000);
            boolean multicast;
            try {
                member.joinGroup(group);
                probe.send(new DatagramPacket(new byte[]{1}, 1, group, 9588));
                multicast = receive(member).getLength() == 1;
            } catch (IOException e) {
                multicast = false; // no multicast route here: the send is seen in the log only
            }
            search.sendBroadcastData("find");
            String tag = "LocalDeviceSearchModule";
            // Waits for either the success or the failure log line; the start line is checked
            // whatever the network, the packet only when multicast works.
            JsSide.idleUntil(() -> JsSide.logged(tag, "send end data =find") || JsSide.logged(tag, "send udp data fail"));
            assertTrue(JsSide.logged(tag, "send start data =find"));
            if (multicast) {
                assertTrue(JsSide.logged(tag, "send end data =find"));
                DatagramPacket find = receive(member);
                assertEquals("find", text(find));
                // Source port 7321 shows the module sends from the same port it listens on.
                assertEquals(7321, find.getPort());
            }
        }
    }

    @Test
    public void localDeviceServiceAnnouncesAndSettlesTcpSessions() throws Exception {
        LocalDeviceServiceModule service = JsSide.module("SNLocalDeviceService");
        service.initUdpManager();
        // Backlog 1 is enough because the module opens a single connection here.
        try (DatagramSocket device = device(); ServerSocket server = new ServerSocket(0, 1, LOOPBACK)) {
            server.setSoTimeout(5000);
            // The announcement is JSON with devicename and port; the event adds the sender's host.
            send(device, "{\"devicename\":\"plug\",\"port\":" + server.getLocalPort() + "}", 4005);
            ReadableMap found = lastEvent("udpData", 1);
            assertEquals("127.0.0.1", found.getString("host"));
            assertEquals("plug", found.getString("devicename"));
            assertEquals(server.getLocalPort(), found.getInt("port"));

            service.establishTcpConnection(found.getString("host"), found.getInt("port"));
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = peer.getOutputStream();
                // checkTcpConnection resolves "1" once connected, so it is polled until the
                // connect finishes.
                JsSide.idleUntil(() -> "1".equals(JsSide.call(p -> service.checkTcpConnection("127.0.0.1", p)).value));

                // Session 1001 gets a 200 reply and resolves with "200".
                assertEquals("200", session(service, in, out, 1001, "HTTP/1.1 200 OK").value);
                // Sessions 1000 and 1003 get no reply from the device and reject with codes 400
                // and 502.
                RecordingPromise low = session(service, in, out, 1000, null);
                assertEquals("400", low.code);
                RecordingPromise silent = session(service, in, out, 1003, null);
                assertEquals("502", silent.code);
                // For 1002 the device waits until the session is kept, replies 404, then shuts its
                // output; the promise rejects with 404.
                RecordingPromise missing = new RecordingPromise();
                service.sendTCPData(request(1002), 1002, missing);
                readRequest(in);
                stored(1002);
                out.write("HTTP/1.1 404 Not Found\r\nSessionId: 1002\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                peer.shutdownOutput();
                assertEquals("404", missing.await().code);
            }
            // After disconnecting, both the check and a new send reject with -1.
            service.disconnectTcpConnection();
            assertEquals("-1", JsSide.call(p -> service.checkTcpConnection("127.0.0.1", p)).code);
            assertEquals("-1", JsSide.call(p -> service.sendTCPData(request(1004), 1004, p)).code);
        }
    }

    @Test
    public void localDeviceServiceKeepsListeningAndReadsEachNewConnection() throws Exception {
        LocalDeviceServiceModule service = JsSide.module("SNLocalDeviceService");
        // Calling initUdpManager twice must leave the listener on 4005 working.
        service.initUdpManager();
        service.initUdpManager();
        try (DatagramSocket device = device()) {
            // A non-JSON datagram goes first; the latest udpData event must still be b, from the
            // last announcement.
            send(device, "hello", 4005);
            send(device, "{\"devicename\":\"a\",\"port\":1}", 4005);
            send(device, "{\"devicename\":\"b\",\"port\":2}", 4005);
            assertEquals("b", lastEvent("udpData", 2).getString("devicename"));
        }
        // a new connection after its device closed the last one, or while that one stands, is read too
        List<Socket> peers = new ArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 5, LOOPBACK)) {
            server.setSoTimeout(5000);
            // Five connections to the same server: odd session ids close the peer after their
            // reply, even ids keep it open. The two cases alternate, and every peer is closed in
            // finally.
            for (int sessionId = 2001; sessionId <= 2005; sessionId++) {
                service.establishTcpConnection("127.0.0.1", server.getLocalPort());
                Socket peer = server.accept();
                peers.add(peer);
                peer.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
                assertEquals("200", session(service, in, peer.getOutputStream(), sessionId, "HTTP/1.1 200 OK").value);
                if (sessionId % 2 == 1) {
                    peer.close();
                }
            }
        } finally {
            service.disconnectTcpConnection();
            for (Socket peer : peers) {
                peer.close();
            }
        }
    }

    /**
     * The SessionId header is what the device echoes in its reply, so answers are matched to
     * promises.
     */
    private static String request(int sessionId) {
        return "POST /control HTTP/1.1\r\nSessionId: " + sessionId + "\r\n\r\n";
    }

    /**
     * Reads up to the blank line that ends the headers; the request has no body.
     */
    private static void readRequest(BufferedReader in) throws IOException {
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            // the device reads the whole request
        }
    }

    /** Waits until sendTCPData has kept (or rejected) the session, which it logs after the write. */
    private static void stored(int sessionId) {
        JsSide.idleUntil(() -> JsSide.logged("LocalDeviceServiceModule", "send data end sessionId = " + sessionId));
    }

    /** One request on the session; the device answers with the status line (if any) once it is kept. */
    private static RecordingPromise session(LocalDeviceServiceModule service, BufferedReader in, OutputStream out,
                                            int sessionId, String statusLine) throws Exception {
        RecordingPromise promise = new RecordingPromise();
        service.sendTCPData(request(sessionId), sessionId, promise);
        readRequest(in);
        // Replying only after the log line makes sure the session is kept before its answer
        // arrives; with null no reply is sent and the promise settles by itself.
        if (statusLine != null) {
            stored(sessionId);
            out.write((statusLine + "\r\nSessionId: " + sessionId + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
        return promise.await();
    }
}
