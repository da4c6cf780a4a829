/*
 * A room bean: SWModel plus a nullable roomId, which stays null until set.
 */
package net.dortatra.app.sdk.bean;

public class SWRoom extends SWModel {
    private Integer roomId;

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
