/*
 * Exposes a remote-control infrared SDK to React Native JavaScript under the module name "KkSdk".
 * It covers catalog lookups (device types, brands, operators, area ids, remote ids, channel
 * lineups), infrared code downloads, single-key remote matching, and a stateful air-conditioner
 * controller. Nearly every method hands its arguments to a KookongSDK or manager call and converts
 * the result into WritableMap or WritableArray values, then resolves or rejects the given Promise
 * from the callback. The air-conditioner methods share static state: mKKACManager holds the
 * current state and mAcIrData the last downloaded code set, so initAcIRSDK or initNoSateAcIRSDK
 * must succeed before the query and change methods give meaningful results. Mode values cross the
 * bridge offset by 1501, while the manager works with indices 0 to 4.
 */
package com.cmcc.hmjz.bridge.common;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.cmcc.hmjz.utils.DateUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.hzy.tvmao.KKACManagerV2;
import com.hzy.tvmao.KKSingleMatchManager;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.interf.ISingleMatchResult;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.hzy.tvmao.utils.DataStoreUtil;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;
import com.kookong.app.data.RcTestRemoteKeyV3;
import com.kookong.app.data.RemoteList;
import com.kookong.app.data.SpList;
import com.kookong.app.data.StbList;
import com.kookong.sdk.bean.Channel;
import com.kookong.sdk.bean.ManualMatchLineupData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, so every instance of this module drives the same match
 * managers, device map, air-conditioner manager and loaded code set. Most air-conditioner methods
 * end by resolving getAcSetting(), so JavaScript receives the full current state after each
 * change.
 */
public class KKModule extends ReactContextBaseJavaModule {
    private final static String TAG = "KKModule";

    /**
     * Each key-matching bridge method (getMatchKey, keyIsWorking, groupKeyNotWork) picks one of
     * these two objects from its zip argument. Because they are static, a second module instance
     * reuses the same two manager objects.
     */
    private static KKSingleMatchManager mZipSingleMatch;//压缩方式进行单件匹配
    private static KKSingleMatchManager mUnZipSingleMatch;//非压缩方式进行单件匹配

    /**
     * Maps the device type id used by the SDK calls to a display name. The id 5 entry matches the
     * device type these methods pass when they download air-conditioner codes.
     */
    private static Map<Integer, String> mDevicesMap;

