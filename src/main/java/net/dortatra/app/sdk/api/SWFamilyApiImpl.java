/*
 * Wraps the family and family-member endpoints. Each method puts its arguments into a string map
 * and passes that map, with the expected result class and a callback, to SWHttpRequest. The values
 * are joined with "" + x, so a null Integer is sent as the text "null". Two methods place an inner
 * callback in between. getFamilies forwards the list, then caches it and subscribes to MQTT
 * topics. getFamilyMembers unwraps a JSON envelope. The instance keeps no state.
 */
package net.dortatra.app.sdk.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dortatra.app.sdk.bean.SWFamily;
import net.dortatra.app.sdk.bean.SWFamilyMember;
import net.dortatra.app.sdk.bean.SWFamilyPermission;
import net.dortatra.app.sdk.helper.FileCacheHelper;
import net.dortatra.app.sdk.helper.NetDataCacheHelper;
import net.dortatra.app.sdk.mqtt.MQTTController;
import net.dortatra.app.sdk.net.SWHttpRequest;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;

public class SWFamilyApiImpl implements SWFamilyApi {

    @Override
    public void getFamilies(final INetCallBack<List<SWFamily>> callback) {
        HashMap<String, String> map = new HashMap<>();
        // The caller is answered first, and only then does onFamilyListChange refresh the file
        // cache and the MQTT subscriptions. So the caller already has the list even if that
        // follow-up work throws.
        INetCallBack innerCallback = new INetCallBack<List<SWFamily>>(){
            @Override
            public void onResponse(List<SWFamily> data) {
                callback.onResponse(data);
                onFamilyListChange(data);
            }

            @Override
            public void onError(Exception exception, int code) {
                callback.onError(exception, code);
            }
        };
        // The list uri is registered with NetDataCacheHelper before the request is sent.
        // getRoomList does the same for the room list uri.
        NetDataCacheHelper.getInstance().addUri("/family/list");
        SWHttpRequest.get("/family/list", map, SWFamily.class, innerCallback);
    }

    /**
     * 家庭列表更新
     */
    private void onFamilyListChange(List<SWFamily> data) {
        // A null list is treated as empty. The "families" cache entry is still written, as "[]",
        // and subscribeFamilyTopics receives an empty topic list.
        if (data == null) {
            data = new ArrayList<>();
        }
        FileCacheHelper.getInstance().save("families", JSON.toJSONString(data));

        // Builds one topic string per family id, in list order. For example, families with ids 3
        // and 8 give the topics "3" and "8".
        List<String> familyTopics = new ArrayList<>();
        for (SWFamily family : data) {
            familyTopics.add(""+family.getFamilyId());
        }
        MQTTController.getInstance().subscribeFamilyTopics(familyTopics);
    }

    @Override
    public void createFamily(String familyName, int syncFlag, INetCallBack<Boolean> back) {
        Map<String, String> map = new HashMap<>();
        map.put("name", familyName);
        map.put("syncFlag", ""+syncFlag);
        SWHttpRequest.post("/family/create", map, Boolean.class, back);
    }

    @Override
    public void deleteFamily(Integer familyId, INetCallBack<Boolean> back) {
        Map<String, String> map = new HashMap<>();
        map.put("familyId", ""+familyId);
        SWHttpRequest.post("/family/delete", map, Boolean.class, back);
    }

    @Override
    public void getFamilyInfo(Integer familyId, INetCallBack<SWFamily> back) {
        Map<String, String> map=new HashMap<>();
        map.put("familyId", ""+familyId);
        SWHttpRequest.get("/family/detail", map, SWFamily.class, back);
    }

    @Override
    public void editFamilyInfo(SWFamily family, INetCallBack<Boolean> back) {
        // Round-trips the bean through fastjson to get its top-level properties as a JSONObject,
        // and fastjson leaves out null properties by default. For example, a family whose only
        // non-null properties are familyId 7 and name "Home" becomes the fields familyId "7" and
        // name "Home". A nested value is sent as its JSON text.
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(family));
        Map<String, String> map = new HashMap<>();
        for (String key:jsonObject.keySet()) {
            map.put(key, ""+jsonObject.get(key));
        }

        SWHttpRequest.post("/family/editFamily", map, Boolean.class, back);
    }

    @Override
    public void joinFamily(String sharelink, INetCallBack<Boolean> back) {
        Map<String, String> map=new HashMap<>();
        map.put("shareCode", sharelink);
        SWHttpRequest.post("/family/join", map, Boolean.class, back);
    }

    @Override
    public void kickoutFromFamily(final Integer familyId,Integer uin, INetCallBack<Boolean> back) {
        Map<String, String> map = new HashMap<>();
        map.put("familyId", "" + familyId);
        map.put("kickUin", ""+uin);
        SWHttpRequest.post("/family/kickout", map, Boolean.class, back);
    }

    @Override
    public void editFamilyMemberInfo(Integer familyId,Integer editUin, String alias, SWFamilyPermission permissionCode, INetCallBack<Boolean> back) {
        Map<String, String>  map = new HashMap<>();
        map.put("familyId", ""+familyId);
        map.put("editUin", ""+editUin);
        // A null alias goes out as the text "null". permissionCode must be non-null, because
        // getCode() is called before the request is built.
        map.put("alias", ""+alias);
        map.put("permission", ""+permissionCode.getCode());
        SWHttpRequest.post("/family/editMember", map, Boolean.class, back);
    }

    @Override
    public void getFamilyMembers(final Integer familyId, final INetCallBack<List<SWFamilyMember>> callback) {
        Map<String,String> map=new HashMap<>();
        map.put("familyId", ""+familyId);
        // The members endpoint is fetched as a raw String so the list can be taken from its
        // "members" property. For example, a body whose "members" array holds two objects yields a
        // list of two SWFamilyMember objects.
        INetCallBack<String> innerCallback = new INetCallBack<String>() {
            @Override
            public void onResponse(String json) {
                String members = JSON.parseObject(json).getString("members");
                List<SWFamilyMember> list = JSON.parseArray(members, SWFamilyMember.class);
                callback.onResponse(list);
            }

            @Override
            public void onError(Exception exception, int code) {
                callback.onError(exception, code);
            }
        };

        SWHttpRequest.get("/family/listMembers", map, String.class, innerCallback);
    }

    @Override
    public void quitFamily(Integer familyId, INetCallBack<Boolean> back) {
        Map<String, String> map=new HashMap<>();
        map.put("familyId", ""+familyId);
        SWHttpRequest.post("/family/quit", map, Boolean.class, back);
    }

    @Override
    public void shareFamily(Integer familyId, String phone, SWFamilyPermission permissionCode, INetCallBack<String> back) {
        Map<String,String> map=new HashMap<>();
        map.put("familyId", ""+familyId);
        map.put("phone", ""+phone);
        // As in editFamilyMemberInfo, permissionCode must be non-null, and a null phone is sent as
        // the text "null".
        map.put("permission", ""+permissionCode.getCode());
        SWHttpRequest.post("/family/share", map, String.class, back);
    }
}
