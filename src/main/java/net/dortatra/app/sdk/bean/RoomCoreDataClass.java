package net.dortatra.app.sdk.bean;

/**
 * <p>
 * 房间类，用于跟平台交互的核心数据
 *
 *
 */
public class RoomCoreDataClass {

}
