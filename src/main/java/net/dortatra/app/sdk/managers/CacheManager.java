/*
 * Hook methods for login, logout and the family, room and device lists. Every body is empty, so as
 * shown no cache is loaded or cleared.
 */
package net.dortatra.app.sdk.managers;

import java.util.List;

import net.dortatra.app.sdk.bean.SWDevice;

/**
 * 缓存策略其实是业务逻辑，应配合SDK使用。 app用户可以全部缓存，也可以一部分缓存
 */
public class CacheManager {


    /**
     * 登录环境，可在此写缓存加载策略
     */
    public void onLogin() {
    }

    /**
     * 退出环境，可在此写缓存清除策略
     */
    public void onLogout() {
    }

    public void onFamilyList() {
    }

    public void onRoomList() {
    }

    public void onDeviceList(int familyID, List<SWDevice> list) {
    }

}
