/*
 * Serves as the single entry point of the SDK. init or initWithUrl stores the application context
 * and sets up server addresses; getApi, getMqttControl and setCommonHeaders then hand out or
 * configure the shared API, MQTT and HTTP singletons. init takes its addresses from a config URL
 * and registers wifi and screen broadcast receivers. initWithUrl only sets the two given addresses
 * and registers no receivers. destroy unregisters whichever receivers are currently held.
 * getContext throws until one of the init methods has run.
 */
package net.dortatra.app.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.Map;

import net.dortatra.app.sdk.api.SWApi;
import net.dortatra.app.sdk.api.SWApiImpl;
import net.dortatra.app.sdk.bean.SWUrl;
import net.dortatra.app.sdk.mqtt.MQTTController;
import net.dortatra.app.sdk.net.SWHttpRequest;
import net.dortatra.app.sdk.receiver.ScreenBroadcastReceiver;
import net.dortatra.app.sdk.receiver.WifiBroadcastReceiver;
import net.dortatra.app.sdk.utils.Logger;

public class SWIotSDK {

    /**
     * Created eagerly when the class loads; together with the private constructor, this keeps it
     * the only instance.
     */
    private static SWIotSDK instance = new SWIotSDK();
    private Context context;

    public static SWIotSDK getInstance() {
        return instance;
    }

    private SWIotSDK() {
    }

    public Context getContext() {
        // Callers that need a context fail fast with a RuntimeException if neither init nor
        // initWithUrl has stored one yet.
        if (context == null) {
            throw new RuntimeException("IotSDK is not init");
        }
        return context;
    }

    /**
     * 初始化，使用paas获取api地址和emqx地址
     *
     * @param context
     */
    public void init(Context context, String paasUrl) {
        Logger.d("IotSDK init");
        // Keeps the application context, not the passed one, so the receivers registered below are
        // tied to the application's lifetime rather than to an Activity's.
        this.context = context.getApplicationContext();
        SWApiImpl.getInstance().getRequest().initWithConfigUrl(paasUrl);
        // Registers receivers on every call, and each call overwrites the two receiver fields, so
        // after two init calls destroy unregisters only the second pair.
        addListener();
    }

    /**
     * 初始化，使用手动输入地址
     *
     * @param context
     * @param apiUrl  Api地址
     * @param emqxUrl  mqtt地址
     */
    public void initWithUrl(Context context,String apiUrl, String emqxUrl) {
        Logger.d("IotSDK initWithUrl");
        this.context = context.getApplicationContext();
        // Wraps both addresses in an SWUrl and hands it to SWHttpRequest statically, without the
        // config-URL lookup that init performs through the request API.
        SWUrl swUrl = new SWUrl();
        SWUrl.UrlEntity urlEntity = new SWUrl.UrlEntity();
        urlEntity.setApi(apiUrl);
        urlEntity.setEmqx(emqxUrl);
        swUrl.setUrl(urlEntity);
        SWHttpRequest.setSwUrl(swUrl);
    }

    public void destroy() {
        removeListener();
    }

    private BroadcastReceiver wifiBroadcastReceiver;
    private BroadcastReceiver screenBroadcastReceiver;

    private void addListener() {

        // Listens for network state, wifi state, supplicant state and connectivity changes with
        // one receiver.
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        wifiBroadcastReceiver = new WifiBroadcastReceiver();
        context.registerReceiver(wifiBroadcastReceiver, wifiFilter);

        screenBroadcastReceiver = new ScreenBroadcastReceiver();
        // A second receiver gets screen on, screen off and user present events.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenBroadcastReceiver, screenFilter);
    }

    private void removeListener() {
        // The null checks make destroy do nothing for receivers that were never registered, for
        // example after initWithUrl. Clearing the fields makes a repeated destroy call skip
        // unregistering.
        if (wifiBroadcastReceiver != null) {
            context.unregisterReceiver(wifiBroadcastReceiver);
            wifiBroadcastReceiver = null;
        }

        if (screenBroadcastReceiver != null) {
            context.unregisterReceiver(screenBroadcastReceiver);
            screenBroadcastReceiver = null;
        }
    }

    /**
     * 设置是否打印日志
     *
     * @param isPrintLog
     */
    public void setPrintLog(boolean isPrintLog) {
        // One flag drives both the network log switch and the general log switch.
        Logger.setPrintNetLog(isPrintLog);
        Logger.setPrintLog(isPrintLog);
    }

    public SWApi getApi() {
        return SWApiImpl.getInstance();
    }

    public MQTTController getMqttControl() {
        return MQTTController.getInstance();
    }

    public void setCommonHeaders(Map<String, String> headers) {
        SWHttpRequest.setCommonHeaders(headers);
    }

}
