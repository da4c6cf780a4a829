/*
 * Exercises the Bluetooth module through scanning, connecting by address or name prefix, notify
 * and write on a live GATT link, incoming notifications, disconnect, and failures without a link.
 * Before each test the app's BleService is started and registered as the answer to bindService,
 * the adapter is switched on, the module is fetched from the React context, and the looper runs.
 * Devices join a test through advertise, which adds a scan result; answersGatt also makes one
 * device accept connections. Results reach the test through promises and through the notification
 * events that messages turns into short strings.
 */
package com.cmcc.hmjz.bridge.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import com.ble.ble.BleService;
import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.JsSide.RecordingPromise;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * BlueModule as JS calls it; the BLE devices are Robolectric's Bluetooth shadows: they advertise
 * to the LE scanner and, where a test says so, answer a GATT connection with the SDK's service.
 */
@RunWith(RobolectricTestRunner.class)
public class BleModuleTest {
    private static final String MAC_A = "AA:BB:CC:DD:EE:01";
    private static final String MAC_B = "AA:BB:CC:DD:EE:02";
    private BluetoothAdapter adapter;
    private BleModule ble;
    /**
     * Set inside the connection interceptor, so it is non-null only after a device prepared by
     * answersGatt has been connected. The notification test feeds changes through it.
     */
    private BluetoothGattCharacteristic notifyChar;

