/*
 * React Native module that starts the P2P layer and relays its events and downloads to JavaScript.
 * initP2PV2 starts P2PManager once; if it is already running, it only updates the server list.
 * Numbered callback types become "onP2pEvent" emissions, with JSON fields copied into maps.
 * startP2pDownload creates a P2PDownloader, stores it in mDownLoadMap under its playId, and
 * settles the promise on 100% progress or on error. stopP2pDownLoad finds the downloader by that
 * playId, stops and destroys it, and can delete its output file.
 */
package com.cmcc.hmjz.bridge.ipc;

import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.cmcc.hmjz.AppContext;
import com.cmcc.hmjz.utils.RNEvent;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;
import java.util.Map;

import net.dortatra.sz.p2p.P2PDownloadCallback;
import net.dortatra.sz.p2p.P2PDownloader;
import net.dortatra.sz.p2p.P2PEventCallback;
import net.dortatra.sz.p2p.P2PManager;

public class SNIpcP2PModule extends ReactContextBaseJavaModule implements SNIpcP2pModuleInterface {
    private static final String TAG = "SNP2pModule";
    /**
     * Channel name used for every event this module emits.
     */
    private static final String EVENT_P2P_NAME = "onP2pEvent";
    private static final String EVENT_P2PHOLE_NAME = "onP2pHoleEvent";
    /**
     * Downloads keyed by playId; a later download with the same playId replaces the map entry.
     */
    private Map<Integer,P2PDownloader> mDownLoadMap = new ArrayMap<>();

    public  SNIpcP2PModule(ReactApplicationContext reactContext){
        super(reactContext);
    }

   @Override
   @ReactMethod
    public void initP2P(String svrs, int port, Promise promise) {
            // Same as initP2PV2 with hole punching turned off.
            initP2PV2(svrs, false, port, promise) ;
    }

    @ReactMethod
    public void initP2PV2(String svrs, boolean isUseP2pHole, int port, Promise promise) {
        // The serial is fetched on every call, even when P2P is already running and only the
        // servers change.
        String serial = AppContext.initP2PSERIAL();
        Log.i(TAG, "initP2P: " + serial +" ipv6:"+isUseP2pHole);
        // A running P2P layer is not restarted. Only servers and port are replaced, and the
        // callback from the first start keeps handling events.
        if(P2PManager.getInstance().isStart()){
            P2PManager.getInstance().setSvr(svrs,port);
            promise.resolve(AppContext.SERIAL);
            return;
        }
        // Callback types outside 2 to 5 are dropped without any event.
        P2PManager.getInstance().start(serial, isUseP2pHole, svrs, null, new P2PEventCallback() {
            @Override
            public void onP2pCallBack(int type, String msg) {
                // 2: state change, 3: play, 4: stop play, 5: disconnected from server
                switch (type){
                case 2:
                  postP2pStateChangeEvent(msg);
                  break;
                case 3:
                  postP2pPlayEvent(msg);
                  break;
                case 4:
                  postP2pStopPlayEvent(msg);
                  break;
                case 5:
                  postP2pDisconnectSvrEvent();
                  break;
                default:
                  break;
                }
            }
        });

        // Resolves once start has returned; state changes are reported separately as
        // p2pStateChange events.
        promise.resolve(AppContext.SERIAL);
    }

    private  void postP2pDisconnectSvrEvent(){
         WritableMap event = new WritableNativeMap();
        event.putString("eventName","p2pDisconnectSvr"); 
        RNEvent.emit(EVENT_P2P_NAME,event);
    }

    private  void postP2pStateChangeEvent(String msg){
        // msg must be a JSON object with clientId, address and an integer status, copied into data
        // under the same names.
        JSONObject jsonObject = JSONObject.parseObject(msg);
        WritableMap event = new WritableNativeMap();
        event.putString("eventName","p2pStateChange");
        WritableMap data = new WritableNativeMap();
        data.putString("clientId",jsonObject.getString("clientId"));
        data.putString("address",jsonObject.getString("address"));
        data.putInt("status",jsonObject.getInteger("status"));
        event.putMap("data",data);
        RNEvent.emit(EVENT_P2P_NAME,event);
    }

