/*
 * Bridges the YkanIRInterfaceImpl SDK to JS as the module SNRemoteSDK. The constructor starts SDK
 * initialization on a background thread and only logs the outcome. Each fetch method starts its
 * own thread and calls one SDK lookup with a YKanHttpListener. Remote details and device types
 * answer through the Promise, while brand lists and matched remotes go out as array events via
 * UtilsModule.sendArrayEvent. Detail and match results are also stored through YKUtil before JS
 * hears of them.
 */
package com.cmcc.hmjz.bridge.common;

import android.content.Context;
import android.util.Log;

import com.cmcc.hmjz.utils.YKUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.dorlavex.api.YKanHttpListener;
import com.dorlavex.api.YkanIRInterfaceImpl;
import com.dorlavex.api.model.BaseResult;
import com.dorlavex.api.model.Brand;
import com.dorlavex.api.model.BrandResult;
import com.dorlavex.api.model.DeviceType;
import com.dorlavex.api.model.DeviceTypeResult;
import com.dorlavex.api.model.KeyCode;
import com.dorlavex.api.model.MatchRemoteControl;
import com.dorlavex.api.model.MatchRemoteControlResult;
import com.dorlavex.api.model.RemoteControl;
import com.dorlavex.api.model.YKError;

import java.util.HashMap;
import java.util.List;

public class SNYaoKanRemote extends ReactContextBaseJavaModule {

    private static final String TAG = "SNYaoKanRemote";
    /**
     * Read only in the constructor, to reach the application context that the SDK is built with.
     */
    private Context mContext = null;
    /**
     * Single SDK instance shared by every fetch thread. Because init runs on its own thread, the
     * constructor returns before initialization finishes, and no method here waits for it.
     */
    private YkanIRInterfaceImpl ykanInterface = null;
    private static final String BIND_DEVICE_INFO_UPDATE = "bindDeviceInfoUpdate";
    /**
     * Event name under which brand lists reach JS. The brand fetch emits it with the list on
     * success and with an empty array on failure.
     */
    private static final String REMOTE_BRAND_LIST_UPDATE = "remoteBrandListUpdate";
    private static final String REMOTE_TYPE_LIST_UPDATE = "remoteTypeListUpdate";
    /**
     * Event name for matched-remote lists, emitted the same way as the brand event: data on
     * success, an empty array on failure.
     */
    private static final String MATCH_REMOTE_DEVICE_LIST_UPDATE = "matchRemoteDeviceListUpdate";
    private static final String BIND_DEVICE_LIST_UPDATE = "bindDeviceListUpdate";
    private static final String FETCH_REMOTE_SUCCESS = "fetchRemoteSuccess";