    @Before
    public void bindBleService() {
        Application app = RuntimeEnvironment.getApplication();
        BleService service = Robolectric.setupService(BleService.class);
        // the system's part: binding the app's own BleService
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(null));
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ble = JsSide.module("BlueModule");
        // Runs posted work, including the delivery of the service binding, before any test calls
        // the module.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BluetoothDevice advertise(String mac, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // No scan record is given, so the name the module sees can only come from the device
        // shadow set above.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        return device;
    }

    /** The device answers a connection (a moment later, as a radio does) and offers the SDK's service. */
    private void answersGatt(final BluetoothDevice device) {
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            // Builds the service under the SDK's UUIDs: a writable characteristic and a notify
            // characteristic carrying the client-config descriptor that enabling notifications
            // writes to.
            BluetoothGattService service = new BluetoothGattService(BleService.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(BleService.UUID_WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            notifyChar = new BluetoothGattCharacteristic(BleService.UUID_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notifyChar.addDescriptor(new BluetoothGattDescriptor(BleService.UUID_CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notifyChar);
            shadowOf(gatt).addDiscoverableService(service);
            // Lets setCharacteristicNotification succeed on the shadow for this characteristic.
            shadowOf(gatt).allowCharacteristicNotification(notifyChar);
            // Posting the connection lets connectGatt return before the connection callback fires
            // on the next looper run.
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
        });
    }

    private List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (Object event : JsSide.events(BleModule.EVENT_BLE_NOTIFICATION)) {
            ReadableMap map = (ReadableMap) event;
            // Each event becomes its message, followed by a space and the address when bleMac is
            // present, for example onScanDevice AA:BB:CC:DD:EE:01.
            messages.add(map.getString("message") + (map.hasKey("bleMac") ? " " + map.getString("bleMac") : ""));
        }
        return messages;
    }

    @Test
    public void scanReportsEachDeviceThenFinishes() {
        ble.initBluetoothTool();
        ble.enable();
        advertise(MAC_A, "HM-A");
        advertise(MAC_B, "HM-B");
        ble.scan();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = messages();
        assertEquals("onEnable", messages.get(0));
        assertTrue(messages.contains("onScanDevice " + MAC_A) && messages.contains("onScanDevice " + MAC_B));
        // Three events: onEnable, then one onScanDevice per advertised device. The order of the
        // two devices is not asserted.
        assertEquals(3, messages.size());
        ble.cancelScan();
        // cancelScan adds onScanFinished as the fourth event, at index 3.
        assertEquals("onScanFinished", messages().get(3));
    }

    @Test
    public void connectedDeviceTakesWritesAndNotifies() {
        BluetoothDevice a = advertise(MAC_A, "HM-A");
        advertise(MAC_B, "HM-B");
        answersGatt(a);
        RecordingPromise connect = new RecordingPromise();
        ble.scanAndConnectMac(MAC_A, connect);
        // await pumps the looper until the posted connection completes and the promise resolves.
        ReadableMap connected = (ReadableMap) connect.await().value;
        assertEquals("onConnected", connected.getString("message"));
        assertEquals(MAC_A, connected.getString("bleMac"));
        assertEquals("HM-A", connected.getString("bleName"));
        // A successful connect stops the scan without an onScanFinished event, unlike the failed
        // connect in withoutAConnectionJobsFail.
        assertFalse(messages().contains("onScanFinished"));
        RecordingPromise current = new RecordingPromise();
        ble.getCurDevice(current);
        assertEquals(MAC_A, ((ReadableMap) current.value).getString("bleMac"));

        // The first GATT the module opened on device A; its shadow records the bytes written.
        BluetoothGatt gatt = shadowOf(a).getBluetoothGatts().get(0);
        RecordingPromise notify = new RecordingPromise();
        // This succeeds even with the names svc and chr, which match no UUID set up above. Success
        // shows up as ENABLE_NOTIFICATION_VALUE written to the descriptor.
        ble.notify("svc", "chr", notify);
        assertEquals("notify success", notify.value);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        RecordingPromise write = new RecordingPromise();
        // The hex string is read two characters per byte, in either case: 0a1B gives 0x0A and
        // 0x1B.
        ble.write("0a1B", "svc", "chr", write);
        assertEquals("success", write.value);
        assertArrayEquals(new byte[]{0x0A, 0x1B}, shadowOf(gatt).getLatestWrittenBytes());

        // A change on the notify characteristic reaches JS as an uppercase hex string, so bytes
        // 0x01 and 0xFE become 01FE.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyChar, new byte[]{0x01, (byte) 0xFE});
        List<Object> events = JsSide.events(BleModule.EVENT_BLE_NOTIFICATION);
        assertEquals("01FE", ((ReadableMap) events.get(events.size() - 1)).getString("data"));

        RecordingPromise disconnect = new RecordingPromise();
        ble.disconnect(disconnect);
        assertEquals("success", disconnect.value);
        RecordingPromise none = new RecordingPromise();
        ble.getCurDevice(none);
        // After disconnect, getCurDevice still resolves, but with a map that has no bleMac.
        assertFalse(((ReadableMap) none.value).hasKey("bleMac"));
    }

    @Test
    public void scanAndConnectNameTakesTheFirstNameWithThePrefix() {
        // XY-HM contains HM but does not start with it, so only HM-1234 on MAC_B matches. MAC_A
        // never answers, so picking it would leave the promise unsettled.
        advertise(MAC_A, "XY-HM");
        answersGatt(advertise(MAC_B, "HM-1234"));
        RecordingPromise connect = new RecordingPromise();
        ble.scanAndConnectName("HM", connect);
        assertEquals(MAC_B, ((ReadableMap) connect.await().value).getString("bleMac"));
    }

    @Test
    public void withoutAConnectionJobsFail() {
        RecordingPromise write = new RecordingPromise();
        ble.write("01", null, null, write);
        // Without a link, write and notify reject with different messages: ble disconnected versus
        // no connecting device.
        assertEquals("ble disconnected", write.message);
        RecordingPromise notify = new RecordingPromise();
        ble.notify(null, null, notify);
        assertEquals("no connecting device", notify.message);

        advertise(MAC_A, "HM-A");   // never answers the connection
        RecordingPromise connect = new RecordingPromise();
        ble.scanAndConnectMac(MAC_A, connect);
        // Advances the looper by the service's connect timeout so the pending connection attempt
        // gives up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleService.CONNECT_TIMEOUT));
        assertTrue(connect.rejected());
        assertEquals("连接失败", connect.message);
        // The failed attempt also ends the scan with onScanFinished.
        assertTrue(messages().contains("onScanFinished"));

        shadowOf(adapter).setEnabled(false);
        ble.enable(); // no page yet: nothing to show the request on
        Activity page = JsSide.resumedPage();
        ble.enable();
        // With a page in front, enabling a disabled adapter starts ACTION_REQUEST_ENABLE for a
        // result from that page.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
    }
}