    public KKModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The null checks in initDeviceData make this call idempotent, so a recreated module keeps
        // the managers and map that already exist.
        initDeviceData();
    }

    /**
     * Creates each static only when it is still null. A later constructor call therefore leaves
     * the first instances in place.
     */
    static private void initDeviceData() {
        if (mZipSingleMatch == null) {
            mZipSingleMatch = new KKSingleMatchManager(true);
        }
        if (mUnZipSingleMatch == null) {
            mUnZipSingleMatch = new KKSingleMatchManager();
        }
        if (mDevicesMap == null) {
            // ArrayMap keeps its keys sorted by hash code, and an Integer's hash is its own value.
            // getDeviceTypes therefore lists the twelve entries with tid 1 to 12 in ascending
            // order.
            mDevicesMap = new ArrayMap<>();
            mDevicesMap.put(1, "机顶盒");
            mDevicesMap.put(2, "电视");
            mDevicesMap.put(3, "网络盒子");
            mDevicesMap.put(4, "DVD");
            mDevicesMap.put(5, "空调");
            mDevicesMap.put(6, "投影仪");
            mDevicesMap.put(7, "功放");
            mDevicesMap.put(8, "风扇");
            mDevicesMap.put(9, "单反");
            mDevicesMap.put(10, "灯泡");
            mDevicesMap.put(11, "空气净化器");
            mDevicesMap.put(12, "热水器");
        }
    }


    //获取设备类型
    @ReactMethod
    public void getDeviceTypes(Promise promise) {
        WritableArray data = new WritableNativeArray();
        // Each entry becomes {tid, name}. No network call is made, so this resolves immediately
        // and never rejects.
        for (int key : mDevicesMap.keySet()) {
            WritableMap map = new WritableNativeMap();
            String value = mDevicesMap.get(key);
            map.putInt("tid", key);
            map.putString("name", value);
            data.pushMap(map);
        }
        promise.resolve(data);
    }


    @ReactMethod
    public void getBrandListFromNet(final int deviceType, final Promise promise) {
        // Each brand becomes {name, common, bid}, with bid taken from brandId and name from the
        // brand's cname.
        KookongSDK.getBrandListFromNet(deviceType, new IRequestResult<BrandList>() {
            @Override
            public void onSuccess(String s, BrandList brandlist) {
                if (brandlist != null && brandlist.brandList != null) {
                    WritableArray data = new WritableNativeArray();
                    for (int i = 0; i < brandlist.brandList.size(); i++) {
                        BrandList.Brand brand = brandlist.brandList.get(i);
                        WritableMap map = new WritableNativeMap();
                        map.putString("name", brand.cname);
                        // common is written as the constant 0 for every brand, whatever the SDK
                        // returned.
                        map.putInt("common", 0);
                        map.putInt("bid", brand.brandId);
                        data.pushMap(map);
                    }
                    Log.i(TAG, "onSuccess: 获取设备品牌列表数量为 = " + data.size());
                    promise.resolve(data);
                } else {
                    // A success callback whose payload or inner list is null is still turned into
                    // a rejection, so JavaScript only receives an array when one could be built.
                    promise.reject("获取设备品牌列表失败 brandlist == null");
                    Log.w(TAG, "获取设备品牌列表失败 brandlist == null");
                }
            }

            @Override
            public void onFail(Integer code, String s) {
                Log.w(TAG, "获取设备品牌列表失败 code = " + code + " s= " + s);
                // The code and message are concatenated with no separator. For example, code -1
                // and message "timeout" reject as "-1timeout".
                promise.reject(code + s);
            }
        });
    }


    @ReactMethod
    public void getAreaId(String province, String city, String district, final Promise promise) {
        // Resolves with the bare Integer area id rather than a map. On failure it rejects with
        // only the SDK message.
        KookongSDK.getAreaId(province, city, district, new IRequestResult<Integer>() {
            @Override
            public void onSuccess(String code, Integer areaId) {
                Log.i(TAG, "getAreaId onSuccess: " + code);
                promise.resolve(areaId);
            }

            @Override
            public void onFail(Integer code, String msg) {
                Log.w(TAG, "getAreaId fail code = " + code + "  msg = " + msg);
                promise.reject(msg);
            }
        });
    }

    @ReactMethod
    public void getOperaters(final int deviceType, final Promise promise) {
        KookongSDK.getOperaters(deviceType, new IRequestResult<SpList>() {
            @Override
            public void onSuccess(String s, SpList spList) {
                // Each operator becomes {spid, name, type}. A null list or payload rejects with a
                // fixed message.
                if (spList != null && spList.spList != null) {
                    WritableArray data = new WritableNativeArray();
                    for (int i = 0; i < spList.spList.size(); i++) {
                        WritableMap map = new WritableNativeMap();
                        SpList.Sp sp = spList.spList.get(i);
                        map.putInt("spid", sp.spId);
                        map.putString("name", sp.spName);
                        map.putInt("type", sp.type);
                        data.pushMap(map);
                    }
                    promise.resolve(data);
                } else {
                    promise.reject("获取机顶盒运营商列表 splist = null");
                    Log.w(TAG, "获取机顶盒运营商列表 splist = null");
                }

            }

            @Override
            public void onFail(Integer code, String msg) {
                Log.w(TAG, "获取机顶盒运营商列表失败 code = " + code + " msg = " + msg);
                promise.reject(msg);
            }
        });
    }

    @ReactMethod
    public void getIPTV(final int operatorId, final Promise promise) {
        KookongSDK.getIPTV(operatorId, new IRequestResult<StbList>() {
            @Override
            public void onSuccess(String msg, StbList stbList) {
                // Each set-top-box brand becomes {bid, name} and, when the SDK supplies any, a
                // nested remotes array of {rid, name}.
                if (stbList != null && stbList.stbList != null) {
                    WritableArray data = new WritableNativeArray();
                    for (int i = 0; i < stbList.stbList.size(); i++) {
                        WritableMap map = new WritableNativeMap();
                        StbList.Stb stb = stbList.stbList.get(i);
                        map.putInt("bid", stb.bid);
                        map.putString("name", stb.bname);

                        List<StbList.Remote> remotes = stb.remotes;
                        // When remotes is null the key is left out entirely rather than set to an
                        // empty array, so JavaScript must handle its absence.
                        if (remotes != null) {
                            WritableArray remoteList = new WritableNativeArray();
                            for (StbList.Remote remote : remotes) {
                                WritableMap remoteMap = new WritableNativeMap();
                                remoteMap.putInt("rid", remote.rid);
                                remoteMap.putString("name", remote.rname);
                                remoteList.pushMap(remoteMap);
                            }
                            map.putArray("remotes", remoteList);
                        }

                        data.pushMap(map);
                    }
                    promise.resolve(data);
                } else {
                    Log.w(TAG, "获取该运营商下的品牌列表失败 stblist = null");
                    // In this branch the rejection carries the message the SDK passed to
                    // onSuccess, not the logged text.
                    promise.reject(msg);

                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                Log.w(TAG, "获取该运营商下的品牌列表失败 code = " + code + " msg = " + msg);
                promise.reject(msg);
            }
        });
    }

    @ReactMethod
    public void getAllRemoteIds(int deviceTypeId, int brandId, int spId, int areaId, final Promise promise) {
        Log.i(TAG, "getAllRemoteIds: deviceTypeId = " + deviceTypeId + " brandid = " + brandId + " spId = " + spId + "  areaId = " + areaId);

        KookongSDK.getAllRemoteIds(deviceTypeId, brandId, spId, areaId, new IRequestResult<RemoteList>() {
            @Override
            public void onSuccess(String msg, RemoteList remoteList) {
                // Resolves both forms of the same ids. For rids [11, 22], allRemote is "11,22" and
                // ids is [11, 22]. JavaScript can pass that string straight to a string-based call
                // such as getMatchKey.
                if (remoteList != null && remoteList.rids != null) {
                    WritableMap map = new WritableNativeMap();
                    WritableArray rids = new WritableNativeArray();
                    for (int rid : remoteList.rids) {
                        rids.pushInt(rid);
                    }
                    map.putString("allRemote", listToStr(remoteList.rids));
                    map.putArray("ids", rids);
                    promise.resolve(map);
                } else {
                    Log.w(TAG, "获取设备全部的RemoteId失败 list = null");
                    promise.reject(msg);
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                Log.w(TAG, "获取设备全部的RemoteId失败 code = " + code + " msg = " + msg);
                promise.reject(msg);
            }
        });
    }

    /**
     * Joins ids with commas and no trailing separator. For [101, 202, 303] it returns
     * "101,202,303"; an empty list gives an empty string.
     */
    private String listToStr(List<Integer> rids) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rids.size(); i++) {
            sb.append(rids.get(i));
            if (i < rids.size() - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    @ReactMethod
    public void getMatchKey(boolean zip, int key, String ids, boolean pHead, Promise promise) {
        // The zip flag only selects which static manager receives the call. The Promise is settled
        // later by MyISingleMatchResult.
        KKSingleMatchManager manager = zip ? mZipSingleMatch : mUnZipSingleMatch;
        manager.getMatchKey(key, ids, pHead, new MyISingleMatchResult(promise));
    }

    @ReactMethod
    public void keyIsWorking(boolean zip, ReadableMap readableMap, Promise promise) {
        // Parsing runs inside the try, so a map missing one of the keys parseMapToKeyV3 reads
        // rejects with "fail" instead of reaching the manager.
        try {
            KKSingleMatchManager manager = zip ? mZipSingleMatch : mUnZipSingleMatch;
            RcTestRemoteKeyV3 remoteKeyV3 = parseMapToKeyV3(readableMap);
            manager.keyIsWorking(remoteKeyV3, new MyISingleMatchResult(promise));
        } catch (Exception e) {
            promise.reject("fail", e);
            e.printStackTrace();
        }
    }


    /**
     * Wraps one Promise and turns each SDK outcome into a resolved map with an integer result
     * field. Values: 1 means matched (with rid), 0 means a next group of keys (with keys), -1
     * means no match, and -2 means error. None of its callbacks rejects, so JavaScript must branch
     * on result rather than on catch.
     */
    private static class MyISingleMatchResult implements ISingleMatchResult {

        private Promise mPromise;

        public MyISingleMatchResult(Promise mPromise) {
            this.mPromise = mPromise;
        }

        @Override
        public void onMatchedIR(String ir) {
            WritableMap map = new WritableNativeMap();
            map.putInt("result", 1);
            map.putString("rid", ir);
            mPromise.resolve(map);
        }

        @Override
        public void onNextGroupKey(List<RcTestRemoteKeyV3> list) {
            WritableMap map = new WritableNativeMap();
            map.putInt("result", 0);
            // A null key list is reported as -1, the same code as onNotMatchIR, so JavaScript
            // cannot tell the two apart.
            if (list != null) {
                map.putInt("result", 0);
                WritableArray data = new WritableNativeArray();

                for (RcTestRemoteKeyV3 item : list) {
                    WritableMap keyMap = new WritableNativeMap();
                    // The field names written here are the ones parseMapToKeyV3 reads back. A key
                    // object from this array can therefore be sent unchanged to keyIsWorking or
                    // groupKeyNotWork.
                    keyMap.putString("rids", item.remoteIds);
                    keyMap.putInt("fre", item.frequency);
                    keyMap.putInt("fid", item.functionId);
                    keyMap.putString("fname", item.functionName);
                    keyMap.putString("name", item.displayName);
                    keyMap.putString("src", item.pulseData);
                    data.pushMap(keyMap);
                }
                map.putArray("keys", data);
            } else {
                map.putInt("result", -1);
            }
            mPromise.resolve(map);
        }

        @Override
        public void onNotMatchIR() {
            WritableMap map = new WritableNativeMap();
            // No data accompanies this outcome; only result -1 is sent.
            map.putInt("result", -1);
            mPromise.resolve(map);
        }

        @Override
        public void onError() {
            WritableMap map = new WritableNativeMap();
            // An SDK error resolves rather than rejects, with result -2.
            map.putInt("result", -2);
            mPromise.resolve(map);
        }
    }


    @ReactMethod
    public void groupKeyNotWork(boolean zip, ReadableArray readableArray, final Promise promise) {
        KKSingleMatchManager manager = zip ? mZipSingleMatch : mUnZipSingleMatch;

        // Each element of the array must carry all six keys that parseMapToKeyV3 reads. The list
        // keeps the JavaScript order before it is handed to the manager.
        List<RcTestRemoteKeyV3> keyList = new ArrayList<>();
        for (int i = 0; i < readableArray.size(); i++) {
            keyList.add(parseMapToKeyV3(readableArray.getMap(i)));
        }
        manager.groupKeyNotWork(keyList, new MyISingleMatchResult(promise));
    }


    /**
     * The reverse of the key mapping in onNextGroupKey: rids, fre, fid, fname, name and src fill
     * remoteIds, frequency, functionId, functionName, displayName and pulseData.
     */
    private RcTestRemoteKeyV3 parseMapToKeyV3(ReadableMap readableMap) {
        RcTestRemoteKeyV3 keyV3 = new RcTestRemoteKeyV3();
        keyV3.remoteIds = readableMap.getString("rids");
        keyV3.frequency = readableMap.getInt("fre");
        keyV3.functionId = readableMap.getInt("fid");
        keyV3.functionName = readableMap.getString("fname");
        keyV3.displayName = readableMap.getString("name");
        keyV3.pulseData = readableMap.getString("src");
        return keyV3;
    }

    @ReactMethod
    public void getAcTestKeyById(String rid, final Promise promise) {
        // TextUtils.isEmpty covers both null and "", so either rejects before any network request
        // is made.
        if (TextUtils.isEmpty(rid)) {
            Log.w(TAG, "getAcTestKeyById: rid == null return");
            promise.reject("空调rid为null");
            return;
        }
        // Requests test codes for device type 5. Only the first IrData of the result is used, and
        // an empty list rejects.
        KookongSDK.getTestNoStateIRDataById(rid, 5, false, new IRequestResult<IrDataList>() {
            @Override
            public void onSuccess(String s, IrDataList irDataList) {
                if (irDataList != null && irDataList.getIrDataList() != null && irDataList.getIrDataList().size() > 0) {
                    WritableMap data = new WritableNativeMap();

                    IrData irData = irDataList.getIrDataList().get(0);

                    data.putInt("fre", irData.fre);
                    // Only type 2 data carries the mode table read below. Any other type rejects
                    // here, unlike getAcIrDataById, which resolves without mode arrays.
                    if (irData.type == 2) {
                        HashMap<Integer, String> exts = irData.exts;
                        try {
                            // exts key 0 holds JSON array text with one object per mode, and
                            // indices 0 to 4 are read as mode0 to mode4. If parsing fails or fewer
                            // than five objects exist, the JSONException is caught. The modes
                            // added before that point stay in the map, and the promise still
                            // resolves.
                            JSONArray modes = new JSONArray(exts.get(0));
                            acMode(data, modes.getJSONObject(0), "mode0");
                            acMode(data, modes.getJSONObject(1), "mode1");
                            acMode(data, modes.getJSONObject(2), "mode2");
                            acMode(data, modes.getJSONObject(3), "mode3");
                            acMode(data, modes.getJSONObject(4), "mode4");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.w(TAG, "getTestNoStateIRDataById: get no state ac type = 1");
                        promise.reject("获取测试码失败");
                        return;
                    }

                    ArrayList<IrData.IrKey> keys = irData.keys;
                    if (keys != null) {
                        WritableArray array = new WritableNativeArray();
                        // Only the first key whose fkey starts with "M" is kept; later ones are
                        // skipped. For fkeys A, M1, M2, B the array holds A, M1, B.
                        boolean isM1 = false;
                        for (int i = 0; i < keys.size(); i++) {
                            IrData.IrKey key = keys.get(i);
                            if (key.fkey.startsWith("M")) {
                                if (isM1) {
                                    continue;
                                } else {
                                    isM1 = true;
                                }
                            }
                            // Every entry repeats the frequency of the whole code set, so
                            // JavaScript can send each pulse on its own.
                            WritableMap start = new WritableNativeMap();
                            start.putInt("fre", irData.fre);
                            start.putString("name", key.fkey);
                            start.putString("pulse", key.pulse);
                            array.pushMap(start);
                        }
                        data.putArray("keys", array);
                    }

                    promise.resolve(data);

                } else {
                    Log.w(TAG, "下载空调测试红外码失败 irdatalist = null");
                    promise.reject("下载空调测试红外码失败  irdatalist = null");
                }
            }

            @Override
            public void onFail(Integer i, String s) {
                // Codes -3 and -2 replace the SDK text with fixed messages. Any other code passes
                // the SDK message through unchanged.
                if (i == -3) {
                    s = "下载的遥控器超过了套数限制";
                } else if (i == -2) {
                    s = "设备总数超过了授权的额度";
                }
                Log.w(TAG, "onFail: errorcode = " + i + " msg = " + s);
                promise.reject(s);
            }
        });
    }

    /**
     * Adds speed_<name> and temperature_<name> arrays from comma lists, or nothing when both
     * strings are empty. For speed "0,1,2" and temperature "16,17", the result is speed_mode0
     * ["0","1","2"] and temperature_mode0 ["16","17"]. If only one string is empty, its split
     * still yields one empty-string element.
     */
    private void acMode(WritableMap map, JSONObject mode, String name) throws JSONException {
        String speed = mode.optString("speed");
        String temperature = mode.optString("temperature");
        if (TextUtils.isEmpty(speed) && TextUtils.isEmpty(temperature)) {
            //说明不具备此模式
            Log.w(TAG, "不具备" + name);
        } else {
            String[] speeds = speed.split(",");
            WritableArray speedArray = new WritableNativeArray();
            for (int i = 0; i < speeds.length; i++) {
                speedArray.pushString(speeds[i]);
            }
            String[] temperatures = temperature.split(",");
            WritableArray temperatureArray = new WritableNativeArray();
            for (int i = 0; i < temperatures.length; i++) {
                temperatureArray.pushString(temperatures[i]);
            }

            map.putArray("speed_" + name, speedArray);
            map.putArray("temperature_" + name, temperatureArray);
        }
    }

    @ReactMethod
    public void getAcIrDataById(String rid, final Promise promise) {
        // Decodes the same mode table as getAcTestKeyById but does not check rid first. A code set
        // that is not type 2 still resolves, with only fre and the key list.
        KookongSDK.getNoStateIRDataById(rid, 5, new IRequestResult<IrDataList>() {
            @Override
            public void onSuccess(String s, IrDataList irDataList) {
                if (irDataList != null && irDataList.getIrDataList() != null && irDataList.getIrDataList().size() > 0) {
                    WritableMap data = new WritableNativeMap();

                    IrData irData = irDataList.getIrDataList().get(0);

                    data.putInt("fre", irData.fre);
                    if (irData.type == 2) {
                        HashMap<Integer, String> exts = irData.exts;
                        try {
                            JSONArray modes = new JSONArray(exts.get(0));
                            acMode(data, modes.getJSONObject(0), "mode0");
                            acMode(data, modes.getJSONObject(1), "mode1");
                            acMode(data, modes.getJSONObject(2), "mode2");
                            acMode(data, modes.getJSONObject(3), "mode3");
                            acMode(data, modes.getJSONObject(4), "mode4");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    ArrayList<IrData.IrKey> keys = irData.keys;
                    if (keys != null) {
                        // Each key uses the same layout as getIRDataById: key, name, the constant
                        // fields encode, version, zip and zero, one set to the frequency,
                        // shortValue from dcode and src from pulse.
                        WritableArray array = new WritableNativeArray();
                        for (int i = 0; i < keys.size(); i++) {
                            IrData.IrKey key = keys.get(i);
                            WritableMap start = new WritableNativeMap();
                            start.putString("key", key.fkey);
                            start.putString("name", key.fname);
                            start.putInt("encode", 0);
                            start.putInt("version", 1);
                            start.putInt("zip", 1);
                            start.putString("zero", "");
                            start.putInt("one", irData.fre);
                            start.putString("shortValue", key.dcode);
                            start.putString("src", key.pulse);
                            array.pushMap(start);
                        }
                        data.putArray("datas", array);
                    }
                    // The result carries fre, any speed_/temperature_ mode arrays, and datas when
                    // the key list is not null.
                    promise.resolve(data);
                } else {
                    Log.w(TAG, "下载空调测试红外码失败 irdatalist = null");
                    promise.reject("下载空调测试红外码失败  irdatalist = null");
                }
            }

            @Override
            public void onFail(Integer i, String s) {
                if (i == -3) {
                    s = "下载的遥控器超过了套数限制";
                } else if (i == -2) {
                    s = "设备总数超过了授权的额度";
                }
                promise.reject(s);
            }
        });
    }

    @ReactMethod
    public void getIRDataById(String rids, int deviceType, final Promise promise) {
        Log.i(TAG, "getIRDataById remoteIds " + rids + " deviceType = " + deviceType);

        // Resolves {msg, datas}. datas holds one entry per returned IrData, each with rid, fre,
        // type and a remotekeys array.
        KookongSDK.getIRDataById(rids, deviceType, new IRequestResult<IrDataList>() {
            @Override
            public void onSuccess(String msg, IrDataList irDataList) {
                if (irDataList != null && irDataList.getIrDataList() != null) {
                    WritableMap data = new WritableNativeMap();
                    // The SDK's success message is passed back to JavaScript next to the data.
                    data.putString("msg", msg);
                    WritableArray datas = new WritableNativeArray();

                    for (IrData irData : irDataList.getIrDataList()) {
                        Log.i(TAG, "getIRDataById onSuccess: rid = " + irData.rid);
                        WritableMap map = new WritableNativeMap();
                        map.putInt("rid", irData.rid);
                        map.putInt("fre", irData.fre);
                        map.putInt("type", irData.type);
                        WritableArray array = new WritableNativeArray();

                        for (IrData.IrKey key : irData.keys) {
                            WritableMap keyMap = new WritableNativeMap();
                            keyMap.putString("key", key.fkey);
                            keyMap.putString("name", key.fname);
                            keyMap.putInt("encode", 0);
                            keyMap.putInt("version", 1);
                            keyMap.putInt("zip", 1);
                            keyMap.putString("zero", "");
                            // one carries the code set's frequency rather than a per-key value.
                            keyMap.putInt("one", irData.fre);
                            keyMap.putString("shortValue", key.dcode);
                            keyMap.putString("src", key.pulse);
                            array.pushMap(keyMap);
                        }

                        map.putArray("remotekeys", array);

                        datas.pushMap(map);
                    }
                    data.putArray("datas", datas);
                    promise.resolve(data);
                } else {
                    Log.w(TAG, "下载遥控器的红外码失败 irdatalist = null");
                    promise.reject("下载遥控器的红外码失败 irdatalist = null");
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                Log.w(TAG, "下载遥控器的红外码失败 code = " + code + " msg = " + msg);
                promise.reject(msg);
            }
        });
    }

    @ReactMethod
    public void manualMatchLineup(final int areaId, int spId, String keyword, final Promise promise) {

        // A null payload logs and leaves the promise unsettled.
        KookongSDK.manualMatchLineup(areaId, spId, keyword, new IRequestResult<ManualMatchLineupData>() {
            @Override
            public void onSuccess(String s, ManualMatchLineupData manualMatchLineupData) {
                Log.i(TAG, "manualMatchLineup onSuccess: s = " + s);
                if (manualMatchLineupData != null) {
                    Log.i(TAG, "manualMatchLineup onSuccess: result = " + manualMatchLineupData.getResult());
                    Log.i(TAG, "manualMatchLineup onSuccess: result code = " + manualMatchLineupData.getResultCode());

                    // Result codes 0 and 1 both resolve with the parsed channel list. Every other
                    // code rejects with the text from getResult().
                    switch (manualMatchLineupData.getResultCode()) {
                        case 0:
                            WritableArray data = parseChannelList(manualMatchLineupData.getList());
                            promise.resolve(data);
                            break;
                        case 1:
                            data = parseChannelList(manualMatchLineupData.getList());
                            promise.resolve(data);
                            break;
                        default:
                            promise.reject(manualMatchLineupData.getResult());
                            break;
                    }
                }

            }

            @Override
            public void onFail(Integer integer, String s) {
                Log.w(TAG, "manualMatchLineup onFail: integer = " + integer + " s = " + s);
                promise.reject(s);
            }
        });
    }

    /**
     * A null list yields an empty array instead of failing. Each channel becomes a map of nine
     * fields, with ctryid as a string.
     */
    private WritableArray parseChannelList(List<Channel> list) {
        WritableArray data = new WritableNativeArray();
        if (list != null) {
            for (Channel channel : list) {
                WritableMap map = new WritableNativeMap();
                map.putInt("cid", channel.getCid());
                map.putString("name", channel.getName());
                map.putString("logo", channel.getLogo());
                map.putInt("num", channel.getNum());
                map.putInt("hd", channel.getHd());
                map.putInt("category", channel.getCategory());
                map.putInt("fee", channel.getFee());
                map.putInt("type", channel.getType());
                map.putString("ctryid", channel.getCtryId());
                data.pushMap(map);
            }
        }

        return data;
    }


    /**
     * One manager holds the single air-conditioner state for the whole app. mAcIrData keeps the
     * last code set loaded by either init method; getAcSetting reads its fre and saveStateSetting
     * reads its rid.
     */
    private static KKACManagerV2 mKKACManager = new KKACManagerV2();
    private static IrData mAcIrData;

    @ReactMethod
    public void initNoSateAcIRSDK(String rids, final Promise promise) {
        Log.i(TAG, "initNoSateAcIRSDK remoteIds = " + rids);
        // Uses testIRDataById with device type 5. Apart from that, this method differs from
        // initAcIRSDK only in passing an empty string instead of a saved state.
        KookongSDK.testIRDataById(rids, 5, new IRequestResult<IrDataList>() {
            @Override
            public void onSuccess(String msg, IrDataList irDataList) {
                // A null or empty list rejects as getIRDataById does.
                if (irDataList == null || irDataList.getIrDataList() == null || irDataList.getIrDataList().isEmpty()) {
                    promise.reject("下载遥控器的红外码失败 irdatalist = null");
                    return;
                }
                // Only the first code set is used. The manager must receive its rid, exts and keys
                // before any state is set or read.
                mAcIrData = irDataList.getIrDataList().get(0);
                mKKACManager.initIRData(mAcIrData.rid, mAcIrData.exts, mAcIrData.keys);//设置红外码
                Log.i(TAG, "init ac success  rid = " + mAcIrData.rid);

                // Unlike initAcIRSDK, no state saved under the rid key is read here.
                mKKACManager.setACStateV2FromString("");

                // Resolves the same shape as the change methods, plus the ext list.
                WritableMap map = getAcSetting();
                addExtKey(map);

                promise.resolve(map);
            }

            @Override
            public void onFail(Integer code, String msg) {
                if (code == -3) {
                    msg = "下载的遥控器超过了套数限制";
                } else if (code == -2) {
                    msg = "设备总数超过了授权的额度";
                }
                promise.reject(msg);
            }
        });
    }

    @ReactMethod
    public void initAcIRSDK(String rids, final Promise promise) {
        Log.i(TAG, "init ac sdk remoteIds = " + rids);
        // Restores the state saved by saveStateSetting under rid + "_AC_STATE". For rid 1234 the
        // key is "1234_AC_STATE". A missing entry falls back to the same empty string that
        // initNoSateAcIRSDK passes.
        KookongSDK.getIRDataById(rids, 5, new IRequestResult<IrDataList>() {
            @Override
            public void onSuccess(String msg, IrDataList irDataList) {
                if (irDataList == null || irDataList.getIrDataList() == null || irDataList.getIrDataList().isEmpty()) {
                    promise.reject("下载遥控器的红外码失败 irdatalist = null");
                    return;
                }
                mAcIrData = irDataList.getIrDataList().get(0);

                mKKACManager.initIRData(mAcIrData.rid, mAcIrData.exts, mAcIrData.keys);//设置红外码

                String string = DataStoreUtil.i().getString(mAcIrData.rid + "_AC_STATE", "");
                // mAcIrData.keys is dereferenced here, so this init needs a non-null key list in
                // the downloaded set.
                Log.i(TAG, "init ac name = " + mAcIrData.rid + "_AC_STATE   keys.size = " + mAcIrData.keys.size());
                mKKACManager.setACStateV2FromString(string);

                WritableMap map = getAcSetting();
                addExtKey(map);
                promise.resolve(map);
            }

            @Override
            public void onFail(Integer code, String msg) {
                if (code == -3) {
                    msg = "下载的遥控器超过了套数限制";
                } else if (code == -2) {
                    msg = "设备总数超过了授权的额度";
                }
                promise.reject(msg);
            }
        });
    }

    /**
     * Writes a fixed list of twelve extended keys into the map under "ext", whatever code set is
     * loaded. Their fids run from -101 to -113 with -105 absent.
     */
    private void addExtKey(WritableMap map) {


        mKKACManager.getExpandKeys();
        WritableArray array = new WritableNativeArray();

        WritableMap fan = new WritableNativeMap();
        fan.putInt("fid", -104);
        fan.putString("fname", "风向");

        WritableMap scan = new WritableNativeMap();
        scan.putInt("fid", -103);
        scan.putString("fname", "扫风模式");

        WritableMap speed = new WritableNativeMap();
        speed.putString("fname", "风速");
        speed.putInt("fid", -102);

        WritableMap mode = new WritableNativeMap();
        mode.putInt("fid", -101);
        mode.putString("fname", "模式");

        WritableMap onOff = new WritableNativeMap();
        onOff.putInt("fid", -106);
        onOff.putString("fname", "开关");

        WritableMap delayOnOff = new WritableNativeMap();
        delayOnOff.putInt("fid", -107);
        delayOnOff.putString("fname", "延时开关");

        WritableMap timer = new WritableNativeMap();
        timer.putInt("fid", -108);
        timer.putString("fname", "定时");

        WritableMap ortherIR = new WritableNativeMap();
        ortherIR.putInt("fid", -109);
        ortherIR.putString("fname", "其他遥控");

        WritableMap jieBang = new WritableNativeMap();
        jieBang.putInt("fid", -110);
        jieBang.putString("fname", "解绑空调");

        WritableMap shareIR = new WritableNativeMap();
        shareIR.putInt("fid", -111);
        shareIR.putString("fname", "红外学习");

        WritableMap edit = new WritableNativeMap();
        edit.putInt("fid", -112);
        edit.putString("fname", "编辑");

        WritableMap sleepIR = new WritableNativeMap();
        sleepIR.putInt("fid", -113);
        sleepIR.putString("fname", "安睡模式");

        // The array order differs from the creation order above: onOff, delayOnOff, timer, mode,
        // speed, scan and fan first, then sleep, other remote, unbind, learn and edit.
        array.pushMap(onOff);
        array.pushMap(delayOnOff);
        array.pushMap(timer);
        array.pushMap(mode);
        array.pushMap(speed);
        array.pushMap(scan);
        array.pushMap(fan);

        array.pushMap(sleepIR);
        array.pushMap(ortherIR);
        array.pushMap(jieBang);
        array.pushMap(shareIR);
        array.pushMap(edit);

        map.putArray("ext", array);
    }

    @ReactMethod
    public void getSupportedMode(final Promise promise) {
        // Rejects when isPowerOn() is false, which also covers a manager with no state.
        if (!isPowerOn()) {
            promise.reject("设备已关机");
            Log.i("AcDebug", "getSupportedMode: 设备已关机");
            return;
        }
        WritableArray array = new WritableNativeArray();

        // Model index i is reported as tag 1501 + i, so index 0 becomes 1501 and index 4 becomes
        // 1505. These are the values changeModeTo expects back.
        if (mKKACManager.isContainsTargetModel(0)) {
            array.pushMap(createSupportObject(1501, "制冷", "mode"));
        }
        if (mKKACManager.isContainsTargetModel(1)) {
            array.pushMap(createSupportObject(1502, "制热", "mode"));
        }
        if (mKKACManager.isContainsTargetModel(2)) {
            array.pushMap(createSupportObject(1503, "自动", "mode"));
        }
        if (mKKACManager.isContainsTargetModel(3)) {
            array.pushMap(createSupportObject(1504, "送风", "mode"));
        }
        if (mKKACManager.isContainsTargetModel(4)) {
            array.pushMap(createSupportObject(1505, "除湿", "mode"));
        }

        promise.resolve(array);
    }


    private WritableMap createSupportObject(int tag, String name, String type) {
        WritableMap model = new WritableNativeMap();
        model.putInt("tag", tag);
        model.putString("name", name);
        model.putString("type", type);
        return model;
    }

    @ReactMethod
    public void getSupportedWindSpeed(final Promise promise) {
        if (!isPowerOn()) {
            promise.reject("设备已关机");
            Log.i("AcDebug", "getSupportedWindSpeed: 设备已关机");
            return;
        }

        WritableArray array = new WritableNativeArray();
        // The current speed is read before probing, because each successful setTargetWindSpeed
        // call below changes the state.
        int curSpeed = mKKACManager.getCurWindSpeed();
        // Speeds are found by trying to set each of 0 to 3 and keeping those that succeed. When
        // speed cannot be controlled, the array resolves empty.
        if (mKKACManager.isWindSpeedCanControl()) {
            if (mKKACManager.setTargetWindSpeed(0)) {
                array.pushMap(createSupportObject(0, "自动风", "windSpeed"));
            }
            if (mKKACManager.setTargetWindSpeed(1)) {
                array.pushMap(createSupportObject(1, "低风", "windSpeed"));
            }
            if (mKKACManager.setTargetWindSpeed(2)) {
                array.pushMap(createSupportObject(2, "中风", "windSpeed"));
            }
            if (mKKACManager.setTargetWindSpeed(3)) {
                array.pushMap(createSupportObject(3, "高风", "windSpeed"));
            }
            // Without this restore, the probe would leave the state at the last speed that was
            // accepted.
            mKKACManager.setTargetWindSpeed(curSpeed);//恢复原来的风速
        }
        promise.resolve(array);
    }


    @ReactMethod
    public void getSupportedWindDirect(final Promise promise) {
        if (!isPowerOn()) {
            promise.reject("设备已关机");
            Log.i("AcDebug", "getSupportedWindDirect: 设备已关机");
            return;
        }

        // A unit that can only swing rejects. Every other direction type gets the same fixed list
        // of four tags.
        if (mKKACManager.getCurUDDirectType() == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING) {
            promise.reject("不可调整风向");
            return;
        }
        WritableArray array = new WritableNativeArray();
        // Tag 0 is swing and tags 3, 2, 1 follow. These are the values changeWindDirectTo passes
        // to setTargetUDWindDirect.
        array.pushMap(createSupportObject(0, "扫风", "windDirect"));
        array.pushMap(createSupportObject(3, "上", "windDirect"));
        array.pushMap(createSupportObject(2, "中", "windDirect"));
        array.pushMap(createSupportObject(1, "下", "windDirect"));
        promise.resolve(array);
    }

    @ReactMethod
    public void changeWindDirectTo(int direct, final Promise promise) {
        Log.i("AcDebug", "changeWindDirectTo: direct = " + direct);

        if (!isPowerOn()) {
            promise.reject("设备已关机");
            return;
        }

        // The direct value goes to the manager unchanged, and a false return rejects without
        // touching the state.
        if (mKKACManager.setTargetUDWindDirect(direct)) {

            WritableMap map = getAcSetting();
            promise.resolve(map);
        } else {
            promise.reject("设置失败");
        }
    }

    @ReactMethod
    public void changeTemperTo(int tmp, final Promise promise) {
        if (!isPowerOn()) {
            promise.reject("设备已关机");
            return;
        }
        // Two separate gates apply: the unit must be on, and the current mode must allow
        // temperature control.
        if (!mKKACManager.isTempCanControl()) {
            promise.reject("在该模式下温度不能调节");
            return;
        }

        if (mKKACManager.setTargetTemp(tmp)) {

            WritableMap map = getAcSetting();
            promise.resolve(map);
        } else {
            promise.reject("调节温度失败");
        }
    }


    @ReactMethod
    public void changeWindSpeedTo(int speed, final Promise promise) {
        if (!isPowerOn()) {
            promise.reject("设备已关机");
            return;
        }
        if (mKKACManager.setTargetWindSpeed(speed)) {
            WritableMap map = getAcSetting();
            promise.resolve(map);
        } else {
            promise.reject("设置失败");
        }
    }


    @ReactMethod
    public void changeModeTo(int mode, final Promise promise) {
        if (!isPowerOn()) {
            promise.reject("设备已关机");
            return;
        }

        // Converts the bridge tag back to a model index. For example, 1503 becomes 2. A tag
        // outside the supported modes makes the manager call return false and rejects.
        if (mKKACManager.changeACTargetModel(mode - 1501)) {

            WritableMap map = getAcSetting();
            promise.resolve(map);

        } else {
            promise.reject("设置失败");
        }
    }

    /**
     * Reports the vertical wind state as windMode and windDirect. A type other than fixed-only or
     * full gives direction -100 and the name "没有风向".
     */
    private void setWindState(WritableMap map) {
        int direction;
        String name = "手动风向";
        switch (mKKACManager.getCurUDDirectType()) {
            case UDDIRECT_ONLY_FIX:
                direction = mKKACManager.getCurUDDirect();
                break;
            case UDDIRECT_FULL:
                direction = mKKACManager.getCurUDDirect();
                // Only the full direction type treats position 0 as automatic. A fixed-only unit
                // at position 0 keeps the manual name.
                if (direction == 0) {
                    name = "自动风向";
                }
                break;
            default:
                direction = -100;
                name = "没有风向";
                break;
        }
        map.putString("windMode", name);
        map.putInt("windDirect", direction);
    }

    @ReactMethod
    public void saveStateSetting(Promise promise) {
        // Stores the state under rid + "_AC_STATE", the key initAcIRSDK reads. With no code set
        // loaded, rid falls back to 0 and the key becomes "0_AC_STATE". The stored string is also
        // resolved to JavaScript.
        String str = mKKACManager.getACStateV2InString();//将当前状态以字符串形式输出
        int rid = mAcIrData != null ? mAcIrData.rid : 0;
        Log.i(TAG, "saveStateSetting: name = " + rid + "_AC_STATE");
        DataStoreUtil.i().putString(rid + "_AC_STATE", str);
        promise.resolve(str);
    }

    @ReactMethod
    public void pressExtKey(int fid, Promise promise) {
        if (!isPowerOn()) {
            promise.reject("设备已关机");
            return;
        }

        // The fid goes to the manager unchanged. A key the current mode does not allow rejects
        // before any state changes.
        if (!mKKACManager.isExpandCanUse(fid)) {
            promise.reject("不能在当前模式下使用");
            return;
        }

        mKKACManager.changeExpandKeyState(fid);
        WritableMap map = getAcSetting();
        // The ext list is added again so the result has the same shape as the init methods return.
        addExtKey(map);

        promise.resolve(map);
    }

    @ReactMethod
    public void isPowerOn(Promise promise) {
        promise.resolve(isPowerOn());
    }

    private boolean isPowerOn() {
        // Power state 0 counts as on, matching the on field in getAcSetting. A manager with empty
        // state always counts as off.
        return mKKACManager != null && !mKKACManager.stateIsEmpty() && (mKKACManager.getPowerState() == 0);
    }

    @ReactMethod
    public void changePower(Promise promise) {
        // Toggles without any power or empty-state check, then resolves the new settings.
        if (mKKACManager != null) {
            mKKACManager.changePowerState();
        }
        promise.resolve(getAcSetting());
    }

    @ReactMethod
    public void setupAcStatus(ReadableMap map, Promise promise) {
        // Fields are applied in a fixed order: power, mode, temper, speed. A later field therefore
        // sees the mode set by an earlier one.
        if (map.hasKey("on")) {
            boolean power = map.getBoolean("on");
            setPowerState(power);
        }
        if (map.hasKey("mode")) {
            int mode = map.getInt("mode");
            // Accepts either a bridge tag or a raw index. For example, 1502 becomes 1, while 2
            // stays 2.
            if (mode > 1500) {
                mode -= 1501;
            }
            mKKACManager.changeACTargetModel(mode);
        }
        if (map.hasKey("temper")) {
            int temp = map.getInt("temper");
            mKKACManager.setTargetTemp(temp);
        }
        if (map.hasKey("speed")) {
            int speed = map.getInt("speed");
            mKKACManager.setTargetWindSpeed(speed);
        }
        // The boolean results of the setters are not checked, so a rejected value shows up only as
        // an unchanged field in the resolved map.
        promise.resolve(getAcSetting());
    }

    /**
     * Builds a compact key from the state. For on, mode 1501, temperature 26 and speed 2, with
     * speed controllable, it returns "1_M0_T26_S2". A negative temperature such as -100 leaves out
     * the _T part.
     */
    private String getAcDesc(boolean isPowerOn, int mode, int temper, int speed) {
        Log.i(TAG, "getAcDesc: isPowerOn = " + isPowerOn + " mode = " + mode + " temper = " + temper + " windSpeed = " + speed);
        StringBuilder stringBuilder = new StringBuilder();
        // The caller passes the bridge tag, so 1501 is subtracted to get back to the index used in
        // the string.
        mode = mode - 1501;
        stringBuilder.append(isPowerOn ? "1" : "0");
        stringBuilder.append("_M").append(mode);
        if (temper >= 0) {
            stringBuilder.append("_T").append(temper);
        }
        if (mKKACManager.isWindSpeedCanControl()) {
            stringBuilder.append("_S").append(speed);
        }
        return stringBuilder.toString();
    }

    /**
     * Takes one snapshot of the manager state for JavaScript. The desc, mode, speed, temper, on,
     * src and wind fields are always present; fre appears only after a code set is loaded.
     */
    private WritableMap getAcSetting() {
        //获取当前模式
        int mode = mKKACManager.getCurModelType();
        // Converts the manager index to the bridge tag. For example, index 2 becomes 1503.
        mode = mode + 1501;

        //获取当前风速类型
        int speed = mKKACManager.getCurWindSpeed();

        //判断是否能调节温度，如果能，就获取当前温度
        int temperature;
        // When the mode does not allow temperature control, -100 stands in for the temperature.
        // This also makes getAcDesc leave out the _T part.
        if (mKKACManager.isTempCanControl()) {
            temperature = mKKACManager.getCurTemp();
        } else {
            temperature = -100;//表示没有温度
        }

        WritableMap map = new WritableNativeMap();

        map.putString("desc", getAcDesc(isPowerOn(), mode, temperature, speed));

        map.putInt("mode", mode);
        map.putInt("speed", speed);
        map.putInt("temper", temperature);
        if (mAcIrData != null) {
            map.putInt("fre", mAcIrData.fre);
        }

        map.putBoolean("on", mKKACManager.getPowerState() == 0);

        int[] acirPatternIntArray = mKKACManager.getACIRPatternIntArray();
        // Flattens the pattern to a plain comma list. For example, [9000, 4500, 560] becomes
        // "9000,4500,560" once spaces and brackets are stripped.
        String value = Arrays.toString(acirPatternIntArray).replaceAll(" ", "").replaceAll("\\[|\\]", "");
        map.putString("src", value);


        // Runs last, adding windMode and windDirect to the finished map.
        setWindState(map);
        return map;
    }


    @ReactMethod
    public void timeingCheck(Promise promise) {
        if (!isPowerOn()) {
            promise.reject("设备已关机");
            return;
        }
        // Rejects unless the unit is on and the manager reports the timer key as usable.
        if (!mKKACManager.isTimeingCanUse()) {
            promise.reject("定时键不可用");
            return;
        }

        mKKACManager.timeingCheck();

        WritableMap map = new WritableNativeMap();
        boolean timingBeenSet = mKKACManager.isTimingBeenSet();
        map.putBoolean("isSet", timingBeenSet);
        int displayTime = mKKACManager.getDisplayTime(-1);
        // When a timer is set, the text is the end time from DateUtil followed by an action chosen
        // from the current power. Otherwise it is the pending minutes formatted by DateUtil.
        map.putString("displayTime", timingBeenSet ?
                DateUtil.getDisplayTime(mKKACManager.getTimeingEndTime(-1), true)
                        + (isPowerOn() ? "关闭空调" : "打开空调") : DateUtil.getMinuteToHourString(displayTime));

        promise.resolve(map);
    }

    @ReactMethod
    public void timeingChange(boolean isIncrease, Promise promise) {
        // Has no power check and returns only the adjusted time text, not the full settings.
        int timeingTime = isIncrease ? mKKACManager.increaseTime(-1) : mKKACManager.decreaseTime(-1);
        WritableMap map = new WritableNativeMap();
        map.putString("displayTime", DateUtil.getMinuteToHourString(timeingTime));
        promise.resolve(map);
    }

    @ReactMethod
    public void timeingSet(Promise promise) {
        //设置新的定时时间
        mKKACManager.operateTimeing(-1);

        // The full settings are read after operateTimeing, then the timer fields are added in the
        // same format timeingCheck uses.
        WritableMap map = getAcSetting();
        boolean timingBeenSet = mKKACManager.isTimingBeenSet();
        map.putBoolean("isSet", timingBeenSet);
        int displayTime = mKKACManager.getDisplayTime(-1);
        map.putString("displayTime", timingBeenSet ?
                DateUtil.getDisplayTime(mKKACManager.getTimeingEndTime(-1), true)
                        + (isPowerOn() ? "关闭空调" : "打开空调") : DateUtil.getMinuteToHourString(displayTime));
        promise.resolve(map);
    }

    @ReactMethod
    public void changeTemper(boolean isIncrease, final Promise promise) {
        if (!isPowerOn()) {
            promise.reject("设备已关机");
            return;
        }
        if (!mKKACManager.isTempCanControl()) {
            promise.reject("在该模式下温度不能调节");
            return;
        }
        Log.i(TAG, "changeTemper: mKKACManager.getCurTemp() = " + mKKACManager.getCurTemp());
        Log.i(TAG, "changeTemper: mKKACManager.getMaxTemp() = " + mKKACManager.getMaxTemp());
        Log.i(TAG, "changeTemper: mKKACManager.getMinTemp() = " + mKKACManager.getMinTemp());

        // Bounds are checked before each step. For example, at 30 with a maximum of 30, an
        // increase rejects and the state stays unchanged.
        if (isIncrease) {
            if (mKKACManager.getCurTemp() + 1 > mKKACManager.getMaxTemp()) {
                promise.reject("已是最高温度");
                return;
            }
            mKKACManager.increaseTmp();//增加温度
        } else {
            if (mKKACManager.getCurTemp() - 1 < mKKACManager.getMinTemp()) {
                promise.reject("已是最低温度");
                return;
            }
            mKKACManager.decreaseTmp();//减少温度
        }
        promise.resolve(getAcSetting());
    }

    @ReactMethod
    public void changeWindSpeed(final Promise promise) {
        Log.i("AcDebug", "changeWindSpeed: ");
        // Only the power value is compared here, so unlike isPowerOn this check does not look at
        // stateIsEmpty.
        if (mKKACManager.getPowerState() == 1) {
            promise.reject("设备已关机");
            return;
        }
        if (!mKKACManager.isWindSpeedCanControl()) {
            promise.reject("该模式下风速不能调节");
            return;
        }

        // The manager chooses the next speed itself; no target is passed.
        mKKACManager.changeWindSpeed();
        promise.resolve(getAcSetting());
    }

    @ReactMethod
    public void changeACModel(final Promise promise) {
        if (!isPowerOn()) {
            promise.reject("设备已关机");
            return;
        }
        // The manager picks the next mode. The result carries the new tag, from 1501 to 1505.
        mKKACManager.changeACModel();
        promise.resolve(getAcSetting());
    }

    @ReactMethod
    public void changeWindDirectMode(final Promise promise) {
        if (mKKACManager.getPowerState() == 1) {
            promise.reject("设备已关机");
            return;
        }
        // Both the swing-only and the fixed-only types reject, so only a unit with the full
        // direction type reaches the swing key.
        if (mKKACManager.getCurUDDirectType() == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING) {
            promise.reject("没有风向可调节");
            return;
        }
        if (mKKACManager.getCurUDDirectType() == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX) {
            promise.reject("扫风键不可用");
            return;
        }
        mKKACManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING);
        promise.resolve(getAcSetting());
    }

    @ReactMethod
    public void changeWindDirect(final Promise promise) {
        Log.i("AcDebug", "changeWindDirect: ");
        if (mKKACManager.getPowerState() == 1) {
            promise.reject("设备已关机");
            return;
        }
        // Only swing-only units reject, so both fixed-only and full units can step the fixed
        // direction.
        if (mKKACManager.getCurUDDirectType() == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING) {
            promise.reject("没有风向可调节");
            return;
        }
        mKKACManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_FIX);
        promise.resolve(getAcSetting());
    }

    @ReactMethod
    public void setPowerState(boolean open) {
        if (mKKACManager.stateIsEmpty()) {
            return;
        }

        boolean on = isPowerOn();
        // Toggles only when the requested state differs from the current one. Requesting on while
        // already on leaves the state alone.
        if (open && !on || !open && on) {
            mKKACManager.changePowerState();
        }
    }


    @Override
    public String getName() {
        // JavaScript reaches this module through this name.
        return "KkSdk";
    }


}
