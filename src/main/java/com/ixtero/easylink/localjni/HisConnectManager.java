/*
 * Keeps a process-wide record of devices reported by the native HiConnect layer and passes device
 * and status events on to registered listeners. start launches the native side with a JniCallBack
 * and clears the device list only when that succeeds. update inserts, replaces or removes a
 * WiFiInfo by DID and then tells DevCallBack listeners about devices that came online or went
 * offline. statusCb hands raw status to StatusCallBack listeners. All changes to the three static
 * lists happen while holding the lock on the class object.
 */
package com.ixtero.easylink.localjni;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class HisConnectManager {
    public static final String ALLOFFLINE = "ALLOFFLINE";
    private static final String TAG = "HisConnectManager";
    /**
     * Matched by DID in update, check and the gateway lookups, and filtered through isXinguo in
     * getList.
     */
    private static ArrayList<WiFiInfo> mWiFiList = new ArrayList<>();
    /**
     * Listeners are compared by reference, so registering the same object twice keeps only one
     * entry.
     */
    private static ArrayList<DevCallBack> mDevcbList = new ArrayList<>();
    private static ArrayList<StatusCallBack> mStatusCbList = new ArrayList<>();

    public static int start(String CloudPass) {
        int res = HiConnect.start(CloudPass, new JniCallBack());
        Log.e(TAG, "start: " + res);
        // On a non-zero native result, the old device list is kept and the code is returned
        // unchanged.
        if (res != 0) {
            return res;
        }
        synchronized (HisConnectManager.class) {
            mWiFiList.clear();
        }
        return 0;
    }

    public static int finish() {
        Log.e(TAG, "finish");
        synchronized (HisConnectManager.class) {
            for (DevCallBack devCb : mDevcbList) {
                // ALLOFFLINE is sent in place of a DID, with online false, before the native side
                // is stopped.
                devCb.devCb(ALLOFFLINE, false);
            }
        }
        return HiConnect.finish();
    }

    public static void regDevCb(DevCallBack devcb) {
        if (devcb == null) {
            return;
        }
        synchronized (HisConnectManager.class) {
            for (DevCallBack Cb : mDevcbList) {
                if (Cb == devcb) {
                    return;
                }
            }
            mDevcbList.add(devcb);
        }
    }

    public static void cancelDevCb(DevCallBack devcb) {
        if (devcb == null) {
            return;
        }
        synchronized (HisConnectManager.class) {
            Iterator<DevCallBack> it = mDevcbList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (it.next() == devcb) {
                    // The loop breaks right after the list is changed, so the iterator is never
                    // advanced over the modified list.
                    mDevcbList.remove(devcb);
                    break;
                }
            }
        }
    }

    public static void regStatusCb(StatusCallBack scb) {
        if (scb == null) {
            return;
        }
        synchronized (HisConnectManager.class) {
            for (StatusCallBack Cb : mStatusCbList) {
                if (Cb == scb) {
                    return;
                }
            }
            mStatusCbList.add(scb);
        }
    }

    public static void cancelStatusCb(StatusCallBack scb) {
        if (scb == null) {
            return;
        }
        synchronized (HisConnectManager.class) {
            for (StatusCallBack Cb : mStatusCbList) {
                if (Cb == scb) {
                    // Returning right after the removal keeps the for-each loop from reading the
                    // changed list.
                    mStatusCbList.remove(scb);
                    return;
                }
            }
        }
    }

    public static boolean check(String DID) {
        synchronized (HisConnectManager.class) {
            for (WiFiInfo it : mWiFiList) {
                // This lookup ignores case, while update matches DIDs exactly.
                if (it.DID.equalsIgnoreCase(DID)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static ArrayList<WiFiInfo> getList() {
        ArrayList<WiFiInfo> list = new ArrayList<>();
        synchronized (HisConnectManager.class) {
            for (WiFiInfo it : mWiFiList) {
                // Entries whose DID passes isXinguo are left out of the returned copy but stay in
                // the stored list.
                if (!isXinguo(it.DID)) {
                    list.add(it);
                }
            }
        }
        return list;
    }

    public static String getGateway() {
        synchronized (HisConnectManager.class) {
            for (WiFiInfo it : mWiFiList) {
                // The first entry with HType 254 wins, and the result is null when there is none.
                if (it.HType == 254) {
                    return it.DID;
                }
            }
            return null;
        }
    }

    public static ArrayList<String> getGatewayList() {
        ArrayList<String> Gatewaylist = new ArrayList<>();
        synchronized (HisConnectManager.class) {
            for (WiFiInfo it : mWiFiList) {
                if (it.HType == 254) {
                    Gatewaylist.add(it.DID);
                }
            }
        }
        return Gatewaylist;
    }

    /**
     * state 2 removes the entry with this DID and reports it offline. Any other state removes an
     * existing entry and appends wiFi. Example: with "A" stored, update("A", 5, w) replaces it,
     * state becomes 1 and no listener is called.
     */
    public static void update(String DID, int state, WiFiInfo wiFi) {
        WiFiInfo wi;
        Log.d(TAG, "WifiManager.update act = " + state + "," + DID);
        int notice = 0;
        synchronized (HisConnectManager.class) {
            Iterator<WiFiInfo> it = mWiFiList.iterator();
            while (true) {
                if (it.hasNext()) {
                    wi = it.next();
                    if (wi.DID.equals(DID)) {
                        notice = 1;
                        mWiFiList.remove(wi);
                        if (state != 2) {
                            // For a replacement, wi points to the new info, so the later isXinguo
                            // check reads its DID.
                            wi = wiFi;
                        }
                        Log.e(TAG, "remove:" + DID);
                        break;
                    }
                } else {
                    wi = wiFi;
                    break;
                }
            }
            if (state == 2) {
                if (notice == 0) {
                    // A removal for an unknown DID ends here without any callback.
                    return;
                }
            } else {
                // 1 = known device updated (no callback), 0 = new device online
                if (notice != 0) {
                    state = 1;
                } else {
                    state = 0;
                }
                // The new info is appended at the end, so a replaced device moves to the end of
                // the list.
                mWiFiList.add(wiFi);
            }
        }
        // Devices with this prefix stay stored but never produce callbacks.
        if (isXinguo(wi.DID)) {
            Log.e(TAG, "wifi state xinguo: " + state + "," + wi.DID);
            return;
        }
        Log.e(TAG, "wifi state: " + state + "," + wi.DID + "," + mDevcbList.size());
        synchronized (HisConnectManager.class) {
            for (DevCallBack devcb : mDevcbList) {
                // Only state 0 (online) and state 2 (offline) reach listeners; the rewritten state
                // 1 sends nothing.
                if (state == 0 || state == 2) {
                    boolean online = state == 0;
                    devcb.devCb(wi.DID, online);
                    // The extra callback runs only when the caller supplied a WiFiInfo; for a
                    // removal, this is the argument and not the removed entry.
                    if ((devcb instanceof DevCompleteCallBack) && wiFi != null) {
                        ((DevCompleteCallBack) devcb).devComCb(wi.DID, state == 0, wiFi);
                    }
                }
            }
        }
    }

    public static void statusCb(DevStateRaw dsr) {
        synchronized (HisConnectManager.class) {
            for (StatusCallBack scb : mStatusCbList) {
                // Listeners run while the class lock is held, so a listener that blocks stalls
                // every other method here.
                scb.statusCb(dsr);
            }
        }
    }

    public static void demoDev() {
        synchronized (HisConnectManager.class) {
            // Adds a fixed HType 254 entry with no callback; calling this twice stores a
            // duplicate.
            WiFiInfo wi = new WiFiInfo("86100c00a0050010000000054d101a7b", 254, 152);
            mWiFiList.add(wi);
        }
    }

    private static boolean isXinguo(String DID) {
        // True only for DIDs longer than 24 characters whose first 24 characters match the fixed
        // prefix, ignoring case; a null or empty DID gives false.
        return !TextUtils.isEmpty(DID) && DID.length() > 24 && "86100c00900400100000070c".equalsIgnoreCase(DID.substring(0, 24));
    }
}
