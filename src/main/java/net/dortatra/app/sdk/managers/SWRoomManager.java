package net.dortatra.app.sdk.managers;

/**
 * <p>
 * 房间管理
 *
 *
 */
public class SWRoomManager {

}
