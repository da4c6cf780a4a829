package net.dortatra.app.sdk.api;

import java.util.List;

import net.dortatra.app.sdk.bean.SWRoom;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;

/**
 * Room operations scoped to a family. Results arrive through callbacks.
 */
public interface SWRoomApi {
    /**
     * 创建房间
     *
     * @param name 房间名字
     * @param familyId 家庭Id
     * @param icon 房间图标url
     * @param back 创建结果callback
     */
    void createRoom(String name, Integer familyId, String icon, INetCallBack<Boolean> back);
    /**
     * 修改房间信息
     * @param roomId 房间Id
     * @param roomName 房间名字
     * @param roomIcon 房间图标url
     * @param back 修改房间信息callback
     */
    void editRoomInfo(Integer roomId, String roomName, String roomIcon, INetCallBack<Boolean> back);
    /**
     * 删除房间
     * @param roomId 要删除的房间Id
     * @param back 房间删除callback
     */
    void deleteRoom(Integer roomId, INetCallBack<Boolean> back);
    /**
     * 房间列表
     * @param familyId 家庭id
     * @param back 房间列表callback
     */
    void getRoomList(Integer familyId, INetCallBack<List<SWRoom>> back);
    /**
     * 获取房间信息
     * @param id 房间id
     * @param back 房间信息callback
     */
    void getRoomInfo(Integer id, INetCallBack<SWRoom> back);
}