    private  void postP2pStopPlayEvent(String msg){
        WritableMap event = new WritableNativeMap();
        event.putString("eventName","stopPlay");
        JSONObject jsonObject = JSONObject.parseObject(msg);
        String clientId = jsonObject.getString("clientId");
        // playId is unboxed to int, so the message must contain it.
        int playId = jsonObject.getInteger("playId");
        String phoneId = jsonObject.getString("phoneId");
        String productId = jsonObject.getString("productId");
        WritableMap data = new WritableNativeMap();
        data.putString("clientId",clientId);
        data.putInt("playId",playId);
        data.putString("phoneId",phoneId);
        data.putString("productId",productId);
        event.putMap("data",data);
        RNEvent.emit(EVENT_P2P_NAME,event);
    }
    private  void postP2pPlayEvent(String msg){
        WritableMap event = new WritableNativeMap();
        event.putString("eventName","play");
        JSONObject jsonObject = JSONObject.parseObject(msg);
        String clientId = jsonObject.getString("clientId");
        int playId = jsonObject.getInteger("playId");
        String filePath = jsonObject.getString("filePath");
        // seek is sent as a string, e.g. 1500 becomes "1500", while playId and quality stay
        // numbers.
        long seek = jsonObject.getLong("seek");
        String phoneId = jsonObject.getString("phoneId");
        int quality = jsonObject.getInteger("quality");
        String productId = jsonObject.getString("productId");
        WritableMap data = new WritableNativeMap();
        data.putString("clientId",clientId);
        data.putInt("playId",playId);
        data.putString("filePath",filePath);
        data.putString("seek",seek+"");
        data.putInt("quality",quality);
        data.putString("phoneId",phoneId);
        data.putString("productId",productId);
        event.putMap("data",data);
        RNEvent.emit(EVENT_P2P_NAME,event);
    }
    /**
     * Copies localIp, publicIp and both ports from msg into a netChange event on the same channel.
     */
    private  void postNetChangeEvent(String msg){
        JSONObject jsonObject = JSONObject.parseObject(msg);
        WritableMap event = new WritableNativeMap();
        event.putString("eventName","netChange");
        WritableMap data = new WritableNativeMap();
        data.putString("localIp",jsonObject.getString("localIp"));
        data.putString("publicIp",jsonObject.getString("publicIp"));
        data.putInt("localPort",jsonObject.getInteger("localPort"));
        data.putInt("publicPort",jsonObject.getInteger("publicPort"));
        event.putMap("data",data);
        RNEvent.emit(EVENT_P2P_NAME,event);
    }

    @Override
    public String getName() {
        // Name under which JavaScript reaches this module.
        return "IpcP2PModule";
    }

    @Override
    @ReactMethod
    public void connectP2P(String dst, int type, Promise promise) {
        promise.resolve(0);
    }

    @Override
    @ReactMethod
    public void stopConnectP2P(String dst, Promise promise) {
        promise.resolve(0);
    }

    @Override
    @ReactMethod
    public void setP2pStatus(String dst, int status, String data, Promise promise) {
        promise.resolve(0);
    }

    @Override
    @ReactMethod
    public void removeAllHole(Promise promise) {
        promise.resolve(0);
    }


    @Override
    @ReactMethod
    public void releaseP2p(Promise promise) {
        P2PManager.getInstance().exitP2p();
        // Resolves 0 after exitP2p returns; no result from it is checked.
        promise.resolve(0);
    }

    @Override
    @ReactMethod
    public void setP2pNode(String nodes, int port, Promise promise) {
       // Resolves with whatever setSvr returns; on its running path, initP2PV2 ignores that value.
       promise.resolve(P2PManager.getInstance().setSvr(nodes, port));
    }

    @ReactMethod
    public void startP2pDownload(ReadableMap config, final Promise promise) {
        P2PDownloader p2pDownloader = new P2PDownloader();
        String dst = config.getString("dst");
        String clientId = config.getString("clientId");
        String srcPath = config.getString("srcPath");
        String dstPath = config.getString("dstPath");
        // startPos is read as an int and widened, so offsets beyond the int range cannot be
        // passed.
        long seek = config.getInt("startPos");
        int quality = config.getInt("quality");
        int playId = config.getInt("playId");
        // The "timeout" entry is passed as start's fourth argument, held here as speed.
        int speed = config.getInt("timeout");
        p2pDownloader.create(clientId, dst, srcPath, dstPath, new P2PDownloadCallback() {
            @Override
            public void onProgress(Object o, String dst, String clientId, String dstPath, int progress) {
                // 进度到100时下载完成
                if(progress == 100){
                    WritableMap result = new WritableNativeMap();
                    result.putString("dst",dst);
                    result.putString("dstPath",dstPath);
                    result.putInt("code",200);
                    promise.resolve(result);
                }
            }

            @Override
            public void onError(Object o, String dst, String clientId, String dstPath, int errorCode) {
                WritableMap result = new WritableNativeMap();
                result.putString("dst",dst);
                result.putInt("code",errorCode);
                // Rejects with dst and the downloader's error code. The map entry remains until
                // stopP2pDownLoad is called for its playId.
                promise.reject("error",result);
            }
        });
        // The entry is added before start and only stopP2pDownLoad removes it; completion or error
        // leave it in place.
        mDownLoadMap.put(playId,p2pDownloader);
        Log.i(TAG, "startP2pDownload: put playId = " + playId);
        p2pDownloader.start(seek, quality, playId, speed);

    }

    @ReactMethod
    public void stopP2pDownLoad(int playId,boolean delFile, final Promise promise) {
       // Resolves 0 on success and -1 when playId is unknown or the file could not be deleted. A
       // found downloader with delFile false, or with no file on disk, gives 0.
       P2PDownloader p2pDownloader = mDownLoadMap.get(playId);
       int ret = 0;
       if(p2pDownloader != null){
         mDownLoadMap.remove(playId);
         p2pDownloader.stop();
         p2pDownloader.destroy();
         if(delFile){
             // The output path is read from the downloader after destroy.
             File file = new File(p2pDownloader.getDstPath());
             if(file.exists()){
                  ret = (file.delete() ? 0:-1);
             }
         }
       }else{
           Log.w(TAG, "stopP2pDownLoad: error not find playId = " + playId);
           ret = -1;
       }
       // A null promise is accepted, so Java code can call this without a result.
       if(promise != null){
           promise.resolve(ret);
       }
    }
}