    public SNYaoKanRemote(ReactApplicationContext context) {
        super(context);
        this.mContext = context;
        ykanInterface = new YkanIRInterfaceImpl(mContext.getApplicationContext());
        // Initialization runs off the calling thread. Its boolean result is handed to the UI
        // thread only for logging, and a failed init is never reported to JS.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean initSuccess = ykanInterface.init("YOUR_YAOKAN_APP_ID");
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (initSuccess) {
                            Log.i(TAG, "yaokan sdk初始化成功");
                        } else {
                            Log.e(TAG, "yaokan sdk初始化失败");
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public String getName() {
        return "SNRemoteSDK";
    }

    @ReactMethod
    public void fetchRemoteDeivceWithYKCId(final String deviceId, final String remoteDeviceId, final Promise promise) {
        Log.i(TAG, "fetchRemoteDeivceWithYKCId: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each JS call starts a new thread, so overlapping requests run side by side
                // against the shared ykanInterface.
                ykanInterface.getRemoteDetails(deviceId, remoteDeviceId, new YKanHttpListener() {
                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        if (baseResult != null) {
                            // A success result is cast to RemoteControl; any other BaseResult
                            // subtype would throw ClassCastException inside this callback.
                            RemoteControl resultMode = (RemoteControl) baseResult;
                            // Saving happens before the promise resolves, so the stored remote is
                            // in place by the time JS sees success.
                            YKUtil.saveRemoteControl(resultMode);

                            HashMap<String, KeyCode> rcCommand = resultMode.getRcCommand();
                            int zip = resultMode.getZip();
                            WritableArray remoteKeys = YKUtil.parseRemoteControlRcCommand(rcCommand, zip);


                            //通知ＪＳ保存成功了
                            WritableMap params = Arguments.createMap();
                            params.putString("msg", "保存成功");
                            params.putArray("remoteKeys", remoteKeys);
                            promise.resolve(params);
                        }
                    }

                    @Override
                    public void onFail(YKError error) {
                        Log.w(TAG, "fetchRemoteDeivceWithYKCId onFail: error=" + error.toString());
                        //reject为ＪＳ的catch方法做准备
                        promise.reject("-1",error.getError(),new Throwable(error.getError()));
                    }
                });
            }
        }).start();
    }

    @ReactMethod
    public void fetchRemoteDeviceTypeWithYKCId(final String deviceID, final Promise promise) {
        Log.i(TAG, "fetchRemoteDeviceTypeWithYKCId: deviceID =" + deviceID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ykanInterface.getDeviceType(deviceID, new YKanHttpListener() {
                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        Log.i(TAG, "fetchRemoteDeviceTypeWithYKCId onSuccess: ");
                        // Same cast rule as the details call: the success result must be a
                        // DeviceTypeResult.
                        DeviceTypeResult resultMode = (DeviceTypeResult) baseResult;
                        List<DeviceType> deviceTypes = resultMode.getRs();
                        if (deviceTypes != null && !deviceTypes.isEmpty()) {
                            WritableArray wArray = Arguments.createArray();
                            for (DeviceType deviceType : deviceTypes) {
                                WritableMap wMap = Arguments.createMap();
                                wMap.putString("name", deviceType.getName());
                                wMap.putInt("tid", deviceType.getTid());
                                wArray.pushMap(wMap);
                                Log.i(TAG, "fetchRemoteDeviceTypeWithYKCId: name=" + deviceType.getName() + " tid=" + deviceType.getTid());
                            }
                            promise.resolve(wArray);
                        } else {
                            // No types: an empty list.
                            promise.resolve(Arguments.createArray());
                        }
                    }

                    @Override
                    public void onFail(YKError error) {
                        // Failure rejects with code "-1" and a fixed message; the SDK's own error
                        // appears only in this log line.
                        Log.i(TAG, "fetchRemoteDeviceTypeWithYKCId onFail: error=" + error.toString());
                        //回调js变成ERROR
                        promise.reject("-1","获取遥控器类型列表失败",new Throwable());
                    }
                });
            }
        }).start();
    }

    @ReactMethod
    public void fetchRemoteDeviceBrandWithYKCId(final String deviceId, final int typeId, final Promise promise) {
        Log.i(TAG, "fetchRemoteDeviceBrandWithYKCId: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ykanInterface.getBrandsByType(deviceId, typeId, new YKanHttpListener() {
                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        Log.i(TAG, "fetchRemoteDeviceBrandWithYKCId onSuccess: ");
                        BrandResult resultMode = (BrandResult) baseResult;
                        List<Brand> rs = resultMode.getRs();
                        // A null or empty brand list on success emits nothing at all, unlike the
                        // failure path, which emits an empty array.
                        if (rs != null && !rs.isEmpty()) {
                            WritableArray wArray = Arguments.createArray();
                            for (Brand brand : rs) {
                                WritableMap params = Arguments.createMap();
                                params.putString("name", brand.getName());
                                params.putInt("bid", brand.getBid());
                                params.putInt("common", brand.getCommon());
                                wArray.pushMap(params);
                                Log.i(TAG, "fetchRemoteDeviceBrandWithYKCId: name=" + brand.getName() + " bid=" + brand.getBid() + " common=" + brand.getCommon());
                            }
                            UtilsModule.sendArrayEvent(REMOTE_BRAND_LIST_UPDATE, wArray);
                        }
                    }

                    @Override
                    public void onFail(YKError error) {
                        //返回空的数组
                        Log.i(TAG, "fetchRemoteDeviceBrandWithYKCId onFail: error=" + error.toString());
                        UtilsModule.sendArrayEvent(REMOTE_BRAND_LIST_UPDATE, Arguments.createArray());
                    }
                });
            }
        }).start();
    }

    @ReactMethod
    public void fetchMatchRemoteDeviceWithYKCId(final String deviceId, final int typeId, final int brandId, final Promise promise) {
        Log.i(TAG, "fetchMatchRemoteDeviceWithYKCId: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The SDK takes brandId before typeId, which is the reverse of this method's
                // parameter order; keep that order when editing.
                ykanInterface.getRemoteMatched(deviceId, brandId, typeId, new YKanHttpListener() {
                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        Log.i(TAG, "fetchMatchRemoteDeviceWithYKCId onSuccess: ");
                        MatchRemoteControlResult resultMode = (MatchRemoteControlResult) baseResult;
                        List<MatchRemoteControl> rcs = resultMode.getRs();
                        // When the match list is null or empty, nothing is saved and nothing is
                        // emitted.
                        if (rcs != null && !rcs.isEmpty()) {
                            // Storing comes before emitting, so the saved matches are in place
                            // when JS receives the list.
                            YKUtil.saveRemoteControlWithBranchId(rcs, brandId);
                            WritableArray wArray = YKUtil.parseMatchRemoteControl(rcs);
                            UtilsModule.sendArrayEvent(MATCH_REMOTE_DEVICE_LIST_UPDATE, wArray);
                        }
                    }

                    @Override
                    public void onFail(YKError error) {
                        Log.i(TAG, "fetchMatchRemoteDeviceWithYKCId onFail: error=" + error.toString());

                        UtilsModule.sendArrayEvent(MATCH_REMOTE_DEVICE_LIST_UPDATE, Arguments.createArray());
                    }
                });
            }
        }).start();
    }

    @ReactMethod
    public void generatRemoteFeedback() {
        //不提供了
    }
}
