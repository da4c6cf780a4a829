package net.dortatra.app.sdk.api;

/**
 * Groups the SDK's API areas; each getter returns a shared object rather than a new one.
 */
public interface SWApi {

    /**
     * 用户相关api
     *
     * @return
     */
    SWUserApi getUserApi();

    /**
     * 家庭相关api
     *
     * @return
     */
    SWFamilyApi getFamilyApi();

    /**
     * 房间相关api
     *
     * @return
     */
    SWRoomApi getRoomApi();

    /**
     * 设备相关api
     *
     * @return
     */
    SWDeviceApi getDeviceApi();

    /**
     * 网络请求
     *
     * @return
     */
    SWRequest getRequest();
}
