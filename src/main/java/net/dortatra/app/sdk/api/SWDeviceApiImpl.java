/*
 * Turns each device operation into one HTTP call through SWHttpRequest. Each method copies its
 * arguments into a String parameter map, picks a path and GET or POST, and passes the expected
 * result class with the caller's callback, so parsing and delivery happen inside SWHttpRequest.
 * getProducts is the exception: it requests a raw String and unwraps its "list" field itself.
 * getDeviceList also registers its path with NetDataCacheHelper before requesting. Results arrive
 * only through the callbacks, since every method returns void.
 */
package net.dortatra.app.sdk.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dortatra.app.sdk.bean.SWDevice;
import net.dortatra.app.sdk.bean.SWProductModel;
import net.dortatra.app.sdk.bean.SWRegisterInfo;
import net.dortatra.app.sdk.helper.NetDataCacheHelper;
import net.dortatra.app.sdk.net.SWHttpRequest;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;

public class SWDeviceApiImpl implements SWDeviceApi {

    /**
     * Package-private constructor; SWApiImpl creates the one instance that callers get from
     * getDeviceApi.
     */
    SWDeviceApiImpl() {
    }

    @Override
    public void getProducts(final INetCallBack<List<SWProductModel>> callback) {
        // Wraps the caller's callback and asks for the raw body as a String, so that the product
        // array can be pulled out of its "list" field and parsed into SWProductModel objects here.
        INetCallBack<String> swNetCallBack = new INetCallBack<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = JSON.parseObject(s);
                // A body with no "list" field gives a null listStr here. An exception thrown while
                // parsing leaves onResponse and is not passed to the caller's onError.
                String listStr = jsonObject.getString("list");
                callback.onResponse(JSON.parseArray(listStr, SWProductModel.class));
            }

