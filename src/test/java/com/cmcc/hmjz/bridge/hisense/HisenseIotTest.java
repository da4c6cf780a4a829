/*
 * Tests the HisenseIot bridge module as JS would call it, against a LAN that ShadowHiConnect
 * fakes, and reads results from the promises JS would pass in. A second test calls JniCallBack
 * directly, which stands in for the native library's reports. It checks which of those reports
 * HisConnectManager passes on to registered DevCompleteCallBacks, and which reach the device list.
 * The deviceList helper turns the module's array into a map keyed by DID, so lookups don't depend
 * on the order of the list.
 */
package com.cmcc.hmjz.bridge.hisense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.JsSide.RecordingPromise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.ixtero.easylink.localjni.DevCompleteCallBack;
import com.ixtero.easylink.localjni.HisConnectManager;
import com.ixtero.easylink.localjni.JniCallBack;
import com.ixtero.easylink.localjni.ShadowHiConnect;
import com.ixtero.easylink.localjni.WiFiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HisenseIot as JS calls it, over the LAN that ShadowHiConnect plays; then HisConnectManager's
 * rules for what the native library reports.
 */
@RunWith(RobolectricTestRunner.class)
public class HisenseIotTest {

    /**
     * Reads promise.value straight after the call, so this relies on getDeviceList settling the
     * promise before it returns. If a DID appeared twice in the array, the later entry would
     * replace the earlier one.
     */
    private static Map<String, ReadableMap> deviceList(HisenseIotImpl iot) {
        RecordingPromise promise = new RecordingPromise();
        iot.getDeviceList(promise);
        ReadableArray array = (ReadableArray) promise.value;
        Map<String, ReadableMap> byDid = new HashMap<>();
        for (int i = 0; i < array.size(); i++) {
            byDid.put(array.getMap(i).getString("DID"), array.getMap(i));
        }
        return byDid;
    }

    @Test
    public void searchListsTheLanDevicesUntilStopped() {
        ShadowHiConnect.putDevice("DID-1", "BC-1", "192.168.1.20", 7, 1);
        ShadowHiConnect.putDevice("DID-2", "BC-2", "192.168.1.21", 254, 152);
        HisenseIotImpl iot = JsSide.module("HisenseIot");
        iot.startSearch();
        // The search reports devices in the background, so the main looper is idled until both
        // devices are listed.
        JsSide.idleUntil(() -> deviceList(iot).size() == 2);
        ReadableMap gateway = deviceList(iot).get("DID-2");
        assertEquals("BC-2", gateway.getString("Barcode"));
        assertEquals("192.168.1.21", gateway.getString("ip"));
        assertEquals(254, gateway.getInt("HType"));
        // Of the two devices put on the LAN, HisConnectManager reports DID-2 (HType 254) as the
        // gateway.
        assertEquals("DID-2", HisConnectManager.getGateway());

        RecordingPromise needBand = new RecordingPromise();
        iot.getNeedBandDevices(needBand);
        // While a search is running, getNeedBandDevices leaves its promise unsettled.
        assertFalse(needBand.settled);
        iot.stopSearch();
        assertFalse(ShadowHiConnect.isStarted());
    }

    @Test
    public void onlyNewAndLeavingDevicesAreToldAndXinguoStaysHidden() {
        final List<String> told = new ArrayList<>();
        DevCompleteCallBack callBack = new DevCompleteCallBack() {
            @Override
            public void devCb(String DID, boolean onLine) {
                told.add(DID + (onLine ? " on" : " off"));
            }

            @Override
            public void devComCb(String DID, boolean onLine, WiFiInfo wiFi) {
                told.add(DID + " at " + wiFi.ip);
            }
        };
        HisConnectManager.regDevCb(callBack);
        // The second registration of the same callback must not double its calls: the expected
        // list at the end has each event only once.
        HisConnectManager.regDevCb(callBack);
        JniCallBack lan = new JniCallBack();
        String xinguo = "86100C00900400100000070C0001";
        lan.devCb("R1", 0, "B1", "10.0.0.5", 1, 0);
        // A repeat report for R1 from a new address updates the listed ip (checked below) but
        // tells the callbacks nothing more.
        lan.devCb("R1", 0, "B1", "10.0.0.6", 1, 0);
        // This DID gets no callback and no list entry, yet check still knows it under its
        // lower-case form.
        lan.devCb(xinguo, 0, "BX", "10.0.0.7", 1, 0);
        assertTrue(HisConnectManager.check(xinguo.toLowerCase()));
        HisenseIotImpl iot = JsSide.module("HisenseIot");
        assertEquals("10.0.0.6", deviceList(iot).get("R1").getString("ip"));
        assertFalse(deviceList(iot).containsKey(xinguo));

        // Status 2 for a known device gives "R1 off"; the same status for the unknown R9 tells
        // nothing.
        lan.devCb("R1", 2, null, null, 0, 0);
        lan.devCb("R9", 2, null, null, 0, 0);
        assertFalse(HisConnectManager.check("R1"));
        // finish tells the callbacks once more, with ALLOFFLINE as the DID and offline.
        HisConnectManager.finish();
        HisConnectManager.cancelDevCb(callBack);
        // The expected sequence is: the first R1 report gives an online call plus a completion
        // call carrying its first address; then R1 goes off; then finish's ALLOFFLINE.
        assertEquals(Arrays.asList("R1 on", "R1 at 10.0.0.5", "R1 off", HisConnectManager.ALLOFFLINE + " off"), told);
    }
}
