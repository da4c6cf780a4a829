/*
 * Wraps the /family/room endpoints. Each method builds a string map of its arguments and passes
 * it, with the expected result class, straight to SWHttpRequest, and the caller's callback
 * receives the result unchanged. Values are joined with "" + x, so a null name, icon or id is sent
 * as the text "null" rather than left out.
 */
package net.dortatra.app.sdk.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dortatra.app.sdk.bean.SWRoom;
import net.dortatra.app.sdk.helper.NetDataCacheHelper;
import net.dortatra.app.sdk.net.SWHttpRequest;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;

public class SWRoomApiImpl implements SWRoomApi {

    @Override
    public void createRoom(String name, Integer familyId, String icon, INetCallBack<Boolean> back) {
        Map<String, String> map = new HashMap<>();
        map.put("familyId", "" + familyId);
        map.put("name", "" + name);
        map.put("icon", "" + icon);
        SWHttpRequest.post("/family/room/add", map, Boolean.class, back);
    }

    @Override
    public void editRoomInfo(Integer roomId, String roomName, String roomIcon, INetCallBack<Boolean> back) {
        Map<String, String> map = new HashMap<>();
        map.put("roomId", "" + roomId);
        map.put("roomName", "" + roomName);
        map.put("roomIcon", "" + roomIcon);
        SWHttpRequest.post("/family/room/edit", map, Boolean.class, back);
    }

    @Override
    public void deleteRoom(Integer roomId, INetCallBack<Boolean> back) {
        Map<String,String> map = new HashMap<>();
        map.put("roomId", ""+roomId);
        SWHttpRequest.post("/family/room/delete", map, Boolean.class, back);
    }

    @Override
    public void getRoomList(Integer familyId, INetCallBack<List<SWRoom>> back) {
        Map<String,String> map = new HashMap<>();
        map.put("familyId", ""+familyId);
        // The list uri is registered with NetDataCacheHelper before the request, as getFamilies
        // does for /family/list. None of the other room calls register a uri.
        NetDataCacheHelper.getInstance().addUri("/family/room/list");
        SWHttpRequest.get("/family/room/list", map, SWRoom.class, back);
    }

    @Override
    public void getRoomInfo(Integer roomId, INetCallBack<SWRoom> back) {
        Map<String, String> map = new HashMap<>();
        map.put("roomId", ""+roomId);
        SWHttpRequest.get("/family/room/getOne", map, SWRoom.class, back);
    }
}
