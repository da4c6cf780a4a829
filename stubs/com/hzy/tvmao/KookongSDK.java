// Stand-in for the Kookong IR SDK (com.hzy.tvmao, not served): see README.
// Asks the IR cloud over HTTP (base URL from the system property "kookong.cloud"; for runs and tests
// com.kookong.cloud.IrCloudServer on 127.0.0.1) and answers on the main thread, as the SDK does.
// Each answer is {"code":0,"msg":..,"data":..}; another code goes to onFail. No app key is taken.
package com.hzy.tvmao;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;
import com.kookong.app.data.RemoteList;
import com.kookong.app.data.SpList;
import com.kookong.app.data.StbList;
import com.kookong.sdk.bean.ManualMatchLineupData;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class KookongSDK {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void getBrandListFromNet(int deviceType, IRequestResult<BrandList> result) {
        request("brands?tid=" + deviceType, BrandList.class, result);
    }

    public static void getAreaId(String province, String city, String district, IRequestResult<Integer> result) {
        request("area?province=" + Uri.encode(province) + "&city=" + Uri.encode(city)
                + "&district=" + Uri.encode(district), Integer.class, result);
    }

    public static void getOperaters(int areaId, IRequestResult<SpList> result) {
        request("operators?area=" + areaId, SpList.class, result);
    }

    public static void getIPTV(int spId, IRequestResult<StbList> result) {
        request("iptv?sp=" + spId, StbList.class, result);
    }

    public static void getAllRemoteIds(int deviceType, int brandId, int spId, int areaId, IRequestResult<RemoteList> result) {
        request("remotes?tid=" + deviceType + "&bid=" + brandId + "&sp=" + spId + "&area=" + areaId,
                RemoteList.class, result);
    }

    /** Downloads the IR data of the remotes (comma list); each download counts against the cloud's quota. */
    public static void getIRDataById(String rids, int deviceType, IRequestResult<IrDataList> result) {
        request("ir?rids=" + Uri.encode(rids) + "&tid=" + deviceType, IrDataList.class, result);
    }

    public static void getNoStateIRDataById(String rids, int deviceType, IRequestResult<IrDataList> result) {
        getIRDataById(rids, deviceType, result);
    }

    /** Test data: does not count against the quota. */
    public static void testIRDataById(String rids, int deviceType, IRequestResult<IrDataList> result) {
        request("ir?test=1&rids=" + Uri.encode(rids) + "&tid=" + deviceType, IrDataList.class, result);
    }

    /** Test data; zip gives each key's compact code (dcode) as its pulse. */
    public static void getTestNoStateIRDataById(String rid, int deviceType, final boolean zip, final IRequestResult<IrDataList> result) {
        testIRDataById(rid, deviceType, new IRequestResult<IrDataList>() {
            @Override
            public void onSuccess(String msg, IrDataList list) {
                if (zip && list != null && list.getIrDataList() != null) {
                    for (IrData irData : list.getIrDataList()) {
                        for (IrData.IrKey key : irData.keys) {
                            key.pulse = key.dcode;
                        }
                    }
                }
                result.onSuccess(msg, list);
            }

            @Override
            public void onFail(Integer code, String msg) {
                result.onFail(code, msg);
            }
        });
    }

    public static void manualMatchLineup(int areaId, int spId, String keyword, IRequestResult<ManualMatchLineupData> result) {
        request("lineup?area=" + areaId + "&sp=" + spId + "&keyword=" + Uri.encode(keyword == null ? "" : keyword),
                ManualMatchLineupData.class, result);
    }

    private static <T> void request(String path, final Type type, final IRequestResult<T> result) {
        String cloud = System.getProperty("kookong.cloud");
        if (cloud == null) {
            fail(result, -1, "no IR cloud");
            return;
        }
        CLIENT.newCall(new Request.Builder().url(cloud + path).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(result, -1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    final int code = body.get("code").getAsInt();
                    final String msg = body.has("msg") ? body.get("msg").getAsString() : "";
                    if (code != 0) {
                        fail(result, code, msg);
                        return;
                    }
                    final T data = new Gson().fromJson(body.get("data"), type);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            result.onSuccess(msg, data);
                        }
                    });
                } catch (RuntimeException e) {
                    fail(result, -1, e.toString());
                }
            }
        });
    }

    private static void fail(final IRequestResult<?> result, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.onFail(code, msg);
            }
        });
    }
}
