/*
 * Queues room checks against the SDK room API on a task list shared through BaseTester: create,
 * list, edit, fetch and delete, then calls doNext. Each step is an anonymous TestTask appended in
 * that order. The room list stored by the list step's success callback is where the later steps
 * get their room ID, through getRoomId.
 */
package net.dortatra.app.sdk.test;

import java.util.List;

import net.dortatra.app.sdk.api.SWApiImpl;
import net.dortatra.app.sdk.bean.SWRoom;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;
import net.dortatra.app.sdk.utils.Logger;

public class RoomTester extends BaseTester {

    /**
     * Written only by the getRoomList success callback, so it stays null until that response
     * arrives.
     */
    private List<SWRoom> roomList;
    /**
     * Used by both createRoom and getRoomList, so the rooms listed come from the same family the
     * new room is created in.
     */
    int familyID = 48122;

    public RoomTester(List<TestTask> tasks) {
        super(tasks);
    }

    /**
     * The list step is queued ahead of edit, info and delete because those three read roomList
     * through getRoomId.
     */
    @Override
    public void test() {
        createRoom();
        getRoomList();
        editRoomInfo();
        getRoomInfo();
        deleteRoom();
        doNext();
    }

    public void createRoom() {
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                // Boxes the int field into the Integer that the create call takes.
                Integer familyID = RoomTester.this.familyID;
                String roomName = "房间名";
                String roomImg = "uniF11A";
                CommonNetCallBack callback = new CommonNetCallBack("创建房间");
                SWApiImpl.getInstance().getRoomApi().createRoom(roomName, familyID, roomImg, callback);
            }
        });
    }

    public void editRoomInfo() {
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                Integer roomID = getRoomId();
                String roomName = "房间名";
                String roomImg = "869483";
                CommonNetCallBack callback = new CommonNetCallBack("编辑房间信息");
                SWApiImpl.getInstance().getRoomApi().editRoomInfo(roomID, roomName, roomImg, callback);
            }
        });
    }

    public void deleteRoom() {
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                Integer roomID = getRoomId();
                CommonNetCallBack callback = new CommonNetCallBack("删除房间");
                SWApiImpl.getInstance().getRoomApi().deleteRoom(roomID, callback);
            }
        });
    }

    public void getRoomList() {
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack<List<SWRoom>> callback = new INetCallBack<List<SWRoom>>() {
                    @Override
                    public void onError(Exception e, int code) {
                        Logger.d("获取房间列表失败    code=" + code);
                    }

                    @Override
                    public void onResponse(List<SWRoom> response) {
                        // Saves the list so the edit, info and delete tasks can target its first
                        // room; only this success path stores it.
                        RoomTester.this.roomList = response;
                        Logger.d("获取房间列表成功    response=" + response);
                        doNext();
                    }
                };
                SWApiImpl.getInstance().getRoomApi().getRoomList(familyID, callback);
            }
        });
    }

    public void getRoomInfo() {
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                CommonNetCallBack callback = new CommonNetCallBack("获取房间信息");
                Integer roomID = getRoomId();
                SWApiImpl.getInstance().getRoomApi().getRoomInfo(roomID, callback);
            }
        });
    }

    /**
     * Returns the first listed room's ID, or 0 when no list has been stored or it is empty. For
     * example, a roomList still null because no listing succeeded makes edit, info and delete all
     * receive room ID 0.
     */
    private Integer getRoomId() {
        if (this.roomList == null || this.roomList.isEmpty()) {
            return 0;
        }
        return this.roomList.get(0).getRoomId();
    }
}