            @Override
            public void onError(Exception e, int errorCode) {
                // Request errors pass through unchanged, with the same exception and error code.
                callback.onError(e, errorCode);
            }
        };
        // The empty map means the product list is requested with no query parameters.
        Map<String, String> map = new HashMap<>();
        SWHttpRequest.get("/product/listPage", map, String.class, swNetCallBack);
    }

    @Override
    public void getDeviceList(Integer familyId, INetCallBack<List<SWDevice>> back) {
        Map<String, String> params = new HashMap<>();
        // familyId + "" turns a null familyId into the string "null" instead of omitting the
        // parameter; for example, null becomes family=null and 12 becomes family=12.
        params.put("family", familyId + "");
        // Registers this path with NetDataCacheHelper on every call, before the request is sent.
        NetDataCacheHelper.getInstance().addUri("/device/family/list");
        // The element class SWDevice is passed while the callback takes a List<SWDevice>;
        // getGatewaySubDevice uses the same pairing.
        SWHttpRequest.get("/device/family/list", params, SWDevice.class, back);
    }

    @Override
    public void addDeviceToFamily(String deviceId, String productId, String channelId, String name, String geteway, Integer roomId, Integer familyId, INetCallBack<Boolean> back) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("productId", productId);
        params.put("channelId", channelId);
        params.put("name", name);
        // The caller's geteway argument is sent under the key "gatewayId".
        params.put("gatewayId", geteway);
        // Both Integer ids are stringified, so a null roomId or familyId is sent as "null".
        params.put("familyId", familyId + "");
        params.put("roomId", roomId + "");
        SWHttpRequest.post("/device/add", params, Boolean.class, back);
    }

    @Override
    public void getDeviceInfo(String deviceId, String productId, INetCallBack<SWDevice> back) {
        Map<String, String> params = new HashMap<>();
        // Only this method appends + "" to deviceId and productId, so a null id is sent as the
        // text "null" here; the other methods put the raw values.
        params.put("deviceId", deviceId + "");
        params.put("productId", productId + "");
        SWHttpRequest.get("/device/getDetail", params, SWDevice.class, back);
    }

    @Override
    public void callService(String deviceId, String productId, String identifier, String args, INetCallBack<Integer> back) {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing args value is sent as
        // the empty JSON object "{}". setDeviceProperty applies no such default.
        if (TextUtils.isEmpty(args)) {
            args = "{}";
        }
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("productId", productId);
        params.put("identifier", identifier);
        params.put("args", args);
        // The service result is delivered as an Integer, the same result type that
        // setDeviceProperty uses.
        SWHttpRequest.post("/device/callService", params, Integer.class, back);
    }

    @Override
    public void deleteDevice(String deviceId, String productId, INetCallBack<Boolean> back) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("productId", productId);
        SWHttpRequest.post("/device/delete", params, Boolean.class, back);
    }

    @Override
    public void startFindSubDevice(String deviceId, String productId, String subProductId, INetCallBack<Boolean> back) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("productId", productId);
        params.put("subProductId", subProductId);
        SWHttpRequest.post("/device/discovery/open", params, Boolean.class, back);
    }

    @Override
    public void checkDeviceIsBind(String deviceId, String productId, INetCallBack<Boolean> back) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("productId", productId);
        SWHttpRequest.get("/device/isBind", params, Boolean.class, back);
    }

    @Override
    public void checkDeviceIsOnline(String deviceId, String productId, INetCallBack<Boolean> back) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("productId", productId);
        SWHttpRequest.get("/device/online/query", params, Boolean.class, back);
    }

    @Override
    public void getDeviceProperty(String deviceId, String productId, INetCallBack<Map<String, String>> back) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("productId", productId);
        // Map.class is passed as the result type for a Map<String, String> callback;
        // checkFirmwareUpdate does the same.
        SWHttpRequest.get("/device/property", params, Map.class, back);
    }

    @Override
    public void setCustomProperty(String deviceId, String productId, String property, INetCallBack<Boolean> back) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("productId", productId);
        params.put("property", property);
        SWHttpRequest.post("/device/property/owner/set", params, Boolean.class, back);
    }

    @Override
    public void registerDevice(String deviceId, String productId, INetCallBack<SWRegisterInfo> back) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("productId", productId);
        SWHttpRequest.post("/device/register", params, SWRegisterInfo.class, back);
    }

    @Override
    public void renameDevice(String deviceId, Integer roomId, String name, INetCallBack<Boolean> back) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        // roomId is converted with + "", so a null room is sent as "null", while name goes in as
        // given.
        params.put("roomId", roomId + "");
        params.put("name", name);
        SWHttpRequest.post("/device/rename", params, Boolean.class, back);
    }

    @Override
    public void setDeviceProperty(String deviceId, String productId, String args, INetCallBack<Integer> back) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("productId", productId);
        // args is sent exactly as passed, with no "{}" default for null or empty input, unlike
        // callService.
        params.put("args", args);
        SWHttpRequest.post("/device/setProperty", params, Integer.class, back);
    }

    @Override
    public void getGatewaySubDevice(String deviceId, String productId, INetCallBack<List<SWDevice>> back) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("productId", productId);
        SWHttpRequest.get("/device/subDevice/list", params, SWDevice.class, back);
    }

    @Override
    public void checkFirmwareUpdate(String deviceId, String productId, INetCallBack<Map<String, String>> back) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("productId", productId);
        // This check is sent as a POST even though, like getDeviceProperty, it returns a map of
        // values.
        SWHttpRequest.post("/device/upgrade/check", params, Map.class, back);
    }

    @Override
    public void startFirmwareUpdate(String deviceId, String productId, INetCallBack<Boolean> back) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("productId", productId);
        // Sends only the two ids to confirm the upgrade; the Boolean result comes through the
        // callback.
        SWHttpRequest.post("/device/upgrade/confirm", params, Boolean.class, back);
    }

    // Does nothing.
    public void query(String mKey, INetCallBack<List<SWProductModel>> callback) {
    }
}
