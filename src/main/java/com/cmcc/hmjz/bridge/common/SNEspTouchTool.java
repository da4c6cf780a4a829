/*
 * Bridges ESPTouch Wi-Fi provisioning to React Native. findDeviceWithSSID turns the SSID, BSSID
 * and password into byte arrays and starts one EsptouchAsyncTask. The task builds an EsptouchTask
 * off the main thread and waits for one device to answer. It then settles the caller's promise
 * with that device's BSSID and IP, or rejects it. mTask holds the only live task, so a new request
 * or cancelTask stops the previous one before anything else runs.
 */
package com.cmcc.hmjz.bridge.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.EspNetUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.lang.ref.WeakReference;
import java.util.List;

public class SNEspTouchTool extends ReactContextBaseJavaModule {

    private static final String TAG = "SNEspTouchTool";
    private Context mContext = null;
    /**
     * The task most recently started by findDeviceWithSSID; cancelTask clears it, but a finished
     * task stays referenced until the next call replaces it.
     */
    private EsptouchAsyncTask mTask = null;


    public SNEspTouchTool(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @ReactMethod
    public void findDeviceWithSSID(String ssid, String pass, String bssid, Promise promise) {
        // The literal "invalid" means the caller has no BSSID; it is replaced by the BSSID of the
        // network the phone is on now. That value can still be null or "invalid", which then leads
        // to the rejection branch below.
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.getConnectionInfo() != null && "invalid".equals(bssid)) {
            bssid = wifi.getConnectionInfo().getBSSID();
        }
        Log.i(TAG, "findDeviceWithSSID: ssid=" + ssid + " bssid=" + bssid);
        // A new request cancels any running task first; that task's promise is then rejected in
        // onCancelled.
        if (mTask != null) {
            mTask.cancelEsptouch();
        }
        // With no usable BSSID nothing is started and the promise is rejected.
        if (!TextUtils.isEmpty(bssid) && !"invalid".equals(bssid)) {
            byte[] apSsid = ByteUtil.getBytesByString(ssid);
            byte[] apBssid = EspNetUtil.parseBssid2bytes(bssid);
            byte[] apPassword = ByteUtil.getBytesByString(pass);
            // Encodes the wanted device count as the text "1"; doInBackground parses it back to 1,
            // so the search ends after the first device answers.
            byte[] deviceCount = String.valueOf(1).getBytes();
            mTask = new EsptouchAsyncTask(mContext, promise);
            mTask.execute(apSsid, apBssid, apPassword, deviceCount);
        } else {
            Log.e(TAG, "findDeviceWithSSID: BSSID = " + bssid);
            promise.reject("-1", "配网失败", new Throwable());
        }
    }

    @ReactMethod
    public void cancelTask() {
        Log.i(TAG, "cancelTask: ");
        if (mTask != null) {
            mTask.cancelEsptouch();
            mTask = null;
        }
    }

    /**
     * Holds the context weakly so a pending task does not keep it alive; the promise is settled at
     * most once, in onPostExecute, or in onCancelled once the task is cancelled.
     */
    private static class EsptouchAsyncTask extends AsyncTask<byte[], Void, List<IEsptouchResult>> {

        private WeakReference<Context> mContext;
        private Promise mPromise;

        private final Object mLock = new Object();

        private IEsptouchTask mEsptouchTask;

        EsptouchAsyncTask(Context context, Promise promise) {
            mContext = new WeakReference<>(context);
            mPromise = promise;
        }

        /**
         * cancel(true) makes AsyncTask call onCancelled instead of onPostExecute. interrupt() also
         * asks an EsptouchTask that is already running to stop; if doInBackground has not built it
         * yet, only the cancel applies.
         */
        void cancelEsptouch() {
            cancel(true);
            if (mEsptouchTask != null) {
                mEsptouchTask.interrupt();
            }
        }


        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            int taskResultCount;
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];
                // An empty count array maps to -1 and is passed on as the result count; the bytes
                // of "1" parse to 1.
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer
                        .parseInt(new String(deviceCountData));
                Context context = mContext.get().getApplicationContext();

                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                mEsptouchTask.setPackageBroadcast(false);
            } // synchronized
            // Runs outside the lock and blocks this worker thread until the library returns its
            // results.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            super.onPostExecute(result);
            if (result == null) {
                mPromise.reject("-1", "配网失败", new Throwable());
                return;
            }
            // Only the first result is examined, which matches the single device requested in
            // findDeviceWithSSID.
            IEsptouchResult firstResult = result.get(0);
            Log.i(TAG, "onPostExecute: iscancel=" + firstResult.isCancelled() + " issucc=" + firstResult.isSuc()
                    + " bssid=" + firstResult.getBssid() + "  ip = " + ((firstResult.getInetAddress() != null) ? firstResult.getInetAddress().getHostAddress() : ""));

            if (!firstResult.isCancelled()) {
                if (firstResult.isSuc()) {
                    WritableMap map = Arguments.createMap();
                    map.putString("bssid", firstResult.getBssid());
                    // The "bssid" and "ip" keys are the fields the JS side receives on success.
                    map.putString("ip", firstResult.getInetAddress().getHostAddress());
                    mPromise.resolve(map);
                } else {
                    mPromise.reject("-1", "配网失败", new Throwable());
                }
            } else {
                mPromise.reject("-1", "配网失败", new Throwable());
            }
        }

        @Override
        protected void onCancelled() {
            mPromise.reject("-1", "配网失败", new Throwable());
        }
    }

    @Override
    public String getName() {
        return TAG;
    }
}
