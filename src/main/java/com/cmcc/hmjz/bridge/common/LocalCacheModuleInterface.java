package com.cmcc.hmjz.bridge.common;

import com.facebook.react.bridge.Promise;

/**
 * 本地存储技术模块接口
 */

public interface LocalCacheModuleInterface {

    /**
     * Dir:     存放在应用沙盒目录中
     * product: 产品枚举
     */
    void get_device_path_private(String Dir, String product, Promise promise);

    /**
     * Dir:     物理存放目录
     * product: product
     */
    void get_device_path_sd(String Dir, String product, Promise promise);

    /**
     * 删除一个目录
     * Dir:     存放在应用沙盒目录中
     * product: 产品枚举
     */
    void deleteDeviceDir(String Dir, String product, Promise promise);

}
